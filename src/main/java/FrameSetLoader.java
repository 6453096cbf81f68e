/*
 * Loads a table of fixed-size byte frames, each keyed by a 32-bit id, from a resource, and returns
 * them by id. load replaces the static arrays, so it must run before getFrame and all callers
 * share the last set loaded. Values are read big-endian, and a failed byte read yields 0 instead
 * of throwing.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FrameSetLoader {
    public static int tileSize;
    private static byte[][] frames;
    private static int[] frameIds;

    /**
     * A linear search; an id missing from the table returns frames[0].
     */
    public static byte[] getFrame(int id) {
        int index = 0;
        while (true) {
            if (index >= frameIds.length) {
                index = 0;
                break;
            } else if (id == frameIds[index]) {
                break;
            } else {
                index++;
            }
        }
        return frames[index];
    }

    public static void load(String path) throws IOException {
        InputStream resourceAsStream = FrameSetLoader.class.getResourceAsStream(path);
        DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        tileSize = readShort(dataInputStream);
        // The stored size is still read so that the stream stays aligned, then it is overridden:
        // bytesPerRow becomes 2 and each frame is 2 * 2 * 8 = 32 bytes.
        tileSize = 16;
        frameIds = new int[readShort(dataInputStream)];
        int bytesPerRow = (tileSize % 8 == 0 ? 0 : 1) + (tileSize / 8);
        frames = new byte[frameIds.length][];
        for (int index = 0; index < frameIds.length; index++) {
            // The high 16-bit half of the id is read first.
            frameIds[index] = (readShort(dataInputStream) << 16) | readShort(dataInputStream);
            frames[index] = new byte[(bytesPerRow * bytesPerRow) << 3];
            for (int b = 0; b < (bytesPerRow * bytesPerRow) << 3; b++) {
                frames[index][b] = (byte) readUnsignedByte(dataInputStream);
            }
        }
        dataInputStream.close();
        resourceAsStream.close();
    }

    private static int readShort(DataInputStream dataInputStream) {
        return (readUnsignedByte(dataInputStream) << 8) | readUnsignedByte(dataInputStream);
    }

    private static int readUnsignedByte(DataInputStream dataInputStream) {
        try {
            return dataInputStream.readByte() & 255;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
