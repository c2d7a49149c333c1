/*
 * A plain mutable column position. Arena.paint draws it 20 px wide from the top of the screen down
 * to y.
 */
package c;

/**
 * A column on the field that pushes shots back: 20 px wide from x, reaching from above the screen
 * down to y.
 */
public class Obstacle {

    public int x;
    public int y;

    public Obstacle(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
