/*
 * On the first startApp it sets up the optional server link and then the one Arena; later startApp
 * calls after a pause only show and restart that same Arena. GameState.sendDisabled stays true
 * unless a Connection opens. destroyApp stops the loop and walks Static's registry to release
 * class state.
 */
package game.coreLG;

import c.Static;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Connection;
import unnamed.PacketSender;

/**
 * Starts the battle. With the setting game.server (a socket URL, read from the MIDlet's
 * properties or the system's) it logs in there with game.name and game.password; without it, it
 * plays offline.
 */
public class TerrainMidlet extends MIDlet {

    static final String VERSION = "1.0";

    public static TerrainMidlet instance;
    public Arena arena;

    protected void startApp() {
        instance = this;
        // startApp runs again after pauseApp, so the link and the arena are built only once.
        if (arena == null) {
            connect();
            arena = new Arena();
        }
        Display.getDisplay(this).setCurrent(arena);
        arena.start();
    }

    private void connect() {
        String server = setting("game.server");
        // Disabled first, so a missing setting and a failed connect both leave the game offline.
        GameState.sendDisabled = true;
        if (server.length() == 0) {
            return;
        }
        try {
            PacketSender.getInstance().setSender(new Connection(server));
            GameState.sendDisabled = false;
            PacketSender.getInstance().sendLogin(setting("game.name"), setting("game.password"), VERSION);
        } catch (IOException e) {
            MathUtil.log("offline, no server at " + server + ": " + e);
        }
    }

    private String setting(String key) {
        String value = getAppProperty(key);
        // Falls back to the system property and then to an empty string, so callers never get null
        // and server.length() cannot fail.
        return value != null ? value : System.getProperty(key, "");
    }

    protected void pauseApp() {
        arena.running = false;
    }

    /** Releases every class that registered with Static. */
    protected void destroyApp(boolean unconditional) {
        arena.running = false;
        for (int i = 0; i < Static.registered.size(); i++) {
            int id = ((Integer) Static.registered.elementAt(i)).intValue();
            if (id == 11) {
                Bullet.clears();
            } else if (id == 42) {
                PacketSender.clears();
            }
        }
    }

    public static void vibrate(int ms) {
        // Needs the instance stored by startApp, so it works only once the MIDlet has started.
        Display.getDisplay(instance).vibrate(ms);
    }
}
