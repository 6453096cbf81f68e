public final class MathUtil {
    /** 4096 * sin(k degrees) for k = 0 to 90, rounded. */
    private static final short[] SIN = {
        0, 71, 143, 214, 286, 357, 428, 499, 570, 641, 711, 782, 852, 921, 991, 1060, 1129, 1198,
        1266, 1334, 1401, 1468, 1534, 1600, 1666, 1731, 1796, 1860, 1923, 1986, 2048, 2110, 2171,
        2231, 2290, 2349, 2408, 2465, 2522, 2578, 2633, 2687, 2741, 2793, 2845, 2896, 2946, 2996,
        3044, 3091, 3138, 3183, 3228, 3271, 3314, 3355, 3396, 3435, 3474, 3511, 3547, 3582, 3617,
        3650, 3681, 3712, 3742, 3770, 3798, 3824, 3849, 3873, 3896, 3917, 3937, 3956, 3974, 3991,
        4006, 4021, 4034, 4046, 4056, 4065, 4074, 4080, 4086, 4090, 4094, 4095, 4096 };
    /** 4096 * tan(k degrees) for k = 0 to 45, rounded. */
    private static final short[] TAN = {
        0, 71, 143, 215, 286, 358, 431, 503, 576, 649, 722, 796, 871, 946, 1021, 1098, 1175, 1252,
        1331, 1410, 1491, 1572, 1655, 1739, 1824, 1910, 1998, 2087, 2178, 2270, 2365, 2461, 2559,
        2660, 2763, 2868, 2976, 3087, 3200, 3317, 3437, 3561, 3688, 3820, 3955, 4096 };

    /**
     * The angle is radians * 4096 (a full turn is 25736, so callers pass degrees * 25736 / 360);
     * the result is the sine * 4096, read from a table to the nearest whole degree.
     */
    public static int sin(int a) {
        return sinDegrees(toDegrees(a));
    }

    /**
     * Same units as sin.
     */
    public static int cos(int a) {
        // A shift of 90 degrees turns sine into cosine, and % 360 keeps the index in 0..359.
        return sinDegrees((toDegrees(a) + 90) % 360);
    }

    /**
     * The angle of the screen vector (dx, dy) in whole degrees, 0 to 359, counter-clockwise from
     * the right with screen y flipped: a target straight above (dy < 0) gives 90. (0, 0) gives 0.
     */
    public static int atan2(int dy, int dx) {
        int y = -dy;
        int ax = Math.abs(dx);
        int ay = Math.abs(y);
        if (ax == 0 && ay == 0) {
            return 0;
        }
        // The ratio of the smaller side to the larger stays in 0..4096, the range of the tan
        // table. Steeper angles are 90 minus the angle of the inverse ratio. For dx 10, dy -20: t
        // = 2048, which is nearest to TAN[27], so the result is 90 - ... no, ay > ax, so a = 90 -
        // 27 = 63.
        int a = ay <= ax ? nearestTan(ay * 4096 / ax) : 90 - nearestTan(ax * 4096 / ay);
        if (dx < 0) {
            // The angle is mirrored into the left half-plane.
            a = 180 - a;
        }
        if (y < 0) {
            // The angle is mirrored below the axis. With a = 0 this gives 360, which the % below
            // wraps back to 0.
            a = 360 - a;
        }
        return a % 360;
    }

    /**
     * Floor of the square root; 0 for v <= 0.
     */
    public static long sqrt(long v) {
        if (v <= 0) {
            return 0;
        }
        long root = 0;
        long bit = 1L << 62;
        // 1L << 62 is the highest power of four in a long. It is shifted down to the highest power
        // of four not above v.
        while (bit > v) {
            bit >>= 2;
        }
        while (bit != 0) {
            // Bitwise square root: each pass settles one bit of the root, so 10 gives 3.
            if (v >= root + bit) {
                v -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    private static int toDegrees(int a) {
        // Negative angles are first moved into 0..25735. Adding 12868, half a turn of 25736,
        // rounds to the nearest degree, so 6434 gives 90; % 360 wraps a rounded 360 back to 0. The
        // products stay below 9.3 million, well inside an int.
        return ((a % 25736 + 25736) % 25736 * 360 + 12868) / 25736 % 360;
    }

    private static int sinDegrees(int d) {
        // d is 0..359. Each quadrant is mirrored onto the 0..90 table.
        if (d <= 90) {
            return SIN[d];
        }
        if (d <= 180) {
            return SIN[180 - d];
        }
        if (d <= 270) {
            return -SIN[d - 180];
        }
        return -SIN[360 - d];
    }

    /**
     * The whole degree 0 to 45 whose tangent * 4096 is nearest to t (0 to 4096).
     */
    private static int nearestTan(int t) {
        int k = 0;
        // This finds the largest k with TAN[k] <= t.
        while (k < 45 && TAN[k + 1] <= t) {
            k++;
        }
        // k moves up one when t lies closer to the next entry.
        if (k < 45 && t - TAN[k] > TAN[k + 1] - t) {
            k++;
        }
        return k;
    }
}
