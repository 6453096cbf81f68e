/*
 * Checks, inside the emulator, that the tables load and rows are found by id. It also checks that
 * the inventory stops a stack at 99, closes the gap when a slot empties, and keeps id 4301 apart
 * in the special slots.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class DataTablesTest {

    @Test
    public void readsTheTablesAndFindsRowsById() {
        DataTables.loadAll();
        assertEquals(4000, DataTables.getItemRow((short) 4000)[0]);
        assertEquals(3020, DataTables.getItemRow((short) 3020)[0]);
        assertEquals(DataTables.getItemStrings((short) 2020).length, DataTables.getItemStrings((short) 4000).length);
        // An id with no row gives null.
        assertNull(DataTables.getItemRow((short) 1000));
        // The lookup returns the row object itself, so skill 19 is the first skillData row.
        assertSame(DataTables.skillData[0], DataTables.getSkillRow((short) 19));
        assertSame(DataTables.aoyiData[0], DataTables.getSkillRow(DataTables.aoyiData[0][0]));
    }

    @Test
    public void stacksCapAt99AndEmptiedSlotsCloseUp() {
        DataTables tables = DataTables.getInstance();
        tables.addItem((short) 4001, (short) 60);
        tables.addItem((short) 4002, (short) 1);
        // The two adds of 60 would make 120, but the count stops at 99.
        tables.addItem((short) 4001, (short) 60);
        assertEquals(99, DataTables.getItemCount((short) 4001));
        tables.removeItem((short) 4001, (short) 99);
        assertEquals(0, DataTables.getItemCount((short) 4001));
        // 4001 took slot 0 first, so once it empties, 4002 moves up into slot 0.
        assertEquals(4002, DataTables.itemSlots[0][0]);
        tables.addItem((short) 4301, (short) 1);
        // 4301 goes to specialSlots, not itemSlots.
        assertEquals(4301, DataTables.specialSlots[0][0]);
    }
}
