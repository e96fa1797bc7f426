import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the jobs rest on, checked in one running level 1 game. */
public class RulesTest extends GameTestCase {
	static GameScreen game;

	@BeforeClass
	public static void start() {
		game = startNewGame();
	}

	@Test
	public void imageLibraryFindsEachImageAtItsEntry() {
		ImageLibrary library = RiskerMIDlet.imageLibrary;
		for (int i = 0; i < library.imageNames.length; i++) {
			assertEquals(library.imageNames[i], i, library.indexOf(library.imageNames[i]));
		}
		for (String name : new String[] {"", "a.png", "risker", "zzz.png", "shuipao.pn"}) {
			assertEquals(name, -1, library.indexOf(name));
		}
		// every sprite strip holds whole frames of the size the game draws
		String[] names = (String[]) get(game, "enemyImageNames");
		for (int i = 0; i < names.length; i++) {
			Image image = library.getImage(names[i]);
			int width = game.spriteSizes[0][i] == 0 ? 256 : game.spriteSizes[0][i];
			assertEquals(names[i], 0, image.getWidth() % width);
			assertEquals(names[i], game.spriteSizes[1][i], image.getHeight());
		}
	}

	@Test
	public void recordStoresKeepTheLastValueInRecordOne() throws Exception {
		RiskerMIDlet midlet = RiskerMIDlet.instance;
		midlet.saveContinue((byte) 2);
		midlet.saveContinue((byte) 3);
		assertEquals(3, midlet.loadContinue());
		midlet.saveSound((byte) 34);
		midlet.saveSound((byte) 0);
		assertEquals(0, midlet.loadSound());
		RecordStore store = RecordStore.openRecordStore(RiskerMIDlet.soundStoreName, false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void collisionsTilesAndClamping() {
		assertTrue(game.rectOverlaps(0, 0, 10, 10, 9, 9, 10, 10));
		assertFalse("edges that touch", game.rectOverlaps(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse("zero width", game.rectOverlaps(0, 0, 0, 10, 0, 0, 10, 10));
		assertEquals(5, game.clamp((short) -3, (short) 5, (short) 9));
		assertEquals(9, game.clamp((short) 30, (short) 5, (short) 9));

		// level 1 blocks tile types 1 to 4; the floor is its bottom row
		assertTrue(game.isLevelEnemy(game.tileTypeAt(40, game.mapHeight * 16 - 1)));
		assertTrue("below the map reads the edge row", game.isLevelEnemy(game.tileTypeAt(40, 5000)));
		assertFalse(game.isLevelEnemy(game.tileTypeAt(40, 40)));
		assertFalse(game.isLevelEnemy(5));
		short saved = game.tileMap[0][0];
		game.tileMap[0][0] = (short) (game.tileCount + 6);
		assertEquals("a transformed tile reads as its base type", 2, game.tileTypeAt(0, 0));
		game.tileMap[0][0] = saved;
	}

	@Test
	public void healthBarColourRunsFromEmptyToFull() {
		assertEquals(16634370, game.blendColor(100, 100, 16634370, 16711680));
		assertEquals(16711680, game.blendColor(0, 100, 16634370, 16711680));
	}

	@Test
	public void onlyTheSoundRowOpensASubmenu() {
		Menu menu = openGameMenu(game);
		press(RIGHT);
		sleep(250);
		assertNull(get(menu, "submenu"));
		moveMenu(menu, DOWN, 1);
		press(RIGHT);
		waitFor("the sound submenu", () -> get(menu, "submenu") != null);
		assertEquals("0.1", get(get(menu, "submenu"), "menuId"));
		Menu submenu = (Menu) get(menu, "submenu");
		waitFor("the submenu open", () -> !(Boolean) get(submenu, "opening"));
		moveMenu(submenu, UP, 1);
		assertEquals("keys go to the open submenu", 1, get(menu, "selectedIndex"));
	}
}
