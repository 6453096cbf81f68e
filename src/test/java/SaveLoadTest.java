/*
 * Saves and loads through the keys a player uses and checks what a load brings back. The helpers
 * walk, pauseEntry and waitLoaded are shared, and InnTest also uses walk. The first test saves to
 * slot 0 from the pause menu, then changes the hero, tables, bag, flags and battle tips, loads,
 * and expects each saved value back. The second test saves, returns to the title, and checks that
 * choosing an empty slot loads nothing while slot 0 loads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Save and load through the pause menu, the title's 读取记录 and the slot list. The record
 * store is shared by the whole test JVM, so no slot is assumed empty.
 */
@RunWith(EmulatorRunner.class)
public class SaveLoadTest {

    @After
    public void stop() {
        Play.stop();
    }

    /** Holds a direction until the hero reaches the tile (tx, ty). */
    static void walk(int keyCode, int tx, int ty) throws Exception {
        GameView.instance.keyPressed(keyCode);
        // Checks every 20 ms, at most 200 times, so a walk that takes more than about 4 s fails
        // the asserts below.
        for (int i = 0; i < 200 && (GameView.hero.tileX != tx || GameView.hero.tileY != ty); i++) {
            Thread.sleep(20);
        }
        GameView.instance.keyReleased(keyCode);
        // Three frames after the release let the hero settle on the tile before its position is
        // checked.
        Play.frames(3);
        assertEquals(tx, GameView.hero.tileX);
        assertEquals(ty, GameView.hero.tileY);
    }

    /** Pause menu (left soft key), then entry n from the top. */
    static void pauseEntry(int n) throws Exception {
        Play.key(Play.LEFT_SOFT);
        assertTrue(GameView.inMenu);
        for (int i = 0; i < n; i++) {
            Play.key(Play.DOWN);
        }
        Play.key(Play.FIRE);
    }

    /** The loader sets state 7 and then clears the keys in the same frame. */
    static void waitLoaded() throws Exception {
        Play.waitState(9);
        Play.waitState(7);
        // Two more frames pass, so a key sent next is not cleared along with the loader's keys.
        Play.frames(2);
    }

    @Test
    public void pauseMenuSaveThenLoadRestoresPartyItemsMoneyFlagsAndPosition() throws Exception {
        Play.toField();
        walk(Play.LEFT, 32, 10);
        Character hero = GameView.hero;
        hero.level = 2;
        hero.experience = 1234;
        hero.hp = 7;
        hero.energy = 3;
        hero.equipIds[0] = 3020;
        hero.slotLevels[1] = 2;
        BattleScreen.skillSlots[2][0] = 20;
        BattleScreen.skillSlots[2][1] = 3;
        DataTables.selected = 42;
        DataTables.counter = 4321;
        DataTables.getInstance().addItem((short) 4001, (short) 3);
        DataTables.getInstance().addItem((short) 2020, (short) 1);
        GameView.instance.flags[3] = 5;
        GameView.instance.variables[2] = 77;
        BattleScreen.showGaugeTip = false;
        pauseEntry(2);
        // FIRE on the slot list saves into slot 0, which is named with the current date and time.
        Play.key(Play.FIRE);
        assertFalse(GameView.inMenu);
        assertEquals(GameView.currentDateTime(), GameView.slotNames[0]);

        // Each value changed from here on must come back from slot 0 when it is loaded.
        walk(Play.UP, 32, 8);
        hero.level = 5;
        hero.experience = 0;
        hero.hp = 1;
        hero.energy = 0;
        hero.equipIds[0] = 0;
        hero.slotLevels[1] = 1;
        BattleScreen.skillSlots[2][0] = 0;
        DataTables.selected = 0;
        DataTables.counter = 0;
        DataTables.getInstance().removeItem((short) 4001, (short) 3);
        DataTables.getInstance().removeItem((short) 2020, (short) 1);
        GameView.instance.flags[3] = 0;
        GameView.instance.variables[2] = 0;
        BattleScreen.resetFlags();

        pauseEntry(3);
        Play.key(Play.FIRE);
        waitLoaded();
        // The load builds the party again, so the hero is read anew. It is the only one in heroes.
        hero = GameView.hero;
        assertTrue(hero == GameView.heroes[0] && GameView.heroes.length == 1);
        assertEquals(0, GameView.mapId);
        assertEquals(32, hero.tileX);
        assertEquals(10, hero.tileY);
        // Facing, like the tile, is the one at save time, after walking left.
        assertEquals(3, hero.facing);
        assertEquals(2, hero.level);
        assertEquals(1234, hero.experience);
        assertEquals(7, hero.hp);
        assertEquals(3, hero.energy);
        assertArrayEquals(new int[] { 3020, 0, 0 }, hero.equipIds);
        // Only index 1 was raised to 2 before saving, so the other slot levels stay 1.
        assertArrayEquals(new int[] { 1, 2, 1 }, hero.slotLevels);
        assertArrayEquals(new byte[] { 20, 3 }, BattleScreen.skillSlots[2]);
        assertEquals(42, DataTables.selected);
        assertEquals(4321, DataTables.counter);
        assertEquals(3, DataTables.getItemCount((short) 4001));
        assertEquals(1, DataTables.getItemCount((short) 2020));
        assertEquals(5, GameView.instance.flags[3]);
        assertEquals(77, GameView.instance.variables[2]);
        assertFalse(BattleScreen.showGaugeTip);
        assertTrue(BattleScreen.showOldMasterTip);
        // the loaded leader is shown and walks again
        walk(Play.UP, 32, 9);
    }

    @Test
    public void titleOffersLoadOnceASaveExistsAndLoadsOnlyAFilledSlot() throws Exception {
        Play.toField();
        walk(Play.LEFT, 33, 10);
        pauseEntry(2);
        Play.key(Play.FIRE);
        walk(Play.UP, 33, 8);
        // 回主菜单, confirmed: the title's cursor stands on 读取记录
        pauseEntry(6);
        Play.key(Play.FIRE);
        Play.waitState(6);
        assertEquals(1, GameView.menuCursor);
        Play.key(Play.FIRE);
        Play.waitState(23);
        int empty = -1;
        // Scans slots 4 down to 1 and keeps the highest one whose name equals the empty marker.
        // For example, with slots 3 and 4 empty it picks 4, and four DOWN presses then reach it.
        for (int i = 4; i > 0 && empty < 0; i--) {
            if (GameView.slotNames[i].equals("\u7a7a")) {
                empty = i;
            }
        }
        if (empty < 0) {
            fail("no empty slot left in the shared record store");
        }
        for (int i = 0; i < empty; i++) {
            Play.key(Play.DOWN);
        }
        Play.key(Play.FIRE);
        // Five frames after the confirm, the slot list (state 23) is still up, so the empty slot
        // loaded nothing.
        Play.frames(5);
        assertEquals(23, GameView.getState());
        // As many UP presses take the cursor back to slot 0, which holds the save made above.
        for (int i = 0; i < empty; i++) {
            Play.key(Play.UP);
        }
        Play.key(Play.FIRE);
        waitLoaded();
        assertEquals(33, GameView.hero.tileX);
        assertEquals(10, GameView.hero.tileY);
        assertEquals(1, GameView.instance.flags[0]);
    }
}
