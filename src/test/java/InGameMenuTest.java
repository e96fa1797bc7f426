/*
 * Opening the in-game menu sets paused to 1, and row 0 closes the menu and resumes play. Row 3,
 * one UP from row 0, goes back to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InGameMenuTest extends GameTestCase {
	@Test
	public void menuPausesContinuesAndReturnsToMainMenu() {
		GameScreen game = startNewGame();
		openGameMenu(game);
		assertEquals((byte) 1, get(game, "paused"));
		press(LEFT_SOFT);
		waitFor("continue", () -> get(game, "menu") == null && (Byte) get(game, "paused") == 0);

		Menu menu = openGameMenu(game);
		moveMenu(menu, UP, 3);
		press(LEFT_SOFT);
		waitForMenu();
	}
}
