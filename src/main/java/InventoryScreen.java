import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryScreen {
    private static InventoryScreen instance = null;
    public static boolean loaded = false;
    public static boolean enabled = false;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private static int fontSize = 12;
    public static int lineHeight = 12;
    public static Image roleBiao = null;
    public static Image skillFrameSz = null;
    public static Image panelImage = null;
    public static Image skillFrame = null;
    public static Image worldMap03 = null;
    public static Image worldMap02 = null;
    public static Image roleShadow = null;
    public static Image panelImage2 = null;
    public static Image map08 = null;
    public static Image map06 = null;
    private static Image map06Alt = null;
    public static Image map09 = null;
    private static Image map04 = null;
    public static Image hitNum = null;
    public static Image frameImage = null;
    private static Image dialogKeyLeft = null;
    private static Image bgImage = null;
    public static Image digitImage = null;
    private static Image goldDigitsImage = null;
    public static Image iconSheet = null;
    private static Image iconEquip = null;
    private static Image ayC = null;
    private static Image ayQ = null;
    private static Image aySjkbj = null;
    private static Image aySjkbk = null;
    private static Image ayT = null;
    public static Image ayXzjt = null;
    private static Image jnT = null;
    private static Image barImage = null;
    private static Image ljbT = null;
    private static Image wzAyxz = null;
    public static Image leftArrowIcon = null;
    public static Image boxImage = null;
    public static Image wzHdjq = null;
    private static Image barImage2 = null;
    private static Image barBottomImage = null;
    public static Image attrIcon = null;
    private static Image barCapLeft = null;
    private static Image arrowImage2 = null;
    public static Image wzYxjs = null;
    public static Image wzZdsl = null;
    public static Image wzZglj = null;
    public static Image wzHdll = null;
    public static Image wzHdjy = null;
    public static Image wzZgsh = null;
    public static Image xdtDwzsd = null;
    public static Image xdtDwzsx = null;
    private static Image frameCornerA = null;
    private static Image frameEdgeA = null;
    public static Image capImage = null;
    private static Image frameEdgeB = null;
    private static Image buttonImage = null;
    private static Image byteIcon = null;
    private static Image xlT = null;
    private static Image zdzAysz = null;
    private static Image zdzRm = null;
    private static Image charIcon = null;
    public static Image zdzZyrj = null;
    public static Image zuoRuanjian = null;
    private static Image altCornerImage = null;
    private static Image altEdgeImage = null;
    private static Image buttonImage2 = null;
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
    public static Image barFull = null;
    public static Image barSegment = null;
    public static Image headerImage = null;
    public static Image arrowImage = null;
    private static Image arrowUpIcon = null;
    private static Image arrowDownIcon = null;
    private static Image borderImage = null;
    private static Image xjtA = null;
    private static byte screenState = 0;
    private short[][] itemIds = null;
    private String[][] entryLabels = null;
    private int itemCount = 0;
    public static int slotCount = 1;
    private static int maxRows = 10;
    private static int bottomRow = 0;
    private static int columns = 3;
    public static byte menuIndex = 0;
    private static byte lastMode = 0;
    private byte categoryIndex = 0;
    private byte itemIndex = 0;
    public static int scrollOffset = 0;
    private int maxScroll = 0;
    public static int cursorRow = 0;
    public int depth = 7;
    private int pageSizeOther = 4;
    private int colCount = 10;
    private int pageSize = 5;
    private int focus = -1;
    private static Character player;
    private static boolean ready;
    /**
     * The seven tab titles pair by index with the seven entries of tabHints, so adding, removing
     * or reordering a tab means changing both arrays the same way.
     */
    private String[] itemTabs = {"物品", "装备", "经脉", "精炼", "武功", "状态", "事件"};
    /**
     * Hint text for each tab in itemTabs, kept in the same order and length as that array.
     */
    private String[] tabHints = {"查看并使用所得物品。", "查看并装备所得的物品。", "消耗一定的历练值来提升人物属性。", "消耗一定的历练值来提升武器的属性。", "查询当前人物的武功。", "查询当前人物属性。", "查询当前任务信息。"};
    /**
     * Five item categories; categoryNames below repeats the first four in the same order, so an
     * index into one picks the same category in the other for values 0 to 3.
     */
    private String[] itemCategories = {"道具", "武器", "防御", "饰品", "其他"};
    /**
     * Each hint ends right after the cost label and its trailing spaces, so a cost value appended
     * to the string reads on the same line after the label.
     */
    private String[] skillHints = {"可提升防御、内功。\n升级消耗历练  ", "可提升体力、攻击。\n升级消耗历练  ", "可提升暴击、幸运。\n升级消耗历练  "};
    /**
     * Each row is a triple of title, introduction and hint text, in that fixed order; code reading
     * a row by position relies on all rows keeping three entries.
     */
    private String[][] dialogOptions = {
        {"张清瞭的信", "张清瞭暗恋白大侠很长时间了，可却是单相思，去帮帮她吧！", "将张清瞭的信交给白大侠！"},
        {"支线2", "简介2", "提示2"},
        {"支线3", "简介3", "提示3"},
        {"支线4", "简介4", "提示4"},
        {"支线5", "简介5", "提示5"}
    };
    private int[] cache = null;
    public int pageCount = 4;
    private String[] saveHints = {"保存当前游戏进度。", "满血。", "物品买卖。"};
    /**
     * Rows have different lengths (7, 24, 7 and 7 ids), so a row must be bounds-checked with its
     * own length, never with a shared count. The second row holds groups of four consecutive ids,
     * for example 3020 to 3023 and then 3030 to 3033.
     */
    private static short[][] skillIdTable = {
        {4000, 4001, 4002, 4003, 4200, 4201, 4202},
        {3020, 3021, 3022, 3023, 3030, 3031, 3032, 3033, 3040, 3041, 3042, 3043, 3050, 3051, 3052, 3053, 3060, 3061, 3062, 3063, 3070, 3071, 3072, 3073},
        {2020, 2021, 2022, 2023, 2024, 2025, 2026},
        {2121, 2122, 2123, 2124, 2125, 2126, 2127}
    };
    private int cooldownTimer = 0;
    private int goldShortageTimer = 0;
    private int colIndex = 0;
    /**
     * Same names and order as the first four entries of itemCategories, so index 0 to 3 means the
     * same category in both arrays.
     */
    private String[] categoryNames = {"道具", "武器", "防御", "饰品"};
    private int buyQuantity = 1;
    private static int blinkCounter = 0;
    public static int blinkFrame = 3;
    /**
     * Seven menu entries; any index used to pick one must stay within 0 to 6.
     */
    private String[] menuItems = {"超级商城。", "继续游戏。", "即时保存。", "读取记录。", "声音设置。", "游戏帮助。", "回主菜单。"};
    public static int fontPx = 12;
    public static Image drxc = null;
    public static Image drxt = null;
    public static Image dividerImage = null;
    private static Image sliderCapImage = null;
    private static Image sliderKnobImage = null;
    private static Image sliderTileImage = null;
    private static Image xfTiao = null;
    private static Image sliderThumbImage = null;
    public static Image xfXfxz = null;
    private static Image progressCapImage = null;
    private static Image descImage = null;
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
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static InventoryScreen getInstance() {
        if (instance == null) {
            instance = new InventoryScreen();
        }
        return instance;
    }

    // Loads every UI image that is not loaded yet.
    public static void loadImages() {
        // Order matters only among blocks for the same field: the earliest block whose field is
        // still null decides which path that field is loaded from.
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
            // The path is passed exactly as written, including the space before the extension, and
            // is used as the resource name without any change.
            dialogKeyLeft = MathUtil2.loadImage("/ui/UI-duihua-zouruanjian .gxz");
        }
        if (bgImage == null) {
            // The path is passed exactly as written, including the space before the extension.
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
            // Loads the same resource path as map06 but into its own field, so the two fields hold
            // separately loaded images.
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
        // Runs its load only if the earlier frameImage block left the field null.
        if (frameImage == null) {
            frameImage = MathUtil2.loadImage("/ui/UI-duihua-ruanjianban.gxz");
        }
        if (hitNum == null) {
            hitNum = MathUtil2.loadImage("/ui/hit_num.gxz");
        }
        // Runs its load only if the earlier map09 block left the field null.
        if (map09 == null) {
            map09 = MathUtil2.loadImage("/ui/Map_09.gxz");
        }
        if (panelImage2 == null) {
            panelImage2 = MathUtil2.loadImage("/ui/map_07.gxz");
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
        if (iconEquip == null) {
            iconEquip = MathUtil2.loadImage("/ui/sz_ll.gxz");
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
        if (barImage2 == null) {
            barImage2 = MathUtil2.loadImage("/ui/wz_ll.gxz");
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
        if (arrowImage2 == null) {
            arrowImage2 = MathUtil2.loadImage("/ui/wz_jq.gxz");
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
        if (buttonImage2 == null) {
            buttonImage2 = MathUtil2.loadImage("/ui/rjb.gxz");
        }
        if (mzGzz == null) {
            mzGzz = MathUtil2.loadImage("/ui/mz_gzz.gxz");
        }
        if (armorIcon == null) {
            armorIcon = MathUtil2.loadImage("/ui/mz_dd.gxz");
        }
        // Runs its load only if the earlier bootIcon block left the field null.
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
        // Runs its load only if the earlier beltIcon block left the field null.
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
        // Runs its load only if the earlier buttonImage2 block left the field null.
        if (buttonImage2 == null) {
            buttonImage2 = MathUtil2.loadImage("/ui/rjb.gxz");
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
        // From here on, every block repeats a field already handled above, so each one reloads
        // only a field that is still null at this point.
        if (hitNum == null) {
            hitNum = MathUtil2.loadImage("/ui/hit_num.gxz");
        }
        if (roleShadow == null) {
            roleShadow = MathUtil2.loadImage("/ui/RoleYinYing.gxz");
        }
        if (map06 == null) {
            // This path differs from the earlier map06 block in letter case. Because of the null
            // guard, it is used only if that earlier block left map06 null.
            map06 = MathUtil2.loadImage("/ui/map_06.gxz");
        }
        if (panelImage2 == null) {
            panelImage2 = MathUtil2.loadImage("/ui/map_07.gxz");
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
        if (barImage2 == null) {
            barImage2 = MathUtil2.loadImage("/ui/wz_ll.gxz");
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
     * Only stores the value; nothing in the shown code changes anything else when the state is
     * set.
     */
    public static void setState(byte state) {
        screenState = state;
    }

    // Tiles the image across the whole screen width at the given row.
    public static void drawRepeatedChar(Graphics graphics, int y, int x) {
        // The width is taken from GameView.screenWidth, not from this class's screenWidth field.
        // The loop counts down to 0 inclusive, which draws width / iconWidth + 1 tiles so that a
        // partial last tile still covers the right edge. For example, with width 240 and a
        // 16-pixel icon, col runs from 15 down to 0, giving 16 tiles that span 0 to 255 before the
        // x offset is added.
        for (int col = GameView.screenWidth / charIcon.getWidth(); col >= 0; col--) {
            // An anchor of 0 is treated as top-left, so each tile's left edge sits at col times
            // the icon width plus x.
            graphics.drawImage(charIcon, col * charIcon.getWidth() + x, y, 0);
        }
    }
}
