/*
 * Drives the offline battle from the keypad and by single ticks. It checks flight, craters, hits,
 * turn order, keys, the math helpers, sprite cutting and release on destroy. Every test starts
 * from a new Arena with no wind and seed 7. Each shot outcome is read from Arena.manager.results
 * as x, y and a third value that is 1 after the crater shot and 0 after a miss.
 */
package game.coreLG;

import static org.junit.Assert.*;

import c.ItemBank;
import c.Sprite;
import device.Device;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.PacketSender;

public class BattleTest {

    private static int ticksBeforeStop;
    private Arena arena;

    @BeforeClass
    public static void boot() throws InterruptedException {
        Device.boot("game.coreLG.TerrainMidlet");
        // Lets the MIDlet's own loop run long enough to tick before it is stopped.
        Thread.sleep(200);
        TerrainMidlet.instance.arena.running = false;
        ticksBeforeStop = Arena.frameCount;
        // Gives the loop time to stop before the tests tick the shared statics by hand.
        Thread.sleep(200);
    }

    @Before
    public void newBattle() {
        arena = new Arena();
        Arena.wind = 0;
        // Wind and the random source are static, so each test resets them to keep paths
        // repeatable.
        MathUtil.rng.setSeed(7);
    }

    /** Fires the current type from the screen and ticks until the turn ends; returns the ticks. */
    private int fire(int angle, int power, boolean[] seen) {
        arena.angle = angle;
        arena.power = power;
        arena.keyPressed(arena.getKeyCode(Canvas.FIRE));
        int ticks = 0;
        // Capped at 500 ticks so a turn that never ends fails on the assert below instead of
        // hanging.
        while (Arena.phase == 0 && ticks < 500) {
            // Records every type in flight on each tick, so children that live only briefly are
            // still seen.
            for (int i = 0; seen != null && i < Arena.manager.flying.size(); i++) {
                seen[((Bullet) Arena.manager.flying.elementAt(i)).type] = true;
            }
            arena.tick();
            ticks++;
        }
        assertEquals("the turn ended", 1, Arena.phase);
        return ticks;
    }

    private void pickType(int type) {
        // KEY_NUM0 goes first so the number of # presses equals the type; the assert catches a
        // wrong start.
        arena.keyPressed(Canvas.KEY_NUM0);
        for (int i = 0; i < type; i++) {
            arena.keyPressed(Canvas.KEY_POUND);
        }
        assertEquals(type, arena.type);
    }

    private int[] result() {
        // The newest outcome; when a shot splits, each child adds its own, so this one belongs to
        // the last to end.
        return (int[]) Arena.manager.results.lastElement();
    }

