/*
 * Binds an ItemBank to one resource folder. load(name) returns the image at folder/name and throws
 * an unchecked exception when that image cannot be read.
 */
package b;

import c.ItemBank;

import javax.microedition.lcdui.Image;

/**
 * Loads images from one folder of the MIDlet's resources.
 */
public class ImageLoader extends ItemBank {

	public ImageLoader(String folder)
    {
        super(folder);
    }

	public Image load(String name)
    {
        return getImage(name);
    }
}
