/*
 * Drives and draws the in-game menu pages: a seven-tab hub (screenState 99) that opens the item,
 * equipment, meridian, refine, skill, status and quest pages (states 0 to 10), plus a separate
 * save, heal and shop menu (states 20 to 28). update() and handleInput() read keys through
 * GameView.takeKey and GameView.confirmPressed and move the shared static screenState and the
 * cursor fields. paint() and paintMenu() then draw whatever state those calls left, so update
 * pairs with paint for states 0 to 10 and 99, and handleInput pairs with paintMenu for states 20
 * to 28. The data lives in other classes: DataTables holds the inventory slot arrays, item rows,
 * the points pool DataTables.selected and the gold DataTables.counter, and GameView holds the hero
 * objects. The static draw helpers read image fields without null checks, so loadImages must have
 * run before any of them draws.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * getInstance hands out one shared instance, and most layout, cursor and image fields are static,
 * so every caller sees the same page, cursor and images. Most coordinates are fixed numbers laid
 * out for the 240 by 320 size held in screenWidth and screenHeight.
 */
public final class InventoryScreen {
    /**
     * Created on the first getInstance call and then kept for the life of the program.
     */
    private static InventoryScreen instance = null;
    /**
     * This class only ever clears it, when key 18 is taken on the tab hub (state 99). Whatever
     * reads it must watch for the change to false.
     */
    public static boolean loaded = false;
    /**
     * handleInput clears it when key 18 is taken in the shop menu's top level (state 20). This
     * class never sets it to true.
     */
    public static boolean enabled = false;
    /**
     * Used by drawFrame, drawAltFrame, drawSoftKey and the menu painters to restore the
     * full-screen clip and to centre things. drawPanel, drawRepeatedChar and drawFramedPanel use
     * GameView.screenWidth instead.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * Layout unit for text widths. Description boxes wrap at fontSize * 13 = 156 px and the quest
     * detail panel at fontSize * 7 = 84 px, and text after a label is indented by fontSize * 3 =
     * 36 px.
     */
    private static int fontSize = 12;
    /**
     * Height of one text row. Highlight bars are lineHeight + 4 = 16 px tall, and single-row stat
     * boxes 31 px high centre their text with (31 - lineHeight) / 2 = 9 px.
     */
    public static int lineHeight = 12;
    /**
     * Every Image field starts null and is filled by loadImages. A draw helper that reads a field
     * still null throws NullPointerException from the getWidth or getHeight call.
     */
    public static Image roleBiao = null;
    public static Image skillFrameSz = null;
    public static Image panelImage = null;
    public static Image skillFrame = null;
    public static Image worldMap03 = null;
    public static Image worldMap02 = null;
    public static Image roleShadow = null;
    public static Image map07 = null;
    public static Image map08 = null;
    public static Image map06 = null;
    public static Image map06Alt = null;
    public static Image map09 = null;
    private static Image map04 = null;
    public static Image hitNum = null;
    public static Image frameImage = null;
    public static Image dialogKeyLeft = null;
    public static Image bgImage = null;
    public static Image digitImage = null;
    /**
     * drawNumber steps digits from this strip one pixel wider than the cell width. The hub, the
     * shop gold box and the shop dialog use it for DataTables.counter.
     */
    private static Image goldDigitsImage = null;
    public static Image iconSheet = null;
    /**
     * Gets the same one-pixel wider digit spacing in drawNumber as goldDigitsImage. It is used for
     * the points pool DataTables.selected.
     */
    private static Image pointsDigitsImage = null;
    private static Image ayC = null;
    private static Image ayQ = null;
    private static Image aySjkbj = null;
    private static Image aySjkbk = null;
    private static Image ayT = null;
    public static Image ayXzjt = null;
    private static Image jnT = null;
    private static Image barImage = null;
    private static Image ljbT = null;
    public static Image wzAyxz = null;
    public static Image leftArrowIcon = null;
    public static Image boxImage = null;
    public static Image wzHdjq = null;
    private static Image pointsLabelImage = null;
    private static Image barBottomImage = null;
    public static Image attrIcon = null;
    /**
     * Label drawn above the hit point bar on the hub cards and on the status page.
     */
    private static Image barCapLeft = null;
    private static Image goldLabelImage = null;
    public static Image wzYxjs = null;
    public static Image wzZdsl = null;
    public static Image wzZglj = null;
    public static Image wzHdll = null;
    public static Image wzHdjy = null;
    public static Image wzZgsh = null;
    public static Image xdtDwzsd = null;
    public static Image xdtDwzsx = null;
    /**
     * Corner tile of drawPanel. Its height decides how long the side run is and where that run is
     * clipped.
     */
    private static Image frameCornerA = null;
    /**
     * Side tile of drawPanel, stacked down the left edge and mirrored for the right edge.
     */
    private static Image frameEdgeA = null;
    /**
     * Corner tile of drawFrame, drawBluePanel and drawDarkPanel. Its width and height also serve
     * nearly everywhere as the inner margin of a framed box, so changing this image moves most
     * text on every page.
     */
    public static Image capImage = null;
    /**
     * Border tile of drawFrame, turned 90 degrees for the two sides and flipped for the bottom
     * edge.
     */
    public static Image frameEdgeB = null;
    private static Image buttonImage = null;
    public static Image byteIcon = null;
    public static Image xlT = null;
    public static Image zdzAysz = null;
    private static Image zdzRm = null;
    private static Image charIcon = null;
    public static Image zdzZyrj = null;
    public static Image zuoRuanjian = null;
    /**
     * Corner tile of drawAltFrame and drawFramedPanel. It is flipped, mirrored or rotated for the
     * other three corners.
     */
    private static Image altCornerImage = null;
    /**
     * Edge tile of drawAltFrame and drawFramedPanel, turned for the sides and flipped for the
     * bottom.
     */
    private static Image altEdgeImage = null;
    /**
     * Half of a soft-key button. drawSoftKey and drawDownloadKey draw it next to its own mirror
     * image to make one button.
     */
    private static Image softKeyImage = null;
    public static Image mzGzz = null;
    public static Image mzSpt = null;
    public static Image armorIcon = null;
    public static Image mzXyk = null;
    public static Image bootIcon = null;
    public static Image slotImageF = null;
    public static Image slotImageG = null;
    public static Image bodyIcon = null;
    public static Image helmetIcon = null;
    public static Image amuletIcon = null;
    public static Image slotIconBase = null;
    public static Image slotIconWeapon = null;
    public static Image slotIconRing = null;
    public static Image slotIconGem = null;
    public static Image beltIcon = null;
    /**
     * Bar outline. Its width is the full length of every HP or experience fill, and each fill is
     * cut from barSegment by clipping to a fraction of that width.
     */
    public static Image barFull = null;
    /**
     * Fill tile repeated across barFull's width. The clip rectangle set before the loop decides
     * how much of the tiled run shows.
     */
    public static Image barSegment = null;
    /**
     * Header decoration drawn at both ends of tab headers and above and below the scroll tracks of
     * drawScrollFrame.
     */
    public static Image headerImage = null;
    /**
     * Arrow drawn above and below the save-slot lists and on both sides of the volume dialog.
     */
    public static Image arrowImage = null;
    /**
     * Drawn next to a stat value that the highlighted choice would raise. arrowDownIcon marks a
     * value that would fall.
     */
    private static Image arrowUpIcon = null;
    private static Image arrowDownIcon = null;
    /**
     * Marker drawn beside the selected meridian row while it can still be raised. xjtA is drawn
     * for the other rows.
     */
    private static Image borderImage = null;
    private static Image xjtA = null;
    /**
     * Shared across instances because it is static, so a second InventoryScreen would read and
     * change the same page.
     * The menu states run from 20 to 28. Main menu is 20, save slot list 21, heal confirm 22, buy
     * or sell choice 23, buy list 24, sell list 25, buy confirm 26, sell confirm 27 and save
     * confirm 28.
     */
    private static byte screenState = 0;
    /**
     * Rows of [item id, count]. loadEntries, loadEntriesForTab and loadItems set it either to a
     * new array or to a DataTables array itself; in the second case it is the same array object,
     * not a copy.
     */
    private short[][] itemIds = null;
    /**
     * One row per itemIds row. Element 0 is drawn as the name and element 1 is wrapped as the
     * description.
     */
    private String[][] entryLabels = null;
    /**
     * Rows that hold an item, as counted by DataTables.countUsed. loadEntriesForTab adds one for
     * slot tabs 1 and 2 so that the unequip row counts, and countItems uses the full length of the
     * shop row.
     */
    private int itemCount = 0;
    /**
     * Number of party members shown and cycled. Hero indices run from 0 to slotCount - 1 in
     * GameView.heroes.
     */
    public static int slotCount = 1;
    /**
     * drawPanel grows it on each call by a quarter of the panel width until it reaches half that
     * width. This class never resets it.
     */
    private static int widenOffset = 10;
    /**
     * Current strip width in drawTextBlock's opening animation. resetMessageBox sets it to 0.
     */
    private static int openWidth = 0;
    /**
     * Calls left in the opening of drawTextBlock. It counts 3, 2, 1 and then stays at 1 until
     * resetMessageBox sets it back to 3.
     */
    private static int openSteps = 3;
    /**
     * Selected tab (0 to 6) on the hub, state 99, and selected entry (0 to 2) in the shop menu,
     * state 20. drawMenuBackground also reads it to decide whether the left soft key shows.
     */
    public static byte menuIndex = 0;
    /**
     * Means different things per page: the item category on page 0, the hero slot on pages 1-5, and
     * one of two lists on page 6. Every tab entry from state 99 resets it to 0.
     * In the shop and save menu (states 20-28) it is the save slot or the buy or sell choice.
     */
    private static byte lastMode = 0;
    /**
     * Selected row of the current page: the bag row on page 0, the slot (0 to 2) on page 1, the
     * meridian (0 to 2) on page 2, the refine row on page 3, the skill slot (0 to 4) on page 4,
     * the quest row on page 6, and the shop tab (0 to 3) in states 24 to 27.
     */
    private byte categoryIndex = 0;
    /**
     * Second-level cursor: the target party member in state 7, the picker row in state 8 and the
     * shop list row in states 24 to 27.
     */
    private byte itemIndex = 0;
    /**
     * Index of the first visible row of whichever list is open. Because it is static it keeps its
     * value across page changes unless a handler resets it.
     */
    public static int scrollOffset = 0;
    /**
     * List length minus the number of visible rows. It is passed to drawScrollFrame, which draws
     * no track when it is 0 or less.
     */
    private int maxScroll = 0;
    /**
     * Row of the highlight inside the visible window. The key handlers move it together with the
     * selected index so the window scrolls only when the highlight is already at the top or bottom
     * row. The painters highlight by index, not by this field.
     */
    public static int cursorRow = 0;
    /**
     * Visible rows of the bag list on page 0 and of the refine list on page 3.
     */
    public int depth = 7;
    /**
     * Visible rows of the equipment picker in states 1 and 8.
     */
    private int pageSizeOther = 4;
    /**
     * Visible rows of the quest list on page 6.
     */
    private int colCount = 10;
    /**
     * Visible rows of the shop lists in states 24 and 25.
     */
    private int pageSize = 5;
    /**
     * Hundreds digit of the chosen item id, set on page 0. A value of 0 applies the item to one
     * party member and 1 to every member. Item 4001 gives 4001 / 100 % 10 = 0.
     */
    private int focus = -1;
    /**
     * Hero whose getters supply the stat boxes on pages 1, 2, 3 and 5. It is set from
     * GameView.heroes[lastMode] whenever the shown hero changes.
     */
    private static Character player;
    /**
     * True while the toggle message for item 4203 is showing on page 0. The page then reacts to no
     * other input until the message is closed.
     */
    private static boolean ready;
    /**
     * Hub tab labels. Their count sets the wrap of menuIndex and the spacing of the hub list.
     */
    private String[] itemTabs = {"物品", "装备", "经脉", "精炼", "武功", "状态", "事件"};
    /**
     * Runs parallel to itemTabs. The hint of the selected tab is shown in the hub's bottom box.
     */
    private String[] tabHints = {"查看并使用所得物品。", "查看并装备所得的物品。", "消耗一定的历练值来提升人物属性。", "消耗一定的历练值来提升武器的属性。", "查询当前人物的武功。", "查询当前人物属性。", "查询当前任务信息。"};
    /**
     * Category tabs of page 0. lastMode wraps over this length, and loadEntries maps each index to
     * one DataTables array.
     */
    private String[] itemCategories = {"道具", "武器", "防御", "饰品", "其他"};
    /**
     * Hints for meridian rows 0 to 2. drawPulseDescription appends the upgrade cost to the end of
     * each.
     */
    private String[] skillHints = {"可提升防御、内功。\n升级消耗历练  ", "可提升体力、攻击。\n升级消耗历练  ", "可提升暴击、幸运。\n升级消耗历练  "};
    /**
     * Task rows of [title, intro, hint]. buildVisibleIndices stores row numbers from this table in
     * cache, and GameView flag i maps to row i - 1.
     */
    private String[][] dialogOptions = {
        {"张清瞭的信", "张清瞭暗恋白大侠很长时间了，可却是单相思，去帮帮她吧！", "将张清瞭的信交给白大侠！"},
        {"支线2", "简介2", "提示2"},
        {"支线3", "简介3", "提示3"},
        {"支线4", "简介4", "提示4"},
        {"支线5", "简介5", "提示5"}
    };
    /**
     * Rows of the quest list. In task mode it holds dialogOptions row numbers; in story mode only
     * its length matters and the story rows are read by position.
     */
    private int[] cache = null;
    /**
     * Save slots are 1..pageCount in GameView.slotNames, so lastMode 0 writes slot 1. The
     * list shows three slots at a time, so pageCount - 3 is the deepest scroll. With 4 slots that
     * is 1.
     */
    public int pageCount = 4;
    /**
     * Descriptions for the three shop-menu entries, indexed by menuIndex in state 20.
     */
    private String[] saveHints = {"保存当前游戏进度。", "满血。", "物品买卖。"};
    /**
     * Shop stock by tab. Rows 0 to 3 match categoryNames and are listed in states 24 and 26, and
     * the buy price of each entry is twice one column of its DataTables item row.
     */
    private static short[][] skillIdTable = {
        {4000, 4001, 4002, 4003, 4200, 4201, 4202},
        {3020, 3021, 3022, 3023, 3030, 3031, 3032, 3033, 3040, 3041, 3042, 3043, 3050, 3051, 3052, 3053, 3060, 3061, 3062, 3063, 3070, 3071, 3072, 3073},
        {2020, 2021, 2022, 2023, 2024, 2025, 2026},
        {2121, 2122, 2123, 2124, 2125, 2126, 2127}
    };
    // 提示显示的剩余帧数
    private int cooldownTimer = 0;
    /**
     * Frames left on the not-enough-gold warning of state 26. paintMenu counts it down, and
     * handleInput ignores that state's keys while it is above 0.
     */
    private int goldShortageTimer = 0;
    /**
     * Frames left on the over-capacity warning of state 26. It is counted down and blocks input in
     * the same way as goldShortageTimer.
     */
    private int colIndex = 0;
    /**
     * Shop tab labels. categoryIndex wraps over these four in states 24 and 25.
     */
    private String[] categoryNames = {"道具", "武器", "防御", "饰品"};
    /**
     * Quantity in the buy dialog (26) and the sell dialog (27). It goes back to 1 whenever either
     * dialog closes.
     */
    private int buyQuantity = 1;
    /**
     * Copy of GameView.frameCounter taken by isBlinkOn.
     */
    private static int blinkCounter = 0;
    /**
     * Blink period in frames passed to isBlinkOn. With 3 the highlight shows for 3 frames and then
     * hides for 3.
     */
    public static int blinkFrame = 3;
    /**
     * Descriptions shown under drawMainMenu, indexed by the selected entry.
     */
    private String[] menuItems = {"超级商城。", "继续游戏。", "即时保存。", "读取记录。", "声音设置。", "游戏帮助。", "回主菜单。"};
    /**
     * Rows drawn per page by drawInfoPanel when it scrolls. With 12 rows of 16 px the text block
     * is 192 px tall.
     */
    public static int fontPx = 12;
    public static Image drxc = null;
    public static Image drxt = null;
    public static Image dividerImage = null;
    /**
     * Left cap of the volume bar in drawVolumeBar.
     */
    private static Image sliderCapImage = null;
    private static Image sliderKnobImage = null;
    /**
     * Middle tile repeated along the volume bar track.
     */
    private static Image sliderTileImage = null;
    private static Image xfTiao = null;
    /**
     * Digit strip of 11 cells for the volume value. drawVolumeBar draws its last cell after the
     * digits.
     */
    private static Image sliderThumbImage = null;
    public static Image xfXfxz = null;
    /**
     * End caps of drawProgressBar, with the right cap mirrored.
     */
    private static Image progressCapImage = null;
    /**
     * Middle tile of drawProgressBar's track.
     */
    private static Image descImage = null;
    /**
     * Background image of drawStatusBars; both bars are drawn over it.
     */
    public static Image gotoIcon = null;
    public static Image jnTsa = null;
    private static Image jnTsb = null;
    public static Image kjsz = null;
    public static Image xzhan = null;
    public static Image ljXnum = null;
    public static Image xdtBt = null;
    public static Image taopao = null;
    public static Image jiaxueNum = null;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static InventoryScreen getInstance() {
        if (instance == null) {
            instance = new InventoryScreen();
        }
        return instance;
    }

    // Loads every UI image that is not loaded yet.
    public static void loadImages() {
        if (panelImage == null) {
            panelImage = MathUtil2.loadImage("/ui/skill_kuang_man.gxz");
        }
        if (skillFrameSz == null) {
            skillFrameSz = MathUtil2.loadImage("/ui/skill_kuang_sz.gxz");
        }
        if (slotImageF == null) {
            slotImageF = MathUtil2.loadImage("/ui/mz_lz.gxz");
        }
        if (slotImageG == null) {
            slotImageG = MathUtil2.loadImage("/ui/mz_sn.gxz");
        }
        if (bootIcon == null) {
            bootIcon = MathUtil2.loadImage("/ui/mz_dbsan.gxz");
        }
        if (beltIcon == null) {
            beltIcon = MathUtil2.loadImage("/ui/xtx_dbs.gxz");
        }
        if (wzHdll == null) {
            wzHdll = MathUtil2.loadImage("/ui/wz_hdll.gxz");
        }
        if (wzHdjy == null) {
            wzHdjy = MathUtil2.loadImage("/ui/wz_hdjy.gxz");
        }
        if (map06 == null) {
            map06 = MathUtil2.loadImage("/ui/Map_06.gxz");
        }
        if (roleShadow == null) {
            roleShadow = MathUtil2.loadImage("/ui/RoleYinYing.gxz");
        }
        if (frameImage == null) {
            frameImage = MathUtil2.loadImage("/ui/UI-duihua-ruanjianban.gxz");
        }
        if (dialogKeyLeft == null) {
            dialogKeyLeft = MathUtil2.loadImage("/ui/UI-duihua-zouruanjian .gxz");
        }
        if (bgImage == null) {
            bgImage = MathUtil2.loadImage("/ui/UI-duihua-youruanjian .gxz");
        }
        if (worldMap02 == null) {
            worldMap02 = MathUtil2.loadImage("/worldMap/worldMap02.gxz");
        }
        if (worldMap03 == null) {
            worldMap03 = MathUtil2.loadImage("/worldMap/worldMap03.gxz");
        }
        if (skillFrame == null) {
            skillFrame = MathUtil2.loadImage("/ui/skill_kuang.gxz");
        }
        if (map06Alt == null) {
            map06Alt = MathUtil2.loadImage("/ui/Map_06.gxz");
        }
        if (map09 == null) {
            map09 = MathUtil2.loadImage("/ui/Map_09.gxz");
        }
        if (roleBiao == null) {
            roleBiao = MathUtil2.loadImage("/ui/roleBiao.gxz");
        }
        if (map04 == null) {
            map04 = MathUtil2.loadImage("/ui/Map_04.gxz");
        }
        if (frameImage == null) {
            frameImage = MathUtil2.loadImage("/ui/UI-duihua-ruanjianban.gxz");
        }
        if (hitNum == null) {
            hitNum = MathUtil2.loadImage("/ui/hit_num.gxz");
        }
        if (map09 == null) {
            map09 = MathUtil2.loadImage("/ui/Map_09.gxz");
        }
        if (map07 == null) {
            map07 = MathUtil2.loadImage("/ui/map_07.gxz");
        }
        if (map08 == null) {
            map08 = MathUtil2.loadImage("/ui/map_08.gxz");
        }
        if (digitImage == null) {
            digitImage = MathUtil2.loadImage("/ui/xsz.gxz");
        }
        if (goldDigitsImage == null) {
            goldDigitsImage = MathUtil2.loadImage("/ui/sz_jq.gxz");
        }
        if (iconSheet == null) {
            iconSheet = MathUtil2.loadImage("/ui/sz_dj.gxz");
        }
        if (pointsDigitsImage == null) {
            pointsDigitsImage = MathUtil2.loadImage("/ui/sz_ll.gxz");
        }
        if (ayC == null) {
            ayC = MathUtil2.loadImage("/ui/ay_c.gxz");
        }
        if (ayQ == null) {
            ayQ = MathUtil2.loadImage("/ui/ay_q.gxz");
        }
        if (aySjkbj == null) {
            aySjkbj = MathUtil2.loadImage("/ui/ay_sjkbj.gxz");
        }
        if (aySjkbk == null) {
            aySjkbk = MathUtil2.loadImage("/ui/ay_sjkbk.gxz");
        }
        if (ayT == null) {
            ayT = MathUtil2.loadImage("/ui/ay_t.gxz");
        }
        if (ayXzjt == null) {
            ayXzjt = MathUtil2.loadImage("/ui/ay_xzjt.gxz");
        }
        if (jnT == null) {
            jnT = MathUtil2.loadImage("/ui/jn_t.gxz");
        }
        if (barImage == null) {
            barImage = MathUtil2.loadImage("/ui/ljb_c.gxz");
        }
        if (ljbT == null) {
            ljbT = MathUtil2.loadImage("/ui/ljb_t.gxz");
        }
        if (wzAyxz == null) {
            wzAyxz = MathUtil2.loadImage("/ui/wz_ayxz.gxz");
        }
        if (leftArrowIcon == null) {
            leftArrowIcon = MathUtil2.loadImage("/ui/wz_djts.gxz");
        }
        if (boxImage == null) {
            boxImage = MathUtil2.loadImage("/ui/wz_hddj.gxz");
        }
        if (wzHdjq == null) {
            wzHdjq = MathUtil2.loadImage("/ui/wz_hdjq.gxz");
        }
        if (pointsLabelImage == null) {
            pointsLabelImage = MathUtil2.loadImage("/ui/wz_ll.gxz");
        }
        if (barBottomImage == null) {
            barBottomImage = MathUtil2.loadImage("/ui/wz_jy.gxz");
        }
        if (attrIcon == null) {
            attrIcon = MathUtil2.loadImage("/ui/wz_dj.gxz");
        }
        if (barCapLeft == null) {
            barCapLeft = MathUtil2.loadImage("/ui/wz_sm.gxz");
        }
        if (goldLabelImage == null) {
            goldLabelImage = MathUtil2.loadImage("/ui/wz_jq.gxz");
        }
        if (wzYxjs == null) {
            wzYxjs = MathUtil2.loadImage("/ui/wz_yxjs.gxz");
        }
        if (wzZdsl == null) {
            wzZdsl = MathUtil2.loadImage("/ui/wz_zdsl.gxz");
        }
        if (wzZglj == null) {
            wzZglj = MathUtil2.loadImage("/ui/wz_zglj.gxz");
        }
        if (wzZgsh == null) {
            wzZgsh = MathUtil2.loadImage("/ui/wz_zgsh.gxz");
        }
        if (xdtDwzsd == null) {
            xdtDwzsd = MathUtil2.loadImage("/ui/xdt_dwzsd.gxz");
        }
        if (xdtDwzsx == null) {
            xdtDwzsx = MathUtil2.loadImage("/ui/xdt_dwzsx.gxz");
        }
        if (frameCornerA == null) {
            frameCornerA = MathUtil2.loadImage("/ui/xxb2_bj.gxz");
        }
        if (frameEdgeA == null) {
            frameEdgeA = MathUtil2.loadImage("/ui/xxb2_bk.gxz");
        }
        if (capImage == null) {
            capImage = MathUtil2.loadImage("/ui/xxb_bj.gxz");
        }
        if (frameEdgeB == null) {
            frameEdgeB = MathUtil2.loadImage("/ui/xxb_bk.gxz");
        }
        if (buttonImage == null) {
            buttonImage = MathUtil2.loadImage("/ui/xl_j.gxz");
        }
        if (byteIcon == null) {
            byteIcon = MathUtil2.loadImage("/ui/xl_k.gxz");
        }
        if (xlT == null) {
            xlT = MathUtil2.loadImage("/ui/xl_t.gxz");
        }
        if (zdzAysz == null) {
            zdzAysz = MathUtil2.loadImage("/ui/zdz_aysz.gxz");
        }
        if (zdzRm == null) {
            zdzRm = MathUtil2.loadImage("/ui/zdz_rm.gxz");
        }
        if (charIcon == null) {
            charIcon = MathUtil2.loadImage("/ui/zdz_zdjszst.gxz");
        }
        if (zdzZyrj == null) {
            zdzZyrj = MathUtil2.loadImage("/ui/zdz_zyrj.gxz");
        }
        if (zuoRuanjian == null) {
            zuoRuanjian = MathUtil2.loadImage("/ui/zuoruanjian.gxz");
        }
        if (altEdgeImage == null) {
            altEdgeImage = MathUtil2.loadImage("/ui/dhk_bk.gxz");
        }
        if (altCornerImage == null) {
            altCornerImage = MathUtil2.loadImage("/ui/dhk_bj.gxz");
        }
        if (softKeyImage == null) {
            softKeyImage = MathUtil2.loadImage("/ui/rjb.gxz");
        }
        if (mzGzz == null) {
            mzGzz = MathUtil2.loadImage("/ui/mz_gzz.gxz");
        }
        if (armorIcon == null) {
            armorIcon = MathUtil2.loadImage("/ui/mz_dd.gxz");
        }
        if (bootIcon == null) {
            bootIcon = MathUtil2.loadImage("/ui/mz_dbsan.gxz");
        }
        if (mzXyk == null) {
            mzXyk = MathUtil2.loadImage("/ui/mz_xyk.gxz");
        }
        if (mzSpt == null) {
            mzSpt = MathUtil2.loadImage("/ui/mz_spt.gxz");
        }
        if (bodyIcon == null) {
            bodyIcon = MathUtil2.loadImage("/ui/xtx_gzz.gxz");
        }
        if (helmetIcon == null) {
            helmetIcon = MathUtil2.loadImage("/ui/xtx_dd.gxz");
        }
        if (beltIcon == null) {
            beltIcon = MathUtil2.loadImage("/ui/xtx_dbs.gxz");
        }
        if (amuletIcon == null) {
            amuletIcon = MathUtil2.loadImage("/ui/xtx_xyk.gxz");
        }
        if (slotIconBase == null) {
            slotIconBase = MathUtil2.loadImage("/ui/xtx_gzz2.gxz");
        }
        if (slotIconWeapon == null) {
            slotIconWeapon = MathUtil2.loadImage("/ui/xtx_xyk2.gxz");
        }
        if (slotIconGem == null) {
            slotIconGem = MathUtil2.loadImage("/ui/xtx_dd2.gxz");
        }
        if (slotIconRing == null) {
            slotIconRing = MathUtil2.loadImage("/ui/xtx_dbs2.gxz");
        }
        if (barFull == null) {
            barFull = MathUtil2.loadImage("/ui/cd_c.gxz");
        }
        if (barSegment == null) {
            barSegment = MathUtil2.loadImage("/ui/cd_t.gxz");
        }
        if (headerImage == null) {
            headerImage = MathUtil2.loadImage("/ui/jtx.gxz");
        }
        if (arrowImage == null) {
            arrowImage = MathUtil2.loadImage("/ui/jtd.gxz");
        }
        if (arrowUpIcon == null) {
            arrowUpIcon = MathUtil2.loadImage("/ui/xjt_z.gxz");
        }
        if (arrowDownIcon == null) {
            arrowDownIcon = MathUtil2.loadImage("/ui/xjt_j.gxz");
        }
        if (borderImage == null) {
            borderImage = MathUtil2.loadImage("/ui/xjt_l.gxz");
        }
        if (xjtA == null) {
            xjtA = MathUtil2.loadImage("/ui/xjt_a.gxz");
        }
        if (jiaxueNum == null) {
            jiaxueNum = MathUtil2.loadImage("/ui/jiaxue_num.gxz");
        }
        if (taopao == null) {
            taopao = MathUtil2.loadImage("/ui/taopao.gxz");
        }
        if (xdtBt == null) {
            xdtBt = MathUtil2.loadImage("/ui/xdt_bt.gxz");
        }
        if (ljXnum == null) {
            ljXnum = MathUtil2.loadImage("/ui/lj_xnum.gxz");
        }
        if (xzhan == null) {
            xzhan = MathUtil2.loadImage("/ui/xzhan.gxz");
        }
        if (kjsz == null) {
            kjsz = MathUtil2.loadImage("/ui/kjsz.gxz");
        }
        // Runs its load only if the earlier softKeyImage block left the field null.
        if (softKeyImage == null) {
            softKeyImage = MathUtil2.loadImage("/ui/rjb.gxz");
        }
        if (jnTsa == null) {
            jnTsa = MathUtil2.loadImage("/ui/jn_tsa.gxz");
        }
        if (jnTsb == null) {
            jnTsb = MathUtil2.loadImage("/ui/jn_tsb.gxz");
        }
        if (gotoIcon == null) {
            gotoIcon = MathUtil2.loadImage("/ui/xl_k_new.gxz");
        }
        if (progressCapImage == null) {
            progressCapImage = MathUtil2.loadImage("/ui/xf_sjjiao.gxz");
        }
        if (descImage == null) {
            descImage = MathUtil2.loadImage("/ui/xf_sjkuang.gxz");
        }
        if (xfXfxz == null) {
            xfXfxz = MathUtil2.loadImage("/ui/xf_xfxz.gxz");
        }
        if (sliderThumbImage == null) {
            sliderThumbImage = MathUtil2.loadImage("/ui/xf_num.gxz");
        }
        if (xfTiao == null) {
            xfTiao = MathUtil2.loadImage("/ui/xf_tiao.gxz");
        }
        if (sliderCapImage == null) {
            sliderCapImage = MathUtil2.loadImage("/ui/xf_ban.gxz");
        }
        if (sliderKnobImage == null) {
            sliderKnobImage = MathUtil2.loadImage("/ui/xf_jiao.gxz");
        }
        if (sliderTileImage == null) {
            sliderTileImage = MathUtil2.loadImage("/ui/xf_zhong.gxz");
        }
        if (drxt == null) {
            drxt = MathUtil2.loadImage("/ui/drxt.gxz");
        }
        if (drxc == null) {
            drxc = MathUtil2.loadImage("/ui/drxc.gxz");
        }
        if (dividerImage == null) {
            dividerImage = MathUtil2.loadImage("/ui/lj_num.gxz");
        }
        if (hitNum == null) {
            hitNum = MathUtil2.loadImage("/ui/hit_num.gxz");
        }
        if (roleShadow == null) {
            roleShadow = MathUtil2.loadImage("/ui/RoleYinYing.gxz");
        }
        if (map06 == null) {
            map06 = MathUtil2.loadImage("/ui/map_06.gxz");
        }
        if (map07 == null) {
            map07 = MathUtil2.loadImage("/ui/map_07.gxz");
        }
        if (map08 == null) {
            map08 = MathUtil2.loadImage("/ui/map_08.gxz");
        }
        if (frameImage == null) {
            frameImage = MathUtil2.loadImage("/ui/UI-duihua-ruanjianban.gxz");
        }
        if (dialogKeyLeft == null) {
            dialogKeyLeft = MathUtil2.loadImage("/ui/UI-duihua-zouruanjian .gxz");
        }
        if (bgImage == null) {
            bgImage = MathUtil2.loadImage("/ui/UI-duihua-youruanjian .gxz");
        }
        if (digitImage == null) {
            digitImage = MathUtil2.loadImage("/ui/xsz.gxz");
        }
        if (ayC == null) {
            ayC = MathUtil2.loadImage("/ui/ay_c.gxz");
        }
        if (ayQ == null) {
            ayQ = MathUtil2.loadImage("/ui/ay_q.gxz");
        }
        if (aySjkbj == null) {
            aySjkbj = MathUtil2.loadImage("/ui/ay_sjkbj.gxz");
        }
        if (aySjkbk == null) {
            aySjkbk = MathUtil2.loadImage("/ui/ay_sjkbk.gxz");
        }
        if (ayT == null) {
            ayT = MathUtil2.loadImage("/ui/ay_t.gxz");
        }
        if (ayXzjt == null) {
            ayXzjt = MathUtil2.loadImage("/ui/ay_xzjt.gxz");
        }
        if (jnT == null) {
            jnT = MathUtil2.loadImage("/ui/jn_t.gxz");
        }
        if (barImage == null) {
            barImage = MathUtil2.loadImage("/ui/ljb_c.gxz");
        }
        if (ljbT == null) {
            ljbT = MathUtil2.loadImage("/ui/ljb_t.gxz");
        }
        if (wzAyxz == null) {
            wzAyxz = MathUtil2.loadImage("/ui/wz_ayxz.gxz");
        }
        if (leftArrowIcon == null) {
            leftArrowIcon = MathUtil2.loadImage("/ui/wz_djts.gxz");
        }
        if (boxImage == null) {
            boxImage = MathUtil2.loadImage("/ui/wz_hddj.gxz");
        }
        if (wzHdjq == null) {
            wzHdjq = MathUtil2.loadImage("/ui/wz_hdjq.gxz");
        }
        if (pointsLabelImage == null) {
            pointsLabelImage = MathUtil2.loadImage("/ui/wz_ll.gxz");
        }
        if (barBottomImage == null) {
            barBottomImage = MathUtil2.loadImage("/ui/wz_jy.gxz");
        }
        if (wzYxjs == null) {
            wzYxjs = MathUtil2.loadImage("/ui/wz_yxjs.gxz");
        }
        if (wzZdsl == null) {
            wzZdsl = MathUtil2.loadImage("/ui/wz_zdsl.gxz");
        }
        if (wzZglj == null) {
            wzZglj = MathUtil2.loadImage("/ui/wz_zglj.gxz");
        }
        if (wzZgsh == null) {
            wzZgsh = MathUtil2.loadImage("/ui/wz_zgsh.gxz");
        }
        if (xdtDwzsd == null) {
            xdtDwzsd = MathUtil2.loadImage("/ui/xdt_dwzsd.gxz");
        }
        if (xdtDwzsx == null) {
            xdtDwzsx = MathUtil2.loadImage("/ui/xdt_dwzsx.gxz");
        }
        if (frameCornerA == null) {
            frameCornerA = MathUtil2.loadImage("/ui/xxb2_bj.gxz");
        }
        if (frameEdgeA == null) {
            frameEdgeA = MathUtil2.loadImage("/ui/xxb2_bk.gxz");
        }
        if (capImage == null) {
            capImage = MathUtil2.loadImage("/ui/xxb_bj.gxz");
        }
        if (frameEdgeB == null) {
            frameEdgeB = MathUtil2.loadImage("/ui/xxb_bk.gxz");
        }
        if (buttonImage == null) {
            buttonImage = MathUtil2.loadImage("/ui/xl_j.gxz");
        }
        if (byteIcon == null) {
            byteIcon = MathUtil2.loadImage("/ui/xl_k.gxz");
        }
        if (xlT == null) {
            xlT = MathUtil2.loadImage("/ui/xl_t.gxz");
        }
        if (zdzAysz == null) {
            zdzAysz = MathUtil2.loadImage("/ui/zdz_aysz.gxz");
        }
        if (zdzRm == null) {
            zdzRm = MathUtil2.loadImage("/ui/zdz_rm.gxz");
        }
        if (charIcon == null) {
            charIcon = MathUtil2.loadImage("/ui/zdz_zdjszst.gxz");
        }
        if (zdzZyrj == null) {
            zdzZyrj = MathUtil2.loadImage("/ui/zdz_zyrj.gxz");
        }
        if (altEdgeImage == null) {
            altEdgeImage = MathUtil2.loadImage("/ui/dhk_bk.gxz");
        }
    }

