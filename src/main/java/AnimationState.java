import javax.microedition.lcdui.Graphics;

/**
 * Playback of one action (sequence) of a shared Animation, for the animated map objects.
 */
public final class AnimationState {
    public Animation anim = null;
    public int sequence = 0;
    public int frame = 0;
    public int tick = 0;

    public AnimationState(Animation anim) {
        this.anim = anim;
    }

    /**
     * Draws the current step at (x, y); mode is the map object's flip, bit 0 left-right and bit 1
     * top-bottom. Unless paused, the step is held for its delay + 1 ticks and wraps to 0.
     */
    public void render(Graphics g, int x, int y, int mode, boolean paused) {
        // The step is drawn before the counters move, so the first call shows step 0.
        Animation.drawFrame(g, anim.images, anim, anim.actionFrames[sequence][frame], x, y, (mode & 1) != 0, (mode & 2) != 0);
        // tick is raised before the comparison. Delay 0 moves on every call, and delay 2 holds the
        // step for three calls.
        if (!paused && ++tick > anim.frameDelays[sequence][frame]) {
            tick = 0;
            if (++frame >= anim.actionFrames[sequence].length) {
                frame = 0;
            }
        }
    }
}
