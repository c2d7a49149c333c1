/*
 * Holds a fixed corner and kind for something a shot leaves, and paints it as a web: seven slanted
 * lines, for i = 0, 7 … 42, drawn inside a 42x40 outline.
 */
package game.coreLG;

import javax.microedition.lcdui.Graphics;

/**
 * Something a shot leaves on the level; the web of type 8 spans 42x40 from its corner.
 */
public class LevelObject {

    public static final byte webKind = 0;

    final int x;
    final int y;
    final byte kind;

    public LevelObject(int x, int y, byte kind) {
        this.x = x;
        this.y = y;
        this.kind = kind;
    }

    public void paint(Graphics g) {
        g.setColor(0xE0E0E0);
        for (int i = 0; i <= 42; i += 7) {
            g.drawLine(x + i, y, x + 42 - i, y + 40);
        }
        g.drawRect(x, y, 42, 40);
    }
}
