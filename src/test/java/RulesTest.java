/*
 * Checks, in one level 1 game started once for the class, the rules the game rests on. These cover
 * image lookup and sprite strip sizes, record stores that keep one record, overlap, clamping and
 * tile reads, and the ends of the health bar colour. They also cover the sound submenu,
 * quarter-turned drawing and resource loading from streams that return few bytes at a time.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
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
		// Empty, absent and near-miss names, one of them a letter short, must all give -1.
		for (String name : new String[] {"", "a.png", "risker", "zzz.png", "shuipao.pn"}) {
			assertEquals(name, -1, library.indexOf(name));
		}
		// every sprite strip holds whole frames of the size the game draws
		String[] names = (String[]) get(game, "enemyImageNames");
		for (int i = 0; i < names.length; i++) {
			Image image = library.getImage(names[i]);
			// A width of 0 in spriteSizes stands for a 256-pixel strip. A width of 32 needs an
			// image width that is a multiple of 32.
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
		// Two saves have left a single record, so a save rewrites record one rather than adding a
		// record.
		RecordStore store = RecordStore.openRecordStore(RiskerMIDlet.soundStoreName, false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void collisionsTilesAndClamping() {
		// Each rectangle is given as x, y, width and height: 0 to 9 and 9 to 18 share pixel column
		// 9 and row 9.
		assertTrue(game.rectOverlaps(0, 0, 10, 10, 9, 9, 10, 10));
		assertFalse("edges that touch", game.rectOverlaps(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse("zero width", game.rectOverlaps(0, 0, 0, 10, 0, 0, 10, 10));
		assertEquals(5, game.clamp((short) -3, (short) 5, (short) 9));
		assertEquals(9, game.clamp((short) 30, (short) 5, (short) 9));

		// level 1 blocks tile types 1 to 4; the floor is its bottom row
		assertTrue(game.isBlockingTile(game.tileTypeAt(40, game.mapHeight * 16 - 1)));
		assertTrue("below the map reads the edge row", game.isBlockingTile(game.tileTypeAt(40, 5000)));
		assertFalse(game.isBlockingTile(game.tileTypeAt(40, 40)));
		assertFalse(game.isBlockingTile(5));
		short saved = game.tileMap[0][0];
		game.tileMap[0][0] = (short) (game.tileCount + 6);
		assertEquals("a transformed tile reads as its base type", 2, game.tileTypeAt(0, 0));
		game.tileMap[0][0] = saved;
	}

	@Test
	public void healthBarColourRunsFromEmptyToFull() {
		// blendColor(value, max, full colour, empty colour): 100 of 100 gives the first colour and
		// 0 gives the second.
		assertEquals(16634370, game.blendColor(100, 100, 16634370, 16711680));
		assertEquals(16711680, game.blendColor(0, 100, 16634370, 16711680));
	}

	@Test
	public void onlyTheSoundRowOpensASubmenu() {
		// RIGHT on row 0 opens nothing within 250 ms; on row 1 it opens the submenu with menuId
		// 0.1.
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

	@Test
	public void aQuarterTurnedSpriteKeepsItsAnchor() {
		onEventThread(() -> {
			int[] red = new int[20 * 10];
			Arrays.fill(red, 0xFFFF0000);
			Image target = Image.createImage(60, 60);
			// A 20 by 10 red frame, turned a quarter turn, is anchored by its bottom-right corner
			// at (50, 50) on a mutable image, which starts white.
			PainterFactory.getPainter(target.getGraphics()).drawFrame(Image.createRGBImage(red, 20, 10, false), 50, 50, Graphics.BOTTOM | Graphics.RIGHT, Sprite.TRANS_ROT90);
			int[] pixel = new int[1];
			// turned, it is 10 wide and 20 tall, so it covers x 40 to 49 and y 30 to 49
			for (int[] at : new int[][] {{40, 30, 0xFFFF0000}, {49, 49, 0xFFFF0000}, {39, 45, 0xFFFFFFFF}, {45, 50, 0xFFFFFFFF}}) {
				target.getRGB(pixel, 0, 1, at[0], at[1], 1, 1);
				assertEquals(at[0] + "," + at[1], at[2], pixel[0]);
			}
		});
	}

	@Test
	public void resourcesReadWholeFromStreamsThatHandOutFewBytesAtATime() throws Exception {
		// Builds MidiPlayer through a loader whose streams return at most 50 bytes per read. Its
		// fifth track must equal logo.mid, read in one call through the normal loader.
		Object music = loadWithShortReads("MidiPlayer").newInstance();
		byte[][] tracks = (byte[][]) get(music, "midiData");
		byte[] logo = new byte[1894];
		try (InputStream in = getClass().getResourceAsStream("/logo.mid")) {
			assertEquals(logo.length, in.read(logo));
		}
		assertArrayEquals(logo, tracks[4]);

		Object library = loadWithShortReads("ImageLibrary").newInstance();
		String[] names = {"arrowfish.png", "risker.png", "zidan.png"};
		// Called by reflection because this ImageLibrary comes from another class loader and is
		// not the test's ImageLibrary type.
		library.getClass().getMethod("loadImages", String[].class).invoke(library, (Object) names);
		for (String name : names) {
			Image image = (Image) library.getClass().getMethod("getImage", String.class).invoke(library, name);
			assertEquals(name, RiskerMIDlet.imageLibrary.getImage(name).getHeight(), image.getHeight());
		}
	}

	/** The named game class on its own, reading resources as a phone's jar may hand them out: at most 50 bytes per read or skip. */
	static Class<?> loadWithShortReads(String name) throws Exception {
		ClassLoader parent = RulesTest.class.getClassLoader();
		return new ClassLoader(parent) {
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				// Every other class comes from the parent, so the loaded class still shares the
				// game's other classes and the emulator's Image.
				if (!className.equals(name)) {
					return super.loadClass(className, resolve);
				}
				try {
					// Defining the class from the parent's bytes makes this loader its own. That
					// sends its getResourceAsStream calls through the method below.
					byte[] code = Files.readAllBytes(Paths.get(parent.getResource(name + ".class").toURI()));
					return defineClass(name, code, 0, code.length);
				} catch (Exception e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String path) {
				return new FilterInputStream(parent.getResourceAsStream(path)) {
					public int read(byte[] bytes, int offset, int length) throws IOException {
						// Caps each read at 50 bytes, so asking for 1894 bytes returns at most 50,
						// and a reader must loop to get the rest.
						return super.read(bytes, offset, Math.min(length, 50));
					}

					public long skip(long count) throws IOException {
						return super.skip(Math.min(count, 50));
					}
				};
			}
		}.loadClass(name);
	}
}
