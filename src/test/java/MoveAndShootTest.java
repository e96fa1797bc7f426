import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveAndShootTest extends GameTestCase {
	static boolean anyBullet(Player2 player) {
		for (boolean active : player.getBulletActive()) {
			if (active) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void playerMovesDashesAndShoots() {
		GameScreen game = startNewGame();
		Player2 player = player(game);
		short startX = player.getX();

		// the camera follows, keeping the player 68 px from the left edge
		hold(RIGHT);
		waitFor("the camera to follow", () -> game.cameraX > 40);
		release(RIGHT);
		sleep(150);
		assertTrue(player.getX() > startX + 100);
		assertEquals(68, player.getX() - game.cameraX);

		// the floor (level 1's bottom row, from y 224) stops the player
		hold(DOWN);
		waitFor("the floor", () -> player.getY() == 224 - 21 + 3);
		sleep(300);
		assertEquals(224 - 21 + 3, player.getY());
		release(DOWN);

		// a second tap in the same direction within 300 ms dashes
		boolean dashed = false;
		for (int attempt = 0; attempt < 5 && !dashed; attempt++) {
			short x = player.getX();
			hold(LEFT);
			waitFor("a step left", () -> player.getX() != x, 3000);
			release(LEFT);
			hold(LEFT);
			long end = System.currentTimeMillis() + 250;
			while (!dashed && System.currentTimeMillis() < end) {
				dashed = (Boolean) get(player, "dashing");
				sleep(5);
			}
			release(LEFT);
			sleep(400);
		}
		assertTrue("dash", dashed);

		// '#' fires shots that fly, then expire
		hold(POUND);
		waitFor("a shot", () -> player.getBulletActive()[0]);
		release(POUND);
		short shotX = player.getBulletCoord(0, 0);
		waitFor("the shot to fly", () -> player.getBulletCoord(0, 0) != shotX, 3000);
		waitFor("the shots to expire", () -> !anyBullet(player), 3000);
	}
}
