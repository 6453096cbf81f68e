/*
 * Runs the whole game on one MIDP Canvas. A thread started by startLoop calls run about every 80
 * ms; run reads key bits, updates whichever overlay or screen is in charge and then repaints,
 * while paint draws the screen the static gameState selects and, for the logo, loading, menu and
 * story screens, also advances them. keyPressed and keyReleased keep a bit mask of keys that
 * pollKey and takeKey read, and takeKey clears the whole mask so each press acts once. A map is
 * entered through state 9, which loads events, exits, monsters, props and actors one step per
 * frame; play then runs in state 7, where monsters patrol or chase, the party walks, scripted
 * events are matched against flags and position, and exit tiles send the hero back through state
 * 9. Touching a monster moves battleState through a setup sequence handed to BattleScreen, and
 * overlay flags such as inMenu, inSaveConfirm and inLoadList take over both drawing and input
 * while set.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameView extends Canvas implements Runnable {
	private MIDlet midlet = null;
	/**
	 * Set to the view built last; static code such as findPawn and the event condition checks
	 * reach flags, npcs, traps and pathFinder through it.
	 */
	public static GameView instance = null;
	/**
	 * Duration in ms of the last loop pass, update and repaint included; run sleeps for whatever
	 * is left of 80 ms.
	 */
	private long frameTime = 0L;
	/**
	 * The loop in run keeps going only while this still refers to the thread running it, so
	 * setting it to another value or null ends the loop after the current pass.
	 */
	public Thread thread = null;
	public static short screenWidth = 0;
	public static short screenHeight = 0;
	public static Font font = null;
	/**
	 * Per-character width used for wrapping, for centring story lines and for the typewriter bars,
	 * taken from one glyph of font in the constructor.
	 */
	public static byte charWidth = 0;
	public static byte lineHeight = 0;
	public static byte textSize = 12;
	public static byte rowHeight = 12;
	public static byte heroCount = 0;
	public boolean musicOn = true;
	private static boolean paused = false;
	/**
	 * Current screen: 3 logos, 4 sound prompt, 6 title menu, 7 map play, 9 map loading, 10 volume,
	 * 11 help, 12 about, 14 ending text, 15 boot loading, 23 save list, 24 credits, 26 intro
	 * story, 30 to 35 ShopScreen views. Change it through setState, which also does the entry work
	 * some states need.
	 */
	private static byte gameState = 0;
	/**
	 * Bit mask of keys currently down, one bit per key as assigned in keyPressed; keyReleased
	 * clears single bits and resetKeys clears all.
	 */
	private static int keysHeld = 0;
	/**
	 * Copy of keysHeld taken at every press, so a press is still seen by pollKey or takeKey after
	 * the key has been released, until one of them reads it.
	 */
	private static int keysPressed = 0;
	public static short mapId = 0;
	public Pawn[] drawables = null;
	public Prop[] npcs = null;
	public Fighter[] monsters = null;
	public Actor[] traps = null;
	public static Character[] heroes = null;
	public static Character hero = null;
	/**
	 * Five fixed party slots, all cleared when a new game starts from the title menu.
	 */
	public static Character[] heroSlots = new Character[5];
	private short npcCount = 0;
	private short monsterCount = 0;
	public short trapCount = 0;
	private Event[] events = null;
	/**
	 * Ten story flags, created once during boot loading. Event gates and conditions compare them
	 * and finished events write them; flags[0] also sets enemy levels, starts the intro story at 0
	 * and the ending fade at 78.
	 */
	public short[] flags = null;
	public short eventIndex = 0;
	/**
	 * Index of the first event that is only tested after a confirm press; read as the last short
	 * of the event file and zeroed by resetMapState before each load.
	 */
	private short eventStart = 0;
	public boolean eventRunning = false;
	/**
	 * Set when confirm is pressed while the hero stands; for the rest of that frame the event scan
	 * covers events from eventStart on and map exits are skipped, and the exit block then clears
	 * it.
	 */
	public boolean eventSkip = false;
	/**
	 * Height factor of the black shake bars drawn by drawWorld; a value of -1 before a map load
	 * makes resetMapState start the new map at 10.
	 */
	public byte shakeAmount = 0;
	public boolean blackout = false;
	public Vector effects = null;
	public TextWrapper dialog = null;
	/**
	 * Exit rows of the current map, with entry tiles, target map, arrival tile, facing and a
	 * cooldown in column 10; set to null at each map load.
	 */
	public short[][] triggers = null;
	public Graphics graphics = null;
	public PathFinder pathFinder = new PathFinder();
	/**
	 * Step of the battle sequence run by updateTransition; 0 means no battle, so map play and
	 * drawWorld run.
	 */
	public static short battleState = 0;
	public static boolean inMenu = false;
	private static boolean waiting = false;
	/**
	 * Fifteen ints used as bit fields through setFlagBits and getFlagBits; cleared on a new game
	 * and when the party is defeated.
	 */
	public int[] variables = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };
	/**
	 * True while the minimap is shown; map play then only scrolls it, and exits, events and
	 * movement wait.
	 */
	private boolean mapViewOpen = false;
	public static Image nightImage = null;
	public static Image image = null;
	/**
	 * Frame count since start, wrapping at 10000; used modulo 2 or 3 for bobbing icons and for
	 * pacing the ending fade.
	 */
	public static int frameCounter = 0;
	/**
	 * Cycles 0..7, one step per loop pass.
	 */
	private static int tick = 0;
	private String introText = "\u4fa0\u5ba2\u884c-\u77f3\u7834\u5929\u60ca\n\u540e\u7eed\u5267\u60c5\uff0c\u656c\u8bf7\u671f\u5f85\u3002";
	private static boolean skipIntro = false;
	/**
	 * Index into monsters of the monster that started the current battle, or -1; case 6 of
	 * updateTransition hides that monster.
	 */
	public static int currentMonster = -1;
	private String[] menuItems = { "\u65b0\u7684\u5192\u9669", "\u8bfb\u53d6\u8bb0\u5f55", "\u6e38\u620f\u8bbe\u7f6e",
			"\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e", "QQ\u6e38\u620f\u4e2d\u5fc3", "\u7cbe\u54c1\u63a8\u8350",
			"\u9000\u51fa\u6e38\u620f" };
	/**
	 * Save slot the MathUtil2 load and save calls act on; the slot loaders set it to each slot in
	 * turn and leave it at 0.
	 */
	public static int selectedSlot = 0;
	/**
	 * Header text per save slot, filled by MathUtil2.loadSlotInfo; the title menu and the save
	 * list compare entries with the string that marks an empty slot.
	 */
	public static String[] slotNames = new String[5];
	/**
	 * Cursor of whichever menu is active: title entries 0..7 or pause-menu entries 0..6.
	 */
	static byte menuCursor = 0;
	/**
	 * Progress of the stepwise loaders in states 9 and 15, also shown directly as the percentage
	 * on the loading bar; 0 when no load is running.
	 */
	private static short loadStep = 0;
	/**
	 * MODE_LOAD makes the next state 9 read the save in selectedSlot; the loader sets it back to
	 * MODE_NEW when it finishes.
	 */
	public byte mode;
	private static final byte MODE_NEW = 0;
	private static final byte MODE_LOAD = 1;
	private static String[] tips = {
			"\u6218\u6597\u65f6\u4e3b\u89d2\u53ef\u4f7f\u7528\u5999\u624b\u7a7a\u7a7a\u6280\u80fd\uff0c\u53ef\u83b7\u5f97\u4e30\u539a\u7684\u9053\u5177\u6216\u88c5\u5907\u3002",
			"\u708e\u514b\u51b0\uff0c\u51b0\u514b\u96f7\uff0c\u96f7\u514b\u706b\u3002",
			"\u955c\u72b6\u6001\u53ef\u4ee5\u53cd\u5f39\u73a9\u5bb6\u6240\u6709\u7684\u653b\u51fb\u6548\u679c\uff0c\u9053\u5177\u7834\u5929\u9524\u53ef\u7834\u955c\u72b6\u6001\u3002",
			"\u9690\u72b6\u6001\u53ef\u4ee5\u65e0\u89c6\u73a9\u5bb6\u6240\u6709\u7684\u653b\u51fb\u6548\u679c\uff0c\u9053\u5177\u6563\u82b1\u5929\u5973\u53ef\u7834\u955c\u72b6\u6001\u3002",
			"\u4ed9\u672f\u53ef\u4ee5\u901a\u8fc7\u4f7f\u7528\u6b21\u6570\u6765\u63d0\u5347\u7b49\u7ea7\u3002",
			"\u5c01\u72b6\u6001\u53ef\u4ee5\u65e0\u89c6\u73a9\u5bb6\u6240\u6709\u7684\u653b\u51fb\u6548\u679c\uff0c\u9053\u5177\u89e3\u5492\u8349\u53ef\u7834\u574f\u955c\u72b6\u6001\u3002",
			"\u6253\u8d25\u9524\u5b50\u5927\u738b\u53ef\u4ee5\u83b7\u5f97\u7384\u94c1\uff0c\u4e94\u4e2a\u7384\u94c1\u53ef\u4ee5\u5408\u6210\u7ec8\u6781\u6b66\u5668\u3002",
			"\u5e73\u65f6\u8eab\u4e0a\u591a\u5e26\u4e9b\u89e3\u9664\u72b6\u6001\u7684\u9053\u5177\uff0c\u767e\u5229\u800c\u65e0\u4e00\u5bb3\u3002",
			"\u6218\u6597\u65f6\u5f53\u89d2\u8272\u5934\u4e0a\u51fa\u73b0\u56fe\u6807\u65f6\uff0c\u6441\u4e0b\u6570\u5b57\u952e\u4e94\u53ef\u4ee5\u6709\u989d\u5916\u7684\u653b\u51fb\u6216\u9632\u5fa1\u52a0\u6210\u3002",
			"\u591a\u591a\u4f7f\u7528\u72b6\u6001\u9053\u5177\uff0c\u53ef\u4ee5\u589e\u5927\u73a9\u5bb6\u6218\u6597\u65f6\u5c5e\u6027\u3002" };
	public int cameraX;
	public int cameraY;
	public static Image menuBg = null;
	public static Animation shizhongyuAni;
	public static Animation baiwanjianAni;
	public static Animation mixiangzhuAni;
	public static Animation dingbusanAni;
	public static Animation dingdangAni;
	public static Animation axiuAni;
	public static Animation beihaishiAni;
	public static Animation langhuiAni;
	public static Animation louluoAni;
	public static Animation minrouAni;
	public static Animation shiqingAni;
	public static Animation shipotianAni;
	public static Animation dabeilaorenAni;
	public static Animation xieyankeAni;
	public static Animation xueshandiziAni;
	public static Animation xueshannvdiziAni;
	public static Animation zongxingxingAni;
	public static Animation huanxiongAni;
	public static Animation bianfuAni;
	public static Animation houziAni;
	public static Animation bianyihouziAni;
	public static Animation renxinguaiAni;
	public static Animation npcAni;
	public static Animation guaiwuAni;
	public static Animation qipaoAni;
	public static Animation xiaoshiAni;
	public static Animation rengbingAni;
	public static Animation bloodAni = null;
	public static Animation daji1Ani = null;
	public static Animation daji2Ani = null;
	public static Animation qigongdanAni = null;
	public static Animation huanAni = null;
	public static Animation daoguangAni = null;
	public static Animation jiaxueAni = null;
	public static Animation fireuiAni = null;
	public static Animation roleBingAni = null;
	public static Animation lilianqiuAni = null;
	public static int hitCount = 0;
	private byte savedDirection;
	/**
	 * One screen row of ARGB pixels for the ending fade; allocated when the fade starts and set to
	 * null when it ends.
	 */
	int[] fadeBuffer;
	private Image aboutArrowImage;
	private Image handImage;
	private Image musicImage;
	private Image musicToggleImage;
	public boolean visible;
	private String[] aboutLines;
	/**
	 * Ending-fade step 0..14, advanced every other frame; it selects the alpha of fadeColor.
	 */
	private int fadeStep;
	private int fadeColor;
	private String[] textLines;
	private String[] creditLines;
	/**
	 * Ending-text line whose black bar is currently being pulled back by drawDialog.
	 */
	private int textIndex;
	private int typewriterTick;
	/**
	 * Top y of the credits list, starting below the screen at 300 and decreasing each frame.
	 */
	private int scrollY;
	private Image logoImage;
	private int logoIndex;
	/**
	 * Time the logo on screen appeared; 0 makes the next paint treat the delay as already over.
	 */
	private long[] logoTimes;
	public static int waveAmplitude = 40;
	private String[] storyLines;
	private int storyLength;
	/**
	 * Hop stage 0..3 for each character of the story line being shown.
	 */
	private byte[] charStates;
	private int storyCharIndex;
	private int storyIndex;
	public static Image keyImage = null;
	/**
	 * Selected entry in the save list, 0..pageCount.
	 */
	byte menuIndex;
	private int scrollOffset;
	private boolean inSaveConfirm;
	private boolean inQuitConfirm;
	private boolean inLoadList;
	public static boolean inVolume = false;
	public static boolean inHelpFlag = false;
	/**
	 * Help page 0..2, showing helpTextA, helpTextB or keyHelpText.
	 */
	private int helpTab;
	/**
	 * Step of the about-screen key sequence, 0..4; at 4 battle enemies start with 1 HP.
	 */
	public static int helpSelection;
	/**
	 * Direction of that sequence: 1 while stepping up to 4, -1 while stepping back to 0.
	 */
	private static int helpDirection = 1;
	private String[] helpTextA;
	private String[] helpTextB;
	private String[] keyHelpText;
	private String[] currentHelpText;

	/**
	 * Sets up global metrics first because the loaders and text wrapping called later use font,
	 * charWidth and lineHeight, then loads shared data and ends in the logo state; nothing is
	 * drawn or updated until startLoop starts the thread.
	 */
	public GameView(MIDlet midlet) {
		short[] table1 = { 200, 6, 4, 200, 19, 2, 201, 23, 3, 201, 9, 17,
				202, 0, 25, 202, 20, 25 };
		short[] table2 = { 100, 12, 3, 100, 19, 8, 101, 9, 10, 101, 5, 29,
				102, 9, 23, 102, 13, 26 };
		short[] table3 = { 0, 13, 6, 1, 13, 6, 2, 13, 6 };
		this.mode = MODE_NEW;
		this.cameraX = 0;
		this.cameraY = 0;
		this.fadeBuffer = null;
		this.aboutArrowImage = null;
		this.handImage = null;
		this.visible = true;
		this.aboutLines = new String[] { "\u4fa0\u5ba2\u884c-\u77f3\u7834\u5929\u60ca", "1.0.0",
				"\u53d1\u884c\u5546\uff1aSample Games", "\u5ba2\u670d\u7535\u8bdd\uff1a", "555-0100",
				"\u5ba2\u670d\u90ae\u4ef6\uff1a", "service@studio.example", "\u516c\u53f8\u7f51\u7ad9\uff1a",
				"http://www.publisher.example", "\u5185\u5bb9\u63d0\u4f9b\u5546\uff1a", "Northwind Media",
				"\u5f00\u53d1\u56e2\u961f\uff1a", "Bluefield Studio" };
		this.fadeStep = 0;
		this.fadeColor = 0;
		this.textLines = null;
		this.creditLines = new String[] { "\u6e38\u620f\u8bbe\u8ba1", "Mochi", "", "\u7a0b\u5e8f\u8bbe\u8ba1",
				"Pebble", "Juniper", "Marlow", "Quill", "", "\u7f8e\u672f\u8bbe\u8ba1",
				"Sorrel", "Tamsin", "Wren", "", "\u6e38\u620f\u6d4b\u8bd5",
				"Yarrow", "Bramble", "", "\u5de5\u5177", "Cartoonedit", "new2DmapEdit", "",
				"\u611f\u8c22", "Corvid", "Fennel", "Hazel", "Ivo",
				"\u5bf9\u9879\u76ee\u7684\u5927\u529b\u5e2e\u52a9", "",
				"\u5f00\u53d1\u5de5\u4f5c\u5ba4\u603b\u7ecf\u7406", "Linden", "", "\u76d1\u5236", "Nimbus", "", "", "", "",
				"", "\u5236\u4f5c\u4eba", "Wren" };
		this.textIndex = 0;
		this.typewriterTick = 0;
		this.scrollY = 300;
		this.logoImage = null;
		this.logoIndex = 0;
		this.logoTimes = new long[1];
		this.storyLines = new String[] { "\u5495\u5495\u2026\u2026", "\u597d\u997f\u554a",
				"\u79bb\u5f00\u5bb6\u5df2\u7ecf\u4e0d\u77e5\u9053\u662f\u51e0\u5929\u4e86",
				"\u5988\u5988\u548c\u963f\u9ec4\u5728\u54ea\u91cc\u554a", "\u53bb\u627e\u70b9\u5403\u7684\u5427",
				"\u4e5f\u8bb8\u4ed6\u4eec\u5c31\u5728\u9644\u8fd1\u2026\u2026" };
		this.storyLength = 0;
		this.storyCharIndex = 0;
		this.storyIndex = 0;
		this.menuIndex = 0;
		this.scrollOffset = 0;
		this.inSaveConfirm = false;
		this.inQuitConfirm = false;
		this.inLoadList = false;
		this.helpTab = 0;
		this.helpTextA = new String[] { "\u6c5f\u6e56\u4f17\u8c6a\u6770\u4e3a\u4e89\u593a\u201c\u7384\u94c1\u4ee4\u201d",
				"\u6c47\u96c6\u4e2d\u539f\u53e4\u9547\uff0c\u4e0d\u6599\u7384\u94c1\u4ee4\u5374",
				"\u5230\u4e86\u5bfb\u627e\u6bcd\u4eb2\u7684\u5c0f\u4e10\u624b\u4e2d\uff0c\u6545",
				"\u4e8b\u53d9\u8ff0\u4e00\u4e2a\u61f5\u61c2\u5c11\u5e74\u77f3\u7834\u5929\u7684",
				"\u6c5f\u6e56\u7ecf\u5386\u3002" };
		this.helpTextB = new String[] { "\u63a7\u5236\u4e3b\u89d2\u5e26\u9886\u961f\u53cb\u95ef\u8361\u6b66\u6797\uff0c",
				"\u63a2\u7d22\u8ff7\u5bab\uff0c\u8ffd\u5bfb\u4e3b\u89d2\u8eab\u4e16\u4e4b\u8c1c\u3002" };
		this.keyHelpText = new String[] { "\u7cfb\u7edf\u754c\u9762", "\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2\uff1a",
				"\u5411\u4e0a\u9009\u62e9", "\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8\uff1a",
				"\u5411\u4e0b\u9009\u62e9", "\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4\uff1a",
				"\u5411\u5de6\u9009\u62e9", "\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6\uff1a",
				"\u5411\u53f3\u9009\u62e9", "\u5de6\u8f6f\u952e/\u4e94\u5411\u64cd\u7eb5\u6746\u952e\u7684",
				"\u786e\u8ba4\u952e/\u6570\u5b57\u952e5\uff1a\u786e\u5b9a", "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de", "",
				"\u6e38\u620f\u754c\u9762", "\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2\uff1a",
				"\u5411\u4e0a\u79fb\u52a8", "\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8\uff1a",
				"\u5411\u4e0b\u79fb\u52a8", "\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4\uff1a",
				"\u5411\u5de6\u79fb\u52a8", "\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6\uff1a",
				"\u5411\u53f3\u79fb\u52a8", "\u4e94\u5411\u64cd\u7eb5\u6746\u952e\u7684\u786e\u8ba4\u952e",
				"/\u6570\u5b57\u952e5\uff1a", "\u89e6\u53d1\u673a\u5173\u6216\u5f00\u542f\u5bf9\u8bdd",
				"#\u952e\uff1a\u5f00\u542f/\u5173\u95ed\u5730\u56fe",
				"\u5de6\u8f6f\u952e\uff1a\u8c03\u51fa\u4e2d\u65ad\u83dc\u5355",
				"\u53f3\u8f6f\u952e\uff1a\u8c03\u51fa\u89d2\u8272\u83dc\u5355", "" };
		this.currentHelpText = this.helpTextA;
		setFullScreenMode(true);
		instance = this;
		this.midlet = midlet;
		screenWidth = (short) getWidth();
		screenHeight = (short) getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		charWidth = (byte) font.charWidth('\u56fd');
		lineHeight = (byte) font.getHeight();
		menuCursor = 0;
		try {
			// A missing or unreadable font file is only printed, so construction goes on without
			// it.
			FrameSetLoader.load("/ui/Font12.dat");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		InventoryScreen.loadImages();
		DataTables.loadAll();
		SmsManager.init(this.midlet);
		ShopScreen.loadData();
		// State 3 starts the logo sequence, which paint drives once the loop runs.
		setState((byte) 3);
	}

	/**
	 * Draws the screen for gameState and, for the logo, sound prompt, title menu, loading, volume,
	 * about and story states, also reads keys and advances the state here rather than in run.
	 * After the switch the overlay flags are tested in the same order run uses for input (load
	 * list, help, quit confirm, save confirm, volume, pause menu), so the overlay drawn is the one
	 * receiving keys; states 30 and 34 return before that.
	 */
	protected final void paint(Graphics gfx) {
		this.graphics = gfx;
		gfx.setFont(font);
		clearScreen(gfx);
		switch (gameState) {
		case 3: {
			gfx.setColor(16777215);
			gfx.fillRect(0, 0, screenWidth, screenHeight);
			if (this.logoImage != null) {
				gfx.drawImage(this.logoImage, screenWidth >> 1,
						screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
			// logoIndex has already moved past the image on screen, so logo_0 stays up 1000 ms
			// (index 1) and logo_1 1500 ms (index 2). On the first paint logoTimes[0] is still 0,
			// so the delay has already run out and logo_0 is loaded at once.
			int delay = this.logoIndex == 0 ? 1000
					: this.logoIndex == 1 ? 1000
							: 1500;
			int done;
			if (this.logoTimes[0] + delay > System.currentTimeMillis()) {
				done = 0;
			} else {
				this.logoTimes[0] = 0L;
				done = 1;
			}
			// Short-circuit: anyKeyHeld is only called while the delay is still running, and it
			// clears the keys, so any key skips the current logo.
			if (done == 0 && !anyKeyHeld()) {
				break;
			}
			if (this.logoIndex < 2) {
				this.logoTimes[0] = System.currentTimeMillis();
				this.logoImage = MathUtil2
						.loadImage(new StringBuffer().append("/logo_").append(
								this.logoIndex).append(".png").toString());
				this.logoIndex++;
				// The five save-slot headers are read once, behind the first logo, to fill
				// slotNames for the title menu; loadSlotInfo works on selectedSlot, so it is set
				// to each slot in turn and left at 0.
				if (this.logoIndex == 1) {
					selectedSlot = 0;
					MathUtil2.loadSlotInfo();
					selectedSlot = 1;
					MathUtil2.loadSlotInfo();
					selectedSlot = 2;
					MathUtil2.loadSlotInfo();
					selectedSlot = 3;
					MathUtil2.loadSlotInfo();
					selectedSlot = 4;
					MathUtil2.loadSlotInfo();
					selectedSlot = 0;
				}
				break;
			}
			// After logo_1 times out or is skipped the images are dropped and the sound prompt
			// (state 4) follows.
			this.logoImage = null;
			this.logoIndex = 0;
			setState((byte) 4);
			break;
		}
		case 4: {
			gfx.setClip(0, 0, screenWidth, screenHeight);
			gfx.setColor(0);
			gfx.fillRect(0, 0, screenWidth, screenHeight);
			// Both images load on the first paint of this state and are drawn from the next one,
			// so the prompt appears one frame late.
			if (this.musicImage == null) {
				this.musicImage = MathUtil2.loadImage("/music-ico_1.mpng");
			} else {
				gfx.drawImage(this.musicImage, screenWidth >> 1,
						(screenHeight >> 1) - this.musicImage.getHeight(),
						Graphics.HCENTER | Graphics.TOP);
				gfx.setColor(14978141);
				InventoryScreen.drawText(gfx, "\u5f00\u542f\u58f0\u97f3\uff1f", screenWidth >> 1,
						(screenHeight >> 1) + 10, Graphics.HCENTER
								| Graphics.TOP, 14978141);
			}
			if (this.musicToggleImage == null) {
				this.musicToggleImage = MathUtil2
						.loadImage("/music_on-off_1.mpng");
			} else {
				MathUtil2.drawRegion(gfx, this.musicToggleImage, 0, 0, 13, 9,
						6, screenHeight - 15, 0);
				MathUtil2.drawRegion(gfx, this.musicToggleImage, 13, 0, 13,
						9, screenWidth - 19, screenHeight - 15, 0);
			}
			// Left soft key or fire turns sound on at volume 3, and the right soft key mutes. Both
			// go on to boot loading (state 15). musicOn is false only when muted.
			if (takeKey(17) || confirmPressed()) {
				GameSession.volume = 3;
				this.musicOn = true;
				setState((byte) 15);
			}
			if (takeKey(18)) {
				GameSession.volume = 0;
				this.musicOn = false;
				setState((byte) 15);
				resetKeys();
			}
			break;
		}
		case 5:
			// State 5 only resets the cursor before entering the title menu.
			menuCursor = 0;
			setState((byte) 6);
			break;
		case 6: {
			gfx.drawImage(menuBg, 0, 0, 0);
			// Arrow positions subtract or add frameCounter % 3, so both arrows bob by 0 to 2 px
			// from frame to frame.
			gfx.drawImage(InventoryScreen.arrowImage, screenWidth
					- InventoryScreen.arrowImage.getWidth() >> 1, screenHeight
					- lineHeight * 3 - InventoryScreen.arrowImage.getHeight()
					- frameCounter % 3, 0);
			gfx.setColor(16777215);
			// The entry equal to that literal is replaced once by the name SmsManager supplies;
			// afterwards it no longer matches, so the call is not repeated.
			if (this.menuItems[menuCursor].equals("QQ\u6e38\u620f\u4e2d\u5fc3")) {
				this.menuItems[menuCursor] = SmsManager.smsApi.getGameCenterName();
			}
			gfx.drawString(this.menuItems[menuCursor],
					screenWidth >> 1, screenHeight - lineHeight * 3,
					Graphics.HCENTER | Graphics.TOP);
			MathUtil2.drawRegion(gfx, InventoryScreen.arrowImage, 0, 0,
					InventoryScreen.arrowImage.getWidth(), InventoryScreen.arrowImage
							.getHeight(), screenWidth
							- InventoryScreen.arrowImage.getWidth() >> 1,
					screenHeight - (lineHeight << 1) + frameCounter
							% 3, MathUtil2.TRANS_FLIP_V);
			// takeKey clears every key bit when it succeeds, so at most one of these branches
			// fires per frame and their order decides which.
			if (takeKey(17) || confirmPressed()) {
				resetKeys();
				this.handleMenuSelect();
				break;
			}
			if (takeKey(11) || takeKey(2)) {
				resetKeys();
				// skip "load game" when all save slots are empty
				if (--menuCursor == 1
						&& slotNames[0].equals("\u7a7a")
						&& slotNames[1].equals("\u7a7a")
						&& slotNames[2].equals("\u7a7a")
						&& slotNames[3].equals("\u7a7a")
						&& slotNames[4].equals("\u7a7a")) {
					menuCursor--;
				}
				// Wrap-around over 0..7; the byte can reach -1 here, including after the skip
				// above when moving up from entry 1 region.
				if (menuCursor < 0) {
					menuCursor = (byte) (this.menuItems.length - 1);
				}
				break;
			}
			if (takeKey(13) || takeKey(8)) {
				resetKeys();
				// Going down from entry 0 likewise skips entry 1 when every slot is empty, landing
				// on 2.
				if (++menuCursor == 1
						&& slotNames[0].equals("\u7a7a")
						&& slotNames[1].equals("\u7a7a")
						&& slotNames[2].equals("\u7a7a")
						&& slotNames[3].equals("\u7a7a")
						&& slotNames[4].equals("\u7a7a")) {
					menuCursor++;
				}
				if (menuCursor > this.menuItems.length - 1) {
					menuCursor = 0;
				}
			}
			break;
		}
		case 7:
			// battleState 0 means map play; any other value hands the frame to updateTransition,
			// which draws and steps the battle.
			if (battleState == 0) {
				drawWorld(gfx);
			} else {
				updateTransition(gfx);
			}
			if (InventoryScreen.loaded && battleState == 0) {
				InventoryScreen.getInstance().paint(gfx);
			}
			if (InventoryScreen.enabled) {
				InventoryScreen.getInstance().paintMenu(gfx);
			}
			// Key hints appear only on the plain map; the right-hand one is also hidden while an
			// event runs, when run does not act on that key.
			if (!inMenu && !InventoryScreen.loaded
					&& !InventoryScreen.enabled && battleState < 1
					&& !mapViewOpen) {
				gfx.drawImage(InventoryScreen.dialogKeyLeft, 0, screenHeight
						- InventoryScreen.dialogKeyLeft.getHeight(), 0);
				if (!mapViewOpen && !eventRunning) {
					gfx.drawImage(InventoryScreen.bgImage, screenWidth
							- InventoryScreen.bgImage.getWidth(), screenHeight
							- InventoryScreen.bgImage.getHeight(), 0);
				}
			}
			break;
		case 9: {
			try {
				clearScreen(gfx);
				gfx.setColor(14594641);
				gfx.drawRect(18, screenHeight - 40, 203, 8);
				gfx.setColor(16711680);
				// The bar grows 2 px per step, so loadStep 50 gives a 100 px bar and 50%; bar and
				// text are capped at 200 px and 100%.
				if (loadStep * 200 / 100 < 200) {
					gfx.fillRect(20, screenHeight - 38,
							loadStep * 200 / 100, 5);
				} else {
					gfx.fillRect(20, screenHeight - 38, 200, 5);
				}
				gfx.setColor(14059336);
				if (loadStep * 100 / 100 < 100) {
					gfx.drawString(new StringBuffer().append("\u52a0\u8f7d\u4e2d ")
							.append(loadStep * 100 / 100).append("%")
							.toString(), screenWidth >> 1, screenHeight
							- 43 - lineHeight, Graphics.HCENTER | Graphics.TOP);
				} else {
					gfx.drawString("\u52a0\u8f7d\u4e2d 100%", screenWidth >> 1,
							screenHeight - 43 - lineHeight, Graphics.HCENTER
									| Graphics.TOP);
				}
				// The title background is released before map data loads, leaving that memory to
				// the map.
				if (menuBg != null) {
					menuBg = null;
					System.gc();
				}
				this.mapViewOpen = false;
				// MODE_NEW is also the path for every map change: exits set state 9 while hero is
				// already present, so step 70 keeps the current party and only the map data is
				// replaced.
				if (this.mode == MODE_NEW) {
					// new game: load the map step by step
					switch (loadStep) {
					// Each case loads one chunk and names the next step, so the bar is repainted
					// between chunks; step 40 only moves the counter on.
					case 0:
						FireMap.getInstance().release();
						loadStep = 1;
						break;
					case 1:
						GameSession.track = 0;
						this.resetMapState();
						loadStep = 10;
						break;
					case 10:
						// events is cleared first so a map whose plot loadPlot skips ends with no
						// events and the event scan in run is skipped.
						this.events = null;
						this.loadPlot(mapId);
						loadStep = 20;
						break;
					case 20:
						this.monsters = null;
						this.traps = null;
						enterMap(mapId);
						this.triggers = null;
						MapView.getInstance();
						// The exit grid of the map is read from the exit file named after mapId
						// through MapView.
						MapView.loadObjectGrid(new StringBuffer().append("/exit_")
								.append(mapId).append(".dat").toString());
						loadStep = 30;
						break;
					case 30:
						FireMap.getInstance().loadLevel();
						loadStep = 40;
						break;
					case 40:
						loadStep = 50;
						break;
					case 50:
						this.monsterCount = 0;
						this.loadEnemies(mapId);
						loadStep = 60;
						break;
					case 60:
						this.trapCount = 0;
						this.traps = null;
						// loadNpcScript fills traps and trapCount from the NPC_ file and
						// loadThings fills npcs and npcCount from the things_ file; both counts
						// are zeroed first so a map without such a file keeps none.
						this.loadNpcScript(mapId);
						this.npcs = null;
						this.npcCount = 0;
						this.loadThings(mapId);
						loadStep = 70;
						break;
					case 70:
						// hero is null after a new game or quit, so a one-member party is created
						// here; on map changes it already exists and is kept.
						if (hero == null) {
							heroes = new Character[1];
							heroCount = 1;
							(hero = new Character()).targetIndex = 0;
							heroes[0] = hero;
							hero.setup(0, 10, 35, 1, 3, false);
							hero.flashing = false;
						}
						loadStep = 80;
						break;
					case 80:
						// The draw list needs npcs, monsters, traps and hero in place, which is
						// why it is built after steps 50 to 70; the effect list is emptied so
						// nothing from the previous map keeps drawing.
						this.rebuildDrawList();
						this.effects.removeAllElements();
						loadStep = 90;
						break;
					case 90:
						// The camera starts on the hero, and updateTileFromPixel brings the hero's
						// tile coordinates in line with its pixel position before exits and events
						// compare them.
						this.cameraX = hero.pixelX;
						this.cameraY = hero.pixelY;
						hero.updateTileFromPixel();
						this.updateCamera();
						ShopScreen.restorePurchase();
						loadStep = 100;
						break;
					case 100:
						System.gc();
						hero.isPathing = false;
						hero.isStuck = false;
						resetKeys();
						setState((byte) 7);
						// flags[0] of 0 means the intro story has not run, so state 26 replaces
						// state 7 and its first line is prepared with setStoryText.
						if (this.flags[0] == 0) {
							setState((byte) 26);
							this.setStoryText(this.storyLines[this.storyIndex]);
						}
						loadStep = 0;
						resetKeys();
						break;
					default:
						break;
					}
					break;
				}
				// loading a saved game
				switch (loadStep) {
				// Loading a save runs the same chunks, except that step 1 reads the party, items,
				// flags, slot header and position of selectedSlot; the later steps then use mapId
				// and hero as they stand after that read.
				case 0:
					battleState = 0;
					FireMap.getInstance().release();
					BattleScreen.getInstance();
					BattleScreen.initSkillSlots();
					loadStep = 1;
					break;
				case 1:
					MathUtil2.loadParty();
					MathUtil2.loadItems();
					MathUtil2.loadFlags();
					MathUtil2.loadSlotInfo();
					MathUtil2.loadPosition();
					GameSession.track = 0;
					this.resetMapState();
					loadStep = 10;
					break;
				case 10:
					this.events = null;
					this.loadPlot(mapId);
					loadStep = 20;
					break;
				case 20:
					this.monsters = null;
					this.traps = null;
					enterMap(mapId);
					this.triggers = null;
					MapView.getInstance();
					MapView.loadObjectGrid(new StringBuffer().append(
							"/exit_").append(mapId)
							.append(".dat").toString());
					loadStep = 30;
					break;
				case 30:
					FireMap.getInstance().loadLevel();
					loadStep = 40;
					break;
				case 40:
					loadStep = 50;
					break;
				case 50:
					loadStep = 60;
					break;
				case 60:
					this.trapCount = 0;
					this.traps = null;
					this.monsterCount = 0;
					this.loadEnemies(mapId);
					this.loadNpcScript(mapId);
					this.npcs = null;
					this.npcCount = 0;
					this.loadThings(mapId);
					loadStep = 70;
					break;
				case 70:
					loadStep = 80;
					break;
				case 80:
					this.rebuildDrawList();
					this.effects.removeAllElements();
					loadStep = 90;
					break;
				case 90:
					this.cameraX = hero.pixelX;
					this.cameraY = hero.pixelY;
					hero.updateTileFromPixel();
					this.updateCamera();
					ShopScreen.restorePurchase();
					loadStep = 100;
					break;
				case 100:
					System.gc();
					hero.isPathing = false;
					hero.isStuck = false;
					resetKeys();
					setState((byte) 7);
					loadStep = 0;
					// mode goes back to MODE_NEW so later map changes keep the current party
					// instead of reading the save again.
					this.mode = MODE_NEW;
					resetKeys();
					break;
				default:
					break;
				}
				break;
			} catch (Exception ex) {
				ex.printStackTrace();
				break;
			}
		}
		case 10: {
			drawVolume(gfx);
			if (takeKey(10) || takeKey(4)) {
				// Volume stays within 0..5; left lowers it and right raises it.
				if (--GameSession.volume < 0) {
					GameSession.volume = 0;
				}
				if (GameSession.player == null) {
					instance.musicOn = true;
				}
			}
			if (takeKey(12) || takeKey(6)) {
				if (++GameSession.volume > 5) {
					GameSession.volume = 5;
				}
				if (GameSession.player == null) {
					instance.musicOn = true;
				}
			}
			// musicOn follows the sound setting: it becomes false only when the volume is left at
			// 0.
			if (takeKey(18)) {
				if (gameState == 10) {
					this.musicOn = true;
					if (GameSession.volume == 0) {
						this.musicOn = false;
					}
					setState((byte) 6);
					break;
				}
				this.musicOn = true;
				if (GameSession.volume == 0) {
					this.musicOn = false;
				}
				inVolume = false;
			}
			break;
		}
		case 11:
			drawHelpPage(gfx);
			updateHelp();
			break;
		case 12: {
			InventoryScreen.getInstance().drawInfoPanel(gfx,
					this.aboutLines.length - InventoryScreen.fontPx,
					this.scrollOffset, this.aboutLines, false, 0);
			// Digit keys 1, 3, 7 and 9 form a sequence kept in helpSelection: with helpDirection 1
			// they must come in that order, stepping 0 to 4, and the final 9 flips helpDirection
			// to -1; with -1 the same order steps 4 back to 0 and flips it again. A wrong key
			// calls resetHelpDirection, and a misplaced 1 restarts at step 1 (or 3 going back).
			// While helpSelection is 4, updateTransition starts every battle enemy at 1 HP.
			if (takeKey(1)) {
				if (helpSelection == 0 && helpDirection == 1
						|| helpSelection == 4 && helpDirection == -1) {
					helpSelection += helpDirection;
					break;
				}
				helpSelection = helpDirection == -1 ? 3 : 1;
				break;
			}
			if (takeKey(3)) {
				if (helpSelection == 1 && helpDirection == 1
						|| helpSelection == 3 && helpDirection == -1) {
					helpSelection += helpDirection;
					break;
				}
				resetHelpDirection();
				break;
			}
			if (takeKey(7)) {
				if (helpSelection == 2) {
					helpSelection += helpDirection;
					break;
				}
				resetHelpDirection();
				break;
			}
			if (takeKey(9)) {
				if (helpSelection == 3 && helpDirection == 1
						|| helpSelection == 1 && helpDirection == -1) {
					helpSelection += helpDirection;
					helpDirection = -helpDirection;
					break;
				}
				resetHelpDirection();
				break;
			}
			// Scrolling applies only when aboutLines is longer than InventoryScreen.fontPx, and
			// wraps: with 13 lines and a value of 6 the offset runs 0..7, going up from 0 lands on
			// 7 and going down from 7 lands on 0. Scrolling also restarts the key sequence.
			if (takeKey(11) || takeKey(2)) {
				resetHelpDirection();
				if (this.aboutLines.length > InventoryScreen.fontPx) {
					this.scrollOffset--;
					if (this.scrollOffset < 0) {
						this.scrollOffset = this.aboutLines.length
								- InventoryScreen.fontPx;
					}
				}
			}
			if (takeKey(13) || takeKey(8)) {
				resetHelpDirection();
				if (this.aboutLines.length > InventoryScreen.fontPx) {
					this.scrollOffset++;
					if (this.scrollOffset > this.aboutLines.length
							- InventoryScreen.fontPx) {
						this.scrollOffset = 0;
					}
				}
			}
			if (takeKey(18)) {
				resetHelpDirection();
				this.scrollOffset = 0;
				setState((byte) 6);
			}
			// Any other key also restarts the sequence; keys taken above were already cleared, so
			// this only sees keys no branch used.
			if (anyKeyHeld()) {
				resetHelpDirection();
			}
			break;
		}
		case 14:
			// The ending text is wrapped at ten character widths so each line matches the width of
			// the bars drawDialog uses to hide it.
			this.textLines = ShopScreen.wrapTextByFont(this.introText,
					charWidth * 10);
			drawDialog(gfx, this.textLines, 60, 10, (byte) 24);
			break;
		case 15: {
			try {
				clearScreen(gfx);
				gfx.setColor(14594641);
				gfx.drawRect(18, screenHeight - 40, 203, 8);
				gfx.setColor(16711680);
				if (loadStep * 200 / 100 < 200) {
					gfx.fillRect(20, screenHeight - 38,
							loadStep * 200 / 100, 5);
				} else {
					gfx.fillRect(20, screenHeight - 38, 200, 5);
				}
				gfx.setColor(14059336);
				if (loadStep * 100 / 100 < 100) {
					gfx.drawString(new StringBuffer().append("\u52a0\u8f7d\u4e2d ")
							.append(loadStep * 100 / 100).append("%")
							.toString(), screenWidth >> 1, screenHeight
							- 43 - lineHeight, Graphics.HCENTER | Graphics.TOP);
				} else {
					gfx.drawString("\u52a0\u8f7d\u4e2d 100%", screenWidth >> 1,
							screenHeight - 43 - lineHeight, Graphics.HCENTER
									| Graphics.TOP);
				}
				// Boot loading moves in jumps: each handled case loads several images or
				// animations and names the next handled value, so the bar advances by uneven
				// amounts; reaching 100 leads to the title menu below.
				switch (loadStep) {
				case 0:
					loadStep = 1;
					if (menuBg == null) {
						menuBg = MathUtil2.loadImage("/menu.gxz");
					}
					if (nightImage == null) {
						nightImage = MathUtil2.loadImage("/ui/night.gxz");
					}
					if (keyImage == null) {
						keyImage = MathUtil2.loadImage("/ui/5key.gxz");
					}
					if (this.aboutArrowImage == null) {
						this.aboutArrowImage = MathUtil2
								.loadImage("/jiantouAbout.gxz");
					}
					if (this.handImage == null) {
						this.handImage = MathUtil2.loadImage("/hand.gxz");
					}
					// All five slot headers are read again so slotNames matches storage when the
					// title menu appears.
					selectedSlot = 0;
					MathUtil2.loadSlotInfo();
					selectedSlot = 1;
					MathUtil2.loadSlotInfo();
					selectedSlot = 2;
					MathUtil2.loadSlotInfo();
					selectedSlot = 3;
					MathUtil2.loadSlotInfo();
					selectedSlot = 4;
					MathUtil2.loadSlotInfo();
					selectedSlot = 0;
					loadStep = 3;
					break;
				case 2:
					loadStep = 3;
					break;
				case 3:
					GameSession.getInstance().init();
					ShopScreen.loadAdImages();
					loadStep = 5;
					BattleScreen.getInstance();
					BattleScreen.initSkillSlots();
					// flags, effects and dialog are created here once, before any map loads; the
					// map loader and drawWorld use them without null checks.
					this.flags = new short[10];
					this.effects = new Vector();
					this.dialog = new TextWrapper();
					loadStep = 6;
					break;
				case 4:
					loadStep = 5;
					break;
				case 6:
					npcAni = Animation.load("/ani/npc.ani");
					loadStep = 7;
					renxinguaiAni = Animation
							.load("/ani/renxinguai.ani");
					loadStep = 8;
					bianyihouziAni = Animation
							.load("/ani/bianyihouzi.ani");
					loadStep = 9;
					houziAni = Animation.load("/ani/houzi.ani");
					loadStep = 10;
					rengbingAni = Animation.load("/ani/rengbing.ani");
					loadStep = 11;
					bianfuAni = Animation.load("/ani/bianfu.ani");
					loadStep = 12;
					break;
				case 12:
					huanxiongAni = Animation.load("/ani/huanxiong.ani");
					loadStep = 13;
					zongxingxingAni = Animation
							.load("/ani/zongxingxing.ani");
					loadStep = 20;
					break;
				case 14:
					loadStep = 15;
					break;
				case 15:
					loadStep = 16;
					break;
				case 16:
					loadStep = 20;
					break;
				case 20:
					xieyankeAni = Animation.load("/ani/xieyanke.ani");
					loadStep = 21;
					xueshandiziAni = Animation
							.load("/ani/xueshandizi.ani");
					loadStep = 38;
					break;
				case 22:
					loadStep = 28;
					break;
				case 28:
					loadStep = 30;
					break;
				case 30:
					loadStep = 32;
					break;
				case 32:
					loadStep = 36;
					break;
				case 36:
					loadStep = 38;
					break;
				case 38:
					axiuAni = Animation.load("/ani/axiu.ani");
					loadStep = 42;
					xiaoshiAni = Animation.load("/ani/xiaoshi.ani");
					loadStep = 44;
					xueshannvdiziAni = Animation
							.load("/ani/xueshannvdizi.ani");
					loadStep = 48;
					break;
				case 40:
					loadStep = 42;
					break;
				case 48:
					langhuiAni = Animation.load("/ani/langhui.ani");
					loadStep = 52;
					louluoAni = Animation.load("/ani/louluo.ani");
					loadStep = 56;
					guaiwuAni = Animation.load("/ani/guaiwu.ani");
					qipaoAni = Animation.load("/ani/qipao.ani");
					loadStep = 60;
					break;
				case 60:
					minrouAni = Animation.load("/ani/minrou.ani");
					loadStep = 61;
					shiqingAni = Animation.load("/ani/shiqing.ani");
					loadStep = 62;
					shipotianAni = Animation.load("/ani/shipotian.ani");
					loadStep = 63;
					break;
				case 63:
					dingdangAni = Animation.load("/ani/dingdang.ani");
					loadStep = 72;
					fireuiAni = Animation.load("/ani/fireui.ani");
					loadStep = 73;
					break;
				case 70:
					loadStep = 71;
					break;
				case 71:
					loadStep = 72;
					break;
				case 73:
					roleBingAni = Animation
							.load("/ani/roleBing_Anim.ani");
					loadStep = 74;
					bloodAni = Animation
							.load("/ani/blood_Anim.ani");
					loadStep = 76;
					break;
				case 75:
					loadStep = 76;
					break;
				case 76:
					daji1Ani = Animation.load("/ani/daji1.ani");
					daji2Ani = Animation.load("/ani/daji2.ani");
					loadStep = 77;
					qigongdanAni = Animation.load("/ani/qigongdan.ani");
					loadStep = 79;
					break;
				case 78:
					loadStep = 79;
					break;
				case 79:
					jiaxueAni = Animation.load("/ani/jiaxue.ani");
					loadStep = 82;
					roleBingAni = Animation
							.load("/ani/roleBing_Anim.ani");
					loadStep = 83;
					huanAni = Animation.load("/ani/huan.ani");
					loadStep = 84;
					daoguangAni = Animation.load("/ani/daoguang.ani");
					loadStep = 85;
					break;
				case 80:
					loadStep = 81;
					break;
				case 81:
					loadStep = 82;
					break;
				case 85:
					lilianqiuAni = Animation.load("/ani/lilianqiu.ani");
					loadStep = 86;
					dingbusanAni = Animation.load("/ani/dingbusan.ani");
					loadStep = 87;
					mixiangzhuAni = Animation.load("/ani/mixiangzhu.ani");
					loadStep = 90;
					break;
				case 88:
					loadStep = 89;
					break;
				case 89:
					loadStep = 90;
					break;
				case 90:
					baiwanjianAni = Animation.load("/ani/baiwanjian.ani");
					loadStep = 91;
					shizhongyuAni = Animation.load("/ani/shizhongyu.ani");
					loadStep = 92;
					beihaishiAni = Animation.load("/ani/beihaishi.ani");
					loadStep = 95;
					dabeilaorenAni = Animation
							.load("/ani/dabeilaoren.ani");
					loadStep = 99;
					anyKeyHeld();
					loadStep = 100;
					break;
				case 96:
					loadStep = 97;
					break;
				case 97:
					loadStep = 98;
					break;
				case 98:
					loadStep = 99;
					break;
				default:
					break;
				}
				// On the frame loadStep reaches 100 memory is collected, keys are dropped and the
				// title menu is entered at entry 0; run also clears keys every frame in state 15,
				// so presses during boot have no effect.
				if (loadStep == 100) {
					System.gc();
					loadStep = 0;
					resetKeys();
					menuCursor = 0;
					setState((byte) 6);
				}
				break;
			} catch (Exception ex) {
				ex.printStackTrace();
				break;
			}
		}
		case 23:
			drawSaveSlots(gfx);
			updateSaveSlots();
			break;
		case 24:
			// Credits music track 88 is requested every frame of the credits.
			GameSession.playMusic((short) 88);
			drawCredits(gfx, this.creditLines, 0, 20, screenWidth,
					screenHeight - 40, (byte) 6);
			break;
		case 26: {
			if (keyImage == null) {
				keyImage = MathUtil2.loadImage("/ui/5key.gxz");
			}
			gfx.setClip(0, 0, screenWidth, screenHeight);
			// The line is centred from its character count times charWidth and placed one line
			// above the vertical middle.
			this.drawStoryText(this.storyLines[this.storyIndex],
					gfx, (screenWidth - this.storyLines[this.storyIndex]
							.length()
							* charWidth) / 2, (screenHeight - lineHeight) / 2
							- lineHeight, 16767884);
			// The key prompt is drawn, bobbing, only once the whole line is shown and a key can
			// move on.
			if (this.storyCharIndex == this.storyLength) {
				gfx.drawImage(keyImage, screenWidth
						- keyImage.getWidth() - 1, screenHeight
						- keyImage.getHeight() - frameCounter % 3,
						0);
			}
			break;
		}
		case 30:
			// The shop views paint themselves and return, so no overlay is drawn over them.
			ShopScreen.renderShop(gfx);
			return;
		case 32:
			ShopScreen.drawGameCenter(gfx);
			break;
		case 33:
			ShopScreen.drawCarousel(gfx);
			break;
		case 34:
			ShopScreen.drawItemMenu(gfx);
			return;
		case 35:
			ShopScreen.drawChannelTitle(gfx);
			break;
		default:
			break;
		}
		if (this.inLoadList) {
			// The save list is drawn over the pause menu, which stays visible behind it.
			drawMainMenu(gfx);
			InventoryScreen.getInstance();
			InventoryScreen.drawArchiveList(gfx, this.menuIndex);
			return;
		}
		if (inHelpFlag) {
			drawHelpPage(gfx);
			return;
		}
		if (this.inQuitConfirm) {
			InventoryScreen.getInstance();
			InventoryScreen.drawConfirmReturn(gfx);
			return;
		}
		if (this.inSaveConfirm) {
			InventoryScreen.getInstance();
			InventoryScreen.drawConfirmSave(gfx);
			return;
		}
		if (inVolume) {
			drawVolume(gfx);
			return;
		}
		if (inMenu) {
			drawMainMenu(gfx);
			return;
		}
		gfx.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Game loop: each pass advances frameCounter, does one frame of input and logic for the
	 * overlay or state in charge, repaints and waits for paint with serviceRepaints, and sleeps so
	 * a pass takes at least 80 ms, about 12 frames per second. It ends once thread no longer names
	 * the current thread.
	 */
	public final void run() {
		while (this.thread == Thread.currentThread()) {
			long startTime = System.currentTimeMillis();
			// frameCounter wraps at 10000 and is only used modulo 2 or 3.
			if (++frameCounter >= 10000) {
				frameCounter = 0;
			}
			if (gameState == 15) {
				resetKeys();
			}
			// The shop states 30 and 34 get no input handling from this loop.
			if (gameState != 30 && gameState != 34) {
				if (this.inLoadList) {
					this.updateSaveSlots();
				} else if (inHelpFlag) {
					this.updateHelp();
				} else if (this.inQuitConfirm) {
					// Confirming quit resets battle data, clears all flags, drops the party and
					// returns to the title with the cursor on the load entry when a save exists.
					if (takeKey(17) || confirmPressed()) {
						BattleScreen.getInstance().resetState();
						BattleScreen.getInstance().reset();
						this.inQuitConfirm = false;
						inMenu = false;
						menuCursor = 0;
						if (MathUtil2.hasSave()) {
							menuCursor = 1;
						}
						for (short k = 0; k < this.flags.length; k++) {
							this.flags[k] = 0;
						}
						this.blackout = false;
						setState((byte) 6);
						hero = null;
						heroes = null;
					}
					if (takeKey(18)) {
						this.inQuitConfirm = false;
					}
				} else if (this.inSaveConfirm) {
					if (takeKey(17) || confirmPressed()) {
						// Saving always writes to slot 0, whichever slot was loaded.
						selectedSlot = 0;
						MathUtil2.saveParty();
						MathUtil2.saveItems();
						MathUtil2.saveFlags();
						MathUtil2.saveProgress();
						MathUtil2.savePosition();
						this.inSaveConfirm = false;
						inMenu = false;
					}
					if (takeKey(18)) {
						this.inSaveConfirm = false;
					}
				} else if (inVolume) {
					// Same 0..5 range as state 10; leaving with volume 0 also stops the music.
					if ((takeKey(10) || takeKey(4)) && --GameSession.volume < 0) {
						GameSession.volume = 0;
					}
					if ((takeKey(12) || takeKey(6)) && ++GameSession.volume > 5) {
						GameSession.volume = 5;
					}
					if (takeKey(18)) {
						this.musicOn = true;
						if (GameSession.volume == 0) {
							this.musicOn = false;
							GameSession.stopMusic();
						}
						inVolume = false;
					}
				} else if (inMenu) {
					// Pause-menu entries 0..6 go to handleOption: 0 ShopScreen state 34, 1 resume,
					// 2 save, 3 load, 4 volume, 5 help, 6 quit. The right key resumes by selecting
					// entry 1.
					if (!takeKey(17) && !confirmPressed()) {
						if (takeKey(18)) {
							menuCursor = 1;
							this.handleOption();
						} else if (!takeKey(11) && !takeKey(2)) {
							if (takeKey(13) || takeKey(8)) {
								menuCursor++;
								// entries 2 and 3 are unavailable during events and battles
								if ((instance.eventRunning || battleState != 0)
										&& (menuCursor == 2 || menuCursor == 3)) {
									// Worked steps: going down from 1 reaches 2 and this loop
									// lifts it to 4; going up from 4 reaches 3 and the loop below
									// lowers it to 1.
									while (menuCursor <= 3) {
										menuCursor++;
									}
								}
								if (menuCursor > 6) {
									menuCursor = 0;
								}
							}
						} else {
							menuCursor--;
							if ((instance.eventRunning || battleState != 0)
									&& (menuCursor == 2 || menuCursor == 3)) {
								while (menuCursor >= 2) {
									menuCursor--;
								}
							}
							if (menuCursor < 0) {
								menuCursor = 6;
							}
						}
					} else {
						this.handleOption();
					}
				} else {
					switch (gameState) {
					case 7: {
						// During a battle only battleState 5 runs BattleScreen logic here; every
						// other value advances in updateTransition from paint.
						if (battleState > 0) {
							InventoryScreen.loaded = false;
							switch (battleState) {
							case 5:
								BattleScreen.getInstance().tick();
								break;
							default:
								break;
							}
							break;
						}
						if (InventoryScreen.loaded && battleState == 0) {
							InventoryScreen.getInstance().update();
							break;
						}
						if (InventoryScreen.enabled) {
							InventoryScreen.getInstance().handleInput();
							break;
						}
						// The right key opens InventoryScreen in its state 99 with slotCount set
						// to the party size, but only on the plain map with no event running; the
						// left key below opens the pause menu at entry 0 and stops the map music.
						if (!this.mapViewOpen && takeKey(18) && !InventoryScreen.loaded
								&& !InventoryScreen.enabled
								&& !this.eventRunning
								&& battleState == 0) {
							InventoryScreen.loaded = true;
							InventoryScreen.slotCount = heroes.length;
							InventoryScreen.setState((byte) 99);
							InventoryScreen.menuIndex = 0;
							break;
						}
						if (takeKey(17) && !this.mapViewOpen) {
							menuCursor = 0;
							GameSession.stopMusic();
							inMenu = true;
							resetKeys();
							break;
						}
						if (this.mapViewOpen) {
							// map view: scroll the map
							if (pollKey(11) || pollKey(2)) {
								MapView.getInstance().scrollCamera(0, -13);
							} else if (pollKey(13) || pollKey(8)) {
								MapView.getInstance().scrollCamera(0, 13);
							} else if (pollKey(10) || pollKey(4)) {
								MapView.getInstance().scrollCamera(-13, 0);
							} else if (pollKey(12) || pollKey(6)) {
								MapView.getInstance().scrollCamera(13, 0);
							} else if (takeKey(18) || takeKey(16)) {
								this.mapViewOpen = false;
								resetKeys();
							}
							break;
						}
						if (gameState == 9) {
							GameSession.stopMusic();
						} else {
							GameSession.playMusic(mapId);
						}
						// While an event runs, monsters, traps, the party, exits and event
						// matching all pause; only the depth order is refreshed as the event moves
						// pawns.
						if (this.eventRunning) {
							this.sortDrawables();
							break;
						}
						// monsters: idle, patrol, chase the hero or start a battle
						if (this.monsterCount > 0) {
							// Monsters are scanned from the last; only those with flashing set and
							// next state 1 are moved.
							for (int m = this.monsterCount - 1; m >= 0; m--) {
								Fighter monster;
								if ((monster = this.monsters[m]).flashing) {
									switch (monster.getNextState()) {
									case 1: {
										// cooldown, set to 30 after each contact, holds off both
										// the contact test and the start of a chase until it has
										// counted down.
										if (monster.cooldown > 0) {
											monster.cooldown--;
										} else {
											int hx = hero.pixelX;
											int hy = hero.pixelY;
											// Contact means within 24 px horizontally and 14 px
											// vertically. BattleScreen.partners gets one Fighter
											// per entry of the monster's skillIds, with that entry
											// as its kind, and battleState 1 starts the battle
											// unless ShopScreen.paused is set.
											if (Math.abs(hx - monster.pixelX) <= 24
													&& Math.abs(hy - monster.pixelY) <= 14
													&& !InventoryScreen.loaded) {
												monster.setNextState((byte) 100);
												BattleScreen.partners = new Fighter[monster.skillIds.length];
												for (short slot = 0; slot < BattleScreen.partners.length; slot++) {
													BattleScreen.partners[slot] = new Fighter();
													BattleScreen.partners[slot].index = slot;
													BattleScreen.partners[slot].kind = monster.skillIds[slot];
												}
												currentMonster = monster.index;
												if (!ShopScreen.paused) {
													battleState = 1;
												}
											} else if (monster.subState != 4
													&& monster.subState != 3
													&& Math.abs(hx - monster.pixelX) <= 50
													&& Math.abs(hy - monster.pixelY) <= 50) {
												monster.subState = 3;
												monster.pathTicks = 0;
												monster.selectAnimation();
											}
										}
										// The contact branch sets next state 100; that is caught
										// here, put straight back to 1 with a 30-frame cooldown,
										// and the monster does not move this frame.
										if (monster.getNextState() != 1) {
											monster.cooldown = 30;
											monster.setNextState((byte) 1);
											break;
										}
										switch (monster.subState) {
										case 1: {
											// Idle: after 3 frames a random patrol point out of
											// three is chosen and patrolling starts; the animation
											// is changed only if the point differs.
											monster.idleTicks++;
											if (monster.idleTicks >= 3) {
												monster.idleTicks = 0;
												monster.subState = 2;
												byte oldPoint = monster.patrolPoint;
												monster.patrolPoint = (byte) (MathUtil2.random() % 3);
												if (oldPoint != monster.patrolPoint) {
													monster.selectAnimation();
												}
											}
											break;
										}
										case 2: {
											// Patrol: on arrival the monster goes idle; otherwise
											// it steps toward offsets[patrolPoint], and within 1
											// px on both axes it snaps onto the point so integer
											// steps cannot keep circling it.
											if (monster.pixelX == monster.offsets[monster.patrolPoint][0]
													&& monster.pixelY == monster.offsets[monster.patrolPoint][1]) {
												monster.subState = 1;
												monster.idleTicks = 0;
												monster.selectAnimation();
												break;
											}
											int dist;
											// The step is the distance left, capped at sightRange,
											// so sightRange acts as the speed in pixels per frame.
											// dx and dy are the step times the cos and the negated
											// sin results divided by 4096; a step of 3 with a result
											// of 4096 moves 3 px.
											if ((dist = (int) MathUtil
													.sqrt((monster.offsets[monster.patrolPoint][0] - monster.pixelX)
															* (monster.offsets[monster.patrolPoint][0] - monster.pixelX)
															+ (monster.offsets[monster.patrolPoint][1] - monster.pixelY)
															* (monster.offsets[monster.patrolPoint][1] - monster.pixelY))) > monster.sightRange) {
												dist = monster.sightRange;
											}
											int angle = MathUtil.atan2(
													monster.offsets[monster.patrolPoint][1] - monster.pixelY,
													monster.offsets[monster.patrolPoint][0] - monster.pixelX);
											int dx = dist * MathUtil.cos(angle * 25736 / 360) / 4096;
											int dy = -(dist * MathUtil.sin(angle * 25736 / 360) / 4096);
											byte oldFacing = monster.facing;
											monster.setFacingFromDelta(dx, dy);
											if (oldFacing != monster.facing) {
												monster.selectAnimation();
											}
											monster.moveBy((short) dx, (short) dy);
											if (Math.abs(monster.pixelX - monster.offsets[monster.patrolPoint][0]) <= 1
													&& Math.abs(monster.pixelY - monster.offsets[monster.patrolPoint][1]) <= 1) {
												monster.pixelX = monster.offsets[monster.patrolPoint][0];
												monster.pixelY = monster.offsets[monster.patrolPoint][1];
											}
											monster.updateTileFromPixel();
											break;
										}
										case 3: {
											// A chase lasts at most 50 frames, then the monster
											// returns (state 4). The path to the hero's tile is
											// planned again every 10 frames or once all waypoints
											// are used; an empty path leaves the monster standing
											// this frame.
											if (monster.pathTicks >= 50) {
												monster.pathTicks = 0;
												monster.subState = 4;
												break;
											}
											if (monster.pathTicks % 10 == 0
													|| monster.targetStep >= monster.waypoints.length) {
												monster.waypoints = instance.pathFinder.findPath(monster.tileX,
														monster.tileY, hero.tileX, hero.tileY);
												monster.targetStep = 0;
											}
											monster.pathTicks++;
											if (monster.waypoints.length == 0) {
												monster.targetStep = 0;
												break;
											}
											// A waypoint's target is the centre of its tile: with
											// 16 px tiles, tile (3, 4) gives (56, 72).
											int tx = monster.waypoints[monster.targetStep][0] * MapView.tileWidth
													+ (MapView.tileWidth >> 1);
											int ty = monster.waypoints[monster.targetStep][1] * MapView.tileHeight
													+ (MapView.tileHeight >> 1);
											int dist;
											if ((dist = (int) MathUtil.sqrt((tx - monster.pixelX) * (tx - monster.pixelX)
													+ (ty - monster.pixelY) * (ty - monster.pixelY))) > monster.sightRange) {
												dist = monster.sightRange;
											}
											int angle = MathUtil.atan2(ty - monster.pixelY, tx - monster.pixelX);
											int dx = dist * MathUtil.cos(angle * 25736 / 360) / 4096;
											int dy = -(dist * MathUtil.sin(angle * 25736 / 360) / 4096);
											byte oldFacing = monster.facing;
											monster.setFacingFromDelta(dx, dy);
											if (oldFacing != monster.facing) {
												monster.selectAnimation();
											}
											monster.moveBy((short) dx, (short) dy);
											// Within 1 px of the centre the monster snaps onto it
											// and moves on to the next waypoint.
											if (Math.abs(monster.pixelX - tx) <= 1 && Math.abs(monster.pixelY - ty) <= 1) {
												monster.pixelX = tx;
												monster.pixelY = ty;
												monster.targetStep++;
											}
											monster.updateTileFromPixel();
											break;
										}
										case 4: {
											// Return: the path back to the patrol point is planned
											// once, while pathTicks is 0; an empty result sets
											// pathTicks back to 0 so it is planned again next
											// frame. Reaching the last waypoint makes the monster
											// idle.
											if (monster.pathTicks == 0) {
												monster.pathTicks++;
												PathFinder finder = instance.pathFinder;
												int startRow = monster.tileY;
												int startCol = monster.tileX;
												MapView.getInstance();
												int targetTile = MapView.toTileX(monster.offsets[monster.patrolPoint][0]);
												MapView.getInstance();
												monster.waypoints = finder.findPath(startCol, startRow, targetTile,
														MapView.toTileY(monster.offsets[monster.patrolPoint][1]));
												monster.targetStep = 0;
											}
											if (monster.waypoints.length == 0) {
												monster.targetStep = 0;
												monster.pathTicks = 0;
												break;
											}
											int tx = monster.waypoints[monster.targetStep][0] * MapView.tileWidth
													+ (MapView.tileWidth >> 1);
											int ty = monster.waypoints[monster.targetStep][1] * MapView.tileHeight
													+ (MapView.tileHeight >> 1);
											int dist;
											if ((dist = (int) MathUtil.sqrt((tx - monster.pixelX) * (tx - monster.pixelX)
													+ (ty - monster.pixelY) * (ty - monster.pixelY))) > monster.sightRange) {
												dist = monster.sightRange;
											}
											int angle = MathUtil.atan2(ty - monster.pixelY, tx - monster.pixelX);
											int dx = dist * MathUtil.cos(angle * 25736 / 360) / 4096;
											int dy = -(dist * MathUtil.sin(angle * 25736 / 360) / 4096);
											byte oldFacing = monster.facing;
											monster.setFacingFromDelta(dx, dy);
											if (oldFacing != monster.facing) {
												monster.selectAnimation();
											}
											monster.moveBy((short) dx, (short) dy);
											if (Math.abs(monster.pixelX - tx) <= 1 && Math.abs(monster.pixelY - ty) <= 1) {
												monster.pixelX = tx;
												monster.pixelY = ty;
												monster.targetStep++;
												if (monster.targetStep >= monster.waypoints.length) {
													monster.targetStep = 0;
													monster.pathTicks = 0;
													monster.subState = 1;
													monster.idleTicks = 0;
													monster.selectAnimation();
												}
											}
											monster.updateTileFromPixel();
											break;
										}
										default:
											break;
										}
										break;
									}
									default:
										break;
									}
								}
								// Once a monster starts a battle the scan stops and currentMonster
								// is set to the loop index, which updateTransition later uses to
								// hide that monster.
								if (battleState == 1) {
									currentMonster = m;
									break;
								}
							}
						}
						// Traps move between the two points in moveBounds as monsters do between
						// patrol points, but with wall checks; continue moves on to the next trap.
						if (this.trapCount > 0) {
							for (int idx = this.trapCount - 1; idx >= 0; idx--) {
								Actor trap;
								if ((trap = this.traps[idx]).flashing) {
									switch (trap.getNextState()) {
									case 1: {
										switch (trap.subState) {
										case 1: {
											trap.idleTicks++;
											if (trap.idleTicks >= 3) {
												trap.idleTicks = 0;
												trap.subState = 2;
												byte oldPoint = trap.targetPoint;
												trap.targetPoint = (byte) (MathUtil2.random() % 2);
												if (oldPoint != trap.targetPoint) {
													trap.selectAnimation();
												}
											}
											continue;
										}
										case 2: {
											if (trap.pixelX == trap.moveBounds[trap.targetPoint][0]
													&& trap.pixelY == trap.moveBounds[trap.targetPoint][1]) {
												trap.subState = 1;
												trap.idleTicks = 0;
												trap.selectAnimation();
												continue;
											}
											int dist;
											if ((dist = (int) MathUtil
													.sqrt((trap.moveBounds[trap.targetPoint][0] - trap.pixelX)
															* (trap.moveBounds[trap.targetPoint][0] - trap.pixelX)
															+ (trap.moveBounds[trap.targetPoint][1] - trap.pixelY)
															* (trap.moveBounds[trap.targetPoint][1] - trap.pixelY))) > trap.sightRange) {
												dist = trap.sightRange;
											}
											int angle = MathUtil.atan2(
													trap.moveBounds[trap.targetPoint][1] - trap.pixelY,
													trap.moveBounds[trap.targetPoint][0] - trap.pixelX);
											int dx = dist * MathUtil.cos(angle * 25736 / 360) / 4096;
											int dy = -(dist * MathUtil.sin(angle * 25736 / 360) / 4096);
											byte oldFacing = trap.facing;
											trap.setFacingFromDelta(dx, dy);
											if (oldFacing != trap.facing) {
												trap.selectAnimation();
											}
											short sy = (short) dy;
											short sx = (short) dx;
											// Direction codes for findFreeDistance and slide are 0
											// up (negative y), 1 right, 2 down and 3 left; for a
											// diagonal step the axis with the smaller move is
											// checked and moved first.
											short[] free = { 0, 0 };
											// how far the actor can move along each axis before being blocked
											if (sx == 0) {
												if (sy > 0) {
													free[1] = trap.findFreeDistance(sy, (byte) 2);
												} else if (sy < 0) {
													free[1] = (short) -trap.findFreeDistance((short) -sy, (byte) 0);
												}
											} else if (sy == 0) {
												if (sx > 0) {
													free[0] = trap.findFreeDistance(sx, (byte) 1);
												} else if (sx < 0) {
													free[0] = (short) -trap.findFreeDistance((short) -sx, (byte) 3);
												}
											} else if (Math.abs(sx) <= Math.abs(sy)) {
												if (sx > 0) {
													free[0] = trap.findFreeDistance(sx, (byte) 1);
												} else if (sx < 0) {
													free[0] = (short) -trap.findFreeDistance((short) -sx, (byte) 3);
												}
												if (sy > 0) {
													free[1] = trap.findFreeDistance(sy, (byte) 2);
												} else if (sy < 0) {
													free[1] = (short) -trap.findFreeDistance((short) -sy, (byte) 0);
												}
											} else {
												if (sy > 0) {
													free[1] = trap.findFreeDistance(sy, (byte) 2);
												} else if (sy < 0) {
													free[1] = (short) -trap.findFreeDistance((short) -sy, (byte) 0);
												}
												if (sx > 0) {
													free[0] = trap.findFreeDistance(sx, (byte) 1);
												} else if (sx < 0) {
													free[0] = (short) -trap.findFreeDistance((short) -sx, (byte) 3);
												}
											}
											// Only a step that is free in full on both axes goes
											// through slide; otherwise the trap is moved directly
											// by the free distances, e.g. a step of (3, -2) with 1
											// px free to the right and 2 free upward moves (1,
											// -2).
											if (free[0] == sx && free[1] == sy) {
												if (sx == 0) {
													if (sy > 0) {
														trap.slide(sy, (byte) 2);
													} else if (sy < 0) {
														trap.slide((short) -sy, (byte) 0);
													}
												} else if (sy == 0) {
													if (sx > 0) {
														trap.slide(sx, (byte) 1);
													} else if (sx < 0) {
														trap.slide((short) -sx, (byte) 3);
													}
												} else if (Math.abs(sx) <= Math.abs(sy)) {
													if (sx > 0) {
														trap.slide(sx, (byte) 1);
													} else if (sx < 0) {
														trap.slide((short) -sx, (byte) 3);
													}
													if (sy > 0) {
														trap.slide(sy, (byte) 2);
													} else if (sy < 0) {
														trap.slide((short) -sy, (byte) 0);
													}
												} else {
													if (sy > 0) {
														trap.slide(sy, (byte) 2);
													} else if (sy < 0) {
														trap.slide((short) -sy, (byte) 0);
													}
													if (sx > 0) {
														trap.slide(sx, (byte) 1);
													} else if (sx < 0) {
														trap.slide((short) -sx, (byte) 3);
													}
												}
											} else {
												trap.pixelX += free[0];
												trap.pixelY += free[1];
											}
											if (Math.abs(trap.pixelX - trap.moveBounds[trap.targetPoint][0]) <= 1
													&& Math.abs(trap.pixelY - trap.moveBounds[trap.targetPoint][1]) <= 1) {
												trap.pixelX = trap.moveBounds[trap.targetPoint][0];
												trap.pixelY = trap.moveBounds[trap.targetPoint][1];
											}
											trap.updateTileFromPixel();
											continue;
										}
										default:
											continue;
										}
									}
									default:
										break;
									}
								}
							}
						}
						// party members: direction keys turn first, then walk
						for (int idx = heroes.length - 1; idx >= 0; idx--) {
							Character member;
							if (heroes[idx] != null && (member = heroes[idx]).flashing) {
								switch (member.getNextState()) {
								// Standing (state 0): a direction whose facing differs only turns
								// the member; pressing it again while facing that way switches to
								// walking (16) and takes the first step. Confirm while standing
								// sets eventSkip for this frame's event scan.
								case 0: {
									// Facing codes follow the keys: 0 up, 1 right, 2 down, 3 left.
									if (pollKey(11) || pollKey(2)) {
										if (member.getFacing() != 0) {
											member.setFacing((byte) 0);
											member.selectAnimation();
										} else {
											member.setNextState((byte) 16);
											member.selectAnimation();
											member.moveByDirection();
										}
									} else if (pollKey(13) || pollKey(8)) {
										if (member.getFacing() != 2) {
											member.setFacing((byte) 2);
											member.selectAnimation();
										} else {
											member.setNextState((byte) 16);
											member.selectAnimation();
											member.moveByDirection();
										}
									} else if (pollKey(10) || pollKey(4)) {
										if (member.getFacing() != 3) {
											member.setFacing((byte) 3);
											member.selectAnimation();
										} else {
											member.setNextState((byte) 16);
											member.selectAnimation();
											member.moveByDirection();
										}
									} else if (pollKey(12) || pollKey(6)) {
										if (member.getFacing() != 1) {
											member.setFacing((byte) 1);
											member.selectAnimation();
										} else {
											member.setNextState((byte) 16);
											member.selectAnimation();
											member.moveByDirection();
										}
									} else if (confirmPressed()) {
										instance.eventSkip = true;
									}
									break;
								}
								case 1:
								case 16: {
									// Walking (1 or 16): an automatic path takes priority over
									// keys; with no direction held the member stops and returns to
									// state 0.
									if (member.isPathing) {
										member.walkPath();
										break;
									}
									if (pollKey(11) || pollKey(2)) {
										if (member.getFacing() != 0) {
											member.setFacing((byte) 0);
											member.selectAnimation();
										} else {
											member.moveByDirection();
										}
									} else if (pollKey(13) || pollKey(8)) {
										if (member.getFacing() != 2) {
											member.setFacing((byte) 2);
											member.selectAnimation();
										} else {
											member.moveByDirection();
										}
									} else if (pollKey(10) || pollKey(4)) {
										if (member.getFacing() != 3) {
											member.setFacing((byte) 3);
											member.selectAnimation();
										} else {
											member.moveByDirection();
										}
									} else if (pollKey(12) || pollKey(6)) {
										if (member.getFacing() != 1) {
											member.setFacing((byte) 1);
											member.selectAnimation();
										} else {
											member.moveByDirection();
										}
									} else {
										member.setNextState((byte) 0);
										member.selectAnimation();
									}
									break;
								}
								default:
									break;
								}
							}
						}
						// The camera target follows the hero; updateCamera further down passes it
						// to MapView after exits are handled.
						this.cameraX = hero.pixelX;
						this.cameraY = hero.pixelY;
						if (this.npcCount > 0) {
							for (int idx = this.npcCount - 1; idx >= 0; idx--) {
								this.npcs[idx].update();
							}
						}
						// look for an event whose trigger and conditions are met
						if (this.events != null && !this.eventRunning) {
							// Normally only events 0..eventStart-1 are tested; on a confirm frame
							// (eventSkip) the scan covers eventStart to the last instead, so those
							// events need a confirm press. The scan runs downward and the first
							// match starts.
							int highest = this.eventStart - 1;
							short lowest = 0;
							if (this.eventSkip) {
								highest = this.events.length - 1;
								lowest = this.eventStart;
							}
							for (int eventNo = highest; eventNo >= lowest; eventNo--) {
								// Row 0 of an event holds a flag index and the value that flag
								// must have; a negative index means no flag gate.
								if (this.events[eventNo].data[0][0] < 0
										|| this.flags[this.events[eventNo].data[0][0]] == this.events[eventNo].data[0][1]) {
									this.events[eventNo].rewind();
									Event event;
									int matched;
									// After rewind, a value of 2 in column 2 of the current row
									// starts the event at once, two rows on, with no area or
									// condition test.
									switch ((event = this.events[eventNo]).data[event.pos][2]) {
									case 2:
										event.pos += 2;
										matched = 1;
										break;
									default: {
										event.pos++;
										int inArea;
										areaCheck: {
											// The next row is the area test: type 0 anywhere, 1
											// tile rectangles, 2 a pixel circle, 3 a tile list, 4
											// pixel rectangles. A labelled break sets inArea to 1
											// and skips the assignment of 0 below; a plain break
											// falls through to it.
											switch (event.data[event.pos][0]) {
											case 0:
												inArea = 1;
												break areaCheck;
											case 1: {
												// Rectangles are groups of four (x, y, w, h) read
												// from the end of the row, inclusive on both edges:
												// the row {1, 5, 6, 2, 1} accepts tiles x 5..7 and y
												// 6..7. The loop stops once no whole group is left.
												int group = event.data[event.pos].length - 1;
												while (true) {
													if (group < 2) {
														break;
													}
													if (hero.tileX >= event.data[event.pos][group - 3]
															&& hero.tileX <= event.data[event.pos][group - 3]
																	+ event.data[event.pos][group - 1]
															&& hero.tileY >= event.data[event.pos][group - 2]
															&& hero.tileY <= event.data[event.pos][group - 2]
																	+ event.data[event.pos][group]) {
														inArea = 1;
														break areaCheck;
													}
													group -= 4;
												}
												break;
											}
											case 2: {
												int dist;
												// The circle is centred at columns 1 and 2 with its
												// radius in column 3, all in pixels; a distance
												// equal to the radius counts as inside.
												if ((dist = (int) MathUtil
														.sqrt((hero.pixelX - event.data[event.pos][1])
																* (hero.pixelX - event.data[event.pos][1])
																+ (hero.pixelY - event.data[event.pos][2])
																* (hero.pixelY - event.data[event.pos][2]))) <= event.data[event.pos][3]) {
													inArea = 1;
													break areaCheck;
												}
												break;
											}
											case 3: {
												// Tile pairs (x, y) are read from the end of the
												// row; only an exact tile match counts.
												int group = event.data[event.pos].length - 1;
												while (true) {
													if (group < 2) {
														break;
													}
													if (hero.tileX == event.data[event.pos][group - 1]
															&& hero.tileY == event.data[event.pos][group]) {
														inArea = 1;
														break areaCheck;
													}
													group -= 2;
												}
												break;
											}
											case 4: {
												int group = event.data[event.pos].length - 1;
												while (true) {
													if (group < 2) {
														break;
													}
													if (hero.pixelX >= event.data[event.pos][group - 3]
															&& hero.pixelX <= event.data[event.pos][group - 3]
																	+ event.data[event.pos][group - 1]
															&& hero.pixelY >= event.data[event.pos][group - 2]
															&& hero.pixelY <= event.data[event.pos][group - 2]
																	+ event.data[event.pos][group]) {
														inArea = 1;
														break areaCheck;
													}
													group -= 4;
												}
												break;
											}
											default:
												break;
											}
											inArea = 0;
										}
										if (inArea != 0) {
											event.pos++;
											// After the area row, -100 means no conditions;
											// otherwise the row holds the number of condition rows
											// that follow, and every one must pass.
											if (event.data[event.pos][0] == -100) {
												event.pos++;
												matched = 1;
												break;
											}
											short conditionCount = event.data[event.pos][0];
											event.pos++;
											int cond = 0;
											int conditionsMet;
											conditionCheck: while (true) {
												if (cond >= conditionCount) {
													conditionsMet = 1;
													break;
												}
												switch (event.data[event.pos][0]) {
												// Type 0 always passes.
												case 0: {
													break;
												}
												case 1: {
													// Type 1 passes if the flag named in column 1 lies
													// inside any inclusive [low, high] pair from column
													// 2 on; type 7 below passes only if it lies outside
													// all of them.
													short flagValue = instance.flags[event.data[event.pos][1]];
													int inRange = 0;
													for (int col = 2; col < event.data[event.pos].length; col += 2) {
														if (flagValue >= event.data[event.pos][col]
																&& flagValue <= event.data[event.pos][col + 1]) {
															inRange = 1;
															break;
														}
													}
													if (inRange == 0) {
														conditionsMet = 0;
														break conditionCheck;
													}
													break;
												}
												case 2: {
													// Type 2 tests the prop with kind in column 1 and
													// index in column 2: kinds 0, 4 and 6 need only
													// isCleared on the matching npc; kinds 1 and 9 need
													// Prop.stateOf to equal column 3 and, when column 4
													// is 1, isCleared too; kind 7 needs the state when
													// column 4 is 0 and isCleared otherwise; any other
													// kind needs the state.
													int checkCleared = 0;
													switch (event.data[event.pos][1]) {
													case 0:
													case 4:
													case 6:
														checkCleared = 1;
														break;
													case 1:
													case 9:
														if (Prop.stateOf(event.data[event.pos][1],
																event.data[event.pos][2]) != event.data[event.pos][3]) {
															conditionsMet = 0;
															break conditionCheck;
														}
														if (event.data[event.pos][4] == 1) {
															checkCleared = 1;
														}
														break;
													case 7:
														if (event.data[event.pos][4] == 0) {
															if (Prop.stateOf(event.data[event.pos][1],
																	event.data[event.pos][2]) != event.data[event.pos][3]) {
																conditionsMet = 0;
																break conditionCheck;
															}
															break;
														}
														checkCleared = 1;
														break;
													default:
														if (Prop.stateOf(event.data[event.pos][1],
																event.data[event.pos][2]) != event.data[event.pos][3]) {
															conditionsMet = 0;
															break conditionCheck;
														}
														break;
													}
													if (checkCleared != 0) {
														for (int npcIdx = instance.npcs.length - 1; npcIdx >= 0; npcIdx--) {
															if (instance.npcs[npcIdx].kind == event.data[event.pos][1]
																	&& instance.npcs[npcIdx].index == event.data[event.pos][2]) {
																if (!instance.npcs[npcIdx].isCleared()) {
																	conditionsMet = 0;
																	break conditionCheck;
																}
																break;
															}
														}
													}
													break;
												}
												case 3:
													// Type 3 passes only while the exit trigger named in
													// column 1 has no cooldown left in column 10 of its
													// row.
													if (instance.triggers[event.data[event.pos][1]][10] > 0) {
														conditionsMet = 0;
														break conditionCheck;
													}
													break;
												case 4:
													// Type 4 counts the item in column 1: a required
													// count of 0 means the item must be absent,
													// otherwise at least that many are needed.
													if (event.data[event.pos][2] == 0
															&& DataTables.getItemCount(event.data[event.pos][1]) != 0) {
														conditionsMet = 0;
														break conditionCheck;
													}
													if (event.data[event.pos][2] > DataTables.getItemCount(event.data[event.pos][1])) {
														conditionsMet = 0;
														break conditionCheck;
													}
													break;
												case 5: {
													// Type 5 looks up a pawn with findPawn: -99 needs
													// flashing off, 99 needs it on, and other values
													// pass.
													Pawn pawn = findPawn(event.data[event.pos][1],
															event.data[event.pos][2]);
													switch (event.data[event.pos][3]) {
													case -99:
														if (pawn.flashing) {
															conditionsMet = 0;
															break conditionCheck;
														}
														break;
													case 99:
														if (!pawn.flashing) {
															conditionsMet = 0;
															break conditionCheck;
														}
														break;
													default:
														break;
													}
													break;
												}
												case 6:
													if (event.data[event.pos][1] != hero.kind) {
														conditionsMet = 0;
														break conditionCheck;
													}
													break;
												case 7: {
													short flagValue = instance.flags[event.data[event.pos][1]];
													int outside = 1;
													for (int col = 2; col < event.data[event.pos].length; col += 2) {
														if (flagValue >= event.data[event.pos][col]
																&& flagValue <= event.data[event.pos][col + 1]) {
															outside = 0;
															break;
														}
													}
													if (outside == 0) {
														conditionsMet = 0;
														break conditionCheck;
													}
													break;
												}
												default:
													break;
												}
												event.pos++;
												cond++;
											}
											// On success pos moves one row past the last
											// condition, the row drawWorld reads first when it
											// runs the event.
											if (conditionsMet != 0) {
												event.pos++;
												matched = 1;
												break;
											}
										}
										matched = 0;
										break;
									}
									}
									if (matched != 0) {
										// A match stops the scan, cancels any automatic hero path
										// and hands the event to drawWorld, which runs it and
										// clears eventRunning at its -100 end row.
										this.eventRunning = true;
										this.eventIndex = (short) eventNo;
										hero.isPathing = false;
										hero.isStuck = false;
										break;
									}
								}
							}
						}
						// map exits: each trigger has three entry tiles
						exitCheck: {
							// Exits are ignored during events and on a confirm frame; eventSkip is
							// cleared at the end of this block.
							if (!this.eventRunning && !this.eventSkip && this.triggers != null) {
								for (int trigger = this.triggers.length - 1; trigger >= 0; trigger--) {
									// Row layout: columns 0..5 are three entry tiles, 6 the target
									// map, 7 and 8 the arrival tile, 9 the facing and 10 a
									// cooldown in frames; while it is above 0 the exit is ignored
									// and counts down once per frame.
									if (this.triggers[trigger][10] > 0) {
										this.triggers[trigger][10]--;
									} else {
										if (hero.tileX == this.triggers[trigger][0]
												&& hero.tileY == this.triggers[trigger][1]) {
											// On map 13, before purchaseFlags[0] reaches 2, an exit
											// opens ShopScreen mode 6 (state 30) instead of
											// leaving. pendingKey brings play back here.
											if (mapId == 13 && ShopScreen.purchaseFlags[0] < 2) {
												ShopScreen.pendingKey = gameState;
												setState((byte) 30);
												ShopScreen.setState((byte) 6);
												break exitCheck;
											}
											// The hero is placed on the arrival tile with its
											// facing now, and state 9 reloads everything for the
											// new mapId over the following frames through the
											// MODE_NEW path.
											setState((byte) 9);
											hero.tileX = this.triggers[trigger][7];
											hero.tileY = this.triggers[trigger][8];
											hero.setNextState((byte) 0);
											hero.setFacing((byte) this.triggers[trigger][9]);
											hero.selectAnimation();
											hero.setTile(hero.tileX, hero.tileY);
											mapId = this.triggers[trigger][6];
											break;
										}
										if (hero.tileX == this.triggers[trigger][2]
												&& hero.tileY == this.triggers[trigger][3]) {
											if (mapId == 13 && ShopScreen.purchaseFlags[0] < 2) {
												ShopScreen.pendingKey = gameState;
												setState((byte) 30);
												ShopScreen.setState((byte) 6);
												break exitCheck;
											}
											setState((byte) 9);
											hero.tileX = this.triggers[trigger][7];
											hero.tileY = this.triggers[trigger][8];
											hero.setNextState((byte) 0);
											hero.setFacing((byte) this.triggers[trigger][9]);
											hero.selectAnimation();
											hero.setTile(hero.tileX, hero.tileY);
											mapId = this.triggers[trigger][6];
											break;
										}
										if (hero.tileX == this.triggers[trigger][4]
												&& hero.tileY == this.triggers[trigger][5]) {
											if (mapId == 13 && ShopScreen.purchaseFlags[0] < 2) {
												ShopScreen.pendingKey = gameState;
												setState((byte) 30);
												ShopScreen.setState((byte) 6);
												break exitCheck;
											}
											setState((byte) 9);
											hero.tileX = this.triggers[trigger][7];
											hero.tileY = this.triggers[trigger][8];
											hero.setNextState((byte) 0);
											hero.setFacing((byte) this.triggers[trigger][9]);
											hero.selectAnimation();
											hero.setTile(hero.tileX, hero.tileY);
											mapId = this.triggers[trigger][6];
											break;
										}
									}
								}
							}
							this.eventSkip = false;
						}
						// Camera and depth order are updated after all movement so the frame is
						// drawn with final positions.
						this.updateCamera();
						this.sortDrawables();
						if (takeKey(16)) {
							this.mapViewOpen = true;
							// MapView's focus is set to half the hero's pixel position before the
							// minimap camera is updated.
							MapView.getInstance().focusX = hero.pixelX >> 1;
							MapView.getInstance().focusY = hero.pixelY >> 1;
							MapView.getInstance().updateCamera();
							resetKeys();
						}
						break;
					}
					case 32:
						ShopScreen.handleCenterInput();
						break;
					case 33:
						ShopScreen.updateCarousel();
						break;
					case 35:
						ShopScreen.openDownloadPage();
						break;
					default:
						break;
					}
				}
			}
			// serviceRepaints blocks until paint has run, so the frame time below includes
			// drawing.
			repaint();
			serviceRepaints();
			this.frameTime = System.currentTimeMillis() - startTime;
			try {
				// A pass that already took 80 ms or more goes on at once. tick steps 0..7 and
				// wraps, since the else branch reads tick after the post-increment.
				if (this.frameTime < 80L) {
					Thread.sleep(80L - this.frameTime);
				}
				tick = tick++ > 6 ? 0 : tick;
			} catch (Exception localException) {
			}
		}
	}

	/**
	 * Sets a bit in keysHeld per key: digits 0..9 use bits 0..9, * bit 15, # bit 16, key codes -6,
	 * -7 and -8 bits 17, 18 and 20, and the game actions up, left, right, down and fire bits 11,
	 * 10, 12, 13 and 14. keysPressed is then made a copy of keysHeld so a short tap is still seen
	 * on the next frame.
	 */
	protected final void keyPressed(int keyCode) {
		// Key code -10 is ignored on press and on release.
		if (keyCode == -10) {
			return;
		}
		switch (keyCode) {
		case -8:
			keysHeld |= 0x100000;
			break;
		case -7:
			keysHeld |= 0x40000;
			break;
		case -6:
			keysHeld |= 0x20000;
			break;
		case 35:
			keysHeld |= 0x10000;
			break;
		case 42:
			keysHeld |= 0x8000;
			break;
		case 48:
			keysHeld |= 1;
			break;
		case 49:
			keysHeld |= 2;
			break;
		case 50:
			keysHeld |= 4;
			break;
		case 51:
			keysHeld |= 8;
			break;
		case 52:
			keysHeld |= 0x10;
			break;
		case 53:
			keysHeld |= 0x20;
			break;
		case 54:
			keysHeld |= 0x40;
			break;
		case 55:
			keysHeld |= 0x80;
			break;
		case 56:
			keysHeld |= 0x100;
			break;
		case 57:
			keysHeld |= 0x200;
			break;
		default:
			break;
		}
		// Key codes -6 and -7 and digits 2, 4, 5, 6 and 8 skip the game-action lookup, so they set
		// only their own bit; callers test both bits, as in takeKey(11) || takeKey(2).
		if (keyCode != -6 && keyCode != -7 && keyCode != 50
				&& keyCode != 52 && keyCode != 54 && keyCode != 56
				&& keyCode != 53) {
			int action = getGameAction(keyCode);
			switch (action) {
			case 1:
				keysHeld |= 0x800;
				break;
			case 2:
				keysHeld |= 0x400;
				break;
			case 5:
				keysHeld |= 0x1000;
				break;
			case 6:
				keysHeld |= 0x2000;
				break;
			case 8:
				keysHeld |= 0x4000;
				break;
			default:
				break;
			}
		}
		keysPressed = keysHeld;
	}

	/**
	 * Clears the bits keyPressed sets; game-action bits are cleared for any key here, since the
	 * exclusion list applies only on press. keysPressed is left alone, so a press released before
	 * the next frame is still read once.
	 */
	protected final void keyReleased(int keyCode) {
		if (keyCode == -10) {
			return;
		}
		switch (keyCode) {
		case -8:
			keysHeld &= ~0x100000;
			break;
		case -7:
			keysHeld &= ~0x40000;
			break;
		case -6:
			keysHeld &= ~0x20000;
			break;
		case 35:
			keysHeld &= ~0x10000;
			break;
		case 42:
			keysHeld &= ~0x8000;
			break;
		case 48:
			keysHeld &= ~1;
			break;
		case 49:
			keysHeld &= ~2;
			break;
		case 50:
			keysHeld &= ~4;
			break;
		case 51:
			keysHeld &= ~8;
			break;
		case 52:
			keysHeld &= ~0x10;
			break;
		case 53:
			keysHeld &= ~0x20;
			break;
		case 54:
			keysHeld &= ~0x40;
			break;
		case 55:
			keysHeld &= ~0x80;
			break;
		case 56:
			keysHeld &= ~0x100;
			break;
		case 57:
			keysHeld &= ~0x200;
			break;
		default:
			break;
		}
		int action = getGameAction(keyCode);
		switch (action) {
		case 1:
			keysHeld &= ~0x800;
			return;
		case 2:
			keysHeld &= ~0x400;
			return;
		case 5:
			keysHeld &= ~0x1000;
			return;
		case 6:
			keysHeld &= ~0x2000;
			return;
		case 8:
			keysHeld &= ~0x4000;
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the game thread only when none is recorded, so a second call does not start a second
	 * loop.
	 */
	public final void startLoop() {
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	/**
	 * Clearing thread makes the loop test in run fail on its next pass; the frame in progress
	 * still finishes.
	 */
	public final synchronized void stopLoop() {
		this.thread = null;
	}

	/**
	 * Resets the clip to the full screen before the black fill, so a clip left by earlier drawing
	 * cannot limit it.
	 */
	private static void clearScreen(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Sets gameState and does the entry work of some states: the title menu (6) releases the map
	 * and tile images, reloads its background if needed, zeroes mapId and stops music; loading (9)
	 * stops music and wraps a random tip; 14 and 25 stop music; 32 prepares ShopScreen's text and
	 * 33 its carousel. Other states only change gameState.
	 */
	public static void setState(byte state) {
		gameState = state;
		switch (state) {
		case 6:
			FireMap.getInstance().release();
			MapView.getInstance().tileImages = null;
			if (menuBg == null) {
				menuBg = MathUtil2.loadImage("/menu.gxz");
			}
			mapId = 0;
			GameSession.stopMusic();
			return;
		case 7:
			return;
		case 9: {
			GameSession.stopMusic();
			int index = MathUtil2.randomRange(0, tips.length - 1);
			ShopScreen.wrapTextByFont(tips[index],
					screenWidth - (charWidth << 1));
			return;
		}
		case 14:
		case 25:
			GameSession.stopMusic();
			return;
		case 26:
			return;
		case 32:
			ShopScreen.scrollOffset = 0;
			ShopScreen.lines = ShopScreen
					.wrapTextByCharWidth(
							"\u7a0b\u5e8f\u5373\u5c06\u8c03\u7528wap\u6d4f\u89c8\u5668,\u6b64\u64cd\u4f5c\u53ef\u80fd\u5c06\u5bfc\u81f4\u9000\u51fa\u5f53\u524d\u6e38\u620f,\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed?",
							screenWidth - 20);
			return;
		case 33:
			ShopScreen.initCarousel();
			break;
		default:
			break;
		}
	}

	public static byte getState() {
		return gameState;
	}

	/**
	 * Ends the loop and then tells the MIDlet it is finished.
	 */
	public final void exit() {
		stopLoop();
		this.midlet.notifyDestroyed();
	}

	public static void resetKeys() {
		keysPressed = 0;
		keysHeld = 0;
	}

	/**
	 * True for a key pressed since the last read or still held. A press is consumed from
	 * keysPressed but held bits stay, so movement keys answer every frame while held; e.g. with
	 * bit 11 only in keysHeld, pollKey(11) is true and leaves both masks as they were.
	 */
	public static boolean pollKey(int keyBit) {
		if ((keysPressed >>> keyBit & 0x1) == 1) {
			keysPressed &= (1 << keyBit ^ 0xFFFFFFFF);
			return true;
		}
		if ((keysHeld >>> keyBit & 0x1) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * One-shot test: on a hit both masks are cleared entirely, so other keys pressed the same
	 * frame are lost and holding the key does not repeat until it is pressed again. Every later
	 * key test in the same frame then sees nothing, which is why the order of takeKey calls sets
	 * priority.
	 */
	public static boolean takeKey(int keyBit) {
		if ((keysPressed >>> keyBit & 0x1) == 1) {
			keysPressed &= (1 << keyBit ^ 0xFFFFFFFF);
			resetKeys();
			return true;
		}
		if ((keysHeld >>> keyBit & 0x1) == 1) {
			resetKeys();
			return true;
		}
		return false;
	}

	/**
	 * True if any bit is set in either mask, and then clears both, so a successful test also uses
	 * up the key.
	 */
	private static boolean anyKeyHeld() {
		if ((keysPressed == 0) && (keysHeld == 0)) {
			return false;
		}
		resetKeys();
		return true;
	}

	/**
	 * Confirm is the fire action (bit 14) or digit 5 (bit 5), tested with takeKey so it is
	 * consumed.
	 */
	public static boolean confirmPressed() {
		if (!takeKey(14) && !takeKey(5)) {
			return false;
		}
		return true;
	}

	/**
	 * Draws the map, the minimap while open, shake bars and blackout, then either runs the current
	 * event's steps or, with flags[0] at 78, the ending fade. It runs from paint only in state 7
	 * with battleState 0, so events advance one step per drawn frame.
	 */
	private void drawWorld(Graphics graphics) {
		if (!InventoryScreen.loaded) {
			MapView.getInstance().paintMap(graphics);
		}
		if (this.mapViewOpen) {
			MapView.getInstance().paintMinimap(graphics,
					MapView.getInstance().getLayer(2));
		}
		// A shakeAmount of n covers 3n px at the top and at the bottom with black.
		if (this.shakeAmount > 0) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth,
					this.shakeAmount * 3);
			graphics
					.fillRect(0, screenHeight - this.shakeAmount * 3,
							screenWidth, this.shakeAmount * 3);
		}
		if (this.blackout) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
		}
		if (this.eventRunning && battleState == 0) {
			// Effects are updated from the last so finished ones can be removed by index during
			// the loop; inMenu is passed to each update.
			for (int idx = this.effects.size() - 1; idx >= 0; idx--) {
				Effect effect;
				(effect = (Effect) this.effects.elementAt(idx)).update(inMenu);
				if (effect.finished) {
					this.effects.removeElementAt(idx);
				}
			}
			if (!inMenu) {
				Event event;
				if ((event = this.events[this.eventIndex]).data[event.pos][0] == -100) {
					// end of event: store its result flag
					event.pos++;
					// The result is stored only for events gated on a flag: column resultIndex of
					// the row after -100 becomes that flag's value, so the row-0 gate sees the new
					// value from then on.
					if (event.data[0][0] >= 0) {
						try {
							instance.flags[event.data[0][0]] = event.data[event.pos][event.resultIndex];
						} catch (RuntimeException ex) {
							ex.printStackTrace();
						}
					}
					instance.eventRunning = false;
					instance.eventIndex = 0;
				} else if (!event.started) {
					// Starts actions until one holds the event: a row whose column 0 is below or
					// above 0 creates an Effect and sets started, which ends the loop; a row with
					// 0 creates an Effect, advances and goes on, so such effects run alongside the
					// next holding one.
					while (!event.started) {
						if (event.data[event.pos][0] < 0) {
							if (!event.started) {
								event.started = true;
								Effect effect;
								(effect = new Effect()).setup(event.data[event.pos]);
								instance.effects.addElement(effect);
							}
							continue;
						}
						if (event.data[event.pos][0] == 0) {
							Effect effect;
							(effect = new Effect()).setup(event.data[event.pos]);
							instance.effects.addElement(effect);
							event.advance();
							continue;
						}
						if (!event.started) {
							event.started = true;
							Effect effect;
							(effect = new Effect()).setup(event.data[event.pos]);
							instance.effects.addElement(effect);
						}
					}
				}
				// Once the event has ended its leftover effects are dropped; keys are cleared on
				// every event frame outside the menu so presses made during it do not reach map
				// play.
				if (!this.eventRunning) {
					this.effects.removeAllElements();
				}
				resetKeys();
			}
			return;
		}
		// Ending fade: fadeColor is black with alpha 0x11 times fadeStep + 1, from 0x11 at step 0
		// to 0xEE at step 13; step 14 keeps 0xEE. The row is filled with that colour and drawn
		// over the whole screen.
		if (this.flags[0] == 78) {
			// ending: fade to black, then show the closing text
			if (this.fadeBuffer == null) {
				this.fadeBuffer = new int[screenWidth];
			}
			switch (this.fadeStep) {
			case 0:
				this.fadeColor = 285212672;
				break;
			case 1:
				this.fadeColor = 570425344;
				break;
			case 2:
				this.fadeColor = 855638016;
				break;
			case 3:
				this.fadeColor = 1140850688;
				break;
			case 4:
				this.fadeColor = 1426063360;
				break;
			case 5:
				this.fadeColor = 1711276032;
				break;
			case 6:
				this.fadeColor = 1996488704;
				break;
			case 7:
				this.fadeColor = -2013265920;
				break;
			case 8:
				this.fadeColor = -1728053248;
				break;
			case 9:
				this.fadeColor = -1442840576;
				break;
			case 10:
				this.fadeColor = -1157627904;
				break;
			case 11:
				this.fadeColor = -872415232;
				break;
			case 12:
				this.fadeColor = -587202560;
				break;
			case 13:
				this.fadeColor = -301989888;
				break;
			default:
				break;
			}
			for (int k = this.fadeBuffer.length - 1; k >= 0; k--) {
				this.fadeBuffer[k] = this.fadeColor;
			}
			if (this.fadeBuffer != null) {
				// With scanlength 0 the single row is repeated on each line of the screen.
				graphics.drawRGB(this.fadeBuffer, 0, 0, 0, 0, screenWidth, screenHeight,
						true);
			}
			// fadeStep advances every other frame outside the menu, so the fade lasts about 30
			// frames, roughly 2.4 s at 80 ms each, before the ending text (state 14) starts.
			if (!inMenu && frameCounter % 2 == 0) {
				this.fadeStep++;
				if (this.fadeStep > 14) {
					this.fadeStep = 0;
					this.fadeBuffer = null;
					this.textLines = ShopScreen.wrapTextByFont(
							this.introText, charWidth * 10);
					setState((byte) 14);
				}
			}
		}
	}

	/**
	 * Orders drawables in place by pixelY, ties by pixelX, largest first: each outer pass leaves
	 * the smallest remaining pawn at position idx, so index 0 ends with the largest. A null entry
	 * is tolerated only at the last index, the hero slot rebuildDrawList leaves empty when hero is
	 * null.
	 */
	private void sortDrawables() {
		for (int idx = drawables.length - 1; idx > 0; idx--) {
			Pawn pawn;
			if ((pawn = drawables[idx]) != null) {
				for (int k = idx - 1; k >= 0; k--) {
					if ((pawn.pixelY > drawables[k].pixelY)
							|| ((pawn.pixelY == drawables[k].pixelY) && (pawn.pixelX > drawables[k].pixelX))) {
						pawn = drawables[k];
						drawables[k] = drawables[idx];
						drawables[idx] = pawn;
					}
				}
			}
		}
	}

	public final Event currentEvent() {
		return this.events[this.eventIndex];
	}

	/**
	 * Acts on the title-menu entry: 0 starts a new game by clearing the party, story position,
	 * variables, battle and item data and entering loading state 9 with mode at MODE_NEW; 1 opens
	 * the save list (23); 2 volume (10); 3 help (11); 4 about (12); 5 and 6 ShopScreen states 32
	 * and 33; 7 exits.
	 */
	private void handleMenuSelect() {
		switch (menuCursor) {
		case 0:
			menuBg = null;
			BattleScreen.setState((byte) 0);
			this.storyIndex = 0;
			this.storyCharIndex = 0;
			heroes = null;
			hero = null;
			// blackout makes drawWorld cover the map in black from the first frame of the new
			// game.
			this.blackout = true;
			battleState = 0;
			BattleScreen.resetFlags();
			BattleScreen.roundCount = 0;
			BattleScreen.firstTurn = true;
			hero = null;
			for (int idx = 0; idx < heroSlots.length; idx++) {
				heroSlots[idx] = null;
			}
			for (int idx = 0; idx < this.variables.length; idx++) {
				variables[idx] = 0;
			}
			BattleScreen.getInstance();
			BattleScreen.initSkillSlots();
			DataTables.clearSlots();
			DataTables.counter = 0;
			DataTables.selected = 0;
			System.gc();
			ShopScreen.paused = false;
			setState((byte) 9);
			return;
		case 1:
			menuIndex = 0;
			InventoryScreen.cursorRow = 0;
			InventoryScreen.scrollOffset = 0;
			menuIndex = 0;
			setState((byte) 23);
			return;
		case 2:
			setState((byte) 10);
			return;
		case 3:
			scrollOffset = 0;
			setState((byte) 11);
			return;
		case 4:
			scrollOffset = 0;
			setState((byte) 12);
			return;
		case 5:
			setState((byte) 32);
			return;
		case 6:
			setState((byte) 33);
			return;
		case 7:
			exit();
			GameSession.stopMusic();
			break;
		default:
			break;
		}
	}

	/**
	 * Puts npcs, monsters and traps into a fresh array with one extra slot at the end for hero,
	 * then sorts it; the three counts must match the loaded arrays, as the load steps keep them.
	 */
	public final void rebuildDrawList() {
		short k = 0;
		this.drawables = new Pawn[this.npcCount
				+ this.monsterCount + this.trapCount + 1];
		if (this.npcCount > 0) {
			for (int idx = 0; idx < this.npcCount; idx++) {
				this.drawables[k] = this.npcs[idx];
				k++;
			}
		}
		if (this.monsterCount > 0) {
			for (int idx = 0; idx < this.monsterCount; idx++) {
				this.drawables[k] = this.monsters[idx];
				k++;
			}
		}
		if (this.trapCount > 0) {
			for (int idx = 0; idx < this.trapCount; idx++) {
				this.drawables[k] = this.traps[idx];
				k++;
			}
		}
		if (hero != null) {
			this.drawables[k] = hero;
		}
		sortDrawables();
	}

	/**
	 * Reads an actor file: a count, then per record its length and that many shorts, each record
	 * setting up one Actor in traps. trapCount is taken from the file before the arrays are built.
	 */
	private void loadActors(String path) {
		try {
			InputStream resourceAsStream = GameView.class
					.getResourceAsStream(path);
			DataInputStream stream = new DataInputStream(
					resourceAsStream);
			this.trapCount = stream.readShort();
			short[][] records = new short[this.trapCount][];
			for (int i = 0; i < this.trapCount; i++) {
				short length = stream.readShort();
				records[i] = new short[length];
				for (int j = 0; j < length; j++) {
					records[i][j] = stream.readShort();
				}
			}
			this.traps = new Actor[this.trapCount];
			for (int i = 0; i < this.trapCount; i++) {
				this.traps[i] = new Actor();
				this.traps[i].setup(records[i]);
			}
			stream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Layout: a count, one record length shared by all records, then the records. The same buffer
	 * record is refilled for each one.
	 */
	private void loadMonsters(String path) {
		try {
			InputStream resourceAsStream = GameView.class
					.getResourceAsStream(path);
			DataInputStream stream;
			short count = (stream = new DataInputStream(resourceAsStream))
					.readShort();
			this.monsterCount = count;
			short recordLength;
			short[] record = new short[recordLength = stream.readShort()];
			this.monsters = new Fighter[this.monsterCount];
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < recordLength; j++) {
					record[j] = stream.readShort();
				}
				this.monsters[i] = new Fighter();
				this.monsters[i].loadFromData(record);
			}
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same layout as loadActors, building Prop objects into npcs; they are set up from the last
	 * index down, so loadData runs in reverse file order.
	 */
	private void loadProps(String path) {
		try {
			InputStream resourceAsStream = GameView.class
					.getResourceAsStream(path);
			DataInputStream stream = new DataInputStream(
					resourceAsStream);
			this.npcCount = stream.readShort();
			short[][] records = new short[this.npcCount][];
			for (int i = 0; i < this.npcCount; i++) {
				short length = stream.readShort();
				records[i] = new short[length];
				for (int j = 0; j < length; j++) {
					records[i][j] = stream.readShort();
				}
			}
			this.npcs = new Prop[this.npcCount];
			for (int i = this.npcCount - 1; i >= 0; i--) {
				this.npcs[i] = new Prop();
				this.npcs[i].loadData(records[i]);
			}
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Event file layout: a count; per event a row count and rows as length plus shorts, then a UTF
	 * marker and, unless the marker is the text null, a text count and that many UTF strings. A
	 * final short gives eventStart. Any failure is printed and keeps what was read so far.
	 */
	private void loadEvents(String path) {
		try {
			InputStream resourceAsStream = GameView.class
					.getResourceAsStream(path);
			DataInputStream stream = new DataInputStream(
					resourceAsStream);
			short count = stream.readShort();
			this.events = new Event[count];
			for (int e = 0; e < count; e++) {
				this.events[e] = new Event();
				short rowCount = stream.readShort();
				this.events[e].data = new short[rowCount][];
				for (int row = 0; row < rowCount; row++) {
					short rowLength = stream.readShort();
					this.events[e].data[row] = new short[rowLength];
					for (int col = 0; col < rowLength; col++) {
						this.events[e].data[row][col] = stream
								.readShort();
					}
				}
				String textMarker;
				if (!(textMarker = stream.readUTF()).equals("null")) {
					short textCount = stream.readShort();
					this.events[e].texts = new String[textCount];
					for (int t = 0; t < textCount; t++) {
						this.events[e].texts[t] = stream
								.readUTF();
					}
				}
			}
			this.eventStart = stream.readShort();
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Kind 0 with index 0 names the hero; any other pair is looked up among traps by kind and
	 * index, giving null when none matches.
	 */
	public static Pawn findPawn(int kind, int index) {
		Pawn pawn = null;
		if (kind != 0 || index != 0) {
			for (int i = instance.trapCount - 1; i >= 0; i--) {
				if (instance.traps[i].kind == kind
						&& instance.traps[i].index == index) {
					return instance.traps[i];
				}
			}
			return pawn;
		}
		pawn = hero;
		return pawn;
	}

	/**
	 * Clears event state for a new map. A shakeAmount of -1 set before the load becomes 10, so the
	 * new map starts shaking; any other value is cleared to 0.
	 */
	private void resetMapState() {
		this.eventIndex = 0;
		this.eventRunning = false;
		this.eventSkip = false;
		if (this.shakeAmount == -1) {
			this.shakeAmount = 10;
		} else {
			this.shakeAmount = 0;
		}
		this.eventStart = 0;
	}

	public final void updateCamera() {
		MapView.setCamera(this.cameraX, this.cameraY);
	}

	/**
	 * Pans the camera up to maxStep px toward a target and returns true once it is there. If
	 * MapView's camera after the step already equals the one it derives for the target, or the gap
	 * is 1 px or less on both axes, the camera snaps to the target. Example: a gap of (30, 0) with
	 * maxStep 8 moves at most 8 px per call.
	 */
	public final boolean moveTowards(int targetX, int targetY,
			short maxStep) {
		if ((this.cameraX == targetX) && (this.cameraY == targetY)) {
			this.updateCamera();
			return true;
		}
		// setCamera is called with the target only to read back the camera MapView derives for it;
		// the updateCamera call below replaces it with the stepped position.
		MapView.setCamera(targetX, targetY);
		int targetCameraX = MapView.cameraX;
		int targetCameraY = MapView.cameraY;
		int dist;
		if ((dist = (int) MathUtil
				.sqrt((targetX - this.cameraX)
						* (targetX - this.cameraX)
						+ (targetY - this.cameraY)
						* (targetY - this.cameraY))) > maxStep) {
			dist = maxStep;
		}
		int angle = MathUtil.atan2(targetY - this.cameraY,
				targetX - this.cameraX);
		int dx = dist * MathUtil.cos(angle * 25736 / 360) / 4096;
		int dy = -(dist * MathUtil.sin(angle * 25736 / 360) / 4096);
		this.cameraX += dx;
		this.cameraY += dy;
		this.updateCamera();
		if ((targetCameraX == MapView.cameraX) && (targetCameraY == MapView.cameraY)) {
			this.cameraX = targetX;
			this.cameraY = targetY;
			this.updateCamera();
			return true;
		}
		if ((Math.abs(targetX - this.cameraX) <= 1)
				&& (Math.abs(targetY - this.cameraY) <= 1)) {
			this.cameraX = targetX;
			this.cameraY = targetY;
			this.updateCamera();
			return true;
		}
		return false;
	}

	/**
	 * Mode 1 writes single bit bitIdx. Mode 2 writes the two-bit field bitIdx, which is bits
	 * 2 * bitIdx and 2 * bitIdx + 1. The field is cleared and value added, so value must fit in
	 * 0..1 or 0..3. Example: mode 2, bitIdx 1, value 2 on 0b0101 clears it to 0b0001 and gives
	 * 0b1001.
	 */
	public final void setFlagBits(int varIdx, int bitIdx, int value, int mode) {
		switch (mode) {
		case 1:
			variables[varIdx] = (variables[varIdx] & ~(1 << bitIdx)) + (value << bitIdx);
			return;
		case 2:
			variables[varIdx] = (variables[varIdx] & ~(3 << (bitIdx << 1))) + (value << (bitIdx << 1));
			break;
		default:
			break;
		}
	}

	/**
	 * Reads back what setFlagBits writes: width 1 gives bit bitIdx and width 2 the two-bit field
	 * bitIdx, e.g. variables 0b1001 with bitIdx 1 and width 2 gives 2. Other widths return 0.
	 */
	public final long getFlagBits(int varIdx, int bitIdx,
			int width) {
		switch (width) {
		case 1:
			if (varIdx == 5) {
				System.out.println(variables[varIdx] >> bitIdx & 1);
			}
			return variables[varIdx] >> bitIdx & 1;
		case 2:
			return variables[varIdx] >> (bitIdx << 1) & 3;
		}
		return 0;
	}

	/**
	 * Touch input only clears keys, and does nothing during a battle or while InventoryScreen is
	 * loaded.
	 */
	public final void pointerPressed(int x, int y) {
		if (battleState > 0) {
			return;
		}
		if (InventoryScreen.loaded) {
			return;
		}
		resetKeys();
	}

	public final void pointerReleased(int x, int y) {
		resetKeys();
	}

	/**
	 * Runs the battle by battleState, one step per painted frame: 1 waits a frame, 2 sets up both
	 * sides, 3 and 4 draw and scroll FireMap in, 5 is the running battle ticked from run, 6 and 7
	 * end it, 8 to 11 only draw, and 99 returns to the map.
	 */
	private void updateTransition(Graphics graphics) {
		switch (battleState) {
		case 1:
			battleState = 2;
			return;
		case 2: {
			// set up party and enemies for the battle screen
			if (BattleScreen.introDone) {
				BattleScreen.setState((byte) 21);
			} else if (BattleScreen.keepStats) {
				BattleScreen.setState((byte) 22);
			} else if (BattleScreen.hintLocked) {
				BattleScreen.setState((byte) 23);
			} else {
				BattleScreen.setState((byte) 0);
			}
			// The hero's facing is saved here and restored at 99, since every member is turned to
			// face right (1) for the battle.
			this.savedDirection = hero.facing;
			for (short k = 0; k < heroes.length; k++) {
				Character member = heroes[k];
				member.headPart.setSpriteType(0);
				member.bodyPart.setSpriteType(1);
				member.footPart.setSpriteType(14);
				member.bodySprite.setSpriteType(2);
				member.hitEffect.setSpriteType(2);
				member.skillEffect.setSpriteType(2);
				member.flashEffect.setSpriteType(4);
				for (int idx = 0; idx < member.spriteParts.length; idx++) {
					member.spriteParts[idx] = new ParticleEffect();
				}
				for (int idx = 0; idx < member.frameOffsets.length; idx++) {
					member.frameOffsets[idx][0] = 12;
					member.frameOffsets[idx][1] = -1;
				}
				member.hitEffect.setAction((short) 5);
				member.skillEffect.setAction((short) 2);
				member.damageMode = 0;
				member.flashing = true;
				member.mode = 0;
				if (!BattleScreen.keepStats) {
					BattleScreen.firstTurn = false;
					member.setStateIndices();
				}
				member.setNextState((byte) 4);
				member.setFacing((byte) 1);
				member.selectAnimation();
				if (member.kind != 0) {
					member.setState((byte) 0);
				}
				heroes[k].targetIndex = k;
			}
			for (short k = 0; k < BattleScreen.partners.length; k++) {
				if (currentMonster != -1) {
					// enemy level follows story progress
					Pawn enemy = BattleScreen.partners[k];
					// Thresholds on flags[0]: below 11 the level stays -1, 11 gives 2 and 60 or
					// more gives 23; e.g. 20 lies between 18 and 22 and gives 12.
					int level = -1;
					if (this.flags[0] >= 11) {
						level = 2;
					}
					if (this.flags[0] >= 13) {
						level = 5;
					}
					if (this.flags[0] >= 16) {
						level = 9;
					}
					if (this.flags[0] >= 18) {
						level = 12;
					}
					if (this.flags[0] >= 22) {
						level = 13;
					}
					if (this.flags[0] >= 26) {
						level = 14;
					}
					if (this.flags[0] >= 28) {
						level = 15;
					}
					if (this.flags[0] >= 56) {
						level = 20;
					}
					if (this.flags[0] >= 60) {
						level = 23;
					}
					enemy.level = (short) level;
				}
				Fighter enemy;
				if ((enemy = BattleScreen.partners[k]).effect == null) {
					enemy.effect = new ParticleEffect((byte) 1, 16777201, 41193);
				}
				enemy.headPart.setSpriteType(0);
				enemy.bodyPart.setSpriteType(1);
				enemy.footPart.setSpriteType(14);
				enemy.position.setSpriteType(15);
				for (int idx = 0; idx < enemy.spriteParts.length; idx++) {
					enemy.spriteParts[idx] = new ParticleEffect();
				}
				for (int idx = 0; idx < enemy.frameOffsets.length; idx++) {
					enemy.frameOffsets[idx][0] = 12;
					enemy.frameOffsets[idx][1] = -1;
				}
				enemy.frame = 0;
				// The kind picks the enemy's battle animation; an unlisted kind is changed to 64
				// and drawn with the animation 64 uses.
				switch (enemy.kind) {
				case 50:
				case 51:
					enemy.sprite = langhuiAni;
					break;
				case 52:
					enemy.sprite = huanxiongAni;
					break;
				case 53:
					enemy.sprite = zongxingxingAni;
					break;
				case 54:
					enemy.sprite = bianfuAni;
					break;
				case 55:
					enemy.sprite = houziAni;
					break;
				case 56:
					enemy.sprite = bianyihouziAni;
					break;
				case 57:
					enemy.sprite = renxinguaiAni;
					break;
				case 58:
					enemy.sprite = louluoAni;
					break;
				case 59:
					enemy.sprite = xueshandiziAni;
					break;
				case 60:
				case 61:
					enemy.sprite = mixiangzhuAni;
					break;
				case 62:
					enemy.sprite = baiwanjianAni;
					break;
				case 63:
					enemy.sprite = dingbusanAni;
					break;
				case 64:
				case 65:
				case 66:
					enemy.sprite = xueshandiziAni;
					break;
				default:
					enemy.kind = 64;
					enemy.sprite = xueshandiziAni;
					break;
				}
				enemy.setStateIndices();
				enemy.setState((byte) 0);
				enemy.active = true;
				(enemy = BattleScreen.partners[k]).hp = enemy.getMaxHp();
				if (helpSelection == 4) {
					enemy.hp = 1;
				}
			}
			// Battle x positions are fixed by side size: up to three heroes from x 80 leftward in
			// 30 px steps, and one to four enemies between x 220 and 340; other sizes leave
			// positions unset.
			switch (heroes.length) {
			case 1:
				heroes[0].battleX = 80;
				heroes[0].minX = 80;
				break;
			case 2:
				heroes[0].battleX = 80;
				heroes[1].battleX = 50;
				heroes[0].minX = 80;
				heroes[1].minX = 50;
				break;
			case 3:
				heroes[0].battleX = 80;
				heroes[1].battleX = 50;
				heroes[2].battleX = 20;
				heroes[0].minX = 80;
				heroes[1].minX = 50;
				heroes[2].minX = 20;
				break;
			default:
				break;
			}
			switch (BattleScreen.partners.length) {
			case 1:
				BattleScreen.partners[0].battleX = 250;
				BattleScreen.partners[0].limitX = 250;
				break;
			case 2:
				BattleScreen.partners[0].battleX = 250;
				BattleScreen.partners[1].battleX = 320;
				BattleScreen.partners[0].limitX = 250;
				BattleScreen.partners[1].limitX = 320;
				break;
			case 3:
				BattleScreen.partners[0].battleX = 240;
				BattleScreen.partners[1].battleX = 290;
				BattleScreen.partners[2].battleX = 340;
				BattleScreen.partners[0].limitX = 240;
				BattleScreen.partners[1].limitX = 290;
				BattleScreen.partners[2].limitX = 340;
				break;
			case 4:
				BattleScreen.partners[0].battleX = 220;
				BattleScreen.partners[1].battleX = 260;
				BattleScreen.partners[2].battleX = 300;
				BattleScreen.partners[3].battleX = 340;
				BattleScreen.partners[0].limitX = 220;
				BattleScreen.partners[1].limitX = 260;
				BattleScreen.partners[2].limitX = 300;
				BattleScreen.partners[3].limitX = 340;
				break;
			default:
				break;
			}
			// FireMap's scroll starts at its width minus half its view, and state 4 moves it
			// toward half the screen minus 40 px, 8 px per frame, until moveScrollTowards reports
			// arrival.
			FireMap.getInstance().updateScrollOffset(FireMap.width - (FireMap.getInstance().viewWidth >> 1));
			FireMap.getInstance().scrollPos = FireMap.width
					- (FireMap.getInstance().viewWidth >> 1);
			BattleScreen.getInstance().loadTexts();
			GameSession.stopMusic();
			battleState = 3;
			return;
		}
		case 3:
			BattleScreen.getInstance().paint(graphics);
			hitCount = 0;
			battleState = 4;
			return;
		case 4:
			BattleScreen.getInstance().paint(graphics);
			if (FireMap.getInstance().moveScrollTowards((screenWidth >> 1) - 40, 8)) {
				battleState = 5;
				return;
			}
			break;
		case 5:
			if (!inMenu) {
				GameSession.playMusic((short) 100);
			}
			BattleScreen.getInstance().paint(graphics);
			return;
		case 6:
			GameSession.stopMusic();
			BattleScreen.getInstance().paint(graphics);
			// The monster that started the battle is hidden, so it is gone from the map
			// afterwards.
			if ((monsters != null) && (currentMonster >= 0)) {
				monsters[currentMonster].flashing = false;
			}
			battleState = 99;
			resetKeys();
			return;
		case 7:
			GameSession.stopMusic();
			battleState = 99;
			return;
		case 8:
			BattleScreen.getInstance().paint(graphics);
			return;
		case 9:
			BattleScreen.getInstance().paint(graphics);
			resetKeys();
			return;
		case 10:
			BattleScreen.getInstance().paint(graphics);
			return;
		case 11:
			BattleScreen.getInstance().paint(graphics);
			return;
		case 99:
			battleState = 0;
			BattleScreen.getInstance().reset();
			for (short i = 0; i < heroes.length; i++) {
				heroes[i].setNextState((byte) 0);
				heroes[i].selectAnimation();
			}
			// Only the leader stays visible on the map; followers get flashing false.
			for (int idx = 0; idx < heroes.length; idx++) {
				if (idx != 0) {
					heroes[idx].flashing = false;
				}
			}
			hero.facing = this.savedDirection;
			if (hero.hp <= 0) {
				// party defeated: back to the title menu
				menuCursor = 0;
				mapId = 0;
				hero = null;
				inMenu = false;
				this.storyCharIndex = 0;
				this.storyIndex = 0;
				// Flags, variables and the story position are all cleared here, so continuing
				// after a defeat needs a save.
				for (short k = 0; k < this.flags.length; k++) {
					this.flags[k] = 0;
				}
				for (short k = 0; k < this.variables.length; k++) {
					this.variables[k] = 0;
				}
				setState((byte) 6);
				if (MathUtil2.hasSave()) {
					menuCursor = 1;
				}
				GameSession.stopMusic();
				return;
			}
			GameSession.playMusic(mapId);
			break;
		default:
			break;
		}
	}

	/**
	 * Takes out the last party entry whose kind equals id, replaces heroes with
	 * MathUtil2.removeAt's result and lowers heroCount.
	 */
	public static void removeHero(short id) {
		short index = 0;
		for (short k = 0; k < heroes.length; k++) {
			if (heroes[k].kind == id) {
				index = k;
			}
		}
		heroes = MathUtil2.removeAt(heroes, index);
		heroCount--;
	}

	/**
	 * Formats the current local time as year/month/day hour:minute with month, day, hour and
	 * minute padded to two digits; any exception gives the string slotNames uses for an empty
	 * slot.
	 */
	public static String currentDateTime() {
		try {
			Date date;
			(date = new Date()).getTime();
			Calendar calendar;
			(calendar = Calendar.getInstance()).setTime(date);
			String year = new StringBuffer().append(
					"").append(calendar.get(Calendar.YEAR)).toString();
			String month = new StringBuffer().append(
					"").append(calendar.get(Calendar.MONTH) + 1).toString();
			// Calendar.MONTH counts from 0, so a raw value of 8 or less is a single digit after
			// the + 1 and gets a leading zero.
			if (calendar.get(Calendar.MONTH) < 9) {
				month = new StringBuffer().append("0").append(
						month).toString();
			}
			String yearMonth = new StringBuffer().append(year)
					.append("/").append(month).toString();
			String day = new StringBuffer().append("")
					.append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
			if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
				day = new StringBuffer().append("0").append(
						calendar.get(Calendar.DAY_OF_MONTH)).toString();
			}
			String yearMonthDay = new StringBuffer().append(yearMonth).append("/")
					.append(day).toString();
			int hour;
			String hourText;
			if ((hour = calendar.get(Calendar.HOUR_OF_DAY)) < 10) {
				 hourText = new StringBuffer().append(
						"0").append(hour).toString();
			} else {
				 hourText = new StringBuffer().append("")
						.append(hour).toString();
			}
			String dateHour = new StringBuffer().append(yearMonthDay)
					.append(" ").append(hourText).toString();
			int minute;
			String minuteText;
			if ((minute = calendar.get(Calendar.MINUTE)) < 10) {
				 minuteText = new StringBuffer().append(
						"0").append(minute).toString();
			} else {
				 minuteText = new StringBuffer().append("")
						.append(minute).toString();
			}
			return new StringBuffer().append(dateHour)
					.append(":").append(minuteText).toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "\u7a7a";
		}
	}

	/**
	 * Gives the display name for a map id 0..28 and a fallback name for any other id; ids 25 and
	 * 26 share a name.
	 */
	public static String mapName(int id) {
		String name;
		switch (id) {
		case 0:
			name = "\u4faf\u76d1\u96c6";
			break;
		case 1:
			name = "\u4faf\u76d1\u96c6\u91ce\u5916";
			break;
		case 2:
			name = "\u6469\u5929\u5d16";
			break;
		case 3:
			name = "\u6469\u5929\u5d16\u91ce\u5916";
			break;
		case 4:
			name = "\u897f\u5357\u8d70\u5eca";
			break;
		case 5:
			name = "\u4e5d\u9634\u8109\u4e00";
			break;
		case 6:
			name = "\u4e5d\u9633\u8109";
			break;
		case 7:
			name = "\u9547\u6c5f\u57ce";
			break;
		case 8:
			name = "\u957f\u4e50\u5e2e\u524d\u5385";
			break;
		case 9:
			name = "\u957f\u4e50\u5e2e\u5ba4\u5185";
			break;
		case 10:
			name = "\u9547\u6c5f\u6c34\u8def\u4e00";
			break;
		case 11:
			name = "\u9547\u6c5f\u6c34\u8def\u4e8c";
			break;
		case 12:
			name = "\u957f\u4e50\u5e2e\u5927\u5385";
			break;
		case 13:
			name = "\u6469\u5929\u5d16\u9876\u5cf0";
			break;
		case 14:
			name = "\u957f\u4e50\u5e2e\u4e2d\u5385";
			break;
		case 15:
			name = "\u540e\u82b1\u56ed";
			break;
		case 16:
			name = "\u9547\u6c5f\u6c34\u8def\u4e09";
			break;
		case 17:
			name = "\u4e5d\u9634\u8109\u4e8c";
			break;
		case 18:
			name = "\u4e5d\u9634\u8109\u4e09";
			break;
		case 19:
			name = "\u5a5a\u623f";
			break;
		case 20:
			name = "\u7262\u623f\u5ba4\u5185";
			break;
		case 21:
			name = "\u6e56\u8fb9\u5c4b\u5b50";
			break;
		case 22:
			name = "\u6c34\u5e95\u7262\u623f";
			break;
		case 23:
			name = "\u6c34\u5e95\u5bc6\u9053";
			break;
		case 24:
			name = "\u6c34\u5e95\u901a\u8def";
			break;
		case 25:
			name = "\u4faf\u76d1\u96c6\u5c4b\u5b50";
			break;
		case 26:
			name = "\u4faf\u76d1\u96c6\u5c4b\u5b50";
			break;
		case 27:
			name = "\u5ba4\u5185\u4e00";
			break;
		case 28:
			name = "\u5ba4\u5185\u4e8c";
			break;
		default:
			name = "\u672a\u547d\u540d";
			break;
		}
		return name;
	}

	/**
	 * Maps 5, 17, 18 and 26 have no event file, so events stays null there and the event scan is
	 * skipped.
	 */
	private void loadPlot(int plot) {
		if ((plot != 5) && (plot != 17) && (plot != 18) && (plot != 26)) {
			loadEvents(new StringBuffer().append("/juqing_").append(
					plot).append(".dat").toString());
		}
	}

	/**
	 * Only the listed maps have monster files; elsewhere monsterCount stays at the 0 the caller
	 * set.
	 */
	private void loadEnemies(int area) {
		switch (area) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 10:
		case 11:
		case 16:
		case 17:
		case 18:
		case 23:
			loadMonsters(new StringBuffer().append("/enemy_").append(
					area).append(".dat").toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Fills traps from the NPC_ file except on the listed maps, where trapCount stays at 0.
	 */
	private void loadNpcScript(int area) {
		if ((area != 4) && (area != 5) && (area != 6) && (area != 11)
				&& (area != 16) && (area != 17) && (area != 18) && (area != 26)) {
			loadActors(new StringBuffer().append("/NPC_").append(
					area).append(".dat").toString());
		}
	}

	/**
	 * Fills npcs from the things_ file for the listed maps only; elsewhere npcCount stays 0.
	 */
	private void loadThings(int area) {
		switch (area) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
		case 8:
		case 10:
		case 11:
		case 12:
		case 14:
		case 16:
		case 23:
			loadProps(new StringBuffer().append("/things_").append(
					area).append(".dat").toString());
			break;
		default:
			break;
		}
	}

	private static void enterMap(int id) {
		MapView.getInstance().setStage((short) id);
	}

	/**
	 * When the game is hidden during map play the pause menu is opened, so play waits in the menu
	 * on return, except during the listed battle states, InventoryScreen, the map view and
	 * BattleScreen states 1, 19 and 20. Music always stops and keys are cleared so a key down at
	 * that moment is not left set.
	 */
	protected final void hideNotify() {
		this.visible = false;
		switch (gameState) {
		case 7:
			if ((!inMenu) && (!InventoryScreen.loaded)
					&& (battleState != 6) && (battleState != 8)
					&& (battleState != 9) && (battleState != 10)
					&& (battleState != 2) && (battleState != 11)
					&& (battleState != 21) && (battleState != 31)
					&& (battleState != 42) && (!InventoryScreen.enabled)
					&& (!this.mapViewOpen) && (BattleScreen.state != 19)
					&& (BattleScreen.state != 20) && (BattleScreen.state != 1)) {
				inMenu = true;
				menuCursor = 0;
			}
			break;
		default:
			break;
		}
		GameSession.stopMusic();
		resetKeys();
	}

	/**
	 * Restarts music for the state being returned to: track 99 on the title and menu screens, 88
	 * for credits, and the map's track during play outside the menu and battles. Keys are cleared
	 * here too.
	 */
	protected final void showNotify() {
		this.visible = true;
		switch (gameState) {
		case 6:
			GameSession.playMusic((short) 99);
			break;
		case 7:
			if ((!inMenu) && (gameState != 14 && battleState <= 0)) {
				GameSession.playMusic(mapId);
			}
			break;
		case 10:
		case 11:
		case 12:
		case 18:
		case 23:
			if (!inMenu) {
				GameSession.playMusic((short) 99);
			}
			break;
		case 24:
			if (!inMenu) {
				GameSession.playMusic((short) 88);
			}
			break;
		default:
			break;
		}
		resetKeys();
	}

	/**
	 * Typewriter reveal of the ending text: all lines are drawn, then black bars cover them from
	 * textIndex on, the current line's bar shifted right by typewriterTick character widths so one
	 * more character shows each frame. A line takes 11 frames; once textIndex exceeds the line
	 * count by more than 3 the credits (state 24) start. Confirm first reveals all lines, a second
	 * confirm goes to the credits.
	 */
	private void drawDialog(Graphics graphics, String[] lines,
			int x, int y, byte unused) {
		graphics.setColor(16767884);
		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i], 120, 60 + i
					* lineHeight, Graphics.HCENTER | Graphics.TOP);
		}
		// black bars uncover the text line by line
		graphics.setColor(0);
		if (!inMenu) {
			typewriterTick++;
			if (typewriterTick > 10) {
				typewriterTick = 0;
				textIndex++;
				if (textIndex - 3 > lines.length) {
					typewriterTick = 0;
					textIndex = 0;
					setState((byte) 24);
					GameSession.playMusic((short) 88);
				}
			}
		}
		for (int textIdx = this.textIndex; textIdx < lines.length; textIdx++) {
			if (textIdx == this.textIndex) {
				graphics.fillRect((screenWidth - charWidth * 10) / 2 + typewriterTick
						* charWidth, 60 + lineHeight * textIdx, charWidth * 10, lineHeight);
			} else {
				graphics.fillRect((screenWidth - charWidth * 10) / 2, 60 + lineHeight
						* textIdx, charWidth * 10, lineHeight);
			}
		}
		if (confirmPressed()) {
			if ((typewriterTick < 10) && (textIndex < lines.length)) {
				typewriterTick = 10;
				textIndex = lines.length;
				return;
			}
			typewriterTick = 0;
			textIndex = 0;
			setState((byte) 24);
			GameSession.playMusic((short) 88);
		}
	}

	/**
	 * Scrolls the credits up 2 px per frame, 5 while key bit 17 or digit 5 is held, picking one of
	 * three colours per line by how close it is to the bottom edge or the top at y 21. When the
	 * last line passes above y 20 the list resets to 300, flags are cleared and the title menu
	 * returns; e.g. 41 lines at a 12 px line height end after about 386 frames.
	 */
	private void drawCredits(Graphics graphics, String[] lines,
			int x, int y, int width, int height, byte unused) {
		graphics.setClip(0, 20, width, height);
		int length = lines.length;
		scrollY -= 2;
		if (pollKey(17) || pollKey(5)) {
			scrollY -= 3;
		}
		for (int idx = 0; idx < length; idx++) {
			if (scrollY + lineHeight * idx > height + 20
					- (lineHeight << 1)) {
				graphics.setColor(3616542);
			} else if ((scrollY + lineHeight * idx < height + 20
					- (lineHeight << 1) + 1)
					&& (scrollY + lineHeight * idx > height + 20 - 3 * lineHeight)) {
				graphics.setColor(7167292);
			} else if ((scrollY + lineHeight * idx < height + 20 - 3
					* lineHeight + 1) && (scrollY + lineHeight * idx > 21)) {
				graphics.setColor(11901795);
			} else if (scrollY + lineHeight * idx < 21) {
				graphics.setColor(7167292);
			}
			graphics.drawString(lines[idx], screenWidth >> 1, scrollY
					+ lineHeight * idx, Graphics.HCENTER | Graphics.TOP);
		}
		if (scrollY + lineHeight * length < 20) {
			scrollY = 300;
			mapId = 0;
			hero = null;
			inMenu = false;
			for (short k = 0; k < this.flags.length; k++) {
				this.flags[k] = 0;
			}
			menuCursor = 0;
			setState((byte) 6);
			resetKeys();
		}
	}

	/**
	 * Draws the image at (x, y) one row at a time with a sine offset. Each row adds 10 degrees,
	 * and the offset is waveAmplitude * sine / 1000, so the third row at 30 degrees gives
	 * 40 * 500 / 1000 = 20 px. The angle starts at 0 on every call.
	 */
	public static void drawWobbleImage(Graphics graphics, Image image,
			int x, int y) {
		int imgW = image.getWidth();
		int imgH = image.getHeight();
		int angleB = 0;
		for (int row = 0; row < imgH; row++) {
			angleB += 10;
			if (angleB >= 360) {
				angleB = 0;
			}
			int amplitude = waveAmplitude;
			int angle = angleB;
			// sine table for 0..90 degrees, scaled by 1000
			int[] sine = new int[] { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156,
					174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358,
					375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545,
					559, 574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707,
					719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839,
					848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934,
					940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988,
					990, 993, 995, 996, 997, 998, 999, 999, 1000 };
			if (angle > 360) {
				angle %= 360;
			}
			// Quadrants mirror the 0..90 table: 200 degrees uses -sine[20] = -342, so an amplitude
			// of 40 gives 40 * -342 / 1000 = -13 px after truncation toward zero.
			int offset = 0
					+ amplitude
					* (angle >= 0 && angle <= 90 ? sine[angle]
							: angle > 90 && angle <= 180 ? sine[180 - angle]
									: angle > 180 && angle <= 270 ? -sine[angle - 180]
											: -sine[360 - angle]) / 1000;
			// The clip limits each drawImage to one row while the whole image is drawn shifted, so
			// only that row shows with its offset.
			graphics.setClip(x + offset, y + row, imgW, 1);
			graphics.drawImage(image, x + offset, y, 0);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Prepares drawStoryText for a line: storyLength is the index of its last character and
	 * charStates holds one hop stage per character, all 0. It must run for a line before that line
	 * is drawn.
	 */
	public final void setStoryText(String text) {
		this.storyLength = text.length() - 1;
		this.charStates = new byte[text.length()];
	}

	/**
	 * Reveals one more character per frame up to storyLength; each shown character is drawn at its
	 * hop stage (0 and 3 on the baseline, 1 raised 2 px, 2 raised 1 px) and the stages then
	 * advance to at most 3, so a new character rises and settles over three frames. With the line
	 * complete, the left key or confirm moves to the next line unless BattleScreen.getPhase() is
	 * 2; after the last line play continues in state 7.
	 */
	public final void drawStoryText(String text, Graphics graphics,
			int x, int y, int color) {
		graphics.setColor(color);
		int px = x;
		int py = y;
		int offset = 0;
		int i = 0;
		try {
			// characters hop into place one after another
			for (; i <= this.storyCharIndex; i++) {
				char charAt = text.charAt(i);
				switch (this.charStates[i]) {
				case 0:
					graphics.drawChar(charAt, px + offset, py, 0);
					break;
				case 1:
					graphics.drawChar(charAt, px + offset, py - 2, 0);
					break;
				case 2:
					graphics.drawChar(charAt, px + offset, py - 1, 0);
					break;
				case 3:
					graphics.drawChar(charAt, px + offset, py, 0);
					break;
				default:
					break;
				}
				// Each step uses the font's own width of the character, while the caller centres
				// the line with charWidth per character.
				offset += font.charWidth(charAt);
			}
			for (int k = 0; k <= this.storyCharIndex; k++) {
				this.charStates[k]++;
				if (this.charStates[k] > 3) {
					this.charStates[k] = 3;
				}
			}
			if (this.storyCharIndex < this.storyLength) {
				this.storyCharIndex++;
			}
			if (this.storyCharIndex != this.storyLength) {
				return;
			}
			BattleScreen.getInstance();
			if (BattleScreen.getPhase() == 2 || !takeKey(17) && !confirmPressed()) {
				return;
			}
			this.storyCharIndex = 0;
			this.storyIndex++;
			if (this.storyIndex != this.storyLines.length) {
				this.setStoryText(this.storyLines[this.storyIndex]);
				return;
			}
			this.storyCharIndex = 0;
			this.storyIndex = 0;
			setState((byte) 7);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void drawMainMenu(Graphics graphics) {
		InventoryScreen.getInstance().drawMainMenu(graphics, menuCursor);
	}

	/**
	 * Acts on the pause-menu entry by setting the overlay flag that run and paint check next;
	 * entry 0 switches to ShopScreen state 34 with its cursor and scroll reset, and entry 1 only
	 * closes the menu.
	 */
	private void handleOption() {
		switch (menuCursor) {
		case 0:
			ShopScreen.cursor = 0;
			ShopScreen.scrollTop = 0;
			setState((byte) 34);
			return;
		case 1:
			inMenu = false;
			return;
		case 2:
			InventoryScreen.resetMessageBox();
			inSaveConfirm = true;
			return;
		case 3:
			menuIndex = 0;
			InventoryScreen.cursorRow = 0;
			InventoryScreen.scrollOffset = 0;
			inLoadList = true;
			return;
		case 4:
			inVolume = true;
			return;
		case 5:
			scrollOffset = 0;
			inHelpFlag = true;
			return;
		case 6:
			InventoryScreen.resetMessageBox();
			inQuitConfirm = true;
			break;
		default:
			break;
		}
	}

	private static void drawVolume(Graphics graphics) {
		InventoryScreen.getInstance().drawVolumeSlider(graphics, GameSession.volume);
	}

	private void drawHelpPage(Graphics graphics) {
		InventoryScreen.getInstance().drawInfoPanel(graphics,
				this.currentHelpText.length - InventoryScreen.fontPx, this.scrollOffset,
				this.currentHelpText, true, this.helpTab);
	}

	/**
	 * Left and right cycle the three help texts 0..2 with wrap-around and reset the scroll; up and
	 * down scroll with wrap-around when the text is longer than InventoryScreen.fontPx, as on the
	 * about screen. The right key returns to the first tab and leaves: to the title menu from
	 * state 11, otherwise by clearing the in-game help flag.
	 */
	private void updateHelp() {
		if (takeKey(10) || takeKey(4)) {
			helpTab--;
			if (helpTab < 0) {
				helpTab = 2;
			}
			scrollOffset = 0;
			switch (helpTab) {
			case 0:
				currentHelpText = helpTextA;
				break;
			case 1:
				currentHelpText = helpTextB;
				break;
			case 2:
				currentHelpText = keyHelpText;
				break;
			default:
				break;
			}
		}
		if (takeKey(12) || takeKey(6)) {
			helpTab++;
			if (helpTab > 2) {
				helpTab = 0;
			}
			scrollOffset = 0;
			switch (helpTab) {
			case 0:
				currentHelpText = helpTextA;
				break;
			case 1:
				currentHelpText = helpTextB;
				break;
			case 2:
				currentHelpText = keyHelpText;
				break;
			default:
				break;
			}
		}
		if ((takeKey(11) || takeKey(2)) && currentHelpText.length > InventoryScreen.fontPx) {
			scrollOffset--;
			if (scrollOffset < 0) {
				scrollOffset = currentHelpText.length
						- InventoryScreen.fontPx;
			}
		}
		if ((takeKey(13) || takeKey(8)) && currentHelpText.length > InventoryScreen.fontPx) {
			scrollOffset++;
			if (scrollOffset > currentHelpText.length
					- InventoryScreen.fontPx) {
				scrollOffset = 0;
			}
		}
		if (takeKey(18)) {
			scrollOffset = 0;
			currentHelpText = helpTextA;
			helpTab = 0;
			if (gameState == 11) {
				setState((byte) 6);
				return;
			}
			inHelpFlag = false;
		}
	}

	/**
	 * Restarts the key sequence at its first step for the current direction: 0 going forward, 4
	 * going back.
	 */
	private static void resetHelpDirection() {
		helpSelection = (helpDirection == -1 ? 4 : 0);
	}

	/**
	 * Moves the save-list cursor over menuIndex 0..pageCount with three rows visible: cursorRow is
	 * the row within the window and InventoryScreen.scrollOffset the first slot shown. Going up
	 * from 0 wraps to the last slot with the window at its end; e.g. pageCount 4 gives menuIndex
	 * 4, cursorRow 2 and scrollOffset 2, showing slots 2..4. Confirm acts only on a non-empty
	 * slot, setting selectedSlot and MODE_LOAD and entering state 9.
	 */
	private void updateSaveSlots() {
		if (takeKey(11) || takeKey(2)) {
			menuIndex--;
			if (menuIndex < 0) {
				menuIndex = (byte) InventoryScreen.getInstance().pageCount;
				InventoryScreen.cursorRow = 2;
				InventoryScreen.scrollOffset = (short) (InventoryScreen.getInstance().pageCount - 3 + 1);
				return;
			}
			if (--InventoryScreen.cursorRow < 0) {
				InventoryScreen.cursorRow = 0;
				InventoryScreen.scrollOffset--;
			}
		}
		if (takeKey(13) || takeKey(8)) {
			menuIndex++;
			if (menuIndex > InventoryScreen.getInstance().pageCount) {
				menuIndex = 0;
				InventoryScreen.cursorRow = 0;
				InventoryScreen.scrollOffset = 0;
				return;
			}
			if (++InventoryScreen.cursorRow >= 3) {
				InventoryScreen.cursorRow = 2;
				InventoryScreen.scrollOffset++;
			}
		}
		if ((takeKey(17) || confirmPressed())
				&& (!slotNames[menuIndex].equals("\u7a7a"))) {
			selectedSlot = menuIndex;
			inLoadList = false;
			inMenu = false;
			mode = MODE_LOAD;
			setState((byte) 9);
		}
		if (takeKey(18)) {
			menuIndex = 0;
			InventoryScreen.cursorRow = 0;
			InventoryScreen.scrollOffset = 0;
			if (gameState == 23) {
				setState((byte) 6);
				return;
			}
			inLoadList = false;
		}
	}

	/**
	 * Draws the three visible save slots from InventoryScreen.scrollOffset, each 65 px high at a
	 * 70 px pitch from y 50, between doubled arrows at top and bottom, passing menuIndex to
	 * drawArchiveSlot for each.
	 */
	private void drawSaveSlots(Graphics graphics) {
		InventoryScreen.drawNightBackground(graphics);
		graphics.drawImage(InventoryScreen.arrowImage, screenWidth / 2, 35,
				Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(InventoryScreen.arrowImage, screenWidth / 2, 38,
				Graphics.HCENTER | Graphics.TOP);
		MathUtil2.drawTransformed(graphics, InventoryScreen.arrowImage, screenWidth
				/ 2, screenHeight - 55, Graphics.HCENTER
				| Graphics.TOP, MathUtil2.TRANS_FLIP_V);
		MathUtil2.drawTransformed(graphics, InventoryScreen.arrowImage, screenWidth
				/ 2, screenHeight - 58, Graphics.HCENTER
				| Graphics.TOP, MathUtil2.TRANS_FLIP_V);
		for (int slot = InventoryScreen.scrollOffset; slot < 3 + InventoryScreen.scrollOffset; slot++) {
			InventoryScreen.drawArchiveSlot(graphics, 40, 50 + 70
					* (slot - InventoryScreen.scrollOffset), screenWidth - 80, 65, slot,
					menuIndex);
		}
	}

}
