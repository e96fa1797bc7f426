/*
 * Draws a pop-up menu whose items are images named in a static table whose rows each hold an id
 * followed by image names; a nested menu is the row whose id is the parent id plus "." and the
 * item index. buildMenuImage renders the box, borders and items into an off-screen Image, and draw
 * blits it at menuX/menuY each frame, plays an opening or closing wipe, draws any open submenu to
 * the right and reports the pending selection to the GameScreen listener. handleKey moves the
 * selection, opens or closes menus, or records a choice in the static pendingResult. setMenus
 * loads the table and builds the root menu "0"; the table and pendingResult are shared by all
 * instances.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu
{
	/**
	 * Only style 1 has a drawing; with any other value nothing shows while the menu opens or
	 * closes.
	 */
	private int             animStyle         = 1;
	private boolean         showOuterBorder   = true;
	/**
	 * Colours are packed 0xRRGGBB ints.
	 */
	private int             borderColor       = 5705985;
	private boolean         showShadow        = true;
	private int             shadowColor       = 14128131;
	/**
	 * Only corner type 3 makes drawRoundBox draw anything.
	 */
	private int             cornerType        = 3;
	/**
	 * Box size in px, set from the item size and count unless sizeFixed is true.
	 */
	private int             width             = 0;
	private int             height            = 0;
	/**
	 * Off-screen image of the fully open menu, replaced on each build.
	 */
	private Image           buffer            = null;
	private boolean         showItemBox       = true;
	private int             itemBoxColor      = 5705985;
	private boolean         showSelection     = true;
	private int             itemColor         = 9002499;
	private int             itemCornerType    = 3;
	/**
	 * Minimum item cell size; buildMenuImage only grows these to fit the largest image plus a
	 * margin, so they never shrink across rebuilds.
	 */
	private int             itemWidth         = 30;
	private int             itemHeight        = 6;
	private int             itemCount         = 0;
	private int             selectedColor     = 11176004;
	/**
	 * Index into the current row's items, 0 to itemCount - 1, wrapping at both ends.
	 */
	private int             selectedIndex     = 0;
	/**
	 * animStep counts up to animSteps while opening and back down to 0 while closing.
	 */
	private int             animStep          = 0;
	private int             animSteps         = 3;
	/**
	 * Lifecycle: opening, then open with none of the three flags set, then closing, then closed
	 * for good.
	 */
	private boolean         opening           = true;
	private boolean         closing           = false;
	private boolean         closed            = false;
	private boolean         sizeFixed         = false;
	/**
	 * True from a build until the next drawAt; while set handleKey does nothing, so at most one
	 * key that rebuilds is acted on per drawn frame.
	 */
	private boolean         built             = false;
	private int             itemGap           = 1;
	/**
	 * Child menu opened from the selected item; it stays referenced after it closes.
	 */
	private Menu            submenu           = null;
	private int             menuX             = 0;
	private int             menuY             = 0;
	private String          menuId            = "0";
	/**
	 * Shared by every instance, including submenus built from an id.
	 */
	private static String[][] menuTable         = null;
	private String[]        items             = null;
	/**
	 * Id of the chosen item, for example "0.2", waiting for the listener; null when there is none.
	 */
	private static String   pendingResult     = "";
	private GameScreen      listener          = null;
	private String          result            = null;
	/**
	 * While false, keys wait for the opening wipe to finish and closing is animated.
	 */
	private boolean         interactive       = false;

	/**
	 * Builds a submenu from the row with this id in the static table set by setMenus.
	 */
	private Menu(final String id)
	{
		this.menuId = id;
		items = findMenu(id);
		buildMenuImage(items);
	}

	public Menu()
	{
	}

	public Menu(final String[][] menuTable, final int menuX, final int menuY)
	{
		this.setMenus(menuTable, menuX, menuY);
	}

	public final void setMenus(final String[][] menuTable, final int menuX, final int menuY)
	{
		// Replacing the table affects every existing Menu.
		Menu.menuTable = menuTable;
		this.menuX = menuX;
		this.menuY = menuY;
		items = findMenu("0");
		buildMenuImage(items);
		// Clears any choice left over from an earlier menu.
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

	/**
	 * Read and clear, so each choice reaches the listener only once.
	 */
	private String takePendingResult()
	{
		final String pendingResult = Menu.pendingResult;
		Menu.pendingResult = null;
		return pendingResult;
	}

	/**
	 * Returns the first row whose first entry equals id and which has at least one item, or null
	 * if the table is unset or no row matches.
	 */
	private String[] findMenu(final String id)
	{
		if (menuTable != null)
		{
			for (int i = 0; i < menuTable.length; ++i)
			{
				if (menuTable[i] != null && menuTable[i].length > 1 && menuTable[i][0] != null && menuTable[i][0].compareTo(id) == 0)
				{
					return menuTable[i];
				}
			}
		}
		return null;
	}

	/**
	 * For any corners value but 3 only the colour is set and nothing is drawn.
	 */
	private void drawRoundBox(final Graphics graphics, final int x, final int y, final int boxWidth, final int boxHeight, final int color, final int corners, final boolean filled)
	{
		graphics.setColor(color);
		if (filled)
		{
			switch (corners)
			{
				case 3:
				{
					graphics.fillRoundRect(x, y, boxWidth, boxHeight, 6, 6);
					break;
				}
			}
		}
		else
		{
			switch (corners)
			{
				case 3:
				{
					graphics.drawRoundRect(x, y, boxWidth, boxHeight, 6, 6);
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
	 * Does nothing for a null row or one with no items. Example: three 40x12 images give itemWidth
	 * 46 and itemHeight 16, so width 50 and height 16 * 3 + 2 * 1 + 6 = 56.
	 */
	private void buildMenuImage(final String[] row)
	{
		Image image = null;
		if (row == null || row.length < 2)
		{
			return;
		}
		for (int i = 1; i < row.length; ++i)
		{
			if ((image = RiskerMIDlet.imageLibrary.getImage(row[i])) != null)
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
		final int count = row.length - 1;
		// The size loop above runs on every call; the drawing runs only when built is false.
		if (!built)
		{
			built = true;
			itemCount = count;
			if (!sizeFixed)
			{
				width = itemWidth + 4;
				height = itemHeight * count + (count - 1) * itemGap + 6;
			}
			// A new image each time, so the highlight is redrawn at the new selection.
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
			for (int j = 0; j < count; ++j)
			{
				if (showSelection)
				{
					// Items are centred vertically: in the example the top margin is (56 - 48 - 2
					// + 1) / 2 = 3, so item j starts at y 3 + 17j, and the highlight sits 1 px
					// inside the outline.
					drawRoundBox(graphics, (width - itemWidth + 1) / 2 + 1, (height - itemHeight * count - (count - 1) * itemGap + 1) / 2 + 1 + j * itemHeight + j * itemGap, itemWidth - 2, itemHeight - 2, (j == selectedIndex)?selectedColor:itemColor, itemCornerType, true);
				}
				if (showItemBox)
				{
					drawRoundBox(graphics, (width - itemWidth + 1) / 2, (height - itemHeight * count - (count - 1) * itemGap + 1) / 2 + j * itemHeight + j * itemGap, itemWidth - 1, itemHeight - 1, itemBoxColor, itemCornerType, false);
				}
				if ((image = RiskerMIDlet.imageLibrary.getImage(row[j + 1])) != null)
				{
					// Image centred in its cell, at x (width + 1) / 2.
					graphics.drawImage(image, (width + 1) / 2, (height - itemHeight * count - (count - 1) * itemGap + 1) / 2 + j * itemHeight + j * itemGap + itemHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
	}

	public final void handleKey(final int keyCode)
	{
		// With the default animSteps of 3, keys are dropped until the third opening frame has been
		// drawn.
		if (!interactive && animStep < animSteps)
		{
			return;
		}
		if (!built)
		{
			// An open submenu takes every key until it has closed.
			if (submenu != null && !submenu.isDone())
			{
				submenu.handleKey(keyCode);
				return;
			}
			switch (keyCode)
			{
				// Key -1 moves up and -2 down, each wrapping: up from 0 goes to itemCount - 1.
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
				// Key -3 starts the closing wipe of this menu.
				case -3:
				{
					startClosing();
					break;
				}
				case -4:
				{
					// Key -4 opens the child row, so menu "0" with item 2 selected opens "0.2",
					// only if such a row exists.
					final String submenuId = menuId + "." + selectedIndex;
					if (findMenu(submenuId) != null)
					{
						submenu = new Menu(submenuId);
						submenu.menuId = submenuId;
					}
					break;
				}
				case -6:
				{
					// Key -6 records the choice and returns without rebuilding, so built stays
					// false and further keys are still taken this frame.
					Menu.pendingResult = menuId + "." + selectedIndex;
					return;
				}
			}
			// Rebuild so the highlight follows selectedIndex.
			buildMenuImage(items);
		}
	}

	public final void draw(final Graphics graphics)
	{
		drawAt(graphics, menuX, menuY);
		if (listener != null)
		{
			// Called on every frame, so the listener also receives null when nothing was chosen.
			listener.onMenuCommand(this, takePendingResult());
			if (isDone())
			{
				// Once the closing wipe has ended, the listener is told to close the menu.
				listener.closeMenu();
			}
		}
	}

	private void drawAt(final Graphics graphics, final int x, final int y)
	{
		// Parsed as (!interactive && closing) || opening.
		if (!interactive && closing || opening)
		{
			drawOpenAnimation(graphics, x, y);
		}
		// The full image shows only between the end of opening and the start of closing.
		if (!closing && !opening && !closed && buffer != null)
		{
			graphics.drawImage(buffer, x, y, Graphics.TOP | Graphics.LEFT);
		}
		if (submenu != null)
		{
			// The submenu overlaps the right edge by 1 px, its top level with the selected item.
			submenu.drawAt(graphics, x - 1 + width, y + selectedIndex * itemHeight + selectedIndex * itemGap);
		}
		// Re-enables key handling and rebuilding for the next frame.
		built = false;
	}

	private void drawOpenAnimation(final Graphics graphics, final int x, final int y)
	{
		// With animSteps 3, opening draws steps 1 to 3 and ends on the fourth call at animStep 4;
		// closing then draws 3, 2, 1 and sets closed on reaching 0.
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
				// For width 50, halfStep is 50 / 3 / 2 = 8, so step k shows the left 8k px and the
				// right 8k px of the image side by side, 16k px wide.
				final int halfStep = width / animSteps / 2;
				graphics.setClip(x, y, animStep * halfStep, height);
				graphics.drawImage(buffer, x, y, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(x + animStep * halfStep, y, animStep * halfStep, height);
				// Anchored TOP|RIGHT, so this half shows the right end of the image.
				graphics.drawImage(buffer, x + 2 * animStep * halfStep, y, Graphics.TOP | Graphics.RIGHT);
				// Restores a fixed 176 by 208 clip.
				graphics.setClip(0, 0, 176, 208);
				break;
			}
		}
	}

	/**
	 * Closing counts down from the current animStep.
	 */
	private void startClosing()
	{
		opening = false;
		closing = true;
	}

	/**
	 * True only after the closing wipe has finished.
	 */
	public final boolean isDone()
	{
		return closed;
	}
}
