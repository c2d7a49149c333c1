package b;

import c.SoundPlayer;

/**
 * Sound 0 is a blast, 1 a launch.
 */
public class Sound extends SoundPlayer {
}
