/*
 * Each test builds a new Battle with no wind and a fixed seed, drives it through keyPressed and
 * tick, then checks the shot, the terrain, the board and the turn. boot starts the emulator once
 * per class and lets the MIDlet's own loop run briefly. It then stops that loop and notes how far
 * it ticked, so the tests can tick by hand without that loop racing them.
 */
package b.coreLG;

import static org.junit.Assert.*;

import b.Effect;
import b.Static;
import device.Device;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Projectile's battle as b.coreLG.TerrainMidlet sets it up, driven key by key and tick by tick. */
public class BattleTest {

    private static int ticksBeforeStop;
    private Battle battle;

    @BeforeClass
    public static void boot() throws InterruptedException {
        Device.boot("b.coreLG.TerrainMidlet");
        // Gives the MIDlet's loop time to tick, so startShowsTheBattle can see it ran.
        Thread.sleep(200);
        TerrainMidlet.instance.battle.running = false;
        ticksBeforeStop = Battle.tick;
        // Leaves time for the loop to stop before any test touches the shared static state.
        Thread.sleep(200);
    }

    @Before
    public void newBattle() {
        battle = new Battle();
        // Wind and the random source are static, so each test resets them; seed 7 makes every
        // random choice repeat.
        Battle.wind = 0;
        Util.random.setSeed(7);
    }

    /** Fires the current type from the screen and ticks until the turn ends; returns the shot. */
    private Projectile fire(int angle, int power, boolean[] seen, int[] ticks) {
        battle.angle = angle;
        battle.power = power;
        battle.keyPressed(battle.getKeyCode(Canvas.FIRE));
        // Taken right after FIRE and before any tick, so this is the first shot even if it later
        // spawns others.
        Projectile shot = (Projectile) Battle.bullets.flying.firstElement();
        int tick = 0;
        // The 500-tick cap turns a turn that never ends into a failed assert instead of a hang.
        while (Battle.phase == 0 && tick < 500) {
            // seen marks every type in flight on every tick, so short-lived children are caught
            // too.
            for (int i = 0; seen != null && i < Battle.bullets.flying.size(); i++) {
                seen[((Projectile) Battle.bullets.flying.elementAt(i)).type] = true;
            }
            battle.tick();
            tick++;
        }
        assertEquals("the turn ended", 1, Battle.phase);
        if (ticks != null) {
            ticks[0] = tick;
        }
        return shot;
    }

