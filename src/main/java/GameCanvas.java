import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every field below is shared by run on the game thread, the key callbacks and paint, and paint
 * also changes game state, so the work of one frame is split between run and paint.
 */
public final class GameCanvas extends Canvas implements Runnable {
    //--- Screens ---//
    private static final int STATE_SPLASH = 1;
    /**
     * Screen ids are only compared for equality in the switches of run, keyPressed, keyReleased
     * and paint, so their values only need to stay distinct; the pause screen keeps the previous
     * id in lastState.
     */
    private static final int STATE_MENU = 2;
    private static final int STATE_ABOUT = 3;
    private static final int STATE_GAME = 8;
    private static final int STATE_HELP = 10;
    private static final int STATE_STAGE_CLEAR = 12;
    private static final int STATE_GAME_WIN = 13;
    /**
     * Loading screen: run counts loadTimer up to 60 frames, loads the background at frame 20, then
     * resets the stage and switches to STATE_GAME.
     */
    private static final int STATE_LOAD_STAGE = 14;
    /**
     * Lasts one pass: run frees the stage graphics, reloads the title art and moves on to
     * STATE_MENU.
     */
    private static final int STATE_RETURN_MENU = 15;
    /**
     * run loads the stage graphics in a single pass and goes straight to STATE_GAME, without the
     * stage reset that STATE_LOAD_STAGE performs.
     */
    private static final int STATE_LOAD_IMAGES = 16;
    /**
     * Exit prompt, reached from the main menu or the pause menu: key -7 ends the loop and calls
     * into the midlet, and key -6 goes back to whichever menu matches inGame.
     */
    private static final int SCREEN_CONFIRM = 101;
    /**
     * Prompt for leaving a running game: -6 goes through STATE_RETURN_MENU and -7 back to the
     * pause menu.
     */
    private static final int STATE_BACK_TO_MENU = 103;
    private static final int STATE_STAGE_SELECT = 106;
    /**
     * Four-entry pause menu opened with key -6 during play. run has no update case for it, so the
     * stage stays frozen while it shows.
     */
    private static final int STATE_PAUSE_MENU = 116;
    /**
     * Set only by hideNotify. The next key press of any code returns to lastState and is not
     * passed on.
     */
    private static final int STATE_GAME_PAUSE = 1230;
    // Marker for "no key pending"
    private static final int NO_KEY = 8888;

    private M midlet;
    // The game thread - our main game loop
    private Thread thread;
    /**
     * Shared with Boss through getRandom; no method in this class draws numbers from it.
     */
    private Random random;

    // Boss prepared for the stage and the boss currently on screen
    private Boss nextBoss;
    /**
     * Set from nextBoss by updateBoss at the start of the boss phase, and cleared there once its
     * explodeTimer reaches 40; game-screen code checks it for null before use.
     */
    private Boss boss;

    // Updates and input are only processed while set
    private boolean active = true;
    // State
    private int state = 0;
    /**
     * Only reached through nextBossCounter, which returns the current value and then adds one.
     */
    private int bossCounter = 0;
    // Frame counter of the game screen
    private int gameTick = 0;
    // Delay before leaving a cleared stage
    private int clearDelay = 0;
    /**
     * killEnemy raises it whenever score goes above it.
     */
    private int highScore = 0;
    // Boss death explosion
    private boolean bossExploding;
    /**
     * Frames left in the boss death animation: setBossExplodeFrames sets 40, and each game-screen
     * paint that draws the death spends one while advancing boss.explodeTimer.
     */
    private int bossExplodeFrames;

    // Cos lookup table
    private final int[] COS_TABLE = {
        10, 10, 9, 8, 7, 6, 3, 2,
        0, -2, -3, -6, -7, -8, -9, -10,
        -10, -10, -9, -8, -7, -6, -3, -2,
        0, 2, 3, 6, 7, 8, 9, 10,
        10, 10, 9, 8, 7, 6, 3, 2
    };
    // Sin lookup table
    private final int[] SIN_TABLE = {
        0, -2, -3, -6, -7, -8, -9, -10,
        -10, -10, -9, -8, -7, -6, -3, -2,
        0, 2, 3, 6, 7, 8, 9, 10,
        10, 10, 9, 8, 7, 6, 3, 2,
        0, -2, -3, -6, -7, -8, -9, -10
    };

    // Per-stage boss tables; the half sizes give the boss hit box
    private final int[] BOSS_SPRITE_WIDTH = {0, 88, 179, 87, 247};
    /**
     * The two sprite size tables are read only through getBossSpriteWidth and getBossSpriteHeight;
     * indexes 1 to 4 follow the stage number and index 0 holds 0.
     */
    private final int[] BOSS_SPRITE_HEIGHT = {0, 70, 60, 101, 127};
    /**
     * Half sizes of the boss hit box, indexed by the stage folded with currentStage > 3 ?
     * currentStage - 3 : currentStage, so stages 4 to 6 reuse entries 1 to 3. Example: on stage 2
     * a shot counts when its pixel position is within 89 px across and 13 px up or down of
     * boss.posX, boss.posY.
     */
    private final int[] BOSS_HIT_HALF_W = {0, 27, 89, 16, 123};
    private final int[] BOSS_HIT_HALF_H = {0, 27, 13, 30, 3};

    // Menu graphics
    private static Image titleImage;
    /**
     * Arrow strip drawn twice through 8 by 13 clips on the menu: columns 0 to 7 show at x 26, and
     * drawing the strip at x 88 under a clip at x 96 shows columns 8 to 15 on the right.
     */
    private static Image backImage;
    /**
     * Menu entry 1 to 4, wrapped by keyReleased; keyPressed maps 1 to start, 2 to help, 3 to about
     * and 4 to the exit prompt, and paint shows menuMain[menuSel].
     */
    private int menuSel = 1;
    // Player graphics
    private static Image playerImage;
    /**
     * Background for the current stage, drawn at scrollX and scrollX + 160 so it tiles as scrollX
     * runs from 0 to -160. It is set to null on stage clear and by clearBoss, so the loaders,
     * which skip images that are already loaded, fetch the next stage's file.
     */
    private static Image stageImage;
    /**
     * Life icon; the HUD draws lives - 1 of them from x 2 at 10 px spacing, bottom-aligned at y
     * 160.
     */
    private static Image lifeImage;
    /**
     * Bomb icon, drawn 17 px apart from x 64; the charge gauge follows the last icon.
     */
    private static Image bombImage;
    /**
     * Drawn each frame at the player's position, anchored at its left edge and vertical centre.
     */
    private static Image wingmanImage;
    // Shot sprites
    private static Image shotImage;
    /**
     * Sprite for shot kinds 10 and 11.
     */
    private static Image subShotImage;
    /**
     * Sprite for the kind 5 bomb beam, shown on two frames out of four.
     */
    private static Image bombBeamImage;
    // Bomb flash counter
    private int bombFlash = 0;

    // Player state
    private int playerX, playerY; // Player location
    /**
     * Slot 0 is copied from the player position in every game-screen paint. The bullet checks
     * there remove bullets within 25 px of slot 0 or slot 1 before they test the player.
     */
    private int[] wingmanX = new int[2];
    private int[] wingmanY = new int[2];
    /**
     * Pixels per frame for each held direction key; at 3 px the 3 to 125 x range takes about 41
     * frames to cross.
     */
    private int speed = 3; // Player movement speed
    /**
     * False from playerHit until run respawns the player. spawnShot fires nothing while it is
     * false, and the hit and pickup tests skip the player.
     */
    private boolean playerAlive = true; // Is the player alive?
    /**
     * Counts paints while dead: the explosion shows for values 0 to 5, and run respawns the player
     * once it reaches 12 if lives remain, about half a second.
     */
    private int deathFrame = 0; // Player explosion frame
    /**
     * Frames of the fly-in after a respawn or stage load. run decrements it before moving, so a
     * value of 20 lifts the player 4 px on 19 frames, 76 px in all, for example from y 180 to 104,
     * and direction keys are ignored meanwhile.
     */
    private int entryTimer = 0; // Player flies in while set
    /**
     * Starts at 4. Game over begins when playerHit takes it to 0, and the HUD draws one icon fewer
     * than this count.
     */
    private int lives = 4; // Player lives remaining
    /**
     * Refilled to 3 on each respawn and regenerated through bombCharge up to 3.
     */
    private int bombs = 3; // Player bombs remaining
    /**
     * Rises by 1 each game frame and by 3 on each key press while bombs is below 3. When
     * bombCharge / 30 reaches 15, at 450, a bomb is added and the charge restarts at 0; 450 frames
     * alone take about 18 s. The HUD gauge is bombCharge / 30 px wide, at most 15.
     */
    private int bombCharge = 0; // Bomb charge counter
    /**
     * Raised by killEnemy, by item pickups at weapon level 4 and through addScore.
     */
    private int score = 0;
    /**
     * Frames in which playerHit does nothing: 60 after a respawn or stage load, 30 after a bomb or
     * an item pickup. paint also blinks the player while it is positive.
     */
    private int invincibleTimer = 0; // Invincibility timer
    /**
     * Ranges from 1 to 4. It picks the volley pattern in run, rises by one per item up to 4 and
     * falls back to 1 in playerHit.
     */
    private int weaponLevel = 1; // Weapon level

    // Player shots
    private int[] shotSlots = new int[30];
    /**
     * Shot positions are in tenths of a pixel: spawnShot multiplies the pixel start by 10, and
     * paint divides by 10 for drawing and hit tests.
     */
    private int[] shotX = new int[30];
    private int[] shotY = new int[30];
    /**
     * Shot velocities are in tenths of a pixel per frame, so a kind 1 shot with vx 110 moves 11 px
     * right each frame.
     */
    private int[] shotVX = new int[30];
    private int[] shotVY = new int[30];
    /**
     * run adds velocities to all 30 slots, live or not. Only paint checks this flag, when it draws
     * shots, tests hits and turns shots off after they leave the screen.
     */
    private boolean[] shotActive = new boolean[30];
    /**
     * paint handles kinds 0, 1, 3, 4, 5, 10 and 11 with different bounds and damage. run spawns
     * kind 1 and the bomb key spawns kind 5.
     */
    private int[] shotType = new int[30];
    /**
     * Counts down each frame. Below 0, run fires one volley and sets it to 5, so a volley comes
     * every 6 frames.
     */
    private int shotTimer; // Shot timer
    private int cycleTimer;
    /**
     * Background offset running 0, -1, down to -160, then back to 0.
     */
    private int scrollX; // Background scroll

    // Controller state
    private boolean upPressed = false;
    /**
     * The four direction flags are set on key press and cleared on release, by clearKeys and by
     * hideNotify; run moves the player once per frame for each flag that is set.
     */
    private boolean downPressed = false;
    private boolean leftPressed = false;
    private boolean rightPressed = false;

    // Enemy graphics
    private static Image[] enemyImages = new Image[8];
    /**
     * Explosion strip of two 30 by 28 px cells, picked through a clip by drawExplosion and
     * drawExplosionAt.
     */
    private static Image explosionImage;

    // Enemies
    private boolean[] enemyAlive = new boolean[20]; // Enemy alive
    /**
     * 0 marks a free slot; spawnEnemy also needs the slot's explosion to have finished before it
     * reuses the slot.
     */
    private int[] enemyType = new int[20];
    private int[] enemyX = new int[20];
    private int[] enemyY = new int[20]; // Enemy y location
    /**
     * Movement phase per type. For types 2, 6 and 8, paint also uses it to pick the sprite row, 25
     * px per row: states 1 and 2 use row 0, state 4 row 1, and states 7 and 8 row 2.
     */
    private int[] enemyState = new int[20];
    private int[] enemyVX = new int[20]; // Enemy X movement
    private int[] enemyVY = new int[20]; // Enemy Y movement
    /**
     * Hit box size from the tables in spawnEnemy; shots compare against half of it, and player
     * contact against half plus 15.
     */
    private int[] enemyW = new int[20];
    private int[] enemyH = new int[20];
    /**
     * A hit on an enemy whose hp is already 0 or less kills it; otherwise the damage is
     * subtracted. Example: hp 2 and a 6-damage shot leave -4, and the next hit kills; hp 100 needs
     * 17 such hits to reach -2 and an 18th to kill.
     */
    private int[] enemyHp = new int[20];
    /**
     * Added to score by killEnemy.
     */
    private int[] enemyScore = new int[20];
    /**
     * Set only for enemies made by spawnCarrierEnemy; killEnemy then drops an item at the death
     * position.
     */
    private boolean[] enemyDropsItem = new boolean[20];
    // Enemy death timer
    private int[] enemyExplodeFrame = new int[20];
    /**
     * Frames since spawn, advanced in updateEnemyFire; the fire timing of several types and the
     * hover of type 8 are keyed to it.
     */
    private int[] enemyAge = new int[20];

    // Bullet graphics
    private Image[] enemyShotImages = new Image[6];
    // Enemy bullets
    private boolean[] bulletActive = new boolean[100];
    /**
     * Bullet kind: run bounces kind 2 off the screen sides and re-aims kind 4 at the player, paint
     * splits kind 3 into a ring, and paint picks each sprite by kind.
     */
    private int[] bulletType = new int[100];
    /**
     * Bullet positions in tenths of a pixel, set by spawnBullet from pixel inputs.
     */
    private int[] bulletX = new int[100];
    private int[] bulletY = new int[100];
    /**
     * Bullet velocities in tenths of a pixel per frame; aim yields at most 36 on an axis, or 3.6
     * px a frame.
     */
    private int[] bulletVX = new int[100];
    private int[] bulletVY = new int[100];
    /**
     * Holds the latest aim result; each caller reads both entries right after assigning it. Boss
     * can replace or read it through setVelocity and getVelocity.
     */
    private int[] velocity = new int[2];

    // Items
    private boolean[] itemActive = new boolean[10];
    /**
     * Item sprite, drawn 9 px left of and 5 px above the item position.
     */
    private static Image itemImage;
    private int[] itemX = new int[10];
    private int[] itemY = new int[10];
    /**
     * Direction code laid out like a keypad: 8 is up, 7 up-left, 4 left, 1 down-left, 2 down, 3
     * down-right, 6 right and 9 up-right.
     */
    private int[] itemDir = new int[10];
    /**
     * Pixel move per step for the current direction, set by updateItems.
     */
    private int[] itemVX = new int[10];
    private int[] itemVY = new int[10];
    /**
     * Steps left in the current direction; updateItems moves four steps and then turns.
     */
    private int[] itemSteps = new int[10];
    /**
     * Boss explosion strip of three 33 by 54 px cells, used by drawBombAt.
     */
    private static Image bossBombImage;

    // Timers
    private int splashTimer = 0; // Title screen timer
    private int loadTimer = 0; // Loading screen timer
    /**
     * Frames on the menu since the last selection change. paint shows the entry name once it
     * passes 1 and blinks the arrows 3 frames on and 3 off.
     */
    private int menuTimer = 0;
    // Loading screen graphic
    private static Image logoImage;
    /**
     * Stage number starting at 1. File names and boss tables fold stages 4 to 6 onto 1 to 3, and
     * this value is the first byte of record LD.
     */
    private int currentStage = 1; // Current stage
    /**
     * False until the first 30-frame spawn tick of a stage loads spawnScript; that tick spawns
     * nothing.
     */
    private boolean scriptLoaded = false;
    private int[] spawnScript = null; // Spawn script
    /**
     * Index of the script entry run on the next spawn tick; it stops at the last entry.
     */
    private int scriptPos; // Script position
    /**
     * Set when the script reaches its end and no boss is present. While set, paint stops drawing
     * regular enemies and updateBoss brings in the boss.
     */
    private boolean bossPhase = false;
    /**
     * Makes the hand-over from nextBoss happen once per stage, even after the boss is gone and
     * boss is null again.
     */
    private boolean bossSpawned = false;
    /**
     * Counts frames after lives reach 0: the game-over text shows from 40, and run returns to the
     * menu at 100, about 4 s.
     */
    private int gameOverTimer = 0;
    /**
     * Set through setStageCleared. run then waits clearDelay frames before leaving the stage, and
     * the next stage load clears the flag.
     */
    private boolean stageCleared = false;
    /**
     * True from resetGame until the game is left. While it is set, help and the exit prompt return
     * to the pause menu instead of the main menu.
     */
    private boolean inGame = false;
    /**
     * run's loop continues while this is true; the exit prompt clears it.
     */
    boolean gameRunning = true;

