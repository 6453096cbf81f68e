import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The inn menu, opened by the innkeeper's event on map 0 (row 6, col 30).
 */
@RunWith(EmulatorRunner.class)
public class InnTest {

    @After
    public void stop() {
        Play.stop();
    }

    /** The inn menu's screen (InventoryScreen.screenState: 20 main, 21 slots, 22 heal, 23 buy or sell, 24 buy list, 25 sell list, 26 buy confirm, 27 sell confirm, 28 save confirm). */
    static int innState() throws Exception {
        Field f = InventoryScreen.class.getDeclaredField("screenState");
        f.setAccessible(true);
        // screenState is a static byte, so it is read with no instance.
        return f.getByte(null);
    }

    /** Presses a key until the inn shows the screen; a press is ignored while a message is up. */
    static void press(int keyCode, int state) throws Exception {
        // At most 20 presses. Pressing stops once the screen is reached, so a press swallowed by a
        // message is simply repeated.
        for (int i = 0; i < 20 && innState() != state; i++) {
            Play.key(keyCode);
        }
        assertEquals(state, innState());
    }

    @Test
    public void innSavesToASlotHealsForFreeAndBuysAndSellsWithMoney() throws Exception {
        Play.toField();
        // Up to tile (35, 6), then left to (31, 6), which faces the innkeeper at column 30.
        SaveLoadTest.walk(Play.UP, 35, 6);
        SaveLoadTest.walk(Play.LEFT, 31, 6);
        // FIRE talks to the innkeeper; it takes up to 10 presses for the event to open the menu.
        for (int i = 0; i < 10 && !InventoryScreen.enabled; i++) {
            Play.key(Play.FIRE);
        }
        assertTrue(InventoryScreen.enabled);
        assertEquals(20, innState());

        // 保存 → 存档一 → confirm
        press(Play.FIRE, 21);
        // With no cursor move the save goes to slot 1. Confirming it names the slot with the
        // current date and time.
        press(Play.FIRE, 28);
        press(Play.FIRE, 21);
        assertEquals(1, GameView.selectedSlot);
        assertEquals(GameView.currentDateTime(), GameView.slotNames[1]);
        press(Play.RIGHT_SOFT, 20);

        // 恢复: free, to full hp
        Character hero = GameView.hero;
        hero.hp = 1;
        // 25 in money: two pills at 10 leave 5, and 5 cannot pay for a third.
        DataTables.counter = 25;
        Play.key(Play.DOWN);
        press(Play.FIRE, 22);
        press(Play.FIRE, 20);
        assertEquals(hero.getMaxHp(), hero.hp);
        // Healing is free, so the money stays at 25.
        assertEquals(25, DataTables.counter);

        // 买卖 → 买入: 小药丸 (4000) costs 10; a third one is more than 25 buys
        Play.key(Play.DOWN);
        press(Play.FIRE, 23);
        press(Play.FIRE, 24);
        press(Play.FIRE, 26);
        // Two UP presses set the amount: 25 - 5 = 20 spent at 10 each is two pills.
        Play.key(Play.UP);
        Play.key(Play.UP);
        press(Play.FIRE, 24);
        assertEquals(5, DataTables.counter);
        assertEquals(2, DataTables.getItemCount((short) 4000));
        // 金钱不足: refused, and nothing is bought
        Play.key(Play.FIRE);
        Play.frames(16);
        Play.key(Play.FIRE);
        assertEquals(24, innState());
        assertEquals(5, DataTables.counter);
        assertEquals(2, DataTables.getItemCount((short) 4000));

        // 卖出 one: half its value
        press(Play.RIGHT_SOFT, 23);
        Play.key(Play.DOWN);
        press(Play.FIRE, 25);
        press(Play.FIRE, 27);
        press(Play.FIRE, 25);
        // Selling one pill takes the money from 5 to 7.
        assertEquals(7, DataTables.counter);
        assertEquals(1, DataTables.getItemCount((short) 4000));

        // leaving the menu ends the innkeeper's event
        press(Play.RIGHT_SOFT, 23);
        press(Play.RIGHT_SOFT, 20);
        // The main screen's back key closes the menu; it gets up to 5 presses.
        for (int i = 0; i < 5 && InventoryScreen.enabled; i++) {
            Play.key(Play.RIGHT_SOFT);
        }
        assertFalse(InventoryScreen.enabled);
        // Three frames let the loop end the event after the menu closes.
        Play.frames(3);
        assertFalse(GameView.instance.eventRunning);
    }
}
