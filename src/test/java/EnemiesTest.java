import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Level 2, reached through continue with level 2 saved. The player is placed beside each enemy
 * with the game's own respawn (Player2.spawn) instead of swimming there.
 */
public class EnemiesTest extends GameTestCase {
	@Test
	public void enemiesHurtShotsKillAndShellsHeal() {
		MenuScreen menu = startAtMenu();
		RiskerMIDlet.instance.saveContinue((byte) 2);
		selectMainMenuItem(menu, 1);
		press(LEFT_SOFT);
		GameScreen game = waitForGame();
		Player2 player = player(game);
		assertEquals(2, game.level);

		// touching a sea flower (265, 112 on level 2) costs health
		player.spawn((short) 255, (short) 90, (byte) 8);
		waitFor("a hit", () -> player.getHealth() < 100);

		// shots cost the octopus at (218, 320) 10 health each until it dies
		byte[] octopusHp = (byte[]) get(game, "octopusHp");
		player.spawn((short) 150, (short) 290, (byte) 8);
		hold(POUND);
		waitFor("a shot to hit", () -> octopusHp[0] < 30, 10000);
		assertEquals(0, octopusHp[0] % 10);
		waitFor("the octopus dead", () -> octopusHp[0] <= 0, 10000);
		release(POUND);

		// a shell at (435, 176) opens when shot, and picking it up restores full health
		byte[] shellStates = (byte[]) get(game, "shellStates");
		player.spawn((short) 380, (short) 160, (byte) 8);
		hold(POUND);
		waitFor("the shell open", () -> shellStates[0] == 1);
		release(POUND);
		player.takeDamage((short) 50);
		assertTrue(player.getHealth() <= 50);
		hold(RIGHT);
		waitFor("the shell picked up", () -> shellStates[0] == 2);
		release(RIGHT);
		assertEquals(100, player.getHealth());
	}
}
