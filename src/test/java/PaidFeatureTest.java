/*
 * Drives two paid offers through the keys: the mall reached from the pause menu's first entry, and
 * the offer met on map 13. Confirming an offer moves the shop to state 9 and SmsManager to stage
 * 1. The tests check that money, points, level, experience, purchase flags, story flags and the
 * bag stay unchanged. Snapshots are taken before the first key and compared after returning, and
 * bag() turns the live slot arrays into one string. The shop's private state is read through
 * reflection, and the first test also checks which offers the cursor skips.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class PaidFeatureTest {

    @After
    public void stop() {
        Play.stop();
        // statics outlive the game between the tests of this class: the mall leaves the pause menu up
        GameView.inMenu = false;
    }

    @Test
    public void theMallOffersFailUnpaidAndGrantNothing() throws Exception {
        Play.toField();
        assertFalse(GameView.instance.blackout);
        // These are snapshots of everything an offer could grant. The arrays are cloned, so later
        // writes to the live ones cannot reach the expected values.
        int money = DataTables.counter;
        int points = DataTables.selected;
        int level = GameView.hero.level;
        int experience = GameView.hero.experience;
        byte[] bought = ShopScreen.purchaseFlags.clone();
        short[] flags = GameView.instance.flags.clone();
        String items = bag();

        Play.key(Play.LEFT_SOFT);
        assertTrue(GameView.inMenu);
        Play.key(Play.FIRE);
        Play.waitState(34);
        // Four DOWN presses step the cursor to 1, 2, 3 and back to 0, so four offers are listed
        // while none is owned.
        for (int i = 1; i <= 4; i++) {
            Play.key(Play.DOWN);
            assertEquals(i % 4, ShopScreen.cursor);
        }
        // One more DOWN puts the cursor on offer 1, the one opened next.
        Play.key(Play.DOWN);
        Play.key(Play.LEFT_SOFT);
        Play.waitState(30);
        assertEquals(0, shopState());
        // The list's toString starts with '[', so any match is at index 1 or later, and > 0 just
        // means the text contains that string.
        assertTrue(Arrays.asList(ShopScreen.lines).toString().indexOf("\u4fe1\u606f\u8d39") > 0);
        Play.key(Play.LEFT_SOFT);
        assertEquals(9, shopState());
        assertEquals(1, SmsManager.getStage());
        // With the stage reset to -1, a second confirm sets it back to 1 while the shop stays at
        // 9.
        SmsManager.setStage((short) -1);
        Play.key(Play.LEFT_SOFT);
        assertEquals(9, shopState());
        assertEquals(1, SmsManager.getStage());
        Play.key(Play.RIGHT_SOFT);
        Play.waitState(34);

        assertEquals(money, DataTables.counter);
        assertEquals(points, DataTables.selected);
        assertEquals(level, GameView.hero.level);
        assertEquals(experience, GameView.hero.experience);
        assertArrayEquals(bought, ShopScreen.purchaseFlags);
        assertArrayEquals(flags, GameView.instance.flags);
        assertEquals(items, bag());

        // Owned offers (double experience, the cloak) and the promotion at level 30 are skipped.
        ShopScreen.purchaseFlags[1] = 1;
        ShopScreen.purchaseFlags[2] = 1;
        // Back in the mall, the cursor is still on 1, so UP reaches 0.
        Play.key(Play.UP);
        assertEquals(0, ShopScreen.cursor);
        Play.key(Play.DOWN);
        assertEquals(3, ShopScreen.cursor);
        GameView.hero.level = 30;
        // Starting from 3, each DOWN skips 1 and 2 as owned and 3 at level 30, so both presses
        // land back on 0.
        Play.key(Play.DOWN);
        Play.key(Play.DOWN);
        assertEquals(0, ShopScreen.cursor);
        Play.key(Play.RIGHT_SOFT);
        Play.waitState(7);
    }

    @Test
    public void mapThirteensExitOffersTheStoryUnlockAndBackReturnsToTheField() throws Exception {
        Play.toField();
        FieldTest.takeExit(11, 12, Play.DOWN);
        FieldTest.takeExit(5, 6, Play.DOWN);
        assertEquals(13, GameView.mapId);
        int money = DataTables.counter;
        int level = GameView.hero.level;
        byte[] bought = ShopScreen.purchaseFlags.clone();
        short[] flags = GameView.instance.flags.clone();
        String items = bag();
        // The key is held with raw keyPressed until state 30 comes up and only then released, so
        // walking itself triggers the offer.
        GameView.hero.setTile(17, 18);
        GameView.instance.keyPressed(Play.DOWN);
        Play.waitState(30);
        GameView.instance.keyReleased(Play.DOWN);
        assertEquals(6, shopState());
        assertTrue(Arrays.asList(ShopScreen.lines).toString().indexOf("\u4fe1\u606f\u8d39") > 0);
        Play.key(Play.LEFT_SOFT);
        assertEquals(9, shopState());
        Play.key(Play.RIGHT_SOFT);
        Play.waitState(7);
        Play.frames(5);
        assertEquals(7, GameView.getState());
        assertEquals(13, GameView.mapId);
        assertEquals(17, GameView.hero.tileY);
        assertEquals(money, DataTables.counter);
        assertEquals(level, GameView.hero.level);
        assertArrayEquals(bought, ShopScreen.purchaseFlags);
        assertArrayEquals(flags, GameView.instance.flags);
        assertEquals(items, bag());
    }

    /**
     * deepToString prints the contents of every slot array, so a single string comparison covers
     * all five bag sections.
     */
    private static String bag() {
        return Arrays.deepToString(new Object[] { DataTables.itemSlots, DataTables.equipSlots,
                DataTables.mountSlots, DataTables.otherSlots, DataTables.specialSlots });
    }

    private static int shopState() throws Exception {
        Field state = ShopScreen.class.getDeclaredField("state");
        state.setAccessible(true);
        // Field.get returns the private static byte boxed as a Byte.
        return ((Byte) state.get(null)).intValue();
    }
}
