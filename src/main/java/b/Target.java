/*
 * Gives the column position of Obstacle a type in this package. Battle builds one and paints it 20
 * px wide, from the top edge down to y.
 */
package b;

import c.Obstacle;

/**
 * A column on the field that pushes shots back: 20 px wide from x, reaching from above the screen
 * down to y.
 */
public class Target extends Obstacle {

	public Target(int x, int y)
    {
        super(x, y);
    }
}
