import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Popup menu drawn from a prebuilt image. Rows of menuTable are {id, image names...}. The root id
 * is "0", and a submenu's id is the parent id + "." + selected index, for example "0.2".
 */
public final class Menu
{
	private int             animStyle         = 1;
	private boolean         showOuterBorder   = true;
	private int             borderColor       = 5705985;
	private boolean         showShadow        = true;
	private int             shadowColor       = 14128131;
	private int             cornerType        = 3;
	private int             width             = 0;
	private int             height            = 0;
	private Image           buffer            = null;
	private boolean         showItemBox       = true;
	private int             itemBoxColor      = 5705985;
	private boolean         showSelection     = true;
	private int             itemColor         = 9002499;
	private int             itemCornerType    = 3;
	private int             itemWidth         = 30;
	private int             itemHeight        = 6;
	private int             itemCount         = 0;
	private int             selectedColor     = 11176004;
	private int             selectedIndex     = 0;
	private int             animStep          = 0;
	private int             animSteps         = 3;
	private boolean         opening           = true;
	private boolean         closing           = false;
	private boolean         closed            = false;
	private boolean         sizeFixed         = false;
	private boolean         built             = false;
	private int             itemGap           = 1;
	private Menu            submenu           = null;
	private int             menuX             = 0;
	private int             menuY             = 0;
	private String          menuId            = "0";
	/**
	 * Static, so it is shared with every submenu and instance; setMenus replaces it for all of
	 * them.
	 */
	private static String[][] menuTable         = null;
	private String[]        items             = null;
	/**
	 * Holds "id.index" until takePendingResult reads it once and clears it.
	 */
	private static String   pendingResult     = "";
	private GameScreen      listener          = null;
	private String          result            = null;
	private boolean         interactive       = false;

	private Menu(final String s)
	{
		this.menuId = s;
		items = findMenu(s);
		buildMenuImage(items);
	}

	public Menu()
	{
	}

	public Menu(final String[][] array, final int n, final int n2)
	{
		this.setMenus(array, n, n2);
	}

	public final void setMenus(final String[][] menuTable, final int menuX, final int menuY)
	{
		Menu.menuTable = menuTable;
		this.menuX = menuX;
		this.menuY = menuY;
		items = findMenu("0");
		buildMenuImage(items);
		Menu.pendingResult = null;
	}

	public final void setResult(final String result)
	{
		this.result = result;
	}

	public final String getResult()
	{
		return result;
	}

	private String takePendingResult()
	{
		final String pendingResult = Menu.pendingResult;
		Menu.pendingResult = null;
		return pendingResult;
	}

	private String[] findMenu(final String s)
	{
		if (menuTable != null)
		{
			for (int i = 0; i < menuTable.length; ++i)
			{
				// A row needs an id and at least one item, and the id must match exactly.
				if (menuTable[i] != null && menuTable[i].length > 1 && menuTable[i][0] != null && menuTable[i][0].compareTo(s) == 0)
				{
					return menuTable[i];
				}
			}
		}
		return null;
	}

	private void drawRoundBox(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final boolean b)
	{
		graphics.setColor(n5);
		if (b)
		{
			switch (n6)
			{
				case 3:
				{
					graphics.fillRoundRect(n, n2, n3, n4, 6, 6);
					break;
				}
			}
		}
		else
		{
			switch (n6)
			{
				case 3:
				{
					graphics.drawRoundRect(n, n2, n3, n4, 6, 6);
					break;
				}
			}
		}
	}

	public final void setListener(final GameScreen listener)
	{
		this.listener = listener;
	}

