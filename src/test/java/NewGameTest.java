import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest extends GameTestCase {
	@Test
	public void newGameStartsLevelOneWithFiveLivesAndFullHealth() {
		GameScreen game = startNewGame();
		assertEquals(1, game.level);
		assertEquals(100, game.mapWidth);
		assertEquals((byte) 5, get(game, "lives"));
		assertEquals(100, player(game).getHealth());
	}
}
