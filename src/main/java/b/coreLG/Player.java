/*
 * Mutable state of one slot: feet position, health, fuse, and two flags that BoardState.refresh
 * resets.
 */
package b.coreLG;

/**
 * One slot of the board: a player standing with its feet at (posX, posY) in a 24x24 box.
 */
public class Player {

	public int posX;

	public int posY;

	/**
	 * Starts at 100. Four hits of 25 bring it to 0, after which the next refresh removes the
	 * player.
	 */
	public int health = 100;

	/**
	 * The fuse in ticks of the timed shots (types 17 and 19), set when this player fires.
	 */
	public byte fuseTicks;

	public boolean teleported = true;

	public boolean active;

	public Player(int x, int y)
    {
        posX = x;
        posY = y;
    }

	/**
	 * dir 0: the shot moved right, so the player is pushed right; 2: pushed left.
	 */
	public void hit(int dir)
    {
        health -= 25;
        // Knocks the player back 6 px, rightward only for dir 0. The flag requests a settle after
        // the blast.
        posX += dir == 0 ? 6 : -6;
        Flags.needsRefresh = true;
    }
}
