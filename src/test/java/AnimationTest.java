/*
 * Loads one .ani resource inside the emulator and checks that its action and delay tables line up,
 * that box counts differ by their last argument, and that drawFrame paints the first part of a
 * frame onto a black screen. A missing file must load as null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class AnimationTest {

    @Test
    public void loadsAnAniFileThatDrawFrameAndTheBoxesUse() {
        Animation ani = Animation.load("/ani/shipotian.ani");
        assertTrue(ani.actionFrames.length >= 50);
        assertEquals(ani.actionFrames[0].length, ani.frameDelays[0].length);
        // For the same action and frame, the last argument 1 gives boxes and 0 gives none.
        assertTrue(Animation.getBoxCount(ani, 0, 0, 1) > 0);
        assertEquals(0, Animation.getBoxCount(ani, 0, 0, 0));
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        short[] part = ani.frameParts[ani.actionFrames[0][0]][0];
        Animation.drawFrame(g, ani.images, ani, ani.actionFrames[0][0], 120, 200, true, false);
        int[] pixel = new int[1];
        // The probe point is x - part[5] - 1, y + part[6]. Any colour other than black there shows
        // that the first part of the frame was drawn.
        screen.getRGB(pixel, 0, 1, 120 - part[5] - 1, 200 + part[6], 1, 1);
        assertNotEquals(0, pixel[0] & 0xffffff);
        assertNull(Animation.load("/ani/missing.ani"));
    }
}
