/*
 * Full-screen GameCanvas base that keeps normal key event delivery.
 */
import javax.microedition.lcdui.game.GameCanvas;

public class BaseCanvas extends GameCanvas
{
	public BaseCanvas()
	{
		super(false);
		this.setFullScreenMode(true);
	}
}
