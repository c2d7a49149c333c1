/*
 * Holds one static byte shared by the shot code. It is 0 until a shot ends.
 */
package b.coreLG;

public final class PlayerState {

	/**
	 * The kind of the last shot that ended: 1 a flying shot, 2 a dropping one.
	 */
	public static byte mode;
}