    /**
     * Key sequence for the help screen, matched on release in keyReleased against entries 1 to 9.
     */
    private final int[] cheatCode = {0, KEY_NUM2, KEY_NUM2, KEY_NUM8, KEY_NUM8, KEY_NUM4, KEY_NUM6, KEY_NUM4, KEY_NUM6, KEY_NUM5, 0};
    /**
     * Position in cheatCode; 10 means the whole sequence has been entered.
     */
    private int cheatIndex = 0;
    /**
     * When set, playerHit leaves lives unchanged, and the HUD shows one icon with a text mark
     * instead of the life row.
     */
    private boolean infiniteLives = false;
    /**
     * Frames left of the confirmation flash on the help screen, counted down by run.
     */
    private int cheatFlash = 0;
    // Saved state for the pause screen
    private int lastState;
    /**
     * Last key handled by keyPressed, or NO_KEY after a key has opened a new screen or the canvas
     * was hidden.
     */
    private int lastKey;

    // Activation parameters
    private String cVersionCode = "199";
    /**
     * These activation values are passed to the ActivationScreen constructor when a game is
     * started while Settings.soundEnabled is false.
     */
    private String cChannel = "001";
    private String cityCord = "00";
    private String cOperatorCode = "000";
    private int payAmount = 4;
    private String propName = "\u3010\u9053\u5177\u540d\u79f0\u6216\u4ea7\u54c1\u540d\u79f0\u3011";
    private String propDesc = "\u8fdb\u5165\u6e38\u620f\u524d\u9700\u8981\u8fdb\u884c\u6e38\u620f\u6b63\u7248\u6fc0\u6d3b\uff0c\u6fc0\u6d3b";
    private String sCust = "010-12345678";

    // Pause menu
    private static String[] pauseMenu = {"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355",
            "\u9000\u51fa\u6e38\u620f"};
    /**
     * Pause menu row from 0 to 3: resume, help, leave-to-menu prompt and exit prompt; up and down
     * wrap around.
     */
    private int pauseSel;
    // main menu
    private String[] menuMain;
    // help text
    private String[] gameHelpText;
    // about text
    private String[] aboutText;
    // line height (px) of the help and about screens
    private int lineHeight;
    /**
     * Used only for the pause menu rows.
     */
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Loaded the first time exit is chosen from the pause menu, and kept after that.
     */
    private Image lastPage;
    // Selected entry on the stage select screen
    private int stageSel;
    // Stage unlock flags stored in record "LD"
    private int stage1Flag;
    /**
     * Unlock flags hold the stage number rather than 1: stage2Flag must be 2 and stage3Flag must
     * be 3 for stage select to start those stages, and paint labels the rows the same way.
     */
    private int stage2Flag;
    private int stage3Flag;
    private int stage4Flag;

