import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shared, read-only animation data of one /ani/*.ani file. Playback state (action, step, tick)
 * stays in the callers. Anchor of every frame is the figure's foot point; frames face one way and
 * the other facing is drawn with flipX.
 *
 * File layout, big-endian (DataInputStream); u1/u2 unsigned, s2 signed short:
 * <pre>
 * u2 imageCount
 *    imageCount x UTF   image path, loaded with MathUtil2.loadImage
 * u2 frameCount
 *    frameCount x { u2 partCount; partCount x { s2 img, srcX, srcY, w, h, offX, offY } }
 * u2 actionCount
 *    actionCount x { u2 stepCount;
 *                    stepCount x { s2 frameId; s2 delay;
 *                                  u1 nAttack; nAttack x { s2 x, y, w, h }      kind 0
 *                                  u1 nBody;   nBody   x { s2 x, y, w, h } } }  kind 1
 * </pre>
 * A part is drawn at (offX, offY) from the anchor; a box is {x, y, w, h} from the anchor. A step
 * stays on screen for delay + 1 ticks.
 */
public final class Animation {
    public Image[] images = null;
    /**
     * [frame][part] = {img, srcX, srcY, w, h, offX, offY}.
     */
    public short[][][] frameParts = null;
    /**
     * [action][step] = frame id.
     */
    public short[][] actionFrames = null;
    /**
     * [action][step] = extra ticks the step is held.
     */
    public short[][] frameDelays = null;
    /**
     * [action][step][kind] = n * 4 shorts {x, y, w, h}; kind 0 attack, 1 body; length 0 = none.
     */
    public short[][][][] collisionBoxes = null;

    /**
     * Reads an .ani file. Errors are printed and give null, since some callers load outside a try.
     */
    public static Animation load(String path) {
        try {
            // A missing resource gives a null stream, so the first read throws; the catch turns
            // that into null.
            DataInputStream in = new DataInputStream(Animation.class.getResourceAsStream(path));
            Animation ani = new Animation();
            ani.images = new Image[in.readUnsignedShort()];
            for (int i = 0; i < ani.images.length; i++) {
                ani.images[i] = MathUtil2.loadImage(in.readUTF());
            }
            ani.frameParts = new short[in.readUnsignedShort()][][];
            for (int i = 0; i < ani.frameParts.length; i++) {
                // Each part has exactly 7 shorts, in the order of the file layout: img, srcX,
                // srcY, w, h, offX, offY.
                ani.frameParts[i] = new short[in.readUnsignedShort()][7];
                for (int j = 0; j < ani.frameParts[i].length; j++) {
                    for (int k = 0; k < 7; k++) {
                        ani.frameParts[i][j][k] = in.readShort();
                    }
                }
            }
            int actionCount = in.readUnsignedShort();
            ani.actionFrames = new short[actionCount][];
            ani.frameDelays = new short[actionCount][];
            ani.collisionBoxes = new short[actionCount][][][];
            for (int a = 0; a < actionCount; a++) {
                int stepCount = in.readUnsignedShort();
                ani.actionFrames[a] = new short[stepCount];
                ani.frameDelays[a] = new short[stepCount];
                // Each step has two box lists, one per kind: index 0 attack, 1 body.
                ani.collisionBoxes[a] = new short[stepCount][2][];
                for (int s = 0; s < stepCount; s++) {
                    ani.actionFrames[a][s] = in.readShort();
                    ani.frameDelays[a][s] = in.readShort();
                    for (int kind = 0; kind < 2; kind++) {
                        // The count byte gives the number of boxes, at 4 shorts each. For example,
                        // 3 boxes take 12 shorts. A step holds at most 255 boxes per kind.
                        ani.collisionBoxes[a][s][kind] = new short[in.readUnsignedByte() << 2];
                        for (int k = 0; k < ani.collisionBoxes[a][s][kind].length; k++) {
                            ani.collisionBoxes[a][s][kind][k] = in.readShort();
                        }
                    }
                }
            }
            in.close();
            return ani;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws every part of the frame around the anchor (x, y), mirrored left-right by flipX and
     * top-bottom by flipY, the same way Pawn.computeFrameRect mirrors the boxes.
     */
    public static void drawFrame(Graphics g, Image[] images, Animation ani, int frame, int x, int y, boolean flipX, boolean flipY) {
        // flipX alone mirrors and flipY alone turns a mirror by 180, which is a top-bottom flip.
        // Both together make a plain 180 turn.
        int transform = flipX ? (flipY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR) : (flipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
        // frame must be a valid frame id; actionFrames supplies it.
        short[][] parts = ani.frameParts[frame];
        for (int i = 0; i < parts.length; i++) {
            short[] p = parts[i];
            // Mirrored, the part is placed so its span is reflected about the anchor. With offX 4,
            // w 10 and x 100 it covers 104..114 unflipped and 86..96 flipped.
            int dx = flipX ? x - p[5] - p[3] : x + p[5];
            int dy = flipY ? y - p[6] - p[4] : y + p[6];
            g.drawRegion(images[p[0]], p[1], p[2], p[3], p[4], transform, dx, dy, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Number of boxes of the kind (0 attack, 1 body) on that step.
     */
    public static int getBoxCount(Animation ani, int action, int step, int kind) {
        // Each box takes 4 shorts, so the length divided by 4 is the box count.
        return ani.collisionBoxes[action][step][kind].length >> 2;
    }
}
