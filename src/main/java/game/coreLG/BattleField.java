/*
 * Holds the static column list and the routines that special shot types trigger where they land.
 * Each routine either queues Bullets on Arena.manager through add, owned by the current
 * Arena.turn, or digs craters in Arena.terrain and posts Debris, so an Arena must exist first.
 * Shots added here keep the turn open, and their results join the same turn report.
 */
package game.coreLG;

import c.Debris;

import java.util.Vector;

/**
 * The columns on the field and the blasts of the special shot types.
 */
public class BattleField {

    /** Of c.Obstacle. */
    public static final Vector obstacles = new Vector();
    /**
     * Set true by the Arena constructor once its single column is placed.
     */
    public static boolean hasObstacles;

    /** Type 4: a cluster of type-16 shots. */
    static void onSpecialBullet(int x, int y) {
        // Angles 60, 80, 100 and 120 fan four type-16 shots around straight up, each at power 8.
        for (int angle = 60; angle <= 120; angle += 20) {
            Arena.manager.add(new Bullet((byte) 16, x, y, angle, (byte) 8, (byte) Arena.turn));
        }
    }

    /** Type 14: a chain of blasts along the ground. */
    static void onChainBullet(int x, int y) {
        // dx takes -24, 0 and 24, giving three craters and debris blasts in a row centred on x.
        for (int dx = -24; dx <= 24; dx += 24) {
            Arena.terrain.makeCrater(x + dx, y, 14);
            new Debris(x + dx, y, (byte) 0);
        }
    }

    /** Type 13. */
    static void onTrailBullet(int x, int y) {
        // Digs a type-13 crater and adds a blast at the landing point.
        Arena.terrain.makeCrater(x, y, 13);
        new Debris(x, y, (byte) 0);
    }

    /** Type 23: meteors (type 24) falling from above onto x. */
    static void onStarBullet(int x, int y) {
        // dx takes -20, 0 and 20, so three meteors start 30 px above the top edge, each given (x,
        // y) as its target.
        for (int dx = -20; dx <= 20; dx += 20) {
            Arena.manager.add(new Bullet((byte) 24, x + dx, -30, (byte) Arena.turn, x, y));
        }
    }

    /** Type 28: a rain of missiles over x. */
    static void onRainBullet(int x, int y) {
        // dx runs -30, -15, 0, 15, 30, so five missiles start at the blast height, each given (x,
        // y) as its target.
        for (int dx = -30; dx <= 30; dx += 15) {
            Arena.manager.add(new Bullet((byte) 1, x + dx, y, (byte) Arena.turn, x, y));
        }
    }

    /** Type 19: drops an egg (type 20). */
    static void onChickenBullet(int x, int y) {
        // One egg starts at the landing point, with that point as its target.
        Arena.manager.add(new Bullet((byte) 20, x, y, (byte) Arena.turn, x, y));
    }
}
