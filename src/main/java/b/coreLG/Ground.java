package b.coreLG;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The destructible ground: one ARGB pixel per point of the level, 0 where it is empty.
 */
public class Ground {

	private static final int GRASS = 0xFF40A040;

	private static final int SOIL = 0xFF8B5A2B;

	private final int width;

	private final int height;

	private final int[] pixels;

	private Image image;

	/**
	 * Rolling hills over the lower part of the level.
	 */
	public Ground(int width, int height)
    {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        for(int x = 0; x < width; x++)
        {
            int top = (height * 3) / 5 - ((height / 12) * Util.sin((x * 540) / width) >> 10);
            for(int y = Math.max(top, 0); y < height; y++)
                pixels[y * width + x] = y >= top + 3 ? SOIL : GRASS;
        }
    }

	public boolean isSolid(int x, int y)
    {
        return x >= 0 && y >= 0 && x < width && y < height && pixels[y * width + x] != 0;
    }

	/**
	 * Clears a disc around (x, y); the digging types (25, 30) cut a small one.
	 */
	public void dig(int x, int y, int type)
    {
        int r = type != 25 && type != 30 ? 14 : 6;
        for(int dy = -r; dy <= r; dy++)
        {
            for(int dx = -r; dx <= r; dx++)
                if(dx * dx + dy * dy <= r * r && isSolid(x + dx, y + dy))
                {
                    pixels[(y + dy) * width + x + dx] = 0;
                    image = null;
                }

        }
    }

	public void paint(Graphics g)
    {
        if(image == null)
            image = Image.createRGBImage(pixels, width, height, true);
        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
