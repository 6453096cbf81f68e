import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The pause menu on the field: 0 超级商城, 1 continue, 2 save, 3 load, 4 volume, 5 help,
 * 6 back to the title. Save and load are in SaveLoadTest.
 */
@RunWith(EmulatorRunner.class)
public class PauseMenuTest {

    @After
    public void stop() {
        Play.stop();
    }

    @Test
    public void pauseMenuEntriesOpenAndCloseAndSaveLoadAreSkippedDuringAnEvent() throws Exception {
        Play.toTitle();
        Play.key(Play.FIRE);
        Play.waitState(26);
        // FIRE goes through the intro until the opening event is running.
        for (int i = 0; i < 40 && !GameView.instance.eventRunning; i++) {
            Play.key(Play.FIRE);
        }
        // the opening event runs: down from continue skips save and load
        Play.key(Play.LEFT_SOFT);
        assertTrue(GameView.inMenu);
        // During an event save (2) and load (3) are skipped: two DOWNs from 1 reach 4, and one UP
        // goes back to 1.
        Play.key(Play.DOWN);
        Play.key(Play.DOWN);
        assertEquals(4, GameView.menuCursor);
        Play.key(Play.UP);
        assertEquals(1, GameView.menuCursor);
        Play.key(Play.RIGHT_SOFT);
        assertFalse(GameView.inMenu);
        // The event is finished first, so save and load count again below.
        for (int i = 0; i < 40 && GameView.instance.eventRunning; i++) {
            Play.key(Play.FIRE);
        }

        // 超级商城 and back
        Play.key(Play.LEFT_SOFT);
        // The menu opens on entry 0, the mall.
        Play.key(Play.FIRE);
        Play.waitState(34);
        Play.key(Play.RIGHT_SOFT);
        Play.waitState(7);
        // continue
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        assertFalse(GameView.inMenu);

        // volume: from off to 2, and the sound is on
        Play.key(Play.LEFT_SOFT);
        // Four DOWNs from 0 reach volume, 4; no event is running, so none is skipped.
        for (int i = 0; i < 4; i++) {
            Play.key(Play.DOWN);
        }
        Play.key(Play.FIRE);
        assertTrue(GameView.inVolume);
        // Two RIGHTs take the volume from 0 to 2, and any volume above 0 turns the music on.
        Play.key(Play.RIGHT);
        Play.key(Play.RIGHT);
        Play.key(Play.RIGHT_SOFT);
        assertFalse(GameView.inVolume);
        assertEquals(2, GameSession.volume);
        assertTrue(GameView.instance.musicOn);

        // help, and back to the menu
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        assertTrue(GameView.inHelpFlag);
        Play.key(Play.RIGHT);
        Play.key(Play.RIGHT_SOFT);
        assertFalse(GameView.inHelpFlag);
        assertTrue(GameView.inMenu);

        // back to the title, confirmed: the game is dropped
        Play.key(Play.DOWN);
        // The first FIRE picks 6, and the second confirms leaving.
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        Play.waitState(6);
        assertFalse(GameView.inMenu);
        assertNull(GameView.hero);
        // Dropping the game also clears its flags.
        assertEquals(0, GameView.instance.flags[0]);
    }
}
