/*
 * Decides per gun, through Bullet's type conversion, whether a shot also sends its fuse.
 */
package game.coreLG;

/**
 * What a gun's shot sends to the server.
 */
public class GunRules {

    /** The timed shots (bullet types 17 and 19) also send their second force, the fuse. */
    public static boolean usesSecondForce(byte bull) {
        return Bullet.isPlungeType(Bullet.convertType(bull));
    }
}
