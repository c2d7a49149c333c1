/*
 * Holds the static list of columns and the routines that special shot types trigger at the point
 * where they land. Each routine either queues new Projectiles on Battle.bullets, owned by the
 * current Battle.turn, or digs craters in Battle.terrain and posts Effect blasts, so Battle must
 * be constructed before any of them runs. Queued shots keep the turn open, because the turn ends
 * only when the shot list empties.
 */
package b.coreLG;

import b.Effect;

import java.util.Vector;

/**
 * The columns on the field and the blasts of the special shot types.
 */
public class Arena {

	/**
	 * Of b.Target.
	 */
	public static final Vector targets = new Vector();

	/**
	 * Set true by the Battle constructor once it has placed its single column.
	 */
	public static boolean targetsActive;

	/**
	 * Type 4: a cluster of type-16 shots.
	 */
	static void explodeSpecial(int x, int y)
    {
        // Angles 60, 80, 100 and 120 fan four shots around straight up, each at power 8.
        for(int angle = 60; angle <= 120; angle += 20)
            Battle.bullets.add(new Projectile((byte)16, x, y, angle, (byte)8, (byte)Battle.turn));

    }

	/**
	 * Type 14: a chain of blasts along the ground.
	 */
	static void explodeSpin(int x, int y)
    {
        // dx takes -24, 0 and 24, giving three craters and blasts in a row centred on x.
        for(int dx = -24; dx <= 24; dx += 24)
        {
            Battle.terrain.dig(x + dx, y, 14);
            new Effect(x + dx, y, (byte)0);
        }

    }

	/**
	 * Type 13.
	 */
	static void explodeGlow(int x, int y)
    {
        Battle.terrain.dig(x, y, 13);
        new Effect(x, y, (byte)0);
    }

	/**
	 * Type 23: meteors (type 24) falling from above onto x.
	 */
	static void explodeStar(int x, int y)
    {
        // dx takes -20, 0 and 20, so three meteors start 30 px above the top edge, and each is
        // given (x, y) as its target.
        for(int dx = -20; dx <= 20; dx += 20)
            Battle.bullets.add(new Projectile((byte)24, x + dx, -30, (byte)Battle.turn, x, y));

    }

	/**
	 * Type 28: a rain of missiles over x.
	 */
	static void startRain(int x, int y)
    {
        // dx runs -30, -15, 0, 15, 30, so five missiles start at the blast height, each given (x,
        // y) as its target.
        for(int dx = -30; dx <= 30; dx += 15)
            Battle.bullets.add(new Projectile((byte)1, x + dx, y, (byte)Battle.turn, x, y));

    }

	/**
	 * Type 19: drops an egg (type 20).
	 */
	static void dropEgg(int x, int y)
    {
        Battle.bullets.add(new Projectile((byte)20, x, y, (byte)Battle.turn, x, y));
    }
}
