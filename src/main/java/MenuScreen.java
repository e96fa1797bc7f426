/*
 * Draws the start-up splash and then an animated main menu on one canvas, driven by a single
 * background thread. The static appState picks what paint shows: 1 the first logo, 3 the second,
 * anything else the menu. run steps through 1 and 3 with three-second pauses, then loads menu
 * resources. It then loops, calling advanceFrame to move the shark, yu, arrowfish and octopus and
 * repainting about every 150 ms. keyPressed cycles five menu items and acts on FIRE; starting a
 * game goes through leaveMenu, which stops the loop and frees the menu's images.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * MenuScreen
 * 游戏启动时出现的主菜单画面.
 */
public final class MenuScreen extends BaseCanvas implements Runnable {

	/**
	 * 闪屏
	 */
	private Image[] backgroundImages = new Image[2];
	/**
	 * 鱼图片
	 */
	private Image[] fishImages = new Image[2];
	/**
	 * 箭鱼图片
	 */
	private Image arrowfishImage;
	/**
	 * 章鱼图片
	 */
	private Image octopusImage;
	/**
	 * 动画坐标
	 */
	private int arrowfishX = 0;
	private int arrowfishY = 100; //动画Y坐标
	private int arrowfishSpeedX = 10; //动画移动速度
	private int animFrame = 0; //动画帧计数器
	/**
	 * 章鱼坐标
	 */
	private int octopusX = 40;
	private int octopusY = 150;
	private int octopusVelX;
	private int octopusVelY;

	//菜单
	private static boolean soundOn = true;
	//注意资源文件
	private String[] menuImageNames = { "newgame.png",
			"continue.png", "soundon.png", "help.png", "exit.png" }; //刚开始时的选项
	private Image[] menuImages = null; //菜单选项数组
	private int selectedItem = 0; //当前选中的项的索引
	private boolean stopped = false; //画面暂停标志
	/**
	 * Stays set until paint first draws the menu, so keys pressed during the splash or before
	 * resources load are ignored.
	 */
	private boolean inputLocked = true; //键盘操作锁
	private volatile boolean quitRequested = false; //true when quitting

	private boolean musicStarted = false; //音乐开始标志
	private String[] preloadNames = null; //资源预加载类表
	private Random random = new Random(System.currentTimeMillis());
	private Thread loopThread = null; //绘制线程

	/**
	 * Shark and yu positions and velocities; each frame field is the current cell in a horizontal
	 * sprite strip, 50 and 43 pixels wide.
	 */
	private short sharkX = 0;
	private short sharkY = 0;
	private byte sharkVelX = 0;
	private byte sharkVelY = 0;
	private byte sharkFrame = 0;
	private short yuX = 0;
	private short yuY = 0;
	private byte yuVelX = 0;
	private byte yuVelY = 0;
	private byte yuFrame = 0;

	private short tickCount = 0; //游戏帧速计数器
	/**
	 * 1 shows the first logo, 3 the second and 2 the menu. Being static, it stays 2 after the
	 * first splash, so later MenuScreen instances go straight to the menu.
	 */
	static byte appState = 1; //初始化状态..

