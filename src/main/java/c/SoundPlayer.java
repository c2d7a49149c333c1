/*
 * Plays a short tone for a sound id: id 0 gets a low note and every other id a higher one.
 */
package c;

import javax.microedition.media.Manager;

/**
 * Sound 0 is a blast, 1 a launch; each is a short tone. A phone that cannot play stays silent.
 */
public class SoundPlayer {

    public static void play(int id) {
        try {
            // Plays an 80 ms tone at volume 60 of 100. Any failure is swallowed, so a call never
            // throws.
            Manager.playTone(id == 0 ? 40 : 76, 80, 60);
        } catch (Exception e) {
        }
    }
}
