/*
 * Starts the emulator at most once per JVM; the booted flag, checked under the class lock, turns
 * every later call into a no-op.
 */
package device;

import org.microemu.app.Headless;

/**
 * Boots MicroEmulator's headless phone once in this JVM with the given MIDlet, so that Image and
 * off-screen Graphics work. Surefire gives each test class its own JVM.
 */
public final class Device {

    private static boolean booted;

    public static synchronized void boot(String midletClass) {
        if (!booted) {
            // Set before the emulator starts, so no window is opened.
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
            booted = true;
        }
    }
}
