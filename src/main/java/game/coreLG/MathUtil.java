/*
 * Stateless helpers plus one shared Random. The sine table is filled once when the class loads,
 * and cos reads the same table 90 degrees on, so both give values in -1024..1024 for any int
 * angle.
 */
package game.coreLG;

import java.util.Random;

/**
 * Whole-degree trigonometry scaled by 1024, and the small geometry and random helpers the shots
 * use.
 */
public class MathUtil {

    public static final Random rng = new Random();
    private static final int[] SIN = new int[360];

    static {
        for (int deg = 0; deg < 360; deg++) {
            // Rounds half up, so sin(90) is exactly 1024 and sin(180) is exactly 0.
            SIN[deg] = (int) Math.floor(Math.sin(Math.toRadians(deg)) * 1024 + 0.5);
        }
    }

    public static int sin(int deg) {
        return SIN[normalizeAngle(deg)];
    }

    public static int cos(int deg) {
        return SIN[normalizeAngle(deg + 90)];
    }

    public static int normalizeAngle(int deg) {
        // Java's % keeps the sign, so -5 stays -5 here and becomes 355 after the correction.
        deg %= 360;
        return deg < 0 ? deg + 360 : deg;
    }

    /**
     * The angle in 0..359 whose cos and sin point along (dx, dy), in the same coordinates as dx
     * and dy.
     */
    public static int angleOf(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        // Screen y grows downward, so (5, -5), up and to the right, gives -45 from atan2 and 315
        // after normalizing.
        return normalizeAngle((int) Math.floor(Math.toDegrees(Math.atan2(dy, dx)) + 0.5));
    }

    public static boolean pointInRect(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** Edges that touch count as meeting, so a span of width or height 0 can still meet. */
    public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // Squares in double so that large offsets cannot overflow int; the root is truncated, so
        // (0,0) to (1,1) gives 1.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /** 0 to n - 1. */
    public static int randomInt(int n) {
        return rng.nextInt(n);
    }

    /** a to b, both included. */
    public static int randomRange(int a, int b) {
        // randomRange(3, 5) adds nextInt(3) to 3, giving 3, 4 or 5.
        return a + rng.nextInt(b - a + 1);
    }

    public static void log(String message) {
        System.out.println(message);
    }
}
