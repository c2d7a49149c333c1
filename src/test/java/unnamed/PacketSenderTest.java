/*
 * Checks that PacketSender writes each message with its command number and its fields in their
 * order and widths, and that it drops messages while offline or while shots fly. The midlet is
 * booted once for the class and one sender is shared. Before each test, a fresh loopback server is
 * opened and the sender is pointed at a new Connection to it. Each test sends a batch and then
 * reads the frames back in the same order. The expected lengths are summed from the fields, so a
 * wrong field width fails on the length before any field is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import device.Device;
import game.coreLG.BoardState;
import game.coreLG.GameState;
import game.coreLG.MoveControl;
import game.coreLG.Player;
import game.coreLG.TerrainMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every message goes through a real Connection to a socket opened here, and is read back as a
 * frame: the command byte, the length of the fields as an int, then the fields in their order.
 */
public class PacketSenderTest {

    /**
     * Shared by all tests and built once after boot; each test only swaps in a new Connection
     * through setSender.
     */
    private static PacketSender sender;
    private Socket peer;
    private DataInputStream wire;

    @BeforeClass
    public static void boot() {
        Device.boot("game.coreLG.TerrainMidlet");
        TerrainMidlet.instance.arena.running = false;
        sender = new PacketSender();
    }

    /** A socket of its own for each test: frames that a failed test left unread reach no other. */
    @Before
    public void connect() throws IOException {
        // The two flags that make the sender drop messages are cleared first, so a test that set
        // one and failed before clearing it cannot silence the next test.
        GameState.sendDisabled = false;
        MoveControl.disabled = false;
        // Port 0 lets the system pick a free port; the backlog of 1 and the loopback address suit
        // the single Connection made next.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        sender.setSender(new Connection("socket://127.0.0.1:" + server.getLocalPort()));
        // Blocks, with no timeout, until the Connection just made has connected.
        peer = server.accept();
        // A read that waits for a frame that never comes fails after five seconds with a timeout
        // instead of hanging the run.
        peer.setSoTimeout(5000);
        wire = new DataInputStream(peer.getInputStream());
        // Closing the listening socket leaves the accepted peer open.
        server.close();
    }

    @After
    public void disconnect() throws IOException {
        peer.close();
    }

    /** Reads the next frame, checks its command and length, and returns its fields. */
    private DataInputStream frame(int command, int length) throws IOException {
        assertEquals("command", command, wire.readUnsignedByte());
        assertEquals("length of " + command, length, wire.readInt());
        byte[] fields = new byte[length];
        wire.readFully(fields);
        return new DataInputStream(new ByteArrayInputStream(fields));
    }

    @Test
    public void sessionMessages() throws IOException {
        // All messages go out before any is read, so the frames must come back in send order. A
        // UTF field is a two-byte length plus its bytes: "ann", "pw" and "1.0" give 5 + 4 + 5 =
        // 14.
        sender.sendLogin("ann", "pw", "1.0");
        sender.sendRegister("bob", "secret");
        sender.sendPing();
        sender.sendRequestExit();

        DataInputStream f = frame(1, 14);
        assertEquals("ann", f.readUTF());
        assertEquals("pw", f.readUTF());
        assertEquals("1.0", f.readUTF());
        f = frame(81, 13);
        assertEquals("bob", f.readUTF());
        assertEquals("secret", f.readUTF());
        frame(6, 0);
        frame(20, 0);
    }

