/*
 * Appends each registered integer id to a shared Vector in call order and keeps duplicates.
 * TerrainMidlet.destroyApp walks this list to decide which classes to release.
 */
package b;

import java.util.Vector;

/**
 * Keeps the id of each class that registers itself as it loads, so that the MIDlet can release
 * them all when it is destroyed.
 */
public final class Static {

	public static final Vector registered = new Vector();

	public static void regClass(int id)
    {
        registered.addElement(new Integer(id));
    }
}
