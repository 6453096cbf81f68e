import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MathUtil2 {
    public static final int TRANS_FLIP_V = Sprite.TRANS_MIRROR_ROT180;
    public static final int TRANS_MIRROR = Sprite.TRANS_MIRROR;
    public static final int TRANS_ROT180 = Sprite.TRANS_ROT180;
    public static final int TRANS_RIGHT = Sprite.TRANS_ROT90;
    public static final int TRANS_LEFT = Sprite.TRANS_ROT270;
    public static final int transformG = Sprite.TRANS_MIRROR_ROT90;
    private static Random random = new Random();

    /**
     * Reads the whole resource into memory and decodes it. .gxz and .mpng files are plain PNG.
     * Every call gives a new image.
     */
    public static Image loadImage(String str) {
        try {
            InputStream resourceAsStream = MathUtil2.class.getResourceAsStream(str);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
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
        if (transform != 0 || (anchor != 0 && anchor != (Graphics.TOP | Graphics.LEFT))) {
            g.drawRegion(image, sx, sy, w, h, transform, dx, dy, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(dx, dy, w, h);
        g.drawImage(image, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * 0 to n - 1.
     */
    public static int randomInt(int n) {
        return Math.abs(random.nextInt() % n);
    }

    /**
     * Any non-negative int.
     */
    public static int random() {
        return random.nextInt() >>> 1;
    }

    /**
     * lo to hi, both included.
     */
    public static int randomRange(int lo, int hi) {
        return lo + randomInt(hi - lo + 1);
    }

    /**
     * A new table one row longer, with row inserted at index; index == table.length appends.
     */
    public static short[][] appendRow(short[][] table, int index, short[] row) {
        short[][] result = new short[table.length + 1][];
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

    // Save and load (saveParty ... hasSave) go here.
}