	/**
	 * 构造器
	 */
	public MenuScreen() {
		System.gc();
		// A splash needs only the logo images before the thread starts. Otherwise menu resources
		// are loaded here, and run loads them again; images already cached in the library are not
		// reread.
		if (appState == 1) {
			try {
				showSplash();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadMenuResources();
			if (loopThread == null) { //new thread
				loopThread = new Thread(this);
				loopThread.start();
			}
		}
	}

	/**
	 * show the splash screen
	 * @throws Exception 
	 */
	private void showSplash() throws Exception {
		if (appState == 1) {
			backgroundImages[0] = Image.createImage("/logo.png");
			backgroundImages[1] = Image.createImage("/logo2.png");
		}
		System.gc();
		if (loopThread == null) { //new thread
			loopThread = new Thread(this);
			loopThread.start();
		}
	}

	/**
	 * 资源加载函数
	 */
	private void loadMenuResources() {
		musicStarted = false;
		preloadNames = new String[] { "arrowfish.png",
				"continue.png", "exit.png", "help.png",
				"newgame.png", "octopus.png", "shark.png", "soundoff.png",
				"soundon.png", "yu.png" };
		// Every image fetched below is in this list, since getImage returns only images the
		// library has already loaded.
		RiskerMIDlet.imageLibrary.loadImages(this.preloadNames);
		
		try {
			backgroundImages[0] = Image.createImage("/fmian0.png");
			backgroundImages[1] = Image.createImage("/fmian1.png");
		} catch (IOException e) {
		}
		
		//初始坐标
		randomizeSprites();

		fishImages[0] = RiskerMIDlet.imageLibrary.getImage("shark.png");
		fishImages[1] = RiskerMIDlet.imageLibrary.getImage("yu.png");

		if (arrowfishImage == null) {
			arrowfishImage = RiskerMIDlet.imageLibrary.getImage("arrowfish.png"); //箭鱼
			octopusImage = RiskerMIDlet.imageLibrary.getImage("octopus.png");
		}

		//选单菜单
		this.menuImages = new Image[this.menuImageNames.length];
		for (int i = 0; i < menuImageNames.length; i++) {
			this.menuImages[i] = RiskerMIDlet.imageLibrary
					.getImage(this.menuImageNames[i]);
		}
		// 34 is the value saveSound stores when sound is switched on. loadSound gives 1 when
		// nothing is stored, so sound starts off by default.
		if (RiskerMIDlet.getInstance().loadSound() == 34) {
			this.menuImages[2] = RiskerMIDlet.imageLibrary
					.getImage("soundon.png");
			MidiPlayer.closePlayer();
			RiskerMIDlet.soundPlayer.enable();
			RiskerMIDlet.soundPlayer.playTrack(4);
			soundOn = true;
		} else {
			menuImages[2] = RiskerMIDlet.imageLibrary.getImage("soundoff.png");
			RiskerMIDlet.soundPlayer.disable();
			soundOn = false;
		}
	}

	/**
	 * 游戏精灵随机化
	 */
	private void randomizeSprites() {
		// Start x keeps the whole sprite on screen: with a width of 176 the shark's x lies in
		// 0..125. The start y may be above 80, and advanceFrame clamps it to 80 on the first tick.
		this.sharkX = (short) (Math.abs(nextRandom())
				% (this.getWidth() - 50));
		this.sharkY = (short) (Math.abs(nextRandom())
				% (this.getHeight() - 18));
		// Java's remainder keeps the sign, so % 7 gives a velocity in -6..6, zero included.
		this.sharkVelX = (byte) (nextRandom() % 7);
		this.sharkVelY = (byte) (nextRandom() % 7);
		this.sharkFrame = 0;

		this.yuX = (short) (Math.abs(nextRandom())
				% (this.getWidth() - 43));
		this.yuY = (short) (Math.abs(nextRandom())
				% (this.getHeight() - 20));
		this.yuVelX = (byte) (nextRandom() % 7);
		this.yuVelY = (byte) (nextRandom() % 7);
		yuFrame = 0;
	}

	/**
	 * 绘制线程主体
	 */
	public final void run() {
		// Each logo stays for three seconds, then appState moves on so paint draws the next state.
		if (MenuScreen.appState == 1) {
			this.repaint();
			this.serviceRepaints();
			try {
				Thread.sleep(3000);
			} catch (Exception e) {
			}
			MenuScreen.appState = 3;
			this.repaint();
			this.serviceRepaints();
			try {
				Thread.sleep(3000);
			} catch (Exception e) {
			}
			MenuScreen.appState = 2;
		}
		loadMenuResources();
		long timeA = 0; //开始时间
		long timeB = 0; //结束时间
		long interval = 150; //游戏帧速

		while (!this.quitRequested) {
			// Music starts once, when this canvas is shown and sound is on. loadMenuResources
			// clears musicStarted, so it can start again after a reload.
			if (Display.getDisplay(RiskerMIDlet.instance).getCurrent() == this & !this.musicStarted & soundOn) {
				RiskerMIDlet.soundPlayer.playTrack(4);
				this.musicStarted = true;
			}
			timeA = System.currentTimeMillis();
			this.advanceFrame();
			this.repaint();
			this.serviceRepaints();
			timeB = System.currentTimeMillis();
			// Sleeps for what remains of the 150 ms frame: a 40 ms frame sleeps 110 ms, and a
			// frame of 150 ms or more loops straight on.
			if ((timeB - timeA) < interval) {
				try {
					Thread.sleep(interval - (timeB - timeA)); //sleep for the rest of the frame
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 游戏帧速每 tick 执行↓
	 * 
	 */
	private synchronized void advanceFrame() {
		// leaveMenu may have run while this thread waited for the lock.
		if (this.quitRequested)
			return;
		this.tickCount++;
		// The shark cell cycles 0..1 and the yu cell 0..2.
		this.sharkFrame = (byte) (++this.sharkFrame % 2);
		this.yuFrame = (byte) (++this.yuFrame % 3);
		//detect the collision of screen..
		this.sharkX += this.sharkVelX;
		this.sharkY += this.sharkVelY;

		// Leaving its band flips the velocity and clamps the position to the edge. For the 50 by
		// 18 shark the band is x 0..width-50 and y 80..height-18.
		if (this.sharkX < 0 || this.sharkX > (this.getWidth() - 50)) {
			this.sharkVelX = (byte) -this.sharkVelX;
			this.sharkX = (this.sharkX < 0 ? 0
					: (short) (this.getWidth() - 50));
		}
		if (this.sharkY < 80 || this.sharkY > (this.getHeight() - 18)) {
			this.sharkVelY = (byte) -this.sharkVelY;
			this.sharkY = (this.sharkY < 80 ? 80
					: (short) (this.getHeight() - 18));
		}

		this.yuX += this.yuVelX;
		this.yuY += this.yuVelY;

		if (this.yuX < 0 || this.yuX > (this.getWidth() - 43)) {
			this.yuVelX = (byte) -this.yuVelX;
			this.yuX = (this.yuX < 0 ? 0
					: (short) (this.getWidth() - 43));
		}
		if (this.yuY < 80 || this.yuY > (this.getHeight() - 20)) {
			this.yuVelY = (byte) -this.yuVelY;
			this.yuY = (this.yuY < 80 ? 80
					: (short) (this.getHeight() - 20));
		}
		//更改速度
		if (this.tickCount % 10 == 0) {
			this.sharkVelX = (byte) (nextRandom() % 7);
			this.sharkVelY = (byte) (nextRandom() % 7);
		}
		if (this.tickCount % 15 == 0) {
			this.yuVelX = (byte) (nextRandom() % 7);
			this.yuVelY = (byte) (nextRandom() % 7);
		}

		//箭鱼坐标 arrowFish..
		this.arrowfishX += this.arrowfishSpeedX;
		// The arrowfish sweeps 10 pixels a tick between -30 and 200. At each turn it takes a new y
		// of |r % 90| + 80, which lies in 80..169.
		if (this.arrowfishX > 200) {
			this.arrowfishSpeedX = -10;
			this.arrowfishY = Math.abs((this.nextRandom() % 90)) + 80;
		}
		if (this.arrowfishX < -30) {
			this.arrowfishSpeedX = 10;
			this.arrowfishY = Math.abs((this.nextRandom() % 90)) + 80;
		}
		this.animFrame++;
		// animFrame runs 0..5 and is halved when drawn, so each octopus cell shows for two ticks.
		if (this.animFrame > 5)
			this.animFrame = 0;

		//章鱼
		if (this.tickCount % 15 == 0) {
			// % 2 limits the octopus's horizontal speed to -1..1, while its vertical speed stays
			// -6..6.
			this.octopusVelX = (byte) (nextRandom() % 2);
			this.octopusVelY = (byte) (nextRandom() % 7);
		}
		this.octopusX += this.octopusVelX;
		this.octopusY += this.octopusVelY;
		// Octopus band: x 20..width-43 and y 110..height-20, measured at the bottom-middle point
		// that drawCenteredImage uses.
		if (this.octopusX < 20
				|| this.octopusX > this.getWidth() - 43) {
			this.octopusVelX = (byte) -this.octopusVelX;
			this.octopusX = (this.octopusX < 20 ? 20
					: (short) (this.getWidth() - 43));
		}
		if (this.octopusY < 110
				|| this.octopusY > this.getHeight() - 20) {
			this.octopusVelY = (byte) -this.octopusVelY;
			this.octopusY = (this.octopusY < 110 ? 110 : (short) (this
					.getHeight() - 20));
		}
	}

	/**
	 * @see Canvas#keyPressed
	 * @param keyCode
	 *            按键值
	 */
	public final void keyPressed(int keyCode) {
		if (this.inputLocked)
			return; //abort
		int action = this.getGameAction(keyCode);
		// Key code -6 becomes FIRE, whatever game action the device maps it to.
		switch (keyCode) {
		case -6:
			action = Canvas.FIRE;
			break;
		}

		switch (action) {
		case Canvas.UP:
		case Canvas.LEFT:
			this.selectedItem--;
			// Selection wraps both ways: UP from item 0 goes to 4, and DOWN from 4 goes back to 0.
			if (this.selectedItem < 0) {
				this.selectedItem = this.menuImageNames.length - 1;
			}
			break;
		case Canvas.DOWN:
		case Canvas.RIGHT:
			this.selectedItem++;
			this.selectedItem %= this.menuImageNames.length;
			break;
		case Canvas.FIRE:
			switch (this.selectedItem) {
			case 0: //new game
				// leaveMenu runs before the game screen is built, so the loop stops and the menu's
				// images are released first.
				leaveMenu();
				Display.getDisplay(RiskerMIDlet.instance).setCurrent(new GameScreen(false));
				break;
			case 1: //continue game
				leaveMenu();
				GameScreen continueGame = new GameScreen(true);
				Display.getDisplay(RiskerMIDlet.instance).setCurrent(continueGame);
				break;
			case 2: //sound on / off
				// The saved values match the check in loadMenuResources: 34 for on and 0 for off.
				// A failure while switching or saving is ignored, and soundOn stays flipped.
				soundOn = !soundOn;
				try {
					if (soundOn) {
						this.menuImages[2] = RiskerMIDlet.imageLibrary
								.getImage("soundon.png");
						MidiPlayer.closePlayer();
						RiskerMIDlet.soundPlayer.enable();
						RiskerMIDlet.soundPlayer.playTrack(4);
						//已经打开
						RiskerMIDlet.getInstance().saveSound((byte) 34);
					} else {
						this.menuImages[2] = RiskerMIDlet.imageLibrary
								.getImage("soundoff.png");
						RiskerMIDlet.soundPlayer.disable();
						//已经关闭
						RiskerMIDlet.getInstance().saveSound((byte) 0);
					}
				} catch (Exception e) {
				}
				break;
			case 3: //help
				// leaveMenu is not called here, so the loop and menu resources stay alive while
				// help is shown.
				Display.getDisplay(RiskerMIDlet.instance).setCurrent(new HelpCanvas(this));
				break;
			case 4: //exit
				this.quitRequested = true;
				RiskerMIDlet.exitGame();
				break;
			}
		}
	}

	/** See @Canvas#paint
	 * @param graphics
	 *           绘制对象
	 */
	public final void paint(Graphics graphics) {
		// Splash states draw on white and return early, so menu images are never read before they
		// load.
		if (MenuScreen.appState == 1) {
			if (this.backgroundImages != null) {
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
				graphics.drawImage(this.backgroundImages[0], this.getWidth()
						/ 2, this.getHeight() / 2, Graphics.HCENTER
						| Graphics.VCENTER);
			}
			return;
		}
		if (MenuScreen.appState == 3) {
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			graphics.drawImage(this.backgroundImages[1], this.getWidth()
					/ 2, this.getHeight() / 2, Graphics.HCENTER
					| Graphics.VCENTER);
			return;
		}

		//首次绘制菜单后解除键盘锁
		if (this.inputLocked)
			this.inputLocked = false;
		// After leaveMenu nothing is drawn, because the arrays it nulled are read below.
		if (this.stopped)
			return;
		//绘制顺序如其…
		//背景＞精灵＞前景＞菜单
		if (this.backgroundImages[0] != null)
			graphics.drawImage(this.backgroundImages[0],
					this.getWidth() / 2, this.getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER); //1
		
		drawSprites(graphics);
		
		if (this.backgroundImages[1] != null)
			graphics.drawImage(this.backgroundImages[1],
					this.getWidth() / 2, this.getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER); //2

		try {
			if (this.menuImages[this.selectedItem] != null)
				graphics.drawImage(this.menuImages[this.selectedItem], 89,
						this.getHeight() - 10, Graphics.HCENTER
								| Graphics.BOTTOM); //3 image
		} catch (Exception e) {
		}

	}

	private void drawSprites(Graphics graphics) {
		SpriteRenderer painter = PainterFactory.getPainter(graphics);
		//1. shark
		if (this.fishImages[0] != null) {
			// The clip shows one 50-pixel cell. The strip is shifted left by frame * 50, so for
			// frame 1 only the second cell falls inside the clip. A positive velocity draws the
			// image as is; zero or below mirrors it.
			graphics.setClip(this.sharkX, this.sharkY, 50, 18);
			painter.drawFrame(this.fishImages[0], this.sharkX
					- this.sharkFrame * 50, this.sharkY, Graphics.TOP
					| Graphics.LEFT, this.sharkVelX > 0 ? Sprite.TRANS_NONE
					: Sprite.TRANS_MIRROR);
		}
		//2. yu
		if (this.fishImages[1] != null) {
			graphics.setClip(this.yuX, this.yuY, 43, 20);
			painter.drawFrame(this.fishImages[1], this.yuX - this.yuFrame
					* 43, this.yuY, Graphics.TOP | Graphics.LEFT,
					this.yuVelX > 0 ? Sprite.TRANS_NONE
							: Sprite.TRANS_MIRROR);
		}
		//3. arrow fish
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());
		if (this.arrowfishImage != null) {
			painter.drawFrame(this.arrowfishImage, this.arrowfishX,
					this.arrowfishY, Graphics.TOP | Graphics.LEFT,
					this.arrowfishSpeedX > 0 ? Sprite.TRANS_NONE
							: Sprite.TRANS_MIRROR);

			//4. octopus
			drawCenteredImage(this.animFrame / 2, this.octopusX,
					this.octopusY, 34, 21, this.octopusImage, painter, graphics,
					Sprite.TRANS_NONE);
		}
	}

	/**
	 * Stops the loop, frees menu resources and blocks input. stopped is set before the repaint so
	 * paint draws nothing with the nulled arrays. It holds the lock of advanceFrame, so the loop
	 * thread never steps with the nulled random source.
	 */
	private synchronized void leaveMenu() {
		this.quitRequested = true;
		RiskerMIDlet.imageLibrary.releaseImages(preloadNames);
		backgroundImages = null;
		fishImages = null;
		menuImages = null;
		preloadNames = null;
		random = null;
		loopThread = null;
		stopped = true;
		repaint();
		serviceRepaints();
		MidiPlayer.closePlayer();
		System.gc();
		inputLocked=true;
	}

	/**
	 * 随机数得到器
	 * 
	 * @return int 随机数
	 */
	private int nextRandom() {
		return this.random.nextInt();
	}

	/**
	 * 以底边中点为基准绘制动画帧
	 * 
	 * 
	 * @param animationIndex
	 *            图片序列
	 * @param x
	 *            坐标
	 * @param y
	 *            坐标
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @param source
	 *            源
	 * @param view
	 *            绘制器
	 * @param graphics
	 *            画笔
	 * @param mirror
	 *            变换
	 */
	public static final synchronized void drawCenteredImage(
			int animationIndex, int x, int y, int width, int height,
			Image source, SpriteRenderer view, Graphics graphics,
			int mirror) {
		// Draws one cell of a horizontal strip, with (x, y) as the cell's bottom middle. The 176
		// and 220 limits are fixed numbers, not read from the canvas.
		if (x >= 176)
			return;
		graphics.setClip(x - width / 2, y - height, width, height);
		if (mirror != Sprite.TRANS_NONE) {
			// Mirroring flips the whole strip and so reverses cell order, so the index is counted
			// from the other end. A 102-pixel strip of 34-pixel cells has 3 cells, and index 0
			// becomes 2.
			animationIndex = source.getWidth() / width
					- (animationIndex + 1);
		}
		// Example: x 40, y 150, width 34 and height 21 clip to (23, 129, 34, 21). Cell 1 is drawn
		// from x 23 - 34 = -11, which puts its pixels at 23..57, inside the clip.
		view.drawFrame(source, x - width / 2 - animationIndex
				* width, y - height, Graphics.TOP | Graphics.LEFT, mirror);
		graphics.setClip(0, 0, 176,
				220);
	}
}