    /**
     * Loads saved progress, sets up the splash state and only then starts the game thread, so run
     * never reads these fields before they are set.
     */
    public GameCanvas(M midlet) {
        new Settings();
        pauseSel = 0;
        menuMain = new String[] {"\u4ec0\u4e48\u4e1c\u897f", "\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9",
                "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
        gameHelpText = new String[] {"\u5bfc\u822a\u952e\u4e0a\u4e0b\u5de6\u53f3", "\u548c2,8,4,6",
                "\u5206\u522b\u5bf9\u5e94\u4e0a\u4e0b\u5de6\u53f3", "0\u952e:\u653e\u70b8\u5f39",
                "\u5de6\u8f6f\u952e:\u83dc\u5355/\u786e\u5b9a", "\u53f3\u8f6f\u952e:\u8fd4\u56de"};
        aboutText = new String[] {"\u5185\u5bb9\u63d0\u4f9b:", "\u793a\u4f8b\u5de5\u4f5c\u5ba4",
                "\u6e38\u620f\u5f00\u53d1\u7ec4", "\u7535\u8bdd\u53ca\u90ae\u7bb1", "000-00000000", "info@studio",
                ".example"};
        // Vertical spacing for help and about lines; each line is drawn top-anchored at index * 18
        // px.
        lineHeight = 18;
        stageSel = 1;
        stage1Flag = 0;
        stage2Flag = 0;
        stage3Flag = 0;
        stage4Flag = 0;
        // read save
        try {
            // The true argument creates the store if it is missing. Record 1 holds five bytes in
            // this read order and is written the same way when a stage is cleared; read returns -1
            // for any byte past the end of a shorter record.
            RecordStore re = RecordStore.openRecordStore("LD", true);
            if (re.getNumRecords() > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(re.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                this.currentStage = dis.read();
                this.stage1Flag = dis.read();
                this.stage2Flag = dis.read();
                this.stage3Flag = dis.read();
                this.stage4Flag = dis.read();
                dis.close();
                bais.close();
            }
            re.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't load Role RMS");
        }

        try {
            // Record 1 of LD1 holds one boolean written by saveUnlockRecord. keyPressed uses
            // Settings.soundEnabled to choose between stage select and the activation screen when
            // a game is started.
            RecordStore recordStore = RecordStore.openRecordStore("LD1", true);
            if (recordStore.getNumRecords() > 0) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                Settings.soundEnabled = dataInputStream.readBoolean();
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("Can't load Role RMS");
        }

        // Full-screen mode lets the fixed 128 by 160 layout start at the canvas origin, with no
        // title or command area.
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.thread = null;
        this.random = new Random();
        // Starts off the left edge; the game-screen paint lifts playerX to at least 20 anyway.
        playerX = -20;
        playerY = 128;
        this.initSplash();
        // Started last, after every field above is set; run then drives updates until gameRunning
        // goes false.
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Puts the canvas on the splash screen and prepares the shot and enemy pools.
     */
    private void initSplash() {
        this.state = STATE_SPLASH;
        // spawnShot overwrites these velocities whenever it uses a slot.
        for (int i = 0; i < this.shotSlots.length; ++i) {
            this.shotVX[i] = 0;
            this.shotVY[i] = -24;
        }
        // 99 marks no explosion pending. spawnEnemy needs at least 6 here, and with the zero
        // default paint would first play an explosion in every empty slot, with spawnEnemy
        // refusing those slots until it ended.
        for (int i = 0; i < 20; ++i) {
            this.enemyExplodeFrame[i] = 99;
        }
        try {
            // A load failure is printed and the splash goes on.
            if (logoImage == null) {
                logoImage = Image.createImage("/logo3.png");
            }
        } catch (Exception e) {
            System.out.println("no photo of net||sp");
        }
    }

    private void setState(int gameState) {
        this.state = gameState;
    }

    /**
     * Game loop on its own thread. Updates and input run only while active is set, but repaint
     * runs every pass, so the pause and menu screens still redraw. Each pass aims for 40 ms, about
     * 25 frames a second. Frame timers below count in these passes: 60 frames is about 2.4 s.
     * Each pass waits for its paint, which also hits enemies with shots, so the two never overlap.
     */
    public final void run() {
        while (gameRunning) {
            // Track how long this frame takes to process
            long startTime = System.currentTimeMillis();
            Thread.yield();
            if (this.active) {
                switch (this.state) {
                    // Each splash frame retries loadImages, whose null checks make an image that
                    // is already loaded cost nothing. After 100 frames, about 4 s, the logo is
                    // released and the menu shown.
                    case STATE_SPLASH:
                        splashTimer++;
                        if (splashTimer > 0) {
                            this.loadImages();
                        }
                        if (splashTimer > 100) {
                            logoImage = null;
                            this.setState(STATE_MENU);
                        }
                        break;
                    case STATE_MENU:
                        this.menuTimer++;
                        break;
                    case STATE_GAME:
                        // Game step order: scroll, respawn, timers, player fire and shot motion,
                        // bomb charge, player motion, spawn script, enemy motion and fire,
                        // bullets, boss, items, game over, contact hits and the stage-clear wait.
                        // Shot hits are left to paint, which runs after this.
                        this.gameTick++;
                        // scrollX takes 161 values, from 0 down to -160, before it wraps, one per
                        // frame.
                        if (this.scrollX == -160) {
                            this.scrollX = 0;
                        } else {
                            this.scrollX--;
                        }
                        // Respawn
                        if (!this.playerAlive && this.deathFrame >= 12 && this.lives > 0) {
                            this.playerAlive = true;
                            this.deathFrame = 0;
                            this.bombs = 3; // Reset bombs
                            this.invincibleTimer = 60;
                            this.entryTimer = 20;
                            this.playerX = 20;
                            this.playerY = 180;
                        }
                        if (this.entryTimer > 0) {
                            this.entryTimer--;
                        }
                        if (this.invincibleTimer > 0) {
                            this.invincibleTimer--;
                        }
                        // Fire player shots
                        this.shotTimer--;
                        // Volleys leave 20 px right of the player centre. Level 1 fires two shots
                        // at 11 px a frame, spreading 1 px up and 1 px down; level 2 fires a
                        // straight 12 px shot and two with 2 px spreads; levels 3 and 4 fire two
                        // shots with 1 px spreads and two with 3 px spreads. A full shot pool
                        // drops the rest of a volley.
                        if (this.shotTimer < 0) {
                            switch (this.weaponLevel) {
                                case 1:
                                    this.spawnShot(1, 110, 10, this.playerX + 20, this.playerY);
                                    this.spawnShot(1, 110, -10, this.playerX + 20, this.playerY);
                                    break;
                                case 2:
                                    this.spawnShot(1, 120, 0, this.playerX + 20, this.playerY);
                                    this.spawnShot(1, 100, 20, this.playerX + 20, this.playerY);
                                    this.spawnShot(1, 110, -20, this.playerX + 20, this.playerY);
                                    break;
                                case 3:
                                    this.spawnShot(1, 110, 10, this.playerX + 20, this.playerY);
                                    this.spawnShot(1, 110, -10, this.playerX + 20, this.playerY);
                                    this.spawnShot(1, 100, 30, this.playerX + 20, this.playerY);
                                    this.spawnShot(1, 100, -30, this.playerX + 20, this.playerY);
                                    break;
                                case 4:
                                    this.spawnShot(1, 110, 10, this.playerX + 20, this.playerY);
                                    this.spawnShot(1, 110, -10, this.playerX + 20, this.playerY);
                                    this.spawnShot(1, 100, 30, this.playerX + 20, this.playerY);
                                    this.spawnShot(1, 100, -30, this.playerX + 20, this.playerY);
                                    break;
                                default:
                                    break;
                            }
                            this.shotTimer = 5;
                        }
                        if (this.cycleTimer > 0) {
                            this.cycleTimer--;
                        }
                        if (this.cycleTimer == 0) {
                            this.cycleTimer = 30;
                        }
                        // Update player shots
                        for (int i = 0; i < this.shotSlots.length; i++) {
                            if (this.shotType[i] == 3) {
                                if (this.bombFlash % 8 == 0) {
                                    this.shotVX[i] = -this.shotVX[i];
                                }
                            }
                            this.shotX[i] += this.shotVX[i];
                            this.shotY[i] += this.shotVY[i];
                        }
                        // Regenerate bomb
                        if (this.bombs < 3) {
                            this.bombCharge++;
                        }
                        // Integer division makes this true for 450 to 479. Reaching 450 takes
                        // about 18 s of frames alone, and each key press adds 3.
                        if (this.bombCharge / 30 == 15) {
                            this.bombs++;
                            this.bombCharge = 0;
                        }
                        if (this.bombFlash > 0) {
                            this.bombFlash++;
                        }
                        // Fly-in lift. It uses the value already decremented above, so an
                        // entryTimer of 20 gives 19 moves.
                        if (this.entryTimer > 0) {
                            this.playerY -= 4;
                        }
                        // Move player
                        if (this.playerAlive && this.entryTimer <= 0) {
                            if (upPressed) {
                                if (this.playerY <= 7) {
                                    this.playerY = 7;
                                } else {
                                    this.playerY -= speed;
                                }
                            }
                            if (downPressed) {
                                if (this.playerY >= 153) {
                                    this.playerY = 153;
                                } else {
                                    this.playerY += speed;
                                }
                            }
                            if (leftPressed) {
                                if (this.playerX <= 3) {
                                    this.playerX = 3;
                                } else {
                                    this.playerX -= speed;
                                }
                            }
                            if (rightPressed) {
                                if (this.playerX >= 125) {
                                    this.playerX = 125;
                                } else {
                                    this.playerX += speed;
                                }
                            }
                        }

                        // STAGE SPAWNING..................................
                        if (this.gameTick % 30 == 0) {
                            // A stage outside 1 to 6 leaves spawnScript null and scriptLoaded
                            // false, so this load is retried every 30 frames.
                            if (!this.scriptLoaded) {
                                switch (this.currentStage) {
                                    case 1:
                                        this.spawnScript = new int[] {16, 0, 2, 0, 3, 0, 0, 0, 5, 0, 2, 0, 0, 0, 2, 0, 0, 13, 0,
                                                0, 0, 2, 0, 0, 14, 0, 0, 0, 0, 2, 5, 0, 0, 15, 0, 0, 2, 0, 0, 6, 0,
                                                0, 2, 0, 3, 0, 0, 0, 2, 0, 5, 0, 0, 0, 2, 0, 0, 13, 0, 0, 0, 2, 0,
                                                0, 14, 0, 0, 0, 0, 2, 5, 0, 0, 15, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0};
                                        this.scriptLoaded = true;
                                        break;
                                    case 2:
                                        this.spawnScript = new int[] {16, 0, 2, 0, 4, 0, 0, 2, 0, 0, 5, 0, 0, 0, 2, 0, 0, 6, 0,
                                                0, 4, 0, 0, 2, 0, 0, 6, 0, 0, 2, 5, 0, 0, 4, 0, 0, 2, 0, 0, 6, 16,
                                                0, 2, 0, 4, 0, 0, 2, 0, 0, 5, 0, 0, 0, 2, 0, 0, 6, 0, 0, 4, 0, 0, 2,
                                                0, 0, 6, 0, 0, 2, 5, 0, 0, 4, 0, 0, 2, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0};
                                        this.scriptLoaded = true;
                                        break;
                                    case 3:
                                        this.spawnScript = new int[] {16, 0, 2, 0, 4, 0, 0, 2, 0, 0, 5, 0, 0, 0, 2, 0, 0, 4, 0,
                                                0, 4, 0, 0, 2, 0, 0, 8, 0, 0, 2, 5, 0, 0, 4, 0, 0, 2, 0, 0, 6, 0, 0,
                                                2, 0, 4, 0, 0, 2, 0, 0, 5, 0, 0, 0, 2, 0, 0, 4, 0, 0, 7, 0, 0, 2, 0,
                                                0, 8, 0, 0, 2, 5, 0, 0, 4, 0, 0, 9, 9, 9, 0, 0, 0, 0, 0, 0, 0};
                                        this.scriptLoaded = true;
                                        break;
                                    case 4:
                                        this.spawnScript = new int[] {16, 3, 2, 0, 3, 2, 0, 5, 7, 0, 2, 15, 0, 5, 2, 0, 6, 4, 0,
                                                14, 5, 2, 0, 5, 14, 0, 2, 6, 5, 2, 5, 0, 0, 15, 0, 6, 2, 0, 5, 6, 0,
                                                3, 2, 6, 3, 2, 0, 13, 2, 6, 5, 0, 14, 6, 2, 5, 3, 2, 0, 16, 0, 2, 0,
                                                3, 5, 6, 8, 15, 0, 2, 5, 2, 6, 15, 0, 3, 6, 2, 3, 0, 0};
                                        this.scriptLoaded = true;
                                        break;
                                    case 5:
                                        this.spawnScript = new int[] {16, 0, 2, 0, 4, 0, 6, 2, 5, 4, 5, 0, 6, 0, 2, 0, 5, 6, 4,
                                                0, 4, 0, 0, 2, 4, 0, 6, 5, 0, 2, 5, 0, 4, 4, 0, 6, 2, 0, 2, 6, 16,
                                                0, 2, 0, 4, 16, 0, 2, 4, 0, 5, 0, 5, 4, 2, 6, 0, 6, 0, 2, 4, 2, 0,
                                                2, 4, 5, 6, 0, 5, 2, 5, 0, 6, 4, 0, 5, 2, 7, 0, 6, 0};
                                        this.scriptLoaded = true;
                                        break;
                                    case 6:
                                        this.spawnScript = new int[] {16, 0, 2, 5, 4, 9, 0, 2, 9, 0, 5, 0, 2, 8, 2, 7, 0, 4, 2,
                                                0, 4, 3, 0, 2, 0, 9, 8, 0, 7, 2, 5, 0, 0, 4, 7, 0, 2, 0, 5, 6, 0, 0,
                                                2, 0, 4, 5, 0, 2, 6, 0, 5, 0, 9, 0, 2, 6, 7, 4, 5, 0, 7, 0, 5, 2, 0,
                                                5, 8, 0, 4, 2, 5, 0, 7, 4, 0, 0, 9, 5, 9, 0, 0};
                                        this.scriptLoaded = true;
                                        break;
                                    default:
                                        this.spawnScript = null;
                                        break;
                                }
                            } else {
                                // Entry codes pick a formation of spawn calls. Codes with no case,
                                // such as 0, 8, 9 and 16, spawn nothing and only use up their 1.2
                                // s slot.
                                switch (this.spawnScript[this.scriptPos]) {
                                    case 2:
                                        // Type 2 fliers enter at the right edge, x 128, at heights
                                        // 40, 80 and 120.
                                        this.spawnEnemyDefault(2, 128, 40, 2);
                                        this.spawnEnemyDefault(2, 128, 80, 2);
                                        this.spawnEnemyDefault(2, 128, 120, 2);
                                        break;
                                    case 3:
                                        // Type 3 enemies spawn at staggered heights at or above
                                        // the top edge and descend, so those at y -50 and -80
                                        // arrive later than the one at y 0.
                                        this.spawnEnemyDefault(3, 108, -50, 2);
                                        this.spawnEnemyDefault(3, 88, -80, 2);
                                        this.spawnEnemyDefault(3, 98, 0, 2);
                                        break;
                                    case 4:
                                        this.spawnEnemyDefault(3, 118, -80, 2);
                                        this.spawnEnemyDefault(3, 88, 0, 2);
                                        break;
                                    case 5:
                                        // Two item carriers at heights 40 and 120;
                                        // spawnCarrierEnemy places them at x 128 itself.
                                        this.spawnCarrierEnemy(5, 128, 40, 2);
                                        this.spawnCarrierEnemy(5, 128, 120, 2);
                                        break;
                                    case 6:
                                        this.spawnEnemyDefault(2, 128, 40, 2);
                                        this.spawnEnemyDefault(2, 128, 80, 2);
                                        this.spawnEnemyDefault(2, 128, 120, 2);
                                        break;
                                    case 7:
                                        this.spawnEnemyDefault(2, 128, 40, 2);
                                        this.spawnEnemyDefault(2, 128, 80, 2);
                                        this.spawnEnemyDefault(2, 128, 120, 2);
                                        break;
                                    case 10:
                                        this.spawnEnemyDefault(8, 32, -40, 2);
                                        this.spawnEnemyDefault(8, 64, -60, 2);
                                        this.spawnEnemyDefault(8, 96, -40, 2);
                                        break;
                                    case 11:
                                        this.spawnEnemyDefault(2, 128, 40, 2);
                                        this.spawnEnemyDefault(2, 128, 80, 2);
                                        this.spawnEnemyDefault(2, 128, 120, 2);
                                        break;
                                    case 12:
                                        this.spawnEnemyDefault(2, 128, 40, 2);
                                        this.spawnEnemyDefault(2, 128, 80, 2);
                                        this.spawnEnemyDefault(2, 128, 120, 2);
                                        break;
                                    case 13:
                                        this.spawnEnemyDefault(3, 88, -80, 2);
                                        this.spawnEnemyDefault(3, 118, 0, 2);
                                        break;
                                    case 14:
                                        this.spawnEnemyDefault(3, 108, -50, 2);
                                        this.spawnEnemyDefault(3, 98, -120, 2);
                                        this.spawnEnemyDefault(3, 88, 0, 2);
                                        break;
                                    case 15:
                                        this.spawnEnemyDefault(3, 108, -90, 2);
                                        this.spawnEnemyDefault(3, 88, -20, 2);
                                        break;
                                    default:
                                        break;
                                }

                                // At the last entry scriptPos stops moving, so that entry is
                                // re-run every 30 frames; every script here ends with 0, which
                                // spawns nothing. The boss phase begins on that same tick unless a
                                // boss is present or the stage is cleared.
                                if (this.scriptPos >= this.spawnScript.length - 1) {
                                    if (this.boss == null && !this.stageCleared) {
                                        this.bossPhase = true;
                                    }
                                } else {
                                    this.scriptPos++;
                                }
                            }
                        }

                        // Update enemies
                        for (int i = 0; i < this.enemyType.length; i++) {
                            // Enemies outside -100 to 228 across or -100 to 210 down are dropped.
                            // Their explode frame stays at 99, so no explosion shows and the slot
                            // is free at once.
                            if (this.enemyX[i] < -100 || this.enemyX[i] > 228 || this.enemyY[i] < -100 || this.enemyY[i] > 210) {
                                this.enemyAlive[i] = false;
                                this.enemyType[i] = 0;
                            }
                            if (this.enemyAlive[i]) {
                                // Each type is a small state machine: a state sets a velocity and
                                // moves, and when a coordinate reaches the state's limit it is
                                // clamped there and the next state begins.
                                switch (this.enemyType[i]) {
                                    case 1:
                                        switch (this.enemyState[i]) {
                                            case 3:
                                                this.enemyVX[i] = 0;
                                                this.enemyVY[i] = 3;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyX[i] >= 54) {
                                                    this.enemyX[i] = 54;
                                                    this.enemyState[i] = 4;
                                                }
                                                break;
                                            case 4:
                                                this.enemyVX[i] = 2;
                                                this.enemyVY[i] = 1;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyX[i] >= 59) {
                                                    this.enemyX[i] = 59;
                                                    this.enemyState[i] = 5;
                                                }
                                                break;
                                            case 5:
                                                this.enemyVX[i] = 1;
                                                this.enemyVY[i] = 2;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyX[i] >= 64) {
                                                    this.enemyX[i] = 64;
                                                    this.enemyState[i] = 6;
                                                }
                                                break;
                                            case 6:
                                                this.enemyVX[i] = 0;
                                                this.enemyVY[i] = 3;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyY[i] >= 53) {
                                                    this.enemyY[i] = 53;
                                                    this.enemyState[i] = 7;
                                                }
                                                break;
                                            case 7:
                                                this.enemyVX[i] = -1;
                                                this.enemyVY[i] = 2;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyY[i] >= 58) {
                                                    this.enemyY[i] = 58;
                                                    this.enemyState[i] = 8;
                                                }
                                                break;
                                            case 8:
                                                this.enemyVX[i] = -2;
                                                this.enemyVY[i] = 1;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyY[i] >= 63) {
                                                    this.enemyY[i] = 63;
                                                    this.enemyState[i] = 9;
                                                }
                                                break;
                                            case 9:
                                                this.enemyVX[i] = -3;
                                                this.enemyVY[i] = 0;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 2:
                                        // From its spawn state 2, type 2 flies left 2 px a frame
                                        // until x 60, which takes 34 frames from x 128. It then
                                        // passes through states 1, 4 and 7 on single frames, which
                                        // set x to 70, 75 and 77 and change sprite rows, and
                                        // finally leaves to the right in state 8.
                                        switch (this.enemyState[i]) {
                                            case 1:
                                                this.enemyVX[i] = 2;
                                                this.enemyVY[i] = 0;
                                                this.enemyX[i] -= this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyX[i] <= 70) {
                                                    this.enemyX[i] = 70;
                                                    this.enemyState[i] = 4;
                                                }
                                                break;
                                            case 2:
                                                this.enemyVX[i] = 2;
                                                this.enemyVY[i] = 0;
                                                this.enemyX[i] -= this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyX[i] <= 60) {
                                                    this.enemyX[i] = 60;
                                                    this.enemyState[i] = 1;
                                                }
                                                break;
                                            case 4:
                                                this.enemyVX[i] = 1;
                                                this.enemyVY[i] = 0;
                                                this.enemyX[i] -= this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyX[i] <= 75) {
                                                    this.enemyX[i] = 75;
                                                    this.enemyState[i] = 7;
                                                }
                                                break;
                                            case 7:
                                                this.enemyVX[i] = 1;
                                                this.enemyVY[i] = 0;
                                                this.enemyX[i] -= this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyX[i] <= 77) {
                                                    this.enemyX[i] = 77;
                                                    this.enemyState[i] = 8;
                                                }
                                                break;
                                            case 8:
                                                this.enemyVX[i] = -3;
                                                this.enemyVY[i] = 0;
                                                // Subtracting a negative velocity moves the enemy
                                                // right 3 px a frame until it passes x 228.
                                                this.enemyX[i] -= this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 3:
                                        // Type 3 in state 2 sinks 1 px a frame and rises 1 px
                                        // every tenth frame, so it covers 9 px every 10 frames.
                                        switch (this.enemyState[i]) {
                                            case 2:
                                                this.enemyVY[i] = 1;
                                                this.enemyY[i] += this.enemyVY[i];
                                                break;
                                            case 3:
                                                this.enemyVX[i] = -1;
                                                this.enemyX[i] += this.enemyVX[i];
                                                break;
                                            case 4:
                                                this.enemyVX[i] = 1;
                                                this.enemyX[i] += this.enemyVX[i];
                                                break;
                                            default:
                                                break;
                                        }
                                        if (this.gameTick % 10 == 0) {
                                            this.enemyY[i]--;
                                        }
                                        break;
                                    case 4:
                                        // Type 4 drops 3 px a frame to y 60, then every other
                                        // frame steps 1 px toward the player's x; states 3 and 4
                                        // record the direction, and 0 means lined up.
                                        if (this.enemyY[i] >= 60 && this.enemyState[i] == 2) {
                                            this.enemyY[i] = 60;
                                            if (this.enemyX[i] > this.playerX) {
                                                this.enemyState[i] = 3;
                                            } else if (this.enemyX[i] < this.playerX) {
                                                this.enemyState[i] = 4;
                                            }
                                        } else if (this.enemyY[i] < 60) {
                                            this.enemyVY[i] = 3;
                                            this.enemyY[i] += this.enemyVY[i];
                                        }
                                        if (this.enemyX[i] > this.playerX && this.gameTick % 2 == 0) {
                                            this.enemyState[i] = 3;
                                            this.enemyX[i]--;
                                        }
                                        if (this.enemyX[i] < this.playerX && this.gameTick % 2 == 0) {
                                            this.enemyState[i] = 4;
                                            this.enemyX[i]++;
                                        }
                                        if (this.enemyX[i] == this.playerX) {
                                            this.enemyState[i] = 0;
                                        }
                                        break;
                                    case 5:
                                        // Type 5 follows the same path as type 2: in from the
                                        // right to x 60, then the short steps to 70, 75 and 77,
                                        // and out to the right at 3 px a frame.
                                        switch (this.enemyState[i]) {
                                            case 1:
                                                this.enemyVX[i] = 2;
                                                this.enemyVY[i] = 0;
                                                this.enemyX[i] -= this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyX[i] <= 70) {
                                                    this.enemyX[i] = 70;
                                                    this.enemyState[i] = 4;
                                                }
                                                break;
                                            case 2:
                                                this.enemyVX[i] = 2;
                                                this.enemyVY[i] = 0;
                                                this.enemyX[i] -= this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyX[i] <= 60) {
                                                    this.enemyX[i] = 60;
                                                    this.enemyState[i] = 1;
                                                }
                                                break;
                                            case 4:
                                                this.enemyVX[i] = 1;
                                                this.enemyVY[i] = 0;
                                                this.enemyX[i] -= this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyX[i] <= 75) {
                                                    this.enemyX[i] = 75;
                                                    this.enemyState[i] = 7;
                                                }
                                                break;
                                            case 7:
                                                this.enemyVX[i] = 1;
                                                this.enemyVY[i] = 0;
                                                this.enemyX[i] -= this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyX[i] <= 77) {
                                                    this.enemyX[i] = 77;
                                                    this.enemyState[i] = 8;
                                                }
                                                break;
                                            case 8:
                                                this.enemyVX[i] = -3;
                                                this.enemyVY[i] = 0;
                                                this.enemyX[i] -= this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 6:
                                        // Type 6 drifts 1 px a frame toward x 64 in every state,
                                        // while its state sets the vertical speed: down 4 px to y
                                        // 80, 3 px to 90, 2 px to 95, 1 px to 97, then up 4 px a
                                        // frame until it leaves the top.
                                        if (this.enemyX[i] <= 64) {
                                            this.enemyVX[i] = 1;
                                        } else {
                                            this.enemyVX[i] = -1;
                                        }
                                        switch (this.enemyState[i]) {
                                            case 1:
                                                this.enemyVY[i] = 3;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyY[i] >= 90) {
                                                    this.enemyY[i] = 90;
                                                    this.enemyState[i] = 4;
                                                }
                                                break;
                                            case 2:
                                                this.enemyVY[i] = 4;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyY[i] >= 80) {
                                                    this.enemyY[i] = 80;
                                                    this.enemyState[i] = 1;
                                                }
                                                break;
                                            case 4:
                                                this.enemyVY[i] = 2;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyY[i] >= 95) {
                                                    this.enemyY[i] = 95;
                                                    this.enemyState[i] = 7;
                                                }
                                                break;
                                            case 7:
                                                this.enemyVY[i] = 1;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyY[i] >= 97) {
                                                    this.enemyY[i] = 97;
                                                    this.enemyState[i] = 8;
                                                }
                                                break;
                                            case 8:
                                                this.enemyVY[i] = -4;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 7:
                                        // Type 7 in state 2 sinks 1 px a frame. States 4 and 6
                                        // move it toward x 111 or 17, and state 8 sends it back
                                        // up.
                                        switch (this.enemyState[i]) {
                                            case 2:
                                                this.enemyVX[i] = 0;
                                                this.enemyVY[i] = 1;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                break;
                                            case 4:
                                                this.enemyVX[i] = -1;
                                                this.enemyVY[i] = 0;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyX[i] < 111) {
                                                    this.enemyX[i] = 111;
                                                    this.enemyState[i] = 8;
                                                }
                                                break;
                                            case 6:
                                                this.enemyVX[i] = 1;
                                                this.enemyVY[i] = 0;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyX[i] > 17) {
                                                    this.enemyX[i] = 17;
                                                    this.enemyState[i] = 8;
                                                }
                                                break;
                                            case 8:
                                                this.enemyVX[i] = 0;
                                                this.enemyVY[i] = -1;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 8:
                                        // Type 8 sinks 1 px a frame except between ages 85 and
                                        // 160, when it hovers; its aimed shots in updateEnemyFire
                                        // come at ages 85 to 135, during the hover.
                                        if (this.enemyState[i] == 2) {
                                            if (this.enemyAge[i] <= 160 && this.enemyAge[i] >= 85) {
                                                this.enemyVX[i] = 0;
                                                this.enemyVY[i] = 0;
                                            } else {
                                                this.enemyVX[i] = 0;
                                                this.enemyVY[i] = 1;
                                            }
                                            this.enemyX[i] += this.enemyVX[i];
                                            this.enemyY[i] += this.enemyVY[i];
                                        }
                                        break;
                                    case 9:
                                        // Type 9 sinks 2 px a frame to y 80 and then to 90, 1 px a
                                        // frame to 95 and then to 97, then rises 2 px a frame
                                        // until it leaves.
                                        switch (this.enemyState[i]) {
                                            case 1:
                                                this.enemyVX[i] = 0;
                                                this.enemyVY[i] = 2;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyY[i] >= 90) {
                                                    this.enemyY[i] = 90;
                                                    this.enemyState[i] = 4;
                                                }
                                                break;
                                            case 2:
                                                this.enemyVX[i] = 0;
                                                this.enemyVY[i] = 2;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyY[i] >= 80) {
                                                    this.enemyY[i] = 80;
                                                    this.enemyState[i] = 1;
                                                }
                                                break;
                                            case 4:
                                                this.enemyVX[i] = 0;
                                                this.enemyVY[i] = 1;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyY[i] >= 95) {
                                                    this.enemyY[i] = 95;
                                                    this.enemyState[i] = 7;
                                                }
                                                break;
                                            case 7:
                                                this.enemyVX[i] = 0;
                                                this.enemyVY[i] = 1;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                if (this.enemyY[i] >= 97) {
                                                    this.enemyY[i] = 97;
                                                    this.enemyState[i] = 8;
                                                }
                                                break;
                                            case 8:
                                                this.enemyVX[i] = 0;
                                                this.enemyVY[i] = -2;
                                                this.enemyX[i] += this.enemyVX[i];
                                                this.enemyY[i] += this.enemyVY[i];
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Runs after movement, so enemies fire from this frame's positions and
                        // enemyAge counts this frame.
                        this.updateEnemyFire();
                        // Update enemy bullets
                        for (int i = 0; i < 100; i++) {
                            if (bulletActive[i]) {
                                // Kind 2 reflects off the side edges. The test uses the pixel
                                // position, so a bullet at or beyond x 0 or x 128 has its
                                // horizontal speed negated.
                                if (bulletType[i] == 2 && (bulletX[i] / 10 <= 0 || bulletX[i] / 10 >= 128)) {
                                    this.bulletVX[i] = -this.bulletVX[i];
                                }
                                // Once kind 4 is 160 px or more down, it is re-aimed at the player
                                // every frame at aim's speed of up to 3.6 px a frame.
                                if (bulletType[i] == 4 && bulletY[i] / 10 >= 160) {
                                    this.velocity = aim(this.bulletX[i] / 10, this.bulletY[i] / 10, this.playerX, this.playerY, 4);
                                    this.bulletVX[i] = this.velocity[0];
                                    this.bulletVY[i] = this.velocity[1];
                                }
                                this.bulletX[i] += this.bulletVX[i];
                                this.bulletY[i] += this.bulletVY[i];
                            }
                        }
                        this.updateBoss();
                        this.updateItems();
                        this.checkItemPickups();
                        // With no lives left the player never respawns. After 100 frames the game
                        // returns to the menu, and clearBoss drops the prepared boss so the next
                        // game builds a new one.
                        if (lives == 0) {
                            if (gameOverTimer >= 100) {
                                menuSel = 1;
                                setState(STATE_RETURN_MENU);
                                inGame = false;
                                clearBoss();
                            } else {
                                gameOverTimer++;
                            }
                        }
                        // Collision detection
                        this.checkPlayerHits();
                        // clearDelay is set to 100 through setClearDelay, so the stage ends about
                        // 4 s after stageCleared is set. Stage 3 or higher goes to the win screen,
                        // and the background is dropped so the next stage loads its own.
                        if (stageCleared) {
                            if (clearDelay > 0) {
                                --clearDelay;
                            }
                            if (clearDelay == 0) {
                                if (currentStage < 3) {
                                    setState(STATE_STAGE_CLEAR);
                                } else {
                                    setState(STATE_GAME_WIN);
                                }
                                stageImage = null;
                            }
                        }
                        break;
                    case STATE_HELP:
                        if (cheatFlash > 0) {
                            cheatFlash--;
                        }
                        break;
                    case STATE_GAME_WIN:
                        // loadStageImages released the title art at game start; it is reloaded
                        // here so the menu has it after the win screen.
                        try {
                            if (titleImage == null) {
                                titleImage = Image.createImage("/title.png");
                            }
                            if (backImage == null) {
                                backImage = Image.createImage("/arrow.png");
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case STATE_LOAD_STAGE:
                        this.loadTimer++;
                        // The background load happens once, at frame 20, inside loadStageImage;
                        // frames up to 60 only show the progress bar, about 2.4 s in all.
                        if (loadTimer > 0 && loadTimer <= 60) {
                            this.loadStageImage();
                        }
                        if (loadTimer > 60) {
                            // Per-stage reset: score, lives, bombs and weapon level carry over
                            // between stages and are reset only by resetGame.
                            stageCleared = false;
                            this.active = true;
                            playerAlive = true;
                            playerX = -20;
                            playerY = 180;
                            // A key released during loading never clears its flag, because
                            // keyReleased handles movement only on the game screen, so the flags
                            // are cleared here.
                            upPressed = false;
                            downPressed = false;
                            leftPressed = false;
                            rightPressed = false;
                            deathFrame = 0;
                            invincibleTimer = 60;
                            entryTimer = 20;
                            // With scriptLoaded false, the first spawn tick loads the new stage's
                            // script.
                            scriptLoaded = false;
                            gameOverTimer = 0;
                            scriptPos = 0;
                            bossPhase = false;
                            bossSpawned = false;
                            boss = null;
                            // nextBoss is null after clearBoss and after the previous boss was
                            // handed over, so a fresh Boss is built for each stage.
                            if (nextBoss == null) {
                                nextBoss = new Boss(this);
                            }
                            for (int i = 0; i < 30; i++) {
                                this.shotActive[i] = false;
                            }
                            for (int i = 0; i < 20; i++) {
                                this.enemyAlive[i] = false;
                                this.enemyType[i] = 0;
                                // 99 frees the slot for spawnEnemy without an explosion.
                                this.enemyExplodeFrame[i] = 99;
                                this.enemyDropsItem[i] = false;
                            }
                            for (int i = 0; i < 100; i++) {
                                this.bulletActive[i] = false;
                            }
                            for (int i = 0; i < 10; i++) {
                                this.itemActive[i] = false;
                            }
                            setState(STATE_GAME);
                        }
                        break;
                    case STATE_RETURN_MENU:
                        // Frees stage graphics and reloads the title art before the menu draws.
                        this.releaseStageImages();
                        setState(STATE_MENU);
                        break;
                    case STATE_LOAD_IMAGES:
                        this.loadStageImages();
                        setState(STATE_GAME);
                        break;
                    default:
                        break;
                }
            }

            repaint();
            serviceRepaints();

            // Time taken by update plus paint. A pass that took 15 ms sleeps 25 ms; one that took
            // 40 ms or more does not sleep, and the next pass starts late rather than catching up.
            long frameTime = System.currentTimeMillis() - startTime;

            // Sleep if we ran too fast (maintain 40ms target)
            if (frameTime < 40L) {
                try {
                    Thread.sleep(40L - frameTime);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Drops all four direction flags; called when a screen change means the matching key release
     * will arrive in a state that ignores it.
     */
    private void clearKeys() {
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
    }

    /**
     * Called when the canvas leaves the screen. Only the first call records lastState; a second
     * call while paused would otherwise store the pause id and leave no way back.
     */
    public final void hideNotify() {
        if (active && state != STATE_GAME_PAUSE) {
            lastState = state;
            state = STATE_GAME_PAUSE;
        }
        lastKey = NO_KEY;
        this.clearKeys();
    }

    /**
     * Nothing resumes here; the pause screen stays until a key is pressed.
     */
    public final void showNotify() {
    }

    /**
     * Prepares graphics for play: the title art is released, the stage background is loaded if
     * missing, and then either the boss sprite in the boss phase or the enemy sprites that
     * releaseStageImages freed. A failure is ignored and leaves that image null.
     */
    private void loadStageImages() {
        titleImage = null;
        backImage = null;
        if (stageImage == null) {
            try {
                // Stages 4 to 6 use the files of stages 1 to 3.
                stageImage = Image.createImage("/stage" + (currentStage > 3 ? currentStage - 3 : currentStage) + ".png");
            } catch (Exception e) {
            }
        }
        // In the boss phase, only the boss sprite is fetched, and only when a boss is already
        // present without one; enemy sprites are left alone.
        if (bossPhase) {
            if (boss != null && boss.sprite == null) {
                try {
                    boss.sprite = Image.createImage("/boss_" + (currentStage > 3 ? currentStage - 3 : currentStage) + ".png");
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        } else {
            for (int i = 1; i < enemyImages.length; i++) {
                try {
                    if (enemyImages[i] == null) {
                        enemyImages[i] = Image.createImage("/e" + i + ".png");
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    // Frees the stage graphics and reloads the title graphics
    private void releaseStageImages() {
        if (bossPhase && boss != null && boss.sprite != null) {
            boss.sprite = null;
        }
        if (stageImage != null) {
            stageImage = null;
        }
        // Enemy sprite 6 stays loaded; the others are fetched again by loadStageImages.
        for (int i = 1; i < enemyImages.length; i++) {
            if (i != 6 && enemyImages[i] != null) {
                enemyImages[i] = null;
            }
        }
        try {
            if (titleImage == null) {
                titleImage = Image.createImage("/title.png");
            }
            if (backImage == null) {
                backImage = Image.createImage("/arrow.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called each splash frame. Each image is loaded only while null, so an exception skips the
     * rest of the list for this frame, and the next call resumes with whatever is still missing.
     */
    private void loadImages() {
        try {
            if (splashTimer < 100) {
                if (titleImage == null) {
                    titleImage = Image.createImage("/title.png");
                }
                if (backImage == null) {
                    backImage = Image.createImage("/arrow.png");
                }
                if (playerImage == null) {
                    playerImage = Image.createImage("/p.png");
                }
                if (shotImage == null) {
                    shotImage = Image.createImage("/tshot.png");
                }
                if (subShotImage == null) {
                    subShotImage = Image.createImage("/subShot.png");
                }
                if (lifeImage == null) {
                    lifeImage = Image.createImage("/lifeicon.png");
                }
                if (bombImage == null) {
                    bombImage = Image.createImage("/bombicon.png");
                }
                if (wingmanImage == null) {
                    wingmanImage = Image.createImage("/pg.png");
                }
                if (bombBeamImage == null) {
                    bombBeamImage = Image.createImage("/sa.png");
                }
                if (explosionImage == null) {
                    explosionImage = Image.createImage("/imgBomb.png");
                }
                if (bossBombImage == null) {
                    bossBombImage = Image.createImage("/bomb_boss.png");
                }
                if (itemImage == null) {
                    itemImage = Image.createImage("/item.png");
                }
                for (int i = 1; i < enemyImages.length; i++) {
                    if (enemyImages[i] == null) {
                        enemyImages[i] = Image.createImage("/e" + i + ".png");
                    }
                }
                if (enemyShotImages[1] == null) {
                    enemyShotImages[1] = Image.createImage("/eshot1.png");
                }
                if (enemyShotImages[3] == null) {
                    enemyShotImages[3] = Image.createImage("/eshot3.png");
                }
                if (enemyShotImages[5] == null) {
                    enemyShotImages[5] = Image.createImage("/eshot5.png");
                }
                // Also zeroes enemy positions each time it runs during the splash.
                for (int i = 0; i < enemyX.length; i++) {
                    enemyX[i] = 0;
                    enemyY[i] = 0;
                }
            }
        } catch (Exception e) {
            System.out.println("no photo");
            System.out.println(splashTimer);
        }
    }

    /**
     * Does its work only on loading frame 20, and only if the background is not already loaded.
     */
    private void loadStageImage() {
        if (loadTimer == 20) {
            try {
                if (stageImage == null) {
                    stageImage = Image.createImage("/stage" + (currentStage > 3 ? currentStage - 3 : currentStage) + ".png");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Start of a new game: resets what carries across stages. It sets stage 1, so stage select
     * must assign currentStage after calling it.
     */
    private void resetGame() {
        inGame = true;
        scrollX = 0;
        currentStage = 1;
        score = 0;
        lives = 4;
        bombs = 3;
        weaponLevel = 1;
        stageCleared = false;
        bossPhase = false;
    }

    /**
     * Makes LOAD_STAGE build a new Boss and the loaders fetch a new background.
     */
    private void clearBoss() {
        nextBoss = null;
        stageImage = null;
    }

    private void checkPlayerHits() {
        for (int i = 0; i < 20; i++) {
            // Box test against a point 10 px up and left of the player, using the enemy's half
            // size plus 15 on each axis. Example: a type 2 enemy, 25 by 17, hits within 27 px
            // across and 23 px up or down. Types 3 and 7 never hurt on contact, and playerAlive in
            // the test stops a second overlapping enemy from costing another life in the same
            // frame.
            if (this.enemyType[i] != 0 && this.enemyType[i] != 3 && this.enemyType[i] != 7 && this.enemyAlive[i] && playerAlive
                    && Math.abs(this.enemyX[i] - (this.playerX - 10)) <= enemyW[i] / 2 + 15
                    && Math.abs(this.enemyY[i] - (this.playerY - 10)) <= this.enemyH[i] / 2 + 15) {
                this.playerHit();
            }
        }
        // Boss touching the player
        if (boss != null && boss.active && playerAlive && Math.abs(boss.posX - playerX) <= 27 && Math.abs(boss.posY - playerY) <= 27) {
            this.playerHit();
        }
    }

    /**
     * Brings in the boss once, then steps it each frame: shield countdown, its own update, the
     * attack clock and the stage's fire windows, then death once health drops below 0.
     */
    private void updateBoss() {
        if (bossPhase && boss == null && !stageCleared) {
            if (!bossSpawned) {
                // nextBoss is built during stage loading, so it is present here; its sprite is
                // loaded now if missing, using the folded stage number.
                if (nextBoss.sprite == null) {
                    try {
                        nextBoss.sprite = Image.createImage("/boss_" + (currentStage > 3 ? currentStage - 3 : currentStage) + ".png");
                    } catch (Exception e) {
                    }
                }
                boss = nextBoss;
                nextBoss = null;
            }
            // Set even when no boss was handed over, so the hand-over above runs only once per
            // stage.
            bossSpawned = true;
        }

        // explodeTimer advances in paint while the boss explodes. At 40 the boss is removed.
        if (boss != null && boss.explodeTimer >= 40) {
            boss = null;
        }

        // Boss stepping happens only in the boss phase while a boss exists; shieldTimer counts
        // down by one per frame to 0.
        if (this.bossPhase && boss != null) {
            if (boss.shieldTimer > 0) {
                --boss.shieldTimer;
            }
            boss.update();
            if (boss.entered) {
                // frame cycles from 0 to attackCycle. The switch below maps tick windows to
                // fire patterns for each stage. Ticks outside every window fire nothing.
                if (boss.frame == boss.attackCycle) {
                    boss.frame = 0;
                } else {
                    ++boss.frame;
                }
            }
            // Fire windows by folded stage. On stage 1 or 4, frames 1 to 19 use pattern 0 and
            // frames 60 to 79 pattern 1; stage 3 or 6 uses the longer windows 1 to 59 and 80 to
            // 139. The pattern number is passed to boss.fire as is.
            switch (currentStage > 3 ? currentStage - 3 : currentStage) {
                case 1:
                    if (boss.frame > 0 && boss.frame < 20) {
                        boss.fire(0);
                    } else if (boss.frame >= 60 && boss.frame < 80) {
                        boss.fire(1);
                    } else if (boss.frame >= 100 && boss.frame < 120) {
                    }
                    break;
                case 2:
                    if (boss.frame > 0 && boss.frame < 20) {
                        boss.fire(0);
                    } else if (boss.frame >= 60 && boss.frame < 80) {
                        boss.fire(1);
                    } else if (boss.frame >= 100 && boss.frame < 120) {
                    }
                    break;
                case 3:
                    if (boss.frame > 0 && boss.frame < 60) {
                        boss.fire(0);
                    } else if (boss.frame >= 80 && boss.frame < 140) {
                        boss.fire(1);
                    } else if (boss.frame >= 150 && boss.frame < 200) {
                    }
                    break;
                case 4:
                    if (boss.frame >= 0 && boss.frame < 20) {
                        boss.fire(9);
                    } else if (boss.frame >= 40 && boss.frame < 100) {
                        boss.fire(10);
                    } else if (boss.frame >= 120 && boss.frame < 180) {
                        boss.fire(11);
                    } else if (boss.frame >= 200 && boss.frame < 260) {
                        boss.fire(11);
                    } else if (boss.frame >= 280 && boss.frame < 360) {
                        boss.fire(10);
                    }
                    break;
                default:
                    break;
            }
            if (boss.health < 0) {
                boss.die();
            }
        }
    }

    /**
     * Handles key presses for every screen; the pause screen swallows the first key and restores
     * lastState. In the code below, -6 is the confirm or pause key, -7 the back key, and -1 to -4
     * pair with KEY_NUM2, KEY_NUM8, KEY_NUM4 and KEY_NUM6 as up, down, left and right.
     */
    protected final void keyPressed(int keyCode) {
        if (state == STATE_GAME_PAUSE) {
            state = lastState;
            return;
        }
        lastKey = keyCode;
        switch (state) {
            case STATE_MENU:
                switch (lastKey) {
                    case -6:
                    case -5:
                        switch (menuSel) {
                            case 1:
                                // Settings.soundEnabled decides the start path: when set it goes
                                // to stage select, and when clear it hands the display to an
                                // ActivationScreen built from the activation fields. The break
                                // inside the if leaves the menuSel switch, so only one path runs.
                                if (Settings.soundEnabled) {
                                    state = STATE_STAGE_SELECT;
                                    lastKey = NO_KEY;
                                    this.clearKeys();
                                    break;
                                }
                                ActivationScreen screen = new ActivationScreen(this.midlet, this.midlet.mc, this.cVersionCode,
                                        this.cChannel, this.cityCord, this.cOperatorCode, this.payAmount, this.propName,
                                        this.propDesc, this.sCust);
                                screen.setSettings(new Settings());
                                // Handing the display to another screen hides this canvas, so
                                // hideNotify moves it to the pause screen with the menu saved in
                                // lastState.
                                Display.getDisplay(this.midlet).setCurrent(screen);
                                break;
                            case 2:
                                state = STATE_HELP;
                                break;
                            case 3:
                                state = STATE_ABOUT;
                                break;
                            case 4:
                                state = SCREEN_CONFIRM;
                                break;
                            case 5:
                                if (inGame) {
                                    state = STATE_LOAD_IMAGES;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_ABOUT:
                switch (lastKey) {
                    case -7:
                        state = STATE_MENU;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_GAME:
                switch (lastKey) {
                    case -6:
                        // While active is set, -6 opens the pause menu and drops the movement
                        // flags, so the player does not keep drifting when play resumes.
                        if (active) {
                            state = STATE_PAUSE_MENU;
                            lastKey = NO_KEY;
                            this.clearKeys();
                        }
                        break;
                    case -4:
                    case KEY_NUM6:
                        if (active) {
                            this.rightPressed = true;
                        }
                        break;
                    case -3:
                    case KEY_NUM4:
                        if (active) {
                            this.leftPressed = true;
                        }
                        break;
                    case -2:
                    case KEY_NUM8:
                        if (active) {
                            this.downPressed = true;
                        }
                        break;
                    case -1:
                    case KEY_NUM2:
                        if (active) {
                            this.upPressed = true;
                        }
                        break;
                    case KEY_NUM0:
                        // Bomb: every enemy bullet vanishes, 30 frames of invincibility start,
                        // bombFlash starts the screen flash, and three kind 5 beams start at x 64
                        // and heights 40, 80 and 120, moving right 2.5 px a frame. In paint each
                        // beam damages every live enemy on each frame until it passes x 128, about
                        // 26 frames later.
                        if (active) {
                            if (bombs > 0 && playerAlive) {
                                // Bomb blast
                                invincibleTimer = 30;
                                bombFlash = 1;
                                bombs--;
                                for (int i = 0; i < 100; i++) {
                                    bulletActive[i] = false;
                                }
                                this.spawnShot(5, 25, 0, 64, 120);
                                this.spawnShot(5, 25, 0, 64, 80);
                                this.spawnShot(5, 25, 0, 64, 40);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_HELP:
                switch (lastKey) {
                    case -7:
                        if (inGame) {
                            state = STATE_PAUSE_MENU;
                            break;
                        }
                        state = STATE_MENU;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_STAGE_CLEAR:
                switch (lastKey) {
                    case -6:
                        // From stage 3 on, confirming the clear screen goes to the win screen
                        // instead of loading another stage.
                        if (currentStage >= 3) {
                            state = STATE_GAME_WIN;
                            break;
                        }
                        // Advances the stage, unlocks it by writing the stage number into its
                        // flag, then saves.
                        currentStage++;
                        stage1Flag = 1;
                        if (stage1Flag == 1 && currentStage == 2) {
                            stage2Flag = 2;
                        }
                        if (stage2Flag == 2 && currentStage == 3) {
                            stage3Flag = 3;
                        }
                        try {
                            // Rewrites all five bytes of record 1 in the order the constructor
                            // reads them; setRecord replaces the record, and on an empty store
                            // addRecord creates it as record 1.
                            RecordStore re = RecordStore.openRecordStore("LD", true);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(baos);
                            // write stores the low 8 bits of each int.
                            dos.write(this.currentStage);
                            dos.write(this.stage1Flag);
                            dos.write(this.stage2Flag);
                            dos.write(this.stage3Flag);
                            dos.write(this.stage4Flag);
                            byte[] buf = baos.toByteArray();
                            if (re.getNumRecords() > 0) {
                                re.setRecord(1, buf, 0, buf.length);
                            } else {
                                re.addRecord(buf, 0, buf.length);
                            }
                            baos.close();
                            re.closeRecordStore();
                        } catch (Exception e) {
                            System.out.println("Can't save Role RMS");
                        }
                        // Zeroing the loading counter gives the next stage its full loading
                        // sequence, including the background load at frame 20.
                        loadTimer = 0;
                        state = STATE_LOAD_STAGE;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_GAME_WIN:
                switch (lastKey) {
                    case -6:
                        // The title art is already back, because run reloads it on every pass of
                        // the win screen.
                        menuSel = 1;
                        state = STATE_MENU;
                        inGame = false;
                        break;
                    default:
                        break;
                }
                break;
            case SCREEN_CONFIRM:
                switch (lastKey) {
                    case -7:
                        try {
                            // Clearing gameRunning ends run after its current pass.
                            gameRunning = false;
                            this.midlet.destroyApp(false);
                            this.midlet.notifyDestroyed();
                        } catch (Exception e) {
                        }
                        lastKey = NO_KEY;
                        break;
                    case -6:
                        if (inGame) {
                            state = STATE_PAUSE_MENU;
                        } else {
                            state = STATE_MENU;
                        }
                        lastKey = NO_KEY;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_BACK_TO_MENU:
                switch (lastKey) {
                    case -7:
                        state = STATE_PAUSE_MENU;
                        break;
                    case -6:
                        if (gameOverTimer >= 40) {
                            menuSel = 1;
                            if (active) {
                                state = STATE_RETURN_MENU;
                            }
                            inGame = false;
                            break;
                        }
                        // -6 leaves the running game; STATE_RETURN_MENU frees the stage graphics
                        // on the next pass.
                        if (active) {
                            clearKeys();
                            inGame = false;
                            state = STATE_RETURN_MENU;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_STAGE_SELECT:
                switch (lastKey) {
                    case -7:
                        state = STATE_MENU;
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // Stage 1 is always playable. Each start clears the prepared boss, resets
                        // the game, preloads the background and shows the loading screen;
                        // resetGame must come before the currentStage assignment because it sets
                        // stage 1.
                        if (stageSel == 1) {
                            stage1Flag = 1;
                            if (stage1Flag == 1) {
                                clearBoss();
                                resetGame();
                                loadTimer = 0;
                                loadStageImages();
                                state = STATE_LOAD_STAGE;
                            }
                            break;
                        }
                        if (stageSel == 2) {
                            // Stages 2 and 3 start only when their flag equals the stage number.
                            if (stage2Flag == 2) {
                                clearBoss();
                                resetGame();
                                currentStage = 2;
                                loadTimer = 0;
                                loadStageImages();
                                state = STATE_LOAD_STAGE;
                            }
                            break;
                        }
                        if (stageSel == 3) {
                            if (stage3Flag == 3) {
                                clearBoss();
                                resetGame();
                                currentStage = 3;
                                loadTimer = 0;
                                loadStageImages();
                                state = STATE_LOAD_STAGE;
                            }
                            break;
                        }
                        if (stageSel == 4 && stage4Flag == 4) {
                            state = STATE_GAME_WIN;
                        }
                        break;
                    case -2:
                    case KEY_NUM8:
                        // Down wraps from 3 back to 1, and up wraps from 1 to 3.
                        if (stageSel > 0 && stageSel <= 2) {
                            stageSel++;
                        } else {
                            stageSel = 1;
                        }
                        downPressed = false;
                        break;
                    case -1:
                    case KEY_NUM2:
                        if (stageSel >= 2 && stageSel <= 3) {
                            stageSel--;
                        } else {
                            stageSel = 3;
                        }
                        upPressed = false;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_PAUSE_MENU:
                switch (lastKey) {
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // Row 0 resumes play, row 1 shows help (which returns here while inGame),
                        // row 2 asks before leaving for the menu, and row 3 asks before exiting.
                        switch (pauseSel) {
                            case 0:
                                state = STATE_GAME;
                                lastKey = NO_KEY;
                                break;
                            case 1:
                                state = STATE_HELP;
                                lastKey = NO_KEY;
                                break;
                            case 2:
                                state = STATE_BACK_TO_MENU;
                                lastKey = NO_KEY;
                                break;
                            case 3:
                                state = SCREEN_CONFIRM;
                                if (lastPage == null) {
                                    try {
                                        lastPage = Image.createImage("/last.png");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                lastKey = NO_KEY;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2:
                    case KEY_NUM8:
                        // Wraps through the length of pauseMenu, so 3 goes to 0 and 0 goes to 3.
                        pauseSel++;
                        if (pauseSel > pauseMenu.length - 1) {
                            pauseSel = 0;
                        }
                        downPressed = false;
                        break;
                    case -1:
                    case KEY_NUM2:
                        pauseSel--;
                        if (pauseSel < 0) {
                            pauseSel = pauseMenu.length - 1;
                        }
                        upPressed = false;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Every key press outside the pause screen, in any state, adds 3 to the bomb charge while
        // fewer than 3 bombs remain.
        if (bombs < 3) {
            bombCharge += 3;
        }
    }

    /**
     * Handles menu selection, movement stop and the help screen's key sequence on release;
     * releases on other screens are ignored.
     */
    protected final void keyReleased(int keyCode) {
        switch (state) {
            case STATE_MENU:
                switch (keyCode) {
                    case -4:
                    case KEY_NUM6:
                        // Right cycles 1, 2, 3, 4, 1 and left the reverse. Setting menuTimer to 0
                        // hides the entry name until two frames have passed and restarts the arrow
                        // blink.
                        if (menuSel == 4) {
                            menuSel = 1;
                        } else {
                            menuSel++;
                        }
                        this.menuTimer = 0;
                        break;
                    case -3:
                    case KEY_NUM4:
                        if (menuSel == 1) {
                            menuSel = 4;
                        } else {
                            menuSel--;
                        }
                        this.menuTimer = 0;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_GAME:
                if (this.active) {
                    switch (keyCode) {
                        case -4:
                        case KEY_NUM6:
                            rightPressed = false;
                            break;
                        case -3:
                        case KEY_NUM4:
                            leftPressed = false;
                            break;
                        case -2:
                        case KEY_NUM8:
                            downPressed = false;
                            break;
                        case -1:
                        case KEY_NUM2:
                            upPressed = false;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case STATE_HELP:
                // Matching runs only until infiniteLives is set. A KEY_NUM2 at index 0 counts as a
                // start, so the check below then matches it against entry 1, and any key that does
                // not match the next entry restarts at 0. Entering 2 2 8 8 4 6 4 6 5 takes the
                // index to 10, sets infiniteLives and starts a 20-frame flash.
                if (!infiniteLives) {
                    switch (keyCode) {
                        case KEY_NUM2:
                            if (cheatIndex == 0) {
                                cheatIndex = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    if (cheatCode[cheatIndex] == keyCode) {
                        cheatIndex++;
                    } else {
                        cheatIndex = 0;
                    }
                    if (cheatIndex > 9) {
                        if (!infiniteLives) {
                            infiniteLives = true;
                        } else {
                            infiniteLives = false;
                        }
                        cheatFlash = 20;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the current screen. The game screen also does game work here: it clamps playerX,
     * advances enemy explosions, the player's death frames and the boss death animation, resolves
     * player shots against enemies and the boss, splits kind 3 bullets, and removes or applies
     * enemy bullets that touch the player or leave the screen.
     */
    protected final void paint(Graphics g) {
        // Every screen starts with the small bold proportional font; the pause menu switches to
        // smallFont.
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // The whole canvas is filled first, so each screen only draws its own content.
        clearScreen(g);
        switch (state) {
            case STATE_SPLASH:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 128, 160);
                if (splashTimer < 100) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 128 + 2, 160 + 2);
                    // Anchor 3 is HCENTER | VCENTER, which centres the logo on 64, 80.
                    g.drawImage(logoImage, 64, 80, 3);
                }
                return;

            case STATE_MENU:
                // The menu draws nothing but the clear colour until both title images exist.
                if (titleImage != null && backImage != null) {
                    g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    if (menuTimer > 1) {
                        g.setColor(255, 255, 255);
                        // Anchor 17 is TOP | HCENTER.
                        g.drawString(menuMain[menuSel], 64, 132, 17);
                    }
                    // The arrows show on 3 of every 6 menu frames.
                    if (menuTimer % 6 < 3) {
                        // Left arrow
                        g.setClip(26, 134, 8, 13);
                        g.drawImage(backImage, 26, 134, 20);
                        // Right arrow
                        g.setClip(96, 134, 8, 13);
                        g.drawImage(backImage, 88, 134, 20);
                    }
                }
                g.setClip(0, 0, 128, 160);
                return;

            case STATE_ABOUT:
                drawAboutScreen(g);
                return;

            case STATE_GAME: {
                // Stage loads place the player at x -20; this clamp moves the player to 20, so the
                // fly-in starts on screen.
                if (playerX < 20) {
                    playerX = 20;
                }
                // Background, or the flashing screen while the boss dies
                if (boss != null && !boss.active && boss.explodeTimer > 20 && boss.explodeTimer < 40) {
                    if (boss.explodeTimer % 4 != 0 && boss.explodeTimer % 4 != 1) {
                        g.setColor(255, 255, 255);
                    } else {
                        g.setColor(0, 0, 0);
                    }
                    g.fillRect(0, 0, 128, 160);
                } else {
                    // Two copies 160 px apart cover the screen at every scroll offset from 0 to
                    // -160; anchor 20 is TOP | LEFT.
                    g.drawImage(stageImage, scrollX, 0, 20);
                    g.drawImage(stageImage, scrollX + 160, 0, 20);
                }
                // A bomb fills the screen on bombFlash values 2, 4, 6 and 8, the first frames
                // after the key press.
                if (bombFlash > 0 && bombFlash < 10 && bombFlash % 2 == 0) {
                    g.setColor(76, 182, 255);
                    g.fillRect(0, 0, 128, 160);
                    g.setColor(0xFFFFFF);
                }
                if (bossPhase && boss != null && boss.sprite != null) {
                    boss.draw(g);
                    // The 40-frame budget set through setBossExplodeFrames limits how many paints
                    // advance the timer.
                    if (bossExploding && bossExplodeFrames > 0) {
                        boss.drawDeath(g);
                        boss.explodeTimer++;
                        bossExplodeFrames--;
                    }
                }
                // Enemies
                if (!bossPhase) {
                    for (int i = 0; i < enemyType.length; i++) {
                        if (enemyAlive[i]) {
                            switch (enemyType[i]) {
                                case 2:
                                    // The 17 by 25 clip shows one cell; drawing the sheet 25 or 50
                                    // px higher brings its second or third row into the clip.
                                    g.setClip(enemyX[i] - 12, enemyY[i] - 8, 17, 25);
                                    switch (enemyState[i]) {
                                        case 1:
                                        case 2:
                                            g.drawImage(enemyImages[1], enemyX[i] - 12, enemyY[i] - 8, 20);
                                            break;
                                        case 4:
                                            g.drawImage(enemyImages[1], enemyX[i] - 12, enemyY[i] - 8 - 25, 20);
                                            break;
                                        case 7:
                                        case 8:
                                            g.drawImage(enemyImages[1], enemyX[i] - 12, enemyY[i] - 8 - 50, 20);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                case 7:
                                    // Types 3, 4 and 7 share one sprite with no animation.
                                    g.drawImage(enemyImages[2], enemyX[i] - 10, enemyY[i] - 8, 20);
                                    break;
                                case 4:
                                    g.drawImage(enemyImages[2], enemyX[i] - 10, enemyY[i] - 8, 20);
                                    break;
                                case 5:
                                    // Carriers are drawn centred, with anchor 3, 10 px left of
                                    // their position.
                                    g.drawImage(enemyImages[4], enemyX[i] - 10, enemyY[i], 3);
                                    break;
                                case 6:
                                    g.setClip(enemyX[i] - 12, enemyY[i] - 8, 17, 25);
                                    switch (enemyState[i]) {
                                        case 1:
                                        case 2:
                                            g.drawImage(enemyImages[5], enemyX[i] - 12, enemyY[i] - 8, 20);
                                            break;
                                        case 4:
                                            g.drawImage(enemyImages[5], enemyX[i] - 12, enemyY[i] - 8 - 25, 20);
                                            break;
                                        case 7:
                                        case 8:
                                            g.drawImage(enemyImages[5], enemyX[i] - 12, enemyY[i] - 8 - 50, 20);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 8:
                                    g.setClip(enemyX[i] - 12, enemyY[i] - 8, 17, 25);
                                    switch (enemyState[i]) {
                                        case 1:
                                        case 2:
                                            g.drawImage(enemyImages[7], enemyX[i] - 12, enemyY[i] - 8, 20);
                                            break;
                                        case 4:
                                            g.drawImage(enemyImages[7], enemyX[i] - 12, enemyY[i] - 8 - 25, 20);
                                            break;
                                        case 7:
                                        case 8:
                                            g.drawImage(enemyImages[7], enemyX[i] - 12, enemyY[i] - 8 - 50, 20);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (enemyExplodeFrame[i] < 6) {
                            drawExplosion(g, enemyExplodeFrame[i], enemyX[i], enemyY[i]);
                            enemyExplodeFrame[i]++;
                        }
                        g.setClip(0, 0, 128, 160);
                    }
                }
                // Items
                for (int i = 0; i < itemActive.length; i++) {
                    if (itemActive[i]) {
                        g.drawImage(itemImage, itemX[i] - 9, itemY[i] - 5, 20);
                    }
                }
                // Resets the clip left by the last enemy or explosion draw.
                g.setClip(0, 0, 128, 160);
                // Player shots hitting enemies and the boss
                for (int i = 0; i < shotSlots.length; i++) {
                    if (shotActive[i]) {
                        switch (shotType[i]) {
                            case 0:
                            case 1:
                            case 10:
                            case 11:
                                // Normal shots are turned off beyond x 0 to 128 or above y -10.
                                // Each enemy hit loses 6 hp or dies; the shot stops counting for
                                // later frames but still tests the remaining enemies this frame.
                                // The boss takes boss.hit(6) inside its stage hit box.
                                if (shotY[i] / 10 < -10 || shotX[i] / 10 < 0 || shotX[i] / 10 > 128) {
                                    shotActive[i] = false;
                                }
                                for (int j = 0; j < 20; j++) {
                                    if (enemyAlive[j] && enemyType[j] != 0
                                            && Math.abs(shotX[i] / 10 - enemyX[j]) <= enemyW[j] >> 1
                                            && Math.abs(shotY[i] / 10 - enemyY[j]) <= enemyH[j] >> 1) {
                                        shotActive[i] = false;
                                        if (enemyHp[j] <= 0) {
                                            killEnemy(j);
                                        } else {
                                            enemyHp[j] -= 6;
                                        }
                                    }
                                }
                                if (boss != null && boss.active
                                        && Math.abs(shotX[i] / 10 - boss.posX) <= BOSS_HIT_HALF_W[currentStage > 3 ? currentStage - 3 : currentStage]
                                        && Math.abs(shotY[i] / 10 - boss.posY) <= BOSS_HIT_HALF_H[currentStage > 3 ? currentStage - 3 : currentStage]) {
                                    shotActive[i] = false;
                                    boss.hit(6);
                                    if (boss.entered) {
                                    }
                                }
                                break;
                            case 3:
                                // Kind 3 is allowed 10 px beyond each side and deals 30 to enemies
                                // and 60 to the boss.
                                if (shotY[i] / 10 < -10 || shotX[i] / 10 < -10 || shotX[i] / 10 > 138) {
                                    shotActive[i] = false;
                                }
                                for (int j = 0; j < 20; j++) {
                                    if (enemyAlive[j] && enemyType[j] != 0
                                            && Math.abs(shotX[i] / 10 - enemyX[j]) <= enemyW[j] >> 1
                                            && Math.abs(shotY[i] / 10 - enemyY[j]) <= enemyH[j] >> 1) {
                                        shotActive[i] = false;
                                        if (enemyHp[j] <= 0) {
                                            killEnemy(j);
                                        } else {
                                            enemyHp[j] -= 30;
                                        }
                                    }
                                }
                                if (boss != null && boss.active
                                        && Math.abs(shotX[i] / 10 - boss.posX) <= BOSS_HIT_HALF_W[currentStage > 3 ? currentStage - 3 : currentStage]
                                        && Math.abs(shotY[i] / 10 - boss.posY) <= BOSS_HIT_HALF_H[currentStage > 3 ? currentStage - 3 : currentStage]) {
                                    shotActive[i] = false;
                                    boss.hit(60);
                                    if (boss.entered) {
                                    }
                                }
                                break;
                            case 4:
                                System.out.println("333333333");
                                // Hits do not turn kind 4 off, so it keeps dealing 15 per frame to
                                // each enemy it overlaps, and 60 to the boss.
                                if (shotY[i] / 10 < -10 || shotX[i] / 10 < 0 || shotX[i] / 10 > 128) {
                                    shotActive[i] = false;
                                }
                                for (int j = 0; j < 20; j++) {
                                    if (enemyAlive[j] && enemyType[j] != 0
                                            && Math.abs(shotX[i] / 10 - enemyX[j]) <= enemyW[j] >> 1
                                            && Math.abs(shotY[i] / 10 - enemyY[j]) <= enemyH[j] >> 1) {
                                        if (enemyHp[j] <= 0) {
                                            killEnemy(j);
                                        } else {
                                            enemyHp[j] -= 15;
                                        }
                                    }
                                }
                                if (boss != null && boss.active
                                        && Math.abs(shotX[i] / 10 - boss.posX) <= BOSS_HIT_HALF_W[currentStage > 3 ? currentStage - 3 : currentStage]
                                        && Math.abs(shotY[i] / 10 - boss.posY) <= BOSS_HIT_HALF_H[currentStage > 3 ? currentStage - 3 : currentStage]) {
                                    boss.hit(60);
                                    if (boss.entered) {
                                    }
                                }
                                break;
                            case 5:
                                if (shotY[i] / 10 < -10 || shotX[i] / 10 < 0 || shotX[i] / 10 > 128) {
                                    shotActive[i] = false;
                                }
                                for (int j = 0; j < 20; j++) {
                                    // The bomb beam ignores position: every live enemy loses 30 hp
                                    // or dies on each frame that a beam is active. The boss is hit
                                    // with 3 on every fifth game tick while its y is within its
                                    // hit half width plus 50 px of the beam.
                                    if (enemyAlive[j] && enemyType[j] != 0) {
                                        if (enemyHp[j] <= 0) {
                                            killEnemy(j);
                                        } else {
                                            enemyHp[j] -= 30;
                                        }
                                    }
                                    if (boss != null && boss.active
                                            && Math.abs(shotY[i] / 10 - boss.posY) <= BOSS_HIT_HALF_W[currentStage > 3 ? currentStage - 3 : currentStage] + 50
                                            && gameTick % 5 == 0) {
                                        boss.hit(3);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Player shots
                for (int i = 0; i < shotSlots.length; i++) {
                    if (shotActive[i]) {
                        switch (shotType[i]) {
                            case 0:
                            case 1:
                                // Anchor 3 centres the shot; kind 5 uses VCENTER | LEFT, 18 px
                                // back, on 2 of every 4 frames.
                                g.drawImage(shotImage, shotX[i] / 10, shotY[i] / 10, 3);
                                break;
                            case 5:
                                if (gameTick % 4 >= 2) {
                                    g.drawImage(bombBeamImage, shotX[i] / 10 - 18, shotY[i] / 10, 6);
                                }
                                break;
                            case 10:
                            case 11:
                                g.drawImage(subShotImage, shotX[i] / 10, shotY[i] / 10, 6);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Player animation
                g.setClip(playerX - 20, playerY - 32, 40, 80);
                if (playerAlive) {
                    if (invincibleTimer > 0 && invincibleTimer % 4 == 0) {
                        if (gameTick % 9 < 3) {
                            g.drawImage(playerImage, playerX - 40, playerY, 3);
                        } else if (gameTick % 9 < 6) {
                            g.drawImage(playerImage, playerX, playerY, 3);
                        } else if (gameTick % 9 < 9) {
                            g.drawImage(playerImage, playerX + 40, playerY, 3);
                        }
                    } else if (invincibleTimer <= 0) {
                        if (gameTick % 9 < 3) {
                            g.drawImage(playerImage, playerX - 40, playerY, 3);
                        } else if (gameTick % 9 < 6) {
                            g.drawImage(playerImage, playerX, playerY, 3);
                        } else if (gameTick % 9 < 9) {
                            g.drawImage(playerImage, playerX + 40, playerY, 3);
                        }
                    }
                }
                g.setClip(0, 0, 128, 160);
                if (!playerAlive) {
                    drawPlayerExplosion(g);
                }
                // deathFrame advances once per paint up to 12, the count run waits for before
                // respawning.
                if (!playerAlive && deathFrame < 12) {
                    drawPlayerExplosion(g);
                    deathFrame++;
                }
                // Wingman slot 0 follows the player exactly and is drawn with anchor 6, VCENTER |
                // LEFT.
                wingmanX[0] = playerX;
                wingmanY[0] = playerY;
                g.setClip(0, 0, 160, 160);
                g.drawImage(wingmanImage, wingmanX[0], wingmanY[0], 6);
                // Enemy bullets: splitting, leaving the screen and hitting the player
                for (int i = 0; i < 100; i++) {
                    if (bulletActive[i]) {
                        // A kind 3 bullet bursts at 120 px down into 16 kind 5 bullets using every
                        // second table entry. The tables repeat every 32 entries, so these
                        // directions are 22.5 degrees apart. Doubling the table values gives
                        // speeds up to 20 tenths, 2 px a frame; entry 8 gives (0, -20), straight
                        // up the screen.
                        if (bulletType[i] == 3 && bulletY[i] / 10 >= 120) {
                            int x = bulletX[i] / 10;
                            int y = bulletY[i] / 10;
                            spawnBullet(5, x, y, COS_TABLE[0] << 1, SIN_TABLE[0] << 1);
                            spawnBullet(5, x, y, COS_TABLE[2] << 1, SIN_TABLE[2] << 1);
                            spawnBullet(5, x, y, COS_TABLE[4] << 1, SIN_TABLE[4] << 1);
                            spawnBullet(5, x, y, COS_TABLE[6] << 1, SIN_TABLE[6] << 1);
                            spawnBullet(5, x, y, COS_TABLE[8] << 1, SIN_TABLE[8] << 1);
                            spawnBullet(5, x, y, COS_TABLE[10] << 1, SIN_TABLE[10] << 1);
                            spawnBullet(5, x, y, COS_TABLE[12] << 1, SIN_TABLE[12] << 1);
                            spawnBullet(5, x, y, COS_TABLE[14] << 1, SIN_TABLE[14] << 1);
                            spawnBullet(5, x, y, COS_TABLE[16] << 1, SIN_TABLE[16] << 1);
                            spawnBullet(5, x, y, COS_TABLE[18] << 1, SIN_TABLE[18] << 1);
                            spawnBullet(5, x, y, COS_TABLE[20] << 1, SIN_TABLE[20] << 1);
                            spawnBullet(5, x, y, COS_TABLE[22] << 1, SIN_TABLE[22] << 1);
                            spawnBullet(5, x, y, COS_TABLE[24] << 1, SIN_TABLE[24] << 1);
                            spawnBullet(5, x, y, COS_TABLE[26] << 1, SIN_TABLE[26] << 1);
                            spawnBullet(5, x, y, COS_TABLE[28] << 1, SIN_TABLE[28] << 1);
                            spawnBullet(5, x, y, COS_TABLE[30] << 1, SIN_TABLE[30] << 1);
                            bulletActive[i] = false;
                        }
                        // Bullets are kept while inside -10 to 138 px across and -10 to 170 px
                        // down, written here in tenths. Inside that area the first match wins:
                        // within 25 px of wingman slot 0 or slot 1 the bullet is removed without
                        // harm, and only otherwise does the 22 by 26 px box around the player
                        // remove it and call playerHit.
                        if (bulletX[i] >= -100 && bulletX[i] <= 1380 && bulletY[i] >= -100 && bulletY[i] <= 1700) {
                            if (playerAlive && Math.abs(bulletX[i] / 10 - wingmanX[0]) <= 25
                                    && Math.abs(bulletY[i] / 10 - wingmanY[0]) <= 25) {
                                bulletActive[i] = false;
                            } else if (playerAlive && Math.abs(bulletX[i] / 10 - wingmanX[1]) <= 25
                                    && Math.abs(bulletY[i] / 10 - wingmanY[1]) <= 25) {
                                bulletActive[i] = false;
                            } else if (playerAlive && Math.abs(bulletX[i] / 10 - playerX) <= 22
                                    && Math.abs(bulletY[i] / 10 - playerY) <= 26) {
                                bulletActive[i] = false;
                                playerHit();
                            }
                        } else {
                            bulletActive[i] = false;
                        }
                    }
                }
                // Enemy bullets
                for (int i = 0; i < 100; i++) {
                    // Kinds 3, 5 and 6 use clipped two-cell animations: kinds 3 and 6 switch cells
                    // every 3 frames, with cells 6 px apart, and kind 5 every 2 frames, with cells
                    // 5 px apart.
                    if (bulletActive[i] && bulletType[i] <= 7) {
                        switch (bulletType[i]) {
                            case 1:
                                g.drawImage(enemyShotImages[1], bulletX[i] / 10, bulletY[i] / 10, 3);
                                break;
                            case 2:
                                g.drawImage(enemyShotImages[2], bulletX[i] / 10 - 5, bulletY[i] / 10 - 1, 20);
                                break;
                            case 3:
                            case 6:
                                g.setClip(bulletX[i] / 10 - 3, bulletY[i] / 10 - 3, 6, 7);
                                if (gameTick % 6 < 3) {
                                    g.drawImage(enemyShotImages[3], bulletX[i] / 10 - 3, bulletY[i] / 10 - 3, 20);
                                    break;
                                }
                                if (gameTick % 6 < 6) {
                                    g.drawImage(enemyShotImages[3], bulletX[i] / 10 - 9, bulletY[i] / 10 - 3, 20);
                                }
                                break;
                            case 4:
                                g.drawImage(enemyShotImages[4], bulletX[i] / 10 - 1, bulletY[i] / 10 - 5, 20);
                                break;
                            case 5:
                                g.setClip(bulletX[i] / 10 - 2, bulletY[i] / 10 - 2, 5, 4);
                                if (gameTick % 4 < 2) {
                                    g.drawImage(enemyShotImages[5], bulletX[i] / 10 - 2, bulletY[i] / 10 - 2, 20);
                                    break;
                                }
                                g.drawImage(enemyShotImages[5], bulletX[i] / 10 - 7, bulletY[i] / 10 - 2, 20);
                                break;
                            default:
                                g.drawImage(enemyShotImages[bulletType[i]], bulletX[i] / 10, bulletY[i] / 10, 3);
                                break;
                        }
                        g.setClip(0, 0, 128, 160);
                    }
                }
                if (boss != null && boss.health <= 0) {
                    boss.drawDeath(g);
                }
                //---- Draw the lives and bars ----//
                if (!infiniteLives) {
                    // Draws lives - 1 icons, since the life in play has no icon; lives 4 shows
                    // three.
                    for (int i = 0; i < lives - 1; i++) {
                        g.drawImage(lifeImage, 2 + i * 10, 160, 36);
                    }
                } else {
                    g.drawImage(lifeImage, 2, 160, 36);
                    g.setColor(0xFFFFFF);
                    // With infinite lives the HUD shows one icon and a text mark beside it.
                    g.drawString("\u221e", 12, 160, 36);
                }
                for (int i = 0; i < bombs; i++) {
                    g.drawImage(bombImage, 64 + i * 17, 160, 36);
                }
                // The gauge outline sits right after the last bomb icon, and the fill is
                // bombCharge / 30 px wide, at most 15 before the bomb is granted.
                if (bombs < 3) {
                    g.setColor(255, 255, 255);
                    g.drawRect(64 + bombs * 17, 153, 17, 6);
                    g.setColor(200, 200, 0);
                    g.fillRect(64 + bombs * 17 + 1, 154, bombCharge / 30, 5);
                }
                g.setColor(255, 255, 255);
                // Score at the top left; anchor 20 is TOP | LEFT.
                g.drawString("" + score, 2, 0, 20);
                // The game-over text appears 40 frames after the last life is lost and flashes
                // white and red every 2 frames.
                if (gameOverTimer >= 40) {
                    if (gameTick % 4 < 2) {
                        g.setColor(0xFFFFFF);
                    } else {
                        g.setColor(0xFF0000);
                    }
                    g.drawString("\u6e38\u620f\u7ed3\u675f", 64, 80, 17);
                }
                // The stage-clear text blinks during the clearDelay wait.
                if (stageCleared && gameTick % 4 < 2) {
                    g.drawString("\u51fb   \u7834!", 64, 65, 17);
                }
                return;
            }

            case STATE_HELP:
                drawHelpScreen(g);
                return;

            case STATE_STAGE_CLEAR:
                clearScreen(g);
                // Below stage 3, two lines sit above and below y 80, with anchor 33 (BOTTOM |
                // HCENTER) and 17 (TOP | HCENTER); the soft key label uses 36, BOTTOM | LEFT.
                if (currentStage < 3) {
                    drawWhiteText("\u4efb\u52a1\u5b8c\u6210", 64, 80, 33, g);
                    drawWhiteText("\u8fdb\u5165\u4e0b\u4e00\u5173", 64, 80, 17, g);
                } else {
                    drawWhiteText("\u606d\u559c\u60a8\u901a\u8fc7\u6240\u6709\u5173\u5361", 64, 80, 33, g);
                }
                drawWhiteText("\u786e\u5b9a", 1, 159, 36, g);
                return;

            case STATE_GAME_WIN:
                g.setColor(0x000000);
                g.fillRect(0, 0, 128, 160);
                drawWhiteText("\u606d\u559c\u60a8\u901a\u5173", 64, 80, 33, g);
                drawWhiteText("\u786e\u8ba4", 1, 159, 36, g);
                return;

            case STATE_LOAD_STAGE:
                // The bar grows 2 px per loading frame and is full at frame 50, 100 px inside the
                // 102 px frame; after that it is drawn full.
                if (loadTimer <= 50 && loadTimer >= 0) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(-1, -1, 128 + 2, 160 + 2);
                    g.setColor(0xFF0000);
                    g.drawString("\u8f7d\u5165\u4e2d...", 64, 70, 17);
                    g.setColor(0x00FF00);
                    g.drawRect(13, 109, 102, 10);
                    g.setColor(255, 168, 0);
                    g.fillRect(14, 110, loadTimer << 1, 8);
                    break;
                }
                g.setColor(0xFFFFFF);
                g.fillRect(-1, -1, 128 + 2, 160 + 2);
                g.setColor(0xFF0000);
                g.drawString("\u8f7d\u5165\u4e2d...", 64, 70, 17);
                g.setColor(0x00FF00);
                g.drawRect(13, 109, 102, 10);
                g.setColor(255, 168, 0);
                g.fillRect(14, 110, 100, 8);
                return;

            case SCREEN_CONFIRM:
                g.setColor(0x000000);
                g.fillRect(0, 0, 128, 160);
                g.setColor(0x808080);
                g.drawRect(0, 0, 127, 159);
                g.setColor(0xFFFFFF);
                g.drawString("\u9000\u51fa\u6e38\u620f", 64, 80, 33);
                g.drawString("\u5426", 3, 158, 36);
                g.drawString("\u662f", 125, 158, 40);
                return;

            case STATE_BACK_TO_MENU: {
                Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                g.setClip(0, 0, 128, 160);
                g.setColor(0x000000);
                g.fillRect(0, 0, 128, 160);
                // setColor ignores the high byte, so -1 draws white.
                g.setColor(-1);
                g.drawString("\u786e\u8ba4\u56de\u83dc\u5355", 64, 80, 17);
                // The labels are placed at the bottom corners using the height and width of the
                // medium bold font.
                g.drawString("\u662f", 2, 160 - defaultFont.getHeight(), 0);
                g.drawString("\u5426", 128 - defaultFont.stringWidth("\u5426"), 160 - defaultFont.getHeight(), 0);
                return;
            }

            case STATE_STAGE_SELECT: {
                Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                g.setClip(0, 0, 128, 160);
                g.setColor(0x000000);
                g.fillRect(0, 0, 128, 160);
                g.setColor(-1);
                // Select Stage 1
                if (stageSel == 1) {
                    g.setColor(0xFF0000);
                    g.drawString("\u7b2c\u4e00\u5173(\u5f00\u542f)", 64, 40, 17);
                    g.setColor(-1);
                } else {
                    g.drawString("\u7b2c\u4e00\u5173(\u5f00\u542f)", 64, 40, 17);
                }
                // Select Stage 2
                if (stageSel == 2) {
                    g.setColor(0xFF0000);
                    if (stage2Flag == 2) {
                        g.drawString("\u7b2c\u4e8c\u5173(\u5f00\u542f)", 64, 60, 17);
                    } else {
                        g.drawString("\u7b2c\u4e8c\u5173(\u672a\u5f00\u542f)", 64, 60, 17);
                    }
                    g.setColor(-1);
                } else if (stage2Flag == 2) {
                    g.drawString("\u7b2c\u4e8c\u5173(\u5f00\u542f)", 64, 60, 17);
                } else {
                    g.drawString("\u7b2c\u4e8c\u5173(\u672a\u5f00\u542f)", 64, 60, 17);
                }
                // Select Stage 3
                if (stageSel == 3) {
                    g.setColor(0xFF0000);
                    if (stage3Flag == 3) {
                        g.drawString("\u7b2c\u4e09\u5173(\u5f00\u542f)", 64, 80, 17);
                    } else {
                        g.drawString("\u7b2c\u4e09\u5173(\u672a\u5f00\u542f)", 64, 80, 17);
                    }
                    g.setColor(-1);
                } else if (stage3Flag == 3) {
                    g.drawString("\u7b2c\u4e09\u5173(\u5f00\u542f)", 64, 80, 17);
                } else {
                    g.drawString("\u7b2c\u4e09\u5173(\u672a\u5f00\u542f)", 64, 80, 17);
                }
                g.setColor(0xFF0000);
                g.drawString("\u8fdb\u5165", 2, 160 - defaultFont.getHeight(), 0);
                g.drawString("\u8fd4\u56de", 128 - defaultFont.stringWidth("\u8fd4\u56de"), 160 - defaultFont.getHeight(), 0);
                return;
            }

            case STATE_PAUSE_MENU:
                g.setColor(0x000000);
                g.setFont(smallFont);
                g.fillRect(0, 0, 128, 160);
                g.setColor(0xFFFFFF);
                // Rows are 25 px apart starting at y 47, with anchor 0 meaning TOP | LEFT; the
                // selected row is red.
                for (int i = 0; i < pauseMenu.length; i++) {
                    if (pauseSel == i) {
                        g.setColor(0xFF0000);
                        g.drawString(pauseMenu[i], 34, 42 + i * 25 + 5, 0);
                        g.setColor(0xFFFFFF);
                    } else {
                        g.drawString(pauseMenu[i], 34, 42 + i * 25 + 5, 0);
                    }
                    drawWhiteText("\u786e\u5b9a", 1, 159, 36, g);
                }
                return;

            case STATE_GAME_PAUSE:
                g.setColor(0x000000);
                g.fillRect(0, 0, 128, 160);
                g.setColor(0xFFFFFF);
                // Two lines around y 80: the first bottom-anchored, the second top-anchored 5 px
                // lower.
                g.drawString("\u6e38\u620f\u6682\u505c", 64, 80, 33);
                g.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de", 64, 85, 17);
                break;

            default:
                break;
        }
    }

    // Help screen
    private void drawHelpScreen(Graphics g) {
        if (cheatFlash > 0 && cheatFlash % 2 == 0) {
            g.setColor(255);
            g.fillRect(0, 0, 128, 160);
        }
        g.setColor(7, 74, 116);
        g.fillRect(0, 0, 128, 160);
        // Help lines are centred on x 64 and top-anchored at lineHeight steps from y 0.
        for (int i = 0; i < gameHelpText.length; i++) {
            drawWhiteText(gameHelpText[i], 64, i * lineHeight, 17, g);
        }
        g.setColor(0xFFFFFF);
        g.drawString("\u8fd4\u56de", 126, 158, 40);
    }

    private void drawAboutScreen(Graphics g) {
        g.setColor(7, 74, 116);
        g.fillRect(0, 0, 128, 160);
        g.setColor(255, 255, 255);
        for (int i = 0; i < aboutText.length; i++) {
            drawWhiteText(aboutText[i], 64, i * lineHeight, 17, g);
        }
        g.setColor(0xFFFFFF);
        g.drawString("\u8fd4\u56de", 126, 158, 40);
    }

    /**
     * Fills one pixel past each edge, 130 by 162 from -1, so no border is left.
     */
    private static void clearScreen(Graphics g) {
        g.setColor(16, 32, 64);
        g.fillRect(-1, -1, 128 + 2, 160 + 2);
    }

    /**
     * Two-cell strip: when shownFrame % 6 is 0 to 2 the first 30 px cell shows, and 3 to 5 the
     * second; the clip limits drawing to one cell around the point.
     */
    private static void drawExplosion(Graphics g, int shownFrame, int gameX, int gameY) {
        g.setClip(gameX - 15, gameY - 14, 30, 28);
        if (shownFrame % 6 < 3) {
            g.drawImage(explosionImage, gameX - 15, gameY - 14, 20);
        } else if (shownFrame % 6 < 6) {
            g.drawImage(explosionImage, gameX - 15 - 30, gameY - 14, 20);
        }
        g.setClip(0, 0, 128, 160);
    }

    /**
     * Same drawing as drawExplosion, with protected access.
     */
    protected static void drawExplosionAt(Graphics g, int shownFrame, int gameX, int gameY) {
        g.setClip(gameX - 15, gameY - 14, 30, 28);
        if (shownFrame % 6 < 3) {
            g.drawImage(explosionImage, gameX - 15, gameY - 14, 20);
        } else if (shownFrame % 6 < 6) {
            g.drawImage(explosionImage, gameX - 15 - 30, gameY - 14, 20);
        }
        g.setClip(0, 0, 128, 160);
    }

    /**
     * Three 33 by 54 px cells of bossBombImage, each shown for 3 frames of a 9-frame cycle.
     */
    protected static void drawBombAt(Graphics gfx, int shownFrame, int gameX, int gameY) {
        gfx.setClip(gameX - 16, gameY - 27, 33, 54);
        if (shownFrame % 9 < 3) {
            gfx.drawImage(bossBombImage, gameX - 16, gameY - 27, 20);
        } else if (shownFrame % 9 < 6) {
            gfx.drawImage(bossBombImage, gameX - 16 - 33, gameY - 27, 20);
        } else if (shownFrame % 9 < 9) {
            gfx.drawImage(bossBombImage, gameX - 16 - 66, gameY - 27, 20);
        }
        gfx.setClip(0, 0, 128, 160);
    }

    /**
     * A hit does nothing while invincibleTimer is positive. Otherwise the player dies and drops
     * back to weapon level 1; the next invincibility comes with the respawn, 60 frames.
     */
    private void playerHit() {
        if (this.invincibleTimer <= 0) {
            if (!infiniteLives) {
                --this.lives;
            }
            this.playerAlive = false;
            this.weaponLevel = 1;
        }
    }

    /**
     * Only the first 6 death frames show the explosion; frames 6 to 11 are the pause before the
     * respawn.
     */
    private void drawPlayerExplosion(Graphics g) {
        if (this.deathFrame < 6) {
            drawExplosion(g, this.deathFrame, this.playerX, this.playerY);
        }
    }

    /**
     * Takes the first inactive slot of 30 and converts the pixel start to tenths. Nothing fires
     * while the player is dead, and a full pool drops the shot.
     */
    private void spawnShot(int shotKind, int vx, int vy, int x, int y) {
        if (this.playerAlive) {
            for (int i = 0; i < shotSlots.length; i++) {
                if (!shotActive[i]) {
                    shotActive[i] = true;
                    shotType[i] = shotKind;
                    shotX[i] = x * 10;
                    shotY[i] = y * 10;
                    shotVX[i] = vx;
                    shotVY[i] = vy;
                    return;
                }
            }
        }
    }

    /**
     * Tables indexed by type 1 to 9. Example: type 5, the carrier, is 29 by 35 px, is worth 300
     * and has 100 hp.
     */
    private void spawnEnemy(int type, int x, int y, int startState, boolean dropsItem) {
        int[] sizeW = {0, 20, 25, 20, 46, 29, 25, 20, 45, 25};
        int[] sizeH = {0, 21, 17, 16, 33, 35, 17, 24, 35, 17};
        int[] scoreTable = {0, 100, 150, 100, 300, 300, 1000, 2000, 5000, 150};
        int[] hpTable = {0, 2, 2, 20, 100, 100, 24, 50, 120, 2};
        for (int i = 0; i < 20; i++) {
            // A slot is free only when its type is 0 and its explosion has finished; the first
            // free slot of 20 is used, and a full pool drops the spawn.
            if (this.enemyType[i] == 0 && this.enemyExplodeFrame[i] >= 6) {
                this.enemyAlive[i] = true;
                // 99 marks no explosion pending for this new enemy.
                this.enemyExplodeFrame[i] = 99;
                this.enemyType[i] = type;
                this.enemyState[i] = startState;
                this.enemyW[i] = sizeW[type];
                this.enemyH[i] = sizeH[type];
                this.enemyScore[i] = scoreTable[type];
                this.enemyHp[i] = hpTable[type];
                this.enemyX[i] = x;
                this.enemyY[i] = y;
                this.enemyDropsItem[i] = dropsItem;
                this.enemyAge[i] = 0;
                return;
            }
        }
    }

    /**
     * Every enemy spawned through here starts in state 2 and drops no item.
     */
    private void spawnEnemyDefault(int type, int x, int y, int startState) {
        spawnEnemy(type, x, y, 2, false);
    }

    // Spawns an item carrying enemy of type 5 at the right edge
    private void spawnCarrierEnemy(int type, int x, int y, int startState) {
        spawnEnemy(5, 128, y, 2, true);
    }

    /**
     * Ages each live enemy by one frame and fires by type; the aimed shots use aim, which gives up
     * to 3.6 px a frame toward the target point.
     */
    private void updateEnemyFire() {
        for (int i = 0; i < enemyAlive.length; i++) {
            if (enemyAlive[i]) {
                enemyAge[i]++;
                switch (enemyType[i]) {
                    case 2:
                        // At age 34 a type 2 enemy has just reached x 60, so its single aimed shot
                        // comes at the turn.
                        if (enemyAge[i] == 34) {
                            velocity = aim(enemyX[i], enemyY[i], playerX, playerY, 4);
                            spawnBullet(5, enemyX[i], enemyY[i], velocity[0], velocity[1]);
                        }
                        break;
                    case 3:
                        // Type 3 fires an aimed shot on each update where its y is exactly 80 or
                        // 120, except on every twentieth tick while its x is between 42 and 84.
                        if (enemyX[i] >= 42 && enemyX[i] <= 84 && gameTick % 20 == 0 || enemyY[i] != 120 && enemyY[i] != 80) {
                            break;
                        }
                        velocity = aim(enemyX[i], enemyY[i], playerX, playerY, 4);
                        spawnBullet(5, enemyX[i], enemyY[i], velocity[0], velocity[1]);
                        break;
                    case 4:
                        // The first volley comes at age 40, the first multiple of 20 at or above
                        // 24, and then every 20 frames: four fixed bullets fanned downward and one
                        // aimed shot.
                        if (enemyAge[i] >= 24 && enemyAge[i] % 20 == 0) {
                            spawnBullet(6, enemyX[i] - 5, enemyY[i], -5, 40);
                            spawnBullet(6, enemyX[i] + 5, enemyY[i], 5, 40);
                            spawnBullet(6, enemyX[i] - 15, enemyY[i] - 5, -15, 20);
                            spawnBullet(6, enemyX[i] + 15, enemyY[i] - 5, 15, 20);
                            velocity = aim(enemyX[i], enemyY[i], playerX, playerY, 4);
                            spawnBullet(5, enemyX[i], enemyY[i], velocity[0], velocity[1]);
                        }
                        break;
                    case 5:
                        // Three bullets moving 2 px a frame left and 1 to 3 px down, at ages 40,
                        // 60, 80 and so on.
                        if (enemyAge[i] >= 24 && enemyAge[i] % 20 == 0) {
                            spawnBullet(5, enemyX[i] - 5, enemyY[i], -20, 30);
                            spawnBullet(5, enemyX[i] - 5, enemyY[i], -20, 20);
                            spawnBullet(5, enemyX[i] - 5, enemyY[i], -20, 10);
                        }
                        break;
                    case 6:
                        // Three aimed shots spread 15 px either side of the player, at ages 30,
                        // 45, 60 and so on.
                        if (enemyAge[i] >= 24 && enemyAge[i] % 15 == 0) {
                            velocity = aim(enemyX[i], enemyY[i], playerX - 15, playerY, 4);
                            spawnBullet(5, enemyX[i], enemyY[i], velocity[0], velocity[1]);
                            velocity = aim(enemyX[i], enemyY[i], playerX, playerY + 9, 4);
                            spawnBullet(5, enemyX[i], enemyY[i], velocity[0], velocity[1]);
                            velocity = aim(enemyX[i], enemyY[i], playerX + 15, playerY, 4);
                            spawnBullet(5, enemyX[i], enemyY[i], velocity[0], velocity[1]);
                        }
                        break;
                    case 7:
                        // In state 8, one aimed shot every 20 ages; in state 2, three aimed shots
                        // whenever y is exactly 80.
                        if (enemyState[i] == 8 && enemyAge[i] % 20 == 0) {
                            velocity = aim(enemyX[i], enemyY[i], playerX, playerY, 4);
                            spawnBullet(5, enemyX[i], enemyY[i], velocity[0], velocity[1]);
                        }
                        if (enemyState[i] == 2 && enemyY[i] == 80) {
                            velocity = aim(enemyX[i], enemyY[i], playerX - 15, playerY, 4);
                            spawnBullet(5, enemyX[i], enemyY[i], velocity[0], velocity[1]);
                            velocity = aim(enemyX[i], enemyY[i], playerX, playerY + 9, 4);
                            spawnBullet(5, enemyX[i], enemyY[i], velocity[0], velocity[1]);
                            velocity = aim(enemyX[i], enemyY[i], playerX + 15, playerY, 4);
                            spawnBullet(5, enemyX[i], enemyY[i], velocity[0], velocity[1]);
                        }
                        break;
                    case 8:
                        // Pairs 10 px either side of the enemy at ages 85, 90 and 95 and again at
                        // 125, 130 and 135, aimed in turn 5 px above the player, at the player and
                        // 5 px below; these ages fall within the hover between 85 and 160.
                        if (enemyAge[i] != 85 && enemyAge[i] != 125) {
                            if (enemyAge[i] != 90 && enemyAge[i] != 130) {
                                if (enemyAge[i] != 95 && enemyAge[i] != 135) {
                                    break;
                                }
                                velocity = aim(enemyX[i], enemyY[i], playerX - 10, playerY + 5, 4);
                                spawnBullet(5, enemyX[i] - 10, enemyY[i], velocity[0], velocity[1]);
                                spawnBullet(5, enemyX[i] + 10, enemyY[i], velocity[0], velocity[1]);
                                break;
                            }
                            velocity = aim(enemyX[i], enemyY[i], playerX - 10, playerY, 4);
                            spawnBullet(5, enemyX[i] - 10, enemyY[i], velocity[0], velocity[1]);
                            spawnBullet(5, enemyX[i] + 10, enemyY[i], velocity[0], velocity[1]);
                            break;
                        }
                        velocity = aim(enemyX[i], enemyY[i], playerX - 10, playerY - 5, 4);
                        spawnBullet(5, enemyX[i] - 10, enemyY[i], velocity[0], velocity[1]);
                        spawnBullet(5, enemyX[i] + 10, enemyY[i], velocity[0], velocity[1]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Applies death effects by type, an optional item drop and the score, then frees the slot with
     * explodeFrame 0, so paint plays the explosion before spawnEnemy can reuse the slot.
     */
    private void killEnemy(int index) {
        if (enemyType[index] == 2) {
            velocity = aim(enemyX[index], enemyY[index], playerX, playerY, 4);
            spawnBullet(5, enemyX[index], enemyY[index], velocity[0], velocity[1]);
        }
        if (enemyType[index] == 3 || enemyType[index] == 7) {
            // Types 3 and 7 throw three bullets toward the player's side: from an enemy at or left
            // of the player vx is +1 to +3 px a frame, otherwise negative, and all three move
            // down.
            if (enemyX[index] <= playerX) {
                spawnBullet(5, enemyX[index], enemyY[index], 30, 10);
                spawnBullet(5, enemyX[index], enemyY[index], 20, 20);
                spawnBullet(5, enemyX[index], enemyY[index], 10, 30);
            } else {
                spawnBullet(5, enemyX[index], enemyY[index], -30, 10);
                spawnBullet(5, enemyX[index], enemyY[index], -20, 20);
                spawnBullet(5, enemyX[index], enemyY[index], -10, 30);
            }
        }
        if (enemyType[index] == 4) {
            // Type 4 fires six aimed shots spread 15 and 30 px around the player.
            velocity = aim(enemyX[index], enemyY[index], playerX - 15, playerY, 4);
            spawnBullet(5, enemyX[index], enemyY[index], velocity[0], velocity[1]);
            velocity = aim(enemyX[index], enemyY[index], playerX, playerY + 9, 4);
            spawnBullet(5, enemyX[index], enemyY[index], velocity[0], velocity[1]);
            velocity = aim(enemyX[index], enemyY[index], playerX + 15, playerY, 4);
            spawnBullet(5, enemyX[index], enemyY[index], velocity[0], velocity[1]);
            velocity = aim(enemyX[index], enemyY[index], playerX - 30, playerY, 4);
            spawnBullet(5, enemyX[index], enemyY[index], velocity[0], velocity[1]);
            velocity = aim(enemyX[index], enemyY[index], playerX, playerY + 18, 4);
            spawnBullet(5, enemyX[index], enemyY[index], velocity[0], velocity[1]);
            velocity = aim(enemyX[index], enemyY[index], playerX + 30, playerY, 4);
            spawnBullet(5, enemyX[index], enemyY[index], velocity[0], velocity[1]);
        }
        if (enemyType[index] == 8) {
            // Type 8 bursts into eight bullets moving about 3 px a frame in the eight compass
            // directions.
            spawnBullet(5, enemyX[index], enemyY[index], -20, -20);
            spawnBullet(5, enemyX[index], enemyY[index], 0, -30);
            spawnBullet(5, enemyX[index], enemyY[index], 20, -20);
            spawnBullet(5, enemyX[index], enemyY[index], -30, 0);
            spawnBullet(5, enemyX[index], enemyY[index], 30, 0);
            spawnBullet(5, enemyX[index], enemyY[index], -20, 20);
            spawnBullet(5, enemyX[index], enemyY[index], 0, 30);
            spawnBullet(5, enemyX[index], enemyY[index], 20, 20);
        }
        // Drop an item
        if (enemyDropsItem[index]) {
            int x = enemyX[index];
            int y = enemyY[index];
            // The item takes the first free slot of 10, starting with direction 8 (up) and 4
            // steps; with no free slot it is lost.
            for (int i = 0; i < itemActive.length; i++) {
                if (!itemActive[i]) {
                    itemActive[i] = true;
                    itemDir[i] = 8;
                    itemSteps[i] = 4;
                    itemX[i] = x;
                    itemY[i] = y;
                    break;
                }
            }
        }
        score += enemyScore[index];
        if (score > highScore) {
            highScore = score;
        }
        // Type 0 with explodeFrame 0 keeps spawnEnemy off this slot for the 6 explosion paints.
        enemyAlive[index] = false;
        enemyExplodeFrame[index] = 0;
        enemyType[index] = 0;
    }

    /**
     * Takes the first inactive slot of 100 and stores the pixel position in tenths; velocities are
     * taken as already in tenths. A full pool drops the bullet.
     */
    protected final void spawnBullet(int type, int x, int y, int vx, int vy) {
        for (int i = 0; i < 100; i++) {
            if (!bulletActive[i]) {
                bulletActive[i] = true;
                bulletType[i] = type;
                bulletX[i] = x * 10;
                bulletY[i] = y * 10;
                bulletVX[i] = vx;
                bulletVY[i] = vy;
                return;
            }
        }
    }

    // Items circle around while slowly sinking
    private void updateItems() {
        // Every other frame an item takes one 2 to 3 px step, and after 4 steps it turns to the
        // next direction in the order 8, 7, 4, 1, 2, 3, 6, 9, tracing a loop with no net drift.
        // Every fourth frame it also sinks 1 px, so each 64-frame loop lowers it 16 px.
        for (int i = 0; i < itemActive.length; i++) {
            if (itemActive[i] && gameTick % 2 == 0 && itemSteps[i] >= 0) {
                itemSteps[i]--;
                switch (itemDir[i]) {
                    case 1:
                        itemVX[i] = -2;
                        itemVY[i] = 2;
                        if (itemSteps[i] == 0) {
                            itemDir[i] = 2;
                            itemSteps[i] = 4;
                        }
                        break;
                    case 2:
                        itemVX[i] = 0;
                        itemVY[i] = 3;
                        if (itemSteps[i] == 0) {
                            itemDir[i] = 3;
                            itemSteps[i] = 4;
                        }
                        break;
                    case 3:
                        itemVX[i] = 2;
                        itemVY[i] = 2;
                        if (itemSteps[i] == 0) {
                            itemDir[i] = 6;
                            itemSteps[i] = 4;
                        }
                        break;
                    case 4:
                        itemVX[i] = -3;
                        itemVY[i] = 0;
                        if (itemSteps[i] == 0) {
                            itemDir[i] = 1;
                            itemSteps[i] = 4;
                        }
                        break;
                    case 6:
                        itemVX[i] = 3;
                        itemVY[i] = 0;
                        if (itemSteps[i] == 0) {
                            itemDir[i] = 9;
                            itemSteps[i] = 4;
                        }
                        break;
                    case 7:
                        itemVX[i] = -2;
                        itemVY[i] = -2;
                        if (itemSteps[i] == 0) {
                            itemDir[i] = 4;
                            itemSteps[i] = 4;
                        }
                        break;
                    case 8:
                        itemVX[i] = 0;
                        itemVY[i] = -3;
                        if (itemSteps[i] == 0) {
                            itemDir[i] = 7;
                            itemSteps[i] = 4;
                        }
                        break;
                    case 9:
                        itemVX[i] = 2;
                        itemVY[i] = -2;
                        if (itemSteps[i] == 0) {
                            itemDir[i] = 8;
                            itemSteps[i] = 4;
                        }
                        break;
                    default:
                        break;
                }
                itemX[i] += itemVX[i];
                itemY[i] += itemVY[i];
                if (gameTick % 4 == 0) {
                    itemY[i]++;
                }
            }
        }
    }

    private void checkItemPickups() {
        for (int i = 0; i < itemActive.length; i++) {
            // The pickup box reaches 21 px across and 12 px up or down. Each item raises the
            // weapon level by one up to 4, after which it gives 1000 points, and it also grants 30
            // frames of invincibility.
            if (playerAlive && itemActive[i] && Math.abs(playerX - itemX[i]) <= 21 && Math.abs(playerY - itemY[i]) <= 12) {
                if (weaponLevel >= 4) {
                    score += 1000;
                } else {
                    weaponLevel++;
                }
                invincibleTimer = 30;
                itemActive[i] = false;
            }
            // Items that sink to y 170 are removed.
            if (itemY[i] >= 170) {
                itemActive[i] = false;
            }
        }
    }

    /**
     * Returns a step from (fromX, fromY) toward (toX, toY), in tenths of a pixel per
     * frame, the same fixed-point unit as bullet positions. The longer axis always gets 9 << 2 =
     * 36, or 3.6 px a frame. The shorter axis is scaled by integer division. Example: from (0,0)
     * to (30,10) gives velX 36 and velY = 10*9/30 = 3, shifted to 12. When source and target
     * coincide, the else branch gives (36, 36), so the divisions never divide by zero.
     */
    public static int[] aim(int fromX, int fromY, int toX, int toY, int velocity) {
        int velX, velY;
        int step = 9;

        if (Math.abs(fromX - toX) > Math.abs(fromY - toY)) {
            if (toX < fromX)
                velX = -step;
            else
                velX = step;
            if (toY < fromY)
                velY = -(Math.abs(fromY - toY) * step / Math.abs(fromX - toX));
            else
                velY = (Math.abs(fromY - toY) * step / Math.abs(fromX - toX));
        } else if (Math.abs(fromX - toX) < Math.abs(fromY - toY)) {
            if (toY < fromY)
                velY = -step;
            else
                velY = step;

            if (toX < fromX)
                velX = -(Math.abs(fromX - toX) * step / Math.abs(fromY - toY));
            else
                velX = (Math.abs(fromX - toX) * step / Math.abs(fromY - toY));
        } else {
            // Equal distances on both axes land here and get 36 on each axis, about 5.1 px a frame
            // along the diagonal against 3.6 px along an axis.
            if (toY < fromY)
                velY = -step;
            else
                velY = step;

            if (toX < fromX)
                velX = -step;
            else
                velX = step;
        }
        velX <<= 2;
        velY <<= 2;

        return new int[] {velX, velY};
    }

    private static void drawWhiteText(String str, int x, int y, int anchor, Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawString(str, x, y, anchor);
    }

    /**
     * Writes Settings.soundEnabled as record 1 of LD1, the value the constructor reads back; it
     * replaces the record when present and otherwise adds it.
     */
    public static void saveUnlockRecord() {
        try {
            RecordStore re = RecordStore.openRecordStore("LD1", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(Settings.soundEnabled);
            byte[] buf = baos.toByteArray();
            if (re.getNumRecords() > 0) {
                re.setRecord(1, buf, 0, buf.length);
            } else {
                re.addRecord(buf, 0, buf.length);
            }
            baos.close();
            re.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't save Role RMS");
        }
    }

    // ---- Accessors used by Boss ----
    static int getStage(GameCanvas canvas) {
        // Returns the raw stage number, not the value folded to 1 to 3 that file names and boss
        // tables use.
        return canvas.currentStage;
    }

    static int[] getBossSpriteWidth(GameCanvas canvas) {
        // Returns the table array itself, so any change made through it is seen by the canvas.
        return canvas.BOSS_SPRITE_WIDTH;
    }

    static int[] getBossSpriteHeight(GameCanvas canvas) {
        return canvas.BOSS_SPRITE_HEIGHT;
    }

    static int nextBossCounter(GameCanvas canvas) {
        // Returns the value before adding one, so the first call gives 0.
        return canvas.bossCounter++;
    }

    static int getTick(GameCanvas canvas) {
        // Frame count of the game screen, which advances only in STATE_GAME.
        return canvas.gameTick;
    }

    Boss getBoss() {
        // Null outside the boss phase and after the boss is removed.
        return boss;
    }

    Random getRandom() {
        return random;
    }

    int[] getCosTable() {
        // Both tables repeat every 32 entries, and these getters return the arrays themselves.
        return COS_TABLE;
    }

    int[] getSinTable() {
        return SIN_TABLE;
    }

    static int[] setVelocity(GameCanvas canvas, int[] velocity) {
        // Stores the given array as the shared velocity holder and returns it.
        canvas.velocity = velocity;
        return velocity;
    }

    static int getPlayerX(GameCanvas canvas) {
        return canvas.playerX;
    }

    static int getPlayerY(GameCanvas canvas) {
        return canvas.playerY;
    }

    int[] getVelocity() {
        return velocity;
    }

    static int addScore(GameCanvas canvas, int points) {
        // Returns the new score; unlike killEnemy, it leaves highScore unchanged.
        return canvas.score += points;
    }

    // The argument is ignored; the flag is always set
    static boolean setBossExploding(GameCanvas canvas, boolean exploding) {
        // paint plays the death while this is set and bossExplodeFrames is positive.
        canvas.bossExploding = true;
        return true;
    }

    // The argument is ignored; always 40 frames
    static int setBossExplodeFrames(GameCanvas canvas, int frames) {
        canvas.bossExplodeFrames = 40;
        return 40;
    }

    // The argument is ignored; the flag is always set
    static boolean setStageCleared(GameCanvas canvas, boolean cleared) {
        // run then counts clearDelay down before leaving for the clear or win screen; the next
        // stage load resets the flag.
        canvas.stageCleared = true;
        return true;
    }

    // The argument is ignored; always 100 frames
    static int setClearDelay(GameCanvas canvas, int delay) {
        // 100 frames is about 4 s at the 40 ms pace.
        canvas.clearDelay = 100;
        return 100;
    }
}
