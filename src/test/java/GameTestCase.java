import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real RiskerMIDlet in MicroEmulator's headless mode, as the emulator starts it, with
 * record stores in memory, and sends keys through the emulator's display as the phone's keypad
 * does. Each test class runs in its own JVM (see the surefire settings), so each gets a fresh
 * phone. Private fields are read by name where the game keeps no package-visible state.
 */
public abstract class GameTestCase {
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int POUND = 35;

	static void startMidlet() {
		Headless.main(new String[] {"--appclassloader", "system", "RiskerMIDlet"});
	}

	/** Starts past the splash: only the first MenuScreen of a run shows it (MenuScreen.appState). */
	static MenuScreen startAtMenu() {
		MenuScreen.appState = 2;
		startMidlet();
		return waitForMenu();
	}

	/** Waits until a main menu is current and has taken its first paint, which unlocks its keys. */
	static MenuScreen waitForMenu() {
		waitFor("the main menu", () -> current() instanceof MenuScreen && !(Boolean) get(current(), "inputLocked"));
		return (MenuScreen) current();
	}

	/** New game from a fresh main menu, where the first item is selected. */
	static GameScreen startNewGame() {
		startAtMenu();
		press(LEFT_SOFT);
		return waitForGame();
	}

	static GameScreen waitForGame() {
		waitFor("a running game", () -> current() instanceof GameScreen && (Boolean) get(current(), "running"));
		return (GameScreen) current();
	}

	/** Opens the in-game menu and waits until its opening animation lets it take keys. */
	static Menu openGameMenu(GameScreen game) {
		press(LEFT_SOFT);
		waitFor("the in-game menu", () -> !(Boolean) get(get(game, "menu"), "opening"));
		return (Menu) get(game, "menu");
	}

	/** Moves a menu's selection; it takes one key per draw, so this waits for the next draw. */
	static void moveMenu(Menu menu, int key, int expectedIndex) {
		press(key);
		waitFor("menu row " + expectedIndex, () -> (Integer) get(menu, "selectedIndex") == expectedIndex);
		sleep(150);
		waitFor("the menu drawn", () -> !(Boolean) get(menu, "built"));
	}

	/** Moves the main menu's selection to item. */
	static void selectMainMenuItem(MenuScreen menu, int item) {
		while ((Integer) get(menu, "selectedItem") != item) {
			int before = (Integer) get(menu, "selectedItem");
			press(DOWN);
			waitFor("the next menu item", () -> (Integer) get(menu, "selectedItem") != before);
		}
	}

	static Player2 player(GameScreen game) {
		return (Player2) get(game, "player");
	}

	static Displayable current() {
		return Display.getDisplay(RiskerMIDlet.instance).getCurrent();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(RiskerMIDlet.instance).getDisplayAccess();
	}

	static void hold(int key) {
		display().keyPressed(key);
	}

	static void release(int key) {
		display().keyReleased(key);
	}

	static void press(int key) {
		hold(key);
		release(key);
	}

	/** Runs job on the phone's event thread, where the game paints, and rethrows what it throws. */
	static void onEventThread(Runnable job) {
		Throwable[] failure = new Throwable[1];
		boolean[] done = new boolean[1];
		Display.getDisplay(RiskerMIDlet.instance).callSerially(() -> {
			try {
				job.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			done[0] = true;
		});
		waitFor("the event thread", () -> done[0]);
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, condition, 15000);
	}

	static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				// state not set up yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(10);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The named field of target, or of the class target when it is one. */
	static Object get(Object target, String name) {
		try {
			return field(target, name).get(target instanceof Class ? null : target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target instanceof Class ? null : target, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object target, String name) {
		Class type = target instanceof Class ? (Class) target : target.getClass();
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}
}
