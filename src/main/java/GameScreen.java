/*
 * Runs a three-level underwater side-scroller on a Canvas. A game thread loads a level's tile map
 * and tile images, then about ten times a second it updates the player, the enemy groups and the
 * level's boss, checks shots and contacts, and repaints. Each enemy kind is kept as a spawn table
 * (row 0 x, row 1 y) plus parallel per-entity arrays that setupLevel sizes to that table, so every
 * array of a group shares one entity index. Key events on the UI thread only set five action
 * flags, the pause state or the menu; run passes the flags to the player each tick. The
 * constructor calls startGame, which loads images and starts run; run calls loadLevel before its
 * loop and checkLevelClear calls it again to advance, and once running turns false run releases
 * everything and either shows the menu screen or exits.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends BaseCanvas implements Runnable {

    /**
     * Set by the constructor to the screen being built, so this static always holds the most
     * recently constructed GameScreen.
     */
    static GameScreen instance;
    /**
     * Screen shown by run after its loop ends. releaseResources sets it to a new MenuScreen only
     * when exitRequested is set, and run only shows it in that case.
     */
    private Displayable nextDisplayable = null;
    /**
     * Transforms passed to SpriteRenderer.drawFrame. Index 0 draws unchanged and index 1 is used
     * for every left-facing sprite. drawTiles picks indexes 1 to 5 out of packed tile ids; 3 to 5
     * turn by 90, 180 and 270 degrees.
     */
    static final int[] rotations = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
    /**
     * World pixel of the view's top-left corner. Every draw subtracts it, and culling tests treat
     * the view as 176 by 220 from here; setupLevel resets both axes for each level.
     */
    protected int cameraX = 0;
    protected int cameraY = 0;
    /**
     * Current level, 1 to 3. loadMap and loadChipTiles read this field to name /map<level>.map and
     * /chip<level>.png, and isBlockingTile indexes blockingTileTypes at level - 1, so it must be
     * set before loadLevel runs.
     */
    byte level = 0;
    /**
     * Seeded from the clock. nextInt can be negative, so the many nextRandom() % n uses yield
     * -(n-1) to n-1; for example % 7 gives -6 to 6.
     */
    private Random random = new Random(System.currentTimeMillis());
    private Menu menu = null;
    /**
     * Set by openMenu. onMenuCommand uses it to treat 0.0 and 0.1 as in-game choices; nothing here
     * sets it back to false.
     */
    private boolean inPauseMenu = false;
    /**
     * Result value handed to the menu and compared in onMenuCommand; commands from a menu whose
     * result differs are ignored.
     */
    private String menuTitle = "Risker3";
    /**
     * 0 while playing, 1 while paused. run skips every update while it is 1 but still repaints,
     * and keyPressed ignores actions.
     */
    private byte paused = 0;
    private Thread gameThread = null;
    /**
     * Height in pixels of each black bar drawn while curtainClosing is set; animateCurtain grows
     * it by one pixel per paint.
     */
    private short curtainHeight = 0;
    /**
     * Number of 16 by 16 tiles in the level's chip sheet, read from the map header. Ids 1 to
     * tileCount draw a tile unchanged; larger ids carry a transform.
     */
    short tileCount = 0;
    /**
     * Map size in tiles from the map header; mapWidth * 16 and mapHeight * 16 give the world size
     * in pixels used by boss triggers, tile clamping and fish spawns.
     */
    short mapWidth = 0;
    short mapHeight = 0;
    /**
     * Indexed [row][col]; 0 is an empty cell that drawTiles skips and that no level treats as
     * blocking.
     */
    short[][] tileMap = null;
    /**
     * Entry i draws map id i + 1; loadChipTiles slices them out of the chip sheet.
     */
    private Image[] chipTiles = null;
    /**
     * Every image fetched through the shared image library for this session; releaseResources
     * releases them by these same names.
     */
    private String[] imageNames = null;
    private Image chipSheet = null;
    /**
     * Per level (index level - 1), the base tile types that isBlockingTile reports. Moving things
     * bounce off or stop at these tiles.
     */
    private byte[][] blockingTileTypes = null;
    /**
     * Set to 5 by startGame. Each time health reaches 0 one is spent, and the game ends when the
     * count falls below 0, so the sixth loss ends it.
     */
    private byte lives = 0;
    /**
     * Bar width drawn last by drawHud; -1 means nothing drawn yet, so the first paint takes the
     * real width with no trailing segment.
     */
    private int shownBarWidth = -1;
    /**
     * Digit strip fetched on the first drawHud; digitWidth is its width / 10, so it is read as ten
     * equal glyph cells.
     */
    private Image digitImage = null;
    private byte digitWidth = 0;
    private byte digitHeight = 0;
    private Image playerIcon = null;
    private Image rankIcon = null;
    /**
     * Colour that fills the screen under the tiles, chosen per level in setupLevel.
     */
    private int backgroundColor = 0;
    /**
     * Time run last acted on an armed Player2.tapArmed. An armed release is handled at most once
     * per 500 ms; one that comes sooner stays armed until that gap has passed.
     */
    private long lastHitTime = 0L;
    /**
     * Sets the order of spriteImages and spriteSizes. By use below, index 0 sizes the player, 1
     * seaflowers, 2 octopus, 3 soldier crabs, 4 and 7 the level 1 and 2 bosses, 5 arrowfish, 6
     * eatman fish, 8 and 9 the beam muzzle and beam, 10, 11 and 14 the level 3 body and heads, 12
     * rain, 13 shrimp and 15 shells.
     */
    private String[] enemyImageNames = null;
    /**
     * Parallel to enemyImageNames. Most are horizontal strips of equal cells; draw code clips to
     * one cell and shifts the image left by frame * cell width so the wanted cell lands in the
     * clip.
     */
    Image[] spriteImages = null;
    /**
     * [0][i] is the cell width and [1][i] the cell height of spriteImages[i]; they size both
     * drawing and every hit box, so a wrong value shifts both at once.
     */
    byte[][] spriteSizes = null;
    /**
     * Row 0 holds each shell's centre x and row 1 its bottom y.
     */
    private short[][] shells = null;
    /**
     * 0 closed and animating, 1 opened by a shot and collectable by touch, 2 collected and no
     * longer drawn or checked.
     */
    private byte[] shellStates = null;
    /**
     * Cell drawn: 0 and 1 alternate while closed, 2 once opened.
     */
    private byte[] shellFrames = null;
    /**
     * Each row is {coral type 1 to 3, left x, top y}; only level 2 draws corals.
     */
    private short[][] coralPositions = null;
    private Image[] coralImages = null;
    /**
     * [0] widths and [1] heights per coral type, indexed type - 1, used only to cull corals
     * outside the view.
     */
    private byte[][] coralSizes = null;
    /**
     * Row 0 centre x, row 1 bottom y of each seaflower.
     */
    private short[][] seaflowers = null;
    /**
     * Time of each flower's last burst; starting at 0 lets a flower burst on its first tick near
     * the view.
     */
    private long[] seaflowerTimes = null;
    /**
     * 0 idle, then 1 and 2 during a burst; reaching 2 launches bubbles.
     */
    private byte[] seaflowerFrames = null;
    /**
     * Two bubble lanes, so at most two bursts are in flight at once; a burst that finds both lanes
     * busy launches nothing.
     */
    private boolean[] bubbleActive = new boolean[2];
    /**
     * Per lane and bubble: 0 rising, 1 falling, 2 done and neither drawn nor checked.
     */
    private byte[][] bubbleStates = new byte[2][7];
    /**
     * [lane][0] x, [lane][1] y and [lane][2] the apex y each bubble rises to, set from its flower
     * when launched.
     */
    private short[][][] bubblePositions = new short[2][3][7];
    /**
     * Per bubble slot: row 0 x step per tick, row 1 rise per tick (a third of it when falling),
     * row 2 apex height above the flower. Slot 0 rises 15 px a tick for 5 ticks to 75 px up, falls
     * 5 a tick for 15 ticks back to the flower's y, and drifts 3 px left each tick, 60 px in all.
     */
    private byte[][] bubbleVelocities = {{-3, -2, -1, 0, 1, 2, 3}, {15, 14, 13, 12, 13, 14, 15}, {75, 80, 85, 90, 85, 80, 75}};
    private Image bubbleImage = null;
    /**
     * Spawn points, row 0 centre x and row 1 bottom y. Boss fights on levels 1 and 3 replace it
     * with three zeroed slots that updateBoss fills instead.
     */
    private short[][] eatmanFish = null;
    /**
     * Last spawn time per fish; a fish can't spawn from its point again until 30 seconds later.
     */
    private long[] eatmanTimes = null;
    private boolean[] eatmanActive = null;
    /**
     * 0 swims right, 1 swims left; also used as the rotations index, so 1 draws the fish mirrored.
     */
    private byte[] eatmanDirs = null;
    private short[][] eatmanPos = null;
    /**
     * Row 0 centre x and row 1 centre y of each arrowfish's home; each fish patrols a box 120 wide
     * and 50 tall centred there.
     */
    private short[][] arrowfish = null;
    private short[][] arrowfishPos = null;
    /**
     * Per fish x and y speed in pixels per tick; wandering speeds are -2 to 2 on each axis and
     * never both 0.
     */
    private byte[][] arrowfishVel = null;
    private boolean[] arrowfishActive = null;
    /**
     * 20 at level start; each shot takes 10, so two hits kill.
     */
    private byte[] arrowfishHp = null;
    /**
     * [0] time of the last dash, [1] time of the last wandering speed change.
     */
    private long[][] arrowfishTimes = null;
    /**
     * 0 while wandering; 1 to 14 counts the ticks of a dash.
     */
    private byte[] arrowfishStates = null;
    /**
     * Player centre captured when a dash starts; the fish homes in on this point, not on the
     * moving player.
     */
    private short[][] arrowfishTargets = null;
    /**
     * Row 0 centre x, row 1 bottom y; each octopus jumps up from and sinks back to this y.
     */
    private short[][] octopus = null;
    /**
     * Cell 0 or 1 while moving, 2 on a tick that throws a ball, and 1 while sinking.
     */
    private byte[] octopusFrames = null;
    private boolean[] octopusActive = null;
    /**
     * Live centre x and bottom y of each octopus.
     */
    private short[][] octopusPos = null;
    /**
     * Step into octopusJumpVel; 13, the table's length, means the jump is over and the octopus is
     * sinking.
     */
    private byte[] octopusStep = null;
    private long[] octopusTimes = null;
    /**
     * 30 at level start, so three hits kill.
     */
    private byte[] octopusHp = null;
    /**
     * -1 or 1: the side the player was on when the last ball was thrown; it scales the ball's x
     * speed.
     */
    private byte[] octopusDirs = null;
    /**
     * [ball][octopus] step into tentacleVel; a ball ends after all 28 steps.
     */
    private byte[][] tentacleIndex = null;
    /**
     * [ball][axis][octopus] centre of each of the two thrown balls.
     */
    private short[][][] tentaclePos = null;
    private boolean[][] tentacleActive = null;
    private Image ballImage = null;
    /**
     * Per jump step: row 0 x change (all 0), row 1 y change. The 13 y steps add up to -45, so a
     * jump lifts the octopus 45 px; it then sinks 2 px a tick back to its home.
     */
    private byte[][] octopusJumpVel = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {-2, -3, -3, -4, -5, -5, -3, -3, -5, -5, -3, -2, -2}};
    /**
     * [ball][axis][step] flight of the two balls, with x values multiplied by octopusDirs. Ball 0
     * climbs 50 px over its first 9 steps, then drops, moving 40 px forward over 19 steps; ball 1
     * climbs only 16 px and travels 59 px forward. From step 19 on, both fall 6 px a tick with no
     * x movement.
     */
    private byte[][][] tentacleVel = {{{2, 2, 1, 2, 1, 2, 2, 3, 4, 4, 3, 2, 2, 1, 2, 1, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {-6, -6, -6, -5, -6, -6, -5, -6, -4, 4, 6, 5, 6, 6, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6}}, {{3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {-2, -2, -2, -2, -2, -2, -1, -2, -1, 1, 2, 1, 2, 2, 2, 2, 2, 2, 2, 6, 6, 6, 6, 6, 6, 6, 6, 6}}};
    /**
     * Row 0 centre x and row 1 bottom y; soldier crabs never move from these points.
     */
    private short[][] soldiercrabs = null;
    /**
     * 20 at level start, so two hits kill.
     */
    private byte[] soldiercrabHp = null;
    /**
     * Time of the last pose switch, which happens every 2 seconds.
     */
    private long[] soldiercrabTimes = null;
    /**
     * 0 and 1 alternate while walking; 2 is the pose in which the crab can't be shot, doesn't hurt
     * by contact and doesn't fire.
     */
    private byte[] soldiercrabFrames = null;
    private boolean[] soldiercrabActive = null;
    /**
     * One bullet per crab: its centre position here, and in crabBulletTarget the point it flies
     * to.
     */
    private short[][] crabBulletPos = null;
    private short[][] crabBulletTarget = null;
    private boolean[] crabBulletActive = null;
    /**
     * Tick countdown shared by every crab. Each walking crab with no bullet out takes 1 off it per
     * tick, so with two such crabs a shot comes after about 5 ticks instead of 10.
     */
    private byte crabFireCooldown = 10;
    private Player2 player = null;
    /**
     * True from the tick the camera reaches the level's end until the level changes; while set,
     * setupBossEncounter keeps the normal enemy groups null.
     */
    boolean bossActive = false;
    /**
     * Range of the view's top-left during the fight: [0] min x, [1] max x, [2] min y, [3] max y.
     * The arena therefore spans x from [0] to [1] + 176 and y from [2] to [3] + 220.
     */
    short[] bossBounds = new short[4];
    /**
     * Boss position: top-left for levels 1 and 2, bottom-left of the body on level 3.
     */
    private short bossX = 0;
    private short bossY = 0;
    /**
     * Boss speed per tick; on level 2 its sign also picks the facing and the side the beam and
     * bullets go.
     */
    private byte bossDx = 0;
    private byte bossDy = 0;
    /**
     * Phase number; each level runs its own cycle in updateBoss, moved on by bossTimer.
     */
    private byte bossState = 0;
    /**
     * Tick counter for the current phase, reset on each phase change.
     */
    private short bossTimer = 0;
    /**
     * Cell of the boss strip: 0 and 1 alternate, and attack phases on level 2 show 2 in place of
     * 0.
     */
    private byte bossAnimFrame = 0;
    /**
     * 150, 200 or 300 by level; each hit takes 10, and checkLevelClear acts once it is 0 or less.
     */
    private short bossHp = 0;
    /**
     * Damage one body contact deals; phases set 10, 15 or 20.
     */
    private byte bossDamage = 0;
    /**
     * Level 1 toggles the charge style each time a charge ends: false charges straight at 12 px a
     * tick, true zigzags at 10.
     */
    private boolean bossFlip = false;
    private Image bulletImage = null;
    /**
     * Splash drawn where an enemy died; paint shows cell splashFrame / 2 and stops after 7 paints.
     */
    private Image splashImage;
    byte splashFrame;
    private boolean splashActive;
    private int splashX;
    private int splashY;
    /**
     * True while a beam is out; drawBoss draws it and checkPlayerCollisions treats it as a 256 by
     * 4 hit area.
     */
    private boolean bossAttacking;
    /**
     * Beam cell, 0 or 1, toggled on each tick of a beam phase.
     */
    private byte bossFrame;
    /**
     * [axis][bullet] centres of the level 2 boss's four-bullet fan.
     */
    private short[][] bossBulletPos;
    private boolean[] bossBulletActive;
    /**
     * Per bullet: row 0 x speed before scaling by bossDx (1 or -1 when fired), row 1 y speed,
     * giving a fan whose y steps are -4, -1, 1 and 4. Level 3 head bullets reuse it with x
     * negated.
     */
    private byte[][] bossBulletVel;
    /**
     * Level 3 head, anchored bottom-left; its home is 5 px right of bossX and 4 px below the top
     * of the body.
     */
    private short bossHeadX;
    private short bossHeadY;
    /**
     * One-tick request on level 3: every inactive fish slot spawns from the right edge, and
     * updateBoss clears the flag after its fish loop.
     */
    private boolean spawnFlag;
    /**
     * Four level 3 head bullets fired together as a leftward fan.
     */
    private short[][] headBulletPos;
    private boolean[] headBulletActive;
    /**
     * Four level 3 bullets fired one per tick; all share aimedVelX and aimedVelY, set by the first
     * of each volley.
     */
    private short[][] aimedBulletPos;
    private boolean[] aimedBulletActive;
    private byte aimedVelX;
    private byte aimedVelY;
    /**
     * Player centre y captured when a head dash starts; the head lines up 5 px below it.
     */
    private short targetY;
    /**
     * Head's vertical speed during a beam, 2 or -2.
     */
    private byte headVelY;
    /**
     * Set to 10 when the level 3 head is shot; drawBoss counts it down and draws the other head
     * image on odd values.
     */
    private byte hurtFlash;
    /**
     * Turns shrimp spawning on level 3 on or off.
     */
    boolean spawnBubbles;
    /**
     * 1 sends new shrimp from the arena's right edge leftward, 0 from the left edge rightward.
     */
    byte side;
    /**
     * [slot][axis][lane]: 4 shrimp slots in each of 8 lanes, each lane a horizontal band one
     * eighth of the arena's height.
     */
    private short[][][] shrimpPos;
    /**
     * Ticks left before a shrimp picks a new vertical direction.
     */
    private byte[][] shrimpTimers;
    private byte[][] shrimpVelY;
    private byte[][] shrimpVelX;
    private byte[][] shrimpFrame;
    private boolean[][] shrimpActive;
    /**
     * Falling drops on level 3. rainCount counts ticks since the rain began; a new drop is placed
     * in slot rainCount while it is below 8.
     */
    private boolean rainActive;
    private byte rainCount;
    private short[][] rainPos;
    /**
     * Loop flag for run. loadLevel clears it while loading, and checkPlayerDeath, checkLevelClear
     * and onMenuCommand clear it to end the session; each update step tests it again.
     */
    private boolean running;
    /**
     * True until the first level has loaded; paint shows the loading text while it is set.
     */
    private boolean loading;
    /**
     * Ending the session with this set returns to a new MenuScreen.
     */
    private boolean exitRequested;
    /**
     * While set, paint draws only the closing curtain bars.
     */
    private boolean curtainClosing;
    /**
     * Ending the session with this set calls RiskerMIDlet.exitGame.
     */
    private boolean quitRequested;
    /**
     * Held-action flags passed to player.update each tick; setKeyAction keeps at most one of the
     * five set.
     */
    private boolean moveUp;
    private boolean moveLeft;
    private boolean fire;
    private boolean moveRight;
    private boolean moveDown;
    /**
     * Set when a draw block throws; from then on paint returns at once, and nothing here clears
     * it.
     */
    boolean renderError;
    /**
     * Set when the level 3 boss starts; it only stops shells being drawn, not their update or
     * checks.
     */
    private boolean shellsDisabled;
    /**
     * Static, so it is shared by every GameScreen; the first hide or show notice only sets it.
     */
    static boolean wasHidden = false;

    /**
     * Sets the fields, then picks the level: the saved continue point when continued, otherwise 1.
     * startGame loads images and starts the game thread; an exception from startGame is caught and
     * dropped here.
     */
    public GameScreen(boolean continued) {
        splashImage = null;
        splashFrame = 0;
        bossAttacking = false;
        bossFrame = 0;
        bossBulletPos = new short[2][4];
        bossBulletActive = new boolean[4];
        bossBulletVel = new byte[][]{{5, 6, 6, 5}, {-4, -1, 1, 4}};
        bossHeadX = 0;
        bossHeadY = 0;
        spawnFlag = false;
        headBulletPos = new short[2][4];
        headBulletActive = new boolean[4];
        aimedBulletPos = new short[2][4];
        aimedBulletActive = new boolean[4];
        aimedVelX = 0;
        aimedVelY = 0;
        targetY = 0;
        headVelY = 0;
        hurtFlash = 0;
        spawnBubbles = false;
        side = 0;
        // Four slots by eight lanes; the per-shrimp arrays below take their sizes from it and are
        // indexed [slot][lane].
        shrimpPos = new short[4][2][8];
        shrimpTimers = new byte[shrimpPos.length][shrimpPos[0][0].length];
        shrimpVelY = new byte[shrimpPos.length][shrimpPos[0][0].length];
        shrimpVelX = new byte[shrimpPos.length][shrimpPos[0][0].length];
        shrimpFrame = new byte[shrimpPos.length][shrimpPos[0][0].length];
        shrimpActive = new boolean[shrimpPos.length][shrimpPos[0][0].length];
        rainActive = false;
        rainCount = 0;
        rainPos = new short[2][10];
        running = false;
        loading = true;
        exitRequested = false;
        curtainClosing = false;
        quitRequested = false;
        moveUp = false;
        moveLeft = false;
        fire = false;
        moveRight = false;
        moveDown = false;
        System.gc();
        instance = this;
        if (continued) {
            level = RiskerMIDlet.instance.loadContinue();
        } else {
            level = 1;
        }
        try {
            startGame();
        } catch (Exception ex) {
        }
    }

    /**
     * Resets lives to 5, names the images to load, loads them and starts run on a new thread. The
     * thread starts only when none exists, so another call reloads images without a second loop.
     */
    private void startGame() throws Exception {
        lives = 5;
        imageNames = new String[]{"arrowfish.png", "beike.png", "bingzhu.png", "chenghao.png", "congjibo.png", "continue.png", "coral1.png", "coral2.png", "coral3.png", "eatmanfish.png", "exit.png", "haokui.png", "help.png", "light1.png", "light2.png", "newgame.png", "octopus.png", "off.png", "on.png", "qui1.png", "qui2.png", "rentou.png", "resumegame.png", "risker.png", "seagod.png", "seagodhead.png", "seagodhead2.png", "shark.png", "shuilei.png", "shuipao.png", "shuzi.png", "soldiercrab.png", "sound.png", "soundoff.png", "soundon.png", "yu.png", "zidan.png"};
        // Each name here also appears in imageNames, which loadImages passes to the library before
        // fetching these one by one.
        enemyImageNames = new String[]{"risker.png", "haokui.png", "octopus.png", "soldiercrab.png", "shark.png", "arrowfish.png", "eatmanfish.png", "yu.png", "light1.png", "light2.png", "seagod.png", "seagodhead.png", "bingzhu.png", "zidan.png", "seagodhead2.png", "beike.png"};
        loadImages();
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Creates the player and fetches every image the session draws. The library is asked to load
     * the whole imageNames list first, and each later getImage call names one of those files.
     */
    private void loadImages() {
        player = new Player2();
        RiskerMIDlet.imageLibrary.loadImages(imageNames);
        // Rows are levels 1 to 3; level 2, for example, blocks base tile types 1 to 9.
        blockingTileTypes = new byte[][]{{1, 2, 3, 4}, {1, 2, 3, 4, 5, 6, 7, 8, 9}, {1, 2, 3, 4, 5, 6, 7, 8}};
        spriteSizes = new byte[][]{{29, 30, 34, 23, 50, 38, 18, 43, 7, 0, 35, 21, 3, 7, 21, 20}, {21, 29, 21, 22, 18, 9, 9, 20, 7, 4, 67, 18, 10, 7, 18, 13}};
        // Rows are {type, left x, top y}; type t draws coralImages[t - 1].
        coralPositions = new short[][]{{1, 28, 380}, {3, 59, 394}, {3, 64, 188}, {2, 82, 394}, {2, 86, 189}, {3, 100, 205}, {2, 120, 206}, {2, 142, 235}, {3, 203, 363}, {1, 229, 316}, {1, 288, 234}, {1, 312, 443}, {2, 318, 253}, {2, 334, 282}, {2, 345, 443}, {2, 399, 476}, {1, 578, 301}, {3, 618, 169}, {2, 621, 300}, {1, 705, 475}, {1, 717, 171}, {1, 738, 540}, {3, 763, 158}, {2, 785, 156}, {1, 823, 156}};
        coralImages = new Image[3];
        for (int coral = 0; coral < coralImages.length; coral++) {
            coralImages[coral] = RiskerMIDlet.imageLibrary.getImage("coral" + (coral + 1) + ".png");
        }
        coralSizes = new byte[][]{{42, 23, 23}, {21, 21, 21}};
        spriteImages = new Image[enemyImageNames.length];
        for (int sprite = 0; sprite < spriteImages.length; sprite++) {
            spriteImages[sprite] = RiskerMIDlet.imageLibrary.getImage(enemyImageNames[sprite]);
        }
        bubbleImage = RiskerMIDlet.imageLibrary.getImage("shuilei.png");
        ballImage = RiskerMIDlet.imageLibrary.getImage("qui1.png");
        bulletImage = RiskerMIDlet.imageLibrary.getImage("qui2.png");
        splashImage = RiskerMIDlet.imageLibrary.getImage("shuipao.png");
    }

    /**
     * Cuts the level's chip sheet into tileCount images, tile i from x = i * 16 on a single 16 px
     * row, so loadMap must already have set tileCount. The sheet is dropped afterwards and only
     * the slices are kept.
     */
    private void loadChipTiles() {
        chipTiles = new Image[tileCount];
        try {
            chipSheet = Image.createImage("/chip" + level + ".png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (int index = 0; index < chipTiles.length; index++) {
            chipTiles[index] = Image.createImage(chipSheet, index * 16, 0, 16, 16, 0);
        }
        chipSheet = null;
        System.gc();
    }

    /**
     * Game loop on its own thread: loads the current level, then repeats update, paint and a sleep
     * that pads each pass to 100 ms, about ten passes a second. However the loop ends, resources
     * are released before the screen changes.
     */
    public final void run() {
        try {
            long startTime = 0L;
            long endTime = 0L;
            // loading stays true through this call, so paint shows the loading text rather than a
            // half-built level.
            loadLevel(level);
            loading = false;
            running = true;
            while (running) {
                System.out.println(" " + cameraY);
                long frameStart = System.currentTimeMillis();
                // Updates stop while paused, but the painting below still runs so the pause text
                // and menu stay visible.
                if (running && paused == 0) {
                    checkPlayerDeath();
                    // Each step tests running again because checkPlayerDeath and checkLevelClear
                    // can end the session partway through a pass.
                    if (running) {
                        checkLevelClear();
                    }
                    // An exception in the entity or boss update skips the rest of that pass's
                    // update; the loop itself carries on.
                    try {
                        if (running) {
                            updateEntities();
                        }
                        if (running) {
                            setupBossEncounter();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (running) {
                    repaint();
                    // serviceRepaints blocks until paint has run, so this pass's state is drawn
                    // before the next update changes it.
                    serviceRepaints();
                }
                long now = System.currentTimeMillis();
                // A key release sets Player2.tapArmed; run acts on it at most once per 500 ms,
                // clearing the flag and storing 9 in Player2.lastInput.
                if (Player2.tapArmed && now - lastHitTime > 500L) {
                    Player2.tapArmed = false;
                    lastHitTime = now;
                    Player2.lastInput = 9;
                }
                long frameEnd;
                // Pads the pass to 100 ms: a pass that took 30 ms sleeps 70, and one that took 100
                // ms or more doesn't sleep at all.
                if (running && (frameEnd = System.currentTimeMillis()) - frameStart < 100L) {
                    try {
                        if (Thread.currentThread() != null) {
                            Thread.sleep(100L - (frameEnd - frameStart));
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            // Drops every array and image so the next screen has the memory.
            releaseResources();
            if (exitRequested) {
                Display.getDisplay(RiskerMIDlet.getInstance()).setCurrent(nextDisplayable);
            }
            if (quitRequested) {
                RiskerMIDlet.exitGame();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Spends a life when the player's health is 0 or less. Lives below 0 end the session toward
     * the menu after the curtain closes; otherwise the player is respawned at its current position
     * and state.
     */
    private void checkPlayerDeath() {
        if (player.getHealth() <= 0) {
            if (--lives < 0) {
                RiskerMIDlet.soundPlayer.playTrack(1);
                animateCurtain();
                running = false;
                exitRequested = true;
                return;
            }
            player.spawn(player.getX(), player.getY(), player.getState());
        }
    }

    /**
     * Levels 1 and 2 advance once their boss has started and its hit points are 0 or less:
     * curtain, next level number, loadLevel. Level 3 under the same test plays track 2 and ends
     * the session toward the menu.
     */
    private void checkLevelClear() {
        switch (level) {
            case 1 :
            case 2 :
                if (bossActive && bossHp <= 0) {
                    animateCurtain();
                    // level is raised before loadLevel because its helpers read this field rather
                    // than the argument.
                    level++;
                    loadLevel(level);
                    return;
                }
                break;
            case 3 :
                if (bossActive && bossHp <= 0) {
                    animateCurtain();
                    RiskerMIDlet.soundPlayer.playTrack(2);
                    running = false;
                    exitRequested = true;
                }
                break;
            default :
                break;
        }
    }

    /**
     * Loads a level on the game thread, between ticks of the loop.
     */
    private void loadLevel(int levelIndex) {
        // With running cleared, paint draws the loading text, and painting now shows it before the
        // slow load below.
        running = false;
        repaint();
        serviceRepaints();
        // Clears held keys so no move carries over into the new level.
        resetKeyFlags();
        // Stores the level as the continue point, so a continued game restarts at this level.
        RiskerMIDlet.instance.saveContinue(level);
        System.gc();
        // Order matters: loadMap sets tileCount, which loadChipTiles needs, and setupLevel places
        // things on the loaded map.
        loadMap();
        loadChipTiles();
        setupLevel(levelIndex);
        running = true;
        System.gc();
    }

    /**
     * Runs one game tick: the player moves with the held action, each enemy group steps, the boss
     * steps, then player shots and contacts are tested against the new positions. Most groups sit
     * in their own try, so an exception skips only that group this tick.
     */
    private void updateEntities() {
        if (player != null) {
            player.update(moveUp, moveLeft, fire, moveRight, moveDown);
        }
        // A group is skipped when its spawn table is null, as it is for most groups once a boss
        // fight starts.
        if (seaflowers != null) {
            try {
                updateSeaflowers();
            } catch (Exception ex) {
            }
        }
        // Outside a boss fight fish spawn from their table here; during one, updateBoss moves and
        // respawns them instead.
        if (eatmanFish != null && !bossActive) {
            try {
                updateEatmanFish();
            } catch (Exception ex) {
            }
        }
        if (arrowfish != null) {
            try {
                updateArrowfish();
            } catch (Exception ex) {
            }
        }
        if (octopus != null) {
            // This call has no try of its own, so an exception here reaches run's catch and skips
            // the rest of the tick.
            updateOctopus();
        }
        if (soldiercrabs != null) {
            try {
                updateSoldiercrabs();
            } catch (Exception ex) {
            }
        }
        if (shells != null) {
            try {
                updateShells();
            } catch (Exception ex) {
            }
        }
        if (bossActive) {
            try {
                updateBoss();
            } catch (Exception ex) {
            }
        }
        // Shots are tested before contacts, so an enemy killed this tick can't also touch the
        // player.
        checkPlayerHits();
        try {
            checkPlayerCollisions();
        } catch (Exception ex) {
        }
    }

    /**
     * While a menu is open, every key goes to it. -6 opens the menu and -7 toggles pause.
     * Otherwise '2' or -1 moves up, '4' or -3 left, '6' or -4 right, '8' or -2 down, and '#'
     * fires. A press replaces any other held action.
     */
    protected final void keyPressed(int keyCode) {
        try {
            if (running) {
                // With a menu open every key goes to it and nothing else happens, the pause key
                // included.
                if (menu != null) {
                    menu.handleKey(keyCode);
                    repaint();
                    return;
                }
                if (keyCode == -6) {
                    System.gc();
                    if (menu == null) {
                        openMenu();
                        return;
                    }
                } else if (keyCode == -7) {
                    // After toggling, control falls through to the direction tests, which all miss
                    // for this key and return.
                    System.gc();
                    if (paused == 0) {
                        paused = 1;
                    } else {
                        paused = 0;
                    }
                }
                // Direction and fire keys do nothing while paused.
                if (paused == 0 && running) {
                    if (keyCode != Canvas.KEY_NUM2 && keyCode != -1) {
                        if (keyCode != Canvas.KEY_NUM4 && keyCode != -3) {
                            if (keyCode == Canvas.KEY_POUND) {
                                setKeyAction(5);
                            } else if (keyCode != Canvas.KEY_NUM6 && keyCode != -4) {
                                if (keyCode != Canvas.KEY_NUM8 && keyCode != -2) {
                                    return;
                                }
                                setKeyAction(8);
                            } else {
                                setKeyAction(6);
                            }
                        } else {
                            setKeyAction(4);
                        }
                    } else {
                        setKeyAction(2);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Releasing a direction clears that flag and arms Player2.tapArmed for run; releasing fire
     * only clears fire. Releases are ignored while paused, so a key let go during a pause stays
     * held until another press, loadLevel or showNotify clears it.
     */
    protected final void keyReleased(int keyCode) {
        if (paused == 0 && running) {
            if (keyCode != Canvas.KEY_NUM2 && keyCode != -1) {
                if (keyCode != Canvas.KEY_NUM4 && keyCode != -3) {
                    if (keyCode == Canvas.KEY_POUND) {
                        fire = false;
                        return;
                    }
                    if (keyCode != Canvas.KEY_NUM6 && keyCode != -4) {
                        if (keyCode != Canvas.KEY_NUM8 && keyCode != -2) {
                            return;
                        }
                        moveDown = false;
                        Player2.tapArmed = true;
                    } else {
                        moveRight = false;
                        Player2.tapArmed = true;
                    }
                } else {
                    moveLeft = false;
                    Player2.tapArmed = true;
                }
            } else {
                moveUp = false;
                Player2.tapArmed = true;
            }
        }
    }

    /**
     * Draws one frame. The order of the blocks is the layering, back to front: background, tiles,
     * corals, shells and eatman fish, the level 3 boss, the player, rain, octopus, seaflowers and
     * bubbles, crabs, the level 1 and 2 boss, HUD, splash, pause text and menu.
     */
    public final void paint(Graphics graphics) {
        try {
            if (renderError) {
                return;
            }
            // Two black bars, curtainHeight tall each, close in from the top and bottom over
            // whatever was drawn before.
            if (curtainClosing) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, getWidth(), curtainHeight);
                graphics.fillRect(0, getHeight() - curtainHeight, getWidth(), getHeight());
                return;
            }
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            // Shown while loadLevel runs, since it clears running.
            if (loading || !running) {
                graphics.setColor(255, 255, 255);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.drawString("载入中...", 70, 100, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0);
                return;
            }
            // Tiles are skipped until both a map and tile images exist.
            if (tileMap != null && chipTiles != null) {
                drawTiles(graphics);
            }
            try {
                // An exception in any block below writes that block's label at y 26 and sets
                // renderError, which stops every later paint.
                if (level == 2) {
                    drawCorals(graphics);
                }
            } catch (Exception ex) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("coraldraw", 0, 26, Graphics.TOP | Graphics.LEFT);
                renderError = true;
            }
            try {
                if (shells != null && !shellsDisabled) {
                    drawShells(graphics);
                }
                if (eatmanFish != null) {
                    drawEatmanFish(graphics);
                }
            } catch (Exception ex) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("shelldraw", 0, 26, Graphics.TOP | Graphics.LEFT);
                renderError = true;
            }
            try {
                if (arrowfish != null) {
                    drawArrowfish(graphics);
                }
            } catch (Exception ex) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("arrowfishdraw", 0, 26, Graphics.TOP | Graphics.LEFT);
                renderError = true;
            }
            try {
                // The level 3 boss is drawn here, behind the player; the level 1 and 2 bosses are
                // drawn further down, in front of the octopus and crabs.
                if (bossActive && level == 3) {
                    drawBoss(graphics);
                }
            } catch (Exception ex) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("bossdraw", 0, 26, Graphics.TOP | Graphics.LEFT);
                renderError = true;
            }
            try {
                if (player != null) {
                    player.render(graphics);
                }
            } catch (Exception ex) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("jouj.draw", 0, 26, Graphics.TOP | Graphics.LEFT);
                renderError = true;
            }
            // Rain has no try of its own; an exception here is caught by the outer catch and ends
            // this paint early.
            if (rainActive) {
                drawRain(graphics);
            }
            try {
                if (octopus != null) {
                    drawOctopus(graphics);
                }
            } catch (Exception ex) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("octopusdraw", 0, 26, Graphics.TOP | Graphics.LEFT);
                renderError = true;
            }
            try {
                if (seaflowers != null) {
                    drawSeaflowers(graphics);
                }
            } catch (Exception ex) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("seaflowerdraw", 0, 26, Graphics.TOP | Graphics.LEFT);
                renderError = true;
            }
            try {
                if (soldiercrabs != null) {
                    drawSoldiercrabs(graphics);
                }
            } catch (Exception ex) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("soldiercrabdraw", 0, 26, Graphics.TOP | Graphics.LEFT);
                renderError = true;
            }
            try {
                if (bossActive && level < 3) {
                    drawBoss(graphics);
                }
            } catch (Exception ex) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("bossdraw", 0, 26, Graphics.TOP | Graphics.LEFT);
                renderError = true;
            }
            try {
                if (player != null) {
                    drawHud(graphics);
                }
            } catch (Exception ex) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("drawMainSpriteState", 0, 26, Graphics.TOP | Graphics.LEFT);
                renderError = true;
            }
            SpriteRenderer painter = PainterFactory.getPainter(graphics);
            if (splashActive) {
                try {
                    // Cell splashFrame / 2, so over frames 0 to 6 the four cells show for 2, 2, 2
                    // and 1 paints; the 18 px cell is centred on splashX with its bottom on
                    // splashY. It advances per paint, not per tick.
                    drawImageClipped(splashFrame / 2, splashX - cameraX, splashY - cameraY, 18, 18, splashImage, painter, graphics, Sprite.TRANS_NONE);
                    if (++splashFrame == 7) {
                        splashFrame = 0;
                        splashActive = false;
                    }
                } catch (Exception ex) {
                }
            }
            if (paused == 1 && menu == null) {
                graphics.drawString("暂停", getWidth() / 2, getHeight() / 2 - 10, Graphics.TOP | Graphics.HCENTER);
            }
            // The menu is drawn last, on top of everything.
            if (menu != null) {
                menu.draw(graphics);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Axis-aligned rectangles given as left, top, width, height. Comparisons are strict, so
     * rectangles that only share an edge don't overlap: (0, 0, 10, 10) and (10, 0, 5, 5) give
     * false.
     */
    public final boolean rectOverlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x1 < x2 + w2 && x1 + w1 > x2 && y1 < y2 + h2 && y1 + h1 > y2) {
            return true;
        }
        return false;
    }

    /**
     * Pauses the game and opens the in-game menu at 65, 70. The menu's result is set to menuTitle
     * so onMenuCommand accepts its commands, and inPauseMenu changes how 0.0 and 0.1 are treated.
     */
    private void openMenu() {
        if (menu == null) {
            inPauseMenu = true;
            pauseGame();
            // Passed to Menu as is; every image name in it is in imageNames, so it has been
            // loaded.
            String[][] menuTable = {{"0.1", "on.png", "off.png"}, {"0", "continue.png", "sound.png", "help.png", "resumegame.png"}};
            menu = new Menu(menuTable, 65, 70);
            menu.setResult(menuTitle);
            menu.setListener(this);
        }
    }

    /**
     * Drops the menu so keys go back to the game, and unpauses. Held-key flags are left as they
     * were.
     */
    public final void closeMenu() {
        menu = null;
        System.gc();
        resumeGame();
    }

    /**
     * Sets the pause state that run and keyPressed read.
     */
    private void pauseGame() {
        paused = 1;
        System.gc();
    }

    /**
     * Clears the pause state; unlike showNotify it leaves the held-key flags alone.
     */
    private void resumeGame() {
        paused = 0;
        System.gc();
    }

    /**
     * Commands are dotted paths, and only menus whose result equals menuTitle are handled. 0.3,
     * and 0.0 outside the pause menu, end the session and return to the menu screen. 0.1 outside
     * the pause menu sets quitRequested, which makes run call RiskerMIDlet.exitGame. 0.2 shows a
     * HelpCanvas. 0.1.0 and 0.1.1 enable or disable sound and store the choice. Anything else
     * passes key -4 to the menu.
     */
    public final void onMenuCommand(Menu source, String command) {
        if (command == null) {
            return;
        }
        if (source.getResult().compareTo(menuTitle) == 0) {
            if (command.compareTo("0.0") == 0) {
                if (inPauseMenu) {
                    // In the pause menu 0.0 passes key -3 to the menu instead of ending. 0.1 in
                    // the pause menu matches none of the branches and so falls through to key -4.
                    source.handleKey(-3);
                } else {
                    running = false;
                    exitRequested = true;
                }
            } else if (command.compareTo("0.1") == 0 && !inPauseMenu) {
                running = false;
                quitRequested = true;
            } else if (command.compareTo("0.2") == 0) {
                // The menu stays open and the game paused while the help screen shows.
                Display.getDisplay(RiskerMIDlet.getInstance()).setCurrent(new HelpCanvas(this));
            } else if (command.compareTo("0.3") == 0) {
                running = false;
                exitRequested = true;
            } else if (command.compareTo("0.1.0") == 0) {
                RiskerMIDlet.soundPlayer.enable();
                RiskerMIDlet.getInstance().saveSound((byte) 34);
                source.handleKey(-3);
            } else if (command.compareTo("0.1.1") == 0) {
                RiskerMIDlet.getInstance().saveSound((byte) 0);
                RiskerMIDlet.soundPlayer.disable();
                source.handleKey(-3);
            } else {
                source.handleKey(-4);
            }
        }
    }

    /**
     * Releases the session's images from the shared library and nulls every array and image so
     * they can be collected; it runs only after the loop has stopped. The next screen is built
     * here, after the release, when exitRequested is set.
     */
    private void releaseResources() {
        RiskerMIDlet.imageLibrary.releaseImages(imageNames);
        random = null;
        chipTiles = null;
        imageNames = null;
        chipSheet = null;
        menu = null;
        gameThread = null;
        tileMap = null;
        blockingTileTypes = null;
        digitImage = null;
        playerIcon = null;
        rankIcon = null;
        enemyImageNames = null;
        spriteImages = null;
        spriteSizes = null;
        coralPositions = null;
        coralImages = null;
        coralSizes = null;
        shells = null;
        shellStates = null;
        shellFrames = null;
        seaflowers = null;
        seaflowerTimes = null;
        seaflowerFrames = null;
        bubbleActive = null;
        bubbleStates = null;
        bubblePositions = null;
        bubbleVelocities = null;
        bubbleImage = null;
        eatmanFish = null;
        eatmanTimes = null;
        eatmanActive = null;
        eatmanDirs = null;
        eatmanPos = null;
        arrowfish = null;
        arrowfishPos = null;
        arrowfishVel = null;
        arrowfishActive = null;
        arrowfishHp = null;
        arrowfishTimes = null;
        arrowfishStates = null;
        arrowfishTargets = null;
        octopus = null;
        octopusFrames = null;
        octopusActive = null;
        octopusPos = null;
        octopusStep = null;
        octopusTimes = null;
        octopusHp = null;
        octopusDirs = null;
        tentacleIndex = null;
        tentaclePos = null;
        tentacleActive = null;
        ballImage = null;
        octopusJumpVel = null;
        tentacleVel = null;
        soldiercrabs = null;
        soldiercrabHp = null;
        soldiercrabTimes = null;
        soldiercrabFrames = null;
        soldiercrabActive = null;
        crabBulletPos = null;
        crabBulletTarget = null;
        crabBulletActive = null;
        player = null;
        bossBounds = null;
        bulletImage = null;
        bossBulletPos = null;
        bossBulletActive = null;
        bossBulletVel = null;
        headBulletPos = null;
        headBulletActive = null;
        aimedBulletPos = null;
        aimedBulletActive = null;
        shrimpPos = null;
        shrimpTimers = null;
        shrimpVelY = null;
        shrimpVelX = null;
        shrimpFrame = null;
        shrimpActive = null;
        rainPos = null;
        if (exitRequested) {
            nextDisplayable = new MenuScreen();
        }
        System.gc();
    }

    /**
     * Closes the curtain on the calling thread: each pass grows the bars 1 px and blocks on
     * serviceRepaints with no sleep, so its speed follows the paint rate. On a 220 px screen it
     * stops when curtainHeight reaches 112, after 111 paints, and clears curtainClosing so the
     * next paint draws normally.
     */
    private void animateCurtain() {
        curtainClosing = true;
        curtainHeight = 0;
        while (true) {
            curtainHeight++;
            if (curtainHeight == getHeight() / 2 + 2) {
                curtainClosing = false;
                return;
            }
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Reads /map<level>.map: a 6-byte header of three 16-bit little-endian values (tile count,
     * width, height), then width * height tile ids, one byte each, row by row. Header bytes 0x20
     * and 0x01, for example, give 0x0120 = 288.
     */
    private void loadMap() {
        byte[] header = new byte[6];
        byte[] mapData = null;
        try {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/map" + level + ".map"));
            input.readFully(header, 0, header.length);
            tileCount = (short) (header[0] | (header[1] & 0xff) << 8);
            mapWidth = (short) (header[2] | (header[3] & 0xff) << 8);
            mapHeight = (short) (header[4] | (header[5] & 0xff) << 8);
            mapData = new byte[mapWidth * mapHeight];
            input.readFully(mapData);
            input.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            tileMap = new short[mapHeight][mapWidth];
            for (int row = 0; row < mapHeight; row++) {
                for (int col = 0; col < mapWidth; col++) {
                    // & 0xff keeps ids 128 to 255 positive in the short map.
                    tileMap[row][col] = (short) (mapData[row * mapWidth + col] & 0xff);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the visible part of the map: 11 columns by 14 rows when the camera sits on a tile
     * boundary, one more each way when it doesn't. With cameraX = 20, columns 1 to 12 are drawn
     * from screen x -4 to 188, covering the 176 px view.
     */
    private void drawTiles(Graphics graphics) {
        SpriteRenderer painter = PainterFactory.getPainter(graphics);
        int tilesAcross;
        if (cameraX % 16 == 0) {
            tilesAcross = 11;
        } else {
            tilesAcross = 12;
        }
        int tilesDown;
        if (cameraY % 16 == 0) {
            tilesDown = 14;
        } else {
            tilesDown = 15;
        }
        for (int tileRow = cameraY / 16; tileRow < (cameraY / 16) + tilesDown; tileRow++) {
            for (int tileCol = cameraX / 16; tileCol < (cameraX / 16) + tilesAcross; tileCol++) {
                // Rows and columns past the map's end are skipped, as are empty cells.
                if (tileRow < tileMap.length && tileCol < tileMap[tileRow].length && tileMap[tileRow][tileCol] != 0) {
                    int rotation;
                    int imageIndex;
                    // Plain ids 1 to tileCount draw chipTiles[id - 1] unchanged.
                    if (tileMap[tileRow][tileCol] > 0 && tileMap[tileRow][tileCol] <= tileCount) {
                        rotation = rotations[0];
                        imageIndex = tileMap[tileRow][tileCol] - 1;
                    } else {
                        // tile ids above tileCount encode a tile plus one of five transforms
                        imageIndex = (tileMap[tileRow][tileCol] - tileCount - 1) / 5;
                        // With tileCount 10, id 18 gives image (18 - 11) / 5 = 1 and transform
                        // index 18 - 10 - 5 = 3, so the second tile turned 90 degrees; the index
                        // always comes out 1 to 5.
                        rotation = rotations[tileMap[tileRow][tileCol] - tileCount - (imageIndex * 5)];
                    }
                    painter.drawFrame(chipTiles[imageIndex], (tileCol * 16 - cameraX), (tileRow * 16 - cameraY), Graphics.TOP | Graphics.LEFT, rotation);
                }
            }
        }
    }

    /**
     * Draws only corals whose type-sized box overlaps the 176 by 220 view. Exceptions are caught
     * here, so paint's coral handler isn't reached from inside this method.
     */
    private void drawCorals(Graphics graphics) {
        try {
            if (coralImages != null) {
                for (int coral = 0; coral < coralPositions.length; coral++) {
                    if (rectOverlaps(cameraX, cameraY, 176, 220, coralPositions[coral][1], coralPositions[coral][2], coralSizes[0][coralPositions[coral][0] - 1], coralSizes[1][coralPositions[coral][0] - 1])) {
                        graphics.drawImage(coralImages[coralPositions[coral][0] - 1], coralPositions[coral][1] - cameraX, coralPositions[coral][2] - cameraY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    private void resetKeyFlags() {
        moveUp = false;
        moveLeft = false;
        fire = false;
        moveRight = false;
        moveDown = false;
    }

    /**
     * Resets the camera and boss state, places the player and sets each enemy group's spawn table
     * for the level, then sizes every per-entity array to its table's length so a group's arrays
     * share one index. A level outside 1 to 3 keeps the previous tables.
     */
    private void setupLevel(int levelIndex) {
        cameraX = 0;
        bossActive = false;
        bossAttacking = false;
        switch (levelIndex) {
            case 1 :
                // Background colour, player spawn and starting camera y differ per level; level 2
                // starts lower, with camera y 440.
                backgroundColor = 2530045;
                player.spawn((short) 1, (short) 104, (byte) 0);
                cameraY = 110;
                seaflowers = new short[][]{{440, 836, 1084, 1526}, {192, 144, 128, 160}};
                eatmanFish = new short[][]{{106, 201, 267, 385, 412, 602, 818, 869, 983, 1118, 1168, 1204, 1205, 1382, 1496, 1603}, {60, 93, 75, 81, 125, 109, 71, 124, 64, 63, 108, 47, 92, 152, 69, 142}};
                arrowfish = new short[][]{{452, 692, 1288, 1426, 1428}, {74, 104, 173, 84, 168}};
                octopus = new short[][]{{547, 961, 1292, 1580}, {150, 129, 139, 124}};
                soldiercrabs = new short[][]{{285, 1170, 1366}, {160, 160, 192}};
                // Level 1 has no shells, so shell update, drawing and checks are all skipped.
                shells = null;
                break;
            case 2 :
                backgroundColor = 8795994;
                player.spawn((short) 1, (short) 325, (byte) 0);
                cameraY = 440;
                seaflowers = new short[][]{{265, 567, 673, 703}, {112, 480, 480, 176}};
                eatmanFish = new short[][]{{85, 121, 170, 180, 288, 297, 386, 411, 505, 518, 546, 574, 659, 674}, {165, 393, 232, 367, 70, 390, 449, 129, 490, 464, 248, 183, 115, 416}};
                arrowfish = new short[][]{{135, 169, 377, 686, 700, 736}, {187, 77, 106, 63, 108, 428}};
                octopus = new short[][]{{218, 382, 565}, {320, 238, 280}};
                soldiercrabs = new short[][]{{174, 230, 284, 314, 421, 571, 698}, {416, 176, 448, 160, 384, 320, 352}};
                shells = new short[][]{{435, 664, 756}, {176, 159, 480}};
                break;
            case 3 :
                backgroundColor = 6555594;
                player.spawn((short) 1, (short) 104, (byte) 0);
                cameraY = 110;
                seaflowers = new short[][]{{292, 559, 575, 636}, {384, 432, 96, 96}};
                eatmanFish = new short[][]{{123, 242, 267, 276, 340, 472, 473, 543, 556, 668, 730, 820, 847}, {109, 108, 244, 210, 308, 56, 74, 363, 55, 299, 401, 150, 275}};
                arrowfish = new short[][]{{243, 460, 508, 595, 794, 820}, {297, 159, 389, 165, 97, 302}};
                octopus = new short[][]{{190, 218, 395, 639, 654, 770}, {383, 178, 380, 233, 345, 192}};
                soldiercrabs = new short[][]{{138, 356, 399, 607, 717, 806}, {320, 128, 160, 96, 480, 352}};
                shells = new short[][]{{396, 476, 831}, {416, 192, 336}};
                break;
            default :
                break;
        }
        // New arrays also reset every timer to 0, so timed spawns and bursts can fire on their
        // first eligible tick.
        if (seaflowers != null) {
            seaflowerTimes = new long[seaflowers[0].length];
            seaflowerFrames = new byte[seaflowers[0].length];
        }
        if (eatmanFish != null) {
            eatmanPos = new short[2][eatmanFish[0].length];
            eatmanTimes = new long[eatmanFish[0].length];
            eatmanActive = new boolean[eatmanFish[0].length];
            eatmanDirs = new byte[eatmanFish[0].length];
        }
        if (arrowfish != null) {
            arrowfishPos = new short[2][arrowfish[0].length];
            arrowfishVel = new byte[2][arrowfish[0].length];
            arrowfishActive = new boolean[arrowfish[0].length];
            arrowfishHp = new byte[arrowfish[0].length];
            // Hit points: arrowfish and crabs 20, octopus 30; each player hit takes 10.
            for (int index = 0; index < arrowfish[0].length; index++) {
                arrowfishHp[index] = 20;
            }
            arrowfishTimes = new long[2][arrowfish[0].length];
            arrowfishStates = new byte[arrowfish[0].length];
            arrowfishTargets = new short[2][arrowfish[0].length];
        }
        if (octopus != null) {
            octopusFrames = new byte[octopus[0].length];
            octopusActive = new boolean[octopus[0].length];
            octopusPos = new short[2][octopus[0].length];
            octopusStep = new byte[octopus[0].length];
            octopusTimes = new long[octopus[0].length];
            octopusHp = new byte[octopus[0].length];
            for (int index = 0; index < octopusHp.length; index++) {
                octopusHp[index] = 30;
            }
            octopusDirs = new byte[octopus[0].length];
            tentacleIndex = new byte[2][octopus[0].length];
            tentaclePos = new short[2][2][octopus[0].length];
            tentacleActive = new boolean[2][octopus[0].length];
        }
        if (soldiercrabs != null) {
            soldiercrabTimes = new long[soldiercrabs[0].length];
            soldiercrabFrames = new byte[soldiercrabs[0].length];
            soldiercrabActive = new boolean[soldiercrabs[0].length];
            crabBulletPos = new short[2][soldiercrabs[0].length];
            crabBulletTarget = new short[2][soldiercrabs[0].length];
            crabBulletActive = new boolean[soldiercrabs[0].length];
            soldiercrabHp = new byte[soldiercrabs[0].length];
            for (int index = 0; index < soldiercrabHp.length; index++) {
                soldiercrabHp[index] = 20;
            }
        }
        if (shells != null) {
            shellStates = new byte[shells[0].length];
            shellFrames = new byte[shells[0].length];
        }
        System.gc();
    }

    /**
     * Codes follow the keypad digits: 2 up, 4 left, 5 fire, 6 right, 8 down. Any other code leaves
     * every flag clear.
     */
    private void setKeyAction(int action) {
        moveUp = false;
        moveLeft = false;
        fire = false;
        moveRight = false;
        moveDown = false;
        switch (action) {
            case 2 :
                moveUp = true;
                return;
            case 4 :
                moveLeft = true;
                return;
            case 5 :
                fire = true;
                return;
            case 6 :
                moveRight = true;
                return;
            case 8 :
                moveDown = true;
                return;
            default :
                return;
        }
    }

    /**
     * Raw nextInt; callers bound it with % n or Math.abs, so signs matter: nextRandom() % 3 is -2
     * to 2.
     */
    public final int nextRandom() {
        return random.nextInt();
    }

    /**
     * Closed shells flip between cells 0 and 1 each tick; an opened shell holds cell 2; collected
     * shells are left alone.
     */
    private void updateShells() {
        for (int shellIndex = 0; shellIndex < shells[0].length; shellIndex++) {
            if (shellStates[shellIndex] == 0) {
                shellFrames[shellIndex] = (byte) (++shellFrames[shellIndex] % 2);
            } else if (shellStates[shellIndex] == 1) {
                shellFrames[shellIndex] = 2;
            }
        }
    }

    /**
     * Clips to one cell whose bottom centre is the shell's point, then shifts the strip left by
     * frame * width so that frame's cell lands in the clip, and resets the clip to the full 176 by
     * 220 screen. With the 20 px shell cell, cell 2 puts the strip 40 px left of the clip.
     */
    private void drawShells(Graphics graphics) {
        for (int shellIndex = 0; shellIndex < shells[0].length; shellIndex++) {
            if (shellStates[shellIndex] <= 1) {
                // Shells outside the 176 by 220 view are skipped.
                if (rectOverlaps(cameraX, cameraY, 176, 220, (shells[0][shellIndex] - spriteSizes[0][15] / 2), (shells[1][shellIndex] - spriteSizes[1][15]), spriteSizes[0][15], spriteSizes[1][15])) {
                    if ((shells[0][shellIndex] - cameraX - spriteSizes[0][15] / 2) >= 176) {
                        return;
                    }
                    graphics.setClip(shells[0][shellIndex] - cameraX - spriteSizes[0][15] / 2, shells[1][shellIndex] - cameraY - spriteSizes[1][15], spriteSizes[0][15], spriteSizes[1][15]);
                    graphics.drawImage(spriteImages[15], (shells[0][shellIndex] - cameraX - spriteSizes[0][15] / 2) - (shellFrames[shellIndex] * spriteSizes[0][15]), shells[1][shellIndex] - cameraY - spriteSizes[1][15], Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, 176, 220);
                }
            }
        }
    }

    /**
     * Draws live bubbles first, top-left at their positions, then every seaflower overlapping the
     * view with the same one-cell clip as drawShells.
     */
    private void drawSeaflowers(Graphics graphics) {
        for (int bubbleLane = 0; bubbleLane < bubbleActive.length; bubbleLane++) {
            if (bubbleActive[bubbleLane]) {
                for (int bubbleSlot = 0; bubbleSlot < bubbleStates[bubbleLane].length; bubbleSlot++) {
                    if (bubbleStates[bubbleLane][bubbleSlot] < 2) {
                        graphics.drawImage(bubbleImage, bubblePositions[bubbleLane][0][bubbleSlot] - cameraX, bubblePositions[bubbleLane][1][bubbleSlot] - cameraY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        for (int seaflower = 0; seaflower < seaflowers[0].length; seaflower++) {
            if (rectOverlaps(cameraX, cameraY, 176, 220, (seaflowers[0][seaflower] - spriteSizes[0][1] / 2), (seaflowers[1][seaflower] - spriteSizes[1][1]), spriteSizes[0][1], spriteSizes[1][1])) {
                if ((seaflowers[0][seaflower] - cameraX - spriteSizes[0][1] / 2) >= 176) {
                    return;
                }
                graphics.setClip(seaflowers[0][seaflower] - cameraX - spriteSizes[0][1] / 2, seaflowers[1][seaflower] - spriteSizes[1][1] - cameraY, spriteSizes[0][1], spriteSizes[1][1]);
                graphics.drawImage(spriteImages[1], (seaflowers[0][seaflower] - cameraX - spriteSizes[0][1] / 2) - (seaflowerFrames[seaflower] * spriteSizes[0][1]), seaflowers[1][seaflower] - spriteSizes[1][1] - cameraY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, 176, 220);
            }
        }
    }

    /**
     * Runs each seaflower's burst timer and launches bubbles, then moves the bubbles. Only flowers
     * overlapping a region 88 px wider on each side and 110 px taller above and below the view
     * animate.
     */
    private void updateSeaflowers() {
        for (int seaflower = 0; seaflower < seaflowers[0].length; seaflower++) {
            if (rectOverlaps(cameraX - 88, cameraY - 110, 352, 440, (seaflowers[0][seaflower] - spriteSizes[0][1] / 2), (seaflowers[1][seaflower] - spriteSizes[1][1]), spriteSizes[0][1], spriteSizes[1][1])) {
                // A burst steps 1, 2, then back to 0: frame 1 is set on the tick the timer fires,
                // the next tick raises it to 2 and launches bubbles, and the tick after wraps it
                // to 0.
                if (seaflowerFrames[seaflower] > 0 && ++seaflowerFrames[seaflower] > 2) {
                    seaflowerFrames[seaflower] = 0;
                }
                // One burst per 6 seconds per flower.
                if (System.currentTimeMillis() - seaflowerTimes[seaflower] > 6000L) {
                    seaflowerTimes[seaflower] = System.currentTimeMillis();
                    seaflowerFrames[seaflower] = 1;
                }
                if (seaflowerFrames[seaflower] == 2) {
                    // Takes the first free lane; each bubble starts at the flower's point with an
                    // apex 75 to 90 px above it.
                    for (int bubbleLane = 0; bubbleLane < bubbleActive.length; bubbleLane++) {
                        if (!bubbleActive[bubbleLane]) {
                            bubbleActive[bubbleLane] = true;
                            for (int bubbleIndex = 0; bubbleIndex < bubblePositions[0][0].length; bubbleIndex++) {
                                bubblePositions[bubbleLane][0][bubbleIndex] = seaflowers[0][seaflower];
                                bubblePositions[bubbleLane][1][bubbleIndex] = seaflowers[1][seaflower];
                                bubblePositions[bubbleLane][2][bubbleIndex] = (short) (seaflowers[1][seaflower] - bubbleVelocities[2][bubbleIndex]);
                                bubbleStates[bubbleLane][bubbleIndex] = 0;
                            }
                            break;
                        }
                    }
                }
            }
        }
        // A lane frees once all 7 of its bubbles are done.
        for (int bubbleLane = 0; bubbleLane < bubbleActive.length; bubbleLane++) {
            if (bubbleActive[bubbleLane]) {
                byte doneCount = 0;
                for (int bubble = 0; bubble < bubbleStates[bubbleLane].length; bubble++) {
                    if (bubbleStates[bubbleLane][bubble] == 0) {
                        bubblePositions[bubbleLane][0][bubble] += bubbleVelocities[0][bubble];
                        // Rising is clamped at the apex, so the position lands on it exactly and
                        // the equality test below can switch the bubble to falling.
                        bubblePositions[bubbleLane][1][bubble] = bubblePositions[bubbleLane][1][bubble] - bubbleVelocities[1][bubble] > bubblePositions[bubbleLane][2][bubble] ? (short) (bubblePositions[bubbleLane][1][bubble] - bubbleVelocities[1][bubble]) : bubblePositions[bubbleLane][2][bubble];
                        if (bubblePositions[bubbleLane][1][bubble] == bubblePositions[bubbleLane][2][bubble]) {
                            bubbleStates[bubbleLane][bubble] = 1;
                        }
                    } else if (bubbleStates[bubbleLane][bubble] == 1) {
                        bubblePositions[bubbleLane][0][bubble] += bubbleVelocities[0][bubble];
                        // Falling moves a third of the rise speed (15 / 3 = 5 for slot 0) and is
                        // clamped at apex y plus apex height, which is the flower's y.
                        bubblePositions[bubbleLane][1][bubble] = bubblePositions[bubbleLane][1][bubble] + bubbleVelocities[1][bubble] / 3 < bubblePositions[bubbleLane][2][bubble] + bubbleVelocities[2][bubble] ? (short) (bubblePositions[bubbleLane][1][bubble] + bubbleVelocities[1][bubble] / 3) : (short) (bubblePositions[bubbleLane][2][bubble] + bubbleVelocities[2][bubble]);
                        if (bubblePositions[bubbleLane][1][bubble] == bubblePositions[bubbleLane][2][bubble] + bubbleVelocities[2][bubble]) {
                            bubbleStates[bubbleLane][bubble] = 2;
                        }
                    } else {
                        doneCount++;
                    }
                }
                if (doneCount == (bubbleStates[bubbleLane].length)) {
                    bubbleActive[bubbleLane] = false;
                }
            }
        }
    }

    /**
     * The BOTTOM | HCENTER anchor matches centre x and bottom y.
     */
    private void drawEatmanFish(Graphics graphics) {
        SpriteRenderer painter = PainterFactory.getPainter(graphics);
        for (int eatman = 0; eatman < eatmanFish[0].length; eatman++) {
            if (eatmanActive[eatman]) {
                painter.drawFrame(spriteImages[6], eatmanPos[0][eatman] - cameraX, eatmanPos[1][eatman] - cameraY, Graphics.BOTTOM | Graphics.HCENTER, rotations[eatmanDirs[eatman]]);
            }
        }
    }

    /**
     * Swimming fish move 3 px a tick; idle fish respawn from their point when it sits just off
     * either side of the view.
     */
    private void updateEatmanFish() {
        for (int eatman = 0; eatman < eatmanFish[0].length; eatman++) {
            if (eatmanActive[eatman]) {
                if (eatmanDirs[eatman] == 0) {
                    eatmanPos[0][eatman] += 3;
                } else {
                    eatmanPos[0][eatman] -= 3;
                }
                // A fish ends when a 3 px strip at its trailing edge enters the 88 px band just
                // past the view edge it swims toward, so it has fully left the view, or when the
                // tile at its centre blocks. The band spans the whole map height.
                if ((eatmanDirs[eatman] == 0 ? rectOverlaps(cameraX + 176, 0, 88, (mapHeight * 16), (eatmanPos[0][eatman] - spriteSizes[0][6] / 2), eatmanPos[1][eatman] - spriteSizes[1][6], 3, spriteSizes[1][6]) : rectOverlaps(cameraX - 88, 0, 88, (mapHeight * 16), (eatmanPos[0][eatman] + spriteSizes[0][6] / 2 - 3), eatmanPos[1][eatman] - spriteSizes[1][6], 3, spriteSizes[1][6])) || isBlockingTile(tileTypeAt(eatmanPos[0][eatman], eatmanPos[1][eatman] - spriteSizes[1][6] / 2))) {
                    eatmanActive[eatman] = false;
                }
            } else {
                long currentTime = System.currentTimeMillis();
                // After 30 seconds since its last spawn, a fish spawns only when its point lies
                // within 88 px left of the view, swimming right, or within 88 px right of it,
                // swimming left; both bands cover only the view's height.
                if ((!eatmanActive[eatman] && currentTime - eatmanTimes[eatman] > 30000L)) {
                    if (rectOverlaps(cameraX - 88, cameraY, 88, 220, eatmanFish[0][eatman] - spriteSizes[0][6] / 2, eatmanFish[1][eatman] - spriteSizes[1][6], spriteSizes[0][6], spriteSizes[1][6])) {
                        eatmanTimes[eatman] = currentTime;
                        eatmanPos[0][eatman] = eatmanFish[0][eatman];
                        eatmanPos[1][eatman] = eatmanFish[1][eatman];
                        eatmanDirs[eatman] = 0;
                        eatmanActive[eatman] = true;
                    } else if (rectOverlaps(cameraX + 176, cameraY, 88, 220, (eatmanFish[0][eatman] - spriteSizes[0][6] / 2), (eatmanFish[1][eatman] - spriteSizes[1][6]), spriteSizes[0][6], spriteSizes[1][6])) {
                        eatmanTimes[eatman] = currentTime;
                        eatmanPos[0][eatman] = eatmanFish[0][eatman];
                        eatmanPos[1][eatman] = eatmanFish[1][eatman];
                        eatmanDirs[eatman] = 1;
                        eatmanActive[eatman] = true;
                    }
                }
            }
        }
    }

    /**
     * Drawn centred, since arrowfish positions are centres. A fish with an x speed of 0 or less
     * faces left.
     */
    private void drawArrowfish(Graphics graphics) {
        SpriteRenderer painter = PainterFactory.getPainter(graphics);
        for (int arrow = 0; arrow < arrowfish[0].length; arrow++) {
            if (arrowfishActive[arrow] && arrowfishHp[arrow] > 0) {
                painter.drawFrame(spriteImages[5], arrowfishPos[0][arrow] - cameraX, arrowfishPos[1][arrow] - cameraY, Graphics.HCENTER | Graphics.VCENTER, rotations[(arrowfishVel[0][arrow] > 0 ? 0 : 1)]);
            }
        }
    }

    /**
     * Dead fish are skipped for good. A fish wakes at its home when its patrol box overlaps the
     * view, wanders inside the box, and dashes at the player when the player's centre is inside
     * the box and 3 seconds have passed since its last dash.
     */
    private void updateArrowfish() {
        for (int arrow = 0; arrow < arrowfish[0].length; arrow++) {
            if (arrowfishHp[arrow] > 0) {
                if (!arrowfishActive[arrow]) {
                    if (rectOverlaps(cameraX, cameraY, 176, 220, arrowfish[0][arrow] - 60, arrowfish[1][arrow] - 25, 120, 50)) {
                        arrowfishPos[0][arrow] = arrowfish[0][arrow];
                        arrowfishPos[1][arrow] = arrowfish[1][arrow];
                        // Rerolls until not both speeds are 0, so the fish always moves.
                        do {
                            arrowfishVel[0][arrow] = (byte) (nextRandom() % 3);
                            arrowfishVel[1][arrow] = (byte) (nextRandom() % 3);
                        } while (arrowfishVel[0][arrow] == 0 && arrowfishVel[1][arrow] == 0);
                        arrowfishTimes[1][arrow] = System.currentTimeMillis();
                        arrowfishActive[arrow] = true;
                    }
                } else {
                    // The player's centre is tested as a 2 by 2 box at getX + width / 2, getY +
                    // height / 2, using the player cell size from spriteSizes.
                    if (arrowfishStates[arrow] == 0 && System.currentTimeMillis() - arrowfishTimes[0][arrow] > 3000L && rectOverlaps(arrowfish[0][arrow] - 60, arrowfish[1][arrow] - 25, 120, 50, player.getX() + spriteSizes[0][0] / 2 - 1, player.getY() + spriteSizes[1][0] / 2 - 1, 2, 2)) {
                        arrowfishTimes[0][arrow] = System.currentTimeMillis();
                        arrowfishStates[arrow] = 1;
                        arrowfishTargets[0][arrow] = (short) (player.getX() + spriteSizes[0][0] / 2);
                        arrowfishTargets[1][arrow] = (short) (player.getY() + spriteSizes[1][0] / 2);
                    }
                    if (arrowfishStates[arrow] == 0) {
                        arrowfishPos[0][arrow] += arrowfishVel[0][arrow];
                        arrowfishPos[1][arrow] += arrowfishVel[1][arrow];
                        // Bounces on the box's x edges or when the tile at the fish's left or
                        // right edge blocks; a position past an edge is pulled back onto it. The y
                        // test below works the same way with tiles above and below the centre.
                        if (arrowfishPos[0][arrow] < arrowfish[0][arrow] - 60 || arrowfishPos[0][arrow] > arrowfish[0][arrow] + 60 || isBlockingTile(tileTypeAt(arrowfishPos[0][arrow] - spriteSizes[0][5] / 2, arrowfishPos[1][arrow])) || isBlockingTile(tileTypeAt(arrowfishPos[0][arrow] + spriteSizes[0][5] / 2, arrowfishPos[1][arrow]))) {
                            arrowfishVel[0][arrow] = (byte) -arrowfishVel[0][arrow];
                            if (arrowfishPos[0][arrow] < arrowfish[0][arrow] - 60) {
                                arrowfishPos[0][arrow] = (short) (arrowfish[0][arrow] - 60);
                            } else if (arrowfishPos[0][arrow] > arrowfish[0][arrow] + 60) {
                                arrowfishPos[0][arrow] = (short) (arrowfish[0][arrow] + 60);
                            }
                        }
                        if (arrowfishPos[1][arrow] < arrowfish[1][arrow] - 25 || arrowfishPos[1][arrow] > arrowfish[1][arrow] + 25 || isBlockingTile(tileTypeAt(arrowfishPos[0][arrow], arrowfishPos[1][arrow] - spriteSizes[1][5] / 2)) || isBlockingTile(tileTypeAt(arrowfishPos[0][arrow], arrowfishPos[1][arrow] + spriteSizes[1][5] / 2))) {
                            arrowfishVel[1][arrow] = (byte) -arrowfishVel[1][arrow];
                            if (arrowfishPos[1][arrow] < arrowfish[1][arrow] - 25) {
                                arrowfishPos[1][arrow] = (short) (arrowfish[1][arrow] - 25);
                            } else if (arrowfishPos[1][arrow] > arrowfish[1][arrow] + 25) {
                                arrowfishPos[1][arrow] = (short) (arrowfish[1][arrow] + 25);
                            }
                        }
                        // A new random speed every 5 seconds.
                        if (System.currentTimeMillis() - arrowfishTimes[1][arrow] > 5000L) {
                            arrowfishTimes[1][arrow] = System.currentTimeMillis();
                            do {
                                arrowfishVel[0][arrow] = (byte) (nextRandom() % 3);
                                arrowfishVel[1][arrow] = (byte) (nextRandom() % 3);
                            } while (arrowfishVel[0][arrow] == 0 && arrowfishVel[1][arrow] == 0);
                        }
                        // Sleeps when its box leaves the view; it keeps its hit points and
                        // restarts from home when seen again.
                        if (!rectOverlaps(cameraX, cameraY, 176, 220, arrowfish[0][arrow] - 60, arrowfish[1][arrow] - 25, 120, 50)) {
                            arrowfishActive[arrow] = false;
                        }
                    } else {
                        // Each dash step covers an eighth of the remaining distance, truncated: 80
                        // px away gives steps of 10, 8, 7 and so on. Below 8 px the step is 0, so
                        // the tick limit ends the dash.
                        arrowfishVel[0][arrow] = (byte) ((arrowfishTargets[0][arrow] - arrowfishPos[0][arrow]) / 8);
                        arrowfishVel[1][arrow] = (byte) ((arrowfishTargets[1][arrow] - arrowfishPos[1][arrow]) / 8);
                        arrowfishPos[0][arrow] += arrowfishVel[0][arrow];
                        arrowfishPos[1][arrow] += arrowfishVel[1][arrow];
                        boolean hitEdge = false;
                        if (arrowfishPos[0][arrow] < arrowfish[0][arrow] - 60) {
                            arrowfishPos[0][arrow] = (short) (arrowfish[0][arrow] - 60);
                            hitEdge = true;
                        } else if (arrowfishPos[0][arrow] > arrowfish[0][arrow] + 60) {
                            arrowfishPos[0][arrow] = (short) (arrowfish[0][arrow] + 60);
                            hitEdge = true;
                        }
                        if (arrowfishPos[1][arrow] < arrowfish[1][arrow] - 25) {
                            arrowfishPos[1][arrow] = (short) (arrowfish[1][arrow] - 25);
                            hitEdge = true;
                        } else if (arrowfishPos[1][arrow] > arrowfish[1][arrow] + 25) {
                            arrowfishPos[1][arrow] = (short) (arrowfish[1][arrow] + 25);
                            hitEdge = true;
                        }
                        // Within 3 px on both axes the fish snaps to the target and goes back to
                        // wandering.
                        if (Math.abs(arrowfishPos[0][arrow] - arrowfishTargets[0][arrow]) < 3 && Math.abs(arrowfishPos[1][arrow] - arrowfishTargets[1][arrow]) < 3) {
                            arrowfishPos[0][arrow] = arrowfishTargets[0][arrow];
                            arrowfishPos[1][arrow] = arrowfishTargets[1][arrow];
                            do {
                                arrowfishVel[0][arrow] = (byte) (nextRandom() % 3);
                                arrowfishVel[1][arrow] = (byte) (nextRandom() % 3);
                            } while (arrowfishVel[0][arrow] == 0 && arrowfishVel[1][arrow] == 0);
                            arrowfishStates[arrow] = 0;
                        }
                        if (arrowfishStates[arrow] != 0) {
                            // The dash also ends on reaching the box edge, or when the counter,
                            // starting at 1, reaches 15 after 14 ticks; either way the fish is
                            // placed on the target.
                            if (hitEdge || ++arrowfishStates[arrow] == 15) {
                                arrowfishPos[0][arrow] = arrowfishTargets[0][arrow];
                                arrowfishPos[1][arrow] = arrowfishTargets[1][arrow];
                                arrowfishStates[arrow] = 0;
                                do {
                                    arrowfishVel[0][arrow] = (byte) (nextRandom() % 3);
                                    arrowfishVel[1][arrow] = (byte) (nextRandom() % 3);
                                } while (arrowfishVel[0][arrow] == 0 && arrowfishVel[1][arrow] == 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tentacle balls are drawn for every octopus, live or not, centred. The octopus
     * faces the player. When the player is to its left the strip is mirrored, which reverses the
     * frame order, so frames 0 and 2 swap while 1 stays.
     */
    private void drawOctopus(Graphics graphics) {
        SpriteRenderer painter = PainterFactory.getPainter(graphics);
        for (int octo = 0; octo < octopus[0].length; octo++) {
            for (int tentacle = 0; tentacle < tentacleActive.length; tentacle++) {
                if (tentacleActive[tentacle][octo]) {
                    // Balls are centred on their points.
                    graphics.drawImage(ballImage, tentaclePos[tentacle][0][octo] - cameraX, tentaclePos[tentacle][1][octo] - cameraY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            if (octopusHp[octo] > 0 && octopusActive[octo]) {
                // An octopus whose cell starts at or past the right screen edge is skipped; the
                // clip is reset to the full screen after each draw.
                if ((octopusPos[0][octo] - cameraX - spriteSizes[0][2] / 2) >= 176) {
                    continue;
                }
                graphics.setClip(octopusPos[0][octo] - cameraX - spriteSizes[0][2] / 2, octopusPos[1][octo] - cameraY - spriteSizes[1][2], spriteSizes[0][2], spriteSizes[1][2]);
                int rotation;
                byte frame;
                if (octopusPos[0][octo] < player.getX()) {
                    rotation = rotations[0];
                    frame = octopusFrames[octo];
                } else {
                    rotation = rotations[1];
                    if (octopusFrames[octo] == 0) {
                        frame = 2;
                    } else if (octopusFrames[octo] == 2) {
                        frame = 0;
                    } else {
                        frame = octopusFrames[octo];
                    }
                }
                painter.drawFrame(spriteImages[2], (octopusPos[0][octo] - cameraX - spriteSizes[0][2] / 2) - (frame * spriteSizes[0][2]), octopusPos[1][octo] - cameraY - spriteSizes[1][2], Graphics.TOP | Graphics.LEFT, rotation);
                graphics.setClip(0, 0, 176, 220);
            }
        }
    }

    /**
     * Moves each octopus's balls, wakes octopuses near the view and runs their cycle: a 13-step
     * jump, a ball thrown at jump steps 5 and 12, then sinking 2 px a tick back home before the
     * next jump.
     */
    private void updateOctopus() {
        for (int octo = 0; octo < octopus[0].length; octo++) {
            for (int tentacle = 0; tentacle < tentacleActive.length; tentacle++) {
                if (tentacleActive[tentacle][octo]) {
                    // A ball ends after all 28 flight steps or when the tile at its centre blocks.
                    if (tentacleIndex[tentacle][octo] == tentacleVel[0][0].length) {
                        tentacleActive[tentacle][octo] = false;
                    } else {
                        try {
                            // x speeds are multiplied by octopusDirs, so the ball flies toward the
                            // side the player was on when it was thrown.
                            tentaclePos[tentacle][0][octo] += octopusDirs[octo] * tentacleVel[tentacle][0][tentacleIndex[tentacle][octo]];
                        } catch (Exception ex) {
                        }
                        try {
                            tentaclePos[tentacle][1][octo] += tentacleVel[tentacle][1][tentacleIndex[tentacle][octo]];
                        } catch (Exception ex) {
                        }
                        if (isBlockingTile(tileTypeAt(tentaclePos[tentacle][0][octo], tentaclePos[tentacle][1][octo]))) {
                            tentacleActive[tentacle][octo] = false;
                        }
                        tentacleIndex[tentacle][octo]++;
                    }
                }
            }
            if (octopusHp[octo] > 0) {
                if (!octopusActive[octo]) {
                    // Wakes within 88 px across or 110 px up or down of the view and starts a jump
                    // from home.
                    if (rectOverlaps(cameraX - 88, cameraY - 110, 352, 440, octopus[0][octo] - spriteSizes[0][2] / 2, octopus[1][octo] - spriteSizes[1][2], spriteSizes[0][2], spriteSizes[1][2])) {
                        octopusActive[octo] = true;
                        octopusFrames[octo] = 0;
                        octopusPos[0][octo] = octopus[0][octo];
                        octopusPos[1][octo] = octopus[1][octo];
                        octopusStep[octo] = 0;
                    }
                } else {
                    // While sinking (step 13) the octopus shows cell 1; during the jump it
                    // alternates 0 and 1.
                    if (octopusStep[octo] == octopusJumpVel[0].length) {
                        octopusFrames[octo] = 1;
                    } else {
                        octopusFrames[octo] = (byte) (++octopusFrames[octo] % 2);
                    }
                    // Steps 12 and 5 are tested before the step advances below, so they are the
                    // step this tick starts at. Each throw faces the player and starts 12 px ahead
                    // of and 15 px above the octopus's point.
                    if (octopusStep[octo] == 12) {
                        tentacleActive[1][octo] = true;
                        octopusFrames[octo] = 2;
                        if (octopusPos[0][octo] > player.getX()) {
                            octopusDirs[octo] = -1;
                        } else {
                            octopusDirs[octo] = 1;
                        }
                        tentaclePos[1][0][octo] = (short) (octopusPos[0][octo] + octopusDirs[octo] * 12);
                        tentaclePos[1][1][octo] = (short) (octopusPos[1][octo] - 15);
                        tentacleIndex[1][octo] = 0;
                    }
                    if (octopusStep[octo] == 5) {
                        octopusTimes[octo] = System.currentTimeMillis();
                        octopusFrames[octo] = 2;
                        tentacleActive[0][octo] = true;
                        if (octopusPos[0][octo] > player.getX()) {
                            octopusDirs[octo] = -1;
                        } else {
                            octopusDirs[octo] = 1;
                        }
                        tentaclePos[0][0][octo] = (short) (octopusPos[0][octo] + octopusDirs[octo] * 12);
                        tentaclePos[0][1][octo] = (short) (octopusPos[1][octo] - 15);
                        tentacleIndex[0][octo] = 0;
                    }
                    if (octopusStep[octo] < octopusJumpVel[0].length) {
                        octopusPos[0][octo] += octopusJumpVel[0][octopusStep[octo]];
                        octopusPos[1][octo] += octopusJumpVel[1][octopusStep[octo]];
                        octopusStep[octo]++;
                        // A blocking tile mid-jump ends the jump at once, and the octopus starts
                        // sinking from there.
                        if (isBlockingTile(tileTypeAt(octopusPos[0][octo], octopusPos[1][octo]))) {
                            octopusStep[octo] = (byte) octopusJumpVel[0].length;
                        }
                    } else {
                        // Sinks 2 px a tick and lands exactly on home y; from 45 px up that takes
                        // 23 ticks.
                        octopusPos[1][octo] = octopusPos[1][octo] + 2 < octopus[1][octo] ? (short) (octopusPos[1][octo] + 2) : octopus[1][octo];
                        if (octopusPos[1][octo] == octopus[1][octo]) {
                            octopusStep[octo] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws each crab's bullet, then each awake living crab, facing the player, with the same cell
     * swap as drawOctopus when mirrored.
     */
    private void drawSoldiercrabs(Graphics graphics) {
        SpriteRenderer painter = PainterFactory.getPainter(graphics);
        for (int crab = 0; crab < soldiercrabs[0].length; crab++) {
            if (crabBulletActive[crab]) {
                graphics.drawImage(ballImage, crabBulletPos[0][crab] - cameraX, crabBulletPos[1][crab] - cameraY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (soldiercrabActive[crab] && soldiercrabHp[crab] > 0) {
                int rotation;
                byte frame;
                if (soldiercrabs[0][crab] < player.getX()) {
                    rotation = rotations[0];
                    frame = soldiercrabFrames[crab];
                } else {
                    rotation = rotations[1];
                    if (soldiercrabFrames[crab] == 0) {
                        frame = 2;
                    } else if (soldiercrabFrames[crab] == 2) {
                        frame = 0;
                    } else {
                        frame = soldiercrabFrames[crab];
                    }
                }
                if ((soldiercrabs[0][crab] - cameraX - spriteSizes[0][3] / 2) >= 176) {
                    continue;
                }
                graphics.setClip(soldiercrabs[0][crab] - cameraX - spriteSizes[0][3] / 2, soldiercrabs[1][crab] - cameraY - spriteSizes[1][3], spriteSizes[0][3], spriteSizes[1][3]);
                painter.drawFrame(spriteImages[3], (soldiercrabs[0][crab] - cameraX - spriteSizes[0][3] / 2) - (frame * spriteSizes[0][3]), soldiercrabs[1][crab] - cameraY - spriteSizes[1][3], Graphics.TOP | Graphics.LEFT, rotation);
                graphics.setClip(0, 0, 176, 220);
            }
        }
    }

    /**
     * Moves each crab's bullet, then runs each living crab's pose timer and firing.
     */
    private void updateSoldiercrabs() {
        for (int crab = 0; crab < soldiercrabs[0].length; crab++) {
            if (crabBulletActive[crab]) {
                // A bullet that reached its target last tick ends now, so it shows on the target
                // for one frame.
                if (crabBulletPos[0][crab] == crabBulletTarget[0][crab] && crabBulletPos[1][crab] == crabBulletTarget[1][crab]) {
                    crabBulletActive[crab] = false;
                }
                // Within 4 px on both axes it snaps to the target.
                if (Math.abs(crabBulletTarget[0][crab] - crabBulletPos[0][crab]) < 4 && Math.abs(crabBulletTarget[1][crab] - crabBulletPos[1][crab]) < 4) {
                    crabBulletPos[0][crab] = crabBulletTarget[0][crab];
                    crabBulletPos[1][crab] = crabBulletTarget[1][crab];
                } else if (Math.abs(crabBulletTarget[0][crab] - crabBulletPos[0][crab]) > Math.abs(crabBulletTarget[1][crab] - crabBulletPos[1][crab])) {
                    // Otherwise it moves 5 px along the longer axis, and the other axis moves by
                    // its distance * 10 / the longer distance: 40 across and 20 down gives 5
                    // across and 20 * 10 / 40 = 5 down.
                    crabBulletPos[0][crab] += crabBulletTarget[0][crab] > crabBulletPos[0][crab] ? 5 : -5;
                    crabBulletPos[1][crab] += (crabBulletTarget[1][crab] - crabBulletPos[1][crab]) * 10 / (Math.abs(crabBulletTarget[0][crab] - crabBulletPos[0][crab]) == 0 ? 1 : Math.abs(crabBulletTarget[0][crab] - crabBulletPos[0][crab]));
                } else {
                    crabBulletPos[1][crab] += crabBulletTarget[1][crab] > crabBulletPos[1][crab] ? 5 : -5;
                    crabBulletPos[0][crab] += (crabBulletTarget[0][crab] - crabBulletPos[0][crab]) * 10 / (Math.abs(crabBulletTarget[1][crab] - crabBulletPos[1][crab]) == 0 ? 1 : Math.abs(crabBulletTarget[1][crab] - crabBulletPos[1][crab]));
                }
                // It also ends on a blocking tile or when it leaves the region 88 px wider and 110
                // px taller around the view.
                if (isBlockingTile(tileTypeAt(crabBulletPos[0][crab], crabBulletPos[1][crab])) || !rectOverlaps(cameraX - 88, cameraY - 110, 352, 440, crabBulletPos[0][crab] - 4, crabBulletPos[1][crab] - 4, 8, 8)) {
                    crabBulletActive[crab] = false;
                }
            }
            if (soldiercrabHp[crab] > 0) {
                if (!soldiercrabActive[crab]) {
                    if (rectOverlaps(cameraX - 88, cameraY - 110, 352, 440, soldiercrabs[0][crab] - spriteSizes[0][3] / 2, soldiercrabs[1][crab] - spriteSizes[1][3], spriteSizes[0][3], spriteSizes[1][3])) {
                        soldiercrabActive[crab] = true;
                    }
                } else {
                    // Every 2 seconds the crab switches between pose 2 and walking, and leaving
                    // pose 2 resets the shared cooldown to 10. Times start at 0, so an awakened
                    // crab takes pose 2 on its first tick.
                    if (System.currentTimeMillis() - soldiercrabTimes[crab] > 2000L) {
                        soldiercrabTimes[crab] = System.currentTimeMillis();
                        if (soldiercrabFrames[crab] != 2) {
                            soldiercrabFrames[crab] = 2;
                        } else {
                            soldiercrabFrames[crab] = 0;
                            crabFireCooldown = 10;
                        }
                    }
                    if (soldiercrabFrames[crab] != 2) {
                        soldiercrabFrames[crab] = (byte) (++soldiercrabFrames[crab] % 2);
                        // Only a walking crab with no bullet in flight counts the cooldown down.
                        if (!crabBulletActive[crab]) {
                            if (--crabFireCooldown == 0) {
                                crabFireCooldown = 10;
                                crabBulletActive[crab] = true;
                                // Fires from 5 px on the player's side and 3 px above the crab's
                                // base, at the player's centre as it is now.
                                if (soldiercrabs[0][crab] > player.getX()) {
                                    crabBulletPos[0][crab] = (short) (soldiercrabs[0][crab] - 5);
                                } else {
                                    crabBulletPos[0][crab] = (short) (soldiercrabs[0][crab] + 5);
                                }
                                crabBulletPos[1][crab] = (short) (soldiercrabs[1][crab] - 3);
                                crabBulletTarget[0][crab] = (short) (player.getX() + spriteSizes[0][0] / 2);
                                crabBulletTarget[1][crab] = (short) (player.getY() + spriteSizes[1][0] / 2);
                                // A target more than half the screen width away across cancels the
                                // shot at once.
                                if (Math.abs(crabBulletPos[0][crab] - crabBulletTarget[0][crab]) > getWidth() / 2) {
                                    crabBulletActive[crab] = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the level's boss when the camera reaches the map's right end (and, on level 3, its
     * bottom too), then while the fight lasts keeps the normal enemy groups removed.
     */
    private void setupBossEncounter() {
        switch (level) {
            case 1 :
                // The test is exact equality with the last camera x, mapWidth * 16 - 176.
                if (cameraX == mapWidth * 16 - 176 && !bossActive) {
                    bossActive = true;
                    // Level 1 arena: the last two screens across and the full map height.
                    bossBounds[0] = (short) (mapWidth * 16 - 352);
                    bossBounds[1] = (short) (mapWidth * 16 - 176);
                    bossBounds[2] = 0;
                    bossBounds[3] = (short) (mapHeight * 16 - 220);
                    // The boss starts at the map's last pixel column, half way down, heading left
                    // at 0 to 6 px a tick with a vertical speed of -6 to 6.
                    bossX = (short) (mapWidth * 16 - 1);
                    bossY = (short) (mapHeight * 16 / 2);
                    bossDx = (byte) -Math.abs(nextRandom() % 4 + 3);
                    bossDy = (byte) (nextRandom() % 7);
                    // 150 hit points is 15 hits of 10.
                    bossHp = 150;
                    bossState = 0;
                    bossTimer = 0;
                    // Three fresh fish slots, all zero, for updateBoss to spawn from the right
                    // edge every 10 seconds each.
                    eatmanFish = new short[2][3];
                    eatmanPos = new short[2][eatmanFish[0].length];
                    eatmanTimes = new long[eatmanFish[0].length];
                    eatmanActive = new boolean[eatmanFish[0].length];
                    eatmanDirs = new byte[eatmanFish[0].length];
                }
                break;
            case 2 :
                if (cameraX == mapWidth * 16 - 176 && !bossActive) {
                    bossActive = true;
                    // Fixed arena for level 2: x 640 to 768 + 176 = 944 and y 0 to 256 + 220 =
                    // 476.
                    bossBounds[0] = 640;
                    bossBounds[1] = 768;
                    bossBounds[2] = 0;
                    bossBounds[3] = 256;
                    bossX = (short) (mapWidth * 16 - 1);
                    bossY = 88;
                    bossDx = (byte) -Math.abs(nextRandom() % 4 + 3);
                    bossDy = (byte) (nextRandom() % 7);
                    bossHp = 200;
                    bossState = 0;
                    bossTimer = 0;
                    System.out.println("ss" + (mapWidth * 16 - 1) + " " + 180);
                }
                break;
            case 3 :
                // Level 3 waits for both camera axes to reach the map's bottom-right corner; its
                // arena is that single screen, since min and max are equal on each axis.
                if (cameraX == mapWidth * 16 - 176 && cameraY == mapHeight * 16 - 220 && !bossActive) {
                    shellsDisabled = true;
                    bossActive = true;
                    bossBounds[0] = (short) (mapWidth * 16 - 176);
                    bossBounds[1] = (short) (mapWidth * 16 - 176);
                    bossBounds[2] = (short) (mapHeight * 16 - 220);
                    bossBounds[3] = (short) (mapHeight * 16 - 220);
                    bossX = (short) (mapWidth * 16 - 1);
                    bossY = (short) (mapHeight * 16 - 32);
                    bossHeadX = (short) (bossX + 5);
                    // The head starts at its home on the body.
                    bossHeadY = (short) (bossY - spriteSizes[1][10] + 4);
                    // Slides in at 3 px a tick; updateBoss stops it 35 px from the map's right
                    // end.
                    bossDx = -3;
                    bossDy = 0;
                    bossHp = 300;
                    bossState = 0;
                    bossTimer = 0;
                    eatmanFish = new short[2][3];
                    eatmanPos = new short[2][eatmanFish[0].length];
                    eatmanTimes = new long[eatmanFish[0].length];
                    eatmanActive = new boolean[eatmanFish[0].length];
                    eatmanDirs = new byte[eatmanFish[0].length];
                    spawnBubbles = false;
                    rainActive = false;
                }
                break;
            default :
                break;
        }
        if (bossActive) {
            // Runs on every tick of the fight; a nulled group stops being updated, drawn and
            // checked. Levels 1 and 3 keep eatmanFish for the boss's own fish.
            seaflowers = null;
            if (level == 2) {
                eatmanFish = null;
            }
            arrowfish = null;
            octopus = null;
            soldiercrabs = null;
        }
    }

    /**
     * Advances the current level's boss by one tick, then moves the fight's fish and projectiles.
     * Each level is a state machine on bossState, with bossTimer counting ticks within a phase.
     */
    private void updateBoss() {
        switch (level) {
            case 1 :
                // Level 1: 0 roams for 50 ticks, 1 swims out of the arena, 2 charges back across
                // it, then 0 again from the far side.
                bossAnimFrame = (byte) (++bossAnimFrame % 2);
                switch (bossState) {
                    case 0 : {
                        bossDamage = 10;
                        boolean hit = false;
                        bossX += bossDx;
                        bossY += bossDy;
                        // Six probe points, the four corners and the top and bottom middles of the
                        // boss cell; if any is on a blocking tile the step is undone.
                        if (isBlockingTile(tileTypeAt(bossX, bossY)) || isBlockingTile(tileTypeAt(bossX, bossY + spriteSizes[1][4])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][4], bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][4], bossY + spriteSizes[1][4])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][4] / 2, bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][4] / 2, bossY + spriteSizes[1][4]))) {
                            bossX -= bossDx;
                            bossY -= bossDy;
                            hit = true;
                        }
                        // A random course, each axis -6 to 6, every 10 ticks.
                        if (++bossTimer % 10 == 0) {
                            bossDx = (byte) (nextRandom() % 7);
                            bossDy = (byte) (nextRandom() % 7);
                        }
                        // While the boss overlaps the arena across, leaving it above or below
                        // flips y; leaving it across flips x.
                        if (bossX + spriteSizes[0][4] >= bossBounds[0] && bossX <= bossBounds[1] + 176) {
                            if (bossY + spriteSizes[1][4] < bossBounds[2] || bossY > bossBounds[3] + 220) {
                                bossDy = (byte) -bossDy;
                            }
                        } else {
                            bossDx = (byte) -bossDx;
                        }
                        if (hit) {
                            bossDx = (byte) (nextRandom() % 7);
                            bossDy = (byte) (nextRandom() % 7);
                        }
                        if (bossTimer == 50) {
                            bossState = 1;
                            bossTimer = 0;
                            // chooseBossVelocity heads left when the boss is left of the middle of
                            // bossBounds[0] and [1], else right.
                            chooseBossVelocity();
                        }
                        break;
                    }
                    case 1 : {
                        boolean hit = false;
                        bossX += bossDx;
                        bossY += bossDy;
                        if (isBlockingTile(tileTypeAt(bossX, bossY)) || isBlockingTile(tileTypeAt(bossX, bossY + spriteSizes[1][4])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][4], bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][4], bossY + spriteSizes[1][4])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][4] / 2, bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][4] / 2, bossY + spriteSizes[1][4]))) {
                            bossX -= bossDx;
                            bossY -= bossDy;
                            hit = true;
                        }
                        // In the left half it keeps heading left at 0 to 4 px a tick, rerolled
                        // every 10 ticks or on a hit; in the right half it heads right at 0 to 6,
                        // rerolled every 100 ticks or on a hit.
                        if (bossX < (bossBounds[0] + bossBounds[1]) / 2) {
                            if (++bossTimer % 10 == 0 || hit) {
                                bossDx = (byte) -Math.abs(nextRandom() % 3 + 2);
                                bossDy = (byte) (nextRandom() % 5);
                            }
                        } else if (++bossTimer % 100 == 0 || hit) {
                            bossDx = (byte) Math.abs(nextRandom() % 4 + 3);
                            bossDy = (byte) (nextRandom() % 7);
                        }
                        // Once fully outside the arena across, it charges: the straight style at
                        // 12 px a tick toward the arena, the zigzag style at 10 px from y 130,
                        // starting upward at 8 px a tick.
                        if (bossX + spriteSizes[0][4] >= bossBounds[0] && bossX <= bossBounds[1] + 176) {
                            if (bossY + spriteSizes[1][4] < bossBounds[2] || bossY > bossBounds[3] + 220) {
                                bossDy = (byte) -bossDy;
                            }
                        } else if (!bossFlip) {
                            bossState = 2;
                            bossTimer = 0;
                            if (bossX + spriteSizes[0][4] / 2 < bossBounds[0]) {
                                bossDx = 12;
                            } else {
                                bossDx = -12;
                            }
                        } else {
                            bossState = 2;
                            bossTimer = 0;
                            if (bossX + spriteSizes[0][4] < bossBounds[0]) {
                                bossDx = 10;
                                bossDy = 0;
                            } else {
                                bossDx = -10;
                                bossDy = 0;
                            }
                            bossDy = -8;
                            bossY = 130;
                        }
                        break;
                    }
                    case 2 :
                        // The straight charge wobbles by -2 to 2 px in y each tick.
                        if (!bossFlip) {
                            bossDamage = 20;
                            bossX += bossDx;
                            bossY += nextRandom() % 3;
                        } else {
                            bossDamage = 20;
                            bossX += bossDx;
                            bossY += bossDy;
                            // The zigzag flips y every 10 ticks.
                            if (++bossTimer % 10 == 0) {
                                bossDy = (byte) -bossDy;
                            }
                        }
                        // Past the far side of the arena the charge ends: the boss re-enters from
                        // the edge it left by, at a random speed in state 0, and the charge style
                        // toggles.
                        if (bossX + spriteSizes[0][4] < bossBounds[0] && bossDx < 0 || bossX > bossBounds[1] + 176 && bossDx > 0) {
                            bossState = 0;
                            bossFlip = !bossFlip;
                            bossTimer = 0;
                            if (bossDx < 0) {
                                bossDx = (byte) Math.abs(nextRandom() % 4 + 3);
                                bossDy = (byte) (nextRandom() % 7);
                                bossX = (short) (bossBounds[0] - spriteSizes[0][4] + 1);
                            } else {
                                bossDx = (byte) -Math.abs(nextRandom() % 4 + 3);
                                bossDy = (byte) (nextRandom() % 7);
                                bossX = (short) (bossBounds[1] + 176 - 1);
                            }
                        }
                        // A blocking tile during the charge undoes the step, picks a random
                        // course, and also returns to state 0 with the style toggled.
                        if (!(isBlockingTile(tileTypeAt(bossX, bossY)) || isBlockingTile(tileTypeAt(bossX, bossY + spriteSizes[1][4])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][4], bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][4], bossY + spriteSizes[1][4])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][4] / 2, bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][4] / 2, bossY + spriteSizes[1][4])))) {
                            break;
                        }
                        bossX -= bossDx;
                        bossY -= bossDy;
                        bossDx = (byte) (nextRandom() % 7);
                        bossDy = (byte) (nextRandom() % 7);
                        bossState = 0;
                        bossFlip = !bossFlip;
                        bossTimer = 0;
                        break;
                    default :
                        break;
                }
                break;
            case 2 :
                // Level 2 cycle: slow roam (0), two aimed lunges (1, 2), swim out (3), beam (4),
                // roam (5), swim out (6), charge across at 15 (7), roam (8), three aimed lunges (9
                // to 11), swim out (12), two bullet fans while bobbing (13, 14), beam (15), back
                // to 0.
                bossAnimFrame = (byte) (++bossAnimFrame % 2);
                switch (bossState) {
                    case 0 :
                        bossDamage = 10;
                        swimBossSlow();
                        // swimBossSlow raises bossTimer, so this phase lasts 50 ticks.
                        if (bossTimer == 50) {
                            bossState = 1;
                            bossTimer = 0;
                            aimBossAtPlayer();
                        }
                        break;
                    case 1 :
                        bossDamage = 15;
                        swimBossIdle();
                        // Attack phases show cell 2 in place of 0.
                        if (bossAnimFrame == 0) {
                            bossAnimFrame = 2;
                        }
                        if (++bossTimer % 5 == 0) {
                            bossState = 2;
                            bossTimer = 0;
                            aimBossAtPlayer();
                        }
                        break;
                    case 2 :
                        swimBossIdle();
                        if (bossAnimFrame == 0) {
                            bossAnimFrame = 2;
                        }
                        if (++bossTimer % 5 == 0) {
                            bossState = 3;
                            bossTimer = 0;
                            chooseBossVelocity();
                        }
                        break;
                    case 3 :
                        bossDamage = 10;
                        swimBossFast();
                        if (bossAnimFrame == 0) {
                            bossAnimFrame = 2;
                        }
                        // This phase's arena test uses [1] + 128 as the right edge.
                        if (bossX >= bossBounds[0] && bossX + spriteSizes[0][4] <= bossBounds[1] + 128) {
                            if (bossY + spriteSizes[1][4] < bossBounds[2] || bossY > bossBounds[3] + 220) {
                                bossDy = (byte) -bossDy;
                            }
                        } else {
                            // Outside the arena the boss stops to beam inward: 1 px a tick toward
                            // the arena and 2 px a tick toward y 100.
                            bossState = 4;
                            bossTimer = 0;
                            if (bossX < bossBounds[0]) {
                                bossDx = 1;
                            } else {
                                bossDx = -1;
                            }
                            if (bossY + spriteSizes[1][7] < 100) {
                                bossDy = 2;
                            } else {
                                bossDy = -2;
                            }
                            bossAttacking = true;
                        }
                        break;
                    case 4 :
                        bossY += bossDy;
                        bossFrame = (byte) (++bossFrame % 2);
                        // Bobs between y 48 and a bottom edge of 160 while the beam is out, for 20
                        // ticks.
                        if (bossY < 48 || bossY + spriteSizes[1][7] > 160) {
                            bossDy = (byte) -bossDy;
                        }
                        if (++bossTimer % 20 == 0) {
                            bossState = 5;
                            bossAttacking = false;
                            bossDx = (byte) (nextRandom() % 7);
                            bossDy = (byte) (nextRandom() % 7);
                            bossTimer = 0;
                        }
                        break;
                    case 5 :
                        swimBossSlow();
                        if (++bossTimer % 50 == 0) {
                            bossState = 6;
                            bossTimer = 0;
                            chooseBossVelocity();
                        }
                        break;
                    case 6 :
                        swimBossFast();
                        if (bossX + spriteSizes[0][7] >= bossBounds[0] && bossX <= bossBounds[1] + 128) {
                            if (bossY + spriteSizes[1][7] < bossBounds[2] || bossY > bossBounds[3] + 220) {
                                bossDy = (byte) -bossDy;
                            }
                        } else {
                            bossState = 7;
                            bossTimer = 0;
                            if (bossX + spriteSizes[0][7] < bossBounds[0]) {
                                bossDx = 15;
                            } else {
                                bossDx = -15;
                            }
                        }
                        break;
                    case 7 :
                        bossDamage = 20;
                        bossX += bossDx;
                        bossY += nextRandom() % 3;
                        // As on level 1, a charge past the far side re-enters from that edge at a
                        // random speed; here it goes on to phase 8.
                        if (bossX + spriteSizes[0][7] < bossBounds[0] && bossDx < 0 || bossX > bossBounds[1] + 128 && bossDx > 0) {
                            bossState = 8;
                            bossTimer = 0;
                            if (bossDx < 0) {
                                bossDx = (byte) Math.abs(nextRandom() % 4 + 3);
                                bossDy = (byte) (nextRandom() % 7);
                                bossX = (short) (bossBounds[0] - spriteSizes[0][7] + 1);
                            } else {
                                bossDx = (byte) -Math.abs(nextRandom() % 4 + 3);
                                bossDy = (byte) (nextRandom() % 7);
                                bossX = (short) (bossBounds[1] + 176 - 1);
                            }
                        }
                        if (!(isBlockingTile(tileTypeAt(bossX, bossY)) || isBlockingTile(tileTypeAt(bossX, bossY + spriteSizes[1][7])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7], bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7], bossY + spriteSizes[1][7])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7] / 2, bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7] / 2, bossY + spriteSizes[1][7])))) {
                            break;
                        }
                        bossX -= bossDx;
                        bossY -= bossDy;
                        bossDx = (byte) (nextRandom() % 7);
                        bossDy = (byte) (nextRandom() % 7);
                        bossState = 8;
                        bossTimer = 0;
                        break;
                    case 8 :
                        bossDamage = 10;
                        swimBossSlow();
                        if (++bossTimer % 30 == 0) {
                            bossState = 9;
                            bossTimer = 0;
                            aimBossAtPlayer();
                        }
                        break;
                    case 9 :
                        bossDamage = 15;
                        swimBossIdle();
                        if (++bossTimer % 5 == 0) {
                            bossState = 10;
                            bossTimer = 0;
                            aimBossAtPlayer();
                        }
                        break;
                    case 10 :
                        swimBossIdle();
                        if (++bossTimer % 5 == 0) {
                            bossState = 11;
                            bossTimer = 0;
                            aimBossAtPlayer();
                        }
                        break;
                    case 11 :
                        swimBossIdle();
                        if (++bossTimer % 5 == 0) {
                            bossState = 12;
                            bossTimer = 0;
                            chooseBossVelocity();
                        }
                        break;
                    case 12 :
                        bossDamage = 10;
                        swimBossFast();
                        if (bossX >= bossBounds[0] && bossX + spriteSizes[0][4] <= bossBounds[1] + 128) {
                            if (bossY + spriteSizes[1][4] < bossBounds[2] || bossY > bossBounds[3] + 128) {
                                bossDy = (byte) -bossDy;
                            }
                        } else {
                            bossState = 13;
                            bossTimer = 0;
                            // Entering the fan phase fires all four bullets from the boss's front
                            // at y + 4, and bossDx is set to 1 or -1 toward the arena, which gives
                            // the bullets their direction.
                            for (int bullet = 0; bullet < bossBulletActive.length; bullet++) {
                                bossBulletActive[bullet] = true;
                            }
                            if (bossX < bossBounds[0]) {
                                bossDx = 1;
                                for (int bullet = 0; bullet < bossBulletPos[0].length; bullet++) {
                                    bossBulletPos[0][bullet] = (short) (bossX + spriteSizes[0][7]);
                                    bossBulletPos[1][bullet] = (short) (bossY + 4);
                                }
                            } else {
                                bossDx = -1;
                                for (int bullet = 0; bullet < bossBulletPos[0].length; bullet++) {
                                    bossBulletPos[0][bullet] = bossX;
                                    bossBulletPos[1][bullet] = (short) (bossY + 4);
                                }
                            }
                            if (bossY + spriteSizes[1][7] < 100) {
                                bossDy = 3;
                            } else {
                                bossDy = -3;
                            }
                        }
                        break;
                    case 13 :
                        bossY += bossDy;
                        if (bossY < 48 || bossY + spriteSizes[1][7] > 160) {
                            bossDy = (byte) -bossDy;
                        }
                        // After 35 ticks a second fan fires the same way.
                        if (++bossTimer % 35 == 0) {
                            bossState = 14;
                            bossTimer = 0;
                            for (int bullet = 0; bullet < bossBulletActive.length; bullet++) {
                                bossBulletActive[bullet] = true;
                            }
                            if (bossX < bossBounds[0]) {
                                bossDx = 1;
                                for (int bullet = 0; bullet < bossBulletPos[0].length; bullet++) {
                                    bossBulletPos[0][bullet] = (short) (bossX + spriteSizes[0][7]);
                                    bossBulletPos[1][bullet] = (short) (bossY + 4);
                                }
                            } else {
                                bossDx = -1;
                                for (int bullet = 0; bullet < bossBulletPos[0].length; bullet++) {
                                    bossBulletPos[0][bullet] = bossX;
                                    bossBulletPos[1][bullet] = (short) (bossY + 4);
                                }
                            }
                        }
                        break;
                    case 14 :
                        bossY += bossDy;
                        if (bossAnimFrame == 0) {
                            bossAnimFrame = 2;
                        }
                        if (bossY < 48 || bossY + spriteSizes[1][7] > 160) {
                            bossDy = (byte) -bossDy;
                        }
                        if (++bossTimer % 35 == 0) {
                            bossState = 15;
                            bossTimer = 0;
                            if (bossY + spriteSizes[1][7] < 100) {
                                bossDy = 2;
                            } else {
                                bossDy = -2;
                            }
                            // After the second fan's 35 ticks the beam comes out, then phase 15
                            // returns to 0.
                            bossAttacking = true;
                        }
                        break;
                    case 15 :
                        bossY += bossDy;
                        bossFrame = (byte) (++bossFrame % 2);
                        if (bossY < 48 || bossY + spriteSizes[1][7] > 160) {
                            bossDy = (byte) -bossDy;
                        }
                        if (++bossTimer % 20 == 0) {
                            bossState = 0;
                            bossAttacking = false;
                            bossDx = (byte) (nextRandom() % 7);
                            bossDy = (byte) (nextRandom() % 7);
                            bossTimer = 0;
                        }
                        break;
                    default :
                        break;
                }
                break;
            case 3 :
                // Level 3: 0 slides the body in, then phases 1 to 12 alternate volleys and
                // scripted barrages with three head dashes (2 to 4, 6 to 8, 10 to 12), each going
                // out, beaming and returning home.
                switch (bossState) {
                    case 0 :
                        // Stops exactly 35 px from the map's right end; a body already there goes
                        // straight to phase 1.
                        bossX = bossX + bossDx > mapWidth * 16 - 35 ? (short) (bossX + bossDx) : (short) (mapWidth * 16 - 35);
                        bossHeadX = (short) (bossX + 5);
                        if (bossX == mapWidth * 16 - 35) {
                            bossState = 1;
                            bossTimer = 0;
                            spawnFlag = true;
                        }
                        break;
                    case 1 :
                        bossDamage = 20;
                        bossTimer++;
                        if (bossTimer == 10) {
                            // Ticks 10 to 13 fire aimed bullets 0 to 3; the first sets the shared
                            // velocity.
                            fireAimedBullet(0);
                        } else if (bossTimer >= 11 && bossTimer <= 13) {
                            fireAimedBullet(bossTimer - 10);
                        } else if (bossTimer == 15) {
                            spawnFlag = true;
                        } else if (bossTimer == 35) {
                            bossState = 2;
                            bossTimer = 0;
                            // Captures the player's centre y for the dash.
                            targetY = (short) (player.getY() + spriteSizes[1][0] / 2);
                        }
                        break;
                    case 2 :
                        bossTimer++;
                        chaseBossHead();
                        // The head is lined up once it sits 5 px below targetY; the beam then bobs
                        // it 2 px a tick toward the arena's middle.
                        if (targetY + 5 == bossHeadY) {
                            bossState = 3;
                            bossTimer = 0;
                            bossAttacking = true;
                            if (bossHeadY < bossBounds[2] + 110) {
                                headVelY = 2;
                            } else {
                                headVelY = -2;
                            }
                        }
                        break;
                    case 3 :
                        bossHeadY += headVelY;
                        bossFrame = (byte) (++bossFrame % 2);
                        // The head bounces when its cell leaves the arena above or its bottom
                        // passes the arena's lower edge.
                        if (bossHeadY + spriteSizes[1][11] < bossBounds[2] || bossHeadY > bossBounds[3] + 220) {
                            headVelY = (byte) -headVelY;
                        }
                        if (++bossTimer % 20 == 0) {
                            bossState = 4;
                            bossAttacking = false;
                            bossTimer = 0;
                        }
                        break;
                    case 4 :
                        moveBossHead();
                        // Counts only once the head is home: fans at home ticks 1 and 15, then at
                        // 18 fish spawn and shrimp start from the right.
                        if (bossHeadY == bossY - spriteSizes[1][10] + 4 && bossHeadX == bossX + 5) {
                            bossTimer++;
                            if (bossTimer == 1 || bossTimer == 15) {
                                fireHeadBullets();
                            } else if (bossTimer == 18) {
                                spawnFlag = true;
                                bossState = 5;
                                bossTimer = 0;
                                spawnBubbles = true;
                                side = 1;
                            }
                        }
                        break;
                    case 5 :
                        bossTimer++;
                        // Fish at tick 15, an aimed volley at 35 to 38, and after tick 45 shrimp
                        // stop and the next dash is aimed.
                        if (bossTimer == 15) {
                            spawnFlag = true;
                        } else if (bossTimer >= 35 && bossTimer <= 38) {
                            fireAimedBullet(bossTimer - 35);
                        } else if (bossTimer > 45) {
                            spawnBubbles = false;
                            bossState = 6;
                            bossTimer = 0;
                            targetY = (short) (player.getY() + spriteSizes[1][0] / 2);
                        }
                        break;
                    case 6 :
                        bossTimer++;
                        chaseBossHead();
                        if (targetY + 5 == bossHeadY) {
                            bossState = 7;
                            bossTimer = 0;
                            bossAttacking = true;
                            if (bossHeadY < bossBounds[2] + 110) {
                                headVelY = 2;
                            } else {
                                headVelY = -2;
                            }
                        }
                        break;
                    case 7 :
                        bossHeadY += headVelY;
                        bossFrame = (byte) (++bossFrame % 2);
                        if (bossHeadY + spriteSizes[1][11] < bossBounds[2] || bossHeadY > bossBounds[3] + 220) {
                            headVelY = (byte) -headVelY;
                        }
                        if (++bossTimer % 20 == 0) {
                            bossState = 8;
                            bossAttacking = false;
                            bossTimer = 0;
                            spawnFlag = true;
                        }
                        break;
                    case 8 :
                        moveBossHead();
                        if (bossHeadY == bossY - spriteSizes[1][10] + 4 && bossHeadX == bossX + 5) {
                            bossState = 9;
                            bossTimer = 0;
                        }
                        break;
                    case 9 :
                        // Scripted barrage by tick: fan 5, volley 20 to 23, rain 40 to 70, fish
                        // and volley 70 to 73, right-side shrimp 80 to 125, fish 90, fan 110,
                        // volley 130 to 133, left-side shrimp 160 to 205, fan 165, fish 170, rain
                        // 205 to 235, then the third dash.
                        bossTimer++;
                        if (bossTimer == 5) {
                            fireHeadBullets();
                        } else if (bossTimer >= 20 && bossTimer <= 23) {
                            fireAimedBullet(bossTimer - 20);
                        } else if (bossTimer == 40) {
                            rainActive = true;
                            rainCount = 0;
                        } else if (bossTimer == 70) {
                            rainActive = false;
                            spawnFlag = true;
                            fireAimedBullet(0);
                        } else if (bossTimer >= 71 && bossTimer <= 73) {
                            fireAimedBullet(bossTimer - 70);
                        } else if (bossTimer == 80) {
                            spawnBubbles = true;
                            side = 1;
                        } else if (bossTimer == 90) {
                            spawnFlag = true;
                        } else if (bossTimer == 110) {
                            fireHeadBullets();
                        } else if (bossTimer == 125) {
                            spawnBubbles = false;
                        } else if (bossTimer >= 130 && bossTimer <= 133) {
                            fireAimedBullet(bossTimer - 130);
                        } else if (bossTimer == 160) {
                            spawnBubbles = true;
                            side = 0;
                        } else if (bossTimer == 165) {
                            fireHeadBullets();
                        } else if (bossTimer == 170) {
                            spawnFlag = true;
                        } else if (bossTimer == 205) {
                            spawnBubbles = false;
                            rainActive = true;
                            rainCount = 0;
                        } else if (bossTimer == 235) {
                            rainActive = false;
                            bossState = 10;
                            bossTimer = 0;
                            targetY = (short) (player.getY() + spriteSizes[1][0] / 2);
                            spawnFlag = true;
                        }
                        break;
                    case 10 :
                        bossTimer++;
                        chaseBossHead();
                        if (targetY + 5 == bossHeadY) {
                            bossState = 11;
                            bossTimer = 0;
                            bossAttacking = true;
                            if (bossHeadY < bossBounds[2] + 110) {
                                headVelY = 2;
                            } else {
                                headVelY = -2;
                            }
                        }
                        break;
                    case 11 :
                        bossHeadY += headVelY;
                        bossFrame = (byte) (++bossFrame % 2);
                        if (bossHeadY + spriteSizes[1][11] < bossBounds[2] || bossHeadY > bossBounds[3] + 220) {
                            headVelY = (byte) -headVelY;
                        }
                        if (++bossTimer % 20 == 0) {
                            bossState = 12;
                            bossAttacking = false;
                            bossTimer = 0;
                        }
                        break;
                    case 12 :
                        moveBossHead();
                        if (bossHeadY == bossY - spriteSizes[1][10] + 4 && bossHeadX == bossX + 5) {
                            // Back home, it loops to 0, which passes straight on to 1.
                            bossState = 0;
                            bossTimer = 0;
                        }
                        break;
                    default :
                        break;
                }
                break;
            default :
                break;
        }
        // Boss-fight fish always swim left 3 px a tick and end when their trailing strip leaves
        // the arena widened by 176 px on the right, or when they hit a blocking tile.
        if (eatmanFish != null) {
            for (int eatman = 0; eatman < eatmanFish[0].length; eatman++) {
                if (eatmanActive[eatman]) {
                    eatmanPos[0][eatman] -= 3;
                    if (!rectOverlaps(bossBounds[0], bossBounds[2], bossBounds[1] - bossBounds[0] + 352, bossBounds[3] - bossBounds[2] + 220, eatmanPos[0][eatman] + spriteSizes[0][6] / 2 - 3, eatmanPos[1][eatman] - spriteSizes[1][6], 3, spriteSizes[1][6]) || isBlockingTile(tileTypeAt(eatmanPos[0][eatman], eatmanPos[1][eatman] - spriteSizes[1][6] / 2))) {
                        eatmanActive[eatman] = false;
                    }
                } else if (level == 3 && spawnFlag) {
                    // Level 3 spawns every free slot on a spawnFlag tick, 0 to 49 px past the
                    // map's right end and within 49 px of 110 px above the map's bottom.
                    eatmanActive[eatman] = true;
                    eatmanDirs[eatman] = 1;
                    eatmanPos[0][eatman] = (short) (mapWidth * 16 + Math.abs(nextRandom() % 50));
                    eatmanPos[1][eatman] = (short) (mapHeight * 16 - 110 + (nextRandom() + nextRandom()) % 50);
                } else if (level == 1) {
                    // Level 1 spawns each free slot 10 seconds after its last spawn, around half
                    // the map height.
                    long currentTime = System.currentTimeMillis();
                    if (!eatmanActive[eatman] && currentTime - eatmanTimes[eatman] > 10000L) {
                        eatmanTimes[eatman] = currentTime;
                        eatmanPos[0][eatman] = (short) (mapWidth * 16 + Math.abs(nextRandom() % 50));
                        eatmanPos[1][eatman] = (short) (mapHeight * 16 / 2 + (nextRandom() + nextRandom()) % 50);
                        eatmanActive[eatman] = true;
                        eatmanDirs[eatman] = 1;
                    }
                }
            }
            // spawnFlag lasts one tick.
            if (spawnFlag) {
                spawnFlag = false;
            }
        }
        if (level == 2) {
            for (int bullet = 0; bullet < bossBulletActive.length; bullet++) {
                if (bossBulletActive[bullet]) {
                    // Each bullet moves bossDx * row 0 across, so its direction follows the boss's
                    // current x speed.
                    bossBulletPos[0][bullet] += bossDx * bossBulletVel[0][bullet];
                    bossBulletPos[1][bullet] += bossBulletVel[1][bullet];
                    if (isBlockingTile(tileTypeAt(bossBulletPos[0][bullet], bossBulletPos[1][bullet]))) {
                        bossBulletActive[bullet] = false;
                    }
                    // A bullet ends on a blocking tile or once its 8 px box is wholly outside the
                    // arena.
                    if (!rectOverlaps(bossBounds[0], bossBounds[2], bossBounds[1] - bossBounds[0] + 176, bossBounds[3] - bossBounds[2] + 220, bossBulletPos[0][bullet] - 4, bossBulletPos[1][bullet] - 4, 8, 8)) {
                        bossBulletActive[bullet] = false;
                    }
                }
            }
        }
        if (level == 3) {
            updateShrimps();
            updateRain();
            for (int head = 0; head < headBulletActive.length; head++) {
                if (headBulletActive[head]) {
                    // Head fans fly left, with the x speeds negated.
                    headBulletPos[0][head] += -bossBulletVel[0][head];
                    headBulletPos[1][head] += bossBulletVel[1][head];
                    if (isBlockingTile(tileTypeAt(headBulletPos[0][head], headBulletPos[1][head]))) {
                        headBulletActive[head] = false;
                    }
                    if (!rectOverlaps(bossBounds[0], bossBounds[2], bossBounds[1] - bossBounds[0] + 176, bossBounds[3] - bossBounds[2] + 220, headBulletPos[0][head] - 4, headBulletPos[1][head] - 4, 8, 8)) {
                        headBulletActive[head] = false;
                    }
                }
            }
            for (int aimed = 0; aimed < aimedBulletActive.length; aimed++) {
                if (aimedBulletActive[aimed]) {
                    aimedBulletPos[0][aimed] += aimedVelX;
                    aimedBulletPos[1][aimed] += aimedVelY;
                    if (isBlockingTile(tileTypeAt(aimedBulletPos[0][aimed], aimedBulletPos[1][aimed]))) {
                        aimedBulletActive[aimed] = false;
                    }
                    if (!rectOverlaps(bossBounds[0], bossBounds[2], bossBounds[1] - bossBounds[0] + 176, bossBounds[3] - bossBounds[2] + 220, aimedBulletPos[0][aimed] - 4, aimedBulletPos[1][aimed] - 4, 8, 8)) {
                        aimedBulletActive[aimed] = false;
                    }
                }
            }
        }
    }

    /**
     * Spawns and moves level 3 shrimp. Each of 8 lanes fills its 4 slots in order; a slot follows
     * once the one before it is more than a fifth of the arena width in from the entry edge, and
     * slot 0 starts an empty lane with a one in three chance per tick.
     */
    private void updateShrimps() {
        if (spawnBubbles) {
            for (int lane = 0; lane < shrimpActive[0].length; lane++) {
                for (int slot = 0; slot < shrimpActive.length; slot++) {
                    // roll is drawn for every slot but only slot 0 uses it.
                    int roll = Math.abs(nextRandom()) % 100;
                    if (!shrimpActive[slot][lane] && slot == 0) {
                        boolean laneBusy = false;
                        for (int other = 1; other < shrimpActive.length; other++) {
                            if (shrimpActive[other][lane]) {
                                laneBusy = true;
                            }
                        }
                        if (!laneBusy) {
                            if (roll % 3 == 0) {
                                spawnShrimp(slot, lane);
                            }
                        } else if (shrimpActive[shrimpActive.length - 1][lane]) {
                            // With the lane's last slot out, slot 0 reuses the lane once that
                            // shrimp is far enough in, so a lane can carry a steady stream.
                            boolean ready = false;
                            if (side == 1) {
                                // On level 3 the arena is 176 wide, so the gap is 176 / 5 = 35 px.
                                if (bossBounds[1] + 176 - shrimpPos[shrimpActive.length - 1][0][lane] > (bossBounds[1] - bossBounds[0] + 176) / (shrimpPos.length + 1)) {
                                    ready = true;
                                }
                            } else if (shrimpPos[shrimpActive.length - 1][0][lane] - bossBounds[0] > (bossBounds[1] - bossBounds[0] + 176) / (shrimpPos.length + 1)) {
                                ready = true;
                            }
                            if (ready) {
                                spawnShrimp(slot, lane);
                            }
                        }
                    } else if (!shrimpActive[slot][lane] && slot > 0 && shrimpActive[slot - 1][lane]) {
                        // the next one in a lane follows once the previous one has moved far enough
                        boolean ready = false;
                        if (side == 1) {
                            if (bossBounds[1] + 176 - shrimpPos[slot - 1][0][lane] > (bossBounds[1] - bossBounds[0] + 176) / (shrimpPos.length + 1)) {
                                ready = true;
                            }
                        } else if (shrimpPos[slot - 1][0][lane] - bossBounds[0] > (bossBounds[1] - bossBounds[0] + 176) / (shrimpPos.length + 1)) {
                            ready = true;
                        }
                        if (ready) {
                            spawnShrimp(slot, lane);
                        }
                    }
                }
            }
        }
        for (int lane = 0; lane < shrimpActive[0].length; lane++) {
            for (int slot = 0; slot < shrimpActive.length; slot++) {
                if (shrimpActive[slot][lane]) {
                    shrimpFrame[slot][lane] = (byte) (++shrimpFrame[slot][lane] % 2);
                    shrimpPos[slot][0][lane] += shrimpVelX[slot][lane];
                    shrimpPos[slot][1][lane] += shrimpVelY[slot][lane];
                    // Bounces inside its lane's band: with a 220 px arena, lane 2 spans 220 * 2 /
                    // 8 = 55 to 220 * 3 / 8 = 82 px below the top.
                    if (shrimpPos[slot][1][lane] < bossBounds[2] + (bossBounds[3] - bossBounds[2] + 220) * lane / shrimpPos[0][0].length || shrimpPos[slot][1][lane] > bossBounds[2] + (bossBounds[3] - bossBounds[2] + 220) * (lane + 1) / shrimpPos[0][0].length) {
                        shrimpVelY[slot][lane] = (byte) -shrimpVelY[slot][lane];
                    }
                    // Post-decrement: at 0 it picks a new vertical direction and a wait of 0 to 6
                    // ticks.
                    if (shrimpTimers[slot][lane]-- == 0) {
                        shrimpVelY[slot][lane] = nextRandom() % 2 == 0 ? (byte) -2 : (byte) 2;
                        shrimpTimers[slot][lane] = (byte) (Math.abs(nextRandom()) % 7);
                    }
                    // Ends once fully outside the arena widened by one shrimp cell on every side.
                    if (!rectOverlaps(bossBounds[0] - spriteSizes[0][13], bossBounds[2] - spriteSizes[1][13], bossBounds[1] + 176 - bossBounds[0] + spriteSizes[0][13] * 2, bossBounds[3] - bossBounds[2] + 220 + spriteSizes[1][13] * 2, shrimpPos[slot][0][lane] - spriteSizes[0][13] / 2, shrimpPos[slot][1][lane] - spriteSizes[1][13] / 2, spriteSizes[0][13], spriteSizes[1][13])) {
                        shrimpActive[slot][lane] = false;
                    }
                }
            }
        }
    }

    /**
     * Places a shrimp at the entry edge, vertically centred in its lane: with a 220 px arena, lane
     * 3 is at 220 * 3 / 8 + 220 / 16 = 82 + 13 = 95 below the top. It moves 5 to 8 px a tick
     * across and 2 up or down.
     */
    private void spawnShrimp(int slot, int lane) {
        shrimpActive[slot][lane] = true;
        shrimpPos[slot][0][lane] = side == 1 ? (short) (bossBounds[1] + 176) : bossBounds[0];
        shrimpPos[slot][1][lane] = (short) (bossBounds[2] + (bossBounds[3] - bossBounds[2] + 220) * lane / shrimpPos[0][0].length + (bossBounds[3] - bossBounds[2] + 220) / (shrimpPos[0][0].length * 2));
        shrimpVelY[slot][lane] = nextRandom() % 2 == 0 ? (byte) -2 : (byte) 2;
        if (side == 1) {
            shrimpVelX[slot][lane] = (byte) -(Math.abs(nextRandom()) % 4 + 5);
        } else {
            shrimpVelX[slot][lane] = (byte) (Math.abs(nextRandom()) % 4 + 5);
        }
        shrimpTimers[slot][lane] = (byte) (Math.abs(nextRandom()) % 7);
    }

    /**
     * While rain is on, places a new drop each tick in slots 0 to 7 and moves the others down 10
     * px a tick until they pass the arena's bottom.
     */
    private void updateRain() {
        if (!rainActive) {
            return;
        }
        if (rainCount < rainPos[0].length - 2) {
            do {
                // x is the arena's centre plus up to half its width either way, rerolled until at
                // least 30 px from the previous drop; level 3's 176 px arena gives the centre -87
                // to +87.
                rainPos[0][rainCount] = (short) (nextRandom() % ((bossBounds[1] - bossBounds[0] + 176) / 2) + (bossBounds[1] + bossBounds[0] + 176) / 2);
            } while (rainCount > 0 && Math.abs(rainPos[0][rainCount] - rainPos[0][rainCount - 1]) < 30);
            // Starts 4 px above the arena.
            rainPos[1][rainCount] = (short) (bossBounds[2] - 4);
        }
        rainCount++;
        // The newest drop waits one tick before falling.
        for (int drop = 0; drop < rainCount - 1 && drop < rainPos[0].length; drop++) {
            if (rainPos[1][drop] < bossBounds[3] + 220) {
                rainPos[1][drop] += 10;
            }
        }
    }

    /**
     * Draws placed drops still above the arena's bottom, top-left at their points.
     */
    private void drawRain(Graphics graphics) {
        for (int drop = 0; drop < rainCount && drop < rainPos[0].length; drop++) {
            if (rainPos[1][drop] < bossBounds[3] + 220) {
                graphics.drawImage(spriteImages[12], rainPos[0][drop] - cameraX, rainPos[1][drop] - cameraY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Returns the head home one axis at a time: y first at 4 px a tick, then x at 2 px a tick
     * rightward, each step clamped to land exactly so the phase tests for home can match.
     */
    private void moveBossHead() {
        if (bossHeadY != bossY - spriteSizes[1][10] + 4) {
            if (bossHeadY < bossY - spriteSizes[1][10] + 4) {
                bossHeadY = bossHeadY + 4 < bossY - spriteSizes[1][10] + 4 ? (short) (bossHeadY + 4) : (short) (bossY - spriteSizes[1][10] + 4);
                return;
            }
            bossHeadY = bossHeadY - 4 > bossY - spriteSizes[1][10] + 4 ? (short) (bossHeadY - 4) : (short) (bossY - spriteSizes[1][10] + 4);
            return;
        }
        if (bossHeadX != bossX + 5) {
            bossHeadX = bossHeadX + 2 < bossX + 5 ? (short) (bossHeadX + 2) : (short) (bossX + 5);
        }
    }

    /**
     * For bossTimer 1 to 9 the head moves 2 px left a tick, 18 px in all; after that it closes on
     * targetY + 5 at 4 px a tick, clamped to land on it.
     */
    private void chaseBossHead() {
        if (bossTimer < 10) {
            bossHeadX -= 2;
            return;
        }
        if (targetY > bossHeadY - 5) {
            bossHeadY = bossHeadY + 4 < targetY + 5 ? (short) (bossHeadY + 4) : (short) (targetY + 5);
            return;
        }
        bossHeadY = bossHeadY - 4 > targetY + 5 ? (short) (bossHeadY - 4) : (short) (targetY + 5);
    }

    /**
     * All four start together 5 px above the head's bottom-left point; their fan shape comes from
     * bossBulletVel.
     */
    private void fireHeadBullets() {
        for (int bullet = 0; bullet < headBulletActive.length; bullet++) {
            headBulletPos[0][bullet] = bossHeadX;
            headBulletPos[1][bullet] = (short) (bossHeadY - 5);
            headBulletActive[bullet] = true;
        }
    }

    /**
     * Starts bullet index at the head. Velocity is 7 px a tick along the longer axis toward the
     * player's centre, the other axis distance * 7 / longer distance: 100 left and 50 down gives
     * -7 and 50 * 7 / 100 = 3. Bullets 1 to 3 reuse it from the head's later position.
     */
    private void fireAimedBullet(int index) {
        aimedBulletActive[index] = true;
        aimedBulletPos[0][index] = bossHeadX;
        aimedBulletPos[1][index] = (short) (bossHeadY - 5);
        // only the first bullet of a volley sets the shared velocity
        if (index == 0) {
            if (Math.abs(player.getX() + spriteSizes[0][0] / 2 - aimedBulletPos[0][index]) > Math.abs(player.getY() + spriteSizes[1][0] / 2 - aimedBulletPos[1][index])) {
                aimedVelX = aimedBulletPos[0][index] > player.getX() + spriteSizes[0][0] / 2 ? (byte) -7 : (byte) 7;
                aimedVelY = (byte) ((-aimedBulletPos[1][index] + (player.getY() + spriteSizes[1][0] / 2)) * 7 / (Math.abs(aimedBulletPos[0][index] - (player.getX() + spriteSizes[0][0] / 2)) == 0 ? 1 : Math.abs(aimedBulletPos[0][index] - (player.getX() + spriteSizes[0][0] / 2))));
                return;
            }
            aimedVelY = aimedBulletPos[1][index] > player.getY() + spriteSizes[1][0] / 2 ? (byte) -7 : (byte) 7;
            aimedVelX = (byte) ((-aimedBulletPos[0][index] + (player.getX() + spriteSizes[0][0] / 2)) * 7 / (Math.abs(aimedBulletPos[1][index] - (player.getY() + spriteSizes[1][0] / 2)) == 0 ? 1 : Math.abs(aimedBulletPos[1][index] - (player.getY() + spriteSizes[1][0] / 2))));
        }
    }

    /**
     * Left of the midpoint of bossBounds[0] and [1] it heads left at 0 to 6 px a tick, otherwise
     * right; y is -6 to 6. On level 2 the midpoint is (640 + 768) / 2 = 704.
     */
    private void chooseBossVelocity() {
        if (bossX < (bossBounds[0] + bossBounds[1]) / 2) {
            bossDx = (byte) -Math.abs(nextRandom() % 4 + 3);
            bossDy = (byte) (nextRandom() % 7);
            return;
        }
        bossDx = (byte) Math.abs(nextRandom() % 4 + 3);
        bossDy = (byte) (nextRandom() % 7);
    }

    /**
     * Moves the level 2 boss, undoing blocked steps, and every 10 ticks or on a hit rerolls 0 to 6
     * px a tick toward the side of the midpoint it is on, so it keeps heading out; callers watch
     * for it leaving the arena.
     */
    private void swimBossFast() {
        boolean hit = false;
        bossX += bossDx;
        bossY += bossDy;
        if (isBlockingTile(tileTypeAt(bossX, bossY)) || isBlockingTile(tileTypeAt(bossX, bossY + spriteSizes[1][7])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7], bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7], bossY + spriteSizes[1][7])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7] / 2, bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7] / 2, bossY + spriteSizes[1][7]))) {
            bossX -= bossDx;
            bossY -= bossDy;
            hit = true;
        }
        if (bossX < (bossBounds[0] + bossBounds[1]) / 2) {
            if (++bossTimer % 10 == 0 || hit) {
                bossDx = (byte) -Math.abs(nextRandom() % 4 + 3);
                bossDy = (byte) (nextRandom() % 7);
            }
        } else if (++bossTimer % 10 == 0 || hit) {
            bossDx = (byte) Math.abs(nextRandom() % 4 + 3);
            bossDy = (byte) (nextRandom() % 7);
        }
    }

    /**
     * Roams like level 1's state 0: a random course every 10 ticks or on a hit, flipping at the
     * arena's edges. It sets bossDamage to 20, which replaces any value the calling phase set just
     * before.
     */
    private void swimBossSlow() {
        bossDamage = 20;
        boolean hit = false;
        bossX += bossDx;
        bossY += bossDy;
        if (isBlockingTile(tileTypeAt(bossX, bossY)) || isBlockingTile(tileTypeAt(bossX, bossY + spriteSizes[1][7])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7], bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7], bossY + spriteSizes[1][7])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7] / 2, bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7] / 2, bossY + spriteSizes[1][7]))) {
            bossX -= bossDx;
            bossY -= bossDy;
            hit = true;
        }
        if (++bossTimer % 10 == 0) {
            bossDx = (byte) (nextRandom() % 7);
            bossDy = (byte) (nextRandom() % 7);
        }
        if (bossX + spriteSizes[0][7] >= bossBounds[0] && bossX <= bossBounds[1] + 176) {
            if (bossY + spriteSizes[1][7] < bossBounds[2] || bossY > bossBounds[3] + 220) {
                bossDy = (byte) -bossDy;
            }
        } else {
            bossDx = (byte) -bossDx;
        }
        if (hit) {
            bossDx = (byte) (nextRandom() % 7);
            bossDy = (byte) (nextRandom() % 7);
        }
    }

    /**
     * Keeps the current course, only flipping at the arena's edges or rerolling on a hit; it
     * leaves bossTimer alone, so callers count their own ticks.
     */
    private void swimBossIdle() {
        boolean hit = false;
        bossX += bossDx;
        bossY += bossDy;
        if (isBlockingTile(tileTypeAt(bossX, bossY)) || isBlockingTile(tileTypeAt(bossX, bossY + spriteSizes[1][7])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7], bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7], bossY + spriteSizes[1][7])) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7] / 2, bossY)) || isBlockingTile(tileTypeAt(bossX + spriteSizes[0][7] / 2, bossY + spriteSizes[1][7]))) {
            bossX -= bossDx;
            bossY -= bossDy;
            hit = true;
        }
        if (bossX + spriteSizes[0][7] >= bossBounds[0] && bossX <= bossBounds[1] + 176) {
            if (bossY + spriteSizes[1][7] < bossBounds[2] || bossY > bossBounds[3] + 220) {
                bossDy = (byte) -bossDy;
            }
        } else {
            bossDx = (byte) -bossDx;
        }
        if (hit) {
            bossDx = (byte) (nextRandom() % 7);
            bossDy = (byte) (nextRandom() % 7);
        }
    }

    /**
     * Points the level 2 boss at the player: 5 px a tick along the longer axis of the gap between
     * the two centres, with the other axis derived from the gap ratio.
     */
    private void aimBossAtPlayer() {
        if (Math.abs(bossX + spriteSizes[0][7] / 2 - (player.getX() + spriteSizes[0][0] / 2)) > Math.abs(bossY + spriteSizes[1][7] / 2 - (player.getY() + spriteSizes[1][0] / 2))) {
            bossDx = bossX + spriteSizes[0][7] / 2 > player.getX() + spriteSizes[0][0] / 2 ? (byte) -5 : (byte) 5;
            bossDy = (byte) ((-bossY + spriteSizes[1][7] / 2 + (player.getY() + spriteSizes[1][0] / 2)) * 5 / (Math.abs(bossX + spriteSizes[0][7] / 2 - (player.getX() + spriteSizes[0][0] / 2)) == 0 ? 1 : Math.abs(bossX + spriteSizes[0][7] / 2 - (player.getX() + spriteSizes[0][0] / 2))));
            return;
        }
        bossDy = bossY + spriteSizes[1][7] / 2 > player.getY() + spriteSizes[1][0] / 2 ? (byte) -5 : (byte) 5;
        bossDx = (byte) ((-bossX + spriteSizes[0][7] / 2 + (player.getX() + spriteSizes[0][0] / 2)) * 5 / (Math.abs(bossY + spriteSizes[1][7] / 2 - (player.getY() + spriteSizes[1][0] / 2)) == 0 ? 1 : Math.abs(bossY + spriteSizes[1][7] / 2 - (player.getY() + spriteSizes[1][0] / 2))));
    }

    /**
     * Level 3 draws the body and head anchored BOTTOM | LEFT, then bullets, beam and
     * shrimp. Levels 1 and 2 draw one frame of the boss strip, mirrored when the boss is moving
     * left or standing still.
     */
    private void drawBoss(Graphics graphics) {
        try {
            SpriteRenderer painter = PainterFactory.getPainter(graphics);
            if (level == 3) {
                graphics.drawImage(spriteImages[10], bossX - cameraX, bossY - cameraY, Graphics.BOTTOM | Graphics.LEFT);
                if (hurtFlash > 0) {
                    // Counted down per paint, so a hit alternates the two head images over the
                    // next 10 paints.
                    hurtFlash--;
                }
                graphics.drawImage(spriteImages[hurtFlash % 2 == 0 ? 11 : 14], bossHeadX - cameraX, bossHeadY - cameraY, Graphics.BOTTOM | Graphics.LEFT);
                for (int bullet = 0; bullet < headBulletActive.length; bullet++) {
                    if (headBulletActive[bullet]) {
                        graphics.drawImage(bulletImage, headBulletPos[0][bullet] - cameraX, headBulletPos[1][bullet] - cameraY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                for (int bullet = 0; bullet < aimedBulletActive.length; bullet++) {
                    if (aimedBulletActive[bullet]) {
                        graphics.drawImage(bulletImage, aimedBulletPos[0][bullet] - cameraX, aimedBulletPos[1][bullet] - cameraY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                if (bossAttacking) {
                    // The level 3 beam always points left: the muzzle cell ends 2 px right of the
                    // head's x and the 256 by 4 beam ends 3 px left of it, with bossFrame picking
                    // each one's cell.
                    graphics.setClip(bossHeadX + 2 - cameraX - spriteSizes[0][8], bossHeadY - 10 - cameraY, spriteSizes[0][8], spriteSizes[1][8]);
                    painter.drawFrame(spriteImages[8], bossHeadX + 2 - cameraX - spriteSizes[0][8] - bossFrame * spriteSizes[0][8], bossHeadY - 10 - cameraY, Graphics.TOP | Graphics.LEFT, rotations[1]);
                    graphics.setClip(bossHeadX - 3 - cameraX - 256, bossHeadY - 10 - cameraY + 2, 256, 4);
                    graphics.drawImage(spriteImages[9], bossHeadX - 3 - cameraX - 256 - bossFrame * 256, bossHeadY - 10 - cameraY + 2, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, 176, 220);
                }
                for (int lane = 0; lane < shrimpActive[0].length; lane++) {
                    for (int slot = 0; slot < shrimpActive.length; slot++) {
                        if (shrimpActive[slot][lane]) {
                            graphics.setClip(shrimpPos[slot][0][lane] - cameraX - spriteSizes[0][13] / 2, shrimpPos[slot][1][lane] - cameraY - spriteSizes[1][13] / 2, spriteSizes[0][13], spriteSizes[1][13]);
                            graphics.drawImage(spriteImages[13], shrimpPos[slot][0][lane] - cameraX - shrimpFrame[slot][lane] * spriteSizes[0][13] - spriteSizes[0][13] / 2, shrimpPos[slot][1][lane] - cameraY - spriteSizes[1][13] / 2, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, 176, 220);
                        }
                    }
                }
                return;
            }
            int spriteIndex = 0;
            if (level == 1) {
                spriteIndex = 4;
            } else if (level == 2) {
                spriteIndex = 7;
                // Mirroring reverses the strip, so cells 0 and 2 swap when the boss moves left.
                if (bossDx < 0) {
                    if (bossAnimFrame == 2) {
                        bossAnimFrame = 0;
                    } else if (bossAnimFrame == 0) {
                        bossAnimFrame = 2;
                    }
                }
            }
            // A boss starting at or past the screen's right edge is not drawn.
            if (bossX - cameraX >= 176) {
                return;
            }
            graphics.setClip(bossX - cameraX, bossY - cameraY, spriteSizes[0][spriteIndex], spriteSizes[1][spriteIndex]);
            painter.drawFrame(spriteImages[spriteIndex], bossX - cameraX - bossAnimFrame * spriteSizes[0][spriteIndex], bossY - cameraY, Graphics.TOP | Graphics.LEFT, bossDx > 0 ? rotations[0] : rotations[1]);
            graphics.setClip(0, 0, 176, 220);
            if (level == 2 && bossAttacking) {
                // The beam goes out the side the boss is moving toward: 3 px past its front edge,
                // 256 px long.
                if (bossDx > 0) {
                    graphics.setClip(bossX + spriteSizes[0][7] - 2 - cameraX, bossY - cameraY, spriteSizes[0][8], spriteSizes[1][8]);
                    painter.drawFrame(spriteImages[8], bossX + spriteSizes[0][7] - 2 - cameraX - bossFrame * spriteSizes[0][8], bossY - cameraY, Graphics.TOP | Graphics.LEFT, rotations[0]);
                    graphics.setClip(bossX + spriteSizes[0][7] + 3 - cameraX, bossY - cameraY + 2, 256, 4);
                    graphics.drawImage(spriteImages[9], bossX + spriteSizes[0][7] + 3 - cameraX - bossFrame * 256, bossY - cameraY + 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setClip(bossX + 2 - cameraX - spriteSizes[0][8], bossY - cameraY, spriteSizes[0][8], spriteSizes[1][8]);
                    painter.drawFrame(spriteImages[8], bossX + 2 - cameraX - spriteSizes[0][8] - bossFrame * spriteSizes[0][8], bossY - cameraY, Graphics.TOP | Graphics.LEFT, rotations[1]);
                    graphics.setClip(bossX - 3 - cameraX - 256, bossY - cameraY + 2, 256, 4);
                    graphics.drawImage(spriteImages[9], bossX - 3 - cameraX - 256 - bossFrame * 256, bossY - cameraY + 2, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, 176, 220);
            }
            if (level == 2) {
                for (int bullet = 0; bullet < bossBulletActive.length; bullet++) {
                    if (bossBulletActive[bullet]) {
                        graphics.drawImage(bulletImage, bossBulletPos[0][bullet] - cameraX, bossBulletPos[1][bullet] - cameraY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Tests each live player bullet against targets in a fixed order: eatman fish, shells,
     * arrowfish, octopus, crabs, then the boss; the first hit releases the bullet and skips the
     * rest. A bullet's hit box is 3 wide and 10 tall, from x - 2 and y - 5 of its point.
     */
    private void checkPlayerHits() {
        for (int bullet = 0; bullet < player.getBulletActive().length; bullet++) {
            boolean hit = false;
            if (player.getBulletActive()[bullet]) {
                if (eatmanFish != null) {
                    for (int target = 0; target < eatmanActive.length; target++) {
                        try {
                            // Eatman fish die in one hit and leave a splash.
                            if (eatmanActive[target] && rectOverlaps(player.getBulletCoord(0, bullet) - 2, player.getBulletCoord(1, bullet) - 5, 3, 10, eatmanPos[0][target] - spriteSizes[0][6] / 2, eatmanPos[1][target] - spriteSizes[1][6], spriteSizes[0][6], spriteSizes[1][6])) {
                                try {
                                    eatmanActive[target] = false;
                                    splashActive = true;
                                    RiskerMIDlet.soundPlayer.playTrack(0);
                                    splashX = eatmanPos[0][target];
                                    splashY = eatmanPos[1][target];
                                    player.releaseBullet(bullet);
                                    hit = true;
                                    break;
                                } catch (Exception ex) {
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                try {
                    if (shells != null && !hit) {
                        for (int target = 0; target < shells[0].length; target++) {
                            // A closed shell opens when shot; touching it afterwards collects it.
                            if (shellStates[target] == 0 && rectOverlaps(player.getBulletCoord(0, bullet) - 2, player.getBulletCoord(1, bullet) - 5, 3, 10, shells[0][target] - spriteSizes[0][15] / 2, shells[1][target] - spriteSizes[1][15], spriteSizes[0][15], spriteSizes[1][15])) {
                                shellStates[target] = 1;
                                player.releaseBullet(bullet);
                                hit = true;
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                try {
                    if (arrowfish != null && !hit) {
                        for (int target = 0; target < arrowfishActive.length; target++) {
                            if (arrowfishHp[target] > 0 && arrowfishActive[target] && rectOverlaps(player.getBulletCoord(0, bullet) - 2, player.getBulletCoord(1, bullet) - 5, 3, 10, arrowfishPos[0][target] - spriteSizes[0][5] / 2, arrowfishPos[1][target] - spriteSizes[1][5] / 2, spriteSizes[0][5], spriteSizes[1][5])) {
                                // 10 damage; at 0 or less the fish dies and leaves a splash.
                                arrowfishHp[target] -= 10;
                                if (arrowfishHp[target] <= 0) {
                                    splashActive = true;
                                    RiskerMIDlet.soundPlayer.playTrack(0);
                                    splashX = arrowfishPos[0][target];
                                    splashY = arrowfishPos[1][target];
                                }
                                player.releaseBullet(bullet);
                                hit = true;
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                try {
                    if (octopus != null && !hit) {
                        for (int target = 0; target < octopusActive.length; target++) {
                            if (octopusHp[target] > 0 && octopusActive[target] && rectOverlaps(player.getBulletCoord(0, bullet) - 2, player.getBulletCoord(1, bullet) - 5, 3, 10, octopusPos[0][target] - spriteSizes[0][2] / 2, octopusPos[1][target] - spriteSizes[1][2], spriteSizes[0][2], spriteSizes[1][2])) {
                                octopusHp[target] -= 10;
                                if (octopusHp[target] <= 0) {
                                    splashActive = true;
                                    RiskerMIDlet.soundPlayer.playTrack(0);
                                    splashX = octopusPos[0][target];
                                    splashY = octopusPos[1][target];
                                }
                                player.releaseBullet(bullet);
                                hit = true;
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                try {
                    if (soldiercrabs != null && !hit) {
                        for (int target = 0; target < soldiercrabActive.length; target++) {
                            // Crabs in pose 2 can't be hit.
                            if (soldiercrabHp[target] > 0 && soldiercrabActive[target] && soldiercrabFrames[target] < 2 && rectOverlaps(player.getBulletCoord(0, bullet) - 2, player.getBulletCoord(1, bullet) - 5, 3, 10, soldiercrabs[0][target] - spriteSizes[0][3] / 2, soldiercrabs[1][target] - spriteSizes[1][3], spriteSizes[0][3], spriteSizes[1][3])) {
                                soldiercrabHp[target] -= 10;
                                if (soldiercrabHp[target] <= 0) {
                                    splashActive = true;
                                    RiskerMIDlet.soundPlayer.playTrack(0);
                                    splashX = soldiercrabs[0][target];
                                    splashY = soldiercrabs[1][target];
                                }
                                player.releaseBullet(bullet);
                                hit = true;
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                try {
                    if (bossActive && !hit) {
                        switch (level) {
                            case 1 :
                                // Boss hits take 10 and release the bullet; on level 3 only the
                                // head can be hit.
                                if (rectOverlaps(player.getBulletCoord(0, bullet) - 2, player.getBulletCoord(1, bullet) - 5, 3, 10, bossX, bossY, spriteSizes[0][4], spriteSizes[1][4])) {
                                    bossHp -= 10;
                                    player.releaseBullet(bullet);
                                }
                                break;
                            case 2 :
                                if (rectOverlaps(player.getBulletCoord(0, bullet) - 2, player.getBulletCoord(1, bullet) - 5, 3, 10, bossX, bossY, spriteSizes[0][7], spriteSizes[1][7])) {
                                    bossHp -= 10;
                                    player.releaseBullet(bullet);
                                }
                                break;
                            case 3 :
                                if (rectOverlaps(player.getBulletCoord(0, bullet) - 2, player.getBulletCoord(1, bullet) - 5, 3, 10, bossHeadX, bossHeadY - spriteSizes[1][11], spriteSizes[0][11], spriteSizes[1][11])) {
                                    bossHp -= 10;
                                    player.releaseBullet(bullet);
                                    hurtFlash = 10;
                                }
                                break;
                            default :
                                break;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Collects opened shells, then, only while player.getHitTimer() is 0 or less, tests damage
     * sources in order and applies only the first contact, so the player takes at most one hit per
     * tick.
     */
    private void checkPlayerCollisions() {
        if (shells != null) {
            for (int shellIndex = 0; shellIndex < shells[0].length; shellIndex++) {
                if (shellStates[shellIndex] == 1 && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], shells[0][shellIndex] - spriteSizes[0][15] / 2, shells[1][shellIndex] - spriteSizes[1][15], spriteSizes[0][15], spriteSizes[1][15])) {
                    shellStates[shellIndex] = 2;
                    // Collecting an opened shell calls resetHealth and plays track 3.
                    player.resetHealth();
                    RiskerMIDlet.soundPlayer.playTrack(3);
                    break;
                }
            }
        }
        if (player.getHitTimer() <= 0) {
            if (seaflowers != null && player.getHitTimer() <= 0) {
                for (int seaflower = 0; seaflower < seaflowers[0].length; seaflower++) {
                    // Seaflowers hurt 15, but only those near the view; bubbles hurt 10 and pop.
                    // Both are skipped once a boss fight nulls seaflowers.
                    if (rectOverlaps(cameraX - 88, cameraY - 110, 352, 440, seaflowers[0][seaflower] - spriteSizes[0][1] / 2, seaflowers[1][seaflower] - spriteSizes[1][1], spriteSizes[0][1], spriteSizes[1][1]) && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], seaflowers[0][seaflower] - spriteSizes[0][1] / 2, seaflowers[1][seaflower] - spriteSizes[1][1], spriteSizes[0][1], spriteSizes[1][1])) {
                        player.takeDamage((short) 15);
                        return;
                    }
                }
                for (int bubbleLane = 0; bubbleLane < bubbleActive.length; bubbleLane++) {
                    if (bubbleActive[bubbleLane]) {
                        for (int bubble = 0; bubble < bubbleStates[bubbleLane].length; bubble++) {
                            if (bubbleStates[bubbleLane][bubble] < 2 && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], bubblePositions[bubbleLane][0][bubble], bubblePositions[bubbleLane][1][bubble], 7, 7)) {
                                bubbleStates[bubbleLane][bubble] = 2;
                                player.takeDamage((short) 10);
                                return;
                            }
                        }
                    }
                }
            }
            if (eatmanFish != null && player.getHitTimer() <= 0) {
                for (int eatman = 0; eatman < eatmanActive.length; eatman++) {
                    if (eatmanActive[eatman] && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], eatmanPos[0][eatman] - spriteSizes[0][6] / 2, eatmanPos[1][eatman] - spriteSizes[1][6], spriteSizes[0][6], spriteSizes[1][6])) {
                        player.takeDamage((short) 10);
                        return;
                    }
                }
            }
            if (arrowfish != null && player.getHitTimer() <= 0) {
                for (int arrow = 0; arrow < arrowfishActive.length; arrow++) {
                    if (arrowfishHp[arrow] > 0 && arrowfishActive[arrow] && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], arrowfishPos[0][arrow] - spriteSizes[0][5] / 2, arrowfishPos[1][arrow] - spriteSizes[1][5] / 2, spriteSizes[0][5], spriteSizes[1][5])) {
                        player.takeDamage((short) 15);
                        return;
                    }
                }
            }
            if (octopus != null && player.getHitTimer() <= 0) {
                for (int octo = 0; octo < octopusActive.length; octo++) {
                    if (octopusHp[octo] > 0 && octopusActive[octo] && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], octopusPos[0][octo] - spriteSizes[0][2] / 2, octopusPos[1][octo] - spriteSizes[1][2], spriteSizes[0][2], spriteSizes[1][2])) {
                        player.takeDamage((short) 15);
                        return;
                    }
                }
                for (int octo = 0; octo < octopus[0].length; octo++) {
                    for (int tentacle = 0; tentacle < tentacleActive.length; tentacle++) {
                        // Tentacle balls hurt 20 and vanish; the octopus itself hurts 15.
                        if (tentacleActive[tentacle][octo] && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], tentaclePos[tentacle][0][octo] - 3, tentaclePos[tentacle][1][octo] - 3, 5, 5)) {
                            player.takeDamage((short) 20);
                            tentacleActive[tentacle][octo] = false;
                            return;
                        }
                    }
                }
            }
            if (soldiercrabs != null && player.getHitTimer() <= 0) {
                for (int crab = 0; crab < soldiercrabActive.length; crab++) {
                    // Crabs in pose 2 don't hurt; walking crabs deal 20 and their bullets 15.
                    if (soldiercrabHp[crab] > 0 && soldiercrabActive[crab] && soldiercrabFrames[crab] < 2 && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], soldiercrabs[0][crab] - spriteSizes[0][3] / 2, soldiercrabs[1][crab] - spriteSizes[1][3], spriteSizes[0][3], spriteSizes[1][3])) {
                        player.takeDamage((short) 20);
                        return;
                    }
                }
                for (int crab = 0; crab < soldiercrabs[0].length; crab++) {
                    if (crabBulletActive[crab] && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], crabBulletPos[0][crab] - 3, crabBulletPos[1][crab] - 3, 5, 5)) {
                        player.takeDamage((short) 15);
                        crabBulletActive[crab] = false;
                        return;
                    }
                }
            }
            if (bossActive && player.getHitTimer() <= 0) {
                switch (level) {
                    case 1 :
                        // Body contact deals the current phase's bossDamage.
                        if (rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], bossX, bossY, spriteSizes[0][4], spriteSizes[1][4])) {
                            player.takeDamage(bossDamage);
                            return;
                        }
                        break;
                    case 2 :
                        if (rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], bossX, bossY, spriteSizes[0][7], spriteSizes[1][7])) {
                            player.takeDamage(bossDamage);
                            return;
                        }
                        if (bossAttacking) {
                            if (bossDx > 0) {
                                // The level 2 beam is a 256 by 4 box, 3 px past the boss's front
                                // and 2 px below its top, dealing 20.
                                if (rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], bossX + spriteSizes[0][7] + 3, bossY + 2, 256, 4)) {
                                    player.takeDamage((short) 20);
                                    return;
                                }
                            } else if (rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], bossX - 3 - 256, bossY + 2, 256, 4)) {
                                player.takeDamage((short) 20);
                                return;
                            }
                        }
                        if (level == 2) {
                            for (int bullet = 0; bullet < bossBulletActive.length; bullet++) {
                                if (bossBulletActive[bullet] && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], bossBulletPos[0][bullet] - 3, bossBulletPos[1][bullet] - 3, 6, 6)) {
                                    player.takeDamage((short) 10);
                                    bossBulletActive[bullet] = false;
                                    return;
                                }
                            }
                            return;
                        }
                        break;
                    case 3 :
                        // Touching the level 3 body or head deals bossDamage; otherwise
                        // projectiles are tested. An aimed bullet hit clears all four aimed
                        // bullets.
                        if (!rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], bossHeadX, bossHeadY - spriteSizes[1][11], spriteSizes[0][11], spriteSizes[1][11]) && !rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], bossX, bossY - spriteSizes[1][10], spriteSizes[0][10], spriteSizes[1][10])) {
                            for (int bullet = 0; bullet < headBulletActive.length; bullet++) {
                                if (headBulletActive[bullet] && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], headBulletPos[0][bullet] - 3, headBulletPos[1][bullet] - 3, 6, 6)) {
                                    player.takeDamage((short) 10);
                                    headBulletActive[bullet] = false;
                                    return;
                                }
                            }
                            for (int bullet = 0; bullet < aimedBulletActive.length; bullet++) {
                                if (aimedBulletActive[bullet] && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], aimedBulletPos[0][bullet] - 3, aimedBulletPos[1][bullet] - 3, 6, 6)) {
                                    player.takeDamage((short) 10);
                                    for (int other = 0; other < aimedBulletActive.length; other++) {
                                        aimedBulletActive[other] = false;
                                    }
                                    return;
                                }
                            }
                            if (bossAttacking && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], bossHeadX - 3 - 256, bossHeadY - 10 + 2, 256, 4)) {
                                player.takeDamage((short) 20);
                                return;
                            }
                            // Rain drops are 3 by 10 boxes from their top-left.
                            for (int drop = 0; drop < rainCount && drop < rainPos[0].length; drop++) {
                                if (rainPos[1][drop] < bossBounds[3] + 220 && rectOverlaps(player.getX(), player.getY(), spriteSizes[0][0], spriteSizes[1][0], rainPos[0][drop], rainPos[1][drop], 3, 10)) {
                                    player.takeDamage((short) 10);
                                    return;
                                }
                            }
                            break;
                        }
                        player.takeDamage(bossDamage);
                        return;
                    default :
                        break;
                }
            }
        }
    }

    /**
     * Returns min when value is below it and max when above: clamp(300, 0, 255) is 255. If min
     * exceeds max, max wins.
     */
    public final short clamp(short value, short min, short max) {
        short lower = value > min ? value : min;
        return lower < max ? lower : max;
    }

    /**
     * Clamps the point into the map, so points off the map read its edge tiles, and returns the
     * base tile id with any transform removed: with tileCount 10, id 18 gives (18 - 11) / 5 + 1 =
     * 2.
     */
    public final int tileTypeAt(int x, int y) {
        int col = clamp((short) x, (short) 0, (short) (mapWidth * 16 - 1)) / 16;
        int row = clamp((short) y, (short) 0, (short) (mapHeight * 16 - 1)) / 16;
        int tile;
        if ((tile = tileMap[row][col]) > tileCount) {
            tile = (tile - tileCount - 1) / 5 + 1;
        }
        return tile;
    }

    /**
     * Health bar: 90 px for 100 health, right-aligned, so 50 health is 45 px starting at x 81.
     * While shownBarWidth differs from the bar width it shrinks 1 px per paint, leaving a trailing
     * segment that shows recent damage. The bar colour blends from fullColor at 100 to emptyColor
     * at 0.
     */
    public final void drawHud(Graphics graphics) {
        graphics.setColor(0);
        // Outline of the health bar, 90 px wide from x 35.
        graphics.drawRoundRect(35, 5, 90, 4, 4, 4);
        int barWidth = player.getHealth() * 90 / 100;
        if (shownBarWidth == -1) {
            shownBarWidth = barWidth;
        } else if (shownBarWidth != barWidth) {
            shownBarWidth--;
            graphics.setColor(170);
            graphics.fillRect(36 + (90 - shownBarWidth), 6, shownBarWidth - 2, 3);
        }
        graphics.setColor(blendColor(player.getHealth(), 100, 16634370, 16711680));
        graphics.fillRect(36 + (90 - barWidth), 6, barWidth - 2, 3);
        // Loaded on the first paint and kept for later ones.
        if (digitImage == null) {
            digitImage = RiskerMIDlet.imageLibrary.getImage("shuzi.png");
            digitWidth = (byte) (digitImage.getWidth() / 10);
            digitHeight = (byte) digitImage.getHeight();
        }
        if (playerIcon == null) {
            playerIcon = RiskerMIDlet.imageLibrary.getImage("rentou.png");
        }
        if (rankIcon == null) {
            rankIcon = RiskerMIDlet.imageLibrary.getImage("chenghao.png");
        }
        graphics.drawImage(playerIcon, 0, 4, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(rankIcon, 14, 5, Graphics.TOP | Graphics.LEFT);
        // Lives drawn with their last digit ending at x 32; below 0 nothing is drawn.
        drawNumber(graphics, lives, 32, 4);
    }

    /**
     * Draws number so its last digit ends at x, recursing for the tens. The strip holds digits 0
     * to 9 left to right, and placing it at x - (n + 1) * width puts cell n in the clip. With 6 px
     * digits, 12 at x 32 puts 1 at 20 to 26 and 2 at 26 to 32.
     */
    public final void drawNumber(Graphics graphics, int number, int x, int y) {
        if (number < 0) {
            return;
        }
        if (number >= 10) {
            drawNumber(graphics, number / 10, x - digitWidth, y);
            drawNumber(graphics, number % 10, x, y);
            return;
        }
        graphics.setClip(x - digitWidth, y, digitWidth, digitHeight);
        graphics.drawImage(digitImage, x - (number + 1) * digitWidth, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 176, 220);
    }

    /**
     * Blends each channel in place: channel = empty - amount * (empty - full) / total, masked back
     * into its byte, so amount = total gives fullColor and 0 gives emptyColor. A green byte of
     * 0x40 when full and 0 when empty, at 50 of 100, comes out 0 + 50 * 0x4000 / 100 = 0x2000.
     */
    public final int blendColor(int amount, int total, int fullColor, int emptyColor) {
        int fullRed = fullColor & 0xff0000;
        int fullGreen = fullColor & 0xff00;
        int fullBlue = fullColor & 0xff;
        int emptyRed = emptyColor & 0xff0000;
        int emptyGreen = emptyColor & 0xff00;
        int emptyBlue = emptyColor & 0xff;
        return emptyRed - amount * (emptyRed - fullRed) / total & 0xff0000 | emptyGreen - amount * (emptyGreen - fullGreen) / total & 0xff00 | emptyBlue - amount * (emptyBlue - fullBlue) / total & 0xff;
    }

    /**
     * Linear search of the current level's list; level must be 1 to 3.
     */
    public final boolean isBlockingTile(int tileType) {
        for (int index = 0; index < blockingTileTypes[level - 1].length; index++) {
            if (tileType == blockingTileTypes[level - 1][index]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws cell frame of a strip with its bottom centre at (x, y) and skips anything starting at
     * or past the screen's right edge. A transform other than none reverses the strip, so the
     * frame is counted from the other end: an 18 px cell in a 72 px strip turns frame 1 into 4 - 2
     * = 2.
     */
    public static final synchronized void drawImageClipped(int frame, int x, int y, int width, int height, Image image, SpriteRenderer spriteRenderer, Graphics graphics, int transform) {
        if (x >= 176) {
            return;
        }
        graphics.setClip(x - width / 2, y - height, width, height);
        int flippedFrame = frame;
        if (transform != Sprite.TRANS_NONE) {
            flippedFrame = image.getWidth() / width - (flippedFrame + 1);
        }
        spriteRenderer.drawFrame(image, x - width / 2 - flippedFrame * width, y - height, Graphics.TOP | Graphics.LEFT, transform);
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * After the first hide or show notice has armed wasHidden, each hide pauses the game.
     */
    public final void hideNotify() {
        if (wasHidden) {
            pauseGame();
            return;
        }
        wasHidden = true;
    }

    /**
     * Once armed, a show resumes and clears held keys unless a menu is open, in which case the
     * game stays paused for the menu.
     */
    public final void showNotify() {
        if (wasHidden) {
            if (menu == null) {
                resumeGame();
                moveUp = false;
                moveLeft = false;
                fire = false;
                moveRight = false;
                moveDown = false;
            }
        } else {
            wasHidden = true;
        }
    }
}