    /**
     * Switches page without touching the cursors, the lists or lastMode, so the new page sees
     * whatever those held before. States 20 to 28 are handled by handleInput and paintMenu, the
     * others by update and paint.
     */
    public static void setState(byte state) {
        screenState = state;
    }

    // Tiles the image across the whole screen width at the given row.
    public static void drawRepeatedChar(Graphics graphics, int y, int x) {
        // Draws floor(W / w) + 1 copies from right to left, so the row runs past the right edge
        // whenever the widths do not divide evenly. With W = 240 and a 32 px image, columns 7 down
        // to 0 are drawn, covering 256 px. Note that y comes before x in the argument list.
        for (int col = GameView.screenWidth / charIcon.getWidth(); col >= 0; col--) {
            graphics.drawImage(charIcon, col * charIcon.getWidth() + x, y, 0);
        }
    }

	/**
	 * Panel with frameCornerA corners, frameEdgeA sides, three-line bands near the top and bottom,
	 * and a light filled interior. Each call also moves widenOffset: starting at 10 with w = 100
	 * it becomes 35, then 60, which is clamped to 50, and then it stays at 50.
	 */
	public static void drawPanel(Graphics g, int x, int y, int w, int h) {
		// Height left for the side tiles between the top and bottom corners.
		int colH = h - (frameCornerA.getHeight() << 1);
		// This clip stops the side tiles above the bottom corner, so the last tile, which can
		// overhang, is cut off there.
		g.setClip(x, y, w, h - frameCornerA.getHeight());
		// The inclusive bound adds one tile so the run is never short. With colH = 30 and 8 px
		// tiles, i runs from 0 to 3 and the part of the fourth tile below the clip is dropped.
		for (int i = 0; i <= colH / frameEdgeA.getHeight(); i++) {
			g.drawImage(frameEdgeA, x,
					y + frameCornerA.getHeight() + i
							* frameEdgeA.getHeight(), 0);
			// The right edge is the same tile mirrored, placed one corner width in from the right
			// side.
			MathUtil2.drawTransformed(g, frameEdgeA,
					x + w - frameCornerA.getWidth(),
					y + frameCornerA.getHeight() + i
							* frameEdgeA.getHeight(), 0, MathUtil2.TRANS_MIRROR);
		}

		// The full-screen clip is restored before the corners so they are not cut.
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		// The top-left corner is drawn as is; the other three are the same tile flipped
		// vertically, mirrored, and turned 180 degrees.
		g.drawImage(frameCornerA, x, y, 0);
		MathUtil2.drawTransformed(g, frameCornerA, x,
				y + frameCornerA.getHeight() + colH, 0, MathUtil2.TRANS_FLIP_V);
		MathUtil2.drawTransformed(g, frameCornerA,
				x + w - frameCornerA.getWidth(), y, 0, MathUtil2.TRANS_MIRROR);
		MathUtil2.drawTransformed(g, frameCornerA,
				x + w - frameCornerA.getWidth(),
				y + frameCornerA.getHeight() + colH, 0, MathUtil2.TRANS_ROT180);
		// Three one-pixel lines near the top and three near the bottom, from dark to light, form
		// the inner bands between the corners.
		g.setColor(0);
		g.drawLine(x + frameCornerA.getWidth(), y + 6, x + w
				- frameCornerA.getWidth(), y + 6);
		g.drawLine(x + frameCornerA.getWidth(), y + h - 7, x + w
				- frameCornerA.getWidth(), y + h - 7);
		g.setColor(0xb2, 0x88, 0x50);
		g.drawLine(x + frameCornerA.getWidth(), y + 7, x + w
				- frameCornerA.getWidth(), y + 7);
		g.drawLine(x + frameCornerA.getWidth(), y + h - 8, x + w
				- frameCornerA.getWidth(), y + h - 8);
		g.setColor(0xce, 0xa9, 0x50);
		g.drawLine(x + frameCornerA.getWidth(), y + 8, x + w
				- frameCornerA.getWidth(), y + 8);
		g.drawLine(x + frameCornerA.getWidth(), y + h - 9, x + w
				- frameCornerA.getWidth(), y + h - 9);

		g.setColor(0xfa, 0xcc, 0x89);
		// The fill starts at y + 9, right under the top bands, and is h - 18 tall, so it ends at y
		// + h - 10, just above the bottom line at y + h - 9.
		g.fillRect(x + frameCornerA.getWidth(), y + 9, w
				- (frameCornerA.getWidth() << 1), h - 18);
		// widen the offset step by step, capped at half the panel width
		if (widenOffset < w / 2
				&& (widenOffset += w / 4) > w / 2)
			widenOffset = w / 2;
	}

	/**
	 * Framed box: fills the background, tiles frameEdgeB on the four sides and puts capImage at
	 * the corners. With focused set the fill is lighter; drawItemSlot and the save-slot lists draw
	 * the same frame a second time with focused set on blink frames to make it flash.
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean focused) {
		g.setColor(0x36, 0x2e, 0x2b);
		if (focused) g.setColor(0xa6, 0x92, 0x7c);
		g.fillRect(x, y, w, h);
		// Height of the side run between the top and bottom corners.
		int colH = h - (capImage.getHeight() << 1);
		// Clips the side tiles so the last one does not cover the bottom corner.
		g.setClip(x, y, w, h - capImage.getHeight());

		// The side tiles are turned 90 degrees, so each one steps down by the image's width rather
		// than its height.
		for (int i = 0; i <= colH / frameEdgeB.getHeight(); ++i) {
			MathUtil2.drawTransformed(g, frameEdgeB, x, y + capImage.getWidth() + i * frameEdgeB.getWidth(), 0, MathUtil2.TRANS_LEFT);
			MathUtil2.drawTransformed(g, frameEdgeB, x + w - capImage.getHeight(), y + capImage.getWidth() + i
					* frameEdgeB.getWidth(), 0, MathUtil2.TRANS_RIGHT);
		}

		// Width of the top and bottom runs between the corners.
		int rowW = w - (capImage.getWidth() << 1);
		// A second clip trims the top and bottom runs at the right corner.
		g.setClip(x, y, w - capImage.getWidth(), h);

		for (int i = 0; i <= rowW / frameEdgeB.getWidth(); ++i) {
			g.drawImage(frameEdgeB, x + capImage.getWidth() + i
					* frameEdgeB.getWidth(), y, 0);
			MathUtil2.drawTransformed(g, frameEdgeB, x + capImage.getWidth() + i
					* frameEdgeB.getWidth(), y + h - frameEdgeB.getHeight(), 0, MathUtil2.TRANS_FLIP_V);
		}

		// Clip back to this class's screen size before the corners are drawn.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(capImage, x, y, 0);
		MathUtil2.drawTransformed(g, capImage, x, y + capImage.getHeight() + colH, 0, MathUtil2.TRANS_FLIP_V);
		MathUtil2.drawTransformed(g, capImage, x + w - capImage.getWidth(), y, 0,
				MathUtil2.TRANS_MIRROR);
		MathUtil2.drawTransformed(g, capImage, x + w - capImage.getWidth(), y
				+ capImage.getHeight() + colH, 0, MathUtil2.TRANS_ROT180);
	}

	/**
	 * Framed list box with a scroll indicator. pageCount is the number of extra scroll positions
	 * (rows minus visible rows), and when it is 0 or less only the frame is drawn.
	 */
	public static void drawScrollFrame(Graphics g, int x, int y, int w, int h, int pageCount,
			int curPage) {
		drawFrame(g, x, y, w, h, false);
		// The track sits just inside the right border, 5 px wide, with 10 px kept above and below
		// it for the header arrows.
		int trackX = x + w - capImage.getWidth() - 1;
		int trackY = y + capImage.getHeight() + 10;
		// Track length: with h = 206 and an 8 px cap it is 206 - 16 - 20 = 170 px.
		int trackH = h - (capImage.getHeight() << 1) - 20;
		if (pageCount > 0) {
			g.drawImage(headerImage, trackX, trackY - 2
					- headerImage.getHeight(), 0);
			MathUtil2.drawTransformed(g, headerImage, trackX, trackY + trackH + 2, 0,
					MathUtil2.TRANS_FLIP_V);
			g.setColor(0x00, 0x00, 0x00);
			g.fillRect(trackX, trackY, 5, trackH);
			g.setColor(0x32, 0x4e, 0x4f);
			g.fillRect(trackX + 1, trackY + 1, 3, trackH - 2);
			// At the last position the thumb is pinned to the bottom. With trackH 170 and
			// pageCount 4 the thumb is 34 px, and the general formula would put its top at 137 so
			// it would end at 171, past the track; this branch puts it at 170 - 34 - 1 = 135.
			if (curPage == pageCount) {
				g.setColor(0xce, 0xa9, 0x72);
				g.fillRect(trackX + 1, trackY + trackH - trackH
						/ (pageCount + 1) - 1, 3, trackH / (pageCount + 1));
				g.setColor(0x98, 0x6b, 0x33);
				g.fillRect(trackX + 2, trackY + trackH - trackH
						/ (pageCount + 1), 1, trackH / (pageCount + 1) - 2);
			} else {
				// The thumb is trackH / (pageCount + 1) tall and steps by curPage * trackH /
				// (pageCount + 1). With trackH 170, pageCount 3 and curPage 1 it is 42 px tall at
				// offset 43.
				g.setColor(0xce, 0xa9, 0x72);
				g.fillRect(trackX + 1, trackY + 1 + curPage * trackH / (pageCount + 1),
					3, trackH / (pageCount + 1));
				g.setColor(0x98, 0x6b, 0x33);
				g.fillRect(trackX + 2, trackY + 2 + curPage * trackH / (pageCount + 1),
					1, trackH / (pageCount + 1) - 2);
			}

		}
	}

	/**
	 * Draws gotoIcon and two three-line bars over it, both scaled from 0 to 100: curExp reaches 39
	 * px from x + 19 and totalExp reaches 56 px from x + 2. A value of 50 gives a 19 px and a 28
	 * px line, and a value of 0 or less draws no bar.
	 */
	public static void drawStatusBars(Graphics g, int x, int y, int w, int h, int curExp,
			int totalExp) {
		g.drawImage(gotoIcon, x, y, 0);
		if (curExp > 0) {
			g.setColor(0xcde493);
			g.drawLine(x + 19, y + 3, x + 19 + curExp * 39 / 100, y + 3);
			g.setColor(0xa5be6b);
			g.drawLine(x + 19, y + 4, x + 19 + curExp * 39 / 100, y + 4);
			g.setColor(0x6f8d2d);
			g.drawLine(x + 19, y + 5, x + 19 + curExp * 39 / 100, y + 5);
		}

		if (totalExp > 0) {
			g.setColor(0x7eceF4);
			g.drawLine(x + 2, y + 11, x + 2 + totalExp * 56 / 100, y + 11);
			g.setColor(0x0068B7);
			g.drawLine(x + 2, y + 12, x + 2 + totalExp * 56 / 100, y + 12);
			g.setColor(0x7eceF4);
			g.drawLine(x + 2, y + 13, x + 2 + totalExp * 56 / 100, y + 13);
		}

	}

	/**
	 * Same structure as drawFrame but with the dhk corner and edge tiles and a fixed dark fill.
	 * Headers and the hub's tab column use it.
	 */
	public static void drawAltFrame(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x36, 0x2e, 0x2b);
		g.fillRect(x, y, w, h);

		int colH = h - (altCornerImage.getHeight() << 1);
		g.setClip(x, y, w, h - altCornerImage.getHeight());