    private static int solidCount() {
        int count = 0;
        for (int x = 0; x < Level.width; x++) {
            for (int y = 0; y < Level.height; y++) {
                count += Arena.terrain.isSolid(x, y) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void startShowsTheBattleOffline() {
        Arena started = TerrainMidlet.instance.arena;
        assertSame(started, Display.getDisplay(TerrainMidlet.instance).getCurrent());
        assertTrue("the loop ticked", ticksBeforeStop > 0);
        // With no server link made, the MIDlet leaves sending disabled.
        assertTrue(GameState.sendDisabled);
        for (int slot = 0; slot < 2; slot++) {
            Player player = BoardState.players[slot];
            assertTrue(Arena.terrain.isSolid(player.x, player.y) && !Arena.terrain.isSolid(player.x, player.y - 1));
        }
        assertNull(BoardState.players[2]);
        assertEquals(0, Arena.turn);
    }

    @Test
    public void shotFliesUnderWindAndGravityDigsACraterAndEndsTheTurn() {
        int[] ys = new int[3];
        arena.angle = 60;
        arena.power = 10;
        arena.keyPressed(arena.getKeyCode(Canvas.FIRE));
        Bullet bullet = (Bullet) Arena.manager.flying.firstElement();
        for (int i = 0; i < 3; i++) {
            arena.tick();
            ys[i] = bullet.posY;
        }
        // With y1 = y0 + v and y2 = y1 + v + 1, the second difference y2 - 2 y1 + y0 is 1 for any
        // v.
        assertEquals("gravity adds 1 to velY a tick", 1, ys[2] - 2 * ys[1] + ys[0]);
        while (Arena.phase == 0) {
            arena.tick();
        }
        int[] calm = result();
        assertEquals(1, calm[2]);
        // The third value 1 marks the crater, and the ground at the landing point must now be
        // empty.
        assertFalse("crater", Arena.terrain.isSolid(calm[0], calm[1]));
        assertEquals(1, Arena.turn);

        newBattle();
        Arena.wind = 20;
        fire(60, 10, null);
        // Same aim from a fresh Arena with wind 20; it must land further right.
        assertTrue("wind carries it further", result()[0] > calm[0]);
    }

    @Test
    public void shotHurtsThePlayerItHitsAndTheDeadLeave() {
        Player shooter = BoardState.players[0];
        Player target = BoardState.players[1];
        // Puts slot 1 45 pixels right on the shooter's row, in the path of a flat shot at angle 0.
        BoardState.teleport((byte) 1, (short) (shooter.x + 45), (short) shooter.y);
        fire(0, 10, null);
        // 75 is one 25-point takeHit from the starting 100.
        assertEquals(75, target.health);
        assertTrue("pushed right", target.x > shooter.x + 45);

        target.health = 25;
        Arena.turn = 0;
        BoardState.teleport((byte) 1, (short) (shooter.x + 45), (short) shooter.y);
        // At 25 health one more hit reaches 0, and the slot is emptied.
        fire(0, 10, null);
        assertNull(BoardState.players[1]);
        assertEquals("no one else is left", 0, Arena.turn);
    }

    @Test
    public void shotHitsAPlayerOnItsSlantedPath() {
        Player shooter = BoardState.players[0];
        Player target = BoardState.players[1];
        target.x = shooter.x + 38;
        target.y = shooter.y - 19;
        // one tick moves it 19 right and 5 up, into the lower left of the target's box
        new Bullet((byte) 0, shooter.x, shooter.y, 15, (byte) 20, (byte) 0).update();
        assertEquals(75, target.health);
    }

    @Test
    public void shotLeavingTheLevelEndsTheTurnAsAMiss() {
        int before = solidCount();
        fire(180, 30, null);
        assertEquals(0, result()[2]);
        // An x past -100 shows the shot left off the left side, which checkBoundary treats as
        // outside.
        assertTrue(result()[0] < -100);
        assertEquals(before, solidCount());
        assertEquals(1, Arena.turn);
    }

    @Test
    public void eachTypeRunsItsOwnBranch() {
        // Rows are {type, angle, power}, aimed so each type reaches the branch checked below.
        int[][] shots = {{3, 45, 12}, {4, 80, 12}, {5, 60, 8}, {8, 60, 8}, {14, 60, 8}, {15, 45, 12},
            {17, 60, 14}, {19, 60, 14}, {22, 0, 12}, {23, 60, 9}, {25, 300, 12}, {26, 60, 12}, {28, 60, 12},
            {30, 45, 12}};
        for (int i = 0; i < shots.length; i++) {
            newBattle();
            int type = shots[i][0];
            pickType(type);
            Player shooter = BoardState.players[0];
            Player foe = BoardState.players[1];
            int shooterX = shooter.x;
            int foeX = foe.x;
            int before = solidCount();
            boolean[] seen = new boolean[31];
            int ticks = fire(shots[i][1], shots[i][2], seen);
            String name = "type " + type;
            int[] last = result();
            switch (type) {
                case 3:
                case 15:
                    // Types 3 and 15 end where the foe stood; 3 must dig and 15 must take exactly
                    // 26 ticks.
                    assertEquals(name, foeX, last[0]);
                    assertTrue(name, type == 3 ? solidCount() < before : ticks == 26);
                    break;
                case 5:
                    // Type 5 must bring the shooter to within 2 pixels of the landing point.
                    assertTrue(name, Math.abs(shooter.x - last[0]) < 2 && shooter.x != shooterX);
                    break;
                case 8:
                    // Type 8 must leave one level object and no crater.
                    assertEquals(name, 1, Level.objects.size());
                    assertEquals(name, before, solidCount());
                    break;
                case 14:
                    assertFalse(name, Arena.terrain.isSolid(last[0] - 24, last[1]) || Arena.terrain.isSolid(last[0] + 24, last[1]));
                    break;
                case 22:
                    // Type 22 must end its turn after exactly 36 ticks.
                    assertEquals(name, 36, ticks);
                    break;
                case 25:
                case 30:
                    assertTrue(name, solidCount() < before && last[1] > shooter.y - 20);
                    break;
                default:
                    int child = type == 4 ? 16 : type == 17 ? 18 : type == 19 ? 20 : type == 23 ? 24 : type == 26 ? 27 : 1;
                    assertTrue(name + " makes " + child, seen[child]);
                    // Each child adds its own result, so a split shot leaves more than one.
                    assertTrue(name, Arena.manager.results.size() > 1);
            }
        }
    }

    @Test
    public void keysAimPickAndFireOnlyBetweenShots() {
        arena.keyPressed(Canvas.KEY_NUM8);
        assertEquals(17, arena.type);
        arena.keyPressed(Canvas.KEY_NUM6);
        assertEquals(19, arena.type);
        for (int i = 0; i < 12; i++) {
            arena.keyPressed(Canvas.KEY_POUND);
        }
        // From 19, twelve presses pass 30 and land on 0.
        assertEquals("# wraps after 30", 0, arena.type);
        for (int i = 0; i < 40; i++) {
            arena.keyPressed(arena.getKeyCode(Canvas.UP));
        }
        // Power stops at 30 however often UP is pressed.
        assertEquals(30, arena.power);
        arena.keyPressed(arena.getKeyCode(Canvas.RIGHT));
        assertEquals(40, arena.angle);
        arena.keyPressed(arena.getKeyCode(Canvas.FIRE));
        // Firing type 19 stores its 15-tick fuse on the shooter.
        assertEquals(15, BoardState.players[0].plungeDelay);
        arena.keyPressed(arena.getKeyCode(Canvas.LEFT));
        assertEquals("ignored while the shot flies", 40, arena.angle);
        assertEquals(1, Arena.manager.flying.size());
    }

    @Test
    public void mathWorksInScreenCoordinates() {
        // Screen y grows downward, so (0, 10) straight down is 90 and (5, -5) up and to the right
        // is 315.
        assertEquals(90, MathUtil.angleOf(0, 10));
        assertEquals(180, MathUtil.angleOf(-3, 0));
        assertEquals(315, MathUtil.angleOf(5, -5));
        assertEquals(1024, MathUtil.sin(90));
        // 540 normalizes to 180, and cos reads SIN at 270, which is -1024.
        assertEquals(-1024, MathUtil.cos(540));
        assertEquals(355, MathUtil.normalizeAngle(-5));
        // A zero-width span at x 5 meets the 24x24 box, since touching edges count.
        assertTrue(MathUtil.rectsIntersect(5, 0, 0, 10, 0, 5, 24, 24));
        // pointInRect excludes the right edge, so x 24 lies outside a box 24 wide.
        assertFalse(MathUtil.pointInRect(24, 5, 0, 0, 24, 24));
    }

    @Test
    public void spriteCutsFramesAndSkipsFrameMinusOne() {
        Image image = new ItemBank("/item/item").getImage("missile.png");
        Sprite sprite = new Sprite(image, 12, 12);
        assertEquals(16, sprite.frameCount);
        Image screen = Image.createImage(20, 20);
        int[] pixel = new int[1];
        // Frame -1 draws nothing, so the new mutable image keeps its initial white.
        sprite.draw(-1, 10, 10, 0, 3, screen.getGraphics());
        screen.getRGB(pixel, 0, 1, 10, 10, 1, 1);
        assertEquals(0xFFFFFFFF, pixel[0]);
        sprite.draw(15, 10, 10, 2, 3, screen.getGraphics());
        screen.getRGB(pixel, 0, 1, 10, 10, 1, 1);
        assertNotEquals(0xFFFFFFFF, pixel[0]);
        try {
            new ItemBank("/item/item").getImage("none.png");
            fail();
        } catch (RuntimeException e) {
            // The error for a missing image names the full path: the bank folder plus the file
            // name.
            assertTrue(e.getMessage().contains("/item/item/none.png"));
        }
    }

    @Test
    public void playersSettleAndTurnsSkipEmptySlots() {
        Player low = BoardState.players[0];
        Player high = BoardState.players[1];
        int groundY = low.y;
        low.y += 10;
        high.y = 5;
        BoardState.refresh();
        // Pushed 10 pixels into the ground, the player must be lifted back to its old height.
        assertEquals("climbs out", groundY, low.y);
        assertTrue(Arena.terrain.isSolid(high.x, high.y) && !Arena.terrain.isSolid(high.x, high.y - 1));
        // yPositions must mirror the settled y of each player.
        assertEquals(high.y, BoardState.yPositions[1]);
        BoardState.players[3] = new Player(-50, 0);
        BoardState.refresh();
        // x -50 lies left of the level, so that player must be dropped from its slot.
        assertNull("fell out", BoardState.players[3]);
        BoardState.players[3] = high;
        BoardState.players[1] = null;
        // Slots 1 and 2 are empty, so the turn after 0 moves to 3.
        Arena.nextTurn();
        assertEquals(3, Arena.turn);
    }

    @Test
    public void destroyReleasesWhatRegistered() {
        fire(60, 10, null);
        PacketSender sender = PacketSender.getInstance();
        TerrainMidlet.instance.destroyApp(true);
        assertNull(Bullet.bombImage);
        // Releasing PacketSender must make getInstance hand out a new instance.
        assertNotSame(sender, PacketSender.getInstance());
        Bullet.cinitclone();
    }
}
