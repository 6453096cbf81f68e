/*
 * Runs a side-scrolling battle as a frame-driven state machine held mostly in static fields.
 * tick() is called once per frame to check for the end of the battle, open the combo selection
 * screen when the shared gauge fills, advance the current state and its phase, and read keys;
 * paint() draws the map, the HUD and each state's screen from the same fields. Heroes come from
 * GameView.heroes and enemies from partners. loadTexts() must run before a battle to roll loot,
 * wrap the pending tips and size the bar arrays, and reset() or resetState() clears the battle
 * data afterwards. startSkill and startItemUse begin combo moves and hero skills, states 21 to 23
 * are scripted tutorial battles that show tips through drawMessage, and state 19 is an in-battle
 * item menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance comes from getInstance(), but most battle data is static, so other classes read and
 * write it directly and it outlives any single battle.
 */
public final class BattleScreen {

    /**
     * paint, tick and loadTexts index this array without a null check, and reset() sets it to
     * null, so it must be assigned again before the next battle starts.
     */
    public static Fighter[] partners;                // Enemies taking part in the current battle

    private static BattleScreen instance = null;     // Singleton instance

    /**
     * Changed through setState() so that previousState is kept. States handled here: 0 normal
     * fighting, 1 end-of-battle tally, 2 defeat sequence, 4 plain update, 11 main-hero skill, 12
     * partner skill, 13 combo selection, 14 to 17 a combo move in progress, 19 item menu, 20
     * result panels, and 21 to 23 tutorial battles.
     */
    public static byte state = 0;                    // Current battle state
    /**
     * startSkill falls back to this slot when the acting hero picks no target, and paint draws
     * mode 2 hero effects at this enemy's position.
     */
    public static short focusIndex = 0;              // partners[] index used as default target
    public static byte reservedIndex = -1;
    public static short reservedCounter = 0;
    /**
     * Always set from the acting hero's targetIndex rather than from the array index passed in,
     * and states 11, 12 and 16 index GameView.heroes with it, so targetIndex must hold a valid
     * hero index.
     */
    public static short actorIndex = -1;             // Index of the hero acting in skill states

    // [slot][0] = skill id, [slot][1] > 0 when the slot is active
    public static byte[][] skillSlots = new byte[5][2];

    /**
     * The four bar arrays are sized in loadTexts to the current hero and enemy counts and set to
     * null in reset(), so paint must not run between reset() and the next loadTexts().
     */
    private short[] hpBars;                          // HP percentages per hero
    private short[] mpBars;                          // Skill gauge percentages per hero
    private short[] playerBarWidths;                 // Position markers of heroes on the bottom bar
    private short[] partnerBarWidths;                // Position markers of enemies on the bottom bar

    /**
     * Indexes energyThresholds, so it must stay within 0 to 5. The skill keys need comboLevel to
     * be at least the skill's range, and startItemUse then subtracts that range from it.
     */
    public static byte comboLevel = 0;               // Inner-power level of the main hero
    /**
     * paint shows the sliding combo counter only once this reaches 4 while a combo is running.
     */
    public short comboCount = 0;                     // Current hit combo
    public short bestCombo = 0;                      // Combo shown on the result panel
    /**
     * tickCombo ends the combo once this passes 30, so setting it back to 0 is what keeps a
     * running combo alive.
     */
    public short comboTimer = 0;                     // Frames since the last combo hit
    public boolean comboActive = false;              // True while a combo is running

    /**
     * setState() does not touch this, so each state change is paired with its own phase
     * assignment, usually back to 0.
     */
    public static byte phase = 0;                    // Phase within the current state
    public static byte subPhase = 0;                 // Phase used by the partner tutorial state

    /**
     * startSkill and startItemUse store the camera's scroll position here before the camera moves
     * to the actor, and stepCamera() later slides back to it.
     */
    private int cameraTarget = 0;                    // Scroll position the camera returns to
    public byte spareIndex = 0;
    /**
     * Blocks the partner skill keys while set. It is cleared at the end of state 11 for a non-zero
     * skill id and at the end of state 12.
     */
    public static boolean waitingForSkill = false;   // True while a hero skill is being performed
    /**
     * setState() stores the outgoing state here unless the current state is 13. The combo screen
     * therefore never becomes its own return target, and the menu and the combo screen both return
     * to whatever state opened them.
     */
    private static byte previousState = -1;          // State to return to after the combo screen
    /**
     * A byte countdown set to 100 when the combo screen opens. tick lowers it by 2 per frame,
     * which gives 50 frames to choose, or by 10 per frame once no option is left.
     */
    private byte countdown = -1;                     // Time left on the combo selection screen
    /**
     * Set to 6 when the combo options appear. paint lowers it by one per frame and divides the box
     * widths by it, so the boxes reach full size when it is 1 and their text shows from then on.
     */
    private static byte textLines = 0;               // Grow-in step of the combo text boxes
    /**
     * Set when a main-hero skill key succeeds. It is cleared when state 0 sees a finished combo
     * move and when the combo screen closes, and while it is set the main-hero skill keys are
     * ignored.
     */
    public static boolean busy = false;              // True while the main hero uses a skill
    /**
     * Set when a partner skill starts. It blocks further partner skill keys and the main-hero keys
     * until state 12 clears it or startSkill runs.
     */
    public static boolean pendingTurn = false;       // True while a partner uses a skill
    /**
     * Shown in the right column of the result panel. Inside this class it is only set back to 0.
     */
    public int pendingDamage = 0;
    /**
     * Advanced in paint, not in tick, while state 11 is drawn. tick's state 11 phase 1 waits for
     * it to pass 10, so the skill intro lasts that many painted frames.
     */
    public static short animTick = 0;                // Frames spent in the skill intro
    /**
     * Id 0 takes the path with the extra intro animation in state 11 and finishes with hero state
     * 17. Any other id skips that animation and finishes with hero state 15.
     */
    public static byte selectedSkillId = 0;          // Skill id chosen for the main hero
    public static byte selectedAoyiId = 0;           // Combo move chosen on the combo screen
    public static boolean skillPending = false;      // True once the combo screen was opened
    /**
     * tick drains one point every third frame in state 0 while the gauge is not full. addEnergy
     * fills it, and startSkill subtracts each combo move's cost from it.
     */
    private static short energy = 0;                 // Shared combo gauge 0-100
    static boolean exitRequested = false;            // Set while the in-battle menu is open
    private short[][] lootTable = null;              // [0][1] = money, other rows = {item id, count}
    /**
     * Set by startSkill and cleared by state 0. While it is set, tick will not open the combo
     * screen again.
     */
    public static boolean aoyiActive = false;        // True while a combo move is running
    /**
     * Index 0 is the option from skill slot 3 and index 1 the option from skill slot 4; indexes 2
     * and 3 are the combo moves of heroes 1 and 2. updateAutoFlags rebuilds the array, and each
     * choice on the combo screen sets its entry to -1.
     */
    private byte[] skillReady = new byte[4];         // 1 = combo option available, -1 = used
    /**
     * Set by addEnergy when the gauge reaches 100, and cleared by startSkill and by the combo
     * screen's timeout. tick opens the combo screen only while it is set.
     */
    public static boolean energyFull = false;        // True when the combo gauge is full
    /**
     * reset() clears this once partnerTipUsed is false, which happens after the direction tip has
     * been answered on the combo screen.
     */
    public static boolean tutorialPending = true;

    /**
     * Also passed to drawMessage as the tip number, so 0 to 6 select the matching tip text, and 4
     * and 5 are the two tips that appear on the combo screen.
     */
    private static byte menuChoice = -1;             // Tutorial tip being shown, -1 for none
    public static boolean introDone = true;
    public static boolean showItemTip = true;
    public static boolean showEnemyTip = true;
    public static boolean partnerTipUsed = true;
    public static boolean showGaugeTip = true;
    public static boolean showOldMasterTip = true;
    public static boolean showComboTip = true;
    public static boolean showDirectionTip = true;
    /**
     * While set, it hides the instant-kill hint and its key and withholds the main hero's two
     * combo options. getSkillBonus also uses it to fix the values for kinds 4 and 5. State 23
     * clears it once the flee tip ends.
     */
    public static boolean hintLocked = true;
    public static boolean showFleeTip = true;
    public static boolean keepStats = false;         // Scripted partner battle (state 22)
    public static boolean firstTurn;
    public static int roundCount;
    public static boolean flashView;
    public static int flashTimer;
    public static int hitStreak;
    public static int advanceFlag = 0;

    // Skill gauge size of the main hero per inner-power level
    public static short[] energyThresholds = {150, 180, 300, 400, 500, 500};
    /**
     * paint adds 40 per frame up to 80. Because this is a byte, 80 + 40 = 120 still fits before
     * the clamp. No method here resets it, so it stays at 80 after the first combo.
     */
    static byte flashOffset = 0;                     // Slide-in offset of the combo counter

    /**
     * Both slide values start one screen width off screen and paint moves them 60 px per frame. On
     * a 240 px wide screen the stripes take 4 frames, and only then does the title begin its own 4
     * frames.
     */
    private int slideX;                              // Slide offset of the title stripes
    private int slideOffset;                         // Slide offset of the title image
    private String currentText;                      // Text shown in the combo text box
    /**
     * Shared by every waitTicks call. Each caller sets it back to 0 when its wait ends; a wait
     * that does not reset it leaves the next wait counting from where the previous one stopped.
     */
    private static int timer = 0;                    // Wait counter used by waitTicks

    /**
     * 0 is the item list tab and 1 is the enemy status tab; left and right wrap between the two.
     */
    private byte menuTab;
    /**
     * Index into DataTables.itemSlots of the highlighted item. It is reset to 0 whenever an item
     * is used or the tab changes.
     */
    private byte menuRow;
    /**
     * -1 while an item is being picked. A value of 0 or more is the index of the target hero, and
     * the menu input switches to target selection.
     */
    private byte menuColumn;
    /**
     * scrollRow is the cursor's row within the visible page and scrollOffset is the index of the
     * first item shown, so menuRow should equal scrollOffset + scrollRow.
     */
    private int scrollRow;
    private int scrollOffset;
    private int visibleCount;
    /**
     * Set from the hundreds digit of the chosen item id. 0 affects one living hero, 1 every hero,
     * 2 one hero even at 0 hp, and 4 refills energy.
     */
    private int menuMode;
    /**
     * tick's scrolling pages by this value of 7 rows, while drawSkillList lays its rows out by
     * InventoryScreen's depth.
     */
    private int visibleRows;
    private String[] tabNames;
    /**
     * Set when item 4203 is chosen; the menu then shows a status box until confirm, key 17 or key
     * 18 closes it.
     */
    static boolean infoOpen;

    /**
     * The result columns slide in 20 px per frame and stop at 103, so the left panel spans x = -7
     * to 103 and the right one starts 103 px from the right edge.
     */
    private int panelOffset;
    private int panelSlide;
    /**
     * loadTexts sets this to 10. paint lowers it by one per frame while the level-up panel grows,
     * and the panel is complete at 1.
     */
    private byte waveCount;
    /**
     * Lets state 20 accept a confirm key. paint sets it only once the result animation is
     * complete.
     */
    private boolean panelReadyFlag;
    private String[] victoryTexts;
    private int resultRows;

    private static int messageOffset = 0;            // Current width of the tip box
    private static int messageTicks = 3;             // Grow-in steps left for the tip box

    private String tipUseItem;
    private String tipEnemyStatus;
    private String tipMartialGauge;
    private String tipOldMaster;
    private String tipCombo;
    private String tipKeyDirection;
    private String tipFlee;
    private String[] wrappedUseItem;
    private String[] wrappedEnemyStatus;
    private String[] wrappedMartialGauge;
    private String[] wrappedOldMaster;
    private String[] wrappedCombo;
    private String[] wrappedKeyDirection;
    private String[] wrappedFlee;

    /**
     * setCountdown sets this to 4. State 0 lowers it once per frame outside the game menu and
     * turns 0 into -1, so it returns to -1 after four frames; startSkill and startItemUse clear it
     * at once.
     */
    private static byte pendingStateCode = -1;

    /**
     * getInstance() creates the object lazily. The constructor sets the slide positions off screen
     * and stores the raw tip texts, and the wrapped tip arrays stay null until loadTexts fills
     * them.
     */
    public BattleScreen() {
        String[] introLines = {"\u5c0f\u4e5e\uff01\u8fd9\u51e0\u4e2a\u6742\u788e\u5c31\u4ea4\u7ed9\u4f60\u4e86\uff01",
                "\u8ba9\u6211\u6765\u6559\u4f60\u600e\u4e48\u6253\u8d25\u4ed6\u4eec\uff01",
                "\u6309\u4e0b\u6570\u5b57\u952e\u201c4\u201d\u201c6\u201d\u53ef\u8fdb",
                "\u884c\u524d\u540e\u79fb\u52a8\uff0c5\u952e\u53ef\u53d1\u52a8\u6280\u80fd\u3002",
                "\u5a03\u5a03\uff0c\u770b\u8d77\u6765\u4f60\u8fd8\u6709\u4e24\u4e0b\u5b50\uff0c",
                "\u8ba9\u6211\u6559\u4f60\u600e\u4e48\u7528\u6280\u80fd\uff01",
                "\u5f53\u6280\u80fd\u6761\u8bfb\u6ee1\u540e\uff0c\u6309\u4e0b\u6570\u5b57",
                "\u952e\u201c1\u201d\u53ef\u53d1\u52a8\u6280\u80fd,\u5c31\u50cf\u73b0\u5728\u3002",
                "\u4f60\u8fd9\u4e2a\u7b28\u86cb\uff0c\u6253\u8d25\u8fd9\u51e0\u4e2a",
                "\u6742\u788e\u90fd\u8981\u6d6a\u8d39\u8fd9\u4e48\u591a\u65f6\u95f4\uff0c",
                "\u770b\u6211\u7684\uff01\u901a\u8fc7\u4e0d\u540c\u7684\u6280\u80fd\u6765",
                "\u4f7f\u7528\u6700\u5f3a\u7684\u5965\u4e49\uff01"};
        // Start positions one screen width to the right for the stripes and one to the left for
        // the title, so the first frames of each slide begin off screen.
        slideX = GameView.screenWidth;
        slideOffset = -GameView.screenWidth;
        currentText = "";
        // Makes sure the DataTables singleton exists; the returned instance is not kept.
        DataTables.getInstance();
        menuTab = 0;
        menuRow = 0;
        menuColumn = -1;
        scrollRow = 0;
        scrollOffset = 0;
        visibleCount = 0;
        menuMode = -1;
        visibleRows = 7;
        // Array order matches menuTab: index 0 draws the item list and index 1 the enemy status
        // page.
        tabNames = new String[]{"使用道具", "敌人状态"};
        panelOffset = 0;
        panelSlide = -GameView.screenWidth;
        waveCount = 0;
        panelReadyFlag = false;
        // paint draws this line in phase 6 of state 2, the defeat sequence.
        victoryTexts = new String[]{"战斗失败！大侠请重新来过！"};
        resultRows = 0;
        // Each tip string has a wrapped array below. Both are selected in drawMessage by tip
        // numbers 0 to 6 in this same order, and loadTexts wraps only the tips whose show flag is
        // still set.
        tipUseItem = "按4、6键前后移动。";
        tipEnemyStatus = "按5键普通攻击。";
        tipMartialGauge = "当武功槽（蓝色）积满时，可发动该角色武功技能，2、3键对应上方人物状态信息2、3位置的队友。";
        tipOldMaster = "按3键发动老者武功。";
        tipCombo = "武功连击会增长心法值，当心法值达到100%时可引发具有更高攻击性的心法攻击。";
        tipKeyDirection = "按右方向键（或6键）发动老者的心法攻击。";
        tipFlee = "当遇到强大的敌人时，可以使用“逃跑”，控制主角跑到屏幕最左边，持续按住4键，待槽空后便可完成逃跑。";
        wrappedUseItem = null;
        wrappedEnemyStatus = null;
        wrappedMartialGauge = null;
        wrappedOldMaster = null;
        wrappedCombo = null;
        wrappedKeyDirection = null;
        wrappedFlee = null;
    }

    /**
     * Resets the skill slots to their default skill ids, all inactive.
     */
    public static void initSkillSlots() {
        // Slots 0 and 1 hold the main hero's skills on keys 1 and 7, and slots 3 and 4 its two
        // options on the combo screen. Slot 2 is only drawn on the HUD. Setting column 1 to -1
        // leaves every slot inactive until its value is made positive.
        skillSlots[0][0] = 0;
        skillSlots[1][0] = 1;
        skillSlots[2][0] = -1;
        skillSlots[3][0] = 20;
        skillSlots[4][0] = -1;
        // updateAutoFlags treats a negative flag on slot 3 as unavailable, so after this call the
        // first combo option stays hidden until the slot is activated.
        for (int i = 0; i < skillSlots.length; i++) {
            skillSlots[i][1] = -1;
        }
    }

