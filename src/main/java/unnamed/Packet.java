/*
 * Buffers a message's fields in memory. Callers write through writer(), Connection.send reads the
 * bytes with data(), and cleanup drops both streams once the packet is done with.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * One message: its command, and the fields written through writer(), kept in memory until a
 * Connection sends them.
 */
public final class Packet {

    final int command;
    private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private DataOutputStream writer = new DataOutputStream(bytes);

    public Packet(int command) {
        this.command = command;
    }

    public DataOutputStream writer() {
        return writer;
    }

    /** The fields written so far; valid until cleanup(). */
    byte[] data() {
        // toByteArray returns a fresh copy on each call, so later writes do not change an array
        // already taken.
        return bytes.toByteArray();
    }

    /** Releases the fields; the packet cannot be written or sent after this. */
    public void cleanup() {
        writer = null;
        bytes = null;
    }
}
