/*
 * Writes a two-frame font file, loads it through FrameSetLoader and checks the tile size, one byte
 * of a frame looked up by id, and that an unknown id gets the first frame.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class FrameSetLoaderTest {

    @Test
    public void readsGlyphsByIdAndFallsBackToTheFirst() throws Exception {
        File file = new File("target/test-classes/test-font.dat");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeShort(16);
        out.writeShort(2);
        int[] ids = {'A', 0x4e2d};
        for (int f = 0; f < 2; f++) {
            // Each id goes out as two shorts, the high half and then the low half. Both ids here
            // fit in 16 bits, so the high short is 0.
            out.writeShort(ids[f] >> 16);
            out.writeShort(ids[f] & 0xffff);
            for (int b = 0; b < 32; b++)
                out.writeByte(f * 100 + b);
        }
        out.close();
        FrameSetLoader.load("/test-font.dat");
        assertEquals(16, FrameSetLoader.tileSize);
        // Byte 31 of frame 1 was written as 1*100+31 = 131. writeByte keeps only the low eight
        // bits, so it reads back as (byte) 131, which is -125.
        assertEquals((byte) 131, FrameSetLoader.getFrame(0x4e2d)[31]);
        assertArrayEquals(FrameSetLoader.getFrame('A'), FrameSetLoader.getFrame('?'));
    }
}
