/*
 * Creates a Debris that adds itself to Battle.blasts, so Battle.tick ages it and Battle.paint
 * draws it. A Battle must have been constructed first so that this list exists.
 */
package b;

import b.coreLG.Battle;

import c.Debris;

/**
 * Debris on Projectile's battle: it puts itself on that battle's list, which ages, draws and
 * drops it.
 */
public class Effect extends Debris {

	public Effect(int x, int y, byte kind)
    {
        super(x, y, kind, Battle.blasts);
    }
}