		for (int i = 0; i <= colH / altEdgeImage.getHeight(); ++i) {
			MathUtil2.drawTransformed(g, altEdgeImage, x, y + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), 0, MathUtil2.TRANS_LEFT);
			MathUtil2.drawTransformed(g, altEdgeImage, x + w - altCornerImage.getHeight(), y + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), 0, MathUtil2.TRANS_RIGHT);
		}

		int rowW = w - (altCornerImage.getWidth() << 1);
		g.setClip(x, y, w - altCornerImage.getWidth(), h);

		for (int i = 0; i <= rowW / altEdgeImage.getWidth(); ++i) {
			g.drawImage(altEdgeImage, x + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), y, 0);
			MathUtil2.drawTransformed(g, altEdgeImage, x + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), y + h - altEdgeImage.getHeight(), 0, MathUtil2.TRANS_FLIP_V);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(altCornerImage, x, y, 0);
		MathUtil2.drawTransformed(g, altCornerImage, x, y + altCornerImage.getHeight() + colH, 0, MathUtil2.TRANS_FLIP_V);
		MathUtil2.drawTransformed(g, altCornerImage, x + w - altCornerImage.getWidth(), y, 0, MathUtil2.TRANS_MIRROR);
		MathUtil2.drawTransformed(g, altCornerImage, x + w - altCornerImage.getWidth(), y + altCornerImage.getHeight() + colH, 0, MathUtil2.TRANS_ROT180);
	}

	/**
	 * Soft-key button made of softKeyImage and its mirror, with the label at the joint. true draws
	 * the left button from the bottom-left corner, false the right button ending at the
	 * bottom-right corner, both 1 px above the bottom edge.
	 */
	public static void drawSoftKey(Graphics g, boolean selectOn) {
		if (selectOn) {
			g.drawImage(softKeyImage, 0, screenHeight - 1 - softKeyImage.getHeight(), 0);
			MathUtil2.drawTransformed(g, softKeyImage, softKeyImage.getWidth(),
					screenHeight - 1 - softKeyImage.getHeight(), 0, MathUtil2.TRANS_MIRROR);
			drawText(g, "\u786e\u5b9a", softKeyImage.getWidth(),
					screenHeight - 1 - softKeyImage.getHeight(), 17, 0);
		} else {
			g.drawImage(softKeyImage, screenWidth - (softKeyImage.getWidth() << 1), screenHeight - 1 - softKeyImage.getHeight(), 0);
			MathUtil2.drawTransformed(g, softKeyImage, screenWidth - softKeyImage.getWidth(), screenHeight - 1 - softKeyImage.getHeight(), 0, MathUtil2.TRANS_MIRROR);
			drawText(g, "\u8fd4\u56de", screenWidth - softKeyImage.getWidth(), screenHeight - 1 - softKeyImage.getHeight(), 17, 0);
		}
	}

	/**
	 * Left soft-key button built the same way as drawSoftKey(g, true) but with its own label.
	 */
	public static void drawDownloadKey(Graphics g) {
		g.drawImage(softKeyImage, 0, screenHeight - 1 - softKeyImage.getHeight(), 0);
		MathUtil2.drawTransformed(g, softKeyImage, softKeyImage.getWidth(),
				screenHeight - 1 - softKeyImage.getHeight(), 0, MathUtil2.TRANS_MIRROR);
		drawText(g, "\u4e0b\u8f7d", softKeyImage.getWidth(),
				screenHeight - 1 - softKeyImage.getHeight(), 17, 0);
	}

	/**
	 * Three stacked fills, each 1 px narrower on both sides and lighter than the last, make the
	 * raised bar drawn behind a selected row.
	 */
	public static void drawColumn(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x59, 0x49, 0x3f);
		g.fillRect(x, y, w, h);
		g.setColor(0x7e, 0x6b, 0x5a);
		g.fillRect(x + 1, y, w - 2, h);
		g.setColor(0xa6, 0x92, 0x7c);
		g.fillRect(x + 2, y, w - 4, h);

	}

	/**
	 * The select key is left out when menuIndex is 0 while lastMode is non-zero. It is also left
	 * out when menuIndex is 4 or more, unless screenState is 99. The back key is always drawn.
	 */
	private static void drawMenuBackground(Graphics g) {
		// The solid fill clears the whole screen, so a page painter that starts here needs no
		// other clearing.
		g.setColor(0xd9ad82);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if ((menuIndex != 0 || lastMode == 0) && (menuIndex < 4 || screenState == 99))
			drawSoftKey(g, true);
		drawSoftKey(g, false);
	}

	/**
	 * Tiles GameView.nightImage eight times from the top as the backdrop of dialogs; it covers a
	 * 320 px screen only if the image is at least 40 px tall. The left soft key is left out while
	 * help or the volume screen is open or GameView is in state 10, 11 or 12; the right one is
	 * always drawn.
	 */
	public static void drawNightBackground(Graphics g) {
		for (short i = 0; i < 8; ++i) {
			g.drawImage(GameView.nightImage, 0, i * GameView.nightImage.getHeight(), 0);
		}
		if (!GameView.inHelpFlag && !GameView.inVolume
				&& GameView.getState() != 11 && GameView.getState() != 10 && GameView.getState() != 12)
			drawSoftKey(g, true);
		drawSoftKey(g, false);
	}

	// opens the box over a few calls before the text is drawn
	public static void drawTextBlock(Graphics g, int x, int y, int w, int h,
			String text, int color) {
		// The first call after a reset uses a fixed 15 px strip. Each later call widens the panel
		// to w / openSteps as openSteps counts down. For w = 200 the widths are 15, then 100,
		// then 200, and the text appears only on the full-width call.
		openWidth = w / openSteps;
		if (openSteps >= 3)
			openWidth = 15;

		// The panel is centred on x + w / 2 whatever width it has in this call.
		drawPanel(g, x + w / 2 - openWidth / 2, y, openWidth, h);
		if (openSteps > 1) {
			--openSteps;
		} else {
			// Leaves a margin of four font sizes. For w = 200 the text wraps at 152 px.
			String[] lines = splitText(text, w - (fontSize << 2));
			for (int i = 0; i < lines.length; ++i) {
				// Lines are 16 px apart and centred vertically. With h = 100 and 3 lines, the
				// first line sits 26 px down.
				drawText(g, lines[i], x + w / 2, y + (h - 16 * lines.length) / 2 + (i << 4), 17, color);
			}
		}
	}

	/**
	 * Must be called before a new dialog appears. Otherwise openSteps is still 1 from the last
	 * dialog and the next box opens at full width at once.
	 */
	public static void resetMessageBox() {
		openWidth = 0;
		openSteps = 3;
	}

   /**
    * Per-frame input for the hub (99) and pages 0 to 10. Each case tests several key codes in a
    * fixed order, so one frame can both move and confirm, and a break inside a test ends the
    * frame's handling early. Key 18 goes back one level: pages 0 to 6 return to 99, 7 to 0, 8 to
    * 1, 9 to 3 and 10 to 2.
    */
   public final void update() {
      switch (screenState) {
         case 0:
            // While the toggle message is up, confirmPressed(), key 17 or key 18 closes it, and
            // nothing else on the page reacts during that frame.
            if (ready) {
               if (!GameView.confirmPressed() && !GameView.takeKey(17)) {
                  if (GameView.takeKey(18)) {
                     ready = false;
                  }
                  break;
               }

               ready = false;
               break;
            }

            // Codes 10 and 4 step the category tab back and codes 12 and 6 forward, wrapping over
            // the five tabs. Cursor and scroll restart at 0 because the new list has different
            // rows.
            if (GameView.takeKey(10) || GameView.takeKey(4)) {
               if (--lastMode < 0) {
                  lastMode = (byte) (this.itemCategories.length - 1);
               }

               this.categoryIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               loadEntries();
            }

            if (GameView.takeKey(12) || GameView.takeKey(6)) {
               if (++lastMode >= this.itemCategories.length) {
                  lastMode = 0;
               }

               this.categoryIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               loadEntries();
            }

            if (GameView.takeKey(11) || GameView.takeKey(2)) {
               // Moving up from row 0 wraps to the last row. A list that fits moves only the
               // cursor; a longer one scrolls to the end, so with 10 items and depth 7 the
               // selection becomes 9, cursorRow 6 and scrollOffset 3.
               this.categoryIndex--;
               if (this.categoryIndex < 0) {
                  this.categoryIndex = (byte) (this.itemCount - 1);
                  if (this.itemCount <= this.depth) {
                     cursorRow = this.itemCount - 1;
                     scrollOffset = 0;
                  } else {
                     cursorRow = this.depth - 1;
                     scrollOffset = this.itemCount - this.depth;
                  }
                  // Ends this frame's handling so the wrapped position is not moved again by the
                  // later checks.
                  break;
               } else {
                  // Inside the list the highlight moves first, and the window scrolls only once
                  // the highlight is already on the top row.
                  if (--cursorRow < 0) {
                     cursorRow = 0;
                     if (--scrollOffset < 0) {
                        scrollOffset = 0;
                     }
                  }
               }
            }

            if (GameView.takeKey(13) || GameView.takeKey(8)) {
               this.categoryIndex++;
               // Moving past the last row wraps to the top with no scroll.
               if (this.categoryIndex >= this.itemCount) {
                  this.categoryIndex = 0;
                  cursorRow = 0;
                  scrollOffset = 0;
                  break;
               } else {
                  cursorRow++;
                  // A list that fits moves only the cursor. A longer one pins the cursor on the
                  // bottom row and scrolls, never past itemCount - depth.
                  if (this.itemCount <= this.depth) {
                     if (cursorRow >= this.itemCount) {
                        cursorRow = this.itemCount - 1;
                     }
                  } else if (cursorRow >= this.depth) {
                     cursorRow = (short) (this.depth - 1);
                     if (++scrollOffset >= this.itemCount - this.depth) {
                        scrollOffset = (short) (this.itemCount - this.depth);
                     }
                  }
               }
            }

            if (GameView.confirmPressed() || GameView.takeKey(17)) {
               this.itemIndex = 0;
               // Only the first tab (lastMode 0) has usable items; on the others confirm just
               // resets itemIndex.
               if (lastMode != 0) {
                  break;
               }

               // item 4203 toggles the shop flag instead of being used
               if (this.itemCount > 0 && this.itemIds[this.categoryIndex][0] == 4203) {
                  // Item 4203 is not used up. It flips ShopScreen.paused and sets ready so paint
                  // shows which way it went, and resetMessageBox restarts the box animation for
                  // that message.
                  ShopScreen.paused = !ShopScreen.paused;
                  ready = true;
                  resetMessageBox();
                  break;
               }

               if (this.itemCount > 0) {
                  // The hundreds digit of the id picks the target mode, and ids with any other
                  // digit do nothing here. Id 4001 gives 40 % 10 = 0, so state 7 asks for one
                  // party member.
                  this.focus = this.itemIds[this.categoryIndex][0] / 100 % 10;
                  if (this.focus == 0 || this.focus == 1) {
                     screenState = 7;
                  }
               }
            }

            // Key 18 returns to the tab hub and leaves the loaded list as it is.
            if (GameView.takeKey(18)) {
               screenState = 99;
            }
            break;
         case 1:
            // Codes 10/4 and 12/6 cycle the shown hero, wrapping within slotCount, and player
            // follows so the stat boxes read the new hero.
            if (GameView.takeKey(10) || GameView.takeKey(4)) {
               if (--lastMode < 0) {
                  lastMode = (byte) (slotCount - 1);
               }

               player = GameView.heroes[lastMode];
            }

            if (GameView.takeKey(12) || GameView.takeKey(6)) {
               if (++lastMode >= slotCount) {
                  lastMode = 0;
               }

               player = GameView.heroes[lastMode];
            }

            // Codes 11/2 and 13/8 cycle the three slots and reload the picker list for the new
            // slot.
            if (GameView.takeKey(11) || GameView.takeKey(2)) {
               this.categoryIndex--;
               if (this.categoryIndex < 0) {
                  this.categoryIndex = 2;
               }

               loadEntriesForTab();
            }

            if (GameView.takeKey(13) || GameView.takeKey(8)) {
               this.categoryIndex++;
               if (this.categoryIndex >= 3) {
                  this.categoryIndex = 0;
               }

               loadEntriesForTab();
            }

            if (GameView.confirmPressed() || GameView.takeKey(17)) {
               // Slot 0 can be changed only for the first party member; for the others confirm
               // does nothing on that slot.
               if (lastMode != 0 && this.categoryIndex == 0) {
                  break;
               }

               // Slots 1 and 2 always count an extra unequip row and so always open the picker.
               // Slot 0 needs at least one item in the bag.
               if (this.itemCount > 0) {
                  this.itemIndex = 0;
                  scrollOffset = 0;
                  cursorRow = 0;
                  screenState = 8;
               }
            }

            if (GameView.takeKey(18)) {
               screenState = 99;
            }
            break;
         case 2:
            if (GameView.takeKey(10) || GameView.takeKey(4)) {
               if (--lastMode < 0) {
                  lastMode = (byte) (slotCount - 1);
               }

               player = GameView.heroes[lastMode];
            }

            if (GameView.takeKey(12) || GameView.takeKey(6)) {
               if (++lastMode >= slotCount) {
                  lastMode = 0;
               }

               player = GameView.heroes[lastMode];
            }

            // Meridian rows wrap from 0 to 2 with no reload, because the page reads the levels
            // directly from the hero.
            if (GameView.takeKey(11) || GameView.takeKey(2)) {
               this.categoryIndex--;
               if (this.categoryIndex < 0) {
                  this.categoryIndex = 2;
               }
            }

            if (GameView.takeKey(13) || GameView.takeKey(8)) {
               this.categoryIndex++;
               if (this.categoryIndex >= 3) {
                  this.categoryIndex = 0;
               }
            }

            // Opens the state 10 dialog only while the meridian is below 9 and the points pool
            // covers the cost. With columns 1 and 2 of the jingmaiData row equal to 50 and 100 and
            // the meridian at level 3, the cost is 50 * 3 + 100 = 250.
            if (GameView.confirmPressed() || GameView.takeKey(17)) {
               // upgrade cost grows linearly with the current level, capped at level 9
               if (getEntrySlot(getEntryValue(lastMode), this.categoryIndex) < 9
                  && DataTables.selected
                     >= DataTables.jingmaiData[this.categoryIndex][1] * getEntrySlot(getEntryValue(lastMode), this.categoryIndex)
                        + DataTables.jingmaiData[this.categoryIndex][2]) {
                  // Restarts the box animation so the state 10 confirm box opens from a narrow
                  // strip.
                  resetMessageBox();
                  screenState = 10;
               }
            }

            if (GameView.takeKey(18)) {
               screenState = 99;
            }
            break;
         case 3:
            if (GameView.takeKey(10) || GameView.takeKey(4)) {
               if (--lastMode < 0) {
                  lastMode = (byte) (slotCount - 1);
               }

               player = GameView.heroes[lastMode];
            }

            if (GameView.takeKey(12) || GameView.takeKey(6)) {
               if (++lastMode >= slotCount) {
                  lastMode = 0;
               }

               player = GameView.heroes[lastMode];
            }

            if (GameView.takeKey(11) || GameView.takeKey(2)) {
               this.categoryIndex--;
               if (this.categoryIndex < 0) {
                  // The rows are the bag's weapons plus row 0 for the equipped weapon, so the last
                  // index equals countUsed(equipSlots).
                  this.categoryIndex = (byte) DataTables.countUsed(DataTables.equipSlots);
                  // With 9 bag weapons and depth 7 there are 10 rows, and wrapping up selects row
                  // 9 with cursorRow 6 and scrollOffset 3.
                  if (DataTables.countUsed(DataTables.equipSlots) + 1 <= this.depth) {
                     cursorRow = DataTables.countUsed(DataTables.equipSlots);
                     scrollOffset = 0;
                  } else {
                     cursorRow = this.depth - 1;
                     scrollOffset = DataTables.countUsed(DataTables.equipSlots) + 1 - this.depth;
                  }
                  break;
               } else {
                  if (--cursorRow < 0) {
                     cursorRow = 0;
                     if (--scrollOffset < 0) {
                        scrollOffset = 0;
                     }
                  }
               }
            }

            if (GameView.takeKey(13) || GameView.takeKey(8)) {
               this.categoryIndex++;
               if (this.categoryIndex >= DataTables.countUsed(DataTables.equipSlots) + 1) {
                  this.categoryIndex = 0;
                  cursorRow = 0;
                  scrollOffset = 0;
                  break;
               } else {
                  cursorRow++;
                  if (DataTables.countUsed(DataTables.equipSlots) + 1 <= this.depth) {
                     if (cursorRow >= DataTables.countUsed(DataTables.equipSlots) + 1) {
                        cursorRow = DataTables.countUsed(DataTables.equipSlots);
                     }
                  } else if (cursorRow >= this.depth) {
                     cursorRow = (short) (this.depth - 1);
                     if (++scrollOffset >= DataTables.countUsed(DataTables.equipSlots) + 1 - this.depth) {
                        scrollOffset = (short) (DataTables.countUsed(DataTables.equipSlots) + 1 - this.depth);
                     }
                  }
               }
            }

            // Row 0 is the hero's equipped weapon, read with getEntryCell, and it must not be
            // empty. Other rows are bag entries at equipSlots[row - 1]. In both cases the last
            // digit of the id must be below 3 and the points pool must reach column 9 of the item
            // row, which is the refine cost.
            if (GameView.confirmPressed() || GameView.takeKey(17)) {
               if (this.categoryIndex == 0) {
                  if (getEntryCell(getEntryValue(lastMode), 0) > 0
                     && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3
                     && DataTables.selected
                        >= DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[9]) {
                     // The box animation is restarted before state 9 shows its confirm box.
                     resetMessageBox();
                     screenState = 9;
                  }
               } else if (DataTables.equipSlots[this.categoryIndex - 1][0] % 10 < 3
                  && DataTables.selected >= DataTables.getItemRow(DataTables.equipSlots[this.categoryIndex - 1][0])[9]) {
                  resetMessageBox();
                  screenState = 9;
               }
            }

            if (GameView.takeKey(18)) {
               screenState = 99;
            }
            break;
         // Hero changes here leave player alone, because the skill page reads skills by hero kind
         // through getEquippedIds.
         case 4:
            if (GameView.takeKey(10) || GameView.takeKey(4)) {
               if (--lastMode < 0) {
                  lastMode = (byte) (slotCount - 1);
               }
            }

            if (GameView.takeKey(12) || GameView.takeKey(6)) {
               if (++lastMode >= slotCount) {
                  lastMode = 0;
               }
            }

            // Five skill slots, wrapping from 0 to 4.
            if (GameView.takeKey(11) || GameView.takeKey(2)) {
               this.categoryIndex--;
               if (this.categoryIndex < 0) {
                  this.categoryIndex = 4;
               }
            }

            if (GameView.takeKey(13) || GameView.takeKey(8)) {
               this.categoryIndex++;
               if (this.categoryIndex >= 5) {
                  this.categoryIndex = 0;
               }
            }

            if (GameView.takeKey(18)) {
               screenState = 99;
            }
            break;
         // The status page only switches heroes and goes back.
         case 5:
            if (GameView.takeKey(10) || GameView.takeKey(4)) {
               if (--lastMode < 0) {
                  lastMode = (byte) (slotCount - 1);
               }

               player = GameView.heroes[lastMode];
            }

            if (GameView.takeKey(12) || GameView.takeKey(6)) {
               if (++lastMode >= slotCount) {
                  lastMode = 0;
               }

               player = GameView.heroes[lastMode];
            }

            if (GameView.takeKey(18)) {
               screenState = 99;
            }
            break;
         case 6:
            // Codes 10/4 and 12/6 toggle between the story list (0) and the task list (1) and
            // rebuild cache for the new list.
            if (GameView.takeKey(10) || GameView.takeKey(4)) {
               if (--lastMode < 0) {
                  lastMode = 1;
               }

               this.categoryIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               buildVisibleIndices();
            }

            if (GameView.takeKey(12) || GameView.takeKey(6)) {
               if (++lastMode >= 2) {
                  lastMode = 0;
               }

               this.categoryIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               buildVisibleIndices();
            }

            if (GameView.takeKey(11) || GameView.takeKey(2)) {
               this.categoryIndex--;
               if (this.categoryIndex < 0) {
                  this.categoryIndex = (byte) (this.cache.length - 1);
                  // Same wrap and scroll rules as page 0, but over cache.length with colCount
                  // visible rows.
                  if (this.cache.length <= this.colCount) {
                     cursorRow = this.cache.length - 1;
                     scrollOffset = 0;
                  } else {
                     cursorRow = this.colCount - 1;
                     scrollOffset = this.cache.length - this.colCount;
                  }
                  break;
               } else {
                  if (--cursorRow < 0) {
                     cursorRow = 0;
                     if (--scrollOffset < 0) {
                        scrollOffset = 0;
                     }
                  }
               }
            }

            if (GameView.takeKey(13) || GameView.takeKey(8)) {
               this.categoryIndex++;
               if (this.categoryIndex >= this.cache.length) {
                  this.categoryIndex = 0;
                  cursorRow = 0;
                  scrollOffset = 0;
                  break;
               } else {
                  cursorRow++;
                  if (this.cache.length <= this.colCount) {
                     if (cursorRow >= this.cache.length) {
                        cursorRow = this.cache.length - 1;
                     }
                  } else if (cursorRow >= this.colCount) {
                     cursorRow = (short) (this.colCount - 1);
                     if (++scrollOffset >= this.cache.length - this.colCount) {
                        scrollOffset = (short) (this.cache.length - this.colCount);
                     }
                  }
               }
            }

            if (GameView.takeKey(18)) {
               screenState = 99;
            }
            break;
         case 7:
            // choose which hero receives the selected item
            if (GameView.takeKey(11) || GameView.takeKey(2)) {
               // itemIndex picks the receiving party member, from 0 to slotCount - 1.
               this.itemIndex--;
               if (this.itemIndex < 0) {
                  this.itemIndex = (byte) (slotCount - 1);
               }
            }

            if (GameView.takeKey(13) || GameView.takeKey(8)) {
               this.itemIndex++;
               if (this.itemIndex >= slotCount) {
                  this.itemIndex = 0;
               }
            }

            if (GameView.confirmPressed() || GameView.takeKey(17)) {
               if (this.focus == 0) {
                  // A single-target item adds column 2 of its row to that member's hp, and
                  // addEntryCurrent keeps the result between 0 and max hp.
                  addEntryCurrent(
                     getEntryValue(this.itemIndex), DataTables.getItemRow(this.itemIds[this.categoryIndex][0])[2]
                  );
               } else if (this.focus == 1) {
                  // A target-all item gives the same amount to each party member in turn.
                  for (int i = 0; i < slotCount; i++) {
                     addEntryCurrent(
                        getEntryValue(i), DataTables.getItemRow(this.itemIds[this.categoryIndex][0])[2]
                     );
                  }
               }

               // One unit is removed whichever branch ran. The list is then reloaded so that
               // used-up rows disappear before page 0 shows again.
               DataTables.getInstance().removeItem(this.itemIds[this.categoryIndex][0], (short)1);
               this.categoryIndex = 0;
               this.itemIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               loadEntries();
               screenState = 0;
            }

            if (GameView.takeKey(18)) {
               screenState = 0;
            }
            break;
         case 8:
            // Picker over itemCount rows with pageSizeOther of them visible, using the same wrap
            // and scroll rules as page 0.
            if (GameView.takeKey(11) || GameView.takeKey(2)) {
               this.itemIndex--;
               if (this.itemIndex < 0) {
                  this.itemIndex = (byte) (this.itemCount - 1);
                  if (this.itemCount <= this.pageSizeOther) {
                     cursorRow = this.itemCount - 1;
                     scrollOffset = 0;
                  } else {
                     cursorRow = this.pageSizeOther - 1;
                     scrollOffset = this.itemCount - this.pageSizeOther;
                  }
                  break;
               } else {
                  if (--cursorRow < 0) {
                     cursorRow = 0;
                     if (--scrollOffset < 0) {
                        scrollOffset = 0;
                     }
                  }
               }
            }

            if (GameView.takeKey(13) || GameView.takeKey(8)) {
               this.itemIndex++;
               if (this.itemIndex >= this.itemCount) {
                  this.itemIndex = 0;
                  cursorRow = 0;
                  scrollOffset = 0;
                  break;
               } else {
                  cursorRow++;
                  if (this.itemCount <= this.pageSizeOther) {
                     if (cursorRow >= this.itemCount) {
                        cursorRow = this.itemCount - 1;
                     }
                  } else if (cursorRow >= this.pageSizeOther) {
                     cursorRow = (short) (this.pageSizeOther - 1);
                     if (++scrollOffset >= this.itemCount - this.pageSizeOther) {
                        scrollOffset = (short) (this.itemCount - this.pageSizeOther);
                     }
                  }
               }
            }

            if (GameView.confirmPressed() || GameView.takeKey(17)) {
               // On slots 1 and 2, row 0 means unequip, and it is refused when nothing is equipped
               // in that slot.
               if (this.categoryIndex != 0
                  && this.itemIndex == 0
                  && getEntryCell(getEntryValue(lastMode), this.categoryIndex) <= 0) {
                  break;
               }

               // the currently equipped item, if any, goes back to the bag first
               if (this.categoryIndex == 0) {
                  // Slot 0 has no unequip row, so the picker row maps straight to itemIds. The old
                  // item, if any, goes back to the bag before the new one is set and taken out of
                  // the bag.
                  if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                     DataTables.getInstance()
                        .addItem((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex), (short)1);
                  }

                  setEntryCell(
                     getEntryValue(lastMode), this.categoryIndex, this.itemIds[this.itemIndex][0]
                  );
                  DataTables.getInstance().removeItem(this.itemIds[this.itemIndex][0], (short)1);
               } else if (this.itemIndex == 0) {
                  if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                     DataTables.getInstance()
                        .addItem((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex), (short)1);
                  }

                  // Unequip writes 0, which the painters treat as an empty slot.
                  setEntryCell(getEntryValue(lastMode), this.categoryIndex, 0);
               } else {
                  if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                     DataTables.getInstance()
                        .addItem((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex), (short)1);
                  }

                  // Slots 1 and 2 are shifted by the unequip row, so picker row n is bag row n -
                  // 1.
                  setEntryCell(
                     getEntryValue(lastMode),
                     this.categoryIndex,
                     this.itemIds[this.itemIndex - 1][0]
                  );
                  DataTables.getInstance().removeItem(this.itemIds[this.itemIndex - 1][0], (short)1);
               }

               // The cursors reset before the reload because the bag rows have moved; then the
               // page returns to slot selection.
               this.itemIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               loadEntriesForTab();
               screenState = 1;
            }

            // Backing out resets the picker cursor but keeps the slot that was selected.
            if (GameView.takeKey(18)) {
               scrollOffset = 0;
               cursorRow = 0;
               this.itemIndex = 0;
               screenState = 1;
            }
            break;
         case 9:
            if (GameView.confirmPressed() || GameView.takeKey(17)) {
               // The checks from state 3 are made again at confirm time instead of being taken as
               // still true.
               if (this.categoryIndex == 0) {
                  if (getEntryCell(getEntryValue(lastMode), 0) > 0
                     && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3
                     && DataTables.selected
                        >= DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[9]) {
                     // For the equipped weapon the cost comes from the current item's row, then
                     // the id is raised by one in place, so refining 3021 gives 3022.
                     addPoints(-DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[9]);
                     int refined = getEntryCell(getEntryValue(lastMode), 0);
                     refined++;
                     setEntryCell(getEntryValue(lastMode), 0, refined);
                  }
               } else if (DataTables.equipSlots[this.categoryIndex - 1][0] % 10 < 3
                  && DataTables.selected >= DataTables.getItemRow(DataTables.equipSlots[this.categoryIndex - 1][0])[9]) {
                  short itemId;
                  // For a bag weapon, after paying, one unit of the id is swapped for one unit of
                  // id + 1. The selection resets to row 0 because the list has changed.
                  addPoints(-DataTables.getItemRow(itemId = DataTables.equipSlots[this.categoryIndex - 1][0])[9]);
                  // refining replaces the item with the next id
                  DataTables.getInstance().removeItem(itemId, (short)1);
                  DataTables.getInstance().addItem((short)(itemId + 1), (short)1);
                  this.categoryIndex = 0;
                  cursorRow = 0;
                  scrollOffset = 0;
               }

               // Returns to the refine page whether or not the refine took place.
               screenState = 3;
            }

            if (GameView.takeKey(18)) {
               screenState = 3;
            }
            break;
         case 10:
            // Same level and cost test as state 2, repeated here because the points pool may have
            // changed since.
            if ((GameView.confirmPressed() || GameView.takeKey(17))
               && getEntrySlot(getEntryValue(lastMode), this.categoryIndex) < 9
               && DataTables.selected
                  >= DataTables.jingmaiData[this.categoryIndex][1] * getEntrySlot(getEntryValue(lastMode), this.categoryIndex)
                     + DataTables.jingmaiData[this.categoryIndex][2]) {
               // addPoints subtracts the cost and floors the pool at 0.
               addPoints(
                  -(
                     DataTables.jingmaiData[this.categoryIndex][1]
                           * getEntrySlot(getEntryValue(lastMode), this.categoryIndex)
                        + DataTables.jingmaiData[this.categoryIndex][2]
                  )
               );
               // The new level is written through getEntry, onto the hero object of that kind;
               // level 3 becomes 4.
               int level = getEntrySlot(getEntryValue(lastMode), this.categoryIndex);
               level++;
               getEntry(getEntryValue(lastMode)).slotLevels[this.categoryIndex] = level;
               screenState = 2;
            }

            if (GameView.takeKey(18)) {
               screenState = 2;
            }
            break;
         case 99:
            // top-level tab menu
            if (GameView.takeKey(11) || GameView.takeKey(2)) {
               // Seven tabs, wrapping in both directions.
               if (--menuIndex < 0) {
                  menuIndex = (byte) (this.itemTabs.length - 1);
               }
            }

            if (GameView.takeKey(13) || GameView.takeKey(8)) {
               if (++menuIndex >= this.itemTabs.length) {
                  menuIndex = 0;
               }
            }

            if (GameView.confirmPressed() || GameView.takeKey(17)) {
               // All cursors reset before the per-tab load, because loadEntries reads lastMode and
               // loadEntriesForTab reads categoryIndex.
               lastMode = 0;
               this.categoryIndex = 0;
               this.itemIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               switch (menuIndex) {
                  case 0:
                     loadEntries();
                     screenState = 0;
                     break;
                  case 1:
                     loadEntriesForTab();
                     // With lastMode just set to 0, each hero page opens on the first party
                     // member.
                     player = GameView.heroes[lastMode];
                     screenState = 1;
                     break;
                  case 2:
                     player = GameView.heroes[lastMode];
                     screenState = 2;
                     break;
                  case 3:
                     player = GameView.heroes[lastMode];
                     screenState = 3;
                     break;
                  case 4:
                     screenState = 4;
                     break;
                  case 5:
                     player = GameView.heroes[lastMode];
                     screenState = 5;
                     break;
                  case 6:
                     buildVisibleIndices();
                     screenState = 6;
               }
            }

            if (GameView.takeKey(18)) {
               // Back on the hub only clears loaded; screenState stays 99.
               loaded = false;
            }
      }
   }

   /**
    * Draws the page for screenState. Pairs of states share a painter, and the painter checks
    * screenState itself for the extra layer: 7 adds the blinking target, 8 adds the picker
    * highlight, and 9 and 10 add confirm boxes. States 20 to 28 draw nothing here.
    */
   public final void paint(Graphics g) {
     switch (screenState) {
       case 0:
       case 7:
         drawMainPanel(g);

         // The toggle message is drawn over the dimmed backdrop only while update keeps ready set.
         if (!ready) {
           break;
         }

         String message;
         if (ShopScreen.paused) {
           message = "已开启不遇敌状态";
         } else {
           message = "已关闭不遇敌状态";
         }

         drawNightBackground(g);
         // The message depends only on ShopScreen.paused, which update has already flipped.
         drawTextBlock(g, 40, 110, 160, 50, message, 0);
         break;
       case 1:
         paintEquipment(g);
         break;
       case 2:
       case 10:
         drawPulseScreen(g);
         break;
       case 3:
       case 9:
         drawEquipScreen(g);
         break;
       case 4:
         drawSkillPage(g);
         break;
       case 5:
         drawStatsPage(g);
         break;
       case 6:
         drawMenuBackground(g);
         drawTabHeader(g, 2, 2, screenWidth - 4, 37);
         drawItemList(g, 2, 42, 117, 258);
         drawItemDetail(g, 121, 42, 117, 258);
         break;
       case 8:
         paintEquipment(g);
         break;
       case 99:
         drawMenuBackground(g);
         // The tab column frame on the left; the party cards fill the right side.
         drawAltFrame(g, 5, 10, 77, 155);

         // Tab rows are spaced i * 125 / 7 px apart: offsets 0, 17, 35, 53, 71, 89 and 107. The
         // selected one gets a highlight bar and 16777215 (0xFFFFFF) text, the others 10916476.
         for (int i = 0; i < itemTabs.length; ++i) {
           if (i == menuIndex) {
             drawColumn(g, 15, 25 + i * 125 / itemTabs.length - 1, 57, lineHeight + 4);
             drawText(g, itemTabs[i], 43, 25 + i * 125 / itemTabs.length, 17, 16777215);
           } else {
             drawText(g, itemTabs[i], 43, 25 + i * 125 / itemTabs.length, 17, 10916476);
           }
         }

         // One 71 px card per party member, 74 px apart. The hero is read by kind through
         // getEntry.
         for (int slot = 0; slot < slotCount; ++slot) {
           int heroId = getEntryValue(slot);
           drawFrame(g, 88, 16 + slot * 74, 148, 71, false);
           Image nameImage = null;
           Image portraitImage = null;
           short level = getEntry(heroId).level;
           int hp = getEntry(heroId).hp;
           int maxHp = getEntry(heroId).getMaxHp();
           int exp = getEntry(heroId).experience;
           int maxExp = getEntry(heroId).getMaxExp();
           switch (heroId) {
             case 0:
               // Hero kind 0 shows one name image until story flag 0 reaches 37 and another from
               // then on.
               if (GameView.instance.flags[0] < 37) {
                 nameImage = mzGzz;
               } else {
                 nameImage = mzSpt;
               }

               portraitImage = bodyIcon;
               break;
             case 1:
               nameImage = mzXyk;
               portraitImage = amuletIcon;
               break;
             case 2:
               nameImage = armorIcon;
               portraitImage = helmetIcon;
               break;
             case 3:
               nameImage = bootIcon;
               portraitImage = beltIcon;
               break;
             case 4:
               nameImage = slotImageG;
               portraitImage = helmetIcon;
               break;
             case 5:
               nameImage = slotImageF;
               portraitImage = beltIcon;
           }

           // The portrait is drawn through MathUtil2 at the left, and the name and level sit along
           // the top of the card.
           MathUtil2.drawTransformed(g, portraitImage, 88 + capImage.getWidth(),
               16 + slot * 74 + 71 - 6, 36, 0);
           g.drawImage(nameImage, 88 + capImage.getWidth() + 2,
               16 + slot * 74 + 8, 0);
           g.drawImage(attrIcon, 201, 16 + slot * 74 + 8, 24);
           drawNumber(g, iconSheet, level, 221, 16 + slot * 74 + 9, 10);
           // experience bar
           g.drawImage(barFull, 148, 16 + slot * 74 + 71 - 2 - pointsLabelImage.getHeight(), 36);
           // The fill is the segment tile clipped to exp * barWidth / maxExp - 2 px, so exp 30 of
           // 120 on a 60 px bar shows 13 px. maxExp must be non-zero.
           g.setClip(149, 16 + slot * 74 + 71 - 2 - pointsLabelImage.getHeight() - 5,
               exp * barFull.getWidth() / maxExp - 2, 5);

           // The loop tiles the full bar width; the clip set just before decides how much of it
           // shows.
           for (int k = 0; k <= barFull.getWidth() / barSegment.getWidth(); ++k) {
             g.drawImage(barSegment,
                 148 + k * barSegment.getWidth(),
                 16 + slot * 74 + 71 - 2 - pointsLabelImage.getHeight() - 5, 0);
           }

           // The full-screen clip must be restored before the labels and numbers.
           g.setClip(0, 0, screenWidth, screenHeight);
           g.drawImage(barBottomImage, 148,
               16 + slot * 74 + 71 - 2 - pointsLabelImage.getHeight() - barFull.getHeight(), 36);
           // Reads as current, separator, max: max is right-aligned at the card edge, the 5 by 7
           // cell at x 50 of digitImage sits one digit width plus one cell to its left, and the
           // current value is right-aligned against that cell. With max 120 and 5 px cells the
           // separator starts 20 px left of the edge.
           drawNumber(g, digitImage, maxExp, 236 - capImage.getWidth() + 3,
               16 + slot * 74 + 71 - 2 - pointsLabelImage.getHeight() - barFull.getHeight() - digitImage
                   .getHeight(), 12);
           MathUtil2
               .drawRegion(50, 0, 5, 7, 236 - capImage.getWidth() + 3 - (countDigits(maxExp) + 1) * 5,
                   16 + slot * 74 + 71 - 2 - pointsLabelImage.getHeight() - barFull.getHeight() - digitImage
                       .getHeight(), g, digitImage, 0, 0);
           drawNumber(g, digitImage, exp, 236 - capImage.getWidth() + 3 - (countDigits(maxExp)
                   + 1) * 5,
               16 + slot * 74 + 71 - 2 - pointsLabelImage.getHeight() - barFull.getHeight() - digitImage
                   .getHeight(), 12);
           // hit point bar
           g.drawImage(barFull, 148,
               16 + slot * 74 + 71 - 2 - (pointsLabelImage.getHeight() << 1) - barFull.getHeight(), 36);
           // Same clipped fill for hit points, one bar height and one label height higher than the
           // experience bar.
           g.setClip(149,
               16 + slot * 74 + 71 - 2 - (pointsLabelImage.getHeight() << 1) - barFull.getHeight() - 5,
               hp * barFull.getWidth() / maxHp - 2, 5);

           for (int k = 0; k <= barFull.getWidth() / barSegment.getWidth(); ++k) {
             g.drawImage(barSegment,
                 148 + k * barSegment.getWidth(),
                 16 + slot * 74 + 71 - 2 - (pointsLabelImage.getHeight() << 1) - barFull.getHeight() - 5, 0);
           }

           g.setClip(0, 0, screenWidth, screenHeight);
           g.drawImage(barCapLeft, 148,
               16 + slot * 74 + 71 - 2 - (pointsLabelImage.getHeight() << 1) - (barFull.getHeight() << 1), 36);
           drawNumber(g, digitImage, maxHp, 236 - capImage.getWidth() + 3,
               16 + slot * 74 + 71 - 2 - (pointsLabelImage.getHeight() << 1) - (barFull.getHeight() << 1)
                   - digitImage.getHeight(), 12);
           MathUtil2
               .drawRegion(50, 0, 5, 7, 236 - capImage.getWidth() + 3 - (countDigits(maxHp) + 1) * 5,
                   16 + slot * 74 + 71 - 2 - (pointsLabelImage.getHeight() << 1) - (barFull.getHeight() << 1)
                       - digitImage.getHeight(), g, digitImage, 0, 0);
           drawNumber(g, digitImage, hp, 236 - capImage.getWidth() + 3 - (countDigits(maxHp)
                   + 1) * 5,
               16 + slot * 74 + 71 - 2 - (pointsLabelImage.getHeight() << 1) - (barFull.getHeight() << 1)
                   - digitImage.getHeight(), 12);
         }

         // Gold box, then points box, each 35 px tall, with the number's right edge at x 70.
         drawFrame(g, 5, 168, 77, 35, false);
         g.drawImage(goldLabelImage, 5 + 10,
             168 + (35 - goldLabelImage.getHeight()) / 2, 0);
         drawNumber(g, goldDigitsImage, DataTables.counter, 5 + 65,
             168 + (35 - goldDigitsImage.getHeight()) / 2, 10);
         drawFrame(g, 5, 206, 77, 35, false);
         // The centring uses goldLabelImage's height even though pointsLabelImage is drawn.
         g.drawImage(pointsLabelImage, 5 + 10,
             206 + (35 - goldLabelImage.getHeight()) / 2, 0);
         drawNumber(g, pointsDigitsImage, DataTables.selected, 5 + 65,
             206 + (35 - pointsDigitsImage.getHeight()) / 2, 10);
         drawFrame(g, 5, 245, 230, 50, false);
         // The hint wraps at 156 px and is indented by three font widths after the tab name.
         String[] lines = splitText(tabHints[menuIndex], fontSize * 13);
         drawText(g, itemTabs[menuIndex] + "：", 5 + 15, 245 + 10, 0, 16777215);

         for (int i = 0; i < lines.length; ++i) {
           drawText(g, lines[i], 5 + 15 + fontSize * 3, 245 + 10 + (i << 4), 0, 16777215);
         }
     }

   }

   // Loads the entries of the selected item category.
   private void loadEntries() {
     // Picks the bag array for the category tab. entryLabels gets a row for every slot, used or
     // not, while itemCount holds what countUsed reports.
     switch (lastMode) {
       case 0:
         itemIds = DataTables.itemSlots;
         itemCount = DataTables.countUsed(itemIds);
         entryLabels = new String[itemIds.length][2];

         for (int i = 0; i < itemIds.length; ++i) {
           entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
         }
         break;
       case 1:
         itemIds = DataTables.equipSlots;
         itemCount = DataTables.countUsed(itemIds);
         entryLabels = new String[itemIds.length][2];

         for (int i = 0; i < itemIds.length; ++i) {
           entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
         }
         break;
       case 2:
         itemIds = DataTables.mountSlots;
         itemCount = DataTables.countUsed(itemIds);
         entryLabels = new String[itemIds.length][2];

         for (int i = 0; i < itemIds.length; ++i) {
           entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
         }
         break;
       case 3:
         itemIds = DataTables.otherSlots;
         itemCount = DataTables.countUsed(itemIds);
         entryLabels = new String[itemIds.length][2];

         for (int i = 0; i < itemIds.length; ++i) {
           entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
         }
         break;
       case 4:
         itemIds = DataTables.specialSlots;
         itemCount = DataTables.countUsed(itemIds);
         entryLabels = new String[itemIds.length][2];

         for (int i = 0; i < itemIds.length; ++i) {
           entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
         }
     }

     // Can be negative for a short list, and drawScrollFrame then draws no track.
     maxScroll = itemCount - depth;
   }

   /**
    * Page 0: category tabs, the bag list with counts on the left, and on the right either party
    * cards (first tab), stats of the selected item (tabs 1 to 3) or nothing (tab 4).
    */
   private void drawMainPanel(Graphics g) {
     drawMenuBackground(g);
     drawAltFrame(g, 2, 2, screenWidth - 4, 37);
     MathUtil2
         .drawTransformed(g, headerImage, 12,
             2 + (37 - headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_LEFT);
     MathUtil2
         .drawTransformed(g, headerImage, screenWidth - 4 + 2 - 10 - headerImage.getWidth(),
             2 + (37 - headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_RIGHT);

     // Tab centres are spread evenly: on a 240 px screen 12 + 216 * (i + 1) / 6 gives 48, 84, 120,
     // 156 and 192.
     for (int i = 0; i < itemCategories.length; ++i) {
       if (i == lastMode) {
         drawColumn(g,
             12 + (screenWidth - 4 - 20) * (i + 1) / (itemCategories.length + 1)
                 - fontSize * 3 / 2, 11, fontSize * 3, 19);
         drawText(g, itemCategories[i],
             12 + (screenWidth - 4 - 20) * (i + 1) / (itemCategories.length + 1), 13, 17,
             16777215);
         drawText(g, itemCategories[i],
             12 + (screenWidth - 4 - 20) * (i + 1) / (itemCategories.length + 1), 13, 17,
             16777215);
       } else {
         drawText(g, itemCategories[i],
             12 + (screenWidth - 4 - 20) * (i + 1) / (itemCategories.length + 1), 13, 17,
             10916476);
         drawText(g, itemCategories[i],
             12 + (screenWidth - 4 - 20) * (i + 1) / (itemCategories.length + 1), 13, 17,
             10916476);
       }
     }

     // maxScroll and scrollOffset drive the track, so they must come from the same loadEntries
     // call as the list.
     drawScrollFrame(g, 2, 42, 130, 206, maxScroll, scrollOffset);
     int i;
     // A list that fits is drawn from row 0; a longer one draws depth rows starting at
     // scrollOffset. Rows are 176 / depth px apart, about 25 px for depth 7.
     if (itemCount <= depth) {
       for (i = 0; i < itemCount; ++i) {
         if (i == categoryIndex) {
           drawColumn(g, 12, 57 + i * 176 / depth - 1, 110, lineHeight + 4);
           drawText(g, entryLabels[i][0], 2 + capImage.getWidth(), 57 + i * 176 / depth, 0,
               16777215);
           drawText(g, "" + itemIds[i][1], 132 - capImage.getWidth() - 5,
               57 + i * 176 / depth, 24, 16777215);
         } else {
           drawText(g, entryLabels[i][0], 2 + capImage.getWidth(), 57 + i * 176 / depth, 0,
               10916476);
           drawText(g, "" + itemIds[i][1], 132 - capImage.getWidth() - 5,
               57 + i * 176 / depth, 24, 10916476);
         }
       }
     } else {
       for (i = scrollOffset; i < depth + scrollOffset; ++i) {
         if (i == categoryIndex) {
           drawColumn(g, 12, 57 + 176 * (i - scrollOffset) / depth - 1, 105, lineHeight + 4);
           drawText(g, entryLabels[i][0], 2 + capImage.getWidth(),
               57 + 176 * (i - scrollOffset) / depth, 0, 16777215);
           drawText(g, "" + itemIds[i][1], 132 - capImage.getWidth() - 10,
               57 + 176 * (i - scrollOffset) / depth, 24, 16777215);
         } else {
           drawText(g, entryLabels[i][0], 2 + capImage.getWidth(),
               57 + 176 * (i - scrollOffset) / depth, 0, 10916476);
           drawText(g, "" + itemIds[i][1], 132 - capImage.getWidth() - 10,
               57 + 176 * (i - scrollOffset) / depth, 24, 10916476);
         }
       }
     }

     if (lastMode == 0) {
       for (i = 0; i < slotCount; ++i) {
         // Cards are 69 px apart. getEntryValue turns the party index into the hero kind that
         // drawItemSlot reads, while i is passed for the target highlight.
         drawItemSlot(g, 134, 42 + i * 69, 104, 67, getEntryValue(i), i);
       }
     }

     // Stats of the selected item: columns 2, 5, 3, 4, 7 and 6 of its DataTables row feed the six
     // rows in order.
     if (lastMode > 0 && lastMode < 4) {
       for (i = 0; i < 6; ++i) {
         short statValue = 0;
         drawFrame(g, 134, 42 + i * 35, 104, 31, false);
         String statName = null;
         switch(i) {
           case 0:
             statName = "体力";
             break;
           case 1:
             statName = "防御";
             break;
           case 2:
             statName = "攻击";
             break;
           case 3:
             statName = "内功";
             break;
           case 4:
             statName = "暴击";
             break;
           case 5:
             statName = "幸运";
             break;
         }

         // With an empty tab the six rows show 0.
         if (itemCount > 0) {
           short[] itemRow = DataTables.getItemRow(itemIds[categoryIndex][0]);
           switch(i) {
             case 0:
               statValue = itemRow[2];
               break;
             case 1:
               statValue = itemRow[5];
               break;
             case 2:
               statValue = itemRow[3];
               break;
             case 3:
               statValue = itemRow[4];
               break;
             case 4:
               statValue = itemRow[7];
               break;
             case 5:
               statValue = itemRow[6];
           }
         }

         drawText(g, statName + "  " + statValue, 149,
             42 + i * 35 + (31 - lineHeight) / 2, 0, 13543794);
       }
     }

     drawDescription(g, 2, 250, screenWidth - 4, 50);
   }

   private void drawDescription(Graphics g, int x, int y, int width, int height) {
     drawFrame(g, 2, 250, width, 50, false);
     drawText(g, "说明：", 17, 260, 0, 16777215);
     // An empty tab shows a fixed text; otherwise the second label of the selected row is wrapped
     // at 156 px.
     if (itemCount > 0) {
       String[] lines = splitText(entryLabels[categoryIndex][1], fontSize * 13);

       for (int i = 0; i < lines.length; ++i) {
         drawText(g, lines[i], 17 + fontSize * 3, 260 + (i << 4), 0, 16777215);
       }
     } else {
       drawText(g, "无！", 17 + fontSize * 3, 260, 0, 16777215);
     }

   }

   /**
    * heroId is a hero kind; slot is the party position compared with itemIndex for the blinking
    * target, and -1 never matches.
    */
   private void drawItemSlot(Graphics g, int x, int y, int width, int height,
      int heroId, int slot) {
     drawFrame(g, x, y, width, height, false);
     // blinking highlight while choosing a target
     if (screenState == 7) {
       // Single-target mode blinks only the card under itemIndex; target-all mode blinks every
       // card at the same time.
       if (focus == 0) {
         if (slot == itemIndex && isBlinkOn(InventoryScreen.blinkFrame, 2)) {
           drawFrame(g, x, y, width, height, true);
         }
       } else if (focus == 1 && isBlinkOn(InventoryScreen.blinkFrame, 2)) {
         drawFrame(g, x, y, width, height, true);
       }
     }

     Image nameImage = null;
     Image portraitImage = null;
     short level = getEntry(heroId).level;
     int hp = getEntry(heroId).hp;
     int maxHp = getEntry(heroId).getMaxHp();
     switch(heroId) {
       case 0:
         if (GameView.instance.flags[0] < 37) {
           nameImage = mzGzz;
         } else {
           nameImage = mzSpt;
         }

         portraitImage = bodyIcon;
         break;
       case 1:
         nameImage = mzXyk;
         portraitImage = amuletIcon;
         break;
       case 2:
       case 4:
         nameImage = armorIcon;
         portraitImage = helmetIcon;
         break;
       case 3:
       case 5:
         nameImage = bootIcon;
         portraitImage = beltIcon;
         break;
       // Unknown values fall back to character 0's images so nameImage is never null when its height
       // is read below.
       default:
         nameImage = mzGzz;
         portraitImage = bodyIcon;
     }

     // The portrait stands above the HP bar at the left; the name and level are right-aligned at
     // the top.
     MathUtil2.drawTransformed(g, portraitImage, x + capImage.getWidth() - 3,
         y + height - 9 - barFull.getHeight(), 36, 0);
     g.drawImage(nameImage, x + width - capImage.getWidth(),
         y + capImage.getHeight(), 24);
     g.drawImage(attrIcon, x + width - 25,
         y + capImage.getHeight() + nameImage.getHeight() + 2, 24);
     drawNumber(g, iconSheet, level, x + width - 8,
         y + capImage.getHeight() + nameImage.getHeight() + 2, 10);
     g.drawImage(barFull, x + capImage.getWidth(), y + height - 9, 36);
     // HP fill of hp * barWidth / maxHp - 2 px; maxHp must be non-zero.
     g.setClip(x + capImage.getWidth() + 1, y + height - 9 - barFull.getHeight(),
         hp * barFull.getWidth() / maxHp - 2, 5);

     for (int k = 0; k <= barFull.getWidth() / barSegment.getWidth(); ++k) {
       g.drawImage(barSegment,
           x + capImage.getWidth() + k * barSegment.getWidth(),
           y + height - 9 - barFull.getHeight(), 0);
     }

     g.setClip(0, 0, screenWidth, screenHeight);
     // Same current, separator, max layout as the hub cards.
     drawNumber(g, digitImage, maxHp, x + width - capImage.getWidth() - 2,
         y + height - 9 - barFull.getHeight() - digitImage.getHeight(), 12);
     MathUtil2.drawRegion(50, 0, 5, 7, x + width - capImage.getWidth() - 2 - (countDigits(maxHp)
             + 1) * 5,
         y + height - 9 - barFull.getHeight() - digitImage.getHeight(), g, digitImage, 0, 0);
     drawNumber(g, digitImage, hp, x + width - capImage.getWidth() - 2 - (countDigits(maxHp)
             + 1) * 5,
         y + height - 9 - barFull.getHeight() - digitImage.getHeight(), 12);
   }

   /**
    * Fills the picker for the slot chosen on page 1: slot 0 reads equipSlots, slot 1 mountSlots
    * and slot 2 otherSlots.
    */
   private void loadEntriesForTab() {
     switch (categoryIndex) {
       case 0:
         itemIds = DataTables.equipSlots;
         itemCount = DataTables.countUsed(itemIds);
         entryLabels = new String[itemIds.length][2];

         for (int i = 0; i < itemIds.length; ++i) {
           entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
         }
         break;
       case 1:
         itemIds = DataTables.mountSlots;
         // The + 1 counts the unequip row drawn before the bag rows, which is why the pickers read
         // entryLabels[i - 1] and itemIds[itemIndex - 1].
         itemCount = DataTables.countUsed(itemIds) + 1;
         entryLabels = new String[itemIds.length][2];

         for (int i = 0; i < itemIds.length; ++i) {
           entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
         }
         break;
       case 2:
         itemIds = DataTables.otherSlots;
         itemCount = DataTables.countUsed(itemIds) + 1;
         entryLabels = new String[itemIds.length][2];

         for (int i = 0; i < itemIds.length; ++i) {
           entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
         }
     }

     // Measured against pageSizeOther, the picker's visible row count.
     maxScroll = itemCount - pageSizeOther;
   }

    /**
     * Equipment page for states 1 and 8: hero tabs, the three slots with their contents, the
     * picker list, six stat boxes and a description. State 1 lists plainly; state 8 adds the
     * highlight, scrolling and stat changes.
     */
    private void paintEquipment(Graphics graphics) {
        drawMenuBackground(graphics);
        drawCharacterTabs(graphics, 2, 2, screenWidth - 4, 37, slotCount);

        // Equipment slots of the selected character
        drawFrame(graphics, 2, 42, 130, 80, false);
        // Row labels for the three slots, matching categoryIndex 0 to 2.
        String[] categories = new String[]{"武器", "防御", "饰品"};

        graphics.setColor(247, 181, 81);

        for (int i = 0; i < categories.length; ++i) {
            if (i == this.categoryIndex) {
                // Slot rows split the frame's inner height: each sits (80 - 2 * cap height) * i /
                // 3 below the top margin.
                drawColumn(graphics, 11, 42 + capImage.getHeight() + 3 + (80 - (capImage.getHeight() << 1)) * i / categories.length - 1, 112, lineHeight + 4);
            }

            drawText(graphics, categories[i], 2 + capImage.getWidth(), 42 + capImage.getHeight() + 3 + (80 - (capImage.getHeight() << 1)) * i / categories.length, 0, 16233809);
            if (i == this.categoryIndex) {
                // A cell value of 0 or below means the slot of the current character is empty. Any
                // positive value is read as an item id and passed to DataTables.
                if (getEntryCell(getEntryValue(lastMode), i) <= 0) {
                    // A cell of 0 or below shows the fixed empty label; otherwise the item's name
                    // comes from DataTables.
                    drawText(graphics, "未装备", 132 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (80 - (capImage.getHeight() << 1)) * i / categories.length, 24, -1);
                } else {
                    drawText(graphics, DataTables.getItemStrings((short) getEntryCell(getEntryValue(lastMode), i))[0], 132 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (80 - (capImage.getHeight() << 1)) * i / categories.length, 24, -1);
                }
            } else if (getEntryCell(getEntryValue(lastMode), i) <= 0) {
                drawText(graphics, "未装备", 132 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (80 - (capImage.getHeight() << 1)) * i / categories.length, 24, 10916476);
            } else {
                drawText(graphics, DataTables.getItemStrings((short) getEntryCell(getEntryValue(lastMode), i))[0], 132 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (80 - (capImage.getHeight() << 1)) * i / categories.length, 24, 10916476);
            }
        }

        // Item list; for categories other than the first, row 0 is the "unequip" entry
        drawScrollFrame(graphics, 2, 124, 130, 124, this.maxScroll, scrollOffset);
        // Slot 0 lists bag rows directly, with no unequip row.
        if (this.categoryIndex == 0) {
            // State 1 shows at most pageSizeOther rows from the top with no highlight.
            if (screenState == 1) {
                if (this.itemCount <= this.pageSizeOther) {
                    for (int i = 0; i < this.itemCount; ++i) {
                        drawText(graphics, this.entryLabels[i][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                    }
                } else {
                    for (int i = 0; i < this.pageSizeOther; ++i) {
                        drawText(graphics, this.entryLabels[i][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                    }
                }
            } else if (screenState == 8) {
                if (this.itemCount <= this.pageSizeOther) {
                    for (int i = 0; i < this.itemCount; ++i) {
                        if (i == this.itemIndex) {
                            drawColumn(graphics, 12, 139 + i * 94 / this.pageSizeOther - 1, 110, lineHeight + 4);
                            drawText(graphics, this.entryLabels[i][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 16777215);
                        } else {
                            drawText(graphics, this.entryLabels[i][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                        }
                    }
                } else {
                    for (int i = scrollOffset; i < this.pageSizeOther + scrollOffset; ++i) {
                        if (i == this.itemIndex) {
                            drawColumn(graphics, 12, 139 + 94 * (i - scrollOffset) / this.pageSizeOther - 1, 105, lineHeight + 4);
                            drawText(graphics, this.entryLabels[i][0], 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, 16777215);
                        } else {
                            drawText(graphics, this.entryLabels[i][0], 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, 10916476);
                        }
                    }
                }
            }
        } else if (screenState == 1) {
            // Slots 1 and 2: row 0 is the unequip entry, drawn in 9737364 when the slot is empty,
            // and row i shows bag row i - 1.
            if (this.itemCount <= this.pageSizeOther) {
                for (int i = 0; i < this.itemCount; ++i) {
                    if (i == 0) {
                        if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                            drawText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                        } else {
                            drawText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 9737364);
                        }
                    } else {
                        drawText(graphics, this.entryLabels[i - 1][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                    }
                }
            } else {
                for (int i = 0; i < this.pageSizeOther; ++i) {
                    if (i == 0) {
                        if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                            drawText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                        } else {
                            drawText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 9737364);
                        }
                    } else {
                        drawText(graphics, this.entryLabels[i - 1][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                    }
                }
            }
        } else if (screenState == 8) {
            if (this.itemCount <= this.pageSizeOther) {
                for (int i = 0; i < this.itemCount; ++i) {
                    if (i == this.itemIndex) {
                        drawColumn(graphics, 12, 139 + i * 94 / this.pageSizeOther - 1, 110, lineHeight + 4);
                    }

                    if (i == this.itemIndex) {
                        if (i == 0) {
                            if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                                drawText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, -1);
                            } else {
                                drawText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 9737364);
                            }
                        } else {
                            drawText(graphics, this.entryLabels[i - 1][0], 67, 139 + i * 94 / this.pageSizeOther, 17, -1);
                        }
                    } else if (i == 0) {
                        if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                            drawText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                        } else {
                            drawText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 9737364);
                        }
                    } else {
                        drawText(graphics, this.entryLabels[i - 1][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                    }
                }
            } else {
                for (int i = scrollOffset; i < this.pageSizeOther + scrollOffset; ++i) {
                    if (i == this.itemIndex) {
                        drawColumn(graphics, 12, 139 + 94 * (i - scrollOffset) / this.pageSizeOther - 1, 105, lineHeight + 4);
                    }

                    if (i == this.itemIndex) {
                        if (i == 0) {
                            if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                                drawText(graphics, "卸下装备", 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, -1);
                            } else {
                                drawText(graphics, "卸下装备", 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, 9737364);
                            }
                        } else {
                            drawText(graphics, this.entryLabels[i - 1][0], 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, -1);
                        }
                    } else if (i == 0) {
                        if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                            drawText(graphics, "卸下装备", 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, 10916476);
                        } else {
                            drawText(graphics, "卸下装备", 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, 9737364);
                        }
                    } else {
                        drawText(graphics, this.entryLabels[i - 1][0], 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, 10916476);
                    }
                }
            }
        }

        // Stat panels: current value and the change the selected entry would bring
        for (int i = 0; i < 6; i++) {
            // Each stat box is 35 px below the last and 31 px tall.
            int boxY = 42 + i * 35;
            drawFrame(graphics, 134, boxY, 104, 31, false);
            int statValue = 0;
            int statDelta = 0;
            String statName = null;
            // statDelta is the change the highlighted row would bring: the new item's column minus
            // the equipped item's, the plain column when the slot is empty, or minus the equipped
            // value for the unequip row. An equipped 12 against a candidate 20 gives +8.
            switch (i) {
                case 0:
                    statName = "体力";
                    statValue = player.getMaxHp();
                    if (this.itemCount > 0) {
                        if (this.categoryIndex == 0) {
                            if (player.equipIds[this.categoryIndex] <= 0) {
                                statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex][0])[2];
                            } else {
                                statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex][0])[2] - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[2];
                            }
                        } else if (this.itemIndex == 0) {
                            if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                                statDelta = -DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[2];
                            }
                        } else if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) <= 0) {
                            statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex - 1][0])[2];
                        } else {
                            statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex - 1][0])[2] - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[2];
                        }
                    }
                    break;
                case 1:
                    statName = "防御";
                    // Each case reads a different column of the DataTables item row (2, 5, 3, 4, 7 and 6
                    // in turn). The column must stay paired with the getter used for statValue.
                    statValue = player.getDefense();
                    if (this.itemCount > 0) {
                        if (this.categoryIndex == 0) {
                            if (player.equipIds[this.categoryIndex] <= 0) {
                                statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex][0])[5];
                            } else {
                                statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex][0])[5] - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[5];
                            }
                        } else if (this.itemIndex == 0) {
                            if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                                statDelta = -DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[5];
                            }
                        } else if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) <= 0) {
                            statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex - 1][0])[5];
                        } else {
                            statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex - 1][0])[5] - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[5];
                        }
                    }
                    break;
                case 2:
                    statName = "攻击";
                    statValue = player.getMaxMp();
                    if (this.itemCount > 0) {
                        if (this.categoryIndex == 0) {
                            if (player.equipIds[this.categoryIndex] <= 0) {
                                statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex][0])[3];
                            } else {
                                statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex][0])[3] - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[3];
                            }
                        } else if (this.itemIndex == 0) {
                            if (player.equipIds[this.categoryIndex] > 0) {
                                statDelta = -DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[3];
                            }
                        } else if (player.equipIds[this.categoryIndex] <= 0) {
                            statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex - 1][0])[3];
                        } else {
                            statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex - 1][0])[3] - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[3];
                        }
                    }
                    break;
                case 3:
                    statName = "内功";
                    statValue = player.getAttack();
                    if (this.itemCount > 0) {
                        if (this.categoryIndex == 0) {
                            if (player.equipIds[this.categoryIndex] <= 0) {
                                statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex][0])[4];
                            } else {
                                statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex][0])[4] - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[4];
                            }
                        } else if (this.itemIndex == 0) {
                            if (player.equipIds[this.categoryIndex] > 0) {
                                statDelta = -DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[4];
                            }
                        } else if (player.equipIds[this.categoryIndex] <= 0) {
                            statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex - 1][0])[4];
                        } else {
                            statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex - 1][0])[4] - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[4];
                        }
                    }
                    break;
                case 4:
                    statName = "暴击";
                    statValue = player.getAccuracy();
                    if (this.itemCount > 0) {
                        if (this.categoryIndex == 0) {
                            if (player.equipIds[this.categoryIndex] <= 0) {
                                statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex][0])[7];
                            } else {
                                statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex][0])[7] - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[7];
                            }
                        } else if (this.itemIndex == 0) {
                            if (player.equipIds[this.categoryIndex] > 0) {
                                statDelta = -DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[7];
                            }
                        } else if (player.equipIds[this.categoryIndex] <= 0) {
                            statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex - 1][0])[7];
                        } else {
                            statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex - 1][0])[7] - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[7];
                        }
                    }
                    break;
                case 5:
                    statName = "幸运";
                    statValue = player.getEvasion();
                    if (this.itemCount > 0) {
                        if (this.categoryIndex == 0) {
                            if (player.equipIds[this.categoryIndex] <= 0) {
                                statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex][0])[6];
                            } else {
                                statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex][0])[6] - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[6];
                            }
                        } else if (this.itemIndex == 0) {
                            if (player.equipIds[this.categoryIndex] > 0) {
                                statDelta = -DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[6];
                            }
                        } else if (player.equipIds[this.categoryIndex] <= 0) {
                            statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex - 1][0])[6];
                        } else {
                            statDelta = DataTables.getItemRow(this.itemIds[this.itemIndex - 1][0])[6] - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[6];
                        }
                    }
                    break;
                default:
                    break;
            }

            // Only the picker (state 8) shows the change: 13427096 with an up arrow for gains,
            // 15427703 with a down arrow and the absolute value for losses, and the plain colour
            // when nothing changes.
            if (screenState == 8) {
                if (statDelta > 0) {
                    drawText(graphics, statName, 146, boxY + (31 - lineHeight) / 2, 0, 13427096);
                    drawText(graphics, "" + statValue, 198, boxY + (31 - lineHeight) / 2, 24, 13427096);
                    graphics.drawImage(arrowUpIcon, 198, boxY + (31 - lineHeight) / 2 + 3, 0);
                    drawText(graphics, "" + statDelta, 226, boxY + (31 - lineHeight) / 2, 24, 13427096);
                } else if (statDelta < 0) {
                    drawText(graphics, statName, 146, boxY + (31 - lineHeight) / 2, 0, 15427703);
                    drawText(graphics, "" + statValue, 198, boxY + (31 - lineHeight) / 2, 24, 15427703);
                    graphics.drawImage(arrowDownIcon, 198, boxY + (31 - lineHeight) / 2 + 3, 0);
                    drawText(graphics, "" + Math.abs(statDelta), 226, boxY + (31 - lineHeight) / 2, 24, 15427703);
                } else {
                    drawText(graphics, statName, 146, boxY + (31 - lineHeight) / 2, 0, 13543794);
                    drawText(graphics, "" + statValue, 198, boxY + (31 - lineHeight) / 2, 24, 13543794);
                }
            } else {
                drawText(graphics, statName, 146, boxY + (31 - lineHeight) / 2, 0, 13543794);
                drawText(graphics, "" + statValue, 198, boxY + (31 - lineHeight) / 2, 24, 13543794);
            }
        }
        this.paintDescription(graphics, 2, 250, screenWidth - 4, 50);
    }

    // Header bar with one icon per character; the selected one is highlighted
    private static void drawCharacterTabs(Graphics graphics, int x, int y, int width, int height, int count) {
        // Header with one icon per party member, spread like the page 0 tabs; the bar behind the
        // selected member is fontSize << 2 = 48 px wide and centred on its icon.
        drawAltFrame(graphics, 2, 2, width, 37);
        MathUtil2.drawTransformed(graphics, headerImage, 12, 2 + (37 - headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_LEFT);
        MathUtil2.drawTransformed(graphics, headerImage, width + 2 - 10 - headerImage.getWidth(), 2 + (37 - headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_RIGHT);

        for (int i = 0; i < count; ++i) {
            Image icon;
            // The icon is chosen by hero kind; kinds 2 and 4 share one, and so do kinds 3 and 5.
            switch (getEntryValue(i)) {
                case 0:
                    icon = slotIconBase;
                    break;
                case 1:
                    icon = slotIconWeapon;
                    break;
                case 2:
                case 4:
                    icon = slotIconGem;
                    break;
                case 3:
                case 5:
                    icon = slotIconRing;
                    break;
                default:
                    icon = slotIconBase;
            }

            if (i == lastMode) {
                drawColumn(graphics, 12 + (width - 20) * (i + 1) / (count + 1) - (fontSize << 1), 10, fontSize << 2, 21);
            }

            // Anchor 33 is HCENTER | BOTTOM, so each icon stands on y 31, centred on its slot.
            graphics.drawImage(icon, 12 + (width - 20) * (i + 1) / (count + 1), 31, 33);
        }

    }

    private void paintDescription(Graphics graphics, int x, int y, int width, int height) {
        drawFrame(graphics, 2, 250, width, 50, false);
        drawText(graphics, "说明：", 17, 260, 0, -1);
        // While picking, the description follows the highlighted row; otherwise it describes the
        // item in the selected slot.
        if (screenState == 8) {
            if (this.categoryIndex == 0) {
                String[] lines = this.splitText(this.entryLabels[this.itemIndex][1], fontSize * 13);

                for (int i = 0; i < lines.length; ++i) {
                    drawText(graphics, lines[i], 17 + fontSize * 3, 260 + (i << 4), 0, -1);
                }
            } else if (this.itemIndex == 0) {
                drawText(graphics, "卸下当前装备！", 17 + fontSize * 3, 260, 0, -1);
            } else {
                String[] lines = this.splitText(this.entryLabels[this.itemIndex - 1][1], fontSize * 13);

                for (int i = 0; i < lines.length; ++i) {
                    drawText(graphics, lines[i], 17 + fontSize * 3, 260 + (i << 4), 0, -1);
                }
            }
        } else if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
            // When not picking, the text comes from DataTables for the equipped id, not from
            // entryLabels, so it does not depend on the list contents.
            String[] lines = this.splitText(DataTables.getItemStrings((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[1], fontSize * 13);

            for (int i = 0; i < lines.length; ++i) {
                drawText(graphics, lines[i], 17 + fontSize * 3, 260 + (i << 4), 0, -1);
            }
        } else {
            drawText(graphics, "说明：无！", 17, 260, 0, -1);
        }

    }

    // ---- Drawing: Pulse Screen (3 pulses + 6 stats + description) ----
    private void drawPulseScreen(Graphics g) {
        // Meridian page for states 2 and 10: hero tabs, the hero card, the three meridian rows
        // with current and next level, the points box, the stat gains and the cost line.
        drawMenuBackground(g);
        drawCharacterTabs(g, 2, 2, screenWidth - 4, 37, slotCount);

        // Left: current item icon
        drawItemSlot(g, 20, 48, 100, 70, getEntryValue(lastMode), -1);

        // Frame for the three meridian rows, below the hero card.
        drawFrame(g, 2, 132, 130, 82, false);
        String[] slotNames = new String[] {
                "\u592a\u9634\u8109", "\u592a\u9633\u8109", "\u8c03\u548c\u8109"
        };

        for (int i = 0; i < slotNames.length; ++i) {
            // Highlight selected slot
            if (i == this.categoryIndex) {
                drawColumn(g, 11,
                        132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length - 1, 112,
                        lineHeight + 4);
            }

            g.setColor(247, 181, 81);
            drawText(g, slotNames[i], 2 + capImage.getWidth(),
                    132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0, 16233809);
            if (i == this.categoryIndex) {
                // A row below level 9 shows its current level, a marker and the next level; at
                // level 9 only the current one.
                if (getEntrySlot(getEntryValue(lastMode), i) < 9) {
                    if (i == this.categoryIndex) {
                        g.drawImage(borderImage, 2 + capImage.getWidth() + 5 * fontSize + fontSize / 2,
                                132 + capImage.getHeight() + 7 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0);
                    } else {
                        g.drawImage(xjtA, 2 + capImage.getWidth() + 5 * fontSize + fontSize / 2,
                                132 + capImage.getHeight() + 7 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0);
                    }

                    drawText(g, levelName(getEntrySlot(getEntryValue(lastMode), i)),
                            2 + capImage.getWidth() + 3 * fontSize + fontSize / 2,
                            132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0, -1);
                    drawText(g, levelName(getEntrySlot(getEntryValue(lastMode), i) + 1),
                            132 - capImage.getWidth(),
                            132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 24, -1);
                } else {
                    drawText(g, levelName(getEntrySlot(getEntryValue(lastMode), i)),
                            2 + capImage.getWidth() + 3 * fontSize + fontSize / 2,
                            132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0, -1);
                }
            } else {
                g.setColor(166, 146, 124);
                if (getEntrySlot(getEntryValue(lastMode), i) < 9) {
                    if (i == this.categoryIndex) {
                        g.drawImage(borderImage, 2 + capImage.getWidth() + 5 * fontSize + fontSize / 2,
                                132 + capImage.getHeight() + 7 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0);
                    } else {
                        g.drawImage(xjtA, 2 + capImage.getWidth() + 5 * fontSize + fontSize / 2,
                                132 + capImage.getHeight() + 7 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0);
                    }

                    drawText(g, levelName(getEntrySlot(getEntryValue(lastMode), i)),
                            2 + capImage.getWidth() + 3 * fontSize + fontSize / 2,
                            132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0, 10916476);
                    drawText(g, levelName(getEntrySlot(getEntryValue(lastMode), i) + 1),
                            132 - capImage.getWidth(),
                            132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 24, 10916476);
                } else {
                    drawText(g, levelName(getEntrySlot(getEntryValue(lastMode), i)),
                            2 + capImage.getWidth() + 3 * fontSize + fontSize / 2,
                            132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0, 10916476);
                }
            }
        }

        // Points box, so the player can compare the pool with the cost line below.
        drawEquipBar(g, 2, 216, 130, 32);

        // Right: 6 stat rows
        for (int row = 0; row < 6; ++row) {
            int rowY = 42 + row * 35;
            drawFrame(g, 134, rowY, 104, 31, false);

            String statStr = null;
            int value = 0;
            short bonus = 0;
            // Rows show the gain one level of the selected meridian gives, from jingmaiData
            // columns 3, 6, 4, 5, 8 and 7, in the same stat order as the other pages.
            switch (row) {
                case 0:
                    statStr = "\u4f53\u529b";
                    value = player.getMaxHp();
                    bonus = DataTables.jingmaiData[this.categoryIndex][3];
                    break;
                case 1:
                    statStr = "\u9632\u5fa1";
                    value = player.getDefense();
                    bonus = DataTables.jingmaiData[this.categoryIndex][6];
                    break;
                case 2:
                    statStr = "\u653b\u51fb";
                    value = player.getMaxMp();
                    bonus = DataTables.jingmaiData[this.categoryIndex][4];
                    break;
                case 3:
                    statStr = "\u5185\u529f";
                    value = player.getAttack();
                    bonus = DataTables.jingmaiData[this.categoryIndex][5];
                    break;
                case 4:
                    statStr = "\u66b4\u51fb";
                    value = player.getAccuracy();
                    bonus = DataTables.jingmaiData[this.categoryIndex][8];
                    break;
                case 5:
                    statStr = "\u5e78\u8fd0";
                    value = player.getEvasion();
                    bonus = DataTables.jingmaiData[this.categoryIndex][7];
                    break;
                default:
                    break;
            }

            // At level 9 there is no next level, so no gain is shown.
            if (getEntrySlot(getEntryValue(lastMode), this.categoryIndex) < 9) {
                if (bonus > 0) {
                    drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 13427096);
                    drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 13427096);
                    g.drawImage(arrowUpIcon, 198, rowY + (31 - lineHeight) / 2 + 3, 0);
                    drawText(g, "" + bonus, 226, rowY + (31 - lineHeight) / 2, 24, 13427096);
                } else if (bonus < 0) {
                    g.setColor(235, 104, 119);
                    drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 15427703);
                    drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 15427703);
                    g.drawImage(arrowDownIcon, 198, rowY + (31 - lineHeight) / 2 + 3, 0);
                    drawText(g, "" + Math.abs(bonus), 226, rowY + (31 - lineHeight) / 2, 24, 15427703);
                } else {
                    g.setColor(206, 169, 114);
                    drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 13543794);
                    drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 13543794);
                }
            } else {
                g.setColor(206, 169, 114);
                drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 13543794);
                drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 13543794);
            }
        }

        drawPulseDescription(g, 2, 250, screenWidth - 4, 50);
        // The confirm box is drawn last so it covers the page, and its text depends on the
        // selected row.
        if (screenState == 10) {
            String message = null;
            switch (this.categoryIndex) {
                case 0:
                    message = "\u786e\u5b9a\u5347\u7ea7\u592a\u9634\u8109\uff1f";
                    break;
                case 1:
                    message = "\u786e\u5b9a\u5347\u7ea7\u592a\u9633\u8109\uff1f";
                    break;
                case 2:
                    message = "\u786e\u5b9a\u5347\u7ea7\u8c03\u548c\u8109\uff1f";
                    break;
                default:
                    break;
            }

            drawNightBackground(g);
            drawTextBlock(g, 50, screenHeight / 2 - 40, screenWidth - 100, 60, message, 0);
        }
    }

    // ---- Drawing: description text ----
    private void drawPulseDescription(Graphics g, int x, int y, int w, int h) {
        drawFrame(g, 2, 250, w, 50, false);
        drawText(g, "\u8bf4\u660e\uff1a", 17, 260, 0, -1);
        // At level 9 a fixed line replaces the hint; otherwise the hint is followed by
        // jingmaiData[c][1] * level + jingmaiData[c][2], the same cost update() checks.
        if (getEntrySlot(getEntryValue(lastMode), this.categoryIndex) == 9) {
            drawText(g, "\u5df2\u5347\u81f3\u6700\u9ad8\u7ea7\uff01", 17 + fontSize * 3, 260, 0, -1);
        } else {
            String[] lines = splitText(new StringBuffer()
                    .append(this.skillHints[this.categoryIndex]).append(DataTables.jingmaiData[this.categoryIndex][1]
                            * getEntrySlot(getEntryValue(lastMode), this.categoryIndex)
                            + DataTables.jingmaiData[this.categoryIndex][2])
                    .toString(), fontSize * 13);
            for (int i = 0; i < lines.length; ++i) {
                drawText(g, lines[i], 17 + fontSize * 3, 260 + (i << 4), 0, -1);
            }
        }
    }

    /**
     * Maps levels 1 to 9 to fixed labels; any other value gives null.
     */
    private static String levelName(int level) {
        switch (level) {
            case 1:
                return "\u4e00\u7ea7";
            case 2:
                return "\u4e8c\u7ea7";
            case 3:
                return "\u4e09\u7ea7";
            case 4:
                return "\u56db\u7ea7";
            case 5:
                return "\u4e94\u7ea7";
            case 6:
                return "\u516d\u7ea7";
            case 7:
                return "\u4e03\u7ea7";
            case 8:
                return "\u516b\u7ea7";
            case 9:
                return "\u4e5d\u7ea7";
            default:
                return null;
        }
    }

    /**
     * Points box at (2, 216). Adding countDigits(selected) cell widths to the right edge makes the
     * right-aligned drawNumber begin about 15 px after the label, whatever the number of digits.
     */
    private static void drawEquipBar(Graphics g, int x, int y, int w, int h) {
        drawFrame(g, 2, 216, 130, 32, false);
        int selected = DataTables.selected;
        g.drawImage(pointsLabelImage, 2 + capImage.getWidth() + 10, 216 + (32 - pointsLabelImage.getHeight()) / 2, 0);
        drawNumber(g, pointsDigitsImage, selected,
                2 + pointsLabelImage.getWidth() + capImage.getWidth() + 10 + countDigits(selected) * pointsDigitsImage.getWidth() / 10 + 15,
                216 + (32 - pointsLabelImage.getHeight()) / 2 + 3, 10);
    }

    // ---- Drawing: Equipment Screen ----
    private void drawEquipScreen(Graphics g) {
        // Refine page for states 3 and 9: hero tabs, the refine list with the equipped weapon as
        // row 0, the points box, stat changes for the equipped weapon, the cost text and, in state
        // 9, a confirm box.
        drawMenuBackground(g);
        drawCharacterTabs(g, 2, 2, screenWidth - 4, 37, slotCount);
        // One row per used bag weapon plus row 0; the track uses the same count.
        int rowCount = DataTables.countUsed(DataTables.equipSlots) + 1;
        drawScrollFrame(g, 2, 42, 130, 172, rowCount - this.depth, scrollOffset);
        if (rowCount <= this.depth) {
            for (int row = 0; row < rowCount; ++row) {
                // Highlight selected row
                if (row == this.categoryIndex) {
                    drawColumn(g, 12, 57 + row * 142 / this.depth - 1, 110, lineHeight + 4);
                }
                // Row 0 is drawn at y 57 with its tag at the right whatever the scroll position.
                if (row == 0) {
                    g.setColor(-1);
                    if (getEntryCell(getEntryValue(lastMode), 0) <= 0) {
                        drawText(g, "\u65e0", 2 + capImage.getWidth(), 57, 0, -1);
                    } else {
                        drawText(g, DataTables.getItemStrings((short) getEntryCell(getEntryValue(lastMode), 0))[0],
                                2 + capImage.getWidth(), 57, 0, -1);
                    }

                    g.setColor(247, 181, 81);
                    drawText(g, "\u5df2\u88c5\u5907", 132 - capImage.getWidth(), 57, 24, 16233809);
                } else if (row == this.categoryIndex) {
                    g.setColor(16777215);
                    // Bag rows show the name and the count from equipSlots[row - 1].
                    drawText(g, DataTables.getItemStrings(DataTables.equipSlots[row - 1][0])[0], 2 + capImage.getWidth(),
                            57 + row * 142 / this.depth, 0, -1);
                    drawText(g, "" + DataTables.equipSlots[row - 1][1], 132 - capImage.getWidth() - 5,
                            57 + row * 142 / this.depth, 24, -1);
                } else {
                    g.setColor(166, 146, 124);
                    drawText(g, DataTables.getItemStrings(DataTables.equipSlots[row - 1][0])[0], 2 + capImage.getWidth(),
                            57 + row * 142 / this.depth, 0, 10916476);
                    drawText(g, "" + DataTables.equipSlots[row - 1][1], 132 - capImage.getWidth() - 5,
                            57 + row * 142 / this.depth, 24, 10916476);
                }
            }
        } else {
            for (int row = scrollOffset; row < this.depth + scrollOffset; ++row) {
                // Highlight selected row
                if (row == this.categoryIndex) {
                    drawColumn(g, 12, 57 + 142 * (row - scrollOffset) / this.depth - 1, 105, lineHeight + 4);
                }
                if (row == 0) {
                    g.setColor(-1);
                    if (getEntryCell(getEntryValue(lastMode), 0) <= 0) {
                        drawText(g, "\u65e0", 2 + capImage.getWidth(), 57, 0, -1);
                    } else {
                        drawText(g, DataTables.getItemStrings((short) getEntryCell(getEntryValue(lastMode), 0))[0],
                                2 + capImage.getWidth(), 57, 0, -1);
                    }

                    g.setColor(247, 181, 81);
                    drawText(g, "\u5df2\u88c5\u5907", 132 - capImage.getWidth() - 5, 57, 24, 16233809);
                } else if (row == this.categoryIndex) {
                    g.setColor(16777215);
                    drawText(g, DataTables.getItemStrings(DataTables.equipSlots[row - 1][0])[0], 2 + capImage.getWidth(),
                            57 + 142 * (row - scrollOffset) / this.depth, 0, -1);
                    drawText(g, "" + DataTables.equipSlots[row - 1][1], 132 - capImage.getWidth() - 10,
                            57 + 142 * (row - scrollOffset) / this.depth, 24, -1);
                } else {
                    g.setColor(166, 146, 124);
                    drawText(g, DataTables.getItemStrings(DataTables.equipSlots[row - 1][0])[0], 2 + capImage.getWidth(),
                            57 + 142 * (row - scrollOffset) / this.depth, 0, 10916476);
                    drawText(g, "" + DataTables.equipSlots[row - 1][1], 132 - capImage.getWidth() - 10,
                            57 + 142 * (row - scrollOffset) / this.depth, 24, 10916476);
                }
            }
        }

        drawEquipBar(g, 2, 216, 130, 32);

        // Right: 6 stat rows with diff comparison
        for (int row = 0; row < 6; ++row) {
            int rowY = 42 + row * 35;
            drawFrame(g, 134, rowY, 104, 31, false);

            String statStr = null;
            int value = 0;
            int delta = 0;
            // Each delta compares the equipped weapon's row with the row of id + 1, the id that
            // refining would produce.
            switch (row) {
                case 0:
                    statStr = "\u4f53\u529b";
                    value = player.getMaxHp();
                    if (getEntryCell(getEntryValue(lastMode), 0) > 0
                            && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                        delta = DataTables.getItemRow((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[2]
                                - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[2];
                    }
                    break;
                case 1:
                    statStr = "\u9632\u5fa1";
                    value = player.getDefense();
                    if (getEntryCell(getEntryValue(lastMode), 0) > 0
                            && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                        delta = DataTables.getItemRow((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[5]
                                - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[5];
                    }
                    break;
                case 2:
                    statStr = "\u653b\u51fb";
                    value = player.getMaxMp();
                    if (getEntryCell(getEntryValue(lastMode), 0) > 0
                            && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                        delta = DataTables.getItemRow((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[3]
                                - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[3];
                    }
                    break;
                case 3:
                    statStr = "\u5185\u529f";
                    value = player.getAttack();
                    if (getEntryCell(getEntryValue(lastMode), 0) > 0
                            && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                        delta = DataTables.getItemRow((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[4]
                                - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[4];
                    }
                    break;
                case 4:
                    statStr = "\u66b4\u51fb";
                    value = player.getAccuracy();
                    if (getEntryCell(getEntryValue(lastMode), 0) > 0
                            && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                        delta = DataTables.getItemRow((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[7]
                                - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[7];
                    }
                    break;
                case 5:
                    statStr = "\u5e78\u8fd0";
                    value = player.getEvasion();
                    if (getEntryCell(getEntryValue(lastMode), 0) > 0
                            && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                        delta = DataTables.getItemRow((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[6]
                                - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[6];
                    }
                    break;
                default:
                    break;
            }

            // Changes are shown only on row 0 and only while the weapon can still be refined.
            if (this.categoryIndex == 0 && getEntryCell(getEntryValue(lastMode), 0) > 0
                    && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                if (delta > 0) {
                    g.setColor(204, 225, 152);
                    drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 13427096);
                    drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 13427096);
                    g.drawImage(arrowUpIcon, 198, rowY + (31 - lineHeight) / 2 + 3, 0);
                    drawText(g, "" + delta, 226, rowY + (31 - lineHeight) / 2, 24, 13427096);
                } else if (delta < 0) {
                    g.setColor(235, 104, 119);
                    drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 15427703);
                    drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 15427703);
                    g.drawImage(arrowDownIcon, 198, rowY + (31 - lineHeight) / 2 + 3, 0);
                    drawText(g, "" + Math.abs(delta), 226, rowY + (31 - lineHeight) / 2, 24, 15427703);
                } else {
                    g.setColor(206, 169, 114);
                    drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 13543794);
                    drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 13543794);
                }
            } else {
                g.setColor(206, 169, 114);
                drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 13543794);
                drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 13543794);
            }
        }

        // Bottom: upgrade description
        drawFrame(g, 2, 250, screenWidth - 4, 50, false);
        g.setColor(16777215);
        drawText(g, "\u8bf4\u660e\uff1a", 17, 260, 0, -1);
        // For a refinable weapon, two lines give the current and next item names and the cost from
        // column 9.
        if (this.categoryIndex == 0) {
            if (getEntryCell(getEntryValue(lastMode), 0) <= 0) {
                drawText(g, "\u65e0\uff01", 17 + fontSize * 3, 260, 0, -1);
            } else if (getEntryCell(getEntryValue(lastMode), 0) % 10 == 3) {
                drawText(g, "\u5df2\u5347\u81f3\u6700\u9ad8\u7ea7\uff01", 17 + fontSize * 3, 260, 0, -1);
            } else {
                drawText(g, DataTables.getItemStrings((short) getEntryCell(getEntryValue(lastMode), 0))[0] + "\u5347"
                        + DataTables.getItemStrings((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[0],
                        17 + fontSize * 3, 260, 0, -1);
                drawText(g, "\u5347\u7ea7\u6d88\u8017\u5386\u7ec3  "
                        + DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[9],
                        17 + fontSize * 3, 276, 0, -1);
            }
        } else if (DataTables.getItemRow(DataTables.equipSlots[this.categoryIndex - 1][0])[0] % 10 == 3) {
            drawText(g, "\u5df2\u5347\u81f3\u6700\u9ad8\u7ea7\uff01", 17 + fontSize * 3, 260, 0, -1);
        } else {
            new StringBuffer().append("***").append(DataTables.equipSlots[this.categoryIndex - 1][0]).toString();
            new StringBuffer().append("***").append(DataTables.equipSlots[this.categoryIndex - 1][0] + 1).toString();
            drawText(g, DataTables.getItemStrings(DataTables.equipSlots[this.categoryIndex - 1][0])[0] + "\u5347"
                    + DataTables.getItemStrings((short) (DataTables.equipSlots[this.categoryIndex - 1][0] + 1))[0],
                    17 + fontSize * 3, 260, 0, -1);
            drawText(g, "\u5347\u7ea7\u6d88\u8017\u5386\u7ec3  "
                    + DataTables.getItemRow(DataTables.equipSlots[this.categoryIndex - 1][0])[9],
                    17 + fontSize * 3, 276, 0, -1);
        }

        // The confirm box names the item that state 9 would refine.
        if (screenState == 9) {
            String itemName;
            if (this.categoryIndex == 0) {
                itemName = DataTables.getItemStrings((short) getEntryCell(getEntryValue(lastMode), 0))[0];
            } else {
                itemName = DataTables.getItemStrings(DataTables.equipSlots[this.categoryIndex - 1][0])[0];
            }

            String message = "\u786e\u5b9a\u5347\u7ea7" + itemName + "\uff1f";
            drawNightBackground(g);
            drawTextBlock(g, 50, screenHeight / 2 - 40, screenWidth - 100, 60, message, 0);
        }
    }

// InventoryScreen - menu screens for character status, skills and the quest log
    // Build visible item indices
    private void buildVisibleIndices() {
        // Rebuilds cache for the quest tab held in lastMode.
        int count = 0;
        int i;
        byte mode = lastMode;
        if (mode == 0) {
            // Story mode: every entry already passed plus the current one
            for (i = 0; i < DataTables.zhuxianStrings.length; i++) {
                // Story mode counts the entries whose threshold in column 1 is below story flag 0,
                // then adds one for the current entry, capped at the table size. With thresholds
                // 0, 10 and 20 and a flag of 15, two are counted and cache has 3 rows, the last
                // being the current entry.
                if (GameView.instance.flags[0] > Integer.parseInt(DataTables.zhuxianStrings[i][1])) {
                    count++;
                }
            }
            cache = new int[count + 1];
            if (cache.length > DataTables.zhuxianStrings.length) {
                cache = new int[DataTables.zhuxianStrings.length];
            }
        } else {
            // Task mode: collect the tasks whose flag has been set
            for (i = 1; i < GameView.instance.flags.length; i++) {
                // Task mode counts flags from index 1 on that are above 0.
                if (GameView.instance.flags[i] > 0) count++;
            }
            // Each entry indexes the task table, so the array is capped at its length, and the
            // second pass stops once the array is full.
            cache = new int[count];
            if (cache.length > dialogOptions.length) {
                cache = new int[dialogOptions.length];
            }
            // Second pass over the same flags.
            count = 0;
            for (i = 1; i < GameView.instance.flags.length; i++) {
                // Flag i stores row i - 1 of dialogOptions, so with flags 1 and 3 set cache
                // becomes {0, 2}.
                if (GameView.instance.flags[i] > 0 && count < cache.length) {
                    cache[count] = i - 1;
                    count++;
                }
            }
        }
    }

    // Draw item list panel
    private void drawItemList(Graphics g, int x, int y, int w, int h) {
        // Rows are 228 / 10 px apart, about 22 px.
        drawScrollFrame(g, 2, 42, 117, 258, cache.length - colCount, scrollOffset);

        if (cache.length > colCount) {
            // More items than fit: scroll mode
            int idx = categoryIndex - scrollOffset;
            // idx is the highlight's row inside the visible window.
            drawColumn(g, 12, 57 + ((154 + 74) * idx / colCount) - 1, 97, lineHeight + 4);

            if (lastMode == 0) {
                for (int i = scrollOffset; i < colCount + scrollOffset; i++) {
                    // In story mode the last cache row is the current entry and gets its own
                    // colour.
                    if (i == cache.length - 1) {
                        drawText(g, DataTables.zhuxianStrings[i][2], 2 + capImage.getWidth(), 57 + (154 + 74) * (i - scrollOffset) / colCount, 0, 15073297);
                    } else {
                        drawText(g, DataTables.zhuxianStrings[i][2], 2 + capImage.getWidth(), 57 + (154 + 74) * (i - scrollOffset) / colCount, 0, 13427096);
                    }
                }
            } else {
                for (int i = scrollOffset; i < colCount + scrollOffset; i++) {
                    // In task mode a flag of 100 gets the colour used for passed story rows.
                    if (GameView.instance.flags[cache[i] + 1] == 100) {
                        drawText(g, dialogOptions[cache[i]][0], 2 + capImage.getWidth(), 57 + (154 + 74) * (i - scrollOffset) / colCount, 0, 13427096);
                    } else {
                        drawText(g, dialogOptions[cache[i]][0], 2 + capImage.getWidth(), 57 + (154 + 74) * (i - scrollOffset) / colCount, 0, 15073297);
                    }
                }
            }
        } else if (cache.length > 0) {
            // All items fit: highlight current selection
            if (cache.length > 0) {
                drawColumn(g, 12, 57 + (154 + 74) * categoryIndex / colCount - 1, 97, lineHeight + 4);
            }

            if (lastMode == 0) {
                for (int i = 0; i < cache.length; i++) {
                    if (i == cache.length - 1) {
                        drawText(g, DataTables.zhuxianStrings[i][2], 2 + capImage.getWidth(), 57 + (154 + 74) * i / colCount, 0, 15073297);
                    } else {
                        drawText(g, DataTables.zhuxianStrings[i][2], 2 + capImage.getWidth(), 57 + (154 + 74) * i / colCount, 0, 13427096);
                    }
                }
            } else {
                for (int i = 0; i < cache.length; i++) {
                    if (GameView.instance.flags[cache[i] + 1] == 100) {
                        drawText(g, dialogOptions[cache[i]][0], 2 + capImage.getWidth(), 57 + (154 + 74) * i / colCount, 0, 13427096);
                    } else {
                        drawText(g, dialogOptions[cache[i]][0], 2 + capImage.getWidth(), 57 + (154 + 74) * i / colCount, 0, 15073297);
                    }
                }
            }
        }
    }

    // Draw item detail panel (right side)
    private void drawItemDetail(Graphics g, int x, int y, int w, int h) {
        // Right panel with three headings: intro at the top, hint 96 px lower, status 48 px above
        // the bottom at 300.
        drawFrame(g, 121, 42, 117, 258, false);
        drawText(g, "简介：", 121 + capImage.getWidth(), 42 + capImage.getHeight(), 0, 16233809);
        drawText(g, "提示：", 121 + capImage.getWidth(), 42 + capImage.getHeight() + (lineHeight << 3), 0, 16233809);
        drawText(g, "状态：", 121 + capImage.getWidth(), 300 - (lineHeight << 2), 0, 16233809);

        String[] lines;
        int i;
        // An empty list shows only the headings.
        if (cache.length <= 0) return;

        if (lastMode == 0) {
            // Story text comes from columns 3 and 4, wrapped at 84 px.
            lines = splitText(DataTables.zhuxianStrings[categoryIndex][3], fontSize * 7);
            for (i = 0; i < lines.length; i++) {
                drawText(g, lines[i], 121 + capImage.getHeight(), 42 + capImage.getHeight() + 16 + (i << 4), 0, -1);
            }
            lines = splitText(DataTables.zhuxianStrings[categoryIndex][4], fontSize * 7);
            for (i = 0; i < lines.length; i++) {
                drawText(g, lines[i], 121 + capImage.getHeight(), 42 + capImage.getHeight() + (lineHeight << 3) + 16 + (i << 4), 0, -1);
            }
            // Every story entry but the last shows as completed.
            if (categoryIndex != cache.length - 1) {
                drawText(g, "已完成！", 121 + capImage.getHeight(), 300 - lineHeight * 3 + 3, 0, 13427096);
            } else {
                drawText(g, "进行中...", 121 + capImage.getHeight(), 300 - lineHeight * 3 + 3, 0, 15073297);
            }
        } else {
            lines = splitText(dialogOptions[cache[categoryIndex]][1], fontSize * 7);
            for (i = 0; i < lines.length; i++) {
                drawText(g, lines[i], 121 + capImage.getHeight(), 42 + capImage.getHeight() + 16 + (i << 4), 0, -1);
            }
            lines = splitText(dialogOptions[cache[categoryIndex]][2], fontSize * 7);
            for (i = 0; i < lines.length; i++) {
                drawText(g, lines[i], 121 + capImage.getHeight(), 42 + capImage.getHeight() + (lineHeight << 3) + 16 + (i << 4), 0, -1);
            }
            // A task counts as completed when its flag equals 4.
            if (GameView.instance.flags[cache[categoryIndex] + 1] == 4) {
                drawText(g, "已完成！", 121 + capImage.getHeight(), 300 - lineHeight * 3 + 3, 0, 13427096);
            } else {
                drawText(g, "进行中...", 121 + capImage.getHeight(), 300 - lineHeight * 3 + 3, 0, 15073297);
            }
        }
    }

    // Draw header with tabs
    private static void drawTabHeader(Graphics g, int x, int y, int w, int h) {
        // Two tabs, placed at one third and two thirds of the header width.
        drawAltFrame(g, 2, 2, w, 37);
        MathUtil2.drawTransformed(g, headerImage, 12, 2 + (37 - headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_LEFT);
        MathUtil2.drawTransformed(g, headerImage, w + 2 - 10 - headerImage.getWidth(), 2 + (37 - headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_RIGHT);

        String[] labels = {"经历", "任务"};
        for (int i = 0; i < labels.length; i++) {
            if (i == lastMode) {
                drawColumn(g, 12 + (w - 20) * (i + 1) / 3 - fontSize - 10, 11, (fontSize << 1) + 20, 19);
                drawText(g, labels[i], 12 + (w - 20) * (i + 1) / 3, 13, 17, 16777215);
            } else {
                drawText(g, labels[i], 12 + (w - 20) * (i + 1) / 3, 13, 17, 10916476);
            }
        }
    }

    // Draw stats page
    private void drawStatsPage(Graphics g) {
        drawMenuBackground(g);
        drawCharacterTabs(g, 2, 2, screenWidth - 4, 37, slotCount);
        String statName = null;

        // Six stat boxes with the same names and getters, in the same order, as the other pages.
        for (int i = 0; i < 6; i++) {
            int valueY = 42 + i * 35;
            drawFrame(g, 144, valueY, 94, 31, false);
            g.setColor(206, 169, 114);
            int statValue = 0;
            switch (i) {
                case 0:
                    statName = "体力";
                    statValue = player.getMaxHp();
                    break;
                case 1:
                    statName = "防御";
                    statValue = player.getDefense();
                    break;
                case 2:
                    statName = "攻击";
                    statValue = player.getMaxMp();
                    break;
                case 3:
                    statName = "内功";
                    statValue = player.getAttack();
                    break;
                case 4:
                    statName = "暴击";
                    statValue = player.getAccuracy();
                    break;
                case 5:
                    statName = "幸运";
                    statValue = player.getEvasion();
                    break;
            }
            drawText(g, new StringBuffer().append(statName).append("  ").append(statValue).toString(), 144 + 15, valueY + (31 - lineHeight) / 2, 0, 13543794);
        }

        // The left panel is drawn for the hero kind of the shown member.
        drawCharacterBars(g, 2, 42, 140, 206, getEntryValue(lastMode));
        drawIntroPage(g, 2, 250, screenWidth - 4, 50);
    }

    // Draw character description
    private void drawIntroPage(Graphics g, int x, int y, int w, int h) {
        drawFrame(g, 2, 250, w, 50, false);
        g.setColor(16777215);
        drawText(g, "说明：", 2 + 15, 250 + 10, 0, -1);
        String introText = null;

        // The text is chosen by hero kind; kind 4 and unknown kinds share the default text.
        switch (getEntryValue(lastMode)) {
            case 0:
                introText = "性格懦弱，却又坚强。从来不求人。";
                break;
            case 1:
                introText = "因居住在摩天崖，故称之为摩天居士。";
                break;
            case 2:
                introText = "身负高深的家传武功，总喜欢耍小性子。";
                break;
            case 3:
                introText = "杀人如麻，却一天内最多杀三人，脾气暴躁。";
                break;
            case 4:
                introText = "角色说明策划没给";
                break;
            default:
                introText = "角色说明策划没给";
                break;
        }

        String[] lines = splitText(introText, fontSize * 13);
        for (int j = 0; j < lines.length; j++) {
            drawText(g, lines[j], 2 + 15 + (fontSize * 3), 250 + 10 + (j << 4), 0, -1);
        }
    }

    // Draw portrait, level and the HP / energy bars of a character
    private static void drawCharacterBars(Graphics g, int x, int y, int w, int h, int entryId) {
        // Portrait, name and level, then the HP bar and the energy bar, each with current and max
        // above it.
        drawFrame(g, 2, 42, 140, 206, false);
        short level = getEntry(entryId).level;
        int hp = getEntry(entryId).hp;
        int maxHp = getEntry(entryId).getMaxHp();
        int energy = getEntry(entryId).experience;
        int maxEnergy = getEntry(entryId).getMaxExp();
        Image nameImage;
        Image figureImage;
        switch (entryId) {
            case 0:
                if (GameView.instance.flags[0] < 37) {
                    nameImage = mzGzz;
                } else {
                    nameImage = mzSpt;
                }
                figureImage = bodyIcon;
                break;
            case 1:
                nameImage = mzXyk;
                figureImage = amuletIcon;
                break;
            case 2:
            case 4:
                nameImage = armorIcon;
                figureImage = helmetIcon;
                break;
            case 3:
            case 5:
                nameImage = bootIcon;
                figureImage = beltIcon;
                break;
            default:
                nameImage = mzGzz;
                figureImage = bodyIcon;
                break;
        }
        MathUtil2.drawTransformed(g, figureImage, 2 + capImage.getWidth() + 36, 162, 36, 0);
        g.drawImage(nameImage, 2 + capImage.getWidth() - 3, 193, 0);
        g.drawImage(attrIcon, 2 + capImage.getWidth() - 3, 194 + nameImage.getHeight() + 5, 0);
        // The level's right edge is pushed past the icon by one tenth of iconSheet's width per
        // digit, so the number starts 3 px after the icon.
        drawNumber(g, iconSheet, level, 2 + capImage.getWidth() - 3 + attrIcon.getWidth() + iconSheet.getWidth() / 10 * countDigits(level) + 3,
                194 + nameImage.getHeight() + 5, 10);

        // HP: "current/max" text and bar
        g.drawImage(barCapLeft, 142 - barFull.getWidth() - 8, 194, 36);
        // Same current, separator, max layout as the hub, right-aligned at 142 minus the cap width
        // plus 3.
        drawNumber(g, digitImage, maxHp, 142 - capImage.getWidth() + 3, 194 - digitImage.getHeight() - 1, 12);
        MathUtil2.drawRegion(50, 0, 5, 7, 142 - capImage.getWidth() + 3 - (countDigits(maxHp) + 1) * 5, 194 - digitImage.getHeight() - 1, g, digitImage, 0, 0);
        drawNumber(g, digitImage, hp, 142 - capImage.getWidth() + 3 - (countDigits(maxHp) + 1) * 5, 194 - digitImage.getHeight() - 1, 12);
        g.drawImage(barFull, 142 - barFull.getWidth() - 8, 194, 0);
        // HP fill of hp * barWidth / maxHp - 2 px; maxHp must be non-zero.
        g.setClip(142 - barFull.getWidth() - 8 + 1, 194, hp * barFull.getWidth() / maxHp - 2, 5);
        for (int i = 0; i <= barFull.getWidth() / barSegment.getWidth(); i++) {
            g.drawImage(barSegment, 142 - barFull.getWidth() - 8 + i * barSegment.getWidth(), 194, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);

        // Energy: "current/max" text and bar, drawn from the lower half of the segment image
        g.drawImage(barBottomImage, 142 - barFull.getWidth() - 8, 194 + barFull.getHeight() + 3, 0);
        drawNumber(g, digitImage, maxEnergy, 142 - capImage.getWidth() + 3, 194 + barFull.getHeight() + 3 + 3, 12);
        MathUtil2.drawRegion(50, 0, 5, 7, 142 - capImage.getWidth() + 3 - (countDigits(maxEnergy) + 1) * 5, 194 + barFull.getHeight() + 3 + 3, g, digitImage, 0,
                0);
        drawNumber(g, digitImage, energy, 142 - capImage.getWidth() + 3 - (countDigits(maxEnergy) + 1) * 5, 194 + barFull.getHeight() + 3 + 3, 12);
        g.drawImage(barFull, 142 - barFull.getWidth() - 8, 194 + barFull.getHeight() + 3 + barBottomImage.getHeight(), 0);
        // Energy fill in the same way; maxEnergy must be non-zero.
        g.setClip(142 - barFull.getWidth() - 8 + 1, 194 + barFull.getHeight() + 3 + barBottomImage.getHeight(),
                energy * barFull.getWidth() / maxEnergy - 2, 5);
        for (int i = 0; i <= barFull.getWidth() / barSegment.getWidth(); i++) {
            g.drawImage(barSegment, 142 - barFull.getWidth() - 8 + i * barSegment.getWidth(),
                    194 + barFull.getHeight() + 3 + barBottomImage.getHeight() - 5, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Draw skill list page
    private void drawSkillPage(Graphics g) {
        String[] categories = null;
        drawMenuBackground(g);
        drawCharacterTabs(g, 2, 2, screenWidth - 4, 37, slotCount);
        // Left panel lists five skill slots with the name of what each holds.
        drawFrame(g, 2, 42, 130, 135, false);
        categories = new String[]{"武功", "武功", "武功", "心法", "心法"};

        int i;
        for (i = 0; i < categories.length; i++) {
            if (i == categoryIndex) {
                drawColumn(g, 11, 42 + capImage.getHeight() + 3 + (135 - (capImage.getHeight() << 1)) * i / categories.length - 1, 112, lineHeight + 4);
            }
            drawText(g, categories[i], 2 + capImage.getWidth(), 42 + capImage.getHeight() + 3 + (135 - (capImage.getHeight() << 1)) * i / categories.length, 0, 16233809);

            if (i == categoryIndex) {
                // -1 from getEquippedIds marks an empty slot.
                if (getEquippedIds(getEntryValue(lastMode))[i] >= 0) {
                    drawText(g, DataTables.getSkillStrings((short) getEquippedIds(getEntryValue(lastMode))[i])[0], 2 + 130 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (135 - (capImage.getHeight() << 1)) * i / categories.length, 24, -1);
                } else {
                    drawText(g, "无", 2 + 130 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (135 - (capImage.getHeight() << 1)) * i / categories.length, 24, -1);
                }
            } else if (getEquippedIds(getEntryValue(lastMode))[i] >= 0) {
                drawText(g, DataTables.getSkillStrings((short) getEquippedIds(getEntryValue(lastMode))[i])[0], 2 + 130 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (135 - (capImage.getHeight() << 1)) * i / categories.length, 24, 10916476);
            } else {
                drawText(g, "无", 2 + 130 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (135 - (capImage.getHeight() << 1)) * i / categories.length, 24, 10916476);
            }
        }

        // Four detail boxes for the selected slot. Ids of 20 or more read the first and last
        // values from columns 5 and 6 of the skill row, lower ids from columns 7 and 8.
        for (i = 0; i < 4; i++) {
            drawFrame(g, 2 + 130 + 2, 42 + i * 35, 104, 31, false);
            String label = "";
            String valueText = "";
            switch (i) {
                case 0:
                    label = "伤害";
                    if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 0) {
                        if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 20) {
                            valueText = new StringBuffer().append("").append(DataTables.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[5]).toString();
                        } else {
                            valueText = new StringBuffer().append("").append(DataTables.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[7]).toString();
                        }
                    }
                    break;
                case 1:
                    label = "属性";
                    if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 0) {
                        int skillId = getEquippedIds(getEntryValue(lastMode))[categoryIndex];
                        // Column 4 picks one of five attribute labels; any other value gets the
                        // first label.
                        switch (DataTables.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[4]) {
                            case 0:
                                valueText = "普通";
                                break;
                            case 1:
                                valueText = "挑飞";
                                break;
                            case 2:
                                valueText = "空斩";
                                break;
                            case 3:
                                valueText = "破防";
                                break;
                            case 4:
                                valueText = "恢复";
                                break;
                            default:
                                valueText = "普通";
                                break;
                        }
                    }
                    break;
                case 2:
                    label = "消耗";
                    if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 0) {
                        if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 20) {
                            valueText = new StringBuffer().append("").append(DataTables.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[2]).toString();
                        } else {
                            valueText = new StringBuffer().append("").append(DataTables.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[2]).toString();
                        }
                    }
                    break;
                case 3:
                    label = "增长";
                    if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 0) {
                        if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 20) {
                            valueText = new StringBuffer().append("").append(DataTables.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[6]).toString();
                        } else {
                            valueText = new StringBuffer().append("").append(DataTables.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[8]).toString();
                        }
                    }
                    break;
            }
            g.setColor(206, 169, 114);
            drawText(g, label, 2 + 130 + 14, 42 + i * 35 + (31 - lineHeight) / 2, 0, 13543794);
            drawText(g, new StringBuffer().append("").append(valueText).toString(), 2 + 130 + 4 + 104 - 22, 42 + i * 35 + (31 - lineHeight) / 2, 24, 13543794);
        }

        drawSkillDescription(g, 2, 180, screenWidth - 4, 120);
    }

    // Draw skill description
    private void drawSkillDescription(Graphics g, int x, int y, int w, int h) {
        drawFrame(g, 2, 180, w, 120, false);
        drawText(g, "说明：", 2 + 15, 180 + 10, 0, -1);
        if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 0) {
            // The description is the second skill string, wrapped at 156 px.
            String[] lines = splitText(DataTables.getSkillStrings((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[1], fontSize * 13);
            for (int i = 0; i < lines.length; i++) {
                drawText(g, lines[i], 2 + 15 + (fontSize * 3), 180 + 10 + (i << 4), 0, 16777215);
            }
        } else {
            drawText(g, "无！", 2 + 15 + (fontSize * 3), 180 + 10, 0, 16777215);
        }
    }

	/**
	 * Input for the shop menu states 20 to 28; other states are ignored. Many branches return
	 * early, so a wrap or a blocked key ends the frame's handling.
	 */
	public final void handleInput() {
		switch (screenState) {
		case 20:
			// Three entries, wrapping from 0 to 2.
			if (GameView.takeKey(11) || GameView.takeKey(2)) {
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = 2;
				}
			}
			if (GameView.takeKey(13) || GameView.takeKey(8)) {
				menuIndex++;
				if (menuIndex >= 3) {
					menuIndex = 0;
				}
			}
			if (GameView.confirmPressed() || GameView.takeKey(17)) {
				// Cursors reset so the next page starts at the top; lastMode then means the save
				// slot in 21 or the buy or sell choice in 23.
				lastMode = 0;
				categoryIndex = 0;
				itemIndex = 0;
				scrollOffset = 0;
				cursorRow = 0;
				switch (menuIndex) {
				case 0:
					screenState = 21; // 前往存档选择界面
					break;
				case 1:
					// State 22 is a dialog, so its box animation is restarted first.
					resetMessageBox();
					screenState = 22; // 前往恢复满血界面
					break;
				case 2:
					screenState = 23; // 前往买卖界面
					break;
				}
			}
			if (GameView.takeKey(18)) {
				// Leaving only clears enabled; screenState stays 20.
				enabled = false;
				return;
			}
			break;
		case 21: // 存档选择界面
			if (GameView.takeKey(11) || GameView.takeKey(2)) {
				// lastMode is the slot from 0 to pageCount - 1, and the window shows three slots
				// with cursorRow 0 to 2 as the row inside it.
				lastMode--;
				if (lastMode < 0) {
					// Wrapping up jumps to the last slot with the window at the end: pageCount 4
					// gives slot 3, cursorRow 2 and scrollOffset 1.
					lastMode = (byte) (pageCount - 1);
					cursorRow = 2;
					scrollOffset = (short) (pageCount - 3); // 靠近底部（最后一页）
					return;
				}
				// Above the top row the window scrolls up one slot instead.
				cursorRow--;
				if (cursorRow < 0) {
					cursorRow = 0;
					scrollOffset--;
				}
			}
			if (GameView.takeKey(13) || GameView.takeKey(8)) {
				lastMode++;
				if (lastMode >= pageCount) {
					lastMode = 0;
					cursorRow = 0;
					scrollOffset = 0;
					return;
				}
				// Below row 2 the window scrolls down: from slot 2 at cursorRow 2 and scrollOffset
				// 0, the next slot gives scrollOffset 1 with cursorRow still 2.
				cursorRow++;
				if (cursorRow >= 3) {
					cursorRow = 2;
					scrollOffset++;
				}
			}
			if (GameView.confirmPressed() || GameView.takeKey(17)) {
				// The slot the player chose is kept in lastMode, and state 28 reads it when
				// saving.
				resetMessageBox();
				// State 28 shows a confirm box, which is why the animation was restarted above.
				screenState = 28;
			}
			if (GameView.takeKey(18)) {
				screenState = 20;
				return;
			}
			break;
		case 22: // 确认恢复界面
			if (GameView.confirmPressed() || GameView.takeKey(17)) {
				
				// The heal is free and brings every hero in GameView.heroes to full HP before
				// going back to the main menu.
				for (int i = 0; i < GameView.heroes.length; i++) {
					// Each hero in GameView.heroes is set to its own max hp.
					GameView.heroes[i].hp = GameView.heroes[i].getMaxHp();
				}
				
				screenState = 20;
			}
			if (GameView.takeKey(18)) {
				screenState = 20;
				return;
			}
			break;
		case 23: // 购买或出售界面
			if (GameView.takeKey(11) || GameView.takeKey(2)) {
				// Two choices, wrapping in both directions.
				lastMode--;
				if (lastMode < 0)
					lastMode = 1;
			}
			if (GameView.takeKey(13) || GameView.takeKey(8)) {
				lastMode++;
				if (lastMode > 1)
					lastMode = 0;
			}
			if (GameView.confirmPressed() || GameView.takeKey(17)) {
				switch (lastMode) {
				case 0:
					categoryIndex = 0;
					itemIndex = 0;
					cursorRow = 0;
					scrollOffset = 0;
					// Buying lists shop stock through countItems; selling lists the bag through
					// loadItems. Cursors reset either way.
					countItems();
					screenState = 24;
					break;
				case 1:
					categoryIndex = 0;
					itemIndex = 0;
					cursorRow = 0;
					scrollOffset = 0;
					loadItems();
					screenState = 25;
					break;
				}
			}
			if (GameView.takeKey(18)) {
				screenState = 20;
				return;
			}
			break;
		case 24: // 购买时的物品选择界面
			// Codes 10/4 and 12/6 change the shop tab and reload it, and the row cursor always
			// restarts at 0.
			if (GameView.takeKey(10) || GameView.takeKey(4)) {
				categoryIndex--;
				itemIndex = 0;
				cursorRow = 0;
				scrollOffset = 0;
				if (categoryIndex < 0) {
					categoryIndex = (byte) (categoryNames.length - 1);
				}
				countItems();
			}
			if (GameView.takeKey(12) || GameView.takeKey(6)) {
				categoryIndex++;
				itemIndex = 0;
				cursorRow = 0;
				scrollOffset = 0;
				if (categoryIndex >= categoryNames.length) {
					categoryIndex = 0;
				}
				countItems();
			}
			if (GameView.takeKey(11) || GameView.takeKey(2)) {
				itemIndex--;
				// Same wrap rules as page 0 with pageSize 5 rows visible: with 24 entries,
				// wrapping up gives itemIndex 23, cursorRow 4 and scrollOffset 19.
				if (itemIndex < 0) {
					itemIndex = (byte) (skillIdTable[categoryIndex].length - 1);
					if (skillIdTable[categoryIndex].length <= pageSize) {
						cursorRow = skillIdTable[categoryIndex].length - 1;
						scrollOffset = 0;
						return;
					}
					cursorRow = pageSize - 1;
					scrollOffset = skillIdTable[categoryIndex].length - pageSize;
					return;
				}
				cursorRow--;
				if (cursorRow < 0) {
					cursorRow = 0;
					scrollOffset--;
				}
			}
			if (GameView.takeKey(13) || GameView.takeKey(8)) {
				itemIndex++;
				if (itemIndex >= skillIdTable[categoryIndex].length) {
					itemIndex = 0;
					cursorRow = 0;
					scrollOffset = 0;
					return;
				}
				cursorRow++;
				if (skillIdTable[categoryIndex].length <= pageSize) {
					if (cursorRow >= skillIdTable[categoryIndex].length) {
						cursorRow = skillIdTable[categoryIndex].length - 1;
					}
				} else if (cursorRow >= pageSize) {
					cursorRow = (short) (pageSize - 1);
					scrollOffset++;
					if (scrollOffset >= skillIdTable[categoryIndex].length - pageSize) { 
						scrollOffset = (short) (skillIdTable[categoryIndex].length - pageSize);
					}
				}
			}
			if (GameView.confirmPressed() || GameView.takeKey(17)) {
				// While the not-enough-gold warning is up, confirm and back are ignored.
				if (cooldownTimer > 0)
					return;
				int price = 0;
				// Tab 0 prices come from column 1 of the item row and other tabs from column 8,
				// both doubled, so a column value of 30 costs 60.
				if (categoryIndex == 0)
					price = (DataTables.getItemRow(skillIdTable[categoryIndex][itemIndex])[1] << 1);
				else
					price = (DataTables.getItemRow(skillIdTable[categoryIndex][itemIndex])[8] << 1);
				// The quantity dialog opens only if one unit is affordable; otherwise the warning
				// runs for 12 paint calls.
				if (price <= DataTables.counter) {
					screenState = 26;
				} else {
					cooldownTimer = 12;
					resetMessageBox();
				}
			}
			if (GameView.takeKey(18)) {
				if (cooldownTimer > 0)
					return;
				categoryIndex = 0;
				screenState = 23;
				return;
			}
			break;
		case 25: // 出售时物品栏里的物品选择界面
			if (GameView.takeKey(10) || GameView.takeKey(4)) {
				categoryIndex--;
				if (categoryIndex < 0) {
					categoryIndex = (byte) (categoryNames.length - 1);
				}
				itemIndex = 0;
				cursorRow = 0;
				scrollOffset = 0;
				loadItems();
			}
			if (GameView.takeKey(12) || GameView.takeKey(6)) {
				categoryIndex++;
				if (categoryIndex >= categoryNames.length) {
					categoryIndex = 0;
				}
				itemIndex = 0;
				cursorRow = 0;
				scrollOffset = 0;
				loadItems();
			}
			if (GameView.takeKey(11) || GameView.takeKey(2)) {
				itemIndex--;
				if (itemIndex < 0) {
					// Same wrap and scroll rules as the buy list, over the bag's itemCount.
					itemIndex = (byte) (itemCount - 1);
					if (itemCount <= pageSize) {
						cursorRow = itemCount - 1;
						scrollOffset = 0;
						return;
					}
					cursorRow = pageSize - 1;
					scrollOffset = itemCount - pageSize;
					return;
				}
				cursorRow--;
				if (cursorRow < 0) {
					cursorRow = 0;
					scrollOffset--;
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
				}
			}
			if (GameView.takeKey(13) || GameView.takeKey(8)) {
				itemIndex++;
				if (itemIndex >= itemCount) {
					itemIndex = 0;
					cursorRow = 0;
					scrollOffset = 0;
					return;
				}
				cursorRow++;
				if (itemCount <= pageSize) {
					if (cursorRow >= itemCount) {
						cursorRow = itemCount - 1;
					}
				} else if (cursorRow >= pageSize) {
					cursorRow = (short) (pageSize - 1);
					scrollOffset++;
					if (scrollOffset >= itemCount - pageSize) {
						scrollOffset = (short) (itemCount - pageSize);
					}
				}
			}
			if (GameView.confirmPressed() || GameView.takeKey(17)) {
				// An empty list cannot open the sell dialog.
				if (itemCount > 0) {
					screenState = 27;
				}
			}
			if (GameView.takeKey(18)) {
				categoryIndex = 0;
				screenState = 23;
				return;
			}
			break;
		case 26: // 购买确认界面
			if (GameView.takeKey(11) || GameView.takeKey(2)) {
				// Ignored while either warning is showing.
				if (goldShortageTimer > 0 || colIndex > 0)
					return;
				// Raising the quantity needs the held count plus the current quantity to stay
				// below 99, and gold to cover one more unit: at price 60 with 200 gold, going from
				// 3 to 4 needs 240 and is refused.
				if ((buyQuantity + DataTables.getItemCount(skillIdTable[categoryIndex][itemIndex])) < 99) {
					int price = 0;
					if (categoryIndex == 0)
						price = (DataTables.getItemRow(skillIdTable[categoryIndex][itemIndex])[1] << 1);
					else
						price = (DataTables.getItemRow(skillIdTable[categoryIndex][itemIndex])[8] << 1);
					if (DataTables.counter >= price * (buyQuantity + 1)) {
						buyQuantity++;
					} else {
						goldShortageTimer = 12;
						resetMessageBox();
					}
				} else {
					colIndex = 12;
					resetMessageBox();
				}
			}
			if (GameView.takeKey(13) || GameView.takeKey(8)) {
				if (goldShortageTimer > 0 || colIndex > 0)
					return;
				// Lowering stops at 1.
				buyQuantity--;
				if (buyQuantity < 1)
					buyQuantity = 1;
			}
			if (GameView.confirmPressed() || GameView.takeKey(17)) {
				if (goldShortageTimer > 0 || colIndex > 0)
					return;
				// Pays the quantity times the column value, doubled: 3 units at 30 cost (3 * 30)
				// << 1 = 180.
				if (categoryIndex == 0)
					DataTables.counter -= (buyQuantity * (DataTables.getItemRow(skillIdTable[categoryIndex][itemIndex])[1]) << 1);
				else
					DataTables.counter -= (buyQuantity * (DataTables.getItemRow(skillIdTable[categoryIndex][itemIndex])[8]) << 1);
				DataTables.getInstance().addItem(skillIdTable[categoryIndex][itemIndex], (short) buyQuantity);
				// The quantity resets so the next dialog starts at 1.
				buyQuantity = 1;
				screenState = 24;
			}
			if (GameView.takeKey(18)) {
				if (goldShortageTimer > 0 || colIndex > 0)
					return;
				buyQuantity = 1;
				screenState = 24;
				return;
			}
			break;
		case 27: // 出售确认界面
			if (GameView.takeKey(11) || GameView.takeKey(2)) {
				buyQuantity++;
				// The sell quantity wraps between 1 and the held count in column 1 of the bag row.
				if (buyQuantity > itemIds[itemIndex][1]) {
					buyQuantity = 1;
				}
			}
			if (GameView.takeKey(13) || GameView.takeKey(8)) {
				buyQuantity--;
				if (buyQuantity < 1) {
					buyQuantity = itemIds[itemIndex][1];
				}
			}
			if (GameView.confirmPressed() || GameView.takeKey(17)) {
				// Earns half of the quantity times the column, rounded down after multiplying: 3
				// units at 25 give 75 / 2 = 37.
				if (categoryIndex == 0)
					DataTables.counter += (buyQuantity * (DataTables.getItemRow(itemIds[itemIndex][0])[1]) / 2);
				else
					DataTables.counter += (buyQuantity * (DataTables.getItemRow(itemIds[itemIndex][0])[8]) / 2);
				// Removes the sold units, then reloads because rows may vanish; the cursor
				// restarts at 0.
				DataTables.getInstance().removeItem(itemIds[itemIndex][0], (short) buyQuantity);
				buyQuantity = 1;
				itemIndex = 0;
				cursorRow = 0;
				scrollOffset = 0;
				loadItems();
				screenState = 25;
			}
			if (GameView.takeKey(18)) {
				buyQuantity = 1;
				screenState = 25;
			}
			break;
		case 28: // 存档确认界面
			if (GameView.confirmPressed() || GameView.takeKey(17)) {
				// Slot names are 1-based, which is why lastMode + 1 is used. The five save calls
				// are the pause menu's, in the same order. The slot label is set to the current
				// date and time only after the save finishes.
				GameView.selectedSlot = lastMode + 1; // 设置选中的存档槽
				// Written in a fixed order: party, items, flags, progress, position.
				MathUtil2.saveParty();
				MathUtil2.saveItems();
				MathUtil2.saveFlags();
				MathUtil2.saveProgress();
				MathUtil2.savePosition();
				GameView.slotNames[GameView.selectedSlot] = GameView.currentDateTime(); // 更新存档名称
				screenState = 21;
			}
			if (GameView.takeKey(18)) {
				screenState = 21;
				return;
			}
			break;
		}
	}

	/**
	 * Draws states 20 to 28 over the night backdrop; other states draw nothing here.
	 */
	public final void paintMenu(Graphics g) {
		int panelX = 5;
		switch (screenState) {
		case 20: // 主菜单界面
			drawNightBackground(g);
			
			int panelY = 10;
			int panelW = 77;
			int panelH = 95;
			drawAltFrame(g, panelX, panelY, panelW, panelH);
			
			String[] mainMenu = { "保存", "恢复", "买卖" };
			// Entries are spaced 65 / 3 px apart: offsets 0, 21 and 43.
			for (int i = 0; i < mainMenu.length; i++) {
				if (i == menuIndex) {
					drawColumn(g, panelX + 10, panelY + 15 + i * 65 / mainMenu.length - 1, panelW - 20, lineHeight + 4);
					g.setColor(0xffffff);
					drawText(g, mainMenu[i], panelX + 38, panelY + 15 + i * 65 / mainMenu.length, 17, -1);
				} else {
					g.setColor(166, 146, 124);
					drawText(g, mainMenu[i],
							panelX + 38, panelY + 15 + i * 65 / mainMenu.length,
							17,
							0xa6927c);
				}
			}
			
			int descY = 245;
			int descH = 50;
			int descW = 230;
			drawFrame(g, panelX, descY, descW, descH, false);
			// The description follows menuIndex, so menuIndex must stay within the three
			// saveHints.
			String[] descText = splitText(saveHints[menuIndex], fontSize * 13);
			g.setColor(0xffffff);
			drawText(g, "说明：", panelX + 15, descY + 10, 0, -1);
			for (int k = 0; k < descText.length; k++) {
				drawText(g, descText[k], panelX + 15 + (fontSize * 3), descY + 10 + (k << 4), 0, -1);
			}
			break;
		case 21: // 存档选择界面
			drawNightBackground(g);
			
			// Arrows above and below the list show that it scrolls.
			g.drawImage(arrowImage, screenWidth >> 1, 15, 17);
			g.drawImage(arrowImage, screenWidth >> 1, 18, 17);
			MathUtil2
					.drawTransformed(g, arrowImage, screenWidth >> 1, screenHeight - 40, 17,
							MathUtil2.TRANS_FLIP_V);
			MathUtil2
					.drawTransformed(g, arrowImage, screenWidth >> 1, screenHeight - 43, 17,
							MathUtil2.TRANS_FLIP_V);
			// Three slot boxes 75 px apart, starting at the window's first slot. Box j shows
			// GameView.slotNames[j + 1] because save slot numbers start at 1.
			for (int j = scrollOffset; j < 3 + scrollOffset; j++) {
				int slotX = 40;
				int slotY = 40 + 75
						* (j - scrollOffset);
				int slotW = 160;
				int slotH = 70;
				drawFrame(g, slotX, slotY, slotW, slotH, false);
				// The chosen slot blinks by drawing its frame again in the focused colour.
				if (lastMode == j
						&& isBlinkOn(blinkFrame, 2)) {
					drawFrame(g, slotX, slotY, slotW, slotH, true);
				}
			
				switch (j) {
				case 0:
					drawText(g, "存档一 ", slotX + capImage.getWidth(), slotY + 10, 0, -1);
					break;
				case 1:
					drawText(g, "存档二 ", slotX + capImage.getWidth(), slotY + 10, 0, -1);
					break;
				case 2:
					drawText(g, "存档三 ", slotX + capImage.getWidth(), slotY + 10, 0, -1);
					break;
				case 3:
					drawText(g, "存档四 ", slotX + capImage.getWidth(), slotY + 10, 0, -1);
					break;
				default:
					drawText(g, "存档 ", slotX + capImage.getWidth(), slotY + 10, 0, -1);
					break;
				}
				// A stored name equal to "空" is drawn as unused; any other is drawn at the right.
				if (GameView.slotNames[j
						+ 1].equals("空")) {
					drawText(g, "未使用 ", slotX + (slotW >> 1), slotY + (slotH - lineHeight) / 2, 17, -1);
				} else {
					drawText(g, GameView.slotNames[j + 1], slotX + slotW - capImage.getWidth(),
							slotY + 10 + 16, 0x18, -1);
				}
			}
			break;
		case 22: // 恢复界面
			drawNightBackground(g);
			
			String confirmText = "满血，\n无需金钱，\n确定恢复吗？";
			// drawTextBlock opens the box over three paint calls after the resetMessageBox made
			// when the state was entered.
			drawTextBlock(g, 40, 110, 160, 70, confirmText, 0);
			break;
		case 23: // 买卖菜单
			drawNightBackground(g);
			
			int tradeMenuY = 10;
			int tradeMenuW = 77;
			int tradeMenuH = 75;
			drawAltFrame(g, panelX, tradeMenuY, tradeMenuW, tradeMenuH);
			
			String[] buySellMenu = { "买入", "卖出" };
			for (int i = 0; i < buySellMenu.length; i++) {
				if (i == lastMode) {
					drawColumn(g, panelX + 10, tradeMenuY + 15 + i * 45 / buySellMenu.length - 1, tradeMenuW - 20, lineHeight + 4);
					g.setColor(0xffffff);
					drawText(g, buySellMenu[i], panelX + 38, tradeMenuY + 15 + i * 45 / buySellMenu.length, 17, -1);
				} else {
					g.setColor(166, 146, 124);
					drawText(g, buySellMenu[i],
							panelX + 38, tradeMenuY + 15 + i * 45 / buySellMenu.length,
							17, 0xa6927c);
				}
			}
			
			int tradeDescY = 245;
			int tradeDescH = 50;
			int tradeDescW = 230;
			int tradeDescX = 5;
			drawFrame(g, tradeDescX, tradeDescY, tradeDescW, tradeDescH, false);
			g.setColor(0xffffff);
			drawText(g, "说明：", tradeDescX + 15, tradeDescY + 10, 0, -1);
			if (lastMode == 0) {
				drawText(g, "买入物品！", tradeDescX + 15 + (fontSize * 3), tradeDescY + 10, 0, -1);
			} else if (lastMode == 1) {
				drawText(g, "卖出物品！", tradeDescX + 15 + (fontSize * 3), tradeDescY + 10, 0, -1);
			}
			break;
		case 24: // 购买时的物品选择
		case 25: // 出售时的物品选择
			paintItemMenu(g);
			break;
		case 26: // 购买确认界面
		case 27: // 出售确认界面
			// The list stays visible under the dimmed dialog.
			paintItemMenu(g);
			drawNightBackground(g);
			
			paintConfirmButton(g,
					(screenWidth - 90) / 2, screenHeight - 33,
					90, 32);
			if (screenState == 26) {
				int buyBoxX = 2;
				int buyBoxY = (screenHeight / 2 - 50);
				int buyBoxW = screenWidth - buyBoxX * 2;
				int buyBoxH = 70;
				drawFrame(g, buyBoxX, buyBoxY, buyBoxW, buyBoxH, false);
				g.setColor(0xceA972);
				drawText(g, "物品名称", buyBoxX + fontSize, buyBoxY + capImage.getHeight(), 0, 0xcea972);
				drawText(g, "数量", buyBoxX + (fontSize << 3), buyBoxY + capImage.getHeight(), 0, 0xcea972);
				drawText(g, "价格", buyBoxX + buyBoxW - (fontSize * 7), buyBoxY + capImage.getHeight(), 0, 0xcea972);
				drawText(g, "持有", buyBoxX + buyBoxW - (fontSize * 3), buyBoxY + capImage.getHeight(), 0, 0xcea972);
				g.drawImage(headerImage, buyBoxX + (fontSize * 9), buyBoxY + capImage.getHeight() + lineHeight + 3, 17);
				MathUtil2.drawTransformed(g, headerImage, buyBoxX + (fontSize * 9),
						buyBoxY + 70 - capImage.getHeight() - 3, 17, MathUtil2.TRANS_FLIP_V);
				drawColumn(g, buyBoxX + (fontSize << 3) - fontSize / 2, buyBoxY + capImage.getHeight() + lineHeight + 9, fontSize * 3, 20);
				g.setColor(0xffffff);
				// Buy dialog: the item name, the quantity between the arrows, the doubled total
				// price and the held count.
				drawText(g, DataTables.getItemStrings(skillIdTable[categoryIndex][itemIndex])[0], buyBoxX + fontSize,
						buyBoxY + capImage.getHeight() + lineHeight + 12, 0, -1);
				drawText(g, "" + buyQuantity, buyBoxX + (fontSize * 9),
						buyBoxY + capImage.getHeight() + lineHeight + 12, 17, -1);
				if (categoryIndex == 0)
					drawText(g, ""
									+ (buyQuantity * (DataTables.getItemRow(skillIdTable[categoryIndex][itemIndex])[1]) << 1),
							buyBoxX + buyBoxW - (fontSize * 6), buyBoxY + capImage.getHeight() + lineHeight + 12, 17, -1);
				else
					drawText(g, ""
									+ (buyQuantity * (DataTables.getItemRow(skillIdTable[categoryIndex][itemIndex])[8]) << 1),
							buyBoxX + buyBoxW - (fontSize * 6), buyBoxY + capImage.getHeight() + lineHeight + 12, 17, -1);
				drawText(g, "" + DataTables.getItemCount(skillIdTable[categoryIndex][itemIndex]), buyBoxX + buyBoxW - (fontSize * 3),
						buyBoxY + capImage.getHeight() + lineHeight + 12, 0, -1);
			} else {
				int sellBoxX = 2;
				int sellBoxY = (screenHeight / 2 - 50);
				int sellBoxW = screenWidth - sellBoxX * 2;
				int sellBoxH = 70;
				drawFrame(g, sellBoxX, sellBoxY, sellBoxW, sellBoxH, false);
				g.setColor(0xceA972);
				drawText(g, "物品名称", sellBoxX + fontSize, sellBoxY + capImage.getHeight(), 0, 0xcea972);
				drawText(g, "数量", sellBoxX + (fontSize << 3), sellBoxY + capImage.getHeight(), 0, 0xcea972);
				drawText(g, "价格", sellBoxX + sellBoxW - (fontSize * 7), sellBoxY + capImage.getHeight(), 0, 0xcea972);
				drawText(g, "持有", sellBoxX + sellBoxW - (fontSize * 3), sellBoxY + capImage.getHeight(), 0, 0xcea972);
				g.drawImage(headerImage, sellBoxX + (fontSize * 9), sellBoxY + capImage.getHeight() + lineHeight + 3, 17);
				MathUtil2.drawTransformed(g, headerImage, sellBoxX + (fontSize * 9),
						sellBoxY + 70 - capImage.getHeight() - 3, 17, MathUtil2.TRANS_FLIP_V);
				drawColumn(g, sellBoxX + (fontSize << 3) - fontSize / 2, sellBoxY + capImage.getHeight() + lineHeight + 9, fontSize * 3, 20);
				g.setColor(0xffffff);
				// Sell dialog: the same layout with half prices and the count from the bag row.
				drawText(g, DataTables.getItemStrings(itemIds[itemIndex][0])[0],
						sellBoxX + fontSize, sellBoxY + capImage.getHeight() + lineHeight + 12, 0, -1);
				drawText(g, "" + buyQuantity, sellBoxX + (fontSize * 9),
						sellBoxY + capImage.getHeight() + lineHeight + 12, 17, -1);
				if (categoryIndex == 0)
					drawText(g, ""
									+ (buyQuantity * (DataTables.getItemRow(itemIds[itemIndex][0])[1]) / 2),
							sellBoxX + sellBoxW - (fontSize * 6), sellBoxY + capImage.getHeight() + lineHeight + 12, 17, -1);
				else
					drawText(g, ""
									+ (buyQuantity * (DataTables.getItemRow(itemIds[itemIndex][0])[8]) / 2),
							sellBoxX + sellBoxW - (fontSize * 6), sellBoxY + capImage.getHeight() + lineHeight + 12, 17, -1);
				drawText(g, "" + itemIds[itemIndex][1], sellBoxX + sellBoxW - (fontSize * 3),
						sellBoxY + capImage.getHeight() + lineHeight + 12, 0, -1);
			}
			// The warnings count down here, once per paint call, so each lasts 12 frames.
			if (goldShortageTimer > 0) {
				goldShortageTimer--;
				drawMessageBox(g, 50, (screenHeight / 2 - 40), screenWidth - 100, 50, "金钱不足！", 0);
			}
			if (colIndex > 0) {
				colIndex--;
				drawMessageBox(g, 50, (screenHeight / 2 - 40), screenWidth - 100, 50, "数量超包！", 0);
			}
			break;
		case 28: // 存档确认界面
			drawNightBackground(g);
			
			String saveText = "确定保存吗？";
			drawTextBlock(g, 40, 110, 160, 45, saveText, 0);
			break;
		}
	}

	/**
	 * Dims the screen and opens a text box through drawTextBlock, sharing its animation state with
	 * every other dialog.
	 */
	private static void drawMessageBox(Graphics g, int x, int y, int w, int h,
			String msg, int tag) {
		for (short i = 0; i < 8; i++) {
			g.drawImage(GameView.nightImage, 0, i
					* GameView.nightImage.getHeight(), 0);
		}
		drawTextBlock(g, 50, y, w, 50, msg, 0);
	}

	/**
	 * Shared body of states 24 to 27: tabs, list, description, gold box and the gold warning.
	 */
	private void paintItemMenu(Graphics g) {
		drawMenuBackground(g);
		int width = screenWidth - 4;

		drawAltFrame(g, 2, 2, width, 37);
		MathUtil2.drawTransformed(g, headerImage, 12, 2
				+ ((37 - headerImage.getHeight()) / 2), 0, MathUtil2.TRANS_LEFT);
		MathUtil2.drawTransformed(g, headerImage, width + 2 - 10
				- headerImage.getWidth(), 2
				+ ((37 - headerImage.getHeight()) / 2), 0, MathUtil2.TRANS_RIGHT);
		// Shop tab centres are 12 + 216 * (i + 1) / 5: 55, 98, 141 and 184 on a 240 px screen.
		for (int i = 0; i < categoryNames.length; i++) {
			if (i == categoryIndex) {
				drawColumn(g, 12
						+ ((width - 20) * (i + 1))
						/ (categoryNames.length + 1) - (fontSize << 1), 11,
						fontSize << 2, 19);
				g.setColor(16777215);

				drawText(g, categoryNames[i], 12 + ((width - 20)
						* (i + 1))
						/ (categoryNames.length + 1), 13, 17, -1);
			} else {
				g.setColor(166, 146, 124);

				drawText(g, categoryNames[i], 12 + ((width - 20)
						* (i + 1))
						/ (categoryNames.length + 1), 13, 17, 10916476);
			}
		}
		if ((screenState == 24) || (screenState == 26)) {
			// these states list skillIdTable's entries for the category, at doubled prices
			drawScrollFrame(g, 2, 41, width, 188,
					skillIdTable[categoryIndex].length - pageSize, scrollOffset);
			g.setColor(206, 169, 114);

			drawText(g, "物品名称", 2 + (fontSize << 1), 41 + capImage.getHeight(), 0,
					13543794);

			drawText(g, "价格", width + 2 - (fontSize * 10), 41
					+ capImage.getHeight(), 0, 13543794);

			drawText(g, "持有", width + 2 - (fontSize * 5), 41
					+ capImage.getHeight(), 0, 13543794);
			// Rows are 138 / 5 px apart, about 27 px, from y 76.
			if (skillIdTable[categoryIndex].length <= pageSize) {
				for (int i = 0; i < skillIdTable[categoryIndex].length; i++) {
					if (i == itemIndex) {
						drawColumn(g, 17, 76 + i * 138 / pageSize - 1,
								width - 40, lineHeight + 4);
						g.setColor(16777215);

						drawText(g, DataTables
								.getItemStrings(skillIdTable[categoryIndex][i])[0],
								2 + (fontSize << 1), 76 + i * 138 / pageSize - 1,
								0, -1);

						if (categoryIndex == 0) {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[1] << 1),
									width + 2 - (fontSize * 10), 76 + i * 138
											/ pageSize - 1, 0, -1);
						} else {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[8] << 1),
									width + 2 - (fontSize * 10), 76 + i * 138
											/ pageSize - 1, 0, -1);
						}

						drawText(g, "" + DataTables
								.getItemCount(skillIdTable[categoryIndex][i]),
								width + 2 - (fontSize * 5), 76 + i * 138
										/ pageSize - 1, 0, -1);
					} else {
						g.setColor(166, 146, 124);

						drawText(g, DataTables
								.getItemStrings(skillIdTable[categoryIndex][i])[0],
								2 + (fontSize << 1), 76 + i * 138 / pageSize - 1,
								0, 10916476);

						if (categoryIndex == 0) {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[1] << 1),
									width + 2 - (fontSize * 10), 76 + i * 138
											/ pageSize - 1, 0, 10916476);
						} else {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[8] << 1),
									width + 2 - (fontSize * 10), 76 + i * 138
											/ pageSize - 1, 0, 10916476);
						}

						drawText(g, "" + DataTables
								.getItemCount(skillIdTable[categoryIndex][i]),
								width + 2 - (fontSize * 5), 76 + i * 138
										/ pageSize - 1, 0, 10916476);
					}
				}
			} else {
				for (int i = scrollOffset; i < pageSize + scrollOffset; i++) {
					if (i == itemIndex) {
						drawColumn(g, 17, 76 + 138 * (i - scrollOffset)
								/ pageSize - 1, width - 40, lineHeight + 4);
						g.setColor(16777215);

						drawText(g, DataTables
								.getItemStrings(skillIdTable[categoryIndex][i])[0],
								2 + (fontSize << 1), 76 + 138 * (i - scrollOffset)
										/ pageSize - 1, 0, -1);

						if (categoryIndex == 0) {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[1] << 1),
									width + 2 - (fontSize * 10), 76 + 138
											* (i - scrollOffset) / pageSize - 1,
									0, -1);
						} else {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[8] << 1),
									width + 2 - (fontSize * 10), 76 + 138
											* (i - scrollOffset) / pageSize - 1,
									0, -1);
						}

						drawText(g, "" + DataTables
								.getItemCount(skillIdTable[categoryIndex][i]),
								width + 2 - (fontSize * 5), 76 + 138
										* (i - scrollOffset) / pageSize - 1, 0, -1);
					} else {
						g.setColor(166, 146, 124);

						drawText(g, DataTables
								.getItemStrings(skillIdTable[categoryIndex][i])[0],
								2 + (fontSize << 1), 76 + 138 * (i - scrollOffset)
										/ pageSize - 1, 0, 10916476);

						if (categoryIndex == 0) {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[1] << 1),
									width + 2 - (fontSize * 10), 76 + 138
											* (i - scrollOffset) / pageSize - 1,
									0, 10916476);
						} else {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[8] << 1),
									width + 2 - (fontSize * 10), 76 + 138
											* (i - scrollOffset) / pageSize - 1,
									0, 10916476);
						}

						drawText(g, "" + DataTables
								.getItemCount(skillIdTable[categoryIndex][i]),
								width + 2 - (fontSize * 5), 76 + 138
										* (i - scrollOffset) / pageSize - 1, 0,
								10916476);
					}
				}
			}
		} else {
			// Selling shows the bag list, at half prices.
			paintItemList(g, 2, 41, screenWidth - 4, 188);
		}

		paintShopDescription(g, 2, 230, screenWidth - 4, 55);

		paintConfirmButton(g, (screenWidth - 90) / 2, screenHeight - 33, 90, 32);

		// cooldownTimer counts down here, so its message lasts 12 paint calls.
		if (cooldownTimer > 0) {
			cooldownTimer--;
			drawMessageBox(g, 50, screenHeight / 2 - 40, screenWidth - 100, 50,
					"金钱不足！", 0);
		}
	}

	/**
	 * Loads the sell list for the shop tab.
	 */
	private void loadItems() {
		switch (categoryIndex) {
		case 0: {
			// Tab 0 copies bag rows into a new 20-row array, leaving out item 4203 so it cannot be
			// sold; rows not filled stay 0.
			itemIds = new short[20][2];
			int i = 0;
			// every slot except item 4203 goes into the list
			for (int j = 0; j < DataTables.itemSlots.length; j++) {
				if (DataTables.itemSlots[j][0] != 4203) {
					itemIds[i][0] = DataTables.itemSlots[j][0];
					itemIds[i][1] = DataTables.itemSlots[j][1];
					i++;
				}
			}
			// itemCount is counted on the copy, not on the bag array.
			itemCount = DataTables.countUsed(itemIds);
			entryLabels = new String[itemIds.length][2];
			for (int j = 0; j < itemIds.length; j++) {
				entryLabels[j] = DataTables.getItemStrings(itemIds[j][0]);
			}
			break;
		}
		case 1:
			// Other tabs refer to the DataTables arrays themselves.
			itemIds = DataTables.equipSlots;
			itemCount = DataTables.countUsed(itemIds);
			entryLabels = new String[itemIds.length][2];
			for (int i = 0; i < itemIds.length; i++) {
				entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
			}
			break;
		case 2:
			itemIds = DataTables.mountSlots;
			itemCount = DataTables.countUsed(itemIds);
			entryLabels = new String[itemIds.length][2];
			for (int i = 0; i < itemIds.length; i++) {
				entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
			}
			break;
		case 3:
			itemIds = DataTables.otherSlots;
			itemCount = DataTables.countUsed(itemIds);
			entryLabels = new String[itemIds.length][2];
			for (int i = 0; i < itemIds.length; i++) {
				entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
			}
			break;
		default:
			break;
		}

		// Same scroll limit rule as loadEntries, against pageSize.
		maxScroll = itemCount - pageSize;
	}

	/**
	 * Loads the buy list: itemCount is the full length of the tab's skillIdTable row, and one
	 * label pair is read per id.
	 */
	private void countItems() {
		switch (categoryIndex) {
		case 0:
			itemCount = skillIdTable[0].length;
			entryLabels = new String[skillIdTable[0].length][2];
			for (int i = 0; i < skillIdTable[0].length; i++) {
				entryLabels[i] = DataTables.getItemStrings(skillIdTable[0][i]);
			}
			break;
		case 1:
			itemCount = skillIdTable[1].length;
			entryLabels = new String[skillIdTable[1].length][2];
			for (int i = 0; i < skillIdTable[1].length; i++) {
				entryLabels[i] = DataTables
						.getItemStrings(skillIdTable[1][i]);
			}
			break;
		case 2:
			itemCount = skillIdTable[2].length;
			entryLabels = new String[skillIdTable[2].length][2];
			for (int i = 0; i < skillIdTable[2].length; i++) {
				entryLabels[i] = DataTables
						.getItemStrings(skillIdTable[2][i]);
			}
			break;
		case 3:
			itemCount = skillIdTable[3].length;
			entryLabels = new String[skillIdTable[3].length][2];
			for (int i = 0; i < skillIdTable[3].length; i++) {
				entryLabels[i] = DataTables
						.getItemStrings(skillIdTable[3][i]);
			}
			break;
		default:
			break;
		}

		maxScroll = itemCount - pageSize;
	}

	private void paintItemList(Graphics g, int x, int y, int w, int h) {
		// Sell prices are half of column 1 (tab 0) or column 8 of the item row, rounded down. Held
		// counts are read from DataTables, not from itemIds.
		drawScrollFrame(g, 2, 41, w, 188, maxScroll, scrollOffset);
		g.setColor(206, 169, 114);

		drawText(g, "物品名称", 2 + (fontSize << 1), 41 + capImage.getHeight(), 0,
				13543794);

		drawText(g, "价格", w + 2 - (fontSize * 10), 41
				+ capImage.getHeight(), 0, 13543794);

		drawText(g, "持有", w + 2 - (fontSize * 5), 41
				+ capImage.getHeight(), 0, 13543794);
		if (itemCount <= pageSize) {
			for (int i = 0; i < itemCount; i++) {
				if (i == itemIndex) {
					drawColumn(g, 17, 76 + i * 138 / pageSize - 1,
							w - 40, lineHeight + 4);
					g.setColor(16777215);

					drawText(g, entryLabels[i][0], 2 + (fontSize << 1),
							76 + i * 138 / pageSize - 1, 0, -1);

					if (categoryIndex == 0) {
						drawText(g, "" + (DataTables
								.getItemRow(itemIds[i][0])[1] / 2),
								w + 2 - (fontSize * 10), 76 + i * 138
										/ pageSize - 1, 0, -1);
					} else {
						drawText(g, "" + (DataTables
								.getItemRow(itemIds[i][0])[8] / 2),
								w + 2 - (fontSize * 10), 76 + i * 138
										/ pageSize - 1, 0, -1);
					}

					drawText(g, "" + DataTables.getItemCount(itemIds[i][0]),
							w + 2 - (fontSize * 5), 76 + i * 138
									/ pageSize - 1, 0, -1);
				} else {
					g.setColor(166, 146, 124);

					drawText(g, entryLabels[i][0], 2 + (fontSize << 1), 76
							+ i * 138 / pageSize - 1, 0, 10916476);

					if (categoryIndex == 0) {
						drawText(g, "" + (DataTables
								.getItemRow(itemIds[i][0])[1] / 2),
								w + 2 - (fontSize * 10), 76 + i * 138
										/ pageSize - 1, 0, 10916476);
					} else {
						drawText(g, "" + (DataTables
								.getItemRow(itemIds[i][0])[8] / 2),
								w + 2 - (fontSize * 10), 76 + i * 138
										/ pageSize - 1, 0, 10916476);
					}

					drawText(g, "" + DataTables.getItemCount(itemIds[i][0]),
							w + 2 - (fontSize * 5), 76 + i * 138
									/ pageSize - 1, 0, 10916476);
				}
			}
			return;
		}
		// The scrolling branch draws pageSize rows from scrollOffset.
		for (int i = scrollOffset; i < pageSize + scrollOffset; i++) {
			if (i == itemIndex) {
				drawColumn(g, 17, 76 + 138 * (i - scrollOffset) / pageSize - 1,
						w - 40, lineHeight + 4);
				g.setColor(16777215);

				drawText(g, entryLabels[i][0], 2 + (fontSize << 1), 76
						+ 138 * (i - scrollOffset) / pageSize - 1, 0, -1);

				if (categoryIndex == 0) {
					drawText(g, "" + (DataTables.getItemRow(itemIds[i][0])[1] / 2),
							w + 2 - (fontSize * 10), 76
									+ 138 * (i - scrollOffset) / pageSize - 1, 0,
							-1);
				} else {
					drawText(g, "" + (DataTables.getItemRow(itemIds[i][0])[8] / 2),
							w + 2 - (fontSize * 10), 76
									+ 138 * (i - scrollOffset) / pageSize - 1, 0,
							-1);
				}

				drawText(g, "" + DataTables.getItemCount(itemIds[i][0]),
						w + 2 - (fontSize * 5), 76
								+ 138 * (i - scrollOffset) / pageSize - 1, 0, -1);
			} else {
				g.setColor(166, 146, 124);

				drawText(g, entryLabels[i][0], 2 + (fontSize << 1), 76
						+ 138 * (i - scrollOffset) / pageSize - 1, 0, 10916476);

				if (categoryIndex == 0) {
					drawText(g, "" + (DataTables.getItemRow(itemIds[i][0])[1] / 2),
							w + 2 - (fontSize * 10), 76
									+ 138 * (i - scrollOffset) / pageSize - 1, 0,
							10916476);
				} else {
					drawText(g, "" + (DataTables.getItemRow(itemIds[i][0])[8] / 2),
							w + 2 - (fontSize * 10), 76
									+ 138 * (i - scrollOffset) / pageSize - 1, 0,
							10916476);
				}

				drawText(g, "" + DataTables.getItemCount(itemIds[i][0]),
						w + 2 - (fontSize * 5), 76
								+ 138 * (i - scrollOffset) / pageSize - 1, 0,
						10916476);
			}
		}
	}

	/**
	 * Gold box: the label on the left and DataTables.counter right-aligned 5 px inside the right
	 * border; the frame is 90 by 32.
	 */
	private static void paintConfirmButton(Graphics g, int x, int y, int w,
			int h) {
		drawFrame(g, x, y, 90, 32, false);

		g.drawImage(goldLabelImage, x + capImage.getWidth(), y
				+ ((32 - goldLabelImage.getHeight()) / 2), 0);
		drawNumber(g, goldDigitsImage, DataTables.counter, x + 90
				- capImage.getWidth() - 5, y
				+ ((32 - goldDigitsImage.getHeight()) / 2), 10);
	}

	/**
	 * Description of the highlighted row, or a fixed text when the list is empty.
	 */
	private void paintShopDescription(Graphics g, int x, int y, int w, int h) {
		drawFrame(g, 2, 230, w, 55, false);
		g.setColor(16777215);

		drawText(g, "说明：", 17, 240, 0, -1);
		if (itemCount > 0) {
			String[] lines = splitText(entryLabels[itemIndex][1], fontSize * 13);
			for (int i = 0; i < lines.length; i++) {
				drawText(g, lines[i], 17 + (fontSize * 3), 240
						+ (i << 4), 0, 16777215);
			}
			return;
		}

		drawText(g, "无！", 17 + (fontSize * 3), 240, 0, 16777215);
	}

	/**
	 * Turns a party index into the hero's kind, which the get and set helpers below take.
	 */
	public static int getEntryValue(int i) {
		return GameView.heroes[i].kind;
	}

	/**
	 * Maps a kind to its Character: kind 0 is GameView.hero and kinds 1 to 5 are heroSlots[kind -
	 * 1]. Other values give null, and every helper here dereferences the result at once, so
	 * callers must pass 0 to 5.
	 */
	private static Character getEntry(int i) {
		Character actor = null;
		switch (i) {
		case 0:
			actor = GameView.hero;
			break;
		case 1:
			actor = GameView.heroSlots[0];
			break;
		case 2:
			actor = GameView.heroSlots[1];
			break;
		case 3:
			actor = GameView.heroSlots[2];
			break;
		case 4:
			actor = GameView.heroSlots[3];
			break;
		case 5:
			actor = GameView.heroSlots[4];
			break;
		default:
			break;
		}

		return actor;
	}

	public static int getEntryStat(int i) {
		return getEntry(i).level;
	}

	/**
	 * Adds to the points pool and floors it at 0, so a cost larger than the pool leaves 0 rather
	 * than a negative value.
	 */
	public static void addPoints(int i) {
		DataTables.selected += i;
		if (DataTables.selected < 0) {
			DataTables.selected = 0;
		}

	}

	public static int getEntryCurrent(int i) {
		return getEntry(i).hp;
	}

	/**
	 * Adds amount to hp and clamps it between 0 and max hp: hp 80 of 100 plus 50 becomes 100, and
	 * minus 90 becomes 0.
	 */
	public static void addEntryCurrent(int i, int amount) {
		getEntry(i).hp += amount;
		if (getEntry(i).hp <= 0) {
			getEntry(i).hp = 0;
			return;
		}
		if (getEntry(i).hp >= getEntry(i).getMaxHp()) {
			getEntry(i).hp = getEntry(i).getMaxHp();
		}

	}

	public static int getEntryMax(int i) {
		return getEntry(i).getMaxHp();
	}

	/**
	 * slotLevels holds the meridian levels, one per row 0 to 2.
	 */
	public static int getEntrySlot(int i, int slot) {
		return getEntry(i).slotLevels[slot];
	}

	/**
	 * equipIds holds the item id in each equipment slot; 0 or below means empty.
	 */
	public static int getEntryCell(int i, int slot) {
		return getEntry(i).equipIds[slot];
	}

	public static void setEntryCell(int i, int slot, int itemId) {
		// Narrowed to short, so ids above 32767 wrap around.
		getEntry(i).equipIds[slot] = (short) itemId;
	}

	/**
	 * Skill ids for the five slots of a hero kind, with -1 meaning none.
	 */
	private static int[] getEquippedIds(int i) {
		int[] ids = { -1, -1, -1, -1, -1 };
		switch (i) {
		case 0:
			// Kind 0 reads the battle skill slots and takes an id only where column 1 is above 0.
			for (int slot = 0; slot < BattleScreen.skillSlots.length; slot++) {
				if (BattleScreen.skillSlots[slot][1] > 0) {
					ids[slot] = BattleScreen.skillSlots[slot][0];
				}
			}
			break;
		case 1:
			// Kinds 1 to 3 read teamData row kind - 1: columns 12 and 13 fill slots 0 and 1, and
			// column 22 fills slot 3.
			ids[0] = DataTables.teamData[0][12];
			ids[1] = DataTables.teamData[0][13];
			ids[3] = DataTables.teamData[0][22];
			break;
		case 2:
			ids[0] = DataTables.teamData[1][12];
			ids[1] = DataTables.teamData[1][13];
			ids[3] = DataTables.teamData[1][22];
			break;
		case 3:
			ids[0] = DataTables.teamData[2][12];
			ids[1] = DataTables.teamData[2][13];
			ids[3] = DataTables.teamData[2][22];
			break;
		// Other kinds keep -1 in all five slots.
		default:
			break;
		}

		return ids;
	}

	/**
	 * The image is a strip of cells equal-width digit cells. The number is drawn right to left, so right
	 * is the right edge. For example, 305 with a 100-pixel strip and 10 cells draws 5, then 0,
	 * then 3, each 10 pixels further left.
	 */
	public static void drawNumber(Graphics g, Image image, int number, int right,
			int y, int cells) {
		try {
			// The cell width is the strip width divided by cells, and digit d is cut from x =
			// cellW * d.
			int cellW = image.getWidth() / cells;
			if (number < 0) {
				return;
			}
			// Zero is drawn as one cell because the loop below would draw nothing for it.
			if (number == 0) {
				MathUtil2.drawRegion(0, 0, cellW, image.getHeight(),
						right - cellW, y, g, image, 0, 0);
				return;
			}
			// Takes digits from the right until the number reaches 0.
			while (number > 0) {
				MathUtil2.drawRegion(cellW * (number % 10), 0, cellW, image
						.getHeight(), right - cellW, y, g, image, 0, 0);
				// The gold and points digit strips get one extra pixel of spacing per digit.
				if ((image == goldDigitsImage) || (image == pointsDigitsImage)) {
					right -= cellW + 1;
				} else {
					right -= cellW;
				}

				number /= 10;
			}
		} catch (Exception e) {
			// An exception while drawing is printed, and the digits already drawn stay on screen.
			e.printStackTrace();
		}

	}

	/**
	 * Digit count for values from 0 to 999999; negative values count 0.
	 */
	private static int countDigits(int i) {
		if (i < 0) {
			return 0;
		}
		if (i < 10) {
			return 1;
		}
		if (i < 100) {
			return 2;
		}
		if (i < 1000) {
			return 3;
		}
		if (i < 10000) {
			return 4;
		}
		if (i < 100000) {
			return 5;
		}
		if (i < 1000000) {
			return 6;
		}
		return 1;
	}

	/**
	 * Splits text into lines of width / GameView.textSize characters. Explicit '\n' breaks start a new
	 * count.
	 */
	public static String[] splitText(String s, int width) {
		char[] chars = s.toCharArray();
		Vector vector = new Vector();
		// Characters per line: a 156 px width with a text size of 12 gives 13.
		int perLine = width / GameView.textSize;
		int start = 0;
		for (int i = 0; i < chars.length - 1; i++) {
			if ((i + 1) == (chars.length - 1)) {
				vector.addElement(s.substring(start));
				break;
			}
			// A newline ends the current line without including itself, and the next line starts
			// after it.
			if (chars[i] == '\n') {
				vector.addElement(s.substring(start, i));
				start = i + 1;

				i++;
			}
			// When a line reaches perLine characters it is closed. If the next character is
			// punctuation it is added to the end of this line, so no line starts with it.
			if ((((i + 1) - start) % perLine) == 0) {
				char c = chars[i + 1];
				// punctuation is kept on the line before the break
				if ((c == '，') || (c == '！') || (c == '。') || (c == '…')
						|| (c == '～') || (c == '／') || (c == '《') || (c == '》')
						|| (c == '？') || (c == '、') || (c == '；') || (c == '：')
						|| (c == '（') || (c == '）') || (c == '［') || (c == '］')
						|| (c == '\u3000') || (c == '“') || (c == '”')
						|| (c == ',') || (c == '!') || (c == ':') || (c == '.')
						|| (c == '/') || (c == '?') || (c == ';') || (c == '~')
						|| (c == '(') || (c == ')') || (c == '[') || (c == ']')
						|| (c == '<') || (c == '>') || (c == ' ') || (c == '-')
						|| (c == '@') || (c == '"') || (c == '_')) {
					vector.addElement(s.substring(start, (i + 1) + 1));
					start = (i + 1) + 1;
					i += 1;
				} else {
					vector.addElement(s.substring(start, i + 1));
					start = i + 1;
				}
			}
		}

		// Copies the Vector into a String array.
		String[] lines = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			lines[i] = vector.elementAt(i).toString();
		}

		return lines;
	}

	/**
	 * Text and outline colours are both set to color. The font size is always 12.
	 */
	public static void drawText(Graphics g, String s, int x, int y, int anchor,
			int color) {
		// TextRenderer gets color as both of its colours.
		TextRenderer.setColors(color, color);
		TextRenderer.drawString(g, 12, s, x, y, anchor);
	}

	/**
	 * Gives true for period frames, then false for period frames, driven by the global frame counter.
	 * period must not be 0.
	 */
	public static boolean isBlinkOn(int period, int i2) {
		blinkCounter = GameView.frameCounter;
		if (blinkCounter >= Integer.MAX_VALUE) {
			blinkCounter = 0;
		}
		// Integer division by period gives runs of period frames, and even-numbered runs return
		// true.
		if ((blinkCounter / period) % 2 == 0) {
			return true;
		}
		return false;
	}

