/*
 * Names Terrain.makeCrater as dig and passes the point and the shot type through unchanged.
 */
package b.coreLG;

import game.coreLG.Terrain;

/**
 * Terrain under the names Projectile calls.
 */
public class Ground extends Terrain {

	public Ground(int width, int height)
    {
        super(width, height);
    }

	public void dig(int x, int y, int type)
    {
        makeCrater(x, y, type);
    }
}
