/*
 * Keeps 20 particles in static arrays and animates them each time render is called, in one of
 * three modes. Mode 0 scatters white specks over the screen that drift down, mode 1 scrolls an
 * image leftward through world coordinates, and mode 2 draws short white diagonal strokes at fresh
 * random screen positions. getInstance builds the single instance on first use, sets the mode and
 * fills the arrays for it, so it must run before render. render draws first and then moves, so
 * each move shows on the next call.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Particles {
    private static short[] xs;
    private static short[] ys;
    /**
     * Parallel to xs and ys: in mode 0 it picks a 2x2 square (0) or a single pixel (1), and in
     * mode 1 it is the leftward speed in pixels per render.
     */
    private static short[] kinds;
    private Random random = new Random();
    private static int mode;
    private static Particles instance = null;
    private static Image image = null;

    public static Particles getInstance() {
        if (instance == null) {
            instance = new Particles();
            mode = 1;
            xs = new short[20];
            ys = new short[20];
            kinds = new short[20];
            switch (mode) {
                case 0:
                    for (int i = 0; i < xs.length; i++) {
                        // Math.abs of nextInt() % n keeps each value in the range 0 to n-1.
                        xs[i] = (short) Math.abs(instance.random.nextInt() % GameView.screenWidth);
                        ys[i] = (short) Math.abs(instance.random.nextInt() % GameView.screenHeight);
                        kinds[i] = (short) (Math.abs(instance.random.nextInt() % 10) > 5 ? 0 : 1);
                    }
                    break;
                case 1:
                    for (int i = 0; i < xs.length; i++) {
                        // The x range uses mapHeight and the y range uses mapWidth, both scaled by
                        // tileWidth; these are world pixels, since render subtracts the camera
                        // offset.
                        xs[i] = (short) Math.abs(instance.random.nextInt() % (MapView.mapHeight * MapView.tileWidth));
                        ys[i] = (short) Math.abs(instance.random.nextInt() % (MapView.mapWidth * MapView.tileWidth));
                        // abs(nextInt() % 10) lies in 0 to 9; 6 to 9 give speed 2, and the rest
                        // give speed 4.
                        kinds[i] = (short) (Math.abs(instance.random.nextInt() % 10) > 5 ? 2 : 4);
                    }
                    // Loaded only on first use; mode 1 rendering reads its width and draws it.
                    if (image == null) {
                        image = MathUtil2.loadImage("/ui/wu.gxz");
                        break;
                    }
                    break;
                case 2:
                    for (int i = 0; i < xs.length; i++) {
                        xs[i] = (short) Math.abs(instance.random.nextInt() % GameView.screenWidth);
                        ys[i] = (short) Math.abs(instance.random.nextInt() % GameView.screenHeight);
                    }
                    break;
            }
        }
        return instance;
    }

    public final void render(Graphics graphics) {
        switch (mode) {
            case 0:
                graphics.setColor(16777215);
                for (int i = 0; i < xs.length; i++) {
                    if (kinds[i] == 0) {
                        graphics.fillRect(xs[i], ys[i], 2, 2);
                    } else {
                        graphics.drawLine(xs[i], ys[i], xs[i], ys[i]);
                    }
                }
                for (int i = 0; i < xs.length; i++) {
                    // x drifts by -2 to 2 and y falls by 1 to 4 pixels per render; a particle past
                    // the bottom, at or above the top, or past the right edge is placed again at
                    // random.
                    xs[i] = (short) (xs[i] + (random.nextInt() % 3));
                    ys[i] = (short) (ys[i] + 1 + Math.abs(random.nextInt() % 4));
                    if (ys[i] >= GameView.screenHeight || ys[i] <= 0 || xs[i] >= GameView.screenWidth) {
                        xs[i] = (short) Math.abs(random.nextInt() % GameView.screenWidth);
                        ys[i] = (short) Math.abs(random.nextInt() % GameView.screenHeight);
                        kinds[i] = (short) (Math.abs(random.nextInt() % 10) > 5 ? 0 : 1);
                    }
                }
                return;
            case 1:
                for (int i = 0; i < xs.length; i++) {
                    // An anchor of 0 draws the image from its top-left corner.
                    graphics.drawImage(image, xs[i] - MapView.cameraX, ys[i] - MapView.cameraY, 0);
                }
                for (int i = 0; i < xs.length; i++) {
                    xs[i] = (short) (xs[i] - kinds[i]);
                    // A particle wraps only once its whole image is left of x = 0; it then
                    // restarts at the right end of the x range with a new random y and speed.
                    if (xs[i] + image.getWidth() < 0) {
                        xs[i] = (short) (MapView.mapHeight * MapView.tileWidth);
                        ys[i] = (short) Math.abs(random.nextInt() % (MapView.mapWidth * MapView.tileWidth));
                        kinds[i] = (short) (Math.abs(random.nextInt() % 10) > 5 ? 2 : 4);
                    }
                }
                return;
            case 2:
                graphics.setColor(16777215);
                for (int i = 0; i < xs.length; i++) {
                    graphics.drawLine(xs[i], ys[i], xs[i] + 4, ys[i] + 4);
                }
                for (int i = 0; i < xs.length; i++) {
                    // Every position is drawn afresh on each render, so strokes flicker in place
                    // instead of travelling.
                    xs[i] = (short) Math.abs(random.nextInt() % GameView.screenWidth);
                    ys[i] = (short) Math.abs(random.nextInt() % GameView.screenHeight);
                }
                return;
            default:
                return;
        }
    }
}
