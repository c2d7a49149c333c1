/*
 * Runs one match on a canvas. The constructor sizes the level, resets every shared static, places
 * two players and starts the first turn. A thread calls tick and then repaint every 50 ms, and
 * tick advances shots, effects and debris. tick, keyPressed and paint all lock this canvas, so
 * they never interleave. fire locks input and movement, hands the shot to BulletManager.fire and
 * sends it through PacketSender. When the last shot ends, BulletManager reports the turn and calls
 * nextTurn, which unlocks input.
 */
package game.coreLG;

import c.Debris;
import c.Obstacle;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.PacketSender;

/**
 * The battle screen and the battle's state: two players on generated ground with a column between
 * them. The player whose turn it is aims with LEFT / RIGHT, sets the power with UP / DOWN, picks
 * a gun with 0-8, steps through every shot type with # and fires with FIRE.
 */
public class Arena extends Canvas implements Runnable {

    /** The fuse in ticks of the timed shots. */
    static final byte FUSE = 15;

    /**
     * Shared with the shot code through these statics, and replaced by each new Arena.
     */
    public static EffectLayer effects;
    public static Terrain terrain;
    public static BulletManager manager;
    /** Of c.Debris. */
    public static Vector debris;
    /**
     * Set at each nextTurn from MathUtil.randomRange(-20, 20).
     */
    public static int wind;
    /** 0 while the turn's shots fly, 1 while the player aims. */
    public static int phase;
    /**
     * Cleared by the constructor.
     */
    public static boolean specialActive;
    /**
     * Incremented once per tick and reset to 0 by the constructor.
     */
    public static int frameCount;
    /** The slot whose turn it is. */
    public static int turn;

    /**
     * Aim in degrees, kept in range by normalizeAngle. paint adds cos to x and subtracts sin from
     * y, so 45 points up and to the right.
     */
    int angle = 45;
    /**
     * Kept within 1..30 by UP and DOWN.
     */
    int power = 12;
    /**
     * The last number key pressed, 0 to 8. # changes type but leaves gun, so sendFire carries the
     * last number key.
     */
    byte gun;
    /**
     * Shot type in 0..30, built from gun by Bullet.convertType or stepped by #.
     */
    byte type;
    /**
     * volatile so that run sees it cleared from another thread, after which the loop exits
     * following its current sleep.
     */
    public volatile boolean running;

    public Arena() {
        // The level takes the canvas size at construction.
        int width = Level.width = getWidth();
        int height = Level.height = getHeight();
        // All 31 shot types get the same wind entry, 50, and gravity entry, 10.
        Bullet.windTable = new byte[31];
        Bullet.gravityTable = new byte[31];
        for (int i = 0; i < 31; i++) {
            Bullet.windTable[i] = 50;
            Bullet.gravityTable[i] = 10;
        }
        // These must exist before refresh probes the terrain and before any Debris adds itself to
        // the debris list.
        terrain = new Terrain(width, height);
        effects = new EffectLayer();
        manager = new BulletManager();
        debris = new Vector();
        frameCount = 0;
        specialActive = false;
        // Statics outlive an earlier Arena, so leftover objects and columns are cleared.
        Level.objects.removeAllElements();
        Level.boundaryEnabled = true;
        BattleField.obstacles.removeAllElements();
        // Adds one column, 20 px wide and centred (x = width/2 - 10), reaching down to height/6.
        // For example, on a 240x320 screen it spans x 110..129 down to y 53.
        BattleField.obstacles.addElement(new Obstacle(width / 2 - 10, height / 6));
        BattleField.hasObstacles = true;
        // Fills two of four slots, at one sixth and five sixths of the width, starting at y 0 so
        // that refresh drops them onto the ground.
        BoardState.players = new Player[4];
        BoardState.players[0] = new Player(width / 6, 0);
        BoardState.players[1] = new Player(width * 5 / 6, 0);
        BoardState.refresh();
        // turn starts at 1 so that nextTurn wraps to slot 0 first: slot 2 and slot 3 are empty,
        // then (1+3)%4 = 0 is filled.
        turn = 1;
        nextTurn();
    }

    /** The next filled slot's turn begins, with a new wind. */
    static void nextTurn() {
        // Checks slots after turn modulo the slot count, ending with turn itself. With players in
        // slots 0 and 1 and turn 1, slots 2 and 3 are skipped and slot 0 is chosen. If every slot
        // is empty, turn stays unchanged.
        for (int i = 1; i <= BoardState.players.length; i++) {
            int slot = (turn + i) % BoardState.players.length;
            if (BoardState.players[slot] != null) {
                turn = slot;
                break;
            }
        }
        wind = MathUtil.randomRange(-20, 20);
        // Input and movement reopen together for the new player.
        phase = 1;
        MoveControl.disabled = false;
    }

    /**
     * Sets running before the thread starts, so the loop in run enters at once.
     */
    void start() {
        running = true;
        new Thread(this).start();
    }