// 菜单与界面绘制
    // ========================================
    // 主菜单
    // ========================================
    /** 参数为选中项索引 */
    public final void drawMainMenu(Graphics g, int selectedIdx) {
        // Pause menu with seven entries; the text colour of each entry shows whether it can be
        // chosen.
        drawNightBackground(g);

        // 菜单面板
        int menuH = 174;
        int menuW = 77;
        int menuX = 5;
        int menuY = 10;
        drawAltFrame(g, menuX, menuY, menuW, menuH);

        // 7个菜单项
        String[] labels = {"超级商城", "继续游戏", "即时保存", "读取记录", "声音设置", "游戏帮助", "回主菜单"};

        // Rows are 144 / 7 px apart.
        for (int i = 0; i < labels.length; i++) {
            // The selected entry is always highlighted. Entries 2 and 3 turn grey while
            // GameView.instance.eventRunning is true or GameView.battleState is not 0.
            if (i == selectedIdx) {
                // 选中项: 高亮背景
                drawColumn(g, 15, 25 + i * 144 / labels.length - 1, 57, lineHeight + 4);
                g.setColor(0xFFFFFF);
                drawText(g, labels[i], 43, 25 + i * 144 / labels.length, 17, -1);
            } else if (i != 2 && i != 3 || !GameView.instance.eventRunning
                    && GameView.battleState == 0) {
                // 可选项
                if (i == 0) {
                    // Entry 0 is drawn in red and the other usable entries in the normal colour.
                    drawText(g, labels[i], 43, 25 + i * 144 / labels.length, 17, 0xFF0000);
                } else {
                    drawText(g, labels[i], 43, 25 + i * 144 / labels.length, 17, 0xA6927C);
                }
            } else {
                // 禁用项
                drawText(g, labels[i], 43, 25 + i * 144 / labels.length, 17, 0x949494);
            }
        }

        // 选中项的说明框
        int descW = 230;
        int descH = 50;
        int descX = 5;
        int descY = 245;
        InventoryScreen screen = this;
        drawFrame(g, descX, descY, descW, descH, false);
        // The description comes from menuItems for the selected entry.
        String[] descLines = splitText(screen.menuItems[selectedIdx], fontSize * 13);
        g.setColor(0xFFFFFF);
        drawText(g, "说明：", 20, descY + 10, 0, -1);
        for (int i = 0; i < descLines.length; i++) {
            drawText(g, descLines[i], 20 + fontSize * 3, descY + 10 + (i << 4), 0, -1);
        }
    }

    // ========================================
    // 音量滑块
    // ========================================
    /** level 为音量级别 0-5 */
    public final void drawVolumeSlider(Graphics g, int level) {
        // Volume dialog with five boxes, of which level are filled.
        drawNightBackground(g);

        int boxY = screenHeight / 2 - 60;
        int boxHei = 70;
        int boxW = screenWidth - 80;
        int boxX = 40;

        drawFrame(g, boxX, boxY, boxW, boxHei, false);

        int cx = boxX + boxW / 2;
        g.setColor(247, 181, 81);
        drawText(g, "调节音量", cx, boxY + 10, 17, 0xF7B551);

        // 箭头
        MathUtil2.drawTransformed(g, arrowImage, 55, boxY + 35, 0, MathUtil2.TRANS_LEFT);
        // The right arrow is placed from the box's right edge, 15 px plus the arrow's height in
        // from it.
        MathUtil2.drawTransformed(g, arrowImage, boxW + boxX - 15 - arrowImage.getHeight(), boxY + 35, 0, MathUtil2.TRANS_RIGHT);

        // 黑色竖条（背景）
        g.setColor(0x000000);
        // Box k starts at 65 + ((boxW - 50) / 5 - 15) / 2 + (boxW - 50) * k / 5; with boxW 160
        // that is 68, 90, 112, 134 and 156.
        for (int k = 0; k < 5; k++) {
            g.fillRect(65 + ((boxW - 50) / 5 - 15) / 2 + (boxW - 50) * k / 5,
                    boxY + 35, 15, 11);
        }
        // 绿色竖条（填充）
        g.setColor(204, 225, 152);
        // Filled boxes sit 1 px inside the black ones; level 0 fills none.
        for (int k = 0; k < level; k++) {
            g.fillRect(66 + ((boxW - 50) / 5 - 15) / 2 + (boxW - 50) * k / 5,
                    boxY + 35 + 1, 15 - 2, 11 - 2);
        }
    }

    // ========================================
    // 信息面板（支持滚动）
    // ========================================
    public final void drawInfoPanel(Graphics g, int totalItems, int scrollTop,
                                    String[] texts, boolean hasTabs, int currentTab) {
        // Text screen with either three tabs or a plain title, above a scrolling text panel.
        drawNightBackground(g);

        int mw = screenWidth - 4;

        drawAltFrame(g, 2, 2, mw, 37);

        if (hasTabs) {
            // 标签模式: currentTab 为当前标签
            MathUtil2.drawTransformed(g, headerImage, 12, 2 + (37 - headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_LEFT);
            MathUtil2.drawTransformed(g, headerImage, mw + 2 - 10 - headerImage.getWidth(),
                    2 + (37 - headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_RIGHT);

            String[] tabLabels = {"简介", "规则", "说明"};
            // Tab centres are at one, two and three quarters of the header width.
            for (int t = 0; t < tabLabels.length; t++) {
                if (t == currentTab) {
                    drawColumn(g, 12 + (mw - 20) * (t + 1) / (tabLabels.length + 1) - fontSize - 10,
                            11, (fontSize << 1) + 20, 19);
                    drawText(g, tabLabels[t], 12 + (mw - 20) * (t + 1) / (tabLabels.length + 1),
                            13, 17, 0xFFFFFF);
                } else {
                    drawText(g, tabLabels[t], 12 + (mw - 20) * (t + 1) / (tabLabels.length + 1),
                            13, 17, 0xA6927C);
                }
            }
        } else {
            // 普通标题
            drawColumn(g, (screenWidth >> 1) - 35, 11, 70, 19);
            drawText(g, "关   于", screenWidth >> 1, 13, 17, 0xFFFFFF);
        }

        // 滚动文字面板
        int textPanelW = screenWidth - 4;
        // The panel is screen height - 70 = 250 px tall; in scrolling mode (250 - 192) / 2 = 29 px
        // puts the first line at y 70.
        int textPanelH = screenHeight - 70;
        // totalItems is the scroll limit; at 0 or below the whole texts array is drawn from y 61
        // with no track.
        drawScrollFrame(g, 2, 41, textPanelW, textPanelH, totalItems, scrollTop);

        if (totalItems <= 0) {
            for (int i = 0; i < texts.length; i++) {
                drawText(g, texts[i], 2 + textPanelW / 2, 61 + (i << 4), 17, -1);
            }
        } else {
            // In scrolling mode texts must hold at least scrollTop+fontPx entries. The block
            // of 16 px lines is centred vertically inside the panel.
            for (int i = scrollTop; i < scrollTop + fontPx; i++) {
                drawText(g, texts[i], 2 + textPanelW / 2, 41 + (textPanelH - 16 * fontPx) / 2 + (i - scrollTop << 4), 17, -1);
            }
        }
    }

    // ========================================
    // 确认 - 返回主菜单
    // ========================================
    public static void drawConfirmReturn(Graphics g) {
        // The confirm dialogs use drawTextBlock, so callers must call resetMessageBox first for
        // the opening animation.
        String txt = "确定回到主菜单？";
        drawNightBackground(g);
        drawTextBlock(g, 30, 110, 180, 50, txt, 0);
    }

    // ========================================
    // 确认 - 保存
    // ========================================
    public static void drawConfirmSave(Graphics g) {
        String txt = "是否保存";
        drawNightBackground(g);
        drawTextBlock(g, 30, 110, 180, 60, txt, 0);
    }

    // ========================================
    // 存档列表
    // ========================================
    public static void drawArchiveList(Graphics g, int selectedSlot) {
        // Arrows at two thirds of the screen width, above and below the list.
        int arrowX = (screenWidth << 1) / 3;
        g.drawImage(arrowImage, arrowX, 5, 17);
        g.drawImage(arrowImage, arrowX, 8, 17);
        MathUtil2.drawTransformed(g, arrowImage, arrowX, screenHeight - 85, 17, MathUtil2.TRANS_FLIP_V);
        MathUtil2.drawTransformed(g, arrowImage, arrowX, screenHeight - 88, 17, MathUtil2.TRANS_FLIP_V);

        // 显示从 scrollOffset 起的3条
        for (int i = scrollOffset; i < 3 + scrollOffset; i++) {
            // Slots are 70 px apart from scrollOffset. Here the slot index is also the slotNames
            // index, so index 0 is the first box.
            drawArchiveSlot(g, 85, 20 + 70 * (i - scrollOffset), 145, 65, i, selectedSlot);
        }
    }

    /** 单条存档 */
    public static void drawArchiveSlot(Graphics g, int x, int y, int w, int slotH, int slotIdx, int selectedSlot) {
        drawFrame(g, x, y, w, 65, false);
        // The chosen slot blinks by drawing its frame again in the focused colour.
        if (selectedSlot == slotIdx && isBlinkOn(blinkFrame, 2)) {
            drawFrame(g, x, y, w, 65, true);
        }

        // Index 0 has its own label and indices 1 to 4 have numbered labels.
        switch (slotIdx) {
            case 0: drawText(g, "即时记录 ", x + capImage.getWidth(), y + 10, 0, -1); break;
            case 1: drawText(g, "存档一 ", x + capImage.getWidth(), y + 10, 0, -1); break;
            case 2: drawText(g, "存档二 ", x + capImage.getWidth(), y + 10, 0, -1); break;
            case 3: drawText(g, "存档三 ", x + capImage.getWidth(), y + 10, 0, -1); break;
            case 4: drawText(g, "存档四 ", x + capImage.getWidth(), y + 10, 0, -1); break;
            default: drawText(g, "存档 ", x + capImage.getWidth(), y + 10, 0, -1); break;
        }

        // A stored name equal to "空" marks an unused slot.
        if (GameView.slotNames[slotIdx].equals("空")) {
            drawText(g, "未使用 ", x + w / 2, y + (65 - lineHeight) / 2, 17, -1);
        } else {
            drawText(g, GameView.slotNames[slotIdx], x + w - capImage.getWidth(),
                    y + 10 + 16, 24, -1);
        }
    }

    public static void drawBadge(Graphics g, int x, int y) {
        g.drawImage(frameImage, x, y, 0);
        // Centres dialogKeyLeft across frameImage and starts it at the frame's vertical middle; in
        // (a - b >> 1) the subtraction binds before the shift.
        g.drawImage(dialogKeyLeft, x + (frameImage.getWidth() - dialogKeyLeft.getWidth() >> 1), y + (frameImage.getHeight() >> 1), 0);
    }

    /** 居中 */
    public static void drawCenteredImage(Graphics g, int x, int y) {
        g.drawImage(frameImage, x, y, 0);
        // Centres bgImage in both directions: a 40 px frame with a 20 px image gives x + 10.
        g.drawImage(bgImage, x + (frameImage.getWidth() - bgImage.getWidth() >> 1), y + (frameImage.getHeight() - bgImage.getHeight() >> 1), 0);
    }

    /** 面板边框 */
    public static void drawFramedPanel(Graphics g, int x, int y, int width, int height) {
        // Same border as drawAltFrame but with no background fill first; the interior is filled
        // after the borders, inset by the corner width and edge height.
        int innerH = height - (altCornerImage.getHeight() << 1);
        g.setClip(x, y, width, height - altCornerImage.getHeight());
        for (int i = 0; i <= innerH / altEdgeImage.getHeight(); i++) {
            MathUtil2.drawTransformed(g, altEdgeImage, x, y + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), 0, MathUtil2.TRANS_LEFT);
            MathUtil2.drawTransformed(g, altEdgeImage, x + width - altCornerImage.getHeight(), y + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), 0, MathUtil2.TRANS_RIGHT);
        }
        int innerW = width - (altCornerImage.getWidth() << 1);
        g.setClip(x, y, width - altCornerImage.getWidth(), height);
        for (int i = 0; i <= innerW / altEdgeImage.getWidth(); i++) {
            g.drawImage(altEdgeImage, x + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), y, 0);
            MathUtil2.drawTransformed(g, altEdgeImage, x + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), y + height - altEdgeImage.getHeight(), 0, MathUtil2.TRANS_FLIP_V);
        }
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.drawImage(altCornerImage, x, y, 0);
        MathUtil2.drawTransformed(g, altCornerImage, x, y + altCornerImage.getHeight() + innerH, 0, MathUtil2.TRANS_FLIP_V);
        MathUtil2.drawTransformed(g, altCornerImage, x + width - altCornerImage.getWidth(), y, 0, MathUtil2.TRANS_MIRROR);
        MathUtil2.drawTransformed(g, altCornerImage, x + width - altCornerImage.getWidth(), y + altCornerImage.getHeight() + innerH, 0, MathUtil2.TRANS_ROT180);
        g.setColor(54, 46, 43);
        g.fillRect(x + altCornerImage.getWidth(), y + altEdgeImage.getHeight(), innerW, innerH);
    }

    /** 蓝色面板 */
    public static void drawBluePanel(Graphics g, int x, int y, int width, int height) {
        int innerH = height - (capImage.getHeight() << 1);
        // Light fill under a drawFrame-style border.
        g.setColor(204, 236, 255);
        g.fillRect(x, y, width, height);
        g.setClip(x, y, width, height - capImage.getHeight());
        for (int i = 0; i <= innerH / frameEdgeB.getHeight(); i++) {
            MathUtil2.drawTransformed(g, frameEdgeB, x, y + capImage.getWidth() + i * frameEdgeB.getWidth(), 0, MathUtil2.TRANS_LEFT);
            MathUtil2.drawTransformed(g, frameEdgeB, x + width - capImage.getHeight(), y + capImage.getWidth() + i * frameEdgeB.getWidth(), 0, MathUtil2.TRANS_RIGHT);
        }
        int innerW = width - (capImage.getWidth() << 1);
        g.setClip(x, y, width - capImage.getWidth(), height);
        for (int i = 0; i <= innerW / frameEdgeB.getWidth(); i++) {
            g.drawImage(frameEdgeB, x + capImage.getWidth() + i * frameEdgeB.getWidth(), y, 0);
            MathUtil2.drawTransformed(g, frameEdgeB, x + capImage.getWidth() + i * frameEdgeB.getWidth(), y + height - frameEdgeB.getHeight(), 0, MathUtil2.TRANS_FLIP_V);
        }
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.drawImage(capImage, x, y, 0);
        MathUtil2.drawTransformed(g, capImage, x, y + capImage.getHeight() + innerH, 0, MathUtil2.TRANS_FLIP_V);
        MathUtil2.drawTransformed(g, capImage, x + width - capImage.getWidth(), y, 0, MathUtil2.TRANS_MIRROR);
        MathUtil2.drawTransformed(g, capImage, x + width - capImage.getWidth(), y + capImage.getHeight() + innerH, 0, MathUtil2.TRANS_ROT180);
    }

    /** 深色面板 */
    public static void drawDarkPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(54, 46, 43);
        g.fillRect(x, y, width, height);
        int innerH = height - (capImage.getHeight() << 1);
        g.setClip(x, y, width, height - capImage.getHeight());
        for (int i = 0; i <= innerH / frameEdgeB.getHeight(); i++) {
            MathUtil2.drawTransformed(g, frameEdgeB, x, y + capImage.getWidth() + i * frameEdgeB.getWidth(), 0, MathUtil2.TRANS_LEFT);
            MathUtil2.drawTransformed(g, frameEdgeB, x + width - capImage.getHeight(), y + capImage.getWidth() + i * frameEdgeB.getWidth(), 0, MathUtil2.TRANS_RIGHT);
        }
        int innerW = width - (capImage.getWidth() << 1);
        g.setClip(x, y, width - capImage.getWidth(), height);
        for (int i = 0; i <= innerW / frameEdgeB.getWidth(); i++) {
            g.drawImage(frameEdgeB, x + capImage.getWidth() + i * frameEdgeB.getWidth(), y, 0);
            MathUtil2.drawTransformed(g, frameEdgeB, x + capImage.getWidth() + i * frameEdgeB.getWidth(), y + height - frameEdgeB.getHeight(), 0, MathUtil2.TRANS_FLIP_V);
        }
        // The clip is reset to a literal 240 by 320 rather than the screen fields.
        g.setClip(0, 0, 240, 320);
        g.drawImage(capImage, x, y, 0);
        MathUtil2.drawTransformed(g, capImage, x, y + capImage.getHeight() + innerH, 0, MathUtil2.TRANS_FLIP_V);
        MathUtil2.drawTransformed(g, capImage, x + width - capImage.getWidth(), y, 0, MathUtil2.TRANS_MIRROR);
        MathUtil2.drawTransformed(g, capImage, x + width - capImage.getWidth(), y + capImage.getHeight() + innerH, 0, MathUtil2.TRANS_ROT180);
    }

    /** 按位数偏移后绘制数字 */
    public static void drawOffsetImage(Graphics g, Image img, int number, int x, int bottom, int pad, int cells) {
        // Moves the right edge right by half the number's width, using one tenth of the image
        // width per digit, so the number is centred on x.
        int offsetX = img.getWidth() / 10 * countDigits(number) / 2;
        if (number < 0) offsetX = img.getWidth() / 10 * (countDigits(-number) + 1) / 2;
        drawNumber(g, img, number, x + offsetX, bottom - img.getHeight(), cells);
    }

    // ========================================
    // 进度条
    // ========================================
    public static void drawProgressBar(Graphics g, int x, int y, int width, int value, boolean icon, int max) {
        // Track: left cap, tiled middle, then the mirrored cap at the right.
        int innerW = width - (descImage.getWidth() << 1);
        g.drawImage(progressCapImage, x, y, 17);
        for (int i = 0; i <= innerW / descImage.getWidth(); i++) {
            g.drawImage(descImage, x + progressCapImage.getWidth() + i * descImage.getWidth(), y + 2, 17);
        }
        MathUtil2.drawTransformed(g, progressCapImage, x + progressCapImage.getWidth() + width - descImage.getWidth() - 4,
                y, 17, MathUtil2.TRANS_MIRROR);

        // Below 60 with icon set, the bar flashes white on odd frames and is otherwise red under
        // 30 or teal; without icon, values under 20 flash between two greens; all other values use
        // four fixed colour rows. The length is (width - 5) * value / max, so width 105, value 50
        // and max 100 give 50 px, and max must be non-zero.
        if (value < 60 && icon) {
            if (GameView.frameCounter % 2 != 0) {
                g.setColor(0xFFFFFF);
            } else if (value < 30) {
                g.setColor(0xFF0000);
            } else {
                g.setColor(0x6FC7C4);
            }
            g.drawLine(x, y + 5, x + (width - 5) * value / max, y + 5);
            g.drawLine(x, y + 6, x + (width - 5) * value / max, y + 6);
            g.drawLine(x, y + 7, x + (width - 5) * value / max, y + 7);
            g.drawLine(x, y + 8, x + (width - 5) * value / max, y + 8);
        } else if (value < 20) {
            if (GameView.frameCounter % 2 != 0) {
                g.setColor(0x06AEA9);
            } else {
                g.setColor(0x00FF00);
            }
            g.drawLine(x, y + 5, x + (width - 5) * value / max, y + 5);
            g.drawLine(x, y + 6, x + (width - 5) * value / max, y + 6);
            g.drawLine(x, y + 7, x + (width - 5) * value / max, y + 7);
            g.drawLine(x, y + 8, x + (width - 5) * value / max, y + 8);
        } else {
            g.setColor(0x6FC7C4);
            g.drawLine(x, y + 5, x + (width - 5) * value / max, y + 5);
            g.setColor(0x6FC7C4);
            g.drawLine(x, y + 6, x + (width - 5) * value / max, y + 6);
            g.setColor(0x06AEA9);
            g.drawLine(x, y + 7, x + (width - 5) * value / max, y + 7);
            g.setColor(0x706B);
            g.drawLine(x, y + 8, x + (width - 5) * value / max, y + 8);
        }
    }

    public static void drawVolumeBar(Graphics g, int x, int y, int w, int h, int volume, int icon) {
        // The slider track is fixed at x 5 and y 273; the fill length is volume * 147 / 100, so
        // 100 gives 147 px.
        int m = 155 - (sliderTileImage.getWidth() << 1);
        g.drawImage(sliderCapImage, 5, 273, 0);
        for (int i = 0; i <= m / sliderTileImage.getWidth(); i++) {
            g.drawImage(sliderTileImage, 5 + sliderCapImage.getWidth() + i * sliderTileImage.getWidth(), 289, 0);
        }
        g.drawImage(sliderKnobImage, 5 + sliderCapImage.getWidth() + 155 - sliderTileImage.getWidth() - 5, 287, 0);

        if (volume >= 100) {
            if (GameView.frameCounter % 2 != 0) {
                g.setColor(0x42F4A0);
            } else {
                g.setColor(0xFFFFFF);
            }
            // At 100 or more the fill flashes. Each of its six rows starts one pixel further left,
            // so the front edge slants.
            for (int row = 1; row < 7; row++) {
                g.drawLine(5 + sliderCapImage.getWidth() - row, row + 291,
                        5 + sliderCapImage.getWidth() - row + volume * 147 / 100, row + 291);
            }
        } else {
            // Below 100 the same slanted rows use fixed colours.
            g.setColor(0x008749);
            g.drawLine(5 + sliderCapImage.getWidth() - 1, 292, 5 + sliderCapImage.getWidth() - 1 + volume * 147 / 100, 292);
            g.setColor(0x00B85F);
            g.drawLine(5 + sliderCapImage.getWidth() - 2, 293, 5 + sliderCapImage.getWidth() - 2 + volume * 147 / 100, 293);
            g.setColor(0x84FFCC);
            g.drawLine(5 + sliderCapImage.getWidth() - 3, 294, 5 + sliderCapImage.getWidth() - 3 + volume * 147 / 100, 294);
            g.setColor(0x42F4A0);
            g.drawLine(5 + sliderCapImage.getWidth() - 4, 295, 5 + sliderCapImage.getWidth() - 4 + volume * 147 / 100, 295);
            g.setColor(0x00B85F);
            g.drawLine(5 + sliderCapImage.getWidth() - 5, 296, 5 + sliderCapImage.getWidth() - 5 + volume * 147 / 100, 296);
            g.setColor(0x008749);
            g.drawLine(5 + sliderCapImage.getWidth() - 6, 297, 5 + sliderCapImage.getWidth() - 6 + volume * 147 / 100, 297);
        }
        // The value is centred just left of the knob, then the last of the strip's 11 cells is
        // drawn after its digits, 4 px per digit further right.
        drawOffsetImage(g, sliderThumbImage, volume, 5 + sliderCapImage.getWidth() - 5, 288, 10, 11);
        int rW = sliderThumbImage.getWidth() / 11;
        MathUtil2.drawRegion(sliderThumbImage.getWidth() - rW, 0, rW,
                sliderThumbImage.getHeight(), 5 + sliderCapImage.getWidth() - 5 + (countDigits(volume) << 2),
                279, g, sliderThumbImage, 0, 0);
    }
}