	/**
	 * Item size grows to the largest image plus 6 px wide and 4 px tall, and never shrinks. The
	 * image is rebuilt only while built is false.
	 */
	private void buildMenuImage(final String[] array)
	{
		Image image = null;
		if (array == null || array.length < 2)
		{
			return;
		}
		for (int i = 1; i < array.length; ++i)
		{
			if ((image = RiskerMIDlet.imageLibrary.getImage(array[i])) != null)
			{
				if (itemWidth < image.getWidth() + 6)
				{
					itemWidth = image.getWidth() + 6;
				}
				if (itemHeight < image.getHeight() + 4)
				{
					itemHeight = image.getHeight() + 4;
				}
			}
		}
		final int n = array.length - 1;
		if (!built)
		{
			built = true;
			itemCount = n;
			if (!sizeFixed)
			{
				width = itemWidth + 4;
				// For example, itemHeight 6, 3 items and gap 1 give 18 + 2 + 6 = 26 px. Width is
				// itemWidth + 4.
				height = itemHeight * n + (n - 1) * itemGap + 6;
			}
			buffer = Image.createImage(width, height);
			final Graphics graphics = buffer.getGraphics();
			if (showShadow)
			{
				drawRoundBox(graphics, 0, 0, width, height, shadowColor, cornerType, true);
			}
			if (showOuterBorder)
			{
				drawRoundBox(graphics, 0, 0, width - 1, height - 1, borderColor, cornerType, false);
			}
			for (int j = 0; j < n; ++j)
			{
				if (showSelection)
				{
					// Rows start 3 px down when the size is not fixed, and the fill sits 1 px
					// inside the outline. The selected row uses selectedColor, which is why every
					// key triggers a rebuild.
					drawRoundBox(graphics, (width - itemWidth + 1) / 2 + 1, (height - itemHeight * n - (n - 1) * itemGap + 1) / 2 + 1 + j * itemHeight + j * itemGap, itemWidth - 2, itemHeight - 2, (j == selectedIndex)?selectedColor:itemColor, itemCornerType, true);
				}
				if (showItemBox)
				{
					drawRoundBox(graphics, (width - itemWidth + 1) / 2, (height - itemHeight * n - (n - 1) * itemGap + 1) / 2 + j * itemHeight + j * itemGap, itemWidth - 1, itemHeight - 1, itemBoxColor, itemCornerType, false);
				}
				if ((image = RiskerMIDlet.imageLibrary.getImage(array[j + 1])) != null)
				{
					graphics.drawImage(image, (width + 1) / 2, (height - itemHeight * n - (n - 1) * itemGap + 1) / 2 + j * itemHeight + j * itemGap + itemHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
	}

	public final void handleKey(final int n)
	{
		// Keys are ignored until the opening animation reaches animSteps, unless interactive.
		if (!interactive && animStep < animSteps)
		{
			return;
		}
		// drawAt clears built every frame and the rebuild sets it again, so at most one key is
		// taken between draws.
		if (!built)
		{
			// An open submenu takes the keys first.
			if (submenu != null && !submenu.isDone())
			{
				submenu.handleKey(n);
				return;
			}
			switch (n)
			{
				// Up and down wrap around the item list.
				case -1:
				{
					--selectedIndex;
					if (selectedIndex < 0)
					{
						selectedIndex = itemCount - 1;
					}
					break;
				}
				case -2:
				{
					++selectedIndex;
					if (selectedIndex >= itemCount)
					{
						selectedIndex = 0;
					}
					break;
				}
				case -3:
				{
					startClosing();
					break;
				}
				// A submenu opens only if menuTable has a row with the derived id.
				case -4:
				{
					final String s;
					if (findMenu(s = menuId + "." + selectedIndex) != null)
					{
						submenu = new Menu(s);
						submenu.menuId = s;
					}
					break;
				}
				case -6:
				{
					// Posted for the listener to collect on the next draw. Returns without
					// rebuilding.
					Menu.pendingResult = menuId + "." + selectedIndex;
					return;
				}
			}
			buildMenuImage(items);
		}
	}

	public final void draw(final Graphics graphics)
	{
		drawAt(graphics, menuX, menuY);
		if (listener != null)
		{
			// Called every frame, with null when nothing was chosen.
			listener.onMenuCommand(this, takePendingResult());
			if (isDone())
			{
				listener.closeMenu();
			}
		}
	}

	private void drawAt(final Graphics graphics, final int n, final int n2)
	{
		// Reads as (!interactive && closing) || opening.
		if (!interactive && closing || opening)
		{
			drawOpenAnimation(graphics, n, n2);
		}
		if (!closing && !opening && !closed && buffer != null)
		{
			graphics.drawImage(buffer, n, n2, Graphics.TOP | Graphics.LEFT);
		}
		if (submenu != null)
		{
			// The submenu is drawn against the right edge, overlapping it by 1 px, level with the
			// selected row.
			submenu.drawAt(graphics, n - 1 + width, n2 + selectedIndex * itemHeight + selectedIndex * itemGap);
		}
		built = false;
	}

	/**
	 * Opening counts animStep up and clears opening one call after animSteps, leaving animStep at
	 * animSteps + 1. Closing counts down and sets closed at 0. Each half is animStep * width /
	 * animSteps / 2 wide: width 36 with 3 steps gives 6, 12 and 18 px.
	 */
	private void drawOpenAnimation(final Graphics graphics, final int n, final int n2)
	{
		if (opening)
		{
			animStep++;
			if (animStep > animSteps)
			{
				opening = false;
				return;
			}
		}
		else if (closing)
		{
			animStep--;
			if (animStep <= 0)
			{
				closing = false;
				closed = true;
				return;
			}
		}
		switch (animStyle)
		{
			case 1:
			{
				final int n3 = width / animSteps / 2;
				graphics.setClip(n, n2, animStep * n3, height);
				graphics.drawImage(buffer, n, n2, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(n + animStep * n3, n2, animStep * n3, height);
				// Anchored TOP|RIGHT, so this half shows the right end of the image.
				graphics.drawImage(buffer, n + 2 * animStep * n3, n2, Graphics.TOP | Graphics.RIGHT);
				// Restores the clip to a 176x208 area.
				graphics.setClip(0, 0, 176, 208);
				break;
			}
		}
	}

	private void startClosing()
	{
		opening = false;
		closing = true;
	}

	public final boolean isDone()
	{
		return closed;
	}
}
