/*
 * Gives short names to MathUtil's helpers and passes arguments and results through unchanged.
 * random holds the Random that rng refers to when Util loads.
 */
package b.coreLG;

import game.coreLG.MathUtil;

import java.util.Random;

/**
 * MathUtil under the names Projectile calls.
 */
public class Util extends MathUtil {

	public static final Random random = rng;

	public static int angle(int dx, int dy)
    {
        return angleOf(dx, dy);
    }

	public static int rand(int n)
    {
        return randomInt(n);
    }

	public static int randRange(int a, int b)
    {
        return randomRange(a, b);
    }
}
