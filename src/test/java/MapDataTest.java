import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class MapDataTest {

    /** Map 0 as shipped: border and inner walls (col 20 rows 1-8) block, the floor beside them does not. */
    @Test
    public void shippedMapWallsBlockAndFloorPasses() {
        MapView map = MapView.getInstance();
        map.setStage((short) 0);
        assertTrue(map.isPassable(10, 35));
        assertFalse(map.isPassable(10, 39));
        assertFalse(map.isPassable(0, 12));
        // Tiles are 24 pixels and +12 hits a tile's centre: x 492 is column 20, y 132 is row 5,
        // inside the wall.
        assertFalse(map.isPassablePixel(20 * 24 + 12, 5 * 24 + 12));
        assertTrue(map.isPassablePixel(21 * 24 + 12, 5 * 24 + 12));
        // Row 9 lies below the wall's rows 1-8, so column 20 passes there.
        assertTrue(map.isPassablePixel(20 * 24 + 12, 9 * 24 + 12));
        // A negative pixel lies off the map and blocks.
        assertFalse(map.isPassablePixel(-1, 5 * 24));
    }
}
