/*
 * Holds one static flag, which Player.hit sets.
 */
package b.coreLG;

public final class Flags {

	/**
	 * Set when a player was hit, so that the board settles after the blast.
	 */
	public static boolean needsRefresh;
}
