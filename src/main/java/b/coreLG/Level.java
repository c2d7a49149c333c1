/*
 * Holds the level size and obstacle list as statics. Battle sets the size from the canvas and
 * empties the list for each new battle.
 */
package b.coreLG;

import java.util.Vector;

/**
 * The level's size (the screen's) and the obstacles that shots leave on it.
 */
public class Level {

	public static int width;

	public static int height;

	public static boolean zonesEnabled;

	static final Vector obstacles = new Vector();

	/**
	 * Whether (x, y) lies past the level's left, right or bottom edge.
	 */
	public static boolean checkZone(int x, int y, byte kind)
    {
        // The top edge stays open, so a point above the screen is never out. With width 240, x =
        // 240 is out and x = 239 is in.
        return x < 0 || x >= width || y >= height;
    }

	public static void addObstacle(Obstacle obstacle)
    {
        obstacles.addElement(obstacle);
    }
}
