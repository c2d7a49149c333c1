package game.coreLG;

/**
 * Whether the player's moves are sent.
 */
public class MoveControl {

    /** Set while the turn's shots fly. */
    public static boolean disabled;
}