    /**
     * Runs about 20 ticks a second: one tick, a repaint request, then a 50 ms sleep. An interrupt
     * ends the loop.
     */
    public void run() {
        while (running) {
            tick();
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    synchronized void tick() {
        // Shots move first, so debris they create in this tick is aged once by the loop below.
        frameCount++;
        manager.update();
        effects.update();
        // Walks backwards so that removing index i does not skip the element after it.
        for (int i = debris.size() - 1; i >= 0; i--) {
            if (!((Debris) debris.elementAt(i)).update()) {
                debris.removeElementAt(i);
            }
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        // Input is locked from firing until nextTurn.
        if (phase == 0) {
            return;
        }
        // Keys 0-8 set gun, and convertType maps it to a type. # steps type and wraps, so 30
        // becomes 0.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM8) {
            gun = (byte) (keyCode - KEY_NUM0);
            type = Bullet.convertType(gun);
        } else if (keyCode == KEY_POUND) {
            type = (byte) ((type + 1) % 31);
        } else {
            switch (getGameAction(keyCode)) {
                case LEFT:
                    // LEFT adds 5 degrees and RIGHT subtracts 5, each normalized.
                    angle = MathUtil.normalizeAngle(angle + 5);
                    break;
                case RIGHT:
                    angle = MathUtil.normalizeAngle(angle - 5);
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
    }

    /**
     * Types 3, 15 and 27 are aimed at the other player; the beam (15) does not move, so it strikes
     * from above the target.
     */
    private void fire() {
        // foe ends as the last other filled slot, so with more than two players the highest such
        // slot is chosen.
        Player shooter = BoardState.players[turn];
        Player foe = null;
        for (int slot = 0; slot < BoardState.players.length; slot++) {
            if (slot != turn && BoardState.players[slot] != null) {
                foe = BoardState.players[slot];
            }
        }
        // Every shot resets the shooter's plunge delay to FUSE (15 ticks).
        shooter.plungeDelay = FUSE;
        // Locks keys and movement until nextTurn clears both.
        phase = 0;
        MoveControl.disabled = true;
        Bullet bullet;
        // Only types 3, 15 and 27 receive the foe's position as their target. Type 15 starts at
        // the foe instead of the shooter. With no foe, they use the untargeted constructor.
        if ((type == 3 || type == 15 || type == 27) && foe != null) {
            Player from = type == 15 ? foe : shooter;
            bullet = new Bullet(type, from.x, from.y, angle, (byte) power, (byte) turn, foe.x, foe.y);
        } else {
            bullet = new Bullet(type, shooter.x, shooter.y, angle, (byte) power, (byte) turn);
        }
        // Goes through manager.fire rather than add, so the aim and every slot's position at
        // firing are recorded for the turn report.
        manager.fire(bullet, angle);
        // Sends gun, the shooter's position and angle as shorts, the power, FUSE and the constant
        // 1. This happens after the shot is queued, but before it first moves on a later tick.
        PacketSender.getInstance().sendFire(gun, (short) shooter.x, (short) shooter.y, (short) angle, (byte) power, FUSE, (byte) 1);
    }

    /**
     * Draws back to front: sky, terrain, level objects, columns, players, shots, effects, debris,
     * and finally the status line.
     */
    protected synchronized void paint(Graphics g) {
        g.setColor(0x88C8F0);
        g.fillRect(0, 0, getWidth(), getHeight());
        terrain.paint(g);
        for (int i = 0; i < Level.objects.size(); i++) {
            ((LevelObject) Level.objects.elementAt(i)).paint(g);
        }
        g.setColor(0x606060);
        for (int i = 0; i < BattleField.obstacles.size(); i++) {
            Obstacle obstacle = (Obstacle) BattleField.obstacles.elementAt(i);
            // Each column reaches from y 0 down to obstacle.y.
            g.fillRect(obstacle.x, 0, 20, obstacle.y);
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int slot = 0; slot < BoardState.players.length; slot++) {
            Player player = BoardState.players[slot];
            if (player != null) {
                // Slot 0 is blue and every other slot red. The 24x24 box is centred on x, with y
                // as its bottom edge.
                g.setColor(slot == 0 ? 0x2040E0 : 0xE04020);
                g.fillRect(player.x - 12, player.y - 24, 24, 24);
                g.setColor(0);
                g.drawString(String.valueOf(player.health), player.x, player.y - 24, Graphics.BOTTOM | Graphics.HCENTER);
                // The aim line appears only for the current player while aiming. It is 24 px from
                // the box's middle, with cos and sin shifted right by 10 to get pixels.
                if (slot == turn && phase != 0) {
                    g.drawLine(player.x, player.y - 12, player.x + (MathUtil.cos(angle) * 24 >> 10), player.y - 12 - (MathUtil.sin(angle) * 24 >> 10));
                }
            }
        }
        manager.paint(g);
        effects.paint(g);
        for (int i = 0; i < debris.size(); i++) {
            ((Debris) debris.elementAt(i)).paint(g);
        }
        g.setColor(0);
        // Status line, for example A45 P12 T3 W-7.
        g.drawString("A" + angle + " P" + power + " T" + type + " W" + wind, 1, 1, Graphics.TOP | Graphics.LEFT);
    }
}
