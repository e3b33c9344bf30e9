/*
 * Checks that a town map loaded from "0_1.m" paints its sprites and reports collisions, once the
 * emulator is running. A lookup helper finds the door by sprite category, and a paint helper
 * renders the whole map offscreen to sample one pixel. The test compares that pixel with and
 * without the door, then probes findCollision with copies of the door at and away from its spot.
 */
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TileMapTest {
    @BeforeClass
    public static void startEmulator() {
        // images are found through the running MIDlet
        Emulator.start("Midlet");
    }

    /**
     * Scans the current layer in order and returns the first sprite whose spriteType matches, or
     * null when none does.
     */
    private static Sprite firstOfCategory(TileMap map, int category) {
        Vector layer = map.getCurrentLayer();
        for (int i = 0; i < layer.size(); i++) {
            Sprite s = (Sprite) layer.elementAt(i);
            if (s.spriteType == category) {
                return s;
            }
        }
        return null;
    }

    /**
     * Repaints the whole map into a fresh 240x320 image on each call and reads one ARGB pixel, so
     * two calls see any layer change made between them.
     */
    private static int pixel(TileMap map, int x, int y) {
        Image screen = Image.createImage(240, 320);
        map.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void aLoadedMapPaintsItsObjectsAndFindsTheirCollisions() {
        TileMap map = new TileMap("0_1.m");
        Sprite door = firstOfCategory(map, 3);
        assertNotNull("the town has a door", door);

        // Scrolls the camera so the map's right edge meets the 240-pixel screen edge; a map 400
        // wide gives camera x -160.
        map.setCameraX(240 - map.getMapWidth());
        // Adding the camera turns the door's map x into a screen x; y gets no camera term here.
        int x = door.posX + map.getCameraX() + 12;
        int y = door.posY + 32;
        int withNpc = pixel(map, x, y);
        map.removeFromLayer(door);
        assertNotEquals("the door is painted over the background", withNpc, pixel(map, x, y));
        // The door goes back on the layer so the collision checks below can find it.
        map.addToLayer(door);

        // A copy of the door placed on its own position must collide with it; one 150 pixels
        // higher must find nothing.
        Sprite touching = new Sprite(door, door.posX, door.posY);
        assertSame(door, map.findCollision(touching));
        Sprite away = new Sprite(door, door.posX, door.posY - 150);
        assertNull(map.findCollision(away));
    }
}
