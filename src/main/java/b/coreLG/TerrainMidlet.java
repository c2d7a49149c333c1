/*
 * Drives the MIDlet lifecycle. startApp builds the Battle once, shows it and starts its tick
 * thread; pauseApp and destroyApp stop the loop by clearing running.
 */
package b.coreLG;

import b.Static;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts Projectile's battle; it plays offline.
 */
public class TerrainMidlet extends MIDlet {

	public static TerrainMidlet instance;

	public Battle battle;

	protected void startApp()
    {
        // instance lets vibrate reach the Display statically, and it stays null until startApp
        // runs.
        instance = this;
        // Resuming after a pause keeps the existing battle state.
        if(battle == null)
            battle = new Battle();
        Display.getDisplay(this).setCurrent(battle);
        battle.start();
    }

	protected void pauseApp()
    {
        battle.running = false;
    }

	/**
	 * Releases every class that registered with Static.
	 */
	protected void destroyApp(boolean unconditional)
    {
        battle.running = false;
        // Only id 11 triggers Projectile.clears, once for each time it was registered.
        for(int i = 0; i < Static.registered.size(); i++)
            if(((Integer)Static.registered.elementAt(i)).intValue() == 11)
                Projectile.clears();

    }

	public static void vibrate(int ms)
    {
        Display.getDisplay(instance).vibrate(ms);
    }
}