    /**
     * Gets the singleton instance.
     *
     * @return the BattleScreen singleton
     */
    public static BattleScreen getInstance() {
        // Created on first call. reset() and resetState() clear battle data but keep this object,
        // so its menu fields and wrapped tips persist from one battle to the next.
        if (instance == null) {
            instance = new BattleScreen();
        }
        return instance;
    }

    /**
     * Tiles the background image down the left edge of the screen.
     */
    public static void drawTiledBackground(Graphics graphics) {
        // Stacks 8 copies from y = 0 at x = 0, covering eight image heights of the left edge.
        // paint uses it as the backdrop of the combo screen.
        for (short i = 0; i < 8; i++) {
            graphics.drawImage(GameView.nightImage, 0, i * GameView.nightImage.getHeight(), 0);
        }
    }

    /**
     * Maps a level to a tier index.
     */
    public static byte tierFor(short level) {
        // Ranges: below 20 gives 1, 20 to 29 gives 2, 30 to 49 gives 3, 50 to 59 gives 4, and 60
        // or more gives 5. For example, level 45 fails every test and falls through to 3.
        if (level < 20) {
            return 1;
        }
        if (level < 30) {
            return 2;
        }
        if (level >= 60) {
            return 5;
        }
        if (level >= 50) {
            return 4;
        }
        return 3;
    }

    /**
     * Draws "value/max" with the digit sheet.
     */
    public static void drawStatBadge(Graphics graphics, int x, int y, int value, int max) {
        // Draws value first, then the separator glyph cut from the digit sheet at x 50 (5 by 7
        // px), then max shifted right by (digits of max + 1) × 5 px. A max of 120 has 3 digits, so
        // it starts 20 px right of x.
        InventoryScreen.drawNumber(graphics, InventoryScreen.digitImage, value, x, y, 12);
        MathUtil2.drawRegion(graphics, InventoryScreen.digitImage, 50, 0, 5, 7, x + InventoryScreen.digitImage.getWidth() / 12 - 5, y, 0);
        InventoryScreen.drawNumber(graphics, InventoryScreen.digitImage, max, x + (digitCount(max) + 1) * 5, y, 12);
    }

    /**
     * Ends the combo once no hit landed for 30 frames.
     */
    public final void tickCombo() {
        // The post-increment compares before counting, so after comboTimer is reset to 0 the combo
        // ends on the 32nd call, when 31 > 30 first holds.
        if (comboActive && comboTimer++ > 30) {
            comboTimer = 0;
            comboCount = 0;
            comboActive = false;
        }
    }

    private void drawPortrait(Graphics graphics, short type, int x, int y, boolean highlighted) {
        graphics.drawImage(getPortraitImage(type, highlighted), x, y, 0);
    }

    /**
     * Draws the text box of the combo screen, growing in while textLines > 1.
     */
    private void drawTextBox(Graphics graphics, int x, int y) {
        // The width is 60 px of padding plus charWidth for each character of currentText, so
        // currentText must be set before the call. The x passed in is used only once textLines is
        // 1 or less.
        int width = GameView.charWidth * currentText.length() + 60;
        if (textLines > 1) {
            // Centres a shrunken box. With a 240 px screen, width 180 and textLines 3, the
            // full-size x is 30, so x = 120 - 90 / 3 = 90 and the width is 60, spanning 90 to 150
            // around the centre.
            x = (GameView.screenWidth >> 1) - ((GameView.screenWidth >> 1) - (GameView.screenWidth - width >> 1)) / textLines;
            width /= textLines;
        }
        InventoryScreen.drawPanel(graphics, x, y, width, 35);
        // The text appears only once the box has reached full size.
        if (textLines < 2) {
            graphics.setColor(0);
            InventoryScreen.drawText(graphics, currentText, x + 50, y + 10, 0, 0);
        }
    }

    /**
     * Maps a hero type (0-5) to its portrait image.
     */
    private static Image getPortraitImage(short type, boolean highlighted) {
        // Kinds 2 and 4 share images, as do 3 and 5. highlighted swaps each base icon for its
        // alternate, and any kind outside 0 to 5 returns null.
        Image img = null;
        switch (type) {
            case 0:
                img = InventoryScreen.slotIconBase;
                if (highlighted) {
                    img = InventoryScreen.bodyIcon;
                }
                break;
            case 1:
                img = InventoryScreen.slotIconWeapon;
                if (highlighted) {
                    img = InventoryScreen.amuletIcon;
                }
                break;
            case 2:
            case 4:
                img = InventoryScreen.slotIconGem;
                if (highlighted) {
                    img = InventoryScreen.helmetIcon;
                }
                break;
            case 3:
            case 5:
                img = InventoryScreen.slotIconRing;
                if (highlighted) {
                    img = InventoryScreen.beltIcon;
                }
                break;
            default:
                break;
        }
        return img;
    }

