/*
 * Starts the game and answers the state-4 prompt with the right soft key. It then checks that the
 * title (state 6) comes up with volume 0 and the music off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StartTest {

    @After
    public void stop() {
        Play.stop();
    }

    @Test
    public void logosSoundPromptAndBootLoadingReachTheTitle() throws Exception {
        Play.start();
        Play.waitState(4);
        Play.key(Play.RIGHT_SOFT);
        Play.waitState(6);
        assertEquals(0, GameSession.volume);
        assertFalse(GameView.instance.musicOn);
    }
}
