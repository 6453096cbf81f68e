import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Particles {
    private static short[] xs;
    private static short[] ys;
    private static short[] kinds;
    private Random random = new Random();
    private static int mode;
    private static Particles instance = null;
    private static Image image = null;

    /**
     * The first call fixes the mode and particle positions; later calls return the same instance
     * even if the map has changed.
     */
    public static Particles getInstance() {
        if (instance == null) {
            instance = new Particles();
            Particles particles = instance;
            mode = 1;
            xs = new short[20];
            ys = new short[20];
            kinds = new short[20];
            switch (mode) {
                case 0:
                    for (int i = 0; i < xs.length; i++) {
                        xs[i] = (short) Math.abs(particles.random.nextInt() % GameView.screenWidth);
                        ys[i] = (short) Math.abs(particles.random.nextInt() % GameView.screenHeight);
                        kinds[i] = (short) (Math.abs(particles.random.nextInt() % 10) > 5 ? 0 : 1);
                    }
                    break;
                case 1:
                    for (int i2 = 0; i2 < xs.length; i2++) {
                        // x is spread over mapHeight*tileWidth and y over mapWidth*tileWidth, and
                        // the render wrap-around uses the same sizes.
                        xs[i2] = (short) Math.abs(particles.random.nextInt() % (MapView.mapHeight * MapView.tileWidth));
                        ys[i2] = (short) Math.abs(particles.random.nextInt() % (MapView.mapWidth * MapView.tileWidth));
                        // Kind doubles as the leftward speed in pixels per frame, 2 or 4.
                        kinds[i2] = (short) (Math.abs(particles.random.nextInt() % 10) > 5 ? 2 : 4);
                    }
                    if (image == null) {
                        image = MathUtil2.loadImage("/ui/wu.gxz");
                        break;
                    }
                    break;
                case 2:
                    for (int i3 = 0; i3 < xs.length; i3++) {
                        xs[i3] = (short) Math.abs(particles.random.nextInt() % GameView.screenWidth);
                        ys[i3] = (short) Math.abs(particles.random.nextInt() % GameView.screenHeight);
                    }
                    break;
            }
        }
        return instance;
    }

    public final void render(Graphics graphics) {
        Graphics g = graphics;
        Particles particles = this;
        switch (mode) {
            case 0:
                graphics.setColor(16777215);
                for (int i = 0; i < xs.length; i++) {
                    if (kinds[i] == 0) {
                        g.fillRect(xs[i], ys[i], 2, 2);
                    } else {
                        g.drawLine(xs[i], ys[i], xs[i], ys[i]);
                    }
                }
                for (int i2 = 0; i2 < xs.length; i2++) {
                    // nextInt() % 3 can be negative, so the horizontal drift is between -2 and +2
                    // per frame.
                    xs[i2] = (short) (xs[i2] + (particles.random.nextInt() % 3));
                    ys[i2] = (short) (ys[i2] + 1 + Math.abs(particles.random.nextInt() % 4));
                    // Only the right edge is checked for x, so particles drifting off the left
                    // edge are reset only through their y value.
                    if (ys[i2] >= GameView.screenHeight || ys[i2] <= 0 || xs[i2] >= GameView.screenWidth) {
                        xs[i2] = (short) Math.abs(particles.random.nextInt() % GameView.screenWidth);
                        ys[i2] = (short) Math.abs(particles.random.nextInt() % GameView.screenHeight);
                        kinds[i2] = (short) (Math.abs(particles.random.nextInt() % 10) > 5 ? 0 : 1);
                    }
                }
                return;
            case 1:
                for (int i3 = 0; i3 < xs.length; i3++) {
                    g.drawImage(image, xs[i3] - MapView.cameraX, ys[i3] - MapView.cameraY, 0);
                }
                for (int i4 = 0; i4 < xs.length; i4++) {
                    xs[i4] = (short) (xs[i4] - kinds[i4]);
                    // A particle is respawned at the far right once its whole image has passed the
                    // left edge.
                    if (xs[i4] + image.getWidth() < 0) {
                        xs[i4] = (short) (MapView.mapHeight * MapView.tileWidth);
                        ys[i4] = (short) Math.abs(particles.random.nextInt() % (MapView.mapWidth * MapView.tileWidth));
                        kinds[i4] = (short) (Math.abs(particles.random.nextInt() % 10) > 5 ? 2 : 4);
                    }
                }
                return;
            case 2:
                graphics.setColor(16777215);
                for (int i5 = 0; i5 < xs.length; i5++) {
                    g.drawLine(xs[i5], ys[i5], xs[i5] + 4, ys[i5] + 4);
                }
                for (int i6 = 0; i6 < xs.length; i6++) {
                    // Every frame each streak moves to a new random place instead of moving
                    // smoothly.
                    xs[i6] = (short) Math.abs(particles.random.nextInt() % GameView.screenWidth);
                    ys[i6] = (short) Math.abs(particles.random.nextInt() % GameView.screenHeight);
                }
                return;
            default:
                return;
        }
    }
}
