package game.coreLG;

/**
 * Whether the battle's messages go to the server.
 */
public class GameState {

    /** Set while the game plays offline, so the battle's messages are dropped. */
    public static boolean sendDisabled;
}
