import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 精灵显示器
 * 
 *
 */
public final class SpriteRenderer {
	public Sprite sprite; //精灵
	public Graphics graphics; //画笔
	static SpriteRenderer current;

	/**
	 * 构造器
	 * 
	 * @param graphics
	 *            Graphics 画笔
	 */
	public SpriteRenderer(Graphics graphics) {
		this.graphics = graphics;
		current = this;
	}

	/**
	 * 绘制帧
	 * 
	 * @param source
	 *            Image 源
	 * @param x
	 *            int 坐标
	 * @param y
	 *            int 坐标
	 * @param anchor
	 *            int 标记锚点
	 * @param trans
	 *            int 变换
	 */
	public final void drawFrame(Image source, int x, int y, int anchor, int trans) {
		int sourceWidth, sourceHeight; //源宽高

		//取得源的宽高
		sourceWidth = source.getWidth();
		sourceHeight = source.getHeight();

		//准备精灵
		if (this.sprite == null) {
			// The frame size is the whole image, so x and y refer to the full source.
			this.sprite = new Sprite(source, sourceWidth, sourceHeight);
		} else {
			this.sprite.setImage(source, sourceWidth, sourceHeight);
		}
		// Quarter turns (TRANS_ROT90, TRANS_ROT270 and their mirrors) swap width and height on screen.
		if (trans >= Sprite.TRANS_MIRROR_ROT270) {
			sourceWidth = source.getHeight();
			sourceHeight = source.getWidth();
		}

		//处理锚点
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			x -= sourceWidth;
		}
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y -= sourceHeight;
		}
		// For example, a 50-wide image with HCENTER moves x left by 25.
		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			x -= sourceWidth / 2;
		}
		if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			y -= sourceHeight / 2;
		}

		//设置变换
		this.sprite.setTransform(trans);
		
		//设置位置
		this.sprite.setPosition(x, y);

		//绘制精灵
		this.sprite.paint(this.graphics);
	}
}
