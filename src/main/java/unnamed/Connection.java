/*
 * Wraps one output stream opened from a Connector URL; send writes each Packet as a
 * length-prefixed frame, so the receiver knows how many field bytes follow.
 */
package unnamed;

import game.coreLG.MathUtil;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The socket to the game server. Each packet goes out as one frame: the command as one byte,
 * the length of its fields as a big-endian int, then the fields' bytes.
 */
public final class Connection {

    private final DataOutputStream out;

    /** url like socket://127.0.0.1:5555 */
    public Connection(String url) throws IOException {
        StreamConnection socket = (StreamConnection) Connector.open(url);
        out = socket.openDataOutputStream();
    }

    /** Synchronized so that frames sent from two threads do not interleave. */
    public synchronized void send(Packet packet) {
        byte[] data = packet.data();
        try {
            // writeByte keeps only the low 8 bits of the command; a packet with 3 field bytes
            // makes a frame of 1 + 4 + 3 = 8 bytes.
            out.writeByte(packet.command);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            // The failure is logged and the packet dropped rather than thrown, so the caller never
            // hears of it and the next send uses the same stream.
            MathUtil.log("Send failed, command " + packet.command + ": " + e);
        }
    }
}
