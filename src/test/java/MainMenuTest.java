/*
 * Each step presses a key and expects an item: UP and LEFT go back, DOWN and RIGHT go forward,
 * wrapping between items 0 and 4.
 */
import org.junit.Test;

public class MainMenuTest extends GameTestCase {
	@Test
	public void arrowsMoveThroughTheFiveItemsAndWrap() {
		MenuScreen menu = startAtMenu();
		int[][] steps = {{UP, 4}, {DOWN, 0}, {RIGHT, 1}, {DOWN, 2}, {LEFT, 1}, {UP, 0}, {LEFT, 4}, {RIGHT, 0}};
		for (int[] step : steps) {
			press(step[0]);
			waitFor("item " + step[1] + " after key " + step[0], () -> (Integer) get(menu, "selectedItem") == step[1], 3000);
		}
	}
}
