/*
 * Resolves names against one resource folder and loads them as images.
 */
package c;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads images from one folder of the MIDlet's resources.
 */
public class ItemBank {

    private final String folder;

    public ItemBank(String folder) {
        this.folder = folder;
    }

    public Image getImage(String name) {
        // For example, folder /img and name a.png give /img/a.png.
        String path = folder + "/" + name;
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            // A read failure becomes an unchecked exception naming the path, so callers need no
            // try block.
            throw new RuntimeException("missing image " + path);
        }
    }
}
