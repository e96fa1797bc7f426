/*
 * Runs the player sprite in world pixel coordinates: update takes one tick of held inputs, moves
 * the player 4 px or one dash step, fires paired bullets, keeps it inside the map and boss bounds,
 * pushes it out of blocking tiles and then scrolls the camera of GameScreen.instance to follow.
 * render draws the sprite and bullets at the screen position update last computed. A dash starts
 * when the direction already in state is pressed again within 300 ms of entering it while the
 * shared flag tapArmed is set. spawn resets position, health and state for a new life.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2
{
	/**
	 * Dash distance per tick, indexed by dashStep: 8 ticks totalling 42 px, fast at first then
	 * easing off.
	 */
	static final byte[] stepTable = new byte[]
	{
		6,
		8,
		8,
		7,
		6,
		4,
		2,
		1
	};
	/**
	 * Starts at 100 on spawn; takeDamage subtracts with no lower bound here.
	 */
	private short       health    = 0;
	/**
	 * Animation frame, toggled 0, 1, 0 on each update.
	 */
	private byte        frame     = 0;
	/**
	 * Counts down once per update from 8 after spawn or damage; render hides the sprite on even
	 * values, so it blinks.
	 */
	private short       hitTimer  = 0;
	/**
	 * World position of the sprite's top-left corner, in px.
	 */
	private short       posX      = 0;
	private short       posY      = 0;
	/**
	 * posX/posY minus the camera, as drawn.
	 */
	private short       screenX   = 0;
	private short       screenY   = 0;
	/**
	 * GameScreen.rotations[0] after moving left and [1] after moving right; passed to drawFrame
	 * and used to pick the firing side.
	 */
	private int         facing    = GameScreen.rotations[1];
	/**
	 * Direction of the tap that can start a dash; set to 9, a value no state uses, once a dash
	 * begins so it cannot chain.
	 */
	public static byte  lastInput = 0;
	/**
	 * 0 right, 1 left, 2 up, 3 down, 8 idle or a dash stopped by a wall.
	 */
	private byte        state         = 0;
	private long        lastInputTime = 0L;
	private boolean     dashing       = false;
	/**
	 * When true, dash steps move opposite to state.
	 */
	private boolean     reversed      = false;
	/**
	 * Index into stepTable for the current tick of a dash.
	 */
	private byte        dashStep      = 0;
	/**
	 * Bullet image loaded on first spawn; render draws no bullets while it is null.
	 */
	private Image       sprite        = null;
	/**
	 * Row 0 holds x and row 1 y for ten slots; even slots are shots and each odd slot is the
	 * follower of the slot before it.
	 */
	private short[][]   bulletPos     = new short[2][10];
	private boolean[]   bulletActive  = new boolean[bulletPos[0].length];
	/**
	 * Ticks left for each slot.
	 */
	private byte[]      bulletLife    = new byte[bulletPos[0].length];
	/**
	 * -1 moves left, 1 moves right.
	 */
	private byte[]      bulletDir     = new byte[bulletPos[0].length];
	/**
	 * lastFireTime is when the last shot started; fireTime is the latest tick with fire held.
	 */
	private long        lastFireTime  = 0L;
	private long        fireTime      = 0L;
	/**
	 * Must be true for a dash to start; update clears it when one does.
	 */
	public static boolean tapArmed    = false;

	/**
	 * Resets for a new life at world (x, y) in state newState, computing the screen position from
	 * the current camera; bullets are left as they were.
	 */
	public final void spawn(final short x, final short y, final byte newState)
	{
		health = 100;
		hitTimer = 8;
		frame = 0;
		posX = x;
		posY = y;
		screenX = (short) (posX - GameScreen.instance.cameraX);
		screenY = (short) (posY - GameScreen.instance.cameraY);
		state = newState;
		dashing = false;
		if (sprite == null)
		{
			sprite = RiskerMIDlet.imageLibrary.getImage("congjibo.png");
		}
	}

	public final void update(final boolean up, final boolean left, final boolean fire, final boolean right, final boolean down)
	{
		// hitTimer stops at 0.
		if (hitTimer > 0)
		{
			hitTimer--;
		}
		frame++;
		frame = (byte) (frame % 2);
		final long currentTimeMillis = System.currentTimeMillis();
		// Advances the dash before moving: when dashStep is 7 the last entry has been used and the
		// dash ends, so this tick moves the plain 4 px if a key is held.
		if (dashing)
		{
			if (dashStep + 1 >= stepTable.length)
			{
				dashing = false;
			}
			else
			{
				dashStep++;
			}
		}
		if (fire)
		{
			fireTime = System.currentTimeMillis();
			// Holding fire gives at most one shot per 300 ms.
			if (fireTime - lastFireTime > 300L)
			{
				lastFireTime = fireTime;
				// If all five even slots are busy, the shot is dropped.
				int i = 0;
				// bullets are fired in pairs; only even slots start a new shot
				while (i < bulletActive.length)
				{
					if (!bulletActive[i])
					{
						bulletActive[i] = true;
						bulletLife[i] = 12;
						// Facing left, the shot starts at the left edge; otherwise at the right
						// edge, posX plus sprite width; both at mid-height.
						if (facing == GameScreen.rotations[0])
						{
							bulletDir[i] = -1;
							bulletPos[0][i] = posX;
							bulletPos[1][i] = (short) (posY + GameScreen.instance.spriteSizes[1][0] / 2);
							break;
						}
						bulletDir[i] = 1;
						bulletPos[0][i] = (short) (posX + GameScreen.instance.spriteSizes[0][0]);
						bulletPos[1][i] = (short) (posY + GameScreen.instance.spriteSizes[1][0] / 2);
						break;
					}
					else
					{
						i = i + 2;
					}
				}
			}
		}
		int slot = 0;
		while (slot < bulletActive.length)
		{
			if (bulletActive[slot])
			{
				// 7 px per tick along bulletDir.
				bulletPos[0][slot] += bulletDir[slot] * 7;
				// The life is tested before the decrement, so a slot given 12 stays active for 13
				// updates and travels 91 px.
				if (bulletLife[slot]-- == 0)
				{
					bulletActive[slot] = false;
				}
			}
			// A follower is spawned after its lead has moved and is then moved as slot + 1 in the
			// same pass, so it stays 14 px behind. A follower released while its lead lives is
			// spawned again with full life.
			if (bulletActive[slot] && slot % 2 == 0 && !bulletActive[slot + 1])
			{
				// slot + 1 is at most 9, since slot is even and there are 10 slots.
				bulletActive[slot + 1] = true;
				bulletDir[slot + 1] = bulletDir[slot];
				bulletPos[0][slot + 1] = (short) (bulletPos[0][slot] - bulletDir[slot] * 14);
				bulletPos[1][slot + 1] = bulletPos[1][slot];
				bulletLife[slot + 1] = 12;
			}
			slot++;
		}
		// a second press in the same direction within 300 ms starts a dash
		if (up)
		{
			// With state already 2, a dash begins if under 300 ms has passed since state became 2,
			// tapArmed is set and lastInput still matches; otherwise the first press switches
			// state and starts the timer. The other three directions work the same way.
			if (state == 2)
			{
				if (currentTimeMillis - lastInputTime < 300L && tapArmed && lastInput == state)
				{
					dashing = true;
					lastInputTime = currentTimeMillis;
					reversed = false;
					this.dashStep = 0;
					tapArmed = false;
					lastInput = 9;
				}
			}
			else
			{
				state = 2;
				lastInput = state;
				lastInputTime = currentTimeMillis;
			}
			if (dashing)
			{
				if (!reversed)
				{
					// Up is negative y.
					posY -= stepTable[dashStep];
				}
				else
				{
					posY += stepTable[dashStep];
				}
			}
			else
			{
				posY -= 4;
			}
		}
		else if (left)
		{
			// Only horizontal moves change facing, so vertical moves keep the last side.
			facing = GameScreen.rotations[0];
			if (state == 1)
			{
				if (tapArmed && currentTimeMillis - lastInputTime < 300L && lastInput == state)
				{
					dashing = true;
					lastInputTime = currentTimeMillis;
					reversed = false;
					this.dashStep = 0;
					tapArmed = false;
					lastInput = 9;
				}
			}
			else
			{
				state = 1;
				lastInput = state;
				lastInputTime = currentTimeMillis;
			}
			if (dashing)
			{
				if (!reversed)
				{
					try
					{
						posX -= stepTable[dashStep];
					}
					catch (Exception ex) {return;}
				}
				else
				{
					try
					{
						posX += stepTable[dashStep];
					}
					catch (Exception ex) {return;}
				}
			}
			else
			{
				posX -= 4;
			}
		}
		else if (right)
		{
			facing = GameScreen.rotations[1];
			if (state == 0)
			{
				if (currentTimeMillis - lastInputTime < 300L && tapArmed && lastInput == state)
				{
					dashing = true;
					lastInputTime = currentTimeMillis;
					reversed = false;
					this.dashStep = 0;
					tapArmed = false;
					lastInput = 9;
				}
			}
			else
			{
				state = 0;
				lastInput = state;
				lastInputTime = currentTimeMillis;
			}
			if (dashing)
			{
				if (!reversed)
				{
					try
					{
						posX += stepTable[dashStep];
					}
					catch (Exception ex) {return;}
				}
				else
				{
					try
					{
						posX -= stepTable[dashStep];
					}
					catch (Exception ex) {return;}
				}
			}
			else
			{
				posX += 4;
			}
		}
		else if (down)
		{
			if (state == 3)
			{
				if (currentTimeMillis - lastInputTime < 300L && tapArmed && lastInput == state)
				{
					dashing = true;
					lastInputTime = currentTimeMillis;
					reversed = false;
					this.dashStep = 0;
					tapArmed = false;
					lastInput = 9;
				}
			}
			else
			{
				state = 3;
				lastInput = state;
				lastInputTime = currentTimeMillis;
			}
			if (dashing)
			{
				if (!reversed)
				{
					posY += stepTable[dashStep];
				}
				else
				{
					posY -= stepTable[dashStep];
				}
			}
			else
			{
				posY += 4;
			}
		}
		else if (dashing)
		{
			// With no key held a dash continues in the direction of state; a dash stopped by a
			// wall has state 8, which matches no case, so it stands still.
			if (!reversed)
			{
				switch (state)
				{
					case 0:
					{
						posX += stepTable[dashStep];
						break;
					}
					case 1:
					{
						posX -= stepTable[dashStep];
						break;
					}
					case 2:
					{
						posY -= stepTable[dashStep];
						break;
					}
					case 3:
					{
						posY += stepTable[dashStep];
						break;
					}
				}
			}
			else
			{
				switch (state)
				{
					case 0:
					{
						posX -= stepTable[dashStep];
						break;
					}
					case 1:
					{
						posX += stepTable[dashStep];
						break;
					}
					case 2:
					{
						posY += stepTable[dashStep];
						break;
					}
					case 3:
					{
						posY -= stepTable[dashStep];
						break;
					}
				}
			}
		}
		else
		{
			// Idle, which also skips the tile checks below.
			state = 8;
		}
		// In level 3 with a boss active and bubbles spawning, the player drifts 2 px per tick,
		// left when side is 1 and right otherwise.
		if (GameScreen.instance.level == 3 && GameScreen.instance.bossActive && GameScreen.instance.spawnBubbles)
		{
			if (GameScreen.instance.side == 1)
			{
				posX -= 2;
			}
			else
			{
				posX += 2;
			}
		}
		// Maps are in 16 px tiles: for mapWidth 20 and a 24 px sprite, posX stays within 0 to 296.
		posX = GameScreen.instance.clamp(posX, (short) 0, (short) (GameScreen.instance.mapWidth * 16 - GameScreen.instance.spriteSizes[0][0]));
		posY = GameScreen.instance.clamp(posY, (short) 0, (short) (GameScreen.instance.mapHeight * 16 - GameScreen.instance.spriteSizes[1][0]));
		if (GameScreen.instance.bossActive)
		{
			// bossBounds holds camera limits (x min, x max, y min, y max); adding the 176 by 220
			// screen keeps the player on the area the camera may show.
			posX = GameScreen.instance.clamp(posX, GameScreen.instance.bossBounds[0], (short) (GameScreen.instance.bossBounds[1] + 176 - GameScreen.instance.spriteSizes[0][0]));
			posY = GameScreen.instance.clamp(posY, GameScreen.instance.bossBounds[2], (short) (GameScreen.instance.bossBounds[3] + 220 - GameScreen.instance.spriteSizes[1][0]));
		}
		// push the player back out of blocking tiles in the direction of movement
		if (state == 0 || state == 1)
		{
			// Probes sit 4 px inside the sprite's top and bottom edges, on the column at the
			// leading side.
			final int topRow = (posY + 4) / 16;
			final int bottomRow = (posY + GameScreen.instance.spriteSizes[1][0] - 4) / 16;
			int column;
			if (state == 1)
			{
				column = (posX + 4) / 16;
			}
			else
			{
				column = (posX + GameScreen.instance.spriteSizes[0][0] - 4) / 16;
			}
			final int topId = GameScreen.instance.tileMap[topRow][column];
			final int bottomId = GameScreen.instance.tileMap[bottomRow][column];
			int topTile;
			// Ids above tileCount map onto tile types in groups of five: with tileCount 40, ids 41
			// to 45 give 1 and 46 to 50 give 2.
			if (topId > GameScreen.instance.tileCount)
			{
				topTile = (topId - GameScreen.instance.tileCount - 1) / 5 + 1;
			}
			else
			{
				topTile = topId;
			}
			int bottomTile;
			if (bottomId > GameScreen.instance.tileCount)
			{
				bottomTile = (bottomId - GameScreen.instance.tileCount - 1) / 5 + 1;
			}
			else
			{
				bottomTile = bottomId;
			}
			if (GameScreen.instance.isBlockingTile(topTile) || GameScreen.instance.isBlockingTile(bottomTile))
			{
				if (state == 1)
				{
					// Puts the probe posX + 4 on the next column: for column = 3, posX = 60 and the
					// probe reads column 4.
					posX = (short) ((column + 1) * 16 - 4);
				}
				else
				{
					// Puts the right probe just short of that column: with a 24 px sprite and
					// column = 5, posX = 59 and the probe reads 79, which is column 4.
					posX = (short) (column * 16 - GameScreen.instance.spriteSizes[0][0] + 3);
				}
				// A dash hitting a wall drops to state 8, which stops it moving.
				if (dashing)
				{
					state = 8;
				}
			}
		}
		else if (state == 2 || state == 3)
		{
			// Same check vertically, with probes 4 px inside the left and right edges on the
			// leading row.
			final int leftColumn = (posX + 4) / 16;
			final int rightColumn = (posX + GameScreen.instance.spriteSizes[0][0] - 4) / 16;
			int row;
			if (state == 2)
			{
				row = (posY + 4) / 16;
			}
			else
			{
				row = (posY + GameScreen.instance.spriteSizes[1][0] - 4) / 16;
			}
			final int leftId = GameScreen.instance.tileMap[row][leftColumn];
			final int rightId = GameScreen.instance.tileMap[row][rightColumn];
			int leftTile;
			if (leftId > GameScreen.instance.tileCount)
			{
				leftTile = (leftId - GameScreen.instance.tileCount - 1) / 5 + 1;
			}
			else
			{
				leftTile = leftId;
			}
			int rightTile;
			if (rightId > GameScreen.instance.tileCount)
			{
				rightTile = (rightId - GameScreen.instance.tileCount - 1) / 5 + 1;
			}
			else
			{
				rightTile = rightId;
			}
			if (GameScreen.instance.isBlockingTile(leftTile) || GameScreen.instance.isBlockingTile(rightTile))
			{
				if (state == 2)
				{
					// For row 2, posY = 44, so the top probe at 48 reads row 3.
					posY = (short) ((row + 1) * 16 - 4);
				}
				else
				{
					// With a 24 px sprite and row 6, posY = 75, so the bottom probe at 95 reads
					// row 5.
					posY = (short) (row * 16 - GameScreen.instance.spriteSizes[1][0] + 3);
				}
				if (dashing)
				{
					state = 8;
				}
			}
		}
		// Screen position against the old camera drives the scroll below.
		screenX = (short) (posX - GameScreen.instance.cameraX);
		screenY = (short) (posY - GameScreen.instance.cameraY);
		// keep the camera centred on the player within the map
		if (screenY < 88)
		{
			// The camera moves so the player sits at screen (68, 88), limited to 0 and mapHeight *
			// 16 - 220; for example screenY 100 moves cameraY down by 12.
			GameScreen.instance.cameraY = (GameScreen.instance.cameraY - (88 - screenY) > 0)?(GameScreen.instance.cameraY - (88 - screenY)):0;
		}
		else if (screenY > 88 && GameScreen.instance.cameraY != GameScreen.instance.mapHeight * 16 - 220)
		{
			GameScreen.instance.cameraY = (GameScreen.instance.cameraY + (screenY - 88) < GameScreen.instance.mapHeight * 16 - 220)?(GameScreen.instance.cameraY + (screenY - 88)):(GameScreen.instance.mapHeight * 16 - 220);
		}
		// Same for x, with upper limit mapWidth * 16 - 176.
		if (screenX < 68)
		{
			GameScreen.instance.cameraX = (GameScreen.instance.cameraX - (68 - screenX) > 0)?(GameScreen.instance.cameraX - (68 - screenX)):0;
		}
		else if (screenX > 68 && GameScreen.instance.cameraX != GameScreen.instance.mapWidth * 16 - 176)
		{
			GameScreen.instance.cameraX = (GameScreen.instance.cameraX + (screenX - 68) < GameScreen.instance.mapWidth * 16 - 176)?(GameScreen.instance.cameraX + (screenX - 68)):(GameScreen.instance.mapWidth * 16 - 176);
		}
		if (GameScreen.instance.bossActive)
		{
			// During a boss fight the camera is further held within bossBounds.
			GameScreen.instance.cameraX = GameScreen.instance.clamp((short)GameScreen.instance.cameraX, GameScreen.instance.bossBounds[0], GameScreen.instance.bossBounds[1]);
			GameScreen.instance.cameraY = GameScreen.instance.clamp((short)GameScreen.instance.cameraY, GameScreen.instance.bossBounds[2], GameScreen.instance.bossBounds[3]);
		}
		// Recomputed so render uses the camera after scrolling.
		screenX = (short) (posX - GameScreen.instance.cameraX);
		screenY = (short) (posY - GameScreen.instance.cameraY);
	}

	public final void render(final Graphics graphics)
	{
		// Hidden while hitTimer is 8, 6, 4 or 2.
		if (hitTimer > 0 && hitTimer % 2 == 0)
		{
			return;
		}
		// The clip shows one frame, and shifting x by frame * width selects frame 0 or 1.
		graphics.setClip(screenX, screenY, GameScreen.instance.spriteSizes[0][0], GameScreen.instance.spriteSizes[1][0]);
		PainterFactory.getPainter(graphics).drawFrame(GameScreen.instance.spriteImages[0], screenX - frame * GameScreen.instance.spriteSizes[0][0], screenY, Graphics.TOP | Graphics.LEFT, facing);
		// Restores the full 176 by 220 clip before the bullets.
		graphics.setClip(0, 0, 176, 220);
		if (sprite != null)
		{
			for (int i = 0; i < bulletActive.length; i++)
			{
				if (bulletActive[i])
				{
					// Bullets are drawn centred at world position minus camera.
					graphics.drawImage(sprite, bulletPos[0][i] - GameScreen.instance.cameraX, bulletPos[1][i] - GameScreen.instance.cameraY, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
	}

	public final short getHealth()
	{
		return health;
	}

	public final short getX()
	{
		return posX;
	}

	public final short getY()
	{
		return posY;
	}

	public final short getHitTimer()
	{
		return hitTimer;
	}

	public final byte getState()
	{
		return state;
	}

	/**
	 * Restarts the blink from 8; health may go below 0.
	 */
	public final void takeDamage(final short damage)
	{
		health -= damage;
		this.hitTimer = 8;
	}

	/**
	 * Refills to 100 without touching position or hitTimer.
	 */
	public final void resetHealth()
	{
		health = 100;
	}

	/**
	 * Returns the array itself, so changes by callers act on the live bullets.
	 */
	public final boolean[] getBulletActive()
	{
		return bulletActive;
	}

	public final void releaseBullet(final int slot)
	{
		// Releasing an even slot also clears its follower.
		bulletActive[slot] = false;
		if (slot % 2 == 0)
		{
			bulletActive[slot + 1] = false;
		}
	}

	/**
	 * axis picks 0 = x or 1 = y.
	 */
	public final short getBulletCoord(final int axis, final int slot)
	{
		return bulletPos[axis][slot];
	}
}
