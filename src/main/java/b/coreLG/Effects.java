package b.coreLG;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Flashes and smoke that stay where they are spawned, and chunks that fly under gravity; the
 * kind picks the colour.
 */
public class Effects {

	private static final int[] COLOURS = {
        0xFFF080, 0xC0C0C0, 0x8B5A2B, 0x40A040, 0xFF8020, 0, 0, 0x80E0FF, 0xFFFFFF, 0xFFD700,
        0x909090, 0xFFFF60
    };

	/**
	 * Each entry is {x, y, vx, vy, kind, ticks left, 1 if it flies}.
	 */
	private final Vector items = new Vector();

	public void spawn(int x, int y, byte kind)
    {
        items.addElement(new int[] {
            x, y, 0, 0, kind, 6, 0
        });
    }

	public void spawnFlying(int x, int y, int vx, int vy, byte kind)
    {
        items.addElement(new int[] {
            x, y, vx, vy, kind, 20, 1
        });
    }

	public void update()
    {
        for(int i = items.size() - 1; i >= 0; i--)
        {
            int[] item = (int[])items.elementAt(i);
            if(--item[5] <= 0)
                items.removeElementAt(i);
            else
            if(item[6] == 1)
            {
                item[0] += item[2];
                item[1] += item[3]++;
            }
        }
    }

	public void paint(Graphics g)
    {
        for(int i = 0; i < items.size(); i++)
        {
            int[] item = (int[])items.elementAt(i);
            g.setColor(COLOURS[item[4] % COLOURS.length]);
            int size = item[6] != 1 ? item[5] : 3;
            g.fillRect(item[0] - size / 2, item[1] - size / 2, size, size);
        }
    }
}
