// A stand-in for the game server, which is not rebuilt. It listens on 127.0.0.1 at the port given
// as its argument, reads each client's frames (the command as one byte, the length of the fields
// as a big-endian int, then the fields' bytes) and prints one line per frame. It answers nothing.
//
// Run: java stubs/ServerStub.java 5555

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerStub {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        while (true) {
            Socket client = server.accept();
            new Thread(() -> read(client)).start();
        }
    }

    static void read(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int command = in.readUnsignedByte();
                int length = in.readInt();
                byte[] data = new byte[length];
                in.readFully(data);
                StringBuilder hex = new StringBuilder();
                for (byte b : data) {
                    hex.append(String.format("%02x", b));
                }
                synchronized (System.out) {
                    System.out.println("cmd=" + command + " len=" + length + " data=" + hex);
                    System.out.flush();
                }
            }
        } catch (EOFException e) {
            // the client closed its socket
        } catch (IOException e) {
            System.err.println("client " + client.getRemoteSocketAddress() + ": " + e);
        }
    }
}
