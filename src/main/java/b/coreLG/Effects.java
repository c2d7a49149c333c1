/*
 * Names EffectLayer.spawnParticle as spawnFlying and passes every argument through unchanged.
 */
package b.coreLG;

import game.coreLG.EffectLayer;

/**
 * EffectLayer under the names Projectile calls.
 */
public class Effects extends EffectLayer {

	public void spawnFlying(int x, int y, int vx, int vy, byte kind)
    {
        spawnParticle(x, y, vx, vy, kind);
    }
}