    /**
     * Draws the battle HUD and the state-specific screens.
     */
    public final void paint(Graphics graphics) {
        // Any exception is printed and aborts the rest of this frame's drawing; the next call
        // starts again from the map.
        try {
            // The map is drawn first so that the HUD, the fighters and the overlays all cover it.
            FireMap.getInstance().draw(graphics);
            // States 1, 2 and 20, the end-of-battle screens, hide the HUD.
            if (state != 1 && state != 2 && state != 20) {
                // Bottom position bar
                int barY = GameView.screenHeight - 4;
                for (int idx = 0; idx < 9; idx++) {
                    graphics.drawImage(InventoryScreen.frameEdgeB, 30 + InventoryScreen.frameEdgeB.getWidth() * idx, barY - 15, 0);
                }
                graphics.setColor(0);
                graphics.drawRect(26, barY, 188, 2);
                graphics.setColor(-1);
                graphics.fillRect(27, barY + 1, 187, 1);
                // Enemy markers use the right half of the marker image and hero markers the left
                // half. Slot 0 of each side uses its own image, lifted 3 px.
                for (byte slot = 0; slot < partners.length; slot++) {
                    Image image;
                    int lift;
                    if (slot == 0) {
                        image = InventoryScreen.xdtDwzsd;
                        lift = 3;
                    } else {
                        image = InventoryScreen.xdtDwzsx;
                        lift = 0;
                    }
                    if (partners[slot].active) {
                        // Position on the 148px bar is proportional to map x (battleX):
                        // battleX 170 on a map 340 wide gives 74, drawn at x = 46 + 74 = 120.
                        partnerBarWidths[slot] = (short) (148 * partners[slot].battleX / FireMap.width);
                        MathUtil2.drawRegion(image.getWidth() >> 1, 0, image.getWidth() >> 1, image.getHeight(), 46 + partnerBarWidths[slot], barY - 10 - lift,
                                graphics, image, 0, 0);
                    }
                }
                for (byte slot = 0; slot < GameView.heroes.length; slot++) {
                    Image image;
                    int lift;
                    if (slot == 0) {
                        image = InventoryScreen.xdtDwzsd;
                        lift = 3;
                    } else {
                        image = InventoryScreen.xdtDwzsx;
                        lift = 0;
                    }
                    // Heroes at 0 hp get no marker, but their previous bar position stays in
                    // playerBarWidths.
                    if (GameView.heroes[slot].hp > 0) {
                        playerBarWidths[slot] = (short) (148 * GameView.heroes[slot].battleX / FireMap.width);
                        MathUtil2.drawRegion(0, 0, image.getWidth() >> 1, image.getHeight(), 46 + playerBarWidths[slot], barY - 10 - lift, graphics, image, 0, 0);
                    }
                }
                // Restores a full-screen clip before the corner icons and the portraits are drawn.
                graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                graphics.drawImage(InventoryScreen.arrowImage, 1, GameView.screenHeight - 10, 20);
                graphics.drawImage(InventoryScreen.zdzZyrj, GameView.screenWidth - 8, GameView.screenHeight - 10, 20);

                // Hero portraits and bars
                int portraitY = 0;
                int portraitShift = 0;
                // portraitShift is set only by kinds 2 to 5, so a kind 0 or 1 hero keeps the shift
                // left by an earlier hero in this loop.
                for (int i = 0; i < GameView.heroes.length; i++) {
                    switch (GameView.heroes[i].kind) {
                        case 0:
                            portraitY = 8;
                            break;
                        case 1:
                            portraitY = 3;
                            break;
                        case 2:
                        case 4:
                            portraitY = 8;
                            portraitShift = 4;
                            break;
                        case 3:
                        case 5:
                            portraitY = 0;
                            portraitShift = 0;
                            break;
                        default:
                            break;
                    }
                    // Integer percentages: 45 of 90 hp gives 50. A maximum of 0 would divide by
                    // zero and abort the frame through the catch.
                    hpBars[i] = (byte) (100 * GameView.heroes[i].hp / GameView.heroes[i].getMaxHp());
                    mpBars[i] = (byte) (100 * GameView.heroes[i].energy / GameView.heroes[i].maxEnergy);
                    drawPortrait(graphics, GameView.heroes[i].kind, 1 + i * 80 - portraitShift, portraitY, true);
                }
                // The main hero's gauge is measured against the size for its inner-power level
                // instead of maxEnergy. For example, 90 energy at level 1 (threshold 180) gives 50.
                mpBars[0] = (byte) (100 * GameView.heroes[0].energy / energyThresholds[comboLevel]);
                if (comboLevel != 0) {
                    // moveIndex works as a one-shot flag. Frame 0 plays the hitEffect flash once
                    // and sets moveIndex to 1, and then the looping body sprite is drawn. tick()
                    // resets moveIndex to 0 while comboLevel is 0.
                    if (GameView.heroes[0].moveIndex == 0) {
                        GameView.heroes[0].hitEffect.drawFrameSimple(graphics, true, 8, 49);
                        GameView.heroes[0].moveIndex = 1;
                    }
                    if (GameView.heroes[0].moveIndex == 1) {
                        GameView.heroes[0].bodySprite.drawFrameAt(graphics, 8, 49, false, true, false);
                    }
                } else {
                    graphics.drawImage(InventoryScreen.zuoRuanjian, 1, 42, 0);
                }
                // Draws the main hero's bars at x 16; the partner loop below offsets each
                // partner's bars by 16 plus the gotoIcon width per index.
                InventoryScreen.drawStatusBars(graphics, 16, 40, 41, 56, hpBars[0], mpBars[0]);

                // Skill slots of the main hero
                if (skillSlots[0][1] > 0 && GameView.instance.flags[0] > 17) {
                    graphics.drawImage(InventoryScreen.skillFrame, 48, 16, 0);
                    if (comboLevel >= 1) {
                        graphics.drawImage(InventoryScreen.panelImage, 48, 16, 0);
                    }
                    // Each skill icon is one quarter of the skillFrameSz sheet; slots 0 and 2 take
                    // the region from x 0 and slot 1 from x 15.
                    MathUtil2.drawRegion(0, 0, InventoryScreen.skillFrameSz.getWidth() / 4, InventoryScreen.skillFrameSz.getHeight(), 53, 20, graphics,
                            InventoryScreen.skillFrameSz, 0, 0);
                }
                if (skillSlots[1][1] > 0 && GameView.instance.flags[0] > 56) {
                    graphics.drawImage(InventoryScreen.skillFrame, 48 + InventoryScreen.skillFrame.getWidth(), 16, 0);
                    if (comboLevel >= 2) {
                        graphics.drawImage(InventoryScreen.panelImage, 48 + InventoryScreen.skillFrame.getWidth(), 16, 0);
                    }
                    MathUtil2.drawRegion(15, 0, InventoryScreen.skillFrameSz.getWidth() / 4, InventoryScreen.skillFrameSz.getHeight(),
                            53 + InventoryScreen.skillFrame.getWidth(), 20, graphics, InventoryScreen.skillFrameSz, 0, 0);
                }
                if (skillSlots[2][1] > 0) {
                    graphics.drawImage(InventoryScreen.skillFrame, 48 + (InventoryScreen.skillFrame.getWidth() << 1), 16, 0);
                    if (comboLevel >= 2) {
                        graphics.drawImage(InventoryScreen.panelImage, 48 + (InventoryScreen.skillFrame.getWidth() << 1), 16, 0);
                    }
                    MathUtil2.drawRegion(0, 0, InventoryScreen.skillFrameSz.getWidth() / 4, InventoryScreen.skillFrameSz.getHeight(),
                            53 + (InventoryScreen.skillFrame.getWidth() << 1), 20, graphics, InventoryScreen.skillFrameSz, 0, 0);
                }

                // Partner bars and skill frames
                for (int i = 1; i < GameView.heroes.length; i++) {
                    InventoryScreen.drawStatusBars(graphics, 16 + (16 + InventoryScreen.gotoIcon.getWidth()) * i, 40, 41, 56, hpBars[i], mpBars[i]);
                    if (GameView.heroes[i].energy == GameView.heroes[i].maxEnergy && GameView.heroes[i].hp > 0) {
                        // The same one-shot moveIndex pattern as for hero 0: the hit flash plays
                        // once, then the looping sprite. The skill keys in tick set moveIndex back
                        // to 0 when the partner's skill fires.
                        if (GameView.heroes[i].moveIndex == 0) {
                            GameView.heroes[i].hitEffect.drawFrameSimple(graphics, true,
                                    8 + (InventoryScreen.zuoRuanjian.getWidth() + InventoryScreen.gotoIcon.getWidth() + 1) * i, 49);
                            GameView.heroes[i].moveIndex = 1;
                        }
                        if (GameView.heroes[i].moveIndex == 1) {
                            GameView.heroes[i].bodySprite.drawFrameAt(graphics,
                                    8 + (InventoryScreen.zuoRuanjian.getWidth() + InventoryScreen.gotoIcon.getWidth() + 1) * i, 49, false, true, false);
                        }
                    } else {
                        graphics.drawImage(InventoryScreen.zuoRuanjian,
                                1 + (InventoryScreen.zuoRuanjian.getWidth() + InventoryScreen.gotoIcon.getWidth() + 1) * i, 42, 0);
                    }
                    // Partner skill frames sit 65 px apart from x 138, so hero 1's frame is at 138
                    // and hero 2's at 203.
                    graphics.drawImage(InventoryScreen.skillFrame, 138 + (i - 1) * 65, 16, 0);
                    int iconX;
                    // Source x inside the icon sheet for hero 1's or hero 2's skill icon.
                    if (i == 1) {
                        iconX = 5;
                    } else {
                        iconX = 10;
                    }
                    if (GameView.heroes[i].energy >= GameView.heroes[i].maxEnergy) {
                        graphics.drawImage(InventoryScreen.panelImage, 138 + (i - 1) * 65, 16, 0);
                    }
                    MathUtil2.drawRegion(iconX, 0, InventoryScreen.skillFrameSz.getWidth() / 4, InventoryScreen.skillFrameSz.getHeight(), 143 + (i - 1) * 65, 20,
                            graphics, InventoryScreen.skillFrameSz, 0, 0);
                }

                // Inner-power level digits, right-aligned at x = 16
                Image digits = InventoryScreen.zdzAysz;
                // comboLevel 0 draws nothing and level 1 draws a single 0. For comboLevel 13 the
                // value 12 draws 2 at 16 - w and then 1 at 16 - 2w, where w is a tenth of the
                // sheet width.
                int levelValue = comboLevel - 1;
                int digitX = 16;
                if (levelValue >= 0) {
                    if (levelValue == 0) {
                        MathUtil2.drawRegion(graphics, digits, 0, 0, digits.getWidth() / 10, digits.getHeight(),
                                digitX - digits.getWidth() / 10, 50, 0);
                    } else {
                        for (; levelValue > 0; levelValue /= 10) {
                            MathUtil2.drawRegion(graphics, digits, digits.getWidth() / 10 * (levelValue % 10), 0, digits.getWidth() / 10,
                                    digits.getHeight(), digitX - digits.getWidth() / 10, 50, 0);
                            digitX -= digits.getWidth() / 10;
                        }
                    }
                }
                // One badge per hero, 80 px apart from x 51, showing current and maximum hp.
                for (int i = 0; i < GameView.heroes.length; i++) {
                    drawStatBadge(graphics, 51 + i * 80, 33, GameView.heroes[i].hp, GameView.heroes[i].getMaxHp());
                }
            }
            // The full-screen flash is drawn when GameView.battleState is 5 and hero 0 is in mode
            // 2 or state 16, except on the listed states and while the game menu is open.
            if (GameView.battleState == 5 && (GameView.heroes[0].mode == 2 || GameView.heroes[0].state == 16)) {
                if (state != 13 && state != 14 && state != 2 && state != 20 && !GameView.inMenu) {
                    FireMap.drawFlash(graphics);
                }
            }
            if (state != 1 && state != 2 && state != 20) {
                // Combo counter slides in from the right
                if (comboActive && comboCount >= 4) {
                    // Slides the counter in over two frames, from 40 px to 80 px in from the right
                    // edge.
                    if ((flashOffset += 40) > 80) {
                        flashOffset = 80;
                    }
                    // Moves left by 5 px for each digit, so a 12-hit combo starts 10 px further
                    // left than the right end of the slide.
                    InventoryScreen.drawOffsetImage(graphics, InventoryScreen.ljXnum, comboCount, GameView.screenWidth - flashOffset - digitCount(comboCount) * 5, 124, 10, 10);
                    graphics.drawImage(InventoryScreen.xzhan, GameView.screenWidth - flashOffset + 10, 90, 0);
                }
            }
            // Every state that shows the field draws dead heroes first, then enemies, then living
            // heroes, so living heroes cover enemies. Heroes are drawn from the last index down,
            // which leaves hero 0 on top.
            switch (state) {
                case 0:
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp <= 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].renderRole(graphics);
                    }
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp > 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    // Shows only while GameView.hitCount is below 50 (state 0 counts it up to 50),
                    // enemies remain, the tutorial lock is off and purchase flag 0 equals 2. The
                    // matching key 16 in tick passes control to ShopScreen state 4.
                    if (GameView.hitCount < 50 && !noneActive() && !hintLocked && ShopScreen.purchaseFlags[0] == 2) {
                        InventoryScreen.drawText(graphics, "按#键秒杀敌人", GameView.screenWidth >> 1, 65, 17, 16711680);
                    }
                    break;
                case 1:
                case 20:
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp <= 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].renderRole(graphics);
                    }
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp > 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    // State 1 switches to state 20 in its phase 4 without changing the phase, so
                    // these result panels keep drawing in state 20.
                    switch (phase) {
                        case 4: {
                            // Result panels slide in from both sides
                            slideX -= 60;
                            // slideOffset moves only once slideX reaches 0, and panelOffset only
                            // once slideOffset reaches 0, so the stripes, the title and then the
                            // two columns come in one after another.
                            if (slideX <= 0) {
                                slideX = 0;
                                slideOffset += 60;
                            }
                            if (slideOffset >= 0) {
                                slideOffset = 0;
                                panelOffset += 20;
                            }
                            if (panelOffset > 103) {
                                panelOffset = 103;
                                // advanceTurn sets wasHit on a hero that has finished levelling,
                                // so the level-up panel appears only then; otherwise the result is
                                // ready at once and the key prompt shows.
                                if (GameView.hero.wasHit) {
                                    // Level-up panel grows in from the center
                                    int panelW = 220;
                                    int panelX = 10;
                                    // waveCount falls from 10 by one per frame, so the panel grows
                                    // over 9 frames: first 220 / 9 = 24 px wide and centred,
                                    // finally 220 px at x = (screen width - 220) / 2, which is 10
                                    // on a 240 px screen.
                                    if (waveCount > 1) {
                                        waveCount--;
                                        panelX = (GameView.screenWidth >> 1) - ((GameView.screenWidth >> 1) - (GameView.screenWidth - 220 >> 1)) / waveCount;
                                        panelW = 220 / waveCount;
                                    }
                                    InventoryScreen.drawPanel(graphics, panelX, 250, panelW, 50);
                                    // The stats appear only after panelSlide has climbed 60 px per
                                    // frame from minus a screen width to 0 and the panel has
                                    // reached full size.
                                    panelSlide += 60;
                                    if (panelSlide >= 0) {
                                        panelSlide = 0;
                                        if (GameView.hero.wasHit && waveCount < 2) {
                                            graphics.drawImage(getPortraitImage(GameView.hero.kind, true), panelX + 3, 250, 0);
                                            // Each value is drawn 25 px right of its label in
                                            // colour 39236, with the labels in black.
                                            InventoryScreen.drawText(graphics, "等级", panelX + 55, 259, 0, 0);
                                            InventoryScreen.drawText(graphics, "" + GameView.hero.level, panelX + 55 + 25, 259, 0, 39236);
                                            InventoryScreen.drawText(graphics, "武功", panelX + 105, 259, 0, 0);
                                            InventoryScreen.drawText(graphics, "" + GameView.hero.getDefense(), panelX + 105 + 25, 259, 0, 39236);
                                            InventoryScreen.drawText(graphics, "内力", panelX + 155, 259, 0, 0);
                                            InventoryScreen.drawText(graphics, "" + GameView.hero.getMaxMp(), panelX + 155 + 25, 259, 0, 39236);
                                            InventoryScreen.drawText(graphics, "防御", panelX + 105, 275, 0, 0);
                                            InventoryScreen.drawText(graphics, "" + GameView.hero.getAttack(), panelX + 105 + 25, 275, 0, 39236);
                                            InventoryScreen.drawText(graphics, "暴击", panelX + 155, 275, 0, 0);
                                            InventoryScreen.drawText(graphics, "" + GameView.hero.getAccuracy(), panelX + 155 + 25, 275, 0, 39236);
                                            graphics.drawImage(GameView.keyImage, GameView.screenWidth >> 1, GameView.screenHeight - 25 + GameView.frameCounter % 2, 17);
                                        }
                                    }
                                    // Keys are cleared every frame until the panel is fully grown,
                                    // so a key pressed during the animation cannot confirm the
                                    // result.
                                    if (waveCount == 1) {
                                        panelReadyFlag = true;
                                    } else {
                                        GameView.resetKeys();
                                    }
                                    graphics.drawImage(InventoryScreen.leftArrowIcon, (GameView.screenWidth >> 1) + panelSlide, 220, 17);
                                } else {
                                    panelReadyFlag = true;
                                    graphics.drawImage(GameView.keyImage, GameView.screenWidth >> 1, GameView.screenHeight - 25 + GameView.frameCounter % 2, 17);
                                }
                            }
                            // Left column: combo, experience, items
                            InventoryScreen.drawPanel(graphics, -110 + panelOffset, 40, 110, 35);
                            graphics.drawImage(InventoryScreen.wzZglj, -102 + panelOffset, 40, 0);
                            InventoryScreen.drawText(graphics, "" + bestCombo, -75 + panelOffset, 52, 0, 0);
                            InventoryScreen.drawPanel(graphics, -110 + panelOffset, 80, 110, 35);
                            graphics.drawImage(InventoryScreen.wzHdjy, -102 + panelOffset, 80, 0);
                            InventoryScreen.drawText(graphics, "" + computeAttack(), -75 + panelOffset, 92, 0, 0);
                            InventoryScreen.drawPanel(graphics, -110 + panelOffset, 120, 110, 70);
                            graphics.drawImage(InventoryScreen.boxImage, -102 + panelOffset, 120, 0);
                            // loadTexts always creates lootTable with at least the money row, so a
                            // length of 1 means no item was rolled.
                            if (lootTable.length == 1) {
                                InventoryScreen.drawText(graphics, "没有获得物品", -100 + panelOffset, 144, 0, 0);
                            }
                            // Item rows start at index 1 and are listed 14 px apart from y 134;
                            // column 0 is the item id and column 1 the count.
                            for (int i = 1; i < lootTable.length; i++) {
                                String[] itemStrings = DataTables.getItemStrings(lootTable[i][0]);
                                InventoryScreen.drawText(graphics, itemStrings[0] + " X " + lootTable[i][1], -75 + panelOffset, 134 + (i - 1) * 14, 0, 0);
                            }
                            // Right column: damage, money, loot money
                            InventoryScreen.drawPanel(graphics, GameView.screenWidth - panelOffset, 40, 110, 35);
                            graphics.drawImage(InventoryScreen.wzZgsh, GameView.screenWidth + 8 - panelOffset, 40, 0);
                            InventoryScreen.drawText(graphics, "" + pendingDamage, GameView.screenWidth + 35 - panelOffset, 52, 0, 0);
                            InventoryScreen.drawPanel(graphics, GameView.screenWidth - panelOffset, 80, 110, 35);
                            graphics.drawImage(InventoryScreen.wzHdll, GameView.screenWidth + 8 - panelOffset, 80, 0);
                            InventoryScreen.drawText(graphics, "" + computeDefense(), GameView.screenWidth + 35 - panelOffset, 92, 0, 0);
                            InventoryScreen.drawPanel(graphics, GameView.screenWidth - panelOffset, 120, 110, 35);
                            graphics.drawImage(InventoryScreen.wzHdjq, GameView.screenWidth + 8 - panelOffset, 120, 0);
                            InventoryScreen.drawText(graphics, "" + lootTable[0][1], GameView.screenWidth + 35 - panelOffset, 132, 0, 0);
                            InventoryScreen.drawRepeatedChar(graphics, 20, slideX);
                            graphics.drawImage(InventoryScreen.wzZdsl, (GameView.screenWidth >> 1) + slideOffset, 2, 17);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                // Defeat screen: phase 4 slides the title in, phase 5 fades the map using timer as
                // the fade step, and phase 6 blacks the screen and shows the defeat text.
                case 2:
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp <= 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].renderRole(graphics);
                    }
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp > 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    switch (phase) {
                        case 4:
                            slideOffset += 60;
                            if (slideOffset >= 0) {
                                slideOffset = 0;
                            }
                            graphics.drawImage(InventoryScreen.wzYxjs, (GameView.screenWidth >> 1) + slideOffset, (GameView.screenHeight >> 1) - 30, 17);
                            break;
                        case 5:
                            // timer is the waitTicks counter of phase 5, so the fade advances one
                            // step per tick from 0.
                            FireMap.getInstance().drawFade(graphics, (byte) timer, false);
                            break;
                        case 6:
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                            GameView.instance.setStoryText(victoryTexts[0]);
                            GameView.instance.drawStoryText(victoryTexts[0], graphics, (GameView.screenWidth - victoryTexts[0].length() * GameView.charWidth) / 2,
                                    (GameView.screenHeight - GameView.lineHeight) / 2 - GameView.lineHeight, 16767884);
                            // Keys are cleared every frame of phase 6 so that nothing typed during
                            // the defeat text reaches the next screen.
                            GameView.resetKeys();
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp <= 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].renderRole(graphics);
                    }
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp > 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    break;
                // State 11 draws the acting hero's skill banner first and advances animTick, which
                // tick's state 11 waits on.
                case 11:
                    if (state != 13) {
                        GameView.heroes[actorIndex].drawSkillBanner(graphics);
                    }
                    animTick++;
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp <= 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].renderRole(graphics);
                    }
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp > 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    if (animTick < 10 && phase < 2 && selectedSkillId != 0) {
                    }
                    break;
                case 12:
                    if (state != 13) {
                        GameView.heroes[actorIndex].drawSkillBanner(graphics);
                    }
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp <= 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].renderRole(graphics);
                    }
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp > 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    if (GameView.heroes[actorIndex].frameDelay < 10 && phase < 3) {
                    }
                    break;
                // These states draw only the field; the combo screen for 13 and the menu for 19
                // are overlaid further down.
                case 13:
                case 15:
                case 19:
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp <= 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].renderRole(graphics);
                    }
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp > 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    break;
                // During a combo move only the acting hero and its chosen target enemy are drawn,
                // so everyone else disappears from the scene.
                case 16:
                case 17:
                    partners[GameView.heroes[actorIndex].targetSlot].renderRole(graphics);
                    GameView.heroes[actorIndex].drawEffects(graphics);
                    break;
                // Tutorial states draw the field and then the current tip, which does nothing
                // while menuChoice is -1 or the tip's wrapped text is null.
                case 21:
                case 22:
                case 23:
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp <= 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].renderRole(graphics);
                    }
                    for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                        if (GameView.heroes[i].hp > 0) {
                            GameView.heroes[i].drawEffects(graphics);
                        }
                    }
                    drawMessage(graphics, menuChoice);
                    break;
                default:
                    break;
            }
            if (state == 11 && phase == 3 && GameView.heroes[0].hasTarget() && GameView.heroes[0].getSkillCooldown() > 0) {
                // Screen x is map x minus the camera's scrollX; the bar sits 16 px left of hero 0
                // and 3 px below its battleY.
                Character.drawHpBar(graphics, GameView.heroes[0].battleX - FireMap.getInstance().scrollX - 16, GameView.heroes[0].battleY + 3,
                        GameView.heroes[0].getSkillCooldown(), GameView.heroes[0].frameCounter);
            }
            // An enemy with pendingAction 2 has its first sprite part drawn 10 px right of and 25
            // px above that part's own map position.
            for (int i = 0; i < partners.length; i++) {
                Fighter enemy = partners[i];
                switch (enemy.pendingAction) {
                    case 2:
                        enemy.spriteParts[0].drawFrameWithHitBox(graphics, enemy.visible, enemy.spriteParts[0].posX + 10 - FireMap.getInstance().scrollX,
                                enemy.spriteParts[0].posY - 25, false, false, true);
                        break;
                    default:
                        break;
                }
            }
            // Hero effects by mode: mode 2 is drawn on the focus enemy, mode 3 on the hero's own
            // third sprite part and mirrored when facing back, mode 4 on the hero being healed,
            // and mode 5 follows the camera track in subMode 0 and lands on the target enemy in
            // subMode 1.
            for (int i = 0; i < GameView.heroes.length; i++) {
                Character player = GameView.heroes[i];
                switch (player.mode) {
                    case 2:
                        player.spriteParts[0].drawFrameWithHitBox(graphics, player.visible, partners[focusIndex].battleX - FireMap.getInstance().scrollX,
                                partners[focusIndex].battleY, false, false, false);
                        break;
                    case 3:
                        player.spriteParts[2].drawFrameWithHitBox(graphics, player.visible, player.spriteParts[2].posX + 10 - FireMap.getInstance().scrollX,
                                player.spriteParts[2].posY - 25, false, false, player.isFacingBack);
                        break;
                    case 4:
                        player.flashEffect.drawFrame(graphics, player.visible, GameView.heroes[player.healTarget].battleX - FireMap.getInstance().scrollX,
                                GameView.heroes[player.healTarget].battleY - 25, false, false);
                        break;
                    case 5:
                        if (player.subMode == 0) {
                            player.cameraTrack.drawFrame(graphics, player.visible, player.cameraTrack.posX + 20 - FireMap.getInstance().scrollX,
                                    player.cameraTrack.posY - 25, false, false);
                        }
                        if (player.subMode == 1) {
                            player.spriteParts[3].drawFrameWithHitBox(graphics, player.visible,
                                    partners[player.targetSlot].battleX - FireMap.getInstance().scrollX - 20, partners[player.targetSlot].battleY - 25, false, false,
                                    false);
                        }
                        break;
                    default:
                        break;
                }
            }
            if (state != 1 && state != 20 && state != 2) {
                // The combo screen slides its stripes and title in the same order as the result
                // screen, 60 px per frame.
                if (state == 13) {
                    // Combo move selection screen
                    slideX -= 60;
                    if (slideX <= 0) {
                        slideX = 0;
                        slideOffset += 60;
                    }
                    if (slideOffset >= 0) {
                        slideOffset = 0;
                    }
                    int boxWidth = GameView.charWidth * currentText.length() + 60;
                    int boxX = GameView.screenWidth - boxWidth >> 1;
                    // textLines drops by one per painted frame from 6, and the boxes use the value
                    // after the decrement, so the first frame draws them at one fifth of full
                    // width.
                    if (textLines > 1) {
                        textLines--;
                        boxX = (GameView.screenWidth >> 1) - ((GameView.screenWidth >> 1) - (GameView.screenWidth - boxWidth >> 1)) / textLines;
                    }
                    drawTiledBackground(graphics);
                    InventoryScreen.drawRepeatedChar(graphics, 55, slideX);
                    graphics.drawImage(InventoryScreen.wzAyxz, (GameView.screenWidth >> 1) + slideOffset, 40, 17);
                    // currentText is reassigned before each option so that drawTextBox sizes that
                    // box to the option's own name.
                    currentText = Character.getInnerSkillName((short) 20);
                    // An option is drawn only while its skill slot is active and its skillReady
                    // entry is positive. Choosing it in tick sets the entry to -1, which hides it.
                    if (skillSlots[3][1] > 0 && skillReady[0] > 0) {
                        if (textLines > 0) {
                            drawTextBox(graphics, boxX, 120);
                        }
                        if (textLines < 2) {
                            MathUtil2.drawTransformed(graphics, InventoryScreen.ayXzjt, boxX + 10, 133, 0, MathUtil2.TRANS_MIRROR_ROT90);
                            drawPortrait(graphics, GameView.heroes[0].kind, boxX + 20, 125, false);
                        }
                    }
                    if (skillSlots[4][1] > 0 && skillReady[1] > 0) {
                        currentText = Character.getInnerSkillName((short) 30);
                        drawTextBox(graphics, 4, 160);
                        if (textLines < 2) {
                            MathUtil2.drawTransformed(graphics, InventoryScreen.ayXzjt, 12, 168, 0, MathUtil2.TRANS_MIRROR_ROT90);
                            drawPortrait(graphics, GameView.heroes[0].kind, 20, 164, false);
                        }
                    }
                    // A solo party offers no partner options, a party of two offers only hero 1's,
                    // and a party of three adds hero 2's at a fixed position of 132, 160.
                    if (GameView.heroes.length != 1) {
                        if (GameView.heroes.length < 3) {
                            if (GameView.heroes[1].hp > 0 && skillReady[2] > 0) {
                                currentText = Character.getInnerSkillName(GameView.heroes[1].getCompanionSkill());
                                if (textLines >= 0) {
                                    drawTextBox(graphics, boxX, 200);
                                }
                                if (textLines < 2) {
                                    MathUtil2.drawTransformed(graphics, InventoryScreen.ayXzjt, boxX + 10, 214, 0, MathUtil2.TRANS_LEFT);
                                    drawPortrait(graphics, GameView.heroes[1].kind, boxX + 20, 207, false);
                                }
                            }
                        } else {
                            if (GameView.heroes[1].hp > 0 && skillReady[2] > 0) {
                                currentText = Character.getInnerSkillName(GameView.heroes[1].getCompanionSkill());
                                if (textLines >= 0) {
                                    drawTextBox(graphics, boxX, 200);
                                }
                                if (textLines < 2) {
                                    MathUtil2.drawTransformed(graphics, InventoryScreen.ayXzjt, boxX + 10, 214, 0, MathUtil2.TRANS_LEFT);
                                    drawPortrait(graphics, GameView.heroes[1].kind, boxX + 20, 207, false);
                                }
                            }
                            if (GameView.heroes[2].hp > 0 && skillReady[3] > 0) {
                                currentText = Character.getInnerSkillName(GameView.heroes[2].getCompanionSkill());
                                if (textLines >= 0) {
                                    drawTextBox(graphics, 132, 160);
                                }
                                if (textLines < 2) {
                                    MathUtil2.drawTransformed(graphics, InventoryScreen.ayXzjt, 145, 175, 0, MathUtil2.TRANS_ROT180);
                                    drawPortrait(graphics, GameView.heroes[2].kind, 153, 167, false);
                                }
                            }
                        }
                    }
                    // Shows the remaining choice time, with countdown on a scale of 100.
                    InventoryScreen.drawProgressBar(graphics, (GameView.screenWidth >> 1) - 53, 80, 100, countdown, true, 100);
                    // The combo tip and the direction tip are drawn over the options while they
                    // are pending.
                    if ((showComboTip || showDirectionTip) && (menuChoice == 4 || menuChoice == 5)) {
                        drawMessage(graphics, menuChoice);
                    }
                }
                // The shared combo gauge is drawn along the bottom only while it is not empty.
                if (energy != 0) {
                    InventoryScreen.drawVolumeBar(graphics, 5, 273, 155, 100, energy, 100);
                }
            }
            // Knocked-away enemies are drawn at their flight position. Particles are drawn for
            // every enemy each frame, with battleStarted passed in.
            for (int i = 0; i < partners.length; i++) {
                if (partners[i].inBattle) {
                    Fighter enemy = partners[i];
                    enemy.position.drawFrameSimple(graphics, enemy.visible, enemy.position.posX - FireMap.getInstance().scrollX, enemy.position.posY);
                }
                partners[i].effect.drawParticles(graphics, partners[i].battleStarted);
            }
            // The menu fills the whole screen with colour 7890006 and so covers the field drawn
            // earlier.
            if (state == 19) {
                // In-battle menu
                graphics.setColor(7890006);
                graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                drawTabs(graphics, 2, 2, GameView.screenWidth - 4, 37);
                if (menuTab == 0) {
                    drawSkillList(graphics);
                    // The box reports the new no-encounter setting after item 4203 toggled
                    // ShopScreen.paused.
                    if (infoOpen) {
                        String statusText;
                        if (ShopScreen.paused) {
                            statusText = "已开启不遇敌状态";
                        } else {
                            statusText = "已关闭不遇敌状态";
                        }
                        InventoryScreen.drawNightBackground(graphics);
                        InventoryScreen.drawTextBlock(graphics, 40, 110, 160, 50, statusText, 0);
                    }
                    InventoryScreen.drawSoftKey(graphics, true);
                } else {
                    drawTeamStatus(graphics);
                }
                InventoryScreen.drawSoftKey(graphics, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new StringBuffer().append("fire draw====>").append(ex.toString()).toString();
        }
    }

    /**
     * Number of decimal digits in value.
     */
    private static int digitCount(int value) {
        // Counts digits by range: for example, 345 gives 3. It is used to place the separator and
        // the number that follows it.
        if (value < 0) {
            return 0;
        } else if (value < 10) {
            return 1;
        } else if (value < 100) {
            return 2;
        } else if (value < 1000) {
            return 3;
        } else if (value < 10000) {
            return 4;
        } else if (value < 100000) {
            return 5;
        } else if (value < 1000000) {
            return 6;
        } else {
            return 1;
        }
    }

    /**
     * The current state is recorded in previousState unless it is 13. tick calls setState(13)
     * every frame while the gauge is full, so this rule keeps the state that opened the combo
     * screen. phase is not changed here.
     */
    public static void setState(byte newState) {
        if (state != 13) {
            previousState = state;
        }
        state = newState;
        // Entering 4, 11 or 12 clears held keys so that the key which started the action does not
        // act again. Entering 18 unpauses every enemy.
        switch (newState) {
            case 4:
                GameView.resetKeys();
                break;
            case 11:
                GameView.resetKeys();
                return;
            case 12:
                GameView.resetKeys();
                return;
            case 18:
                for (int i = 0; i < partners.length; i++) {
                    partners[i].paused = false;
                }
                return;
            default:
                break;
        }
    }

    public static byte getState() {
        return state;
    }

    public static byte getPhase() {
        return phase;
    }

    /**
     * Scrolls the camera 20px toward the given hero.
     *
     * @return true when the hero is in view or the camera reached an edge
     */
    private static boolean moveCameraToward(byte target) {
        // A screen x of 120 counts as centred. The direction comes from comparing the target with
        // hero 0, not with the camera, so for hero 0 itself the camera always scrolls left. For
        // example, hero 0 at map x 200 with scrollX 100 is at screen x 100; one step to scrollX 80
        // puts it at 120, which is at least 110, so it returns true.
        int heroX = GameView.heroes[0].battleX;
        if (GameView.heroes[target].battleX - FireMap.getInstance().scrollX == 120) {
            return true;
        }
        if (GameView.heroes[target].battleX > heroX) {
            // Moving right stops at the right end of the 340 px map and moving left stops at 0, so
            // the call still reports true if the target can never reach the centre.
            if (FireMap.getInstance().scrollX + GameView.screenWidth >= 340) {
                return true;
            }
            FireMap.getInstance().scrollX += 20;
            if (GameView.heroes[target].battleX - FireMap.getInstance().scrollX <= 110) {
                return true;
            }
        } else {
            FireMap.getInstance().scrollX -= 20;
            if (FireMap.getInstance().scrollX <= 0) {
                FireMap.getInstance().scrollX = 0;
                return true;
            }
            if (GameView.heroes[target].battleX - FireMap.getInstance().scrollX >= 110) {
                return true;
            }
        }
        return false;
    }

    /**
     * Steps the camera 20px toward cameraTarget.
     *
     * @return true when the target is reached
     */
    public final boolean stepCamera() {
        // Moves 20 px per call and snaps exactly to cameraTarget on the step that would pass it:
        // from 60 to 0 takes three calls (40, 20, 0). When the two are already equal, the else
        // branch adds 20, snaps back and reports true.
        if (cameraTarget < FireMap.getInstance().scrollX) {
            FireMap.getInstance().scrollX -= 20;
            if (FireMap.getInstance().scrollX <= cameraTarget) {
                FireMap.getInstance().scrollX = (short) cameraTarget;
                return true;
            }
        } else {
            FireMap.getInstance().scrollX += 20;
            if (FireMap.getInstance().scrollX >= cameraTarget) {
                FireMap.getInstance().scrollX = (short) cameraTarget;
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a combo move of the given hero, paying its cost from the combo gauge.
     */
    private void startSkill(int actor, byte unused, short skillId) {
        // Shows every actor and hides nothing, because the combo move plays on a full scene.
        try {
            selectAllActors();
            aoyiActive = true;
            pendingTurn = false;
            phase = 0;
            pendingStateCode = -1;
            textLines = 0;
            short energyBefore = energy;
            int row = -1;
            // Finds the aoyiData row whose column 0 equals skillId, keeping the last match. An
            // unknown id leaves row at -1, and the read below throws into the catch, which leaves
            // the move unstarted.
            for (int i = 0; i < DataTables.aoyiData.length; i++) {
                if (DataTables.aoyiData[i][0] == skillId) {
                    row = i;
                }
            }
            short cost = DataTables.aoyiData[row][2];
            energyFull = false;
            // Pays the cost in column 2 from the gauge. The result can drop below 0, and addEnergy
            // clamps it back to 0 on its next call.
            energy = (short) (energyBefore - cost);
            actorIndex = GameView.heroes[actor].targetIndex;
            GameView.heroes[actor].attackType = 4;
            cameraTarget = FireMap.getInstance().scrollX;
            // Uses the hero's own choice of target enemy, with focusIndex as the fallback when it
            // returns a negative slot.
            GameView.heroes[actor].targetSlot = GameView.heroes[actor].selectTarget();
            if (GameView.heroes[actor].targetSlot < 0) {
                GameView.heroes[actor].targetSlot = focusIndex;
            }
            // Every living hero and enemy is returned to a neutral idle animation with 4 as the
            // next state, so nothing left over from the fight runs during the move.
            for (int i = 0; i < GameView.heroes.length; i++) {
                if (GameView.heroes[i].hp > 0) {
                    GameView.heroes[i].stepCount = 0;
                    GameView.heroes[i].subMode = 0;
                    GameView.heroes[i].frameCounter = 0;
                    GameView.heroes[i].subState = 0;
                    GameView.heroes[i].canAct = true;
                    GameView.heroes[i].locked = false;
                    GameView.heroes[i].setNextState((byte) 4);
                    GameView.heroes[i].setState((byte) 0);
                    GameView.heroes[i].setMode((byte) 0);
                    GameView.heroes[i].selectAnimation();
                }
            }
            for (int i = 0; i < partners.length; i++) {
                if (partners[i].hp > 0) {
                    partners[i].stunned = false;
                    partners[i].setNextState((byte) 4);
                    partners[i].setFacing((byte) 3);
                    partners[i].setState((byte) 0);
                    partners[i].selectAnimation();
                }
            }
            // State 14 keeps updating everyone until FireMap.fadeStep passes 9, then switches to
            // 16 for the move itself.
            setState((byte) 14);
        } catch (Exception ex) {
            ex.printStackTrace();
            new StringBuffer().append("useAoYi====>").append(ex.toString()).toString();
        }
    }

    /**
     * Starts a skill of the given hero; skillIdx < 0 means a partner skill paid from its gauge.
     */
    private void startItemUse(short actor, byte nextState, int skillIdx) {
        try {
            // Index 0 is the key 1 skill and index 1 the key 7 skill, and each sets its own attack
            // frame. Negative values mean a partner skill and leave attackFrame unchanged.
            switch (skillIdx) {
                case 0:
                    GameView.heroes[actor].attackFrame = 27;
                    break;
                case 1:
                    GameView.heroes[actor].attackFrame = 30;
                    break;
                default:
                    break;
            }
            waitingForSkill = true;
            pendingStateCode = -1;
            actorIndex = GameView.heroes[actor].targetIndex;
            GameView.heroes[actor].setNextState((byte) 4);
            GameView.heroes[actor].selectAnimation();
            GameView.heroes[actor].canAct = false;
            GameView.heroes[actor].frameCounter = 0;
            GameView.heroes[actor].frameDelay = 0;
            GameView.heroes[actor].subMode = 0;
            // Hides every hero except the one at actorIndex, and hides every enemy, while the
            // skill intro plays.
            deselectActors(actorIndex, -1);
            GameView.heroes[actor].attackType = 4;
            cameraTarget = FireMap.getInstance().scrollX;
            // A partner pays with its whole gauge. The main hero instead pays with inner-power
            // levels below.
            if (skillIdx < 0) {
                GameView.heroes[actor].energy = 0;
                GameView.heroes[actor].stepCount = 0;
                GameView.heroes[actor].setStateIndices();
                GameView.heroes[actor].setState((byte) 0);
            } else {
                short cost = GameView.heroes[actor].getSkillRange();
                // Rewrites hero 0's energy as a percentage of the current level's threshold,
                // rounded down to tens: 170 of 180 gives 1700 / 180 = 9, then 9 × 100 / 10 = 90.
                GameView.heroes[0].energy = (short) (GameView.heroes[0].energy * 10 / energyThresholds[comboLevel] * 100 / 10);
                // The skill keys start this only when comboLevel is at least the skill range, so
                // the subtraction stays at 0 or above; cost holds the range read before the
                // subtraction.
                comboLevel -= GameView.heroes[0].getSkillRange();
                if (GameView.heroes[0].energy == energyThresholds[cost - 1]) {
                    GameView.heroes[0].energy = 0;
                }
            }
            // Every caller here passes 11 for the main hero and 12 for a partner.
            setState(nextState);
        } catch (Exception ex) {
            ex.printStackTrace();
            new StringBuffer().append("useSkill====>").append(ex.toString()).toString();
        }
    }

    /**
     * Called once per frame. It first checks for victory, defeat and a full gauge, then updates
     * the current state, moves knocked-away enemies and finally reads keys. A state changed early
     * in the call is already the one updated and read later in the same call.
     */
    public final void tick() {
        try {
            // Victory once no enemy is active and none is still flying off
            if (noneActive()) {
                boolean allSettled = true;
                for (int i = 0; i < partners.length; i++) {
                    // An enemy still flying off or still marked battleStarted delays the victory
                    // switch.
                    if (partners[i].inBattle || partners[i].battleStarted) {
                        allSettled = false;
                        break;
                    }
                }
                if (allSettled) {
                    setState((byte) 1);
                }
            }
            // With ShopScreen.running set and purchase flag 0 at 2 or more, control passes to
            // ShopScreen state 5 and the rest of this tick is skipped; otherwise the defeat
            // sequence starts.
            if (GameView.hero.hp <= 0) {
                if (!ShopScreen.running) {
                    setState((byte) 2);
                } else {
                    if (ShopScreen.purchaseFlags[0] >= 2) {
                        ShopScreen.pendingKey = GameView.getState();
                        GameView.setState((byte) 30);
                        ShopScreen.setState((byte) 5);
                        return;
                    }
                    setState((byte) 2);
                }
            }
            // Open the combo screen once the gauge is full and nobody is busy
            boolean canStartCombo = false;
            // The combo screen waits until no living hero has an effect running (mode above 0) and
            // no enemy is paused, so running effects finish before the screen opens.
            if (energyFull && state != 19 && GameView.hero.state != 16) {
                canStartCombo = true;
                for (int i = 0; i < GameView.heroes.length; i++) {
                    if (GameView.heroes[i].hp > 0 && GameView.heroes[i].mode > 0) {
                        System.out.println(new StringBuffer().append("MainCanvas.rPlayer[").append(i)
                                .append("].getTxState()==").append(GameView.heroes[i].mode).toString());
                        canStartCombo = false;
                        break;
                    }
                }
                if (canStartCombo) {
                    for (int i = 0; i < partners.length; i++) {
                        if (partners[i].paused) {
                            canStartCombo = false;
                            break;
                        }
                    }
                }
            }
            if (canStartCombo) {
                if (energy < 0) {
                    energy = 0;
                }
                if (energy >= 100) {
                    energyFull = true;
                    energy = 100;
                }
                // While the combo screen is open this calls setState(13) again every frame.
                // Because setState does not record over 13, previousState still holds the state
                // that opened the screen.
                if (!aoyiActive) {
                    skillPending = true;
                    setState((byte) 13);
                }
            }
            if (comboLevel == 0) {
                GameView.heroes[0].moveIndex = 0;
            }
            // From 100, 2 per frame gives 50 frames. Once allAutoDone reports that no option is
            // left, 10 per frame closes the screen within 10 frames.
            if (countdown > 0) {
                if (allAutoDone()) {
                    countdown -= 10;
                } else {
                    countdown -= 2;
                }
            }
            switch (state) {
                case 0:
                    // The first state 0 frame after a combo move clears the move's flags, which
                    // lets the combo screen open again later.
                    if (aoyiActive) {
                        skillPending = false;
                        busy = false;
                        aoyiActive = false;
                    }
                    if (!GameView.inMenu) {
                        if (pendingStateCode > 0) {
                            pendingStateCode--;
                        }
                        if (pendingStateCode == 0) {
                            pendingStateCode = -1;
                        }
                    }
                    // Drains one point on frames where frameCounter % 3 equals 1, so 30 points
                    // empty in about 90 frames; a full gauge does not drain.
                    if (energy > 0 && !energyFull && GameView.frameCounter % 3 == 1) {
                        energy--;
                    }
                    // Rebuilds skillReady every frame of normal play, so options chosen on one
                    // combo screen are offered again on the next.
                    updateAutoFlags();
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].update();
                    }
                    // Heroes stay frozen until the first tutorial tip has been dismissed.
                    if (!showItemTip) {
                        for (int i = 0; i < GameView.heroes.length; i++) {
                            if (GameView.heroes[i].visible) {
                                GameView.heroes[i].update();
                            }
                        }
                    }
                    if (GameView.hitCount < 50) {
                        GameView.hitCount++;
                    }
                    break;
                case 1:
                    switch (phase) {
                        case 0:
                            for (int i = 0; i < partners.length; i++) {
                                partners[i].update();
                            }
                            for (int i = 0; i < GameView.heroes.length; i++) {
                                GameView.heroes[i].update();
                                GameView.heroes[i].frameCounter = 0;
                            }
                            // waitTicks compares before counting, so timer values 0 to 4 fail and
                            // the sixth call passes. Experience is then given to each living hero,
                            // and timer is reset because all waits share it.
                            if (waitTicks(5)) {
                                addEntryCurrentTotal(computeAttack());
                                timer = 0;
                                phase = 1;
                            }
                            break;
                        case 1:
                            selectAllActors();
                            for (int i = 0; i < GameView.heroes.length; i++) {
                                GameView.heroes[i].update();
                                if (GameView.heroes[i].hp > 0) {
                                    GameView.heroes[i].setNextState((byte) 4);
                                    GameView.heroes[i].selectAnimation();
                                }
                            }
                            // Awards the computeDefense() total once, in the single frame of phase
                            // 1.
                            InventoryScreen.addPoints(computeDefense());
                            phase = 2;
                            break;
                        case 2:
                            slideX = GameView.screenWidth;
                            slideOffset = -GameView.screenWidth;
                            phase = 3;
                            break;
                        case 3:
                            // Levels heroes up by one level per frame until every hero reports
                            // done, and paint shows the level-up panel using the wasHit flags set
                            // here.
                            advanceTurn();
                            if (allReady()) {
                                phase = 4;
                            }
                            break;
                        case 4:
                            selectAllActors();
                            // The phase stays 4 so that paint's result panels continue in state
                            // 20.
                            setState((byte) 20);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (phase) {
                        case 0:
                            for (int i = 0; i < partners.length; i++) {
                                partners[i].update();
                                partners[i].setNextState((byte) 4);
                                partners[i].selectAnimation();
                            }
                            for (int i = 0; i < GameView.heroes.length; i++) {
                                GameView.heroes[i].update();
                                GameView.heroes[i].frameCounter = 0;
                            }
                            // Waits 21 frames with enemies idling, then hides everyone for one
                            // frame before phase 1 shows them again with dead heroes in next state
                            // 50.
                            if (waitTicks(20)) {
                                timer = 0;
                                deselectActors(-1, -1);
                                phase = 1;
                            }
                            break;
                        case 1:
                            selectAllActors();
                            for (int i = 0; i < GameView.heroes.length; i++) {
                                GameView.heroes[i].update();
                                if (GameView.heroes[i].hp <= 0) {
                                    GameView.heroes[i].setNextState((byte) 50);
                                    GameView.heroes[i].selectAnimation();
                                } else {
                                    GameView.heroes[i].setNextState((byte) 4);
                                    GameView.heroes[i].selectAnimation();
                                }
                            }
                            phase = 2;
                            break;
                        case 2:
                            phase = 3;
                            break;
                        case 3:
                            phase = 4;
                            break;
                        case 4:
                            if (waitTicks(15)) {
                                timer = 0;
                                phase = 5;
                            }
                            break;
                        case 5:
                            // timer is not reset here, so phase 6 carries on from 16 and its
                            // 40-frame wait passes after 25 more frames.
                            if (waitTicks(15)) {
                                phase = 6;
                            }
                            break;
                        case 6:
                            if (waitTicks(40)) {
                                // Setting battleState to 7 and ShopScreen.running passes control
                                // out of the battle.
                                GameView.battleState = 7;
                                phase = 0;
                                ShopScreen.running = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    break;
                case 4:
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].update();
                    }
                    for (int i = 0; i < GameView.heroes.length; i++) {
                        if (GameView.heroes[i].visible) {
                            GameView.heroes[i].update();
                        }
                    }
                    break;
                case 11:
                    switch (phase) {
                        case 0:
                            // Phase 0 scrolls the camera to the acting hero. Skill id 0 also plays
                            // state 6 before the intro, and the hero is locked in place.
                            if (moveCameraToward((byte) actorIndex)) {
                                if (selectedSkillId == 0) {
                                    GameView.heroes[actorIndex].setNextState((byte) 6);
                                    GameView.heroes[actorIndex].selectAnimation();
                                }
                                GameView.heroes[actorIndex].locked = true;
                                phase = 1;
                            }
                            break;
                        case 1:
                            // When the state 6 animation finishes, state 23 follows. phase 2
                            // begins once animTick, advanced by paint, passes 10.
                            if (selectedSkillId == 0 && GameView.heroes[actorIndex].isFinished()) {
                                GameView.heroes[actorIndex].setNextState((byte) 23);
                                GameView.heroes[actorIndex].selectAnimation();
                            }
                            if (animTick > 10) {
                                animTick = 0;
                                phase = 2;
                            }
                            break;
                        case 2:
                            for (int i = 0; i < partners.length; i++) {
                                partners[i].update();
                            }
                            for (int i = 0; i < GameView.heroes.length; i++) {
                                if (GameView.heroes[i].visible) {
                                    GameView.heroes[i].update();
                                }
                            }
                            // Everyone is updated while the camera returns to cameraTarget. Once
                            // it arrives, all actors reappear, the hero gets its skill state, and
                            // normal play resumes.
                            if (stepCamera()) {
                                selectAllActors();
                                if (selectedSkillId == 0) {
                                    GameView.heroes[actorIndex].setState((byte) 17);
                                } else {
                                    waitingForSkill = false;
                                    GameView.heroes[actorIndex].setState((byte) 15);
                                }
                                setState((byte) 0);
                                phase = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 12:
                    switch (phase) {
                        case 0:
                            if (moveCameraToward((byte) actorIndex)) {
                                // Skills 13 and 18 get the same extra state 6 and state 23 intro
                                // as the main hero's skill id 0 in state 11.
                                if (GameView.heroes[actorIndex].getSkillId() == 13 || GameView.heroes[actorIndex].getSkillId() == 18) {
                                    GameView.heroes[actorIndex].setNextState((byte) 6);
                                    GameView.heroes[actorIndex].selectAnimation();
                                }
                                GameView.heroes[actorIndex].locked = true;
                                phase = 1;
                            }
                            break;
                        case 1:
                            if ((GameView.heroes[actorIndex].getSkillId() == 13 || GameView.heroes[actorIndex].getSkillId() == 18)
                                    && GameView.heroes[actorIndex].isFinished()) {
                                GameView.heroes[actorIndex].setNextState((byte) 23);
                                GameView.heroes[actorIndex].selectAnimation();
                            }
                            // frameDelay works as this phase's counter and passes after 12 calls,
                            // when 11 > 10 first holds.
                            if (GameView.heroes[actorIndex].frameDelay++ > 10) {
                                GameView.heroes[actorIndex].frameDelay = 0;
                                phase = 2;
                            }
                            break;
                        case 2:
                            if (stepCamera()) {
                                selectAllActors();
                                phase = 3;
                            }
                            break;
                        case 3:
                            for (int i = 0; i < partners.length; i++) {
                                partners[i].update();
                            }
                            for (int i = 0; i < GameView.heroes.length; i++) {
                                GameView.heroes[i].frameDelay = 0;
                                if (GameView.heroes[i].visible) {
                                    GameView.heroes[i].update();
                                }
                            }
                            // pendingTurn is cleared here only for skills other than 13 and 18,
                            // and those two finish with state 18 instead of 9.
                            waitingForSkill = false;
                            if (GameView.heroes[actorIndex].getSkillId() != 13 && GameView.heroes[actorIndex].getSkillId() != 18) {
                                GameView.heroes[actorIndex].setState((byte) 9);
                                pendingTurn = false;
                            } else {
                                GameView.heroes[actorIndex].setState((byte) 18);
                            }
                            setState((byte) 0);
                            phase = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                case 13:
                    switch (phase) {
                        // phase stays 0 while a tip is pending, so countdown is set back to 100
                        // every frame and the choice timer runs only after both tips are gone.
                        case 0:
                            for (int i = 0; i < partners.length; i++) {
                                partners[i].paused = false;
                            }
                            for (int i = 0; i < GameView.heroes.length; i++) {
                                GameView.heroes[i].spriteParts[2].visible = false;
                                GameView.heroes[i].locked = false;
                                GameView.heroes[i].subMode = 0;
                                GameView.heroes[i].setMode((byte) 0);
                            }
                            countdown = 100;
                            deselectActors(-1, -1);
                            // The combo tip comes before the direction tip. Each appears after an
                            // 11-frame wait, and answering it in the input code below clears its
                            // flag.
                            if (showComboTip) {
                                if (waitTicks(10)) {
                                    timer = 0;
                                    menuChoice = 4;
                                    phase = 0;
                                }
                                break;
                            }
                            if (showDirectionTip) {
                                if (waitTicks(10)) {
                                    timer = 0;
                                    menuChoice = 5;
                                    phase = 0;
                                }
                                break;
                            }
                            // Starts the option boxes' grow-in, which paint counts down from 6.
                            textLines = 6;
                            phase = 1;
                            break;
                        case 1:
                            // On timeout the screen closes with no move chosen: the gauge empties,
                            // actors reappear, sprite tick counts restart, and the state that
                            // opened the screen returns.
                            if (countdown <= 0) {
                                countdown = 0;
                                selectAllActors();
                                skillPending = false;
                                energyFull = false;
                                slideX = GameView.screenWidth;
                                slideOffset = -GameView.screenWidth;
                                energy = 0;
                                updateAutoFlags();
                                phase = 0;
                                busy = false;
                                for (int i = 0; i < GameView.heroes.length; i++) {
                                    for (int j = 0; j < GameView.heroes[i].spriteParts.length; j++) {
                                        GameView.heroes[i].spriteParts[j].tickCount = 0;
                                    }
                                }
                                setState(previousState);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 14:
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].update();
                    }
                    for (int i = 0; i < GameView.heroes.length; i++) {
                        if (GameView.heroes[i].visible) {
                            GameView.heroes[i].update();
                        }
                    }
                    // FireMap.fadeStep is advanced outside this method; the move starts once it
                    // passes 9.
                    if (FireMap.fadeStep > 9) {
                        setState((byte) 16);
                    }
                    break;
                case 15:
                    // Hero 0 moves 8 px left per frame for 11 frames, then battleState 7 ends the
                    // battle.
                    GameView.heroes[0].battleX -= 8;
                    if (waitTicks(10)) {
                        timer = 0;
                        GameView.battleState = 7;
                    }
                    break;
                case 16:
                    // The move ends in state 1 once no enemy is left active, even part-way
                    // through.
                    if (noneActive()) {
                        setState((byte) 1);
                    }
                    switch (phase) {
                        case 0:
                            if (moveCameraToward((byte) actorIndex)) {
                                phase = 1;
                            }
                            break;
                        case 1:
                            // Once the camera reaches the actor, the hero's move state 19 is set
                            // again every frame.
                            GameView.heroes[actorIndex].setState((byte) 19);
                            break;
                        default:
                            break;
                    }
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].update();
                    }
                    for (int i = 0; i < GameView.heroes.length; i++) {
                        if (GameView.heroes[i].visible) {
                            GameView.heroes[i].update();
                        }
                    }
                    break;
                case 17:
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].update();
                    }
                    for (int i = 0; i < GameView.heroes.length; i++) {
                        if (GameView.heroes[i].visible) {
                            GameView.heroes[i].update();
                        }
                    }
                    break;
                case 21:
                    switch (phase) {
                        case 0:
                            // Tip 0 stays up until its flag is cleared by the input code below.
                            // Phase 1 then runs the heroes for 31 frames, and tip 1 follows.
                            menuChoice = 0;
                            if (!showItemTip) {
                                menuChoice = -1;
                                phase = 1;
                            }
                            break;
                        case 1:
                            if (waitTicks(30)) {
                                GameView.hero.setNextState((byte) 4);
                                GameView.hero.selectAnimation();
                                timer = 0;
                                menuChoice = 1;
                                phase = 2;
                                break;
                            }
                            for (int i = 0; i < GameView.heroes.length; i++) {
                                if (GameView.heroes[i].visible) {
                                    GameView.heroes[i].update();
                                }
                            }
                            break;
                        case 2:
                            if (!showEnemyTip) {
                                menuChoice = -1;
                                // Dismissing tip 1 ends this tutorial; normal play continues with
                                // introDone cleared.
                                introDone = false;
                                phase = 0;
                                setState((byte) 0);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 22:
                    switch (subPhase) {
                        case 0:
                            // The battle runs until hero 1's gauge fills. It then freezes with tip
                            // 2 up until key 2 fires that partner's skill.
                            if (GameView.heroes[1].isEnergyFull()) {
                                menuChoice = 2;
                            } else {
                                for (int i = 0; i < partners.length; i++) {
                                    partners[i].update();
                                }
                                for (int i = 0; i < GameView.heroes.length; i++) {
                                    if (GameView.heroes[i].visible) {
                                        GameView.heroes[i].update();
                                    }
                                }
                            }
                            if (!showGaugeTip) {
                                subPhase = 1;
                            }
                            break;
                        case 1:
                            // The same for hero 2 with tip 3. All actors are hidden while the tip
                            // shows, and the skill key shows them again.
                            if (GameView.heroes[2].isEnergyFull()) {
                                menuChoice = 3;
                                deselectActors(-1, -1);
                            } else {
                                for (int i = 0; i < partners.length; i++) {
                                    partners[i].update();
                                }
                                for (int i = 0; i < GameView.heroes.length; i++) {
                                    if (GameView.heroes[i].visible) {
                                        GameView.heroes[i].update();
                                    }
                                }
                            }
                            if (!showOldMasterTip) {
                                menuChoice = -1;
                                subPhase = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 23:
                    switch (phase) {
                        case 0:
                            // The flee tip shows until it is confirmed. Then hero 0 is set to next
                            // state 4, the tutorial lock lifts and normal play resumes.
                            menuChoice = 6;
                            if (!showFleeTip) {
                                menuChoice = -1;
                                phase = 1;
                            }
                            break;
                        case 1:
                            GameView.hero.setNextState((byte) 4);
                            menuChoice = -1;
                            hintLocked = false;
                            phase = 0;
                            setState((byte) 0);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    // States without their own case, such as 18, 19 and 20, still update every
                    // enemy and every hero, including hidden ones.
                    for (int i = 0; i < partners.length; i++) {
                        partners[i].update();
                    }
                    for (int i = 0; i < GameView.heroes.length; i++) {
                        GameView.heroes[i].update();
                    }
                    break;
            }
            // Knocked-away enemies fly up, then left past the hero
            for (int i = 0; i < partners.length; i++) {
                if (partners[i].inBattle) {
                    Fighter enemy = partners[i];
                    // roundCount serves as the speed. With a step of 6, direction 0 moves 6 px up
                    // and 3 px left per frame until y drops below 210, and direction 1 moves 24 px
                    // left per frame until the enemy reaches the hero's x.
                    int step = enemy.roundCount;
                    switch (enemy.direction) {
                        case 0:
                            enemy.position.posX -= step >> 1;
                            enemy.position.posY -= step;
                            if (enemy.position.posY < 210) {
                                enemy.direction = 1;
                            }
                            break;
                        case 1:
                            enemy.position.posX -= step << 2;
                            if (enemy.position.posX <= GameView.hero.battleX) {
                                enemy.tick = 6;
                                enemy.direction = 2;
                            }
                            break;
                        case 2:
                            // tick was set to 6 when direction 2 began, so this first decrement
                            // reaches 5 and clears battleStarted. With inBattle also cleared, the
                            // victory check at the top of tick can pass on the next frame.
                            enemy.tick--;
                            if (enemy.position.posX <= GameView.hero.battleX) {
                                enemy.position.posX = GameView.hero.battleX + 10;
                            }
                            if (enemy.tick == 5) {
                                enemy.battleStarted = false;
                                enemy.tick = 0;
                            }
                            enemy.inBattle = false;
                            enemy.direction = 0;
                            break;
                        default:
                            break;
                    }
                    // Particles are spawned at the enemy's screen x, which is map x minus scrollX.
                    enemy.effect.spawnParticles(enemy.position.posX - FireMap.getInstance().scrollX, enemy.position.posY, -1, enemy.roundCount);
                }
            }
            // Key 17 opens the game menu outside the end screens and the item menu; it stops the
            // music and skips the rest of the tick.
            if (state != 19 && state != 20 && state != 1 && GameView.takeKey(17)) {
                GameSession.stopMusic();
                GameView.menuCursor = 0;
                GameView.inMenu = true;
                GameView.resetKeys();
                return;
            }
            if (state == 0) {
                // Key 18 opens the item menu and hides every actor behind it.
                if (GameView.takeKey(18)) {
                    exitRequested = true;
                    deselectActors(-1, -1);
                    setState((byte) 19);
                }
                // The instant-kill key works under the same conditions paint uses for its hint.
                // GameView's state is saved in ShopScreen.pendingKey before control passes to
                // ShopScreen state 4.
                if (!noneActive() && !hintLocked && ShopScreen.purchaseFlags[0] == 2 && GameView.takeKey(16)) {
                    ShopScreen.pendingKey = GameView.getState();
                    GameView.setState((byte) 30);
                    ShopScreen.setState((byte) 4);
                    return;
                }
            }
            switch (state) {
                case 0:
                    // Skill keys work only after the two partner tutorial tips are done and while
                    // GameView.battleState is 5.
                    if (!showGaugeTip && !showOldMasterTip && GameView.battleState == 5) {
                        // Main hero skills on keys 1 and 7
                        if (!busy && !pendingTurn && state != 12 && !GameView.heroes[0].paused) {
                            // Key 1 uses slot 0 and key 7 slot 1. selectedSkillId is set even when
                            // comboLevel is too low for the skill and nothing starts.
                            if (GameView.takeKey(1) && skillSlots[0][1] > 0) {
                                selectedSkillId = skillSlots[0][0];
                                if (comboLevel >= GameView.heroes[0].getSkillRange()) {
                                    busy = true;
                                    startItemUse((short) 0, (byte) 11, 0);
                                    GameView.resetKeys();
                                }
                            }
                            if (GameView.takeKey(7) && skillSlots[1][1] > 0) {
                                selectedSkillId = skillSlots[1][0];
                                if (comboLevel >= GameView.heroes[0].getSkillRange()) {
                                    busy = true;
                                    startItemUse((short) 0, (byte) 11, 1);
                                    GameView.resetKeys();
                                }
                            }
                        }
                        // Partner skills on keys 2 and 3
                        if (GameView.heroes.length == 3) {
                            if (!pendingTurn && GameView.takeKey(2) && GameView.heroes[1].hp > 0 && GameView.heroes[1].energy >= GameView.heroes[1].maxEnergy
                                    && state != 12 && !waitingForSkill) {
                                if (GameView.heroes[1].state != 11 && !GameView.heroes[1].paused) {
                                    GameView.heroes[1].moveIndex = 0;
                                    pendingTurn = true;
                                    startItemUse((short) 1, (byte) 12, -1);
                                }
                            }
                            if (!pendingTurn && GameView.takeKey(3) && GameView.heroes[2].hp > 0 && GameView.heroes[2].energy >= GameView.heroes[2].maxEnergy
                                    && state != 12 && !waitingForSkill) {
                                if (GameView.heroes[2].state != 11 && !GameView.heroes[2].paused) {
                                    GameView.heroes[2].moveIndex = 0;
                                    pendingTurn = true;
                                    startItemUse((short) 2, (byte) 12, -1);
                                    break;
                                }
                            }
                            return;
                        }
                        // With two heroes only key 2 applies; a solo party has no partner keys.
                        if (GameView.heroes.length == 2 && GameView.takeKey(2) && GameView.heroes[1].hp > 0
                                && GameView.heroes[1].energy >= GameView.heroes[1].maxEnergy && state != 12 && !waitingForSkill) {
                            if (GameView.heroes[1].state != 11 && !GameView.heroes[1].paused) {
                                GameView.heroes[1].moveIndex = 0;
                                pendingTurn = true;
                                startItemUse((short) 1, (byte) 12, -1);
                                return;
                            }
                        }
                        return;
                    }
                    break;
                case 13:
                    // The tip paths start the tipped move directly and clear the tip's flag.
                    // resetMessage() makes the next tip grow in again.
                    if (menuChoice == 4) {
                        if (GameView.heroes[1].hp > 0 && (GameView.takeKey(8) || GameView.takeKey(13))) {
                            selectedAoyiId = (byte) GameView.heroes[1].getCompanionSkill();
                            resetMessage();
                            showComboTip = false;
                            skillReady[2] = -1;
                            menuChoice = -1;
                            startSkill(1, (byte) 14, selectedAoyiId);
                            slideX = GameView.screenWidth;
                            slideOffset = -GameView.screenWidth;
                            energy = 0;
                            phase = 0;
                        }
                    }
                    if (menuChoice == 5) {
                        if (GameView.takeKey(6) || GameView.takeKey(12)) {
                            selectedAoyiId = (byte) GameView.heroes[2].getCompanionSkill();
                            resetMessage();
                            showDirectionTip = false;
                            partnerTipUsed = false;
                            menuChoice = -1;
                            skillReady[3] = -1;
                            startSkill(2, (byte) 14, selectedAoyiId);
                            slideX = GameView.screenWidth;
                            slideOffset = -GameView.screenWidth;
                            energy = 0;
                            phase = 0;
                        }
                    }
                    // Once both tips are gone, each offered option has its own pair of keys. The
                    // main hero's two options stay locked while hintLocked is set, and every key
                    // is cleared at the end of each frame.
                    if (!showComboTip && !showDirectionTip) {
                        if (!hintLocked) {
                            if (skillSlots[3][1] > 0 && skillReady[0] > 0 && (GameView.takeKey(2) || GameView.takeKey(11))) {
                                selectedAoyiId = skillSlots[3][0];
                                skillReady[0] = -1;
                                startSkill(0, (byte) 14, selectedAoyiId);
                            }
                            if (skillSlots[4][1] > 0 && skillReady[1] > 0 && (GameView.takeKey(4) || GameView.takeKey(10))) {
                                selectedAoyiId = skillSlots[4][0];
                                skillReady[1] = -1;
                                startSkill(0, (byte) 14, selectedAoyiId);
                            }
                        }
                        if (GameView.heroes.length != 1) {
                            if (GameView.heroes[1].hp > 0 && skillReady[2] > 0 && (GameView.takeKey(8) || GameView.takeKey(13))) {
                                selectedAoyiId = (byte) GameView.heroes[1].getCompanionSkill();
                                skillReady[2] = -1;
                                startSkill(1, (byte) 14, selectedAoyiId);
                            }
                            if (GameView.heroes.length > 2 && GameView.heroes[2].hp > 0 && skillReady[3] > 0
                                    && (GameView.takeKey(6) || GameView.takeKey(12))) {
                                selectedAoyiId = (byte) GameView.heroes[2].getCompanionSkill();
                                skillReady[3] = -1;
                                startSkill(2, (byte) 14, selectedAoyiId);
                            }
                        }
                        GameView.resetKeys();
                        return;
                    }
                    break;
                case 19:
                    if (menuTab == 0) {
                        // The status box closes on confirm, key 17 or key 18, and no other menu
                        // input runs while it is open.
                        if (infoOpen) {
                            if (!GameView.confirmPressed() && !GameView.takeKey(17)) {
                                if (GameView.takeKey(18)) {
                                    infoOpen = false;
                                }
                                break;
                            }
                            infoOpen = false;
                            return;
                        }
                        // The number of item slots in use, which bounds menuRow.
                        int visibleItems = DataTables.countUsed(DataTables.itemSlots);
                        if (menuColumn < 0) {
                            // Item list: tabs on left/right, rows on up/down
                            if (GameView.takeKey(10) || GameView.takeKey(4)) {
                                menuTab--;
                                if (menuTab < 0) {
                                    menuTab = 1;
                                }
                                menuRow = 0;
                                scrollOffset = 0;
                                scrollRow = 0;
                            }
                            if (GameView.takeKey(12) || GameView.takeKey(6)) {
                                menuTab++;
                                if (menuTab > 1) {
                                    menuTab = 0;
                                }
                                menuRow = 0;
                                scrollOffset = 0;
                                scrollRow = 0;
                            }
                            // Moving up from the top wraps to the last item. With 10 items and 7
                            // rows, that gives menuRow 9, scrollRow 6 and scrollOffset 3, so items
                            // 3 to 9 are shown.
                            if (GameView.takeKey(11) || GameView.takeKey(2)) {
                                menuRow--;
                                if (menuRow < 0) {
                                    menuRow = (byte) (visibleItems - 1);
                                    if (visibleItems <= visibleRows) {
                                        scrollRow = visibleItems - 1;
                                        scrollOffset = 0;
                                        return;
                                    }
                                    scrollRow = visibleRows - 1;
                                    scrollOffset = visibleItems - visibleRows;
                                    break;
                                }
                                scrollRow--;
                                if (scrollRow < 0) {
                                    scrollRow = 0;
                                    scrollOffset--;
                                    if (scrollOffset < 0) {
                                        scrollOffset = 0;
                                    }
                                }
                            }
                            // Moving down past row 6 scrolls instead. With 10 items, going to
                            // menuRow 7 gives scrollRow 6 and scrollOffset 1; the offset is capped
                            // at 10 - 7 = 3, and moving down from the last item wraps to the top.
                            if (GameView.takeKey(13) || GameView.takeKey(8)) {
                                menuRow++;
                                if (menuRow >= visibleItems) {
                                    menuRow = 0;
                                    scrollRow = 0;
                                    scrollOffset = 0;
                                    break;
                                }
                                scrollRow++;
                                if (visibleItems <= visibleRows) {
                                    if (scrollRow >= visibleItems) {
                                        scrollRow = visibleItems - 1;
                                    }
                                } else if (scrollRow >= visibleRows) {
                                    scrollRow = (short) (visibleRows - 1);
                                    scrollOffset++;
                                    if (scrollOffset >= visibleItems - visibleRows) {
                                        scrollOffset = (short) (visibleItems - visibleRows);
                                    }
                                }
                            }
                            if (visibleItems > 0 && (GameView.confirmPressed() || GameView.takeKey(17))) {
                                // Item 4203 toggles the no-encounter mode
                                if (DataTables.itemSlots[menuRow][0] == 4203) {
                                    ShopScreen.paused = !ShopScreen.paused;
                                    infoOpen = true;
                                    InventoryScreen.resetMessageBox();
                                    break;
                                }
                                menuColumn = 0;
                                if (visibleItems > 0) {
                                    // The hundreds digit of the item id selects how it is used: id
                                    // 1203 gives 12 % 10 = 2.
                                    menuMode = DataTables.itemSlots[menuRow][0] / 100 % 10;
                                }
                            }
                            if (GameView.takeKey(18)) {
                                menuTab = 0;
                                menuRow = 0;
                                menuColumn = -1;
                                scrollOffset = 0;
                                scrollRow = 0;
                                exitRequested = false;
                                selectAllActors();
                                // Maps a recorded state of 19 to 0, so closing the menu never
                                // reopens it.
                                if (previousState == 19) {
                                    previousState = 0;
                                }
                                setState(previousState);
                                break;
                            }
                            return;
                        }
                        // Target hero selection
                        if (GameView.takeKey(11) || GameView.takeKey(2)) {
                            menuColumn--;
                            if (menuColumn < 0) {
                                menuColumn = (byte) (GameView.heroes.length - 1);
                            }
                        }
                        if (GameView.takeKey(13) || GameView.takeKey(8)) {
                            menuColumn++;
                            if (menuColumn >= GameView.heroes.length) {
                                menuColumn = 0;
                            }
                        }
                        // A target at 0 hp is accepted only for mode 2. Every item's amount comes
                        // from column 2 of its DataTables item row, and mode 1 ignores the chosen
                        // hero and serves everyone.
                        if ((GameView.confirmPressed() || GameView.takeKey(17)) && (GameView.heroes[menuColumn].hp > 0 || menuMode == 2)) {
                            if (menuMode == 0) {
                                InventoryScreen.addEntryCurrent(InventoryScreen.getEntryValue(menuColumn),
                                        DataTables.getItemRow(DataTables.itemSlots[menuRow][0])[2]);
                            } else if (menuMode == 1) {
                                for (int i = 0; i < GameView.heroes.length; i++) {
                                    InventoryScreen.addEntryCurrent(InventoryScreen.getEntryValue(i), DataTables.getItemRow(DataTables.itemSlots[menuRow][0])[2]);
                                }
                            } else if (menuMode == 2) {
                                InventoryScreen.addEntryCurrent(InventoryScreen.getEntryValue(menuColumn),
                                        DataTables.getItemRow(DataTables.itemSlots[menuRow][0])[2]);
                                GameView.heroes[menuColumn].setState((byte) 4);
                            } else if (menuMode == 4) {
                                // Mode 4 adds energy to a partner, capped at its maxEnergy; for
                                // hero 0 it goes through addProgress.
                                if (menuColumn != 0) {
                                    short value = DataTables.getItemRow(DataTables.itemSlots[menuRow][0])[2];
                                    GameView.heroes[menuColumn].energy += value;
                                    if (GameView.heroes[menuColumn].energy >= GameView.heroes[menuColumn].maxEnergy) {
                                        GameView.heroes[menuColumn].energy = GameView.heroes[menuColumn].maxEnergy;
                                    }
                                } else {
                                    GameView.heroes[menuColumn].addProgress(DataTables.getItemRow(DataTables.itemSlots[menuRow][0])[2]);
                                }
                            }
                            // One unit of the item is used up after its effect, and the menu
                            // returns to the top of the list.
                            DataTables.getInstance().removeItem(DataTables.itemSlots[menuRow][0], (short) 1);
                            menuRow = 0;
                            menuColumn = -1;
                            scrollOffset = 0;
                            scrollRow = 0;
                        }
                        if (GameView.takeKey(18)) {
                            menuColumn = -1;
                        }
                        return;
                    }
                    // On the enemy status tab only tab switching and closing with key 18 apply.
                    if (GameView.takeKey(10) || GameView.takeKey(4)) {
                        menuTab--;
                        if (menuTab < 0) {
                            menuTab = 1;
                        }
                        menuRow = 0;
                        scrollOffset = 0;
                        scrollRow = 0;
                    }
                    if (GameView.takeKey(12) || GameView.takeKey(6)) {
                        menuTab++;
                        if (menuTab > 1) {
                            menuTab = 0;
                        }
                        menuRow = 0;
                        scrollOffset = 0;
                        scrollRow = 0;
                    }
                    if (GameView.takeKey(18)) {
                        menuTab = 0;
                        menuRow = 0;
                        menuColumn = -1;
                        scrollOffset = 0;
                        scrollRow = 0;
                        exitRequested = false;
                        selectAllActors();
                        setState(previousState);
                    }
                    return;
                case 20:
                    // Waits until paint reports the result animation as finished. Keys are then
                    // cleared every frame, so only a fresh confirm or key 17 collects the loot.
                    if (panelReadyFlag) {
                        if (GameView.confirmPressed() || GameView.takeKey(17)) {
                            phase = 0;
                            if (lootTable != null) {
                                // Money is added to DataTables.counter and clamped: a counter of
                                // 980 plus 50 with a maxValue of 1000 stays at 1000. Items with a
                                // count above 0 are then added.
                                setScrollOffset(DataTables.counter + lootTable[0][1]);
                                for (int i = 1; i < lootTable.length; i++) {
                                    if (lootTable[i][1] > 0) {
                                        DataTables.getInstance().addItem(lootTable[i][0], lootTable[i][1]);
                                    }
                                }
                            }
                            timer = 0;
                            panelOffset = 0;
                            panelReadyFlag = false;
                            GameView.battleState = 6;
                        }
                        GameView.resetKeys();
                    }
                    break;
                case 21:
                    // The first tip closes on any of keys 4, 6, 10 or 12, read with pollKey rather
                    // than takeKey.
                    if (GameView.battleState == 5 && showItemTip
                            && (GameView.pollKey(10) || GameView.pollKey(4) || GameView.pollKey(12) || GameView.pollKey(6))) {
                        showItemTip = false;
                        resetMessage();
                    }
                    if (menuChoice == 1) {
                        if (showEnemyTip && GameView.confirmPressed()) {
                            showEnemyTip = false;
                            resetMessage();
                        }
                        return;
                    }
                    break;
                case 22:
                    // Tip 2 closes only by actually firing hero 1's skill with key 2, under the
                    // same conditions as in normal play.
                    if (menuChoice == 2) {
                        if (GameView.takeKey(2) && GameView.heroes[1].hp > 0 && GameView.heroes[1].energy >= GameView.heroes[1].maxEnergy && state != 12
                                && !waitingForSkill) {
                            if (GameView.heroes[1].state != 11 && !GameView.heroes[1].paused) {
                                resetMessage();
                                menuChoice = -1;
                                showGaugeTip = false;
                                GameView.heroes[1].moveIndex = 0;
                                pendingTurn = true;
                                startItemUse((short) 1, (byte) 12, -1);
                            }
                        }
                    }
                    if (menuChoice == 3) {
                        // Using the highlighted partner skill dismisses the matching tip and
                        // starts the skill exactly as in normal play. It is the last tip, so the
                        // scripted battle goes on as a normal one.
                        if (!pendingTurn && GameView.takeKey(3) && GameView.heroes[2].hp > 0 && GameView.heroes[2].energy >= GameView.heroes[2].maxEnergy
                                && state != 12 && !waitingForSkill && !GameView.heroes[2].paused) {
                            resetMessage();
                            selectAllActors();
                            showOldMasterTip = false;
                            menuChoice = -1;
                            keepStats = false;
                            GameView.heroes[2].moveIndex = 0;
                            pendingTurn = true;
                            startItemUse((short) 2, (byte) 12, -1);
                        }
                        return;
                    }
                    break;
                case 23:
                    if (GameView.battleState == 5) {
                        // The flee tip closes on confirm, and the rest of the input is skipped
                        // while this state runs during battleState 5.
                        if (showFleeTip && GameView.confirmPressed()) {
                            showFleeTip = false;
                            resetMessage();
                        }
                        return;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new StringBuffer().append("fire Tick====>").append(ex.toString()).toString();
        }
    }

    /**
     * Prepares a battle: wraps the pending tips, rolls the loot and allocates the bar arrays.
     */
    public final void loadTexts() {
        // Rebuilds skillReady for the new party before the battle starts.
        updateAutoFlags();
        if (showItemTip) {
            // Only tips still pending are wrapped, each to a width of 11 characters; the others
            // keep their earlier arrays or null.
            wrappedUseItem = ShopScreen.wrapTextByFont(tipUseItem, GameView.charWidth * 11);
        }
        if (showEnemyTip) {
            wrappedEnemyStatus = ShopScreen.wrapTextByFont(tipEnemyStatus, GameView.charWidth * 11);
        }
        if (showGaugeTip) {
            wrappedMartialGauge = ShopScreen.wrapTextByFont(tipMartialGauge, GameView.charWidth * 11);
        }
        if (showOldMasterTip) {
            wrappedOldMaster = ShopScreen.wrapTextByFont(tipOldMaster, GameView.charWidth * 11);
        }
        if (showComboTip) {
            wrappedCombo = ShopScreen.wrapTextByFont(tipCombo, GameView.charWidth * 11);
        }
        if (showDirectionTip) {
            wrappedKeyDirection = ShopScreen.wrapTextByFont(tipKeyDirection, GameView.charWidth * 11);
        }
        if (showFleeTip) {
            wrappedFlee = ShopScreen.wrapTextByFont(tipFlee, GameView.charWidth * 11);
        }

        // Loot is only rolled when every enemy has a drop table
        short index = 0;
        // Loot is rolled only if every enemy type has a drop table id of 0 or more. Otherwise
        // lootTable is left empty: no money and no items.
        lootTable = new short[1][2];
        // The first pass checks each enemy's drop table id in column 9 of enemyData and stops at
        // the first negative one. The roll in the second pass runs only when every enemy passed.
        while (true) {
            if (index >= partners.length) {
                for (short i = 0; i < partners.length; i++) {
                    short row = Fighter.findIndex(partners[i].kind);
                    short dropId = DataTables.enemyData[row][9];
                    // Adds half of the randomRange result over columns 1 and 2 of the enemy's drop
                    // row to the money.
                    lootTable[0][1] += (short) MathUtil2.randomRange(DataTables.dropData[findDropRow(dropId)][1], DataTables.dropData[findDropRow(dropId)][2]) / 2;
                    // From column 3 the drop row holds pairs of item id and chance. A -1 in either
                    // place skips the pair, and the item drops when randomInt(100) is below the
                    // chance.
                    for (short k = 3; k < DataTables.dropData[findDropRow(dropId)].length; k += 2) {
                        if (DataTables.dropData[findDropRow(dropId)][k] != -1 && DataTables.dropData[findDropRow(dropId)][k + 1] != -1
                                && MathUtil2.randomInt(100) < DataTables.dropData[findDropRow(dropId)][k + 1]) {
                            short itemId = DataTables.dropData[findDropRow(dropId)][k];
                            short foundRow = 0;
                            // Merges drops of the same id: two enemies each dropping item 7 leave
                            // one row of {7, 2}, and a new id is appended as {id, 1}.
                            while (true) {
                                if (foundRow >= lootTable.length) {
                                    short[] newRow = {itemId, 1};
                                    lootTable = MathUtil2.appendRow(lootTable, (short) lootTable.length, newRow);
                                    break;
                                }
                                if (lootTable[foundRow][0] == itemId) {
                                    lootTable[foundRow][1]++;
                                    break;
                                }
                                foundRow++;
                            }
                        }
                    }
                }
                break;
            }
            short row = Fighter.findIndex(partners[index].kind);
            if (DataTables.enemyData[row][9] < 0) {
                break;
            }
            index++;
        }
        // Restarts the level-up panel animation and the result screen gate for this battle.
        waveCount = 10;
        panelSlide = -GameView.screenWidth;
        panelReadyFlag = false;
        // The map's pixel buffer is allocated once per battle and released in reset().
        if (FireMap.getInstance().pixels == null) {
            FireMap.getInstance().pixels = new int[FireMap.getInstance().viewWidth * FireMap.getInstance().viewHeight];
        }
        playerBarWidths = new short[GameView.heroes.length];
        partnerBarWidths = new short[partners.length];
        hpBars = new short[GameView.heroes.length];
        mpBars = new short[GameView.heroes.length];
    }

    /**
     * Marks which combo options are available for the current party.
     */
    private void updateAutoFlags() {
        // Every option starts as available, and the first one is withdrawn if slot 3 is inactive.
        int idx = 0;
        while (idx < skillReady.length) {
            skillReady[idx] = 1;
            idx++;
        }
        if (skillSlots[3][1] < 0) {
            skillReady[0] = -1;
        }
        idx = 0;
        // Entry 1 is set to -1 in both branches, so after this call the slot 4 option is never
        // offered. With two or fewer heroes, entry 3 for hero 2 is withdrawn too.
        while (idx < skillReady.length) {
            if (GameView.heroes.length > 2) {
                if (idx == 1) {
                    skillReady[idx] = -1;
                }
            } else {
                if (idx == 1 || idx == 3) {
                    skillReady[idx] = -1;
                }
            }
            idx++;
        }
    }

    /**
     * @return true when no combo option is left
     */
    private boolean allAutoDone() {
        // Lets tick speed the combo countdown up to 10 per frame once every offered option has
        // been used.
        for (int i = 0; i < skillReady.length; i++) {
            if (skillReady[i] > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts timer up and reports when it has passed limit.
     */
    private static boolean waitTicks(int limit) {
        // Compares before counting, so waitTicks(n) first returns true on call n + 1. The static
        // timer is shared by all waits, so each finished wait must reset it.
        return timer++ >= limit;
    }

    /**
     * Hides all heroes except keep, and all enemies.
     */
    private static void deselectActors(int keep, int unused) {
        // keep is a hero index, and every enemy is hidden regardless of the arguments.
        for (byte i = 0; i < GameView.heroes.length; i++) {
            if (i != keep) {
                GameView.heroes[i].visible = false;
            }
        }
        for (byte k = 0; k < partners.length; k++) {
            if (k != -1) {
                partners[k].visible = false;
            }
        }
    }

    /**
     * Makes all heroes and enemies visible.
     */
    public static void selectAllActors() {
        for (byte i = 0; i < GameView.heroes.length; i++) {
            GameView.heroes[i].visible = true;
        }
        for (byte k = 0; k < partners.length; k++) {
            partners[k].visible = true;
        }
    }

    /**
     * Releases the battle data and resets the heroes after a battle.
     */
    public final void reset() {
        // Drops each hero's sprite parts and returns its battle fields to their idle values. The
        // sprites have to be loaded again before the heroes can fight.
        if (GameView.heroes != null) {
            for (int i = 0; i < GameView.heroes.length; i++) {
                Character actor = GameView.heroes[i];
                for (int j = 0; j < actor.spriteParts.length; j++) {
                    actor.spriteParts[j] = null;
                }
                actor.visible = true;
                actor.mode = -1;
                actor.isDying = false;
                actor.wasHit = false;
                actor.targetSlot = 0;
                actor.subState = 0;
                actor.subMode = 0;
                actor.stepCount = 0;
                actor.state = -1;
                actor.lastState = -1;
                actor.attackType = 0;
                actor.frameCounter = 0;
                actor.frameDelay = 0;
                actor.idleCounter = 0;
                actor.locked = false;
                actor.canAct = true;
                actor.moveIndex = 0;
                actor.comboStage = 0;
                actor.paused = false;
            }
        }
        // Once the direction tip has been answered, the partner tutorial is marked done for later
        // battles.
        if (!partnerTipUsed) {
            tutorialPending = false;
            GameView.hero.selectAnimation();
        }
        FireMap.getInstance().pixels = null;
        partners = null;
        playerBarWidths = null;
        partnerBarWidths = null;
        hpBars = null;
        mpBars = null;
        aoyiActive = false;
        focusIndex = 0;
        timer = 0;
        energy = 0;
        actorIndex = -1;
        textLines = 0;
        animTick = 0;
        FireMap.fadeStep = 0;
        selectedSkillId = 0;
        comboCount = 0;
        bestCombo = 0;
        pendingDamage = 0;
        busy = false;
        waitingForSkill = false;
        skillPending = false;
        pendingTurn = false;
        subPhase = 0;
        keepStats = false;
        // Fallen partners come back with 1 hp; hero 0 is left as it is.
        for (int i = 0; i < GameView.heroes.length; i++) {
            if (GameView.heroes[i].hp <= 0 && i != 0) {
                GameView.heroes[i].hp = 1;
            }
        }
        energyFull = false;
        // A state of -1 matches no case in paint or tick, so nothing battle-specific runs until a
        // new state is set.
        state = -1;
        previousState = -1;
        phase = 0;
    }

    /**
     * An empty partners array counts as no active enemy, so tick treats it as a victory.
     */
    private static boolean noneActive() {
        for (int i = 0; i < partners.length; i++) {
            if (partners[i].active) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds amount only when heroHp is positive. A full gauge stays at 100 and sets energyFull, which
     * opens the combo screen on the next tick.
     */
    public static void addEnergy(int amount, int heroHp) {
        if (heroHp > 0) {
            // Negative amounts drain the gauge down to 0. For example, 95 + 10 gives 100 and sets
            // energyFull, which tick turns into the combo screen.
            if ((energy += amount) < 0) {
                energy = 0;
            }
            if (energy >= 100) {
                energyFull = true;
                energy = 100;
            }
        }
    }

    public static short getSkillCooldown(short caster) {
        short cooldown = 0;
        // Column 6 of the hero's skill row in skillData; a hero with no skill id of 0 or above
        // gets 0.
        if (GameView.heroes[caster].getSkillId() >= 0) {
            cooldown = DataTables.skillData[Character.findSkillRow(GameView.heroes[caster].getSkillId())][6];
        }
        return cooldown;
    }

    public static short getSkillBonus(short heroIndex) {
        short result = 0;
        // Column 3 of the hero's selected power row in aoyiData. While hintLocked is set, kinds 4
        // and 5 get fixed values of 30 and 5 instead.
        if (GameView.heroes[heroIndex].getSelectedSkill() >= 0) {
            result = DataTables.aoyiData[Character.findPowerRow(GameView.heroes[heroIndex].getSelectedSkill())][3];
        }
        if (GameView.heroes[heroIndex].kind == 4 && hintLocked) {
            result = 30;
        }
        if (GameView.heroes[heroIndex].kind == 5 && hintLocked) {
            result = 5;
        }
        return result;
    }

    /**
     * Draws the item list, the hero panels and the item description of the menu.
     */
    private void drawSkillList(Graphics g) {
        // The number of items beyond one page, which drawScrollFrame uses as its scroll range.
        visibleCount = DataTables.countUsed(DataTables.itemSlots) - InventoryScreen.getInstance().depth;
        InventoryScreen.drawScrollFrame(g, 2, 42, 130, 206, visibleCount, scrollOffset);
        int visibleItems = DataTables.countUsed(DataTables.itemSlots);
        // A short list draws every item. Rows are spread over 176 px by InventoryScreen's depth,
        // so a depth of 8 gives 22 px rows.
        if (visibleItems <= InventoryScreen.getInstance().depth) {
            for (int i = 0; i < visibleItems; i++) {
                if (i == menuRow) {
                    InventoryScreen.drawColumn(g, 12, 57 + i * 176 / InventoryScreen.getInstance().depth - 1, 110, GameView.lineHeight + 4);
                    InventoryScreen.drawText(g, DataTables.getItemStrings(DataTables.itemSlots[i][0])[0], 2 + InventoryScreen.capImage.getWidth(),
                            57 + i * 176 / InventoryScreen.getInstance().depth, 0, 16777215);
                    InventoryScreen.drawText(g, "" + DataTables.itemSlots[i][1], 132 - InventoryScreen.capImage.getWidth() - 5,
                            57 + i * 176 / InventoryScreen.getInstance().depth, 24, 16777215);
                } else {
                    InventoryScreen.drawText(g, DataTables.getItemStrings(DataTables.itemSlots[i][0])[0], 2 + InventoryScreen.capImage.getWidth(),
                            57 + i * 176 / InventoryScreen.getInstance().depth, 0, 10916476);
                    InventoryScreen.drawText(g, "" + DataTables.itemSlots[i][1], 132 - InventoryScreen.capImage.getWidth() - 5,
                            57 + i * 176 / InventoryScreen.getInstance().depth, 24, 10916476);
                }
            }
        } else {
            // A long list draws depth rows from scrollOffset, so scrollOffset + depth must not
            // exceed the item count. The selected row is white and the others are drawn in colour
            // 10916476.
            for (int i = scrollOffset; i < InventoryScreen.getInstance().depth + scrollOffset; i++) {
                if (i == menuRow) {
                    InventoryScreen.drawColumn(g, 12, 57 + 176 * (i - scrollOffset) / InventoryScreen.getInstance().depth - 1, 105, GameView.lineHeight + 4);
                    InventoryScreen.drawText(g, DataTables.getItemStrings(DataTables.itemSlots[i][0])[0], 2 + InventoryScreen.capImage.getWidth(),
                            57 + 176 * (i - scrollOffset) / InventoryScreen.getInstance().depth, 0, 16777215);
                    InventoryScreen.drawText(g, "" + DataTables.itemSlots[i][1], 132 - InventoryScreen.capImage.getWidth() - 10,
                            57 + 176 * (i - scrollOffset) / InventoryScreen.getInstance().depth, 24, 16777215);
                } else {
                    InventoryScreen.drawText(g, DataTables.getItemStrings(DataTables.itemSlots[i][0])[0], 2 + InventoryScreen.capImage.getWidth(),
                            57 + 176 * (i - scrollOffset) / InventoryScreen.getInstance().depth, 0, 10916476);
                    InventoryScreen.drawText(g, "" + DataTables.itemSlots[i][1], 132 - InventoryScreen.capImage.getWidth() - 10,
                            57 + 176 * (i - scrollOffset) / InventoryScreen.getInstance().depth, 24, 10916476);
                }
            }
        }
        // One target panel per hero, 69 px apart from y 42; getEntryValue maps each hero index to
        // its entry.
        for (int i = 0; i < GameView.heroes.length; i++) {
            drawSlotPanel(g, 134, 42 + i * 69, 104, 67, InventoryScreen.getEntryValue(i), i);
        }
        drawDescription(g, 2, 250, GameView.screenWidth - 4, 50);
    }

    /**
     * Draws the enemy status tab of the menu, two enemies per row.
     */
    private static void drawTeamStatus(Graphics g) {
        InventoryScreen.drawDarkPanel(g, 2, 42, GameView.screenWidth - 4, 226);
        for (int i = 0; i < partners.length; i++) {
            int yOffset;
            // Kind 54 is drawn 20 px lower than other enemies. Enemies 0 and 1 fill the top row,
            // 110 px apart, and enemies 2 and 3 the bottom row.
            if (partners[i].kind == 54) {
                yOffset = 20;
            } else {
                yOffset = 0;
            }
            if (i < 2) {
                InventoryScreen.drawText(g, Fighter.getName(partners[i].kind), 50 + i * 110, 55, 0, -1);
                InventoryScreen.drawText(g, "等级 " + partners[i].level, 15 + i * 110, 135, 0, -1);
                partners[i].drawFrame(g, partners[i].walkFrame, 70 + i * 110, yOffset + 120, true, false);
                partners[i].drawHpBar(g, 60 + i * 110, 140, 52, 6, partners[i].hp, partners[i].getMaxHp());
            }
            if (i > 1) {
                InventoryScreen.drawText(g, Fighter.getName(partners[i].kind), 50 + 110 * (i - 2), 158, 0, -1);
                InventoryScreen.drawText(g, "等级 " + partners[i].level, 15 + 110 * (i - 2), 245, 0, -1);
                partners[i].drawFrame(g, partners[i].walkFrame, 70 + 110 * (i - 2), yOffset + 230, true, false);
                partners[i].drawHpBar(g, 60 + 110 * (i - 2), 250, 52, 6, partners[i].hp, partners[i].getMaxHp());
            }
        }
    }

    private void drawDescription(Graphics g, int x, int y, int w, int h) {
        // The description of the item at menuRow is wrapped to 13 characters per line and drawn 16
        // px apart; an empty list shows a fallback text.
        InventoryScreen.drawFrame(g, 2, 250, w, 50, false);
        InventoryScreen.drawText(g, "说明：", 17, 260, 0, 16777215);
        if (DataTables.countUsed(DataTables.itemSlots) > 0) {
            String[] lines = InventoryScreen.splitText(DataTables.getItemStrings(DataTables.itemSlots[menuRow][0])[1], GameView.charWidth * 13);
            for (int i = 0; i < lines.length; i++) {
                InventoryScreen.drawText(g, lines[i], 17 + GameView.charWidth * 3, 260 + (i << 4), 0, 16777215);
            }
            return;
        }
        InventoryScreen.drawText(g, "无！", 17 + GameView.charWidth * 3, 260, 0, 16777215);
    }

    /**
     * Draws one hero panel of the item menu; the selected target blinks.
     */
    private void drawSlotPanel(Graphics g, int x, int y, int w, int h, int entry, int slotIndex) {
        InventoryScreen.drawFrame(g, 134, y, 104, 67, false);
        // In mode 1 every panel blinks, because the item serves the whole party; the other modes
        // blink only the chosen target.
        if (menuMode == 0) {
            if (slotIndex == menuColumn && InventoryScreen.isBlinkOn(InventoryScreen.blinkFrame, 2)) {
                InventoryScreen.drawFrame(g, 134, y, 104, 67, true);
            }
        } else if (menuMode == 1) {
            if (InventoryScreen.isBlinkOn(InventoryScreen.blinkFrame, 2)) {
                InventoryScreen.drawFrame(g, 134, y, 104, 67, true);
            }
        } else if (menuMode == 2) {
            if (slotIndex == menuColumn && InventoryScreen.isBlinkOn(InventoryScreen.blinkFrame, 2)) {
                InventoryScreen.drawFrame(g, 134, y, 104, 67, true);
            }
        } else if (menuMode == 4 && slotIndex == menuColumn && InventoryScreen.isBlinkOn(InventoryScreen.blinkFrame, 2)) {
            InventoryScreen.drawFrame(g, 134, y, 104, 67, true);
        }
        Image icon = null;
        Image slotIcon = null;
        int stat = InventoryScreen.getEntryStat(entry);
        int curEntry = InventoryScreen.getEntryCurrent(entry);
        int maxEntry = InventoryScreen.getEntryMax(entry);
        switch (entry) {
            case 0:
                // Entry 0 switches its image once GameView.instance.flags[0] reaches 37.
                if (GameView.instance.flags[0] < 37) {
                    icon = InventoryScreen.mzGzz;
                } else {
                    icon = InventoryScreen.mzSpt;
                }
                slotIcon = InventoryScreen.bodyIcon;
                break;
            case 1:
                icon = InventoryScreen.mzXyk;
                slotIcon = InventoryScreen.amuletIcon;
                break;
            case 2:
                icon = InventoryScreen.armorIcon;
                slotIcon = InventoryScreen.helmetIcon;
                break;
            case 3:
                icon = InventoryScreen.bootIcon;
                slotIcon = InventoryScreen.beltIcon;
                break;
            case 4:
                icon = InventoryScreen.slotImageG;
                slotIcon = InventoryScreen.helmetIcon;
                break;
            case 5:
                icon = InventoryScreen.slotImageF;
                slotIcon = InventoryScreen.beltIcon;
                break;
            default:
                break;
        }
        g.drawImage(slotIcon, 134 + InventoryScreen.capImage.getWidth() - 3, y + 67 - 9 - InventoryScreen.barFull.getHeight(), 36);
        g.drawImage(icon, 238 - InventoryScreen.capImage.getWidth(), y + InventoryScreen.capImage.getHeight(), 24);
        g.drawImage(InventoryScreen.attrIcon, 213, y + InventoryScreen.capImage.getHeight() + icon.getHeight() + 2, 24);
        InventoryScreen.drawNumber(g, InventoryScreen.iconSheet, stat, 230, y + InventoryScreen.capImage.getHeight() + icon.getHeight() + 2, 10);
        g.drawImage(InventoryScreen.barFull, 134 + InventoryScreen.capImage.getWidth(), y + 67 - 9, 36);
        // The clip width is the current share of the bar minus 2 px: 50 of 100 on a 60 px bar
        // gives 28 px. A maximum of 0 would divide by zero and abort the frame.
        g.setClip(134 + InventoryScreen.capImage.getWidth() + 1, y + 67 - 9 - InventoryScreen.barFull.getHeight(),
                curEntry * InventoryScreen.barFull.getWidth() / maxEntry - 2, 5);
        for (int i = 0; i <= InventoryScreen.barFull.getWidth() / InventoryScreen.barSegment.getWidth(); i++) {
            g.drawImage(InventoryScreen.barSegment, 134 + InventoryScreen.capImage.getWidth() + i * InventoryScreen.barSegment.getWidth(),
                    y + 67 - 9 - InventoryScreen.barFull.getHeight(), 0);
        }
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        // Draws the maximum first, then the separator and the current value to its left, shifted
        // by (digits of max + 1) × 5 px.
        InventoryScreen.drawNumber(g, InventoryScreen.digitImage, maxEntry, 238 - InventoryScreen.capImage.getWidth() - 2,
                y + 67 - 9 - InventoryScreen.barFull.getHeight() - InventoryScreen.digitImage.getHeight(), 12);
        MathUtil2.drawRegion(50, 0, 5, 7, 238 - InventoryScreen.capImage.getWidth() - 2 - (digitCount(maxEntry) + 1) * 5,
                y + 67 - 9 - InventoryScreen.barFull.getHeight() - InventoryScreen.digitImage.getHeight(), g, InventoryScreen.digitImage, 0, 0);
        InventoryScreen.drawNumber(g, InventoryScreen.digitImage, curEntry, 238 - InventoryScreen.capImage.getWidth() - 2 - (digitCount(maxEntry) + 1) * 5,
                y + 67 - 9 - InventoryScreen.barFull.getHeight() - InventoryScreen.digitImage.getHeight(), 12);
    }

    /**
     * Draws the tab header of the menu.
     */
    private void drawTabs(Graphics g, int x, int y, int w, int h) {
        InventoryScreen.drawAltFrame(g, 2, 2, w, 37);
        MathUtil2.drawTransformed(g, InventoryScreen.headerImage, 12, 2 + (37 - InventoryScreen.headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_LEFT);
        MathUtil2.drawTransformed(g, InventoryScreen.headerImage, w + 2 - 10 - InventoryScreen.headerImage.getWidth(),
                2 + (37 - InventoryScreen.headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_RIGHT);
        // Tabs are spaced at (w - 10) × (i + 1) / (tabs + 1). With w 236 and two tabs the names
        // are centred at x 82 and 157.
        for (int i = 0; i < tabNames.length; i++) {
            if (i == menuTab) {
                InventoryScreen.drawColumn(g, -4 + (w - 10) * (i + 1) / (tabNames.length + 1) - GameView.charWidth * 3 / 2, 11, GameView.charWidth * 5, 19);
                InventoryScreen.drawText(g, tabNames[i], 7 + (w - 10) * (i + 1) / (tabNames.length + 1), 13, 17, 16777215);
                InventoryScreen.drawText(g, tabNames[i], 7 + (w - 10) * (i + 1) / (tabNames.length + 1), 13, 17, 16777215);
            } else {
                InventoryScreen.drawText(g, tabNames[i], 7 + (w - 10) * (i + 1) / (tabNames.length + 1), 13, 17, 10916476);
                InventoryScreen.drawText(g, tabNames[i], 7 + (w - 10) * (i + 1) / (tabNames.length + 1), 13, 17, 10916476);
            }
        }
    }

    /**
     * Finds the dropData row of a drop table id, -1 if none.
     */
    private static int findDropRow(int dropId) {
        // Keeps the last matching row. A missing id returns -1, and the roll in loadTexts then
        // throws when it indexes dropData.
        int result = -1;
        for (int i = 0; i < DataTables.dropData.length; i++) {
            if (DataTables.dropData[i][0] == dropId) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Sets DataTables.counter, clamped to 0..DataTables.maxValue.
     */
    public static void setScrollOffset(int value) {
        // Clamps to the range 0 to maxValue, so a negative value becomes 0.
        DataTables.counter = value;
        if (value > DataTables.maxValue) {
            DataTables.counter = DataTables.maxValue;
        }
        if (DataTables.counter < 0) {
            DataTables.counter = 0;
        }
    }

    /**
     * Experience reward of the battle, reduced when the hero outlevels the enemies.
     */
    private int computeAttack() {
        // Sums column 14 of each enemy's enemyData row and scales by how far the hero's level
        // exceeds the first enemy's. A gap of 3 keeps 70 %, 4 keeps 30 % (95 gives 28), and 5 or
        // more gives one point per enemy. Purchase flag 2 equal to 1 doubles the result.
        int totalAtk = 0;
        for (int idx = 0; idx < partners.length; idx++) {
            totalAtk += DataTables.enemyData[findEnemyRow(partners[idx].kind)][14];
        }
        int result;
        if (GameView.hero.level - partners[0].level == 3) {
            result = totalAtk * 7 / 10;
        } else if (GameView.hero.level - partners[0].level == 4) {
            result = totalAtk * 3 / 10;
        } else if (GameView.hero.level - partners[0].level >= 5) {
            result = partners.length;
        } else {
            result = totalAtk;
        }
        if (ShopScreen.purchaseFlags[2] == 1) {
            result <<= 1;
        }
        return result;
    }

    /**
     * Sums column 15 with no level scaling; the result is awarded once in state 1 and shown in the
     * right result column.
     */
    private int computeDefense() {
        int totalDef = 0;
        for (int idx = 0; idx < partners.length; idx++) {
            totalDef += DataTables.enemyData[findEnemyRow(partners[idx].kind)][15];
        }
        return totalDef;
    }

    /**
     * Adds experience to every living hero.
     */
    private static void addEntryCurrentTotal(int amount) {
        // Each living hero receives the full amount; it is not split across the party.
        for (int i = 0; i < GameView.heroes.length; i++) {
            if (GameView.heroes[i].hp > 0) {
                GameView.heroes[i].experience += amount;
            }
        }
    }

    /**
     * Levels up heroes one level per call; a hero is done once no level is pending.
     */
    private static void advanceTurn() {
        // Each call raises a ready hero by one level: it pays getMaxExp(), gains a level and
        // refills hp. A hero that is still ready afterwards is left unmarked and goes on next
        // frame; a hero with no level to gain is marked done at once without wasHit.
        for (int i = 0; i < GameView.heroes.length; i++) {
            if (GameView.heroes[i].isLevelReady()) {
                GameView.heroes[i].experience -= GameView.heroes[i].getMaxExp();
                GameView.heroes[i].level++;
                GameView.heroes[i].hp = GameView.heroes[i].getMaxHp();
                if (GameView.heroes[i].isLevelReady()) {
                    continue;
                }
                GameView.heroes[i].wasHit = true;
            }
            GameView.heroes[i].isDying = true;
        }
    }

    /**
     * True once advanceTurn has marked every hero done through isDying, which ends the level-up
     * phase.
     */
    private static boolean allReady() {
        for (int i = 0; i < GameView.heroes.length; i++) {
            if (!GameView.heroes[i].isDying) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the enemyData row of an enemy type, -1 if none.
     */
    private static short findEnemyRow(short stateId) {
        // Keeps the last matching row and returns -1 when the kind is missing.
        short index = -1;
        for (short i = 0; i < DataTables.enemyData.length; i++) {
            if (DataTables.enemyData[i][0] == stateId) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Draws tutorial tip type (0-6) in a box that grows in from the center.
     */
    private void drawMessage(Graphics g, int type) {
        String[] wrapped = null;
        // The wrapped array decides only whether the tip is drawn and how tall its box is; the
        // text itself is split again below at the box width.
        switch (type) {
            case 0:
                wrapped = wrappedUseItem;
                break;
            case 1:
                wrapped = wrappedEnemyStatus;
                break;
            case 2:
                wrapped = wrappedMartialGauge;
                break;
            case 3:
                wrapped = wrappedOldMaster;
                break;
            case 4:
                wrapped = wrappedCombo;
                break;
            case 5:
                wrapped = wrappedKeyDirection;
                break;
            case 6:
                wrapped = wrappedFlee;
                break;
            default:
                break;
        }
        if (wrapped != null) {
            int drawY = GameView.screenHeight / 2 - 60;
            int drawW = GameView.screenWidth - 60;
            int drawH = (GameView.lineHeight + 5) * wrapped.length + 50;
            String message = "";
            switch (type) {
                case 0:
                    message = tipUseItem;
                    break;
                case 1:
                    message = tipEnemyStatus;
                    break;
                case 2:
                    message = tipMartialGauge;
                    break;
                case 3:
                    message = tipOldMaster;
                    break;
                case 4:
                    message = tipCombo;
                    break;
                case 5:
                    message = tipKeyDirection;
                    break;
                case 6:
                    message = tipFlee;
                    break;
                default:
                    break;
            }
            // The box grows over three frames: 15 px, then half and then all of drawW. With drawW
            // 180 that gives 15, 90 and 180, and keys are cleared on the first two frames so a
            // held key cannot close a tip that has not opened yet.
            messageOffset = drawW / messageTicks;
            if (messageTicks >= 3) {
                messageOffset = 15;
            }
            // Centred at 30 + drawW / 2, which is half the screen width.
            InventoryScreen.drawPanel(g, 30 + drawW / 2 - messageOffset / 2, drawY, messageOffset, drawH);
            if (messageTicks > 1) {
                messageTicks--;
                GameView.resetKeys();
                return;
            }
            String[] strLines = InventoryScreen.splitText(message, drawW - GameView.charWidth * 3);
            // The prompt blinks on frames where frameCounter % 3 equals 1. Tips 0 and 1 have an
            // empty prompt, and their body text blinks in red below instead.
            if (GameView.frameCounter % 3 == 1) {
                // Blinking key prompt
                String prompt = "";
                switch (type) {
                    case 0:
                        prompt = "";
                        break;
                    case 1:
                        prompt = "";
                        break;
                    case 2:
                        prompt = "按2键";
                        break;
                    case 3:
                        prompt = "按3键";
                        break;
                    case 4:
                        prompt = "按方向下键（或8键）";
                        break;
                    case 5:
                        prompt = "按右方向键（或6键）";
                        break;
                    case 6:
                        prompt = "按5键返回游戏";
                        break;
                    default:
                        break;
                }
                InventoryScreen.drawText(g, prompt, 30 + drawW / 2, drawY + drawH - 30, 17, 16711680);
            }
            for (int i = 0; i < strLines.length; i++) {
                // Tips 2 to 6 draw their body text in black every frame, 10 px higher than the
                // blinking red text of tips 0 and 1.
                if (menuChoice != 0 && menuChoice != 1) {
                    InventoryScreen.drawText(g, strLines[i], 30 + drawW / 2, drawY - 10 + (drawH - 16 * strLines.length) / 2 + (i << 4), 17, 0);
                } else if (GameView.frameCounter % 3 == 1) {
                    InventoryScreen.drawText(g, strLines[i], 30 + drawW / 2, drawY + (drawH - 16 * strLines.length) / 2 + (i << 4), 17, 16711680);
                }
            }
        }
    }

    /**
     * Must be called whenever a tip closes, so that the next tip grows in from its first frame.
     */
    private static void resetMessage() {
        messageOffset = 0;
        messageTicks = 3;
    }

    /**
     * Re-enables all tutorial tips.
     */
    public static void resetFlags() {
        // Restores every tutorial tip and lock to its start value, so the scripted battles run
        // again from the beginning.
        menuChoice = -1;
        introDone = true;
        showItemTip = true;
        showEnemyTip = true;
        partnerTipUsed = true;
        showGaugeTip = true;
        showOldMasterTip = true;
        showComboTip = true;
        showDirectionTip = true;
        hintLocked = true;
        showFleeTip = true;
    }

    /**
     * Clears the battle state of heroes and enemies and the battle counters.
     */
    public final void resetState() {
        // Unlike reset(), this keeps partners, the bar arrays and the sprites, does not touch
        // state, and sets GameView.battleState to 0; it also accepts null heroes or enemies.
        if (GameView.heroes != null) {
            for (int i = 0; i < GameView.heroes.length; i++) {
                GameView.heroes[i].mode = -1;
                GameView.heroes[i].state = -1;
            }
        }
        if (partners != null) {
            for (int i = 0; i < partners.length; i++) {
                partners[i].pendingAction = -1;
                partners[i].lastState = -1;
            }
        }
        GameView.battleState = 0;
        menuChoice = -1;
        focusIndex = 0;
        timer = 0;
        energy = 0;
        phase = 0;
        subPhase = 0;
        actorIndex = -1;
        textLines = 0;
        animTick = 0;
        FireMap.fadeStep = 0;
        selectedSkillId = 0;
        comboCount = 0;
        bestCombo = 0;
        pendingDamage = 0;
        busy = false;
        waitingForSkill = false;
        skillPending = false;
        pendingTurn = false;
    }

    /**
     * The argument is not read; the call always sets a four-frame count that state 0 runs down.
     */
    public static void setCountdown(byte loops) {
        pendingStateCode = 4;
    }
}
