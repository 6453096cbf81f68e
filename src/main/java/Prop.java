import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A thing on the map, one record of /things_<map>.dat:
 * [0] index, [1] kind, [2] row, [3] column, [4] the state at which it is
 * cleared, [5..] the image of state 0, 1, ... as a map object id ("/map_<stageType>/<id>.gxz");
 * -1, or a state with no entry, draws nothing.
 * The state (0..3) lives in GameView.variables, word kind, two-bit field index, read and written
 * through getFlagBits/setFlagBits, so it lasts across maps and saves (events set it, Effect 6).
 * When the state reaches the clear state the thing plays xiaoshi action 0 once and is cleared.
 */
public final class Prop extends Pawn {
    private short clearState = 0;
    private Image[] images = null;
    private boolean vanishing = false;
    private boolean cleared = false;

    /**
     * Reads a two-bit field, so the result is always 0..3.
     */
    public static int stateOf(int kind, int index) {
        return (int) GameView.instance.getFlagBits(kind, index, 2);
    }

    public final void loadData(short[] record) {
        this.index = record[0];
        this.kind = record[1];
        setTile(record[2], record[3]);
        this.clearState = record[4];
        // A record of exactly five entries gives an empty array, so every state then draws
        // nothing.
        this.images = new Image[record.length - 5];
        for (int i = 0; i < this.images.length; i++) {
            // A negative id leaves the slot null, which render skips.
            if (record[5 + i] >= 0) {
                this.images[i] = MathUtil2.loadImage(new StringBuffer().append("/map_").append(MapView.stageType).append("/").append(record[5 + i]).append(".gxz").toString());
            }
        }
        // Cleared on an earlier visit: gone at once.
        this.cleared = stateOf(this.kind, this.index) == this.clearState;
    }

    public final void update() {
        // This only starts the vanish; render steps the frames and sets cleared. The vanishing
        // check keeps the frames from restarting on every update.
        if (!this.cleared && !this.vanishing && stateOf(this.kind, this.index) == this.clearState) {
            this.vanishing = true;
            this.frameStep = 0;
            this.frameTimer = 0;
        }
    }

    public final boolean isCleared() {
        return this.cleared;
    }

    /**
     * The image stands on the tile's foot point, like the figures.
     */
    public final void render(Graphics g) {
        if (this.cleared) {
            return;
        }
        int x = this.pixelX - MapView.cameraX;
        int y = this.pixelY - MapView.cameraY;
        if (this.vanishing) {
            Animation ani = GameView.xiaoshiAni;
            Animation.drawFrame(g, ani.images, ani, ani.actionFrames[0][this.frameStep], x, y, false, false);
            // Frames hold while GameView.inMenu is set. The timer must pass the delay, so a delay
            // of 2 shows a frame for three draws.
            if (!GameView.inMenu && ++this.frameTimer > ani.frameDelays[0][this.frameStep]) {
                this.frameTimer = 0;
                if (++this.frameStep >= ani.actionFrames[0].length) {
                    // Cleared only after the last frame of action 0, so the animation plays once.
                    this.cleared = true;
                }
            }
            return;
        }
        int state = stateOf(this.kind, this.index);
        if (state < this.images.length && this.images[state] != null) {
            g.drawImage(this.images[state], x, y + (MapView.tileHeight >> 1), Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
