import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundSettingTest extends GameTestCase {
	static int musicState() {
		Player player = (Player) get(MidiPlayer.class, "player");
		return player == null ? Player.CLOSED : player.getState();
	}

	@Test
	public void soundSettingIsSavedAndReadBack() {
		MenuScreen menu = startAtMenu();
		assertEquals("nothing saved: off", 1, RiskerMIDlet.instance.loadSound());
		selectMainMenuItem(menu, 2);
		press(LEFT_SOFT);
		waitFor("sound on saved", () -> RiskerMIDlet.instance.loadSound() == 34);
		waitFor("the menu music playing", () -> musicState() == Player.STARTED && (Boolean) get(menu, "musicStarted"));
		press(LEFT_SOFT);
		waitFor("sound off saved", () -> RiskerMIDlet.instance.loadSound() == 0);
		waitFor("the music stopped", () -> musicState() != Player.STARTED);
		press(LEFT_SOFT);
		waitFor("sound on saved", () -> RiskerMIDlet.instance.loadSound() == 34);

		// in the game, the sound submenu saves the same setting
		selectMainMenuItem(menu, 0);
		press(LEFT_SOFT);
		GameScreen game = waitForGame();
		Menu gameMenu = openGameMenu(game);
		moveMenu(gameMenu, DOWN, 1);
		press(RIGHT);
		waitFor("the sound submenu", () -> !(Boolean) get(get(gameMenu, "submenu"), "opening"));
		Menu submenu = (Menu) get(gameMenu, "submenu");
		moveMenu(submenu, DOWN, 1);
		press(LEFT_SOFT);
		waitFor("sound off saved", () -> RiskerMIDlet.instance.loadSound() == 0);
		waitFor("the submenu closed", () -> submenu.isDone());
		press(RIGHT);
		waitFor("the sound submenu again", () -> get(gameMenu, "submenu") != submenu && !(Boolean) get(get(gameMenu, "submenu"), "opening"));
		press(LEFT_SOFT);
		waitFor("sound on saved", () -> RiskerMIDlet.instance.loadSound() == 34);
		waitFor("the submenu closed", () -> ((Menu) get(gameMenu, "submenu")).isDone());
		press(RIGHT);
		waitFor("the sound submenu again", () -> !((Menu) get(gameMenu, "submenu")).isDone() && !(Boolean) get(get(gameMenu, "submenu"), "opening"));
		moveMenu((Menu) get(gameMenu, "submenu"), DOWN, 1);
		press(LEFT_SOFT);
		waitFor("sound off saved", () -> RiskerMIDlet.instance.loadSound() == 0);
		waitFor("the submenu closed", () -> ((Menu) get(gameMenu, "submenu")).isDone());

		// the next main menu reads the setting back
		moveMenu(gameMenu, DOWN, 2);
		moveMenu(gameMenu, DOWN, 3);
		press(LEFT_SOFT);
		MenuScreen nextMenu = waitForMenu();
		assertEquals(false, get(MenuScreen.class, "soundOn"));
		assertSame(RiskerMIDlet.imageLibrary.getImage("soundoff.png"), ((Object[]) get(nextMenu, "menuImages"))[2]);
	}
}
