/*
 * Plays the role menu on the field through its keys. The right soft key opens the tab list (page
 * 99), DOWN and FIRE open tabs 0 to 6, and FIRE steps into and back out of each tab's confirm
 * page. Each test first gives items and points through DataTables and InventoryScreen. It then
 * checks hit points, equipment slots, slot levels, points and item counts against columns of the
 * item rows. The page is InventoryScreen's private screenState, read through reflection, and press
 * waits for it because a page changes on a later frame.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class RoleMenuTest {

    @After
    public void stop() {
        Play.stop();
        // statics outlive the game between the tests of this class
        InventoryScreen.loaded = false;
    }

    static int page() throws Exception {
        Field f = InventoryScreen.class.getDeclaredField("screenState");
        f.setAccessible(true);
        return f.getByte(null);
    }

    /** Presses the key and waits for the role menu page. */
    static void press(int keyCode, int page) throws Exception {
        Play.key(keyCode);
        // Polls for up to 50 frames of 80 ms after the press, so a slow page change still passes
        // and a wrong page fails at the assert.
        for (int i = 0; i < 50 && page() != page; i++) {
            Play.frames(1);
        }
        assertEquals(page, page());
    }

    /** Back to the tab list, one tab down, open it. */
    static void nextTab(int page) throws Exception {
        press(Play.RIGHT_SOFT, 99);
        Play.key(Play.DOWN);
        press(Play.FIRE, page);
    }

    static short[] row(int id) {
        return DataTables.getItemRow((short) id);
    }

    static int count(int id) {
        return DataTables.getItemCount((short) id);
    }

    static void give(int id, int n) {
        DataTables.getInstance().addItem((short) id, (short) n);
    }

    @Test
    public void roleMenuUsesAnItemEquipsSpendsPointsAndShowsEveryPage() throws Exception {
        Character hero = Play.toField();
        give(4000, 1);
        give(3020, 1);
        give(3030, 1);
        // The points go into DataTables.selected, and the later tabs spend from these 100.
        InventoryScreen.addPoints(100);
        hero.hp = 200;

        press(Play.RIGHT_SOFT, 99);
        assertTrue(InventoryScreen.loaded);
        press(Play.FIRE, 0);
        press(Play.FIRE, 7);
        press(Play.FIRE, 0);
        // Using item 4000 adds column 2 of its row to hit points and uses up the single one given.
        assertEquals(200 + row(4000)[2], hero.hp);
        assertEquals(0, count(4000));

        nextTab(1);
        int defense = hero.getDefense();
        press(Play.FIRE, 8);
        press(Play.FIRE, 1);
        assertEquals(3020, hero.equipIds[0]);
        // Equipping 3020 into slot 0 raises defense by column 5 of its row.
        assertEquals(defense + row(3020)[5], hero.getDefense());
        press(Play.FIRE, 8);
        press(Play.FIRE, 1);
        assertEquals(3030, hero.equipIds[0]);
        // Equipping 3030 over it puts 3020 back in the bag and takes 3030 out.
        assertEquals(1, count(3020));
        assertEquals(0, count(3030));

        nextTab(2);
        // The expected cost of raising slot 0 from level 1 to 2 is the sum of columns 1 and 2 of
        // the first jingmaiData row.
        int cost = DataTables.jingmaiData[0][1] + DataTables.jingmaiData[0][2];
        press(Play.FIRE, 10);
        press(Play.FIRE, 2);
        assertEquals(2, hero.slotLevels[0]);
        assertEquals(100 - cost, DataTables.selected);

        nextTab(3);
        press(Play.FIRE, 9);
        press(Play.FIRE, 3);
        // Confirming on page 9 turns the equipped 3030 into 3031 and spends column 9 of 3030's
        // row.
        assertEquals(3031, hero.equipIds[0]);
        assertEquals(100 - cost - row(3030)[9], DataTables.selected);

        nextTab(4);
        nextTab(5);
        GameView.instance.flags[1] = 1;
        GameView.instance.flags[2] = 1; // more side quests than the story table has rows
        nextTab(6);
        Field cache = InventoryScreen.class.getDeclaredField("cache");
        cache.setAccessible(true);
        // The cache is a private int array of the InventoryScreen instance, read by reflection.
        // After the RIGHT press it holds exactly 0 and 1.
        assertTrue(((int[]) cache.get(InventoryScreen.getInstance())).length > 0);
        Play.key(Play.RIGHT);
        assertArrayEquals(new int[] {0, 1}, (int[]) cache.get(InventoryScreen.getInstance()));
        // a line that breaks before a comma keeps it, and the rest of the text follows
        assertArrayEquals(new String[] {"abc,", "de"}, InventoryScreen.splitText("abc,de", 3 * GameView.textSize));
        // Closing from the tab list clears loaded and returns to the field, state 7.
        press(Play.RIGHT_SOFT, 99);
        Play.key(Play.RIGHT_SOFT);
        assertFalse(InventoryScreen.loaded);
        Play.waitState(7);
    }

    @Test
    public void itemUseStopsAtMaxHpTakesOneFromTheStackAndAnEmptyBagIgnoresConfirm() throws Exception {
        Character hero = Play.toField();
        press(Play.RIGHT_SOFT, 99);
        press(Play.FIRE, 0);
        // on the empty bag the cursor wraps to -1; confirm there used to stop the game loop
        Play.key(Play.UP);
        // FIRE on the empty bag leaves the page at 0, so no item action opens.
        press(Play.FIRE, 0);
        press(Play.RIGHT_SOFT, 99);

        give(4002, 2);
        // With hp ten below max, item 4002 brings hp to max and no higher, and takes one of the
        // two.
        hero.hp = hero.getMaxHp() - 10;
        press(Play.FIRE, 0);
        press(Play.FIRE, 7);
        press(Play.FIRE, 0);
        assertEquals(hero.getMaxHp(), hero.hp);
        assertEquals(1, count(4002));
    }

    @Test
    public void unequipReturnsTheItemAndShortPointsOrARefinedOutItemBuyNothing() throws Exception {
        Character hero = Play.toField();
        give(2020, 1);
        give(3023, 1);
        give(3020, 1);
        InventoryScreen.addPoints(15);

        press(Play.RIGHT_SOFT, 99);
        Play.key(Play.DOWN);
        press(Play.FIRE, 1);
        Play.key(Play.DOWN);
        int maxHp = hero.getMaxHp();
        // Two confirms that stay on page 8, then a DOWN and a confirm back to page 1, leave 2020
        // in slot 1 and raise max hp by column 2 of its row.
        press(Play.FIRE, 8);
        press(Play.FIRE, 8);
        Play.key(Play.DOWN);
        press(Play.FIRE, 1);
        assertEquals(2020, hero.equipIds[1]);
        assertEquals(maxHp + row(2020)[2], hero.getMaxHp());
        // Confirming on the filled slot again empties it, returns 2020 to the bag and restores the
        // old max hp.
        press(Play.FIRE, 8);
        press(Play.FIRE, 1);
        assertEquals(0, hero.equipIds[1]);
        assertEquals(1, count(2020));
        assertEquals(maxHp, hero.getMaxHp());

        nextTab(2);
        // With only 15 points the confirm stays on page 2. No confirm page opens, the level stays
        // 1 and no point is spent.
        press(Play.FIRE, 2);
        assertEquals(1, hero.slotLevels[0]);
        assertEquals(15, DataTables.selected);

        nextTab(3);
        Play.key(Play.DOWN);
        // This confirm stays on page 3 and opens nothing. One row further down, 3020 reaches page
        // 9 and is refined into 3021, while 3023 is kept.
        press(Play.FIRE, 3);
        Play.key(Play.DOWN);
        press(Play.FIRE, 9);
        press(Play.FIRE, 3);
        assertEquals(1, count(3023));
        assertEquals(0, count(3020));
        assertEquals(1, count(3021));
        assertEquals(15 - row(3020)[9], DataTables.selected);
    }
}
