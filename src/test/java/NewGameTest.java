/*
 * Checks a new game's level 1 start values. Then, paused and on the event thread, it paints one
 * visible tile as each map id from tileCount + 1 to tileCount + 5. Each time, every pixel outside
 * that tile's 16 by 16 square must match a plain paint.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class NewGameTest extends GameTestCase {
	@Test
	public void newGameStartsLevelOneWithFiveLivesAndFullHealth() {
		GameScreen game = startNewGame();
		assertEquals(1, game.level);
		assertEquals(100, game.mapWidth);
		assertEquals((byte) 5, get(game, "lives"));
		assertEquals(100, player(game).getHealth());

		// map ids tileCount + 1 to + 5 draw tile 0 turned; the rest of the frame still draws
		set(game, "paused", (byte) 1);
		onEventThread(() -> {
			int row = game.cameraY / 16 + 6;
			int col = game.cameraX / 16 + 2;
			short saved = game.tileMap[row][col];
			int[] plain = screen(game);
			for (int turn = 1; turn <= 5; turn++) {
				game.tileMap[row][col] = (short) (game.tileCount + turn);
				int[] turned = screen(game);
				for (int i = 0; i < plain.length; i++) {
					// Screen pixel i lies at map pixel (i % 176 + cameraX, i / 176 + cameraY);
					// subtracting the cell's origin gives its offset in the tile, and only offsets
					// 0 to 15 on both axes lie inside it.
					int x = i % 176 + game.cameraX - col * 16;
					int y = i / 176 + game.cameraY - row * 16;
					if (x < 0 || x >= 16 || y < 0 || y >= 16) {
						assertEquals("turn " + turn + " at pixel " + i, plain[i], turned[i]);
					}
				}
			}
			game.tileMap[row][col] = saved;
		});
	}

	static int[] screen(GameScreen game) {
		Image image = Image.createImage(176, 220);
		game.paint(image.getGraphics());
		int[] pixels = new int[176 * 220];
		image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
		return pixels;
	}
}
