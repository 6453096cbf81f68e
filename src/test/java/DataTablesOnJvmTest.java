import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The tables load on a plain Java runtime too, outside the emulator's class loader. */
public class DataTablesOnJvmTest {

    @Test
    public void loadsTheTablesFromTheClassPath() {
        // No emulator runner here, so loadAll must find the tables on the plain class path.
        DataTables.loadAll();
        // The first enemy row is kind 50, the wolf the battle tests use.
        assertEquals(50, DataTables.enemyData[0][0]);
    }
}
