/*
 * Static level state shared by the whole game: the size, a boundary switch and the list of objects
 * that shots leave.
 */
package game.coreLG;

import java.util.Vector;

/**
 * The level's size (the screen's) and the objects that shots leave on it.
 */
public class Level {

    public static int width;
    public static int height;
    public static boolean boundaryEnabled;
    static final Vector objects = new Vector();

    /** Whether (x, y) lies past the level's left, right or bottom edge. */
    public static boolean checkBoundary(int x, int y, byte kind) {
        // The top edge is not tested, so a shot that has risen above the screen still counts as
        // inside.
        return x < 0 || x >= width || y >= height;
    }

    public static void addObject(LevelObject object) {
        objects.addElement(object);
    }
}
