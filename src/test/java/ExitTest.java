/*
 * From a fresh main menu, one UP wraps the selection from item 0 to item 4. Choosing item 4 ends
 * the MIDlet and sets the menu's quitRequested flag.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameTestCase {
	@Test
	public void exitEndsTheMidlet() {
		MenuScreen menu = startAtMenu();
		press(UP);
		waitFor("the exit item", () -> (Integer) get(menu, "selectedItem") == 4);
		RiskerMIDlet midlet = RiskerMIDlet.instance;
		hold(LEFT_SOFT); // the MIDlet may be gone before the key's release
		waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertTrue((Boolean) get(menu, "quitRequested"));
	}
}
