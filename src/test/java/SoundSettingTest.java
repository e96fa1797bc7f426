/*
 * Checks that the sound setting reads as 1 from an empty store and is saved as 34 for on and 0 for
 * off. Both the main menu's item 2 and the in-game sound submenu save it. The menu music starts
 * and stops with it, and the next main menu shows the off image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundSettingTest extends GameTestCase {
	static int musicState() {
		// MidiPlayer keeps its Player in a static field; no player yet counts as closed.
		Player player = (Player) get(MidiPlayer.class, "player");
		return player == null ? Player.CLOSED : player.getState();
	}

	/** Opens the sound submenu (on, off) from the in-game menu and picks row; it then closes. */
	static void chooseInSoundSubmenu(Menu gameMenu, int row) {
		Menu before = (Menu) get(gameMenu, "submenu");
		press(RIGHT);
		// Waits for a submenu object other than the one there before, then for its opening
		// animation to end.
		waitFor("the sound submenu", () -> get(gameMenu, "submenu") != before && !(Boolean) get(get(gameMenu, "submenu"), "opening"));
		Menu submenu = (Menu) get(gameMenu, "submenu");
		if (row > 0) {
			moveMenu(submenu, DOWN, row);
		}
		press(LEFT_SOFT);
		waitFor("the submenu closed", () -> submenu.isDone());
	}

	@Test
	public void soundSettingIsSavedAndReadBack() {
		MenuScreen menu = startAtMenu();
		assertEquals("nothing saved: off", 1, RiskerMIDlet.instance.loadSound());
		selectMainMenuItem(menu, 2);
		// Item 2 toggles the setting: off to on here, and on to off at the second press below.
		press(LEFT_SOFT);
		waitFor("sound on saved", () -> RiskerMIDlet.instance.loadSound() == 34);
		waitFor("the menu music playing", () -> musicState() == Player.STARTED && (Boolean) get(menu, "musicStarted"));
		press(LEFT_SOFT);
		waitFor("sound off saved", () -> RiskerMIDlet.instance.loadSound() == 0);
		waitFor("the music stopped", () -> musicState() != Player.STARTED);

		// in the game, the sound submenu saves the same setting
		selectMainMenuItem(menu, 0);
		press(LEFT_SOFT);
		GameScreen game = waitForGame();
		Menu gameMenu = openGameMenu(game);
		moveMenu(gameMenu, DOWN, 1);
		chooseInSoundSubmenu(gameMenu, 0);
		waitFor("sound on saved", () -> RiskerMIDlet.instance.loadSound() == 34);
		chooseInSoundSubmenu(gameMenu, 1);
		waitFor("sound off saved", () -> RiskerMIDlet.instance.loadSound() == 0);

		// the next main menu reads the setting back
		moveMenu(gameMenu, DOWN, 2);
		moveMenu(gameMenu, DOWN, 3);
		press(LEFT_SOFT);
		MenuScreen nextMenu = waitForMenu();
		assertEquals(false, get(MenuScreen.class, "soundOn"));
		assertSame(RiskerMIDlet.imageLibrary.getImage("soundoff.png"), ((Object[]) get(nextMenu, "menuImages"))[2]);
	}
}
