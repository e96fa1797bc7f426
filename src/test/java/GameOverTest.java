import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The remaining lives are set to 0 directly rather than losing four more by play. */
public class GameOverTest extends GameTestCase {
	@Test
	public void losingEveryLifeReturnsToTheMainMenu() {
		GameScreen game = startNewGame();
		Player2 player = player(game);
		player.takeDamage((short) 100);
		waitFor("a life lost", () -> (Byte) get(game, "lives") == 4);
		waitFor("respawned", () -> player.getHealth() == 100);
		assertEquals(game, current());

		set(game, "lives", (byte) 0);
		player.takeDamage((short) 100);
		waitForMenu();
	}
}
