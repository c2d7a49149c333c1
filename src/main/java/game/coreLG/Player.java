/*
 * Mutable state of one fighter: its position, health starting at 100, and a fuse set when it
 * fires. takeHit removes 25, so four hits bring it to 0, and it shifts the player 6 pixels.
 */
package game.coreLG;

/**
 * One slot of the board: a player standing with its feet at (x, y) in a 24x24 box.
 */
public class Player {

    public int x;
    public int y;
    public int health = 100;
    /** The fuse in ticks of the timed shots (types 17 and 19), set when this player fires. */
    public byte plungeDelay;
    public boolean landed = true;
    public boolean airborne;

    public Player(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** dir 0: the shot moved right, so the player is pushed right; 2: pushed left. */
    public void takeHit(int dir) {
        health -= 25;
        // Any dir other than 0 pushes left.
        x += dir == 0 ? 6 : -6;
        Flags.refreshPlayers = true;
    }
}
