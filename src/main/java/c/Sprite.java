/*
 * Draws one equal-sized frame of a sprite sheet by its index. Frames are numbered row by row. The
 * constructor derives the column and frame counts from the image size by integer division, so
 * leftover edge pixels are never drawn.
 */
package c;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of equal size cut from one image, left to right, then top to bottom.
 */
public class Sprite {

    private final Image image;
    private final int frameW;
    private final int frameH;
    private final int columns;
    public final int frameCount;

    public Sprite(Image image, int frameW, int frameH) {
        this.image = image;
        this.frameW = frameW;
        this.frameH = frameH;
        columns = image.getWidth() / frameW;
        // For example, a 100x40 image with 32x20 frames has 3 columns and 3*2 = 6 frames.
        frameCount = columns * (image.getHeight() / frameH);
    }

    /**
     * transform is a javax.microedition.lcdui.game.Sprite transform; a negative frame draws
     * nothing.
     */
    public void draw(int frame, int x, int y, int transform, int anchor, Graphics g) {
        if (frame < 0) {
            return;
        }
        // With 3 columns, frame 4 is column 1 of row 1, so the source corner is (frameW, frameH).
        // frame should stay below frameCount, because drawRegion rejects a region past the image.
        g.drawRegion(image, frame % columns * frameW, frame / columns * frameH, frameW, frameH, transform, x, y, anchor);
    }
}
