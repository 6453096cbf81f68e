/*
 * Plays a new game to map 1 and steps into a flag-gated event there. It follows the text and the
 * states after it back to the title, where flag 0 is reset and no hero is left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class EndingTest {

    @After
    public void stop() {
        Play.stop();
    }

    @Test
    public void flagEventOnMapOnePlaysTheClosingTextAndCreditsBackToTheTitle() throws Exception {
        GameView view = FieldTest.toField();
        FieldTest.takeExit(11, 12, Play.DOWN);
        assertEquals(1, GameView.mapId);
        // From (9, 34), a step to the right starts the event.
        GameView.hero.setTile(9, 34);
        GameView.instance.keyPressed(Play.RIGHT);
        FieldTest.waitFor(view, "eventRunning", true);
        GameView.instance.keyReleased(Play.RIGHT);
        FieldTest.waitSaying(view);
        assertEquals(1, view.flags[0]);
        Play.key(Play.FIRE);
        // Confirming the line leads to state 14, and by then flag 0 is 78.
        Play.waitState(14);
        assertEquals(78, view.flags[0]);
        // Each confirm passes one page, with at most ten tries before waiting for state 24.
        for (int i = 0; i < 10 && GameView.getState() == 14; i++) {
            Play.key(Play.FIRE);
        }
        Play.waitState(24);
        // In state 24, the left soft key goes back to the title, state 6.
        GameView.instance.keyPressed(Play.LEFT_SOFT);
        Play.waitState(6);
        GameView.instance.keyReleased(Play.LEFT_SOFT);
        assertEquals(0, view.flags[0]);
        assertNull(GameView.hero);
    }
}
