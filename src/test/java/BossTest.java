import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The player is placed at each level's end with Player2.spawn, and the boss's health (bossHp) is
 * set to 0 directly: by play that is 15, 20 and 30 hits.
 */
public class BossTest extends GameTestCase {
	static void beatBoss(GameScreen game, int x, int y) {
		int level = game.level;
		player(game).spawn((short) x, (short) y, (byte) 8);
		waitFor("the level " + level + " boss", () -> game.bossActive);
		assertEquals(game.mapWidth * 16 - 176, game.cameraX);
		assertTrue((Short) get(game, "bossHp") > 0);
		set(game, "bossHp", (short) 0);
	}

	@Test
	public void eachBossEndsItsLevelAndTheLastEndsTheGame() {
		GameScreen game = startNewGame();
		beatBoss(game, game.mapWidth * 16 - 60, 100);
		waitFor("level 2", () -> game.level == 2 && (Boolean) get(game, "running"));
		assertEquals(59, game.mapWidth);
		assertEquals(2, RiskerMIDlet.instance.loadContinue());

		beatBoss(game, game.mapWidth * 16 - 60, 100);
		waitFor("level 3", () -> game.level == 3 && (Boolean) get(game, "running"));
		assertEquals(3, RiskerMIDlet.instance.loadContinue());

		// the level 3 boss waits in the bottom-right corner
		beatBoss(game, game.mapWidth * 16 - 60, game.mapHeight * 16 - 60);
		assertEquals(game.mapHeight * 16 - 220, game.cameraY);
		waitForMenu();
	}
}
