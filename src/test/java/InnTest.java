import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The inn menu (job 8), opened by the innkeeper's event on map 0 (row 6, col 30).
 */
@RunWith(EmulatorRunner.class)
public class InnTest {

    @After
    public void stop() {
        Play.stop();
    }

    @Test
    public void innSavesToASlotHealsForFreeAndBuysAndSellsWithMoney() throws Exception {
        SaveLoadTest.toField();
        SaveLoadTest.walk(Play.UP, 35, 6);
        SaveLoadTest.walk(Play.LEFT, 31, 6);
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        assertTrue(InventoryScreen.enabled);

        // 保存 → 存档一 → confirm
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        assertEquals(1, GameView.selectedSlot);
        assertEquals(GameView.currentDateTime(), GameView.slotNames[1]);
        Play.key(Play.RIGHT_SOFT);

        // 恢复: free, to full hp
        Character hero = GameView.hero;
        hero.ammo = 1;
        DataTables.counter = 25;
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        assertEquals(hero.getMaxHp(), hero.ammo);
        assertEquals(25, DataTables.counter);

        // 买卖 → 买入: 小药丸 (4000) costs 10; a third one is more than 25 buys
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        Play.key(Play.UP);
        Play.key(Play.UP);
        Play.frames(16);
        Play.key(Play.FIRE);
        assertEquals(5, DataTables.counter);
        assertEquals(2, DataTables.getItemCount((short) 4000));
        // 金钱不足: refused, twice, and nothing is bought
        Play.key(Play.FIRE);
        Play.frames(16);
        Play.key(Play.FIRE);
        Play.frames(16);
        assertEquals(5, DataTables.counter);
        assertEquals(2, DataTables.getItemCount((short) 4000));

        // 卖出 one: half its value
        Play.key(Play.RIGHT_SOFT);
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        assertEquals(7, DataTables.counter);
        assertEquals(1, DataTables.getItemCount((short) 4000));

        // leaving the menu ends the innkeeper's event
        Play.key(Play.RIGHT_SOFT);
        Play.key(Play.RIGHT_SOFT);
        Play.key(Play.RIGHT_SOFT);
        assertFalse(InventoryScreen.enabled);
        Play.frames(3);
        assertFalse(GameView.instance.eventRunning);
    }
}
