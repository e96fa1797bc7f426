/*
 * Hands out the shared SpriteRenderer bound to the given Graphics, creating one when none is
 * current.
 */
import javax.microedition.lcdui.Graphics;

public final class PainterFactory
{
	public static final SpriteRenderer getPainter(final Graphics graphics)
	{
		if (SpriteRenderer.current == null)
		{
			return new SpriteRenderer(graphics);
		}
		SpriteRenderer.current.graphics = graphics;
		return SpriteRenderer.current;
	}
}
