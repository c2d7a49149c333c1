/*
 * Runs one offline match. The constructor sizes the level to the canvas, resets every shared
 * static, places two players and starts the first turn. A thread calls tick and then repaint every
 * 50 ms, and tick advances shots, effects and blasts. tick, keyPressed and paint all lock this
 * canvas, so drawing and input never interleave with a tick. Firing sets phase to 0, and keys stay
 * ignored until ProjectileManager.finish, running inside a tick, calls nextTurn after the last
 * shot ends.
 */
package b.coreLG;

import b.Effect;
import b.Target;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The battle screen and the battle's state: two players on generated ground with a column between
 * them. The player whose turn it is aims with LEFT / RIGHT, sets the power with UP / DOWN, picks
 * a gun with 0-8, steps through every shot type with # and fires with FIRE.
 */
public class Battle extends Canvas implements Runnable {

	/**
	 * The fuse in ticks of the timed shots.
	 */
	static final byte FUSE = 15;

	/**
	 * Effects, terrain, shots and blasts are shared with the shot code through these statics, and
	 * each new Battle replaces them.
	 */
	public static Effects effects;

	public static Ground terrain;

	public static ProjectileManager bullets;

	/**
	 * Of b.Effect.
	 */
	public static Vector blasts;

	/**
	 * Set at each nextTurn from Util.randRange(-20, 20) and shown on the status line.
	 */
	public static int wind;

	/**
	 * 0 while the turn's shots fly, 1 while the player aims.
	 */
	public static int phase;

	/**
	 * Cleared by the constructor.
	 */
	public static boolean specialShot;

	/**
	 * Incremented once per tick and reset to 0 by the constructor.
	 */
	public static int tick;

	/**
	 * The slot whose turn it is.
	 */
	public static int turn;

	/**
	 * Aim in degrees, kept in range by Util.normalizeAngle. The aim line in paint adds cos to x
	 * and subtracts sin from y, so 45 points up and to the right.
	 */
	int angle = 45;

	/**
	 * Kept within 1 to 30 by UP and DOWN, then passed to shots as a byte.
	 */
	int power = 12;

	/**
	 * Shot type in 0..30; starts at 0 until a key changes it.
	 */
	byte type;

	/**
	 * volatile so that run sees pauseApp or destroyApp clear it from another thread. The loop then
	 * exits after its current sleep.
	 */
	public volatile boolean running;

	public Battle()
    {
        // The level takes the canvas size at construction.
        int width = Level.width = getWidth();
        int height = Level.height = getHeight();
        // All 31 shot types get the same wind entry, 50, and gravity entry, 10.
        Projectile.windTable = new byte[31];
        Projectile.gravityTable = new byte[31];
        for(int i = 0; i < 31; i++)
        {
            Projectile.windTable[i] = 50;
            Projectile.gravityTable[i] = 10;
        }

        // These must exist before refresh below probes the terrain and before any Effect adds
        // itself to blasts.
        terrain = new Ground(width, height);
        effects = new Effects();
        bullets = new ProjectileManager();
        blasts = new Vector();
        tick = 0;
        specialShot = false;
        // The statics outlive an earlier Battle, so leftover obstacles and columns are cleared
        // here.
        Level.obstacles.removeAllElements();
        Level.zonesEnabled = true;
        Arena.targets.removeAllElements();
        // Adds one column, 20 px wide and centred (x = width/2 - 10), reaching down to height/6.
        // For example, on a 240x320 screen it spans x 110..129 down to y 53.
        Arena.targets.addElement(new Target(width / 2 - 10, height / 6));
        Arena.targetsActive = true;
        // Fills two of four slots, at one sixth and five sixths of the width. Both start at y 0,
        // so refresh drops them onto the ground.
        BoardState.players = new Player[4];
        BoardState.players[0] = new Player(width / 6, 0);
        BoardState.players[1] = new Player((width * 5) / 6, 0);
        BoardState.refresh();
        // turn starts at 1 so that nextTurn's search wraps to slot 0 first: slot 2 and slot 3 are
        // empty, then (1+3)%4 = 0 is filled.
        turn = 1;
        nextTurn();
    }

	/**
	 * The next filled slot's turn begins, with a new wind.
	 */
	static void nextTurn()
    {
        // Checks slots turn+1, turn+2 and so on, modulo the slot count, ending with turn itself
        // when i equals the length. With players in slots 0 and 1 and turn 0, slot 1 is chosen. If
        // every slot is empty, turn stays unchanged.
        for(int i = 1; i <= BoardState.players.length; i++)
        {
            int slot = (turn + i) % BoardState.players.length;
            if(BoardState.players[slot] != null)
            {
                turn = slot;
                break;
            }
        }

        // Setting phase to 1 reopens keyPressed for the new player.
        wind = Util.randRange(-20, 20);
        phase = 1;
    }

	/**
	 * Sets running before the thread starts, so the loop in run enters at once.
	 */
	void start()
    {
        running = true;
        (new Thread(this)).start();
    }

