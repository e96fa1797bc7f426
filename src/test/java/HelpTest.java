/*
 * Pages the help screen, opened from main menu item 3, forward to its last page and back to page
 * 0; DOWN and the left soft key both turn forward. The right soft key then returns to whichever
 * screen opened help, the main menu or a running game.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HelpTest extends GameTestCase {
	static HelpCanvas waitForHelp() {
		waitFor("the help screen", () -> current() instanceof HelpCanvas);
		return (HelpCanvas) current();
	}

	static void turn(HelpCanvas help, int key, int expectedPage) {
		press(key);
		waitFor("help page " + expectedPage, () -> (Integer) get(help, "page") == expectedPage, 3000);
		sleep(50);
	}

	@Test
	public void helpTurnsPagesAndClosesBackToWhereItOpened() {
		MenuScreen menu = startAtMenu();
		selectMainMenuItem(menu, 3);
		press(LEFT_SOFT);
		HelpCanvas help = waitForHelp();
		// Ten help lines to a page, so 30 lines give pages 0 to 2.
		int pages = ((String[]) get(HelpCanvas.class, "helpLines")).length / 10;
		for (int page = 1; page < pages; page++) {
			turn(help, page % 2 == 0 ? LEFT_SOFT : DOWN, page);
		}
		// DOWN on the last page leaves it there, as UP on page 0 does below.
		turn(help, DOWN, pages - 1);
		for (int page = pages - 2; page >= 0; page--) {
			turn(help, UP, page);
		}
		turn(help, UP, 0);
		press(RIGHT_SOFT);
		waitFor("the main menu again", () -> current() == menu);

		selectMainMenuItem(menu, 0);
		press(LEFT_SOFT);
		GameScreen game = waitForGame();
		Menu gameMenu = openGameMenu(game);
		moveMenu(gameMenu, DOWN, 1);
		moveMenu(gameMenu, DOWN, 2);
		press(LEFT_SOFT);
		waitForHelp();
		press(RIGHT_SOFT);
		waitFor("the game again", () -> current() == game);
		assertSame(game, current());
	}
}
