/*
 * Helpers and tests that play the field inside the emulator through key presses and frames.
 * newGame and toField bring a fresh game to the opening event or past it, and waitFor reads a
 * GameView boolean by reflection. walkTo and takeExit move the hero, and other test classes reuse
 * these helpers. The tests cover the opening event, walking, talking, exits between maps 0 and 1,
 * the map view, and events that need both their flag and their trigger. Each wait fails after a
 * fixed number of frames instead of hanging.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class FieldTest {

    @After
    public void stop() {
        Play.stop();
    }

    /** New game from the title, through the story text, up to the opening event's line. */
    static GameView newGame() throws Exception {
        Play.toTitle();
        Play.key(Play.FIRE);
        Play.waitState(26);
        // State 26 shows the story text. Each confirm advances it, up to 40 times, until the
        // field's state 7 is reached.
        for (int i = 0; i < 40 && GameView.getState() == 26; i++) {
            Play.key(Play.FIRE);
        }
        Play.waitState(7);
        GameView view = GameView.instance;
        // The opening event starts on its own in the field, and waitSaying stops at its first
        // line.
        waitFor(view, "eventRunning", true);
        waitSaying(view);
        return view;
    }

    /** New game up to the bare field, the opening event done. */
    static GameView toField() throws Exception {
        GameView view = newGame();
        // One confirm ends the opening line, and the event then runs out until eventRunning is
        // false.
        Play.key(Play.FIRE);
        waitFor(view, "eventRunning", false);
        return view;
    }

    static Object field(GameView view, String name) throws Exception {
        // setAccessible lets the helper read fields that are not public, such as mapViewOpen. The
        // value comes back boxed, which is why waitFor compares it with Boolean.valueOf.
        Field f = GameView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    static void waitFor(GameView view, String name, boolean value) throws Exception {
        // Polls once per frame for 200 frames at most, then fails, naming the value that stayed.
        for (int i = 0; i < 200; i++) {
            if (field(view, name).equals(Boolean.valueOf(value))) {
                return;
            }
            Play.frames(1);
        }
        fail(name + " stays " + !value);
    }

    /** Waits until the running event says its line and waits for confirm. */
    static void waitSaying(GameView view) throws Exception {
        for (int i = 0; i < 100; i++) {
            Event event = view.currentEvent();
            // A current event row whose first entry is 1 is a said line. The opening and villager
            // checks use the same test.
            if (view.eventRunning && event.data[event.pos][0] == 1) {
                return;
            }
            Play.frames(1);
        }
        fail("no line said");
    }

    /** Holds a key until the hero's tile is (row, col), then lets it go. */
    static void walkTo(int keyCode, int row, int col) throws Exception {
        GameView.instance.keyPressed(keyCode);
        // tileY is the row and tileX the column, matching setTile(row, col). After 200 frames the
        // loop gives up, and the caller's asserts report the miss.
        for (int i = 0; i < 200 && (GameView.hero.tileY != row || GameView.hero.tileX != col); i++) {
            Play.frames(1);
        }
        // The key stays held eight more frames after the tile is reached, and two frames pass
        // after the release before returning.
        Play.frames(8);
        GameView.instance.keyReleased(keyCode);
        Play.frames(2);
    }

    /** Takes the exit by stepping from (row, col) with the key; the next map is loaded. */
    static void takeExit(int row, int col, int keyCode) throws Exception {
        GameView.hero.setTile(row, col);
        GameView.instance.keyPressed(keyCode);
        // State 9 shows that the map change began. Waiting for state 7 again makes sure the next
        // map is loaded before the caller reads mapId.
        Play.waitState(9);
        GameView.instance.keyReleased(keyCode);
        Play.waitState(7);
    }

    @Test
    public void newGameTellsTheStoryThenTheOpeningEventLightsTheField() throws Exception {
        GameView view = newGame();
        // While the opening event speaks, the screen is not blacked out and the hero flashes.
        assertFalse(view.blackout);
        assertTrue(GameView.hero.flashing);
        Event opening = view.currentEvent();
        assertEquals(1, opening.data[opening.pos][0]);
        assertEquals(0, view.flags[0]);
        Play.key(Play.FIRE);
        waitFor(view, "eventRunning", false);
        // Ending the opening sets flag 0 to 1 and leaves the hero at row 10, column 35.
        assertEquals(1, view.flags[0]);
        assertEquals(10, GameView.hero.tileY);
        assertEquals(35, GameView.hero.tileX);
    }

    @Test
    public void heroWalksIsStoppedTalksTakesTheExitAndBackAndOpensTheMap() throws Exception {
        GameView view = toField();
        // The hero reaches column 38 going right and 31 going left. Column 31 is where the confirm
        // below starts a talk.
        walkTo(Play.RIGHT, 10, 38);
        assertEquals(38, GameView.hero.tileX);
        walkTo(Play.LEFT, 10, 31);
        assertEquals(31, GameView.hero.tileX);
        Play.key(Play.FIRE);
        waitSaying(view);
        assertEquals("\u4f60\u597d\uff0c\u6b22\u8fce\u6765\u5230\u8fd9\u91cc\u3002", view.currentEvent().texts[0]);
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        waitFor(view, "eventRunning", false);
        assertEquals(1, view.flags[1]); // side quest 0 given

        // The exit at (11, 12) going down leads to map 1 at (4, 4). The exit at (3, 2) going up
        // returns to map 0 at (11, 11).
        takeExit(11, 12, Play.DOWN);
        assertEquals(1, GameView.mapId);
        assertEquals(4, GameView.hero.tileY);
        assertEquals(4, GameView.hero.tileX);
        takeExit(3, 2, Play.UP);
        assertEquals(0, GameView.mapId);
        assertEquals(11, GameView.hero.tileY);
        assertEquals(11, GameView.hero.tileX);

        // Key code 35, '#', toggles the map view. The right soft key also closes it, and
        // afterwards InventoryScreen is not loaded.
        Play.key(35);
        waitFor(view, "mapViewOpen", true);
        Play.key(35);
        waitFor(view, "mapViewOpen", false);
        Play.key(35);
        waitFor(view, "mapViewOpen", true);
        Play.key(Play.RIGHT_SOFT);
        waitFor(view, "mapViewOpen", false);
        assertFalse(InventoryScreen.loaded);
    }

    @Test
    public void eventsStartOnlyWhenTheirFlagAndTriggerHold() throws Exception {
        GameView view = toField();
        // With flag 0 at 1 after the opening, no event starts by waiting, by standing at (10, 31),
        // or by confirming at (12, 31).
        Play.frames(5);
        assertFalse(view.eventRunning);
        GameView.hero.setTile(10, 31);
        Play.frames(5);
        assertFalse(view.eventRunning);
        GameView.hero.setTile(12, 31);
        Play.key(Play.FIRE);
        assertFalse(view.eventRunning);
        // Setting flag 0 back to 0 makes event 0 start again without any key.
        view.flags[0] = 0;
        waitFor(view, "eventRunning", true);
        assertEquals(0, view.eventIndex);
    }
}