	/**
	 * Runs about 20 ticks a second: one tick, a repaint request, then a 50 ms sleep. An interrupt
	 * ends the loop.
	 */
	public void run()
    {
        while(running)
        {
            tick();
            repaint();
            try
            {
                Thread.sleep(50L);
            }
            catch(InterruptedException e)
            {
                return;
            }
        }
    }

	/**
	 * Shots move first, so blasts they create in this tick are already aged once by the loop
	 * below.
	 */
	synchronized void tick()
    {
        tick++;
        bullets.update();
        effects.update();
        // Walks backwards so that removing index i does not skip the element after it.
        for(int i = blasts.size() - 1; i >= 0; i--)
            if(!((Effect)blasts.elementAt(i)).update())
                blasts.removeElementAt(i);

    }

	protected synchronized void keyPressed(int keyCode)
    {
        // Input is locked from firing until nextTurn.
        if(phase == 0)
            return;
        // Keys 0-8 choose a gun, which Projectile.mapType turns into a type. # steps through every
        // type and wraps, so 30 becomes 0.
        if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM8)
            type = Projectile.mapType((byte)(keyCode - KEY_NUM0));
        else
        if(keyCode == KEY_POUND)
            type = (byte)((type + 1) % 31);
        else
            switch(getGameAction(keyCode))
            {
            case LEFT:
                // LEFT adds 5 degrees and RIGHT subtracts 5, each passed through normalizeAngle.
                angle = Util.normalizeAngle(angle + 5);
                break;

            case RIGHT:
                angle = Util.normalizeAngle(angle - 5);
                break;

            case UP:
                // Power is clamped to 1..30.
                power = Math.min(power + 1, 30);
                break;

            case DOWN:
                power = Math.max(power - 1, 1);
                break;

            case FIRE:
                fire();
                break;
            }
    }

	/**
	 * Types 3, 15 and 27 are aimed at the other player; the beam (15) does not move, so it strikes
	 * from above the target.
	 */
	private void fire()
    {
        // shooter is the slot whose turn it is. foe ends as the last other filled slot, so with
        // more than two players the highest such slot is chosen.
        Player shooter = BoardState.players[turn];
        Player foe = null;
        for(int slot = 0; slot < BoardState.players.length; slot++)
            if(slot != turn && BoardState.players[slot] != null)
                foe = BoardState.players[slot];

        // Every shot resets the shooter's fuse to 15 ticks, and phase 0 then locks input until the
        // turn ends.
        shooter.fuseTicks = FUSE;
        phase = 0;
        // Only types 3, 15 and 27 receive the foe's position as their target. Type 15 starts at
        // the foe instead of the shooter. With no foe, these types use the untargeted constructor.
        if((type == 3 || type == 15 || type == 27) && foe != null)
        {
            Player from = type != 15 ? shooter : foe;
            bullets.add(new Projectile(type, from.posX, from.posY, angle, (byte)power, (byte)turn, foe.posX, foe.posY));
        } else
            bullets.add(new Projectile(type, shooter.posX, shooter.posY, angle, (byte)power, (byte)turn));
    }

	/**
	 * Draws back to front: sky, terrain, obstacles, columns, players, shots, effects, blasts, and
	 * finally the status line on top.
	 */
	protected synchronized void paint(Graphics g)
    {
        g.setColor(0x88C8F0);
        g.fillRect(0, 0, getWidth(), getHeight());
        terrain.paint(g);
        for(int i = 0; i < Level.obstacles.size(); i++)
            ((Obstacle)Level.obstacles.elementAt(i)).paint(g);

        g.setColor(0x606060);
        for(int i = 0; i < Arena.targets.size(); i++)
        {
            Target target = (Target)Arena.targets.elementAt(i);
            // Each column reaches from y 0 down to target.y.
            g.fillRect(target.x, 0, 20, target.y);
        }

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for(int slot = 0; slot < BoardState.players.length; slot++)
        {
            Player player = BoardState.players[slot];
            if(player != null)
            {
                // Slot 0 is blue and every other slot red. The 24x24 box is centred on posX, with
                // posY as its bottom edge.
                g.setColor(slot != 0 ? 0xE04020 : 0x2040E0);
                g.fillRect(player.posX - 12, player.posY - 24, 24, 24);
                g.setColor(0);
                g.drawString(String.valueOf(player.health), player.posX, player.posY - 24, Graphics.BOTTOM | Graphics.HCENTER);
                // The aim line appears only for the current player while aiming. It is 24 px long
                // from the middle of the box, with the cos and sin values shifted right by 10 to
                // get pixels.
                if(slot == turn && phase != 0)
                    g.drawLine(player.posX, player.posY - 12, player.posX + (Util.cos(angle) * 24 >> 10), player.posY - 12 - (Util.sin(angle) * 24 >> 10));
            }
        }

        bullets.paint(g);
        effects.paint(g);
        for(int i = 0; i < blasts.size(); i++)
            ((Effect)blasts.elementAt(i)).paint(g);

        g.setColor(0);
        // Status line, for example A45 P12 T0 W-3.
        g.drawString("A" + angle + " P" + power + " T" + type + " W" + wind, 1, 1, Graphics.TOP | Graphics.LEFT);
    }
}
