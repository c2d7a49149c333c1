/*
 * Boots the game against a loopback server opened here, then plays one shot and checks the login,
 * the fire message and the shoot result the game writes. The frames are read in the order they are
 * sent, and after firing, the arena advances only through the test's own tick calls.
 */
package game.coreLG;

import static org.junit.Assert.*;

import device.Device;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Bullet's game started against a server: the server setting, the login and a turn's messages. */
public class OnlineBattleTest {

    /**
     * Asserts the command byte, then reads exactly as many bytes as the int length that follows
     * says; readFully blocks until they arrive or throws at the end of the stream.
     */
    private static byte[] frame(DataInputStream in, int command) throws Exception {
        assertEquals(command, in.readUnsignedByte());
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    @Test
    public void logsInAndSendsTheFireAndTheShootResult() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty("game.server", "socket://127.0.0.1:" + server.getLocalPort());
        System.setProperty("game.name", "ann");
        Device.boot("game.coreLG.TerrainMidlet");
        // accept has no timeout here, so if booting never connects, the test hangs instead of
        // failing.
        Socket client = server.accept();
        DataInputStream in = new DataInputStream(client.getInputStream());
        DataInputStream login = new DataInputStream(new java.io.ByteArrayInputStream(frame(in, 1)));
        assertEquals("ann", login.readUTF());
        assertEquals("", login.readUTF());
        assertEquals(TerrainMidlet.VERSION, login.readUTF());
        assertFalse(GameState.sendDisabled);

        Arena arena = TerrainMidlet.instance.arena;
        arena.running = false;
        Thread.sleep(200);
        Arena.wind = 0;
        Player shooter = BoardState.players[Arena.turn];
        arena.keyPressed(Canvas.KEY_NUM8);
        arena.keyPressed(arena.getKeyCode(Canvas.FIRE));
        assertTrue(MoveControl.disabled);
        // The fire fields in order: gun 8, the shooter's x and y, the angle, the power, the fuse
        // that gun 8's timed shot carries, and the count.
        DataInputStream fire = new DataInputStream(new java.io.ByteArrayInputStream(frame(in, 22)));
        assertEquals(8, fire.readByte());
        assertEquals(shooter.x, fire.readShort());
        assertEquals(shooter.y, fire.readShort());
        assertEquals(arena.angle, fire.readShort());
        assertEquals(arena.power, fire.readByte());
        assertEquals("the fuse", Arena.FUSE, fire.readByte());
        assertEquals(1, fire.readByte());

        // This loop has no bound, so the phase must leave 0 once the shots are done or the test
        // never ends.
        while (Arena.phase == 0) {
            arena.tick();
        }
        assertFalse(MoveControl.disabled);
        DataInputStream result = new DataInputStream(new java.io.ByteArrayInputStream(frame(in, 23)));
        int shots = result.readByte();
        assertEquals("the hammer and its three splits", 4, shots);
        // Each shot takes eight bytes and each entry of the following count five, the widths that
        // PacketSenderTest checks; the player count and positions follow.
        result.skipBytes(8 * shots);
        result.skipBytes(5 * result.readByte());
        assertEquals(BoardState.players.length, result.readByte());
        assertEquals(BoardState.xPositions[0], result.readShort());
        assertEquals(BoardState.yPositions[0], result.readShort());
        client.close();
        server.close();
    }
}
