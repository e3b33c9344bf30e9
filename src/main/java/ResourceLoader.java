import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads images from image packs and strips.
 */
public class ResourceLoader {

    /**
     * Reads an image pack (leading "/" optional): int count, then per image an int length and
     * that many bytes of PNG.
     */
    public Image[] loadImages(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        // A read failure returns null if the count was never read. Otherwise it returns the array
        // with the unread entries left null.
        Image[] images = null;
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            images = new Image[in.readInt()];
            for (int i = 0; i < images.length; i++) {
                byte[] png = new byte[in.readInt()];
                // readFully blocks until all bytes are read; a short read would hand a truncated
                // PNG to createImage.
                in.readFully(png);
                images[i] = Image.createImage(png, 0, png.length);
            }
            in.close();
        } catch (Exception e) {
            System.out.println("error loading images " + path + ": " + e);
        }
        return images;
    }

    /**
     * Cuts a horizontal strip into count images, each size pixels wide and as high as the strip.
     */
    public static Image[] loadImageSheet(String path, int count, int size) {
        Image[] images = new Image[count];
        try {
            // The path is used as given; unlike loadImages, no "/" is added.
            Image strip = Image.createImage(path);
            for (int i = 0; i < count; i++) {
                // Image i starts at x = i * size, e.g. with size 16, image 3 starts at x 48. A
                // strip narrower than count * size throws, and the remaining entries stay null.
                images[i] = Image.createImage(strip, i * size, 0, size, strip.getHeight(), 0);
            }
        } catch (Exception e) {
            System.out.println("error loading image sheet " + path + ": " + e);
        }
        return images;
    }
}
