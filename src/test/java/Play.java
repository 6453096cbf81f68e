import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/**
 * Starts the game as MicroEmulator does and plays it through its keys, one frame at a time
 * being 80 ms of the game's own loop.
 */
final class Play {
    /**
     * Device key codes as the emulated handset reports them: negative for the soft keys, fire and
     * the direction pad.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    static GameMidlet start() throws Exception {
        MIDletContext context = new MIDletContext();
        // The context is bound to this thread before the MIDlet is built, as a launch by the
        // emulator does.
        MIDletBridge.setThreadMIDletContext(context);
        GameMidlet midlet = new GameMidlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        context.getMIDletAccess().startApp();
        return midlet;
    }

    static void stop() {
        if (GameView.instance != null) {
            // Stops the game's loop so it cannot run on into the next test. This does nothing if
            // no view was made.
            GameView.instance.stopLoop();
        }
    }

    static void frames(int n) throws InterruptedException {
        // Timing is by sleeping, not by the loop: 80 ms is one frame.
        Thread.sleep(80L * n);
    }

    static void key(int keyCode) throws InterruptedException {
        // The key is held two frames so the loop sees it, and released two frames before any next
        // press so that press counts as new.
        GameView.instance.keyPressed(keyCode);
        frames(2);
        GameView.instance.keyReleased(keyCode);
        frames(2);
    }

    static void waitState(int state) throws InterruptedException {
        // At most 400 frames, 32 seconds, before failing with the state actually reached.
        for (int i = 0; i < 400; i++) {
            if (GameView.getState() == state) {
                return;
            }
            frames(1);
        }
        fail("state " + GameView.getState() + " instead of " + state);
    }

    /** From the start to the title menu: the logos, sound off, boot loading. */
    static void toTitle() throws Exception {
        start();
        waitState(4);
        // RIGHT_SOFT at the sound prompt, state 4, starts with the sound off.
        key(RIGHT_SOFT);
        waitState(6);
    }

    /** A new game up to the bare field: the story text, then the opening event's line confirmed. */
    static Character toField() throws Exception {
        toTitle();
        key(FIRE);
        waitState(26);
        // FIRE goes through the story text until the field, state 7, at most 40 presses.
        for (int i = 0; i < 40 && GameView.getState() != 7; i++) {
            key(FIRE);
        }
        waitState(7);
        // flags[0] turns nonzero once the opening event has run. Presses go on until it has and no
        // event is running.
        for (int i = 0; i < 100 && (GameView.instance.flags[0] == 0 || GameView.instance.eventRunning); i++) {
            key(FIRE);
        }
        assertFalse(GameView.instance.eventRunning);
        return GameView.hero;
    }
}
