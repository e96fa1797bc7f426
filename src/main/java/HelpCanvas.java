/*
 * Shows a fixed array of help text lines as pages of ten on a white full-screen canvas. paint
 * clears the screen, draws the current page and then the footer labels, always with 10 lines per
 * page. keyPressed moves the page forward or back within the page count and repaints at once, or
 * hands the display back to the parent Displayable given at construction. The page count is
 * helpLines.length / 10, so lines past the last whole page of ten are never drawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class HelpCanvas extends BaseCanvas
{
	/**
	 * Screen restored when key -7 is pressed.
	 */
	private Displayable parent;
	/**
	 * Only recorded; the switch reads this copy of the key code.
	 */
	private int         lastKey;
	private int         page;
	/**
	 * Public and static, so one bold small system font is shared by every instance.
	 */
	public static final Font font;
	/**
	 * 41 entries, the last nine empty: 41 / 10 gives pages 0 to 3, and page 3 shows indices 30 to
	 * 39.
	 */
	private static final String[] helpLines;

	static
	{
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		helpLines = new String[]
		{
			"             游戏帮助",
            "在一个古老的部落",
            "里有个天生爱冒险",
            "的小孩，大家都叫",
            "他克雷斯。他有着",
            "很多不同的动物伙",
            "伴，每次探险之旅，",
            "这些忠诚而可爱的",
            "伙伴都会给予他强",
            "力的支持。这一次",
            "冒险小孩带着海豚",
            "尼莫开始了探索水",
            "中宝藏的旅程。导",
            "航键（分别对应数",
            "字键2，4，6，8）",
            "控制主角移动，＃",
            "键控制主角发射子",
            "弹。击倒每关头目",
            "即可过关。当玩家",
            "的生命值为0则失去",
            "一次游戏机会，失",
            "去所有的游戏机会",
            "则游戏失败。",
			"EXAMPLE GAMES ",
            "互联网在线集团",
            "明日在线 今日再现 ",
			"北京客服：",
            "010-55501234",
            "service@games", ".example",
			"内容提供：",
            "示例工作室",
			"",	"","","","","","","",""
		};
	}

	public HelpCanvas(final Displayable parent)
	{
		this.parent = parent;
	}

	public final void paint(final Graphics graphics)
	{
		// With 18 px spacing, the tenth line starts at y 10 + 9 * 18 = 172.
		drawScreen(graphics, 10);
	}

	private void clearBackground(final Graphics graphics)
	{
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, getWidth(), getHeight());
	}

	private void drawPage(final Graphics graphics, final int linesPerPage)
	{
		// Black text; setColor(int) takes packed RGB.
		graphics.setColor(0);
		graphics.setFont(font);
		for (int line = 0; line < linesPerPage; ++line)
		{
			// Every index page * linesPerPage + line must exist in helpLines. Lines are 18 px
			// apart starting at y 10.
			graphics.drawString(getLine(page * linesPerPage + line), 25, 10 + line * 18, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * An index outside 0 to helpLines.length - 1 throws ArrayIndexOutOfBoundsException.
	 */
	public static final String getLine(final int index)
	{
		return helpLines[index];
	}

	private void drawFooter(final Graphics graphics, final int linesPerPage)
	{
		// The left label shows only while a later page exists.
		if (page < helpLines.length / linesPerPage - 1)
		{
			// For 41 lines at 10 per page, 41 / 10 - 1 = 3, so the label shows on pages 0 to 2.
			graphics.drawString("下页", 6, getHeight() - 6, Graphics.BOTTOM | Graphics.LEFT);
		}
		// The right label is drawn on every page.
		graphics.drawString("关闭", getWidth() - 6, getHeight() - 6, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void drawScreen(final Graphics graphics, final int linesPerPage)
	{
		// Clearing comes first so the previous page's text is erased, and the footer is drawn
		// last, over the page.
		clearBackground(graphics);
		drawPage(graphics, linesPerPage);
		drawFooter(graphics, linesPerPage);
	}

	protected final void keyPressed(final int keyCode)
	{
		this.lastKey = keyCode;
		switch (this.lastKey)
		{
			case -7:
			{
				// Clears the shared GameScreen flag, then switches back to parent and returns
				// before the repaint below.
				GameScreen.wasHidden = false;
				Display.getDisplay(RiskerMIDlet.instance).setCurrent(parent);
				return;
			}
			// The page limits assume 10 lines, matching paint.
			case -6:
			case -2:
			case Canvas.KEY_NUM8:
			{
				// With 41 lines the page stops at 3.
				if (page + 1 < helpLines.length / 10)
				{
					++page;
				}
				break;
			}
			case -1:
			case Canvas.KEY_NUM2:
			{
				// The page never goes below 0.
				if (page - 1 >= 0)
				{
					--page;
				}
				break;
			}
		}
		// Keys not matched above still reach here and repaint; serviceRepaints makes the paint
		// finish before keyPressed returns.
		repaint();
		serviceRepaints();
	}
}