    private static int solidCount() {
        int count = 0;
        for (int x = 0; x < Level.width; x++) {
            for (int y = 0; y < Level.height; y++) {
                count += Battle.terrain.isSolid(x, y) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void startShowsTheBattle() {
        assertSame(TerrainMidlet.instance.battle, Display.getDisplay(TerrainMidlet.instance).getCurrent());
        assertTrue("the loop ticked", ticksBeforeStop > 0);
        for (int slot = 0; slot < 2; slot++) {
            Player player = BoardState.players[slot];
            // Each of the two players stands on the surface: its foot pixel is solid and the pixel
            // above is empty.
            assertTrue(Battle.terrain.isSolid(player.posX, player.posY) && !Battle.terrain.isSolid(player.posX, player.posY - 1));
        }
        assertNull(BoardState.players[2]);
        assertEquals(0, Battle.turn);
    }

    @Test
    public void shotFliesUnderWindAndGravityDigsACraterAndEndsTheTurn() {
        int[] ys = new int[3];
        battle.angle = 60;
        battle.power = 10;
        battle.keyPressed(battle.getKeyCode(Canvas.FIRE));
        Projectile calm = (Projectile) Battle.bullets.flying.firstElement();
        for (int i = 0; i < 3; i++) {
            battle.tick();
            ys[i] = calm.posY;
        }
        // Heights y0, y1 = y0 + v and y2 = y1 + v + 1 give y2 - 2 y1 + y0 = 1, whatever v is.
        assertEquals("gravity adds 1 to velY a tick", 1, ys[2] - 2 * ys[1] + ys[0]);
        while (Battle.phase == 0) {
            battle.tick();
        }
        assertFalse("crater", Battle.terrain.isSolid(calm.posX, calm.posY));
        assertEquals(1, Battle.turn);

        // Fired again from a fresh battle with only the wind changed, so any difference in landing
        // x comes from the wind.
        newBattle();
        Battle.wind = 20;
        assertTrue("wind carries it further", fire(60, 10, null, null).posX > calm.posX);
    }

    @Test
    public void shotHurtsThePlayerItHitsAndTheDeadLeave() {
        Player shooter = BoardState.players[0];
        Player target = BoardState.players[1];
        // Slot 1 is moved 45 pixels right on the shooter's row, in the path of a flat shot at
        // angle 0.
        BoardState.teleport((byte) 1, (short) (shooter.posX + 45), (short) shooter.posY);
        fire(0, 10, null, null);
        assertEquals(75, target.health);
        assertTrue("pushed right", target.posX > shooter.posX + 45);

        // At 25 health one more hit kills, and the dead player's slot must become null.
        target.health = 25;
        // The turn is set back to slot 0 so that the same shooter fires again.
        Battle.turn = 0;
        BoardState.teleport((byte) 1, (short) (shooter.posX + 45), (short) shooter.posY);
        fire(0, 10, null, null);
        assertNull(BoardState.players[1]);
        assertEquals("no one else is left", 0, Battle.turn);
    }

    @Test
    public void shotHitsAPlayerOnItsSlantedPath() {
        Player shooter = BoardState.players[0];
        Player target = BoardState.players[1];
        target.posX = shooter.posX + 38;
        target.posY = shooter.posY - 19;
        // one tick moves it 19 right and 5 up, into the lower left of the target's box
        new Projectile((byte) 0, shooter.posX, shooter.posY, 15, (byte) 20, (byte) 0).update();
        assertEquals(75, target.health);
    }

    @Test
    public void shotLeavingTheLevelEndsTheTurn() {
        int before = solidCount();
        // Angle 180 at top power sends the shot off the left side; the terrain count must not
        // change.
        assertTrue(fire(180, 30, null, null).posX < -100);
        assertEquals(before, solidCount());
        assertEquals("no one hurt", 200, BoardState.players[0].health + BoardState.players[1].health);
        assertEquals(1, Battle.turn);
    }

    @Test
    public void eachTypeRunsItsOwnBranch() {
        // Rows are {type, angle, power}, each aimed so its type reaches the case it is checked
        // for.
        int[][] shots = {{3, 45, 12}, {4, 80, 12}, {5, 60, 8}, {8, 60, 8}, {14, 60, 8}, {15, 45, 12},
            {17, 60, 14}, {19, 60, 14}, {22, 0, 12}, {23, 60, 9}, {25, 300, 12}, {26, 60, 12}, {28, 60, 12},
            {30, 45, 12}};
        for (int i = 0; i < shots.length; i++) {
            newBattle();
            int type = shots[i][0];
            // KEY_NUM0 starts from type 0, and each # steps one type on.
            battle.keyPressed(Canvas.KEY_NUM0);
            for (int k = 0; k < type; k++) {
                battle.keyPressed(Canvas.KEY_POUND);
            }
            Player shooter = BoardState.players[0];
            int shooterX = shooter.posX;
            int foeX = BoardState.players[1].posX;
            int before = solidCount();
            boolean[] seen = new boolean[31];
            int[] ticks = new int[1];
            Projectile shot = fire(shots[i][1], shots[i][2], seen, ticks);
            String name = "type " + type;
            switch (type) {
                case 3:
                case 15:
                    // Types 3 and 15 end where the foe stood: 3 must dig, 15 must take exactly 26
                    // ticks, and both leave PlayerState.mode at 2.
                    assertEquals(name, foeX, shot.posX);
                    assertTrue(name, type == 3 ? solidCount() < before : ticks[0] == 26);
                    assertEquals(name, 2, PlayerState.mode);
                    break;
                case 5:
                    // Type 5 must move the shooter to within 2 pixels of where the shot ended.
                    assertTrue(name, Math.abs(shooter.posX - shot.posX) < 2 && shooter.posX != shooterX);
                    break;
                case 8:
                    assertEquals(name, 1, Level.obstacles.size());
                    assertEquals(name, before, solidCount());
                    break;
                case 14:
                    // Type 14 must leave no ground 24 pixels to either side of where it stopped.
                    assertFalse(name, Battle.terrain.isSolid(shot.posX - 24, shot.posY) || Battle.terrain.isSolid(shot.posX + 24, shot.posY));
                    break;
                case 22:
                    assertEquals(name, 36, ticks[0]);
                    break;
                case 25:
                case 30:
                    // The digging types must remove pixels and stop lower than 20 pixels above the
                    // shooter's feet.
                    assertTrue(name, solidCount() < before && shot.posY > shooter.posY - 20);
                    break;
                default:
                    // The other types must put their child in flight: 4 makes 16, 17 makes 18, 19
                    // makes 20, 23 makes 24, 26 makes 27, and the rest make type 1.
                    int child = type == 4 ? 16 : type == 17 ? 18 : type == 19 ? 20 : type == 23 ? 24 : type == 26 ? 27 : 1;
                    assertTrue(name + " makes " + child, seen[child]);
            }
        }
    }

    @Test
    public void keysAimPickAndFireOnlyBetweenShots() {
        battle.keyPressed(Canvas.KEY_NUM8);
        assertEquals(17, battle.type);
        battle.keyPressed(Canvas.KEY_NUM6);
        assertEquals(19, battle.type);
        for (int i = 0; i < 12; i++) {
            battle.keyPressed(Canvas.KEY_POUND);
        }
        // From 19, twelve presses pass 30 and land on 0.
        assertEquals("# wraps after 30", 0, battle.type);
        for (int i = 0; i < 40; i++) {
            battle.keyPressed(battle.getKeyCode(Canvas.UP));
        }
        assertEquals(30, battle.power);
        battle.keyPressed(battle.getKeyCode(Canvas.RIGHT));
        assertEquals(40, battle.angle);
        battle.keyPressed(battle.getKeyCode(Canvas.FIRE));
        // Firing type 19 stores a 15-tick fuse on the shooter.
        assertEquals(15, BoardState.players[0].fuseTicks);
        battle.keyPressed(battle.getKeyCode(Canvas.LEFT));
        assertEquals("ignored while the shot flies", 40, battle.angle);
        assertEquals(1, Battle.bullets.flying.size());
    }

    @Test
    public void playersSettleAndTurnsSkipEmptySlots() {
        Player low = BoardState.players[0];
        Player high = BoardState.players[1];
        int groundY = low.posY;
        // Pushed 10 pixels into the ground, it must be lifted back to its old height.
        low.posY += 10;
        // Placed near the top, in the air, it must drop onto the surface below.
        high.posY = 5;
        BoardState.refresh();
        assertEquals("climbs out", groundY, low.posY);
        assertTrue(Battle.terrain.isSolid(high.posX, high.posY) && !Battle.terrain.isSolid(high.posX, high.posY - 1));
        BoardState.players[3] = new Player(-50, 0);
        BoardState.refresh();
        assertNull("fell out", BoardState.players[3]);
        BoardState.players[3] = high;
        BoardState.players[1] = null;
        // Slots 1 and 2 are empty, so the turn after 0 must skip to 3.
        Battle.nextTurn();
        assertEquals(3, Battle.turn);
    }

    @Test
    public void blastsAgeAndLeave() {
        new Effect(10, 10, (byte) 0);
        // After LIFE - 1 ticks the blast is still listed, and the next tick must remove it.
        for (int i = 1; i < Effect.LIFE; i++) {
            battle.tick();
        }
        assertEquals(1, Battle.blasts.size());
        battle.tick();
        assertEquals(0, Battle.blasts.size());
    }

    @Test
    public void destroyReleasesWhatRegistered() {
        fire(60, 10, null, null);
        // Once a shot has flown, id 11 is in Static's registry, so destroyApp's release of it
        // runs.
        assertTrue(Static.registered.contains(new Integer(11)));
        TerrainMidlet.instance.destroyApp(true);
        assertNull(Projectile.bombImage);
        Projectile.cinitclone();
    }
}