    @Test
    public void roomMessages() throws IOException {
        sender.sendRequestBoardList((byte) 3);
        // 70000 does not fit in a short, so the four-byte frame shows the id is written as an int.
        sender.sendBoardId(70000);
        sender.sendTargetInfo((byte) 2, (byte) -5, "hi");
        sender.sendName("ann");
        sender.sendIdAndName(9, "bob");
        sender.sendRoomName("room");
        sender.sendPassword("pw");
        // Map, limit and round go out as four-byte ints, while mode and team, though passed as
        // ints, go out as one byte each.
        sender.sendSetMap(4);
        sender.sendSetLimit(6);
        sender.sendSetMode(2);
        sender.sendSetTeam(1);
        sender.sendSetRound(3);
        sender.sendSetOption(true, 500);
        sender.sendReady(true);
        sender.sendKick(12);
        sender.sendStartGame();
        sender.sendLeaveBoard();
        sender.sendCancel();
        sender.sendSelectTeam(2);

        assertEquals(3, frame(7, 1).readByte());
        assertEquals(70000, frame(19, 4).readInt());
        DataInputStream f = frame(8, 6);
        assertEquals(2, f.readByte());
        assertEquals(-5, f.readByte());
        assertEquals("hi", f.readUTF());
        assertEquals("ann", frame(18, 5).readUTF());
        f = frame(5, 9);
        assertEquals(9, f.readInt());
        assertEquals("bob", f.readUTF());
        assertEquals("room", frame(35, 6).readUTF());
        assertEquals("pw", frame(36, 4).readUTF());
        assertEquals(4, frame(32, 4).readInt());
        assertEquals(6, frame(33, 4).readInt());
        assertEquals(2, frame(30, 1).readByte());
        assertEquals(1, frame(31, 1).readByte());
        assertEquals(3, frame(34, 4).readInt());
        f = frame(78, 5);
        assertEquals(true, f.readBoolean());
        assertEquals(500, f.readInt());
        assertEquals(true, frame(16, 1).readBoolean());
        assertEquals(12, frame(11, 4).readInt());
        frame(28, 0);
        frame(15, 0);
        frame(29, 0);
        assertEquals(2, frame(56, 1).readByte());
    }

    @Test
    public void chatMessages() throws IOException {
        sender.sendChatMessage("hello all");
        sender.sendMessage("psst");

        assertEquals("hello all", frame(9, 11).readUTF());
        assertEquals("psst", frame(54, 6).readUTF());
    }

    @Test
    public void battleMessages() throws IOException {
        Player[] players = BoardState.players;
        short[] xs = BoardState.xPositions;
        short[] ys = BoardState.yPositions;
        // The board's arrays are swapped for fixed ones with a null second player, and restored in
        // finally so the booted game and later tests see the originals.
        BoardState.players = new Player[] {new Player(1, 2), null};
        BoardState.xPositions = new short[] {100, 0};
        BoardState.yPositions = new short[] {-200, 0};
        try {
            sender.sendMove((short) 1, (short) -2);
            sender.sendPosition((short) 300, (short) 4);
            // Gun 0 sends no fuse, so its frame is 9 bytes: the gun, three shorts, the power and
            // the count, with the fuse argument 9 left out.
            sender.sendFire((byte) 0, (short) 100, (short) 200, (short) 45, (byte) 20, (byte) 9,
                    (byte) 2);
            // Positions are interleaved per shot, x then y, each as an int: 1 + 2 × 8 = 17 bytes.
            sender.sendShotPositions((byte) 2, new int[] {10, 20}, new int[] {30, 40});
            sender.sendShootResult((byte) 1, new int[] {11}, new int[] {12}, new int[] {45},
                    new int[] {1}, (byte) 1, new int[] {0}, new int[] {50}, new int[] {60});
            sender.sendSkipTurn();
            sender.sendSkipShot((byte) 1);
            sender.sendUseItem((byte) 4);
            sender.sendEndTurn();
            sender.sendRequestState();
        } finally {
            BoardState.players = players;
            BoardState.xPositions = xs;
            BoardState.yPositions = ys;
        }

        DataInputStream f = frame(21, 4);
        assertEquals(1, f.readShort());
        assertEquals(-2, f.readShort());
        f = frame(53, 4);
        assertEquals(300, f.readShort());
        assertEquals(4, f.readShort());
        f = frame(22, 9);
        assertEquals(0, f.readByte());
        assertEquals(100, f.readShort());
        assertEquals(200, f.readShort());
        assertEquals(45, f.readShort());
        assertEquals(20, f.readByte());
        assertEquals(2, f.readByte());
        f = frame(79, 17);
        assertEquals(2, f.readByte());
        assertEquals(10, f.readInt());
        assertEquals(30, f.readInt());
        assertEquals(20, f.readInt());
        assertEquals(40, f.readInt());
        // The int arrays are narrowed: each shot becomes four shorts, and each entry becomes a
        // byte and two shorts. Then come the player count from BoardState.players, including the
        // null entry, and each x and y from BoardState's arrays: 1 + 8 + 1 + 5 + 1 + 2 × 4 = 24.
        f = frame(23, 24);
        assertEquals(1, f.readByte());
        assertEquals(11, f.readShort());
        assertEquals(12, f.readShort());
        assertEquals(45, f.readShort());
        assertEquals(1, f.readShort());
        assertEquals(1, f.readByte());
        assertEquals(0, f.readByte());
        assertEquals(50, f.readShort());
        assertEquals(60, f.readShort());
        assertEquals(2, f.readByte());
        assertEquals(100, f.readShort());
        assertEquals(-200, f.readShort());
        assertEquals(0, f.readShort());
        assertEquals(0, f.readShort());
        frame(49, 0);
        assertEquals(1, frame(58, 1).readByte());
        assertEquals(4, frame(26, 1).readByte());
        frame(71, 0);
        frame(44, 0);
    }

