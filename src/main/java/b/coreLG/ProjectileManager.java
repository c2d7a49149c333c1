/*
 * Owns the shots in flight for the current turn. Battle.tick calls update, which steps each shot.
 * Shots report their end through finish, and the special types call fireSplit and fireLine, which
 * append more shots to the same list. The turn ends only when the list becomes empty, so spawned
 * shots extend it.
 */
package b.coreLG;

import b.Effect;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The shots of the current turn: it updates and draws those in flight, and ends the turn when
 * none is left.
 */
public class ProjectileManager {

	/**
	 * How the view follows the shot; the shots set it.
	 */
	public int followMode;

	/**
	 * The order of addition is both the update order and the draw order.
	 */
	final Vector flying = new Vector();

	void add(Projectile projectile)
    {
        flying.addElement(projectile);
    }

	void update()
    {
        // Steps a snapshot so that shots can add or remove entries during update. A shot removed
        // earlier in this pass fails the contains check and is skipped, and shots added in this
        // pass first move on the next tick.
        Projectile[] projectiles = new Projectile[flying.size()];
        flying.copyInto(projectiles);
        for(int i = 0; i < projectiles.length; i++)
            if(flying.contains(projectiles[i]))
                projectiles[i].update();

    }

	void paint(Graphics g)
    {
        for(int i = 0; i < flying.size(); i++)
            ((Projectile)flying.elementAt(i)).draw(g);

    }

	/**
	 * Once the turn's last shot has ended, the players settle and the next turn begins.
	 */
	public void finish(Projectile projectile, boolean hit, int x, int y, int hitX, int hitY, byte owner)
    {
        // A shot that reports twice, or one not on the list, is ignored, so the turn cannot end
        // twice.
        if(!flying.removeElement(projectile))
            return;
        if(flying.isEmpty())
        {
            // Settles before nextTurn so that the next player stands on the ground as it was after
            // the blasts.
            BoardState.refresh();
            Battle.nextTurn();
        }
    }

	/**
	 * Type 16's hit.
	 */
	public void fireSpecial(int x, int y)
    {
        // Digs a type-16 crater and adds a blast at the hit point.
        Battle.terrain.dig(x, y, 16);
        new Effect(x, y, (byte)0);
    }

	/**
	 * Type 17 at its fuse: three hammers spread about angle.
	 */
	public void fireSplit(int x, int y, byte power, int angle)
    {
        // Spreads the shots -20, 0 and +20 around angle. Aimed at 90, the hammers leave at 70, 90
        // and 110 with the parent's power.
        for(int spread = -20; spread <= 20; spread += 20)
            add(new Projectile((byte)18, x, y, angle + spread, power, (byte)Battle.turn));

    }

	/**
	 * Type 26 at the top of its arc: a homing rocket from (x1, y1) at where it would land.
	 */
	public void fireLine(int x1, int y1, int x2, int y2)
    {
        // Power 127 is the largest byte value.
        add(new Projectile((byte)27, x1, y1, Util.angle(x2 - x1, y2 - y1), (byte)127, (byte)Battle.turn, x2, y2));
    }
}
