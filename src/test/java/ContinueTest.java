/*
 * Checks the main menu's second item, continue. With nothing saved it starts level 1 and saves
 * that level as the game starts. After a return to the main menu and a direct saveContinue of
 * level 2, the same item starts level 2, whose map is 59 tiles wide.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ContinueTest extends GameTestCase {
	/**
	 * True once the continue record store exists; listRecordStores gives null when the phone has
	 * no stores at all, hence the null check.
	 */
	static boolean saved() {
		String[] stores = RecordStore.listRecordStores();
		return stores != null && Arrays.asList(stores).contains(RiskerMIDlet.contiStoreName);
	}

	@Test
	public void continueStartsAtTheSavedLevel() {
		MenuScreen menu = startAtMenu();
		assertFalse(saved());
		selectMainMenuItem(menu, 1);
		press(LEFT_SOFT);
		GameScreen game = waitForGame();
		assertEquals("nothing saved: level 1", 1, game.level);
		assertTrue("the level is saved when it starts", saved());
		assertEquals(1, RiskerMIDlet.instance.loadContinue());

		// back to the main menu through the in-game menu's last row
		Menu gameMenu = openGameMenu(game);
		moveMenu(gameMenu, UP, 3);
		press(LEFT_SOFT);
		menu = waitForMenu();

		RiskerMIDlet.instance.saveContinue((byte) 2);
		selectMainMenuItem(menu, 1);
		press(LEFT_SOFT);
		game = waitForGame();
		assertEquals(2, game.level);
		assertEquals(59, game.mapWidth);
	}
}
