/*
 * Holds the four player slots shared by Battle, the shot code and ProjectileManager, and settles
 * players onto the terrain at construction and after each turn.
 */
package b.coreLG;

/**
 * The board's slots; an empty slot is null.
 */
public class BoardState {

	public static Player[] players = new Player[4];

	/**
	 * The slot must be filled. The position is set directly, with no settling.
	 */
	public static void teleport(byte slot, short x, short y)
    {
        players[slot].posX = x;
        players[slot].posY = y;
    }

	/**
	 * Each player settles onto the ground left under it, climbing out of ground it is buried in;
	 * a player out of health, or one that falls out of the level, leaves the board.
	 */
	public static void refresh()
    {
        for(int slot = 0; slot < players.length; slot++)
        {
            Player player = players[slot];
            if(player != null)
            {
                // Climbs while the pixel just above the feet is solid, then falls while the pixel
                // at the feet is empty. For example, a player at y 100 over a surface at y 120
                // falls to 120, where isSolid first holds.
                while(player.posY > 0 && Battle.terrain.isSolid(player.posX, player.posY - 1))
                    player.posY--;
                while(player.posY < Level.height && !Battle.terrain.isSolid(player.posX, player.posY))
                    player.posY++;
                // The flags are reset for every filled slot, including a player about to be
                // removed.
                player.teleported = true;
                player.active = false;
                // Falling all the way to Level.height counts as leaving the level.
                if(player.health <= 0 || player.posY >= Level.height)
                    players[slot] = null;
            }
        }
    }
}
