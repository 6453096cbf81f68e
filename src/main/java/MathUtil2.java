import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class MathUtil2 {
    public static final int TRANS_FLIP_V = Sprite.TRANS_MIRROR_ROT180;
    public static final int TRANS_MIRROR = Sprite.TRANS_MIRROR;
    public static final int TRANS_ROT180 = Sprite.TRANS_ROT180;
    public static final int TRANS_RIGHT = Sprite.TRANS_ROT90;
    public static final int TRANS_LEFT = Sprite.TRANS_ROT270;
    public static final int TRANS_MIRROR_ROT90 = Sprite.TRANS_MIRROR_ROT90;
    private static Random random = new Random();

    /**
     * Reads the whole resource into memory and decodes it. .gxz and .mpng files are plain PNG.
     * Every call gives a new image.
     */
    public static Image loadImage(String path) {
        try {
            InputStream resourceAsStream = MathUtil2.class.getResourceAsStream(path);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // The whole resource is buffered because Image.createImage takes a byte array.
            while ((n = resourceAsStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, n);
            }
            resourceAsStream.close();
            byte[] data = byteArrayOutputStream.toByteArray();
            return Image.createImage(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The anchor applies to the transformed image; 0 means TOP|LEFT.
     */
    public static void drawTransformed(Graphics g, Image image, int x, int y, int anchor, int transform) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
                anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int dx, int dy, int transform) {
        drawRegion(sx, sy, w, h, dx, dy, g, image, transform, 0);
    }

    /**
     * Copies the source rectangle (sx, sy, w, h) to (dx, dy). An empty rectangle draws nothing.
     * Untransformed at TOP|LEFT it is drawn through a clip, so a rectangle reaching past the image
     * does not throw; the caller's clip is restored afterwards.
     */
    public static void drawRegion(int sx, int sy, int w, int h, int dx, int dy, Graphics g, Image image, int transform, int anchor) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // This path has no clip, so the source rectangle must lie inside the image.
        if (transform != 0 || (anchor != 0 && anchor != (Graphics.TOP | Graphics.LEFT))) {
            g.drawRegion(image, sx, sy, w, h, transform, dx, dy, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the caller's clip, so nothing is drawn outside either one.
        g.clipRect(dx, dy, w, h);
        // The whole image is shifted so that (sx, sy) lands on (dx, dy). For example, sx 32 with
        // dx 10 draws the image at x = -22.
        g.drawImage(image, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * 0 to n - 1.
     */
    public static int randomInt(int n) {
        // The remainder lies in -(n - 1)..n - 1, so its absolute value is 0..n - 1. n must be at
        // least 1, since 0 throws ArithmeticException.
        return Math.abs(random.nextInt() % n);
    }

    /**
     * Any non-negative int.
     */
    public static int random() {
        // The unsigned shift clears the sign bit, giving 0..2^31 - 1.
        return random.nextInt() >>> 1;
    }

    /**
     * lo to hi, both included.
     */
    public static int randomRange(int lo, int hi) {
        // hi must be at least lo. For example, 3..5 is 3 + randomInt(3).
        return lo + randomInt(hi - lo + 1);
    }

    /**
     * A new table one row longer, with row inserted at index; index == table.length appends.
     */
    public static short[][] appendRow(short[][] table, int index, short[] row) {
        short[][] result = new short[table.length + 1][];
        // index must be 0..table.length; anything else throws.
        System.arraycopy(table, 0, result, 0, index);
        result[index] = row;
        System.arraycopy(table, index, result, index + 1, table.length - index);
        return result;
    }

    /**
     * A new array one shorter, without the element at index.
     */
    public static Character[] removeAt(Character[] array, int index) {
        Character[] result = new Character[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    /*
     * Save slot N (GameView.selectedSlot, 0..4) is the record store "save" + N. Each save* writes,
     * and each load* reads, one fixed record, so the calls work in any order and loadSlotInfo also
     * works alone. All values are big-endian (DataOutputStream).
     *   1 party:    byte n, n x hero; 5 x byte heroSlots[i]: -1 none, 0..n-1 = heroes[tag],
     *               100 = a hero follows; 5 x (byte, byte) BattleScreen.skillSlots; int DataTables.selected
     *               hero = short kind, short level, int exp, int hp, short energy,
     *                      3 x short equipIds, 3 x byte slotLevels
     *   2 items:    int DataTables.counter; itemSlots, equipSlots, mountSlots, otherSlots, specialSlots,
     *               every row as (short id, short count)
     *   3 flags:    10 x short flags, 15 x int variables; the BattleScreen tips that resetFlags
     *               turns back on, as 10 booleans in its order
     *   4 progress: UTF slot label (currentDateTime)
     *   5 position: short mapId, int pixelX, int pixelY, byte facing
     * A slot without record 4 is empty ("空").
     */
    public static void saveParty() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Only the low 8 bits are written, and loadParty reads them back as a signed byte, so
            // the party must stay under 128.
            out.writeByte(GameView.heroes.length);
            for (int i = 0; i < GameView.heroes.length; i++) {
                writeHero(out, GameView.heroes[i]);
            }
            for (int i = 0; i < GameView.heroSlots.length; i++) {
                // 100 is the tag for a slot hero that is not in heroes. A match by identity
                // replaces it with the index, so indexes must stay below 100 to be told apart from
                // it.
                int tag = GameView.heroSlots[i] == null ? -1 : 100;
                for (int k = 0; k < GameView.heroes.length; k++) {
                    if (GameView.heroes[k] == GameView.heroSlots[i]) {
                        tag = k;
                    }
                }
                out.writeByte(tag);
                if (tag == 100) {
                    // A slot hero that is not a party member is written in full right after its
                    // tag.
                    writeHero(out, GameView.heroSlots[i]);
                }
            }
            for (int i = 0; i < BattleScreen.skillSlots.length; i++) {
                out.writeByte(BattleScreen.skillSlots[i][0]);
                out.writeByte(BattleScreen.skillSlots[i][1]);
            }
            out.writeInt(DataTables.selected);
            writeRecord(1, bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void saveItems() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(DataTables.counter);
            // Row counts are not stored. loadItems reads into the tables as they are, in this same
            // order, so every table must have the same length at load time.
            short[][][] tables = { DataTables.itemSlots, DataTables.equipSlots, DataTables.mountSlots,
                    DataTables.otherSlots, DataTables.specialSlots };
            for (int t = 0; t < tables.length; t++) {
                for (int i = 0; i < tables[t].length; i++) {
                    out.writeShort(tables[t][i][0]);
                    out.writeShort(tables[t][i][1]);
                }
            }
            writeRecord(2, bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void saveFlags() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // flags and variables are written without a count; loadFlags uses the same array
            // lengths.
            for (int i = 0; i < GameView.instance.flags.length; i++) {
                out.writeShort(GameView.instance.flags[i]);
            }
            for (int i = 0; i < GameView.instance.variables.length; i++) {
                out.writeInt(GameView.instance.variables[i]);
            }
            // These ten booleans must keep the same order as in loadFlags.
            out.writeBoolean(BattleScreen.introDone);
            out.writeBoolean(BattleScreen.showItemTip);
            out.writeBoolean(BattleScreen.showEnemyTip);
            out.writeBoolean(BattleScreen.partnerTipUsed);
            out.writeBoolean(BattleScreen.showGaugeTip);
            out.writeBoolean(BattleScreen.showOldMasterTip);
            out.writeBoolean(BattleScreen.showComboTip);
            out.writeBoolean(BattleScreen.showDirectionTip);
            out.writeBoolean(BattleScreen.hintLocked);
            out.writeBoolean(BattleScreen.showFleeTip);
            writeRecord(3, bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Labels the slot with the current date and time, in the slot list and in the store.
     */
    public static void saveProgress() {
        try {
            // The label is set in slotNames first, so hasSave sees the slot even if the write
            // fails.
            GameView.slotNames[GameView.selectedSlot] = GameView.currentDateTime();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(GameView.slotNames[GameView.selectedSlot]);
            writeRecord(4, bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void savePosition() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(GameView.mapId);
            out.writeInt(GameView.hero.pixelX);
            out.writeInt(GameView.hero.pixelY);
            out.writeByte(GameView.hero.facing);
            writeRecord(5, bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the party as a new game does (new Character, then setup), with the saved fields. Every
     * hero is in place in hero and heroSlots before any setup runs, since setup reaches them
     * through InventoryScreen.getEntrySlot.
     */
    public static void loadParty() {
        DataInputStream in = readRecord(1);
        if (in == null) {
            return;
        }
        try {
            GameView.heroCount = in.readByte();
            GameView.heroes = new Character[GameView.heroCount];
            for (int i = 0; i < GameView.heroCount; i++) {
                GameView.heroes[i] = readHero(in);
            }
            // The leader is always heroes[0].
            GameView.hero = GameView.heroes[0];
            GameView.hero.targetIndex = 0;
            for (int i = 0; i < GameView.heroSlots.length; i++) {
                byte tag = in.readByte();
                // A tag of 0..n - 1 shares the party member object itself, which keeps the
                // identity that saveParty compared with ==.
                GameView.heroSlots[i] = tag < 0 ? null : tag == 100 ? readHero(in) : GameView.heroes[tag];
            }
            for (int i = 0; i < BattleScreen.skillSlots.length; i++) {
                BattleScreen.skillSlots[i][0] = in.readByte();
                BattleScreen.skillSlots[i][1] = in.readByte();
            }
            DataTables.selected = in.readInt();
            for (int i = 0; i < GameView.heroes.length; i++) {
                setupHero(GameView.heroes[i]);
            }
            // A slot hero that is also a party member goes through setupHero twice. setupHero
            // keeps hp and energy, so the second call changes neither.
            for (int i = 0; i < GameView.heroSlots.length; i++) {
                if (GameView.heroSlots[i] != null) {
                    setupHero(GameView.heroSlots[i]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadItems() {
        DataInputStream in = readRecord(2);
        if (in == null) {
            return;
        }
        try {
            DataTables.counter = in.readInt();
            short[][][] tables = { DataTables.itemSlots, DataTables.equipSlots, DataTables.mountSlots,
                    DataTables.otherSlots, DataTables.specialSlots };
            for (int t = 0; t < tables.length; t++) {
                for (int i = 0; i < tables[t].length; i++) {
                    tables[t][i][0] = in.readShort();
                    tables[t][i][1] = in.readShort();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadFlags() {
        DataInputStream in = readRecord(3);
        if (in == null) {
            return;
        }
        try {
            for (int i = 0; i < GameView.instance.flags.length; i++) {
                GameView.instance.flags[i] = in.readShort();
            }
            for (int i = 0; i < GameView.instance.variables.length; i++) {
                GameView.instance.variables[i] = in.readInt();
            }
            BattleScreen.introDone = in.readBoolean();
            BattleScreen.showItemTip = in.readBoolean();
            BattleScreen.showEnemyTip = in.readBoolean();
            BattleScreen.partnerTipUsed = in.readBoolean();
            BattleScreen.showGaugeTip = in.readBoolean();
            BattleScreen.showOldMasterTip = in.readBoolean();
            BattleScreen.showComboTip = in.readBoolean();
            BattleScreen.showDirectionTip = in.readBoolean();
            BattleScreen.hintLocked = in.readBoolean();
            BattleScreen.showFleeTip = in.readBoolean();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets slotNames[selectedSlot] to the saved label, or to "空" for an empty slot.
     */
    public static void loadSlotInfo() {
        DataInputStream in = readRecord(4);
        // The label is set to empty first, so both a missing record and a read error leave the
        // slot showing as empty.
        GameView.slotNames[GameView.selectedSlot] = "\u7a7a";
        if (in == null) {
            return;
        }
        try {
            GameView.slotNames[GameView.selectedSlot] = in.readUTF();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The tile follows from the pixel position when the load reaches its camera step.
     */
    public static void loadPosition() {
        DataInputStream in = readRecord(5);
        if (in == null) {
            return;
        }
        try {
            // These fields go to the current GameView.hero. loadParty must run first for them to
            // land on the loaded leader.
            GameView.mapId = in.readShort();
            GameView.hero.pixelX = in.readInt();
            GameView.hero.pixelY = in.readInt();
            GameView.hero.facing = in.readByte();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when some slot's label is not "空"; saveProgress and loadSlotInfo keep the labels current.
     */
    public static boolean hasSave() {
        for (int i = 0; i < GameView.slotNames.length; i++) {
            if (!GameView.slotNames[i].equals("\u7a7a")) {
                return true;
            }
        }
        return false;
    }

    private static void writeHero(DataOutputStream out, Character c) throws IOException {
        // The field order here must match readHero.
        out.writeShort(c.kind);
        out.writeShort(c.level);
        out.writeInt(c.experience);
        out.writeInt(c.hp);
        out.writeShort(c.energy);
        for (int i = 0; i < 3; i++) {
            out.writeShort(c.equipIds[i]);
        }
        for (int i = 0; i < 3; i++) {
            out.writeByte(c.slotLevels[i]);
        }
    }

    /**
     * Only reads the fields; setupHero finishes the hero once the whole party is in place.
     */
    private static Character readHero(DataInputStream in) throws IOException {
        Character c = new Character();
        c.kind = in.readShort();
        c.level = in.readShort();
        c.experience = in.readInt();
        c.hp = in.readInt();
        c.energy = in.readShort();
        for (int i = 0; i < 3; i++) {
            c.equipIds[i] = in.readShort();
        }
        for (int i = 0; i < 3; i++) {
            c.slotLevels[i] = in.readByte();
        }
        return c;
    }

    /**
     * setup as the new game calls it, which refills hp and empties energy, so both are put back.
     * On the field only the leader is shown, and only a shown hero takes the keys.
     */
    private static void setupHero(Character c) {
        // hp and energy are kept before setup resets them.
        int hp = c.hp;
        short energy = c.energy;
        c.setup(c.kind, 0, 0, c.level, 3, false);
        c.hp = hp;
        c.energy = energy;
        // flashing is true only for the leader, so only the leader is shown and takes the keys.
        c.flashing = c == GameView.hero;
    }

    /**
     * Record ids are fixed, so empty records are added up to id before it is set.
     */
    private static void writeRecord(int id, ByteArrayOutputStream bytes) {
        try {
            // true creates the store save0..save4 when it is missing.
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("save").append(GameView.selectedSlot).toString(), true);
            // Record ids start at 1 and are given out in order. Adding empty records until the
            // count reaches id makes that id exist for setRecord.
            while (store.getNumRecords() < id) {
                store.addRecord(null, 0, 0);
            }
            byte[] data = bytes.toByteArray();
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * null when the slot's store, or the record, is missing or empty.
     */
    private static DataInputStream readRecord(int id) {
        try {
            // false means a slot that was never saved throws here instead of being created, and
            // the catch returns null.
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("save").append(GameView.selectedSlot).toString(), false);
            // An empty filler record reads back as null or as zero bytes; either gives null below.
            byte[] data = store.getNumRecords() < id ? null : store.getRecord(id);
            store.closeRecordStore();
            if (data != null && data.length > 0) {
                return new DataInputStream(new ByteArrayInputStream(data));
            }
        } catch (Exception ex) {
        }
        return null;
    }
}