    @Test
    public void shopMessages() throws IOException {
        sender.sendPurchase((byte) 50);
        // The item ids and amounts are written in pairs after the count: 2, 3, 10, 4, 20, which
        // makes five bytes.
        sender.sendBuyItems((byte) 2, new byte[] {3, 4}, new byte[] {10, 20});
        sender.sendBuyGun((byte) 6);
        // Each gun goes out as one byte with no count before them, so three guns make a three-byte
        // frame.
        sender.sendChangeGun(new int[] {1, 2, 3});
        sender.sendChooseGun((byte) 2);

        assertEquals(50, frame(75, 1).readByte());
        DataInputStream f = frame(72, 5);
        assertEquals(2, f.readByte());
        assertEquals(3, f.readByte());
        assertEquals(10, f.readByte());
        assertEquals(4, f.readByte());
        assertEquals(20, f.readByte());
        assertEquals(6, frame(74, 1).readByte());
        f = frame(68, 3);
        assertEquals(1, f.readByte());
        assertEquals(2, f.readByte());
        assertEquals(3, f.readByte());
        assertEquals(2, frame(69, 1).readByte());
    }

    /** Offline, the battle's messages are dropped: the ping sent after them is the next frame. */
    @Test
    public void offlineDropsBattleMessages() throws IOException {
        // Only the ping's frame is read, so a battle message that went out despite the flag would
        // arrive first and fail the command assertion.
        GameState.sendDisabled = true;
        sender.sendMove((short) 1, (short) 2);
        sender.sendPosition((short) 1, (short) 2);
        sender.sendFire((byte) 8, (short) 1, (short) 2, (short) 3, (byte) 4, (byte) 5, (byte) 1);
        sender.sendShootResult((byte) 0, null, null, null, null, (byte) 0, null, null, null);
        sender.sendSkipTurn();
        sender.sendUseItem((byte) 1);
        GameState.sendDisabled = false;
        sender.sendPing();

        frame(6, 0);
    }

    /** While the turn's shots fly, positions are dropped. */
    @Test
    public void flyingShotsDropPositions() throws IOException {
        MoveControl.disabled = true;
        sender.sendPosition((short) 1, (short) 2);
        MoveControl.disabled = false;
        sender.sendPing();

        frame(6, 0);
    }

    /**
     * Guns 8 and 6 fire the timed shots (types 17 and 19): their fuse goes before the count. Gun
     * 0's shot, in battleMessages, sends none.
     */
    @Test
    public void timedShotsSendTheirFuse() throws IOException {
        sender.sendFire((byte) 8, (short) 1, (short) 2, (short) 3, (byte) 4, (byte) 15, (byte) 1);
        sender.sendFire((byte) 6, (short) 1, (short) 2, (short) 3, (byte) 4, (byte) 25, (byte) 3);

        DataInputStream f = frame(22, 10);
        assertEquals(8, f.readByte());
        // The seven skipped bytes are x, y and the angle as shorts plus the power byte. The fuse
        // and then the count follow, which makes the frame one byte longer than gun 0's.
        f.skipBytes(7);
        assertEquals(15, f.readByte());
        assertEquals(1, f.readByte());
        f = frame(22, 10);
        assertEquals(6, f.readByte());
        f.skipBytes(7);
        assertEquals(25, f.readByte());
        assertEquals(3, f.readByte());
    }
}
