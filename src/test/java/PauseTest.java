/*
 * Checks that the right soft key toggles the pause and that showing another screen pauses the game
 * until it is shown again. RIGHT stays held throughout, so a player that keeps still proves the
 * pause.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest extends GameTestCase {
	static void assertStill(Player2 player) {
		sleep(150); // an update already under way when the pause came
		short x = player.getX();
		// RIGHT is still held, so any update running in these 300 ms would move the player.
		sleep(300);
		assertEquals(x, player.getX());
	}

	@Test
	public void rightSoftKeyAndHidingPause() {
		GameScreen game = startNewGame();
		Player2 player = player(game);
		hold(RIGHT);
		waitFor("moving", () -> player.getX() > 20);
		press(RIGHT_SOFT);
		waitFor("paused", () -> (Byte) get(game, "paused") == 1);
		assertStill(player);
		short x = player.getX();
		press(RIGHT_SOFT);
		waitFor("moving again", () -> player.getX() > x);

		Display display = Display.getDisplay(RiskerMIDlet.instance);
		display.setCurrent(new Form("other"));
		waitFor("paused by hiding", () -> (Byte) get(game, "paused") == 1);
		assertStill(player);
		display.setCurrent(game);
		waitFor("resumed", () -> (Byte) get(game, "paused") == 0);
		release(RIGHT);
	}
}
