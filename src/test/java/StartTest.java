/*
 * Without appState set beforehand, the MIDlet shows the splash at appState 1, then 3, then the
 * main menu at 2. The menu's tickCount keeps rising while it stays current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest extends GameTestCase {
	@Test
	public void splashThenMainMenuKeepsRunning() {
		startMidlet();
		waitFor("the splash", () -> current() instanceof MenuScreen && MenuScreen.appState == 1);
		waitFor("the second splash", () -> MenuScreen.appState == 3);
		MenuScreen menu = waitForMenu();
		assertEquals(2, MenuScreen.appState);
		short ticks = (Short) get(menu, "tickCount");
		waitFor("the menu loop", () -> (Short) get(menu, "tickCount") > ticks + 5);
		assertSame(menu, current());
	}
}
