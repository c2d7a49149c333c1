/*
 * Gives LevelObject a constructor in this package and exposes its webKind as WEB.
 */
package b.coreLG;

import game.coreLG.LevelObject;

/**
 * LevelObject under the names Projectile calls: the web of type 8 spans 42x40 from its corner.
 */
public class Obstacle extends LevelObject {

	public static final byte WEB = webKind;

	public Obstacle(int x, int y, byte kind)
    {
        super(x, y, kind);
    }
}
