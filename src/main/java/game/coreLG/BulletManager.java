/*
 * Owns the current turn's shots and the report of how the turn ended. Arena.fire calls fire once
 * per turn, which clears the old results, records the aim and every slot's position, and queues
 * the first shot. Spawned shots use add. Each shot ends through onBulletDone, which logs its end
 * point and hit flag. When the list empties, endTurn settles the board, sends one packet with
 * every result and every moved player, then calls Arena.nextTurn.
 */
package game.coreLG;

import c.Debris;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.PacketSender;

/**
 * The shots of the current turn: it updates and draws those in flight, keeps the result of each
 * one that ends, and ends the turn when none is left.
 */
public class BulletManager {

    /** How the view follows the shot; the shots set it. */
    public int mode;
    /**
     * The order of addition is both the update order and the draw order.
     */
    final Vector flying = new Vector();
    /** Each ended shot as {x, y, 1 if it hit}. */
    final Vector results = new Vector();
    /**
     * Only the first shot's aim is kept. endTurn reports it for every result, spawned shots
     * included.
     */
    private int firedAngle;
    /**
     * Sized from the slot array when the manager is built. That array has 4 slots both before and
     * after the Arena constructor replaces it.
     */
    private final int[] fromX = new int[BoardState.players.length];
    private final int[] fromY = new int[BoardState.players.length];

    /** The turn's first shot: remembers the aim and where the players stood. */
    void fire(Bullet bullet, int angle) {
        firedAngle = angle;
        // Clearing here rather than in endTurn keeps the last report's data until the next shot is
        // fired.
        results.removeAllElements();
        for (int slot = 0; slot < fromX.length; slot++) {
            Player player = BoardState.players[slot];
            // Empty slots record (0, 0).
            fromX[slot] = player == null ? 0 : player.x;
            fromY[slot] = player == null ? 0 : player.y;
        }
        add(bullet);
    }

    void add(Bullet bullet) {
        flying.addElement(bullet);
    }

    void update() {
        // Steps a snapshot so that shots can add or remove entries during update. A shot already
        // removed in this pass is skipped, and shots added in this pass first move next tick.
        Bullet[] bullets = new Bullet[flying.size()];
        flying.copyInto(bullets);
        for (int i = 0; i < bullets.length; i++) {
            if (flying.contains(bullets[i])) {
                bullets[i].update();
            }
        }
    }

    void paint(Graphics g) {
        for (int i = 0; i < flying.size(); i++) {
            ((Bullet) flying.elementAt(i)).paint(g);
        }
    }

    public void onBulletDone(Bullet bullet, boolean hit, int x, int y, int hitX, int hitY, byte dataIndex) {
        // A second report from the same shot, or one from a shot not on the list, is ignored, so
        // no result is logged twice and endTurn runs once.
        if (!flying.removeElement(bullet)) {
            return;
        }
        // Results keep the order in which shots ended, not the order in which they were fired.
        results.addElement(new int[] {x, y, hit ? 1 : 0});
        if (flying.isEmpty()) {
            // endTurn runs inside this call, so it runs during the tick that removed the last
            // shot.
            endTurn();
        }
    }

    /** The players settle, the turn's result goes to the server, and the next turn begins. */
    private void endTurn() {
        // Settling first means the moved list compares settled positions against those recorded at
        // fire time.
        BoardState.refresh();
        int count = results.size();
        int[] xLast = new int[count];
        int[] yLast = new int[count];
        int[] angles = new int[count];
        int[] hits = new int[count];
        // Splits the results into parallel arrays. For example, the results {50, 80, 1} and {90,
        // 85, 0} give xLast {50, 90}, yLast {80, 85}, hits {1, 0}, and angles filled with
        // firedAngle.
        for (int i = 0; i < count; i++) {
            int[] result = (int[]) results.elementAt(i);
            xLast[i] = result[0];
            yLast[i] = result[1];
            angles[i] = firedAngle;
            hits[i] = result[2];
        }
        // Moved players are packed at the front of ids, xs and ys, and the entries past moved stay
        // 0. For example, if only slot 1 moved, ids[0] is 1 and moved is 1. A slot emptied by
        // refresh is null and is never listed.
        int moved = 0;
        int[] ids = new int[fromX.length];
        int[] xs = new int[fromX.length];
        int[] ys = new int[fromX.length];
        for (int slot = 0; slot < fromX.length; slot++) {
            Player player = BoardState.players[slot];
            if (player != null && (player.x != fromX[slot] || player.y != fromY[slot])) {
                ids[moved] = slot;
                xs[moved] = player.x;
                ys[moved] = player.y;
                moved++;
            }
        }
        // The counts are narrowed to byte before sending.
        PacketSender.getInstance().sendShootResult((byte) count, xLast, yLast, angles, hits, (byte) moved, ids, xs, ys);
        // The next turn begins only after the report is sent.
        Arena.nextTurn();
    }

    /** Type 16's hit. */
    public void onSpecialHit(int x, int y) {
        // Digs a type-16 crater and adds a blast at the hit point.
        Arena.terrain.makeCrater(x, y, 16);
        new Debris(x, y, (byte) 0);
    }

    /** Type 17 at its fuse: three hammers spread about angle. */
    public void splitBullet(int x, int y, byte power, int angle) {
        // Spreads the shots -20, 0 and +20 around angle. Aimed at 90, the hammers leave at 70, 90
        // and 110 with the parent's power.
        for (int spread = -20; spread <= 20; spread += 20) {
            add(new Bullet((byte) 18, x, y, angle + spread, power, (byte) Arena.turn));
        }
    }

    /** Type 26 at the top of its arc: a homing rocket from (x1, y1) at where it would land. */
    public void showTrajectory(int x1, int y1, int x2, int y2) {
        // The rocket is aimed along the line from (x1, y1) to (x2, y2) with power 127, the largest
        // byte value, and (x2, y2) as its target.
        add(new Bullet((byte) 27, x1, y1, MathUtil.angleOf(x2 - x1, y2 - y1), (byte) 127, (byte) Arena.turn, x2, y2));
    }
}
