/*
 * Checks MathUtil's integer trigonometry: sin and cos take radians scaled by 4096 and return
 * results scaled by 4096, atan2 returns whole degrees, and sqrt floors.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest {

    private static int radians(int degrees) {
        // A full turn maps to 25736, about 2π·4096. For example, 90 degrees gives 90*25736/360 =
        // 6434, and -30 gives -2144 because the division truncates toward zero.
        return degrees * 25736 / 360;
    }

    @Test
    public void sineAndCosineOfRadiansTimes4096() {
        assertEquals(0, MathUtil.sin(0));
        assertEquals(4096, MathUtil.sin(radians(90)));
        assertEquals(-4096, MathUtil.cos(radians(180)));
        assertEquals(2048, MathUtil.sin(radians(30)));
        assertEquals(-2048, MathUtil.sin(radians(-30)));
    }

    @Test
    public void atan2GivesWholeDegreesWithScreenYFlipped() {
        assertEquals(0, MathUtil.atan2(0, 7));
        // A negative y counts as up, so (y -7, x 0) gives 90 and (7, 0) gives 270.
        assertEquals(90, MathUtil.atan2(-7, 0));
        assertEquals(135, MathUtil.atan2(-5, -5));
        assertEquals(270, MathUtil.atan2(7, 0));
        assertEquals(0, MathUtil.atan2(0, 0));
    }

    @Test
    public void squareRootIsFloored() {
        assertEquals(1000, MathUtil.sqrt(1000000));
        assertEquals(3, MathUtil.sqrt(15));
        assertEquals(0, MathUtil.sqrt(-4));
    }
}
