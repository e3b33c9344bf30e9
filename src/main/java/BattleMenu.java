import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The dungeon map in the corner of the stage screen: the stage's map image (one per stage in
 * tipmap.dat) with a marker on the current room. The marker starts at the image centre (the
 * entry room) and moves one room per door taken.
 */
public class BattleMenu {
    // room spacing on the map image, in pixels
    private static final int ROOM = 8;

    // which map image is shown
    public int tipIndex;

    private Image[] images;
    // current room, relative to the entry room
    private int column;
    private int row;

    public BattleMenu(Image[] images) {
        this.images = images;
    }

    /**
     * Moves the marker through the door of the given sub-type: 0..2 leads right, 3..5 left,
     * 6..8 up and 9..11 down (the door the player arrives at is on the opposite side).
     */
    public void moveThroughDoor(int door) {
        // Any door value from 9 up counts as down, and any negative value as right.
        if (door < 3) {
            column++;
        } else if (door < 6) {
            column--;
        } else if (door < 9) {
            row--;
        } else {
            row++;
        }
    }

    /**
     * Draws the map image with its top-left corner at x, y, and the room marker on it.
     */
    public void draw(Graphics g, int x, int y) {
        // tipIndex must be a valid index into the images given to the constructor.
        Image map = images[tipIndex];
        g.drawImage(map, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFF0000);
        // A 4x4 marker centred on the room point. For example, a 64x48 image with column 1 and row
        // -1 puts the marker at x + 38, y + 14.
        g.fillRect(x + map.getWidth() / 2 + column * ROOM - 2, y + map.getHeight() / 2 + row * ROOM - 2, 4, 4);
    }
}
