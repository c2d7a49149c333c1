/*
 * Holds the four player slots shared by Arena, the shot code and BulletManager. refresh settles
 * players onto the terrain and copies every slot's position into two parallel short arrays.
 */
package game.coreLG;

/**
 * The board's slots and their positions; an empty slot is null.
 */
public class BoardState {

    public static Player[] players = new Player[4];
    /**
     * Positions copied at the last refresh, indexed by slot. Empty slots hold 0.
     */
    public static short[] xPositions = new short[4];
    public static short[] yPositions = new short[4];

    /**
     * The slot must be filled. Sets the position directly and leaves the mirror arrays as they
     * were until the next refresh.
     */
    public static void teleport(byte slot, short x, short y) {
        players[slot].x = x;
        players[slot].y = y;
    }

    /**
     * Each player settles onto the ground left under it, climbing out of ground it is buried in;
     * a player out of health, or one that falls out of the level, leaves the board.
     */
    public static void refresh() {
        for (int slot = 0; slot < players.length; slot++) {
            Player player = players[slot];
            if (player != null) {
                // Climbs while the pixel above the feet is solid, then falls while the pixel at
                // the feet is empty. For example, a player at y 100 over ground at y 120 stops at
                // 120.
                while (player.y > 0 && Arena.terrain.isSolid(player.x, player.y - 1)) {
                    player.y--;
                }
                while (player.y < Level.height && !Arena.terrain.isSolid(player.x, player.y)) {
                    player.y++;
                }
                // Both flags are reset even for a player about to be removed.
                player.landed = true;
                player.airborne = false;
                // Reaching Level.height counts as falling out of the level.
                if (player.health <= 0 || player.y >= Level.height) {
                    players[slot] = null;
                    // Clearing the local as well makes the copy below record 0 for a removed slot.
                    player = null;
                }
            }
            // Empty or just-removed slots record (0, 0), and positions are narrowed to short.
            xPositions[slot] = (short) (player == null ? 0 : player.x);
            yPositions[slot] = (short) (player == null ? 0 : player.y);
        }
    }
}
