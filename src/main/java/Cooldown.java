import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Timed sprite whose progress is drawn as a shrinking dark bar over its bar image.
 */
public final class Cooldown extends Sprite {

    int type;					// cooldown type
    int maxQuantity;					// stack limit
    boolean ready;				// ready flag

    int elapsed;				// current progress
    private int duration;		// max progress

    private Image icon = null;	// item icon src

    private Image barImage = null;	// cooldown icon src


    public int extra = 0;

    int quantity;					// stack count

    boolean active; 			// timer active flag

    // default constructor
    public Cooldown(Sprite data, int x, int y, TileMap tilemap, Image iconImage, Image barIconImage) {
        super(data, 0, 0);

        manager = tilemap;

        // evaluate cooldown type from the item kind
        switch (getValue(1)) {
            case 0 : {
                type = 0;
            }
            break;

            case 1 : {
                type = 1;
            }
            break;

            case 4 : {
                type = 2;
            }
            break;

            case 5 : {
                type = 3;
            }
            break;

            case 12 : {
                type = 4;
            }
            break;

            case 17 : {
                type = 5;
            }
            break;

            case 19 : {
                type = 6;
            }
            break;
        }

        maxQuantity = getValue(5);
        // getValue(4) is in seconds and becomes milliseconds; tick must be passed milliseconds to
        // match.
        duration = getValue(4) * 1000;

        // store references to the images
        icon = iconImage;
        barImage = barIconImage;

        // start with a stack of one
        quantity = 1;

        // Only type 1 starts not ready.
        ready = (type == 1) ? false : true;
    }

    // copy constructor with position
    public Cooldown(Cooldown data, int x, int y) {
        // elapsed, active and extra are not copied, so a copy starts idle with no progress.
        super(data, x, y);

        // get type/maxQuantity/duration
        // sync gfx-data
        // get linked tilemap
        // get quantity
        type = data.type;
        maxQuantity = data.maxQuantity;
        duration = data.duration;
        icon = data.icon;
        barImage = data.barImage;
        quantity = data.quantity;
        manager = data.manager;
        ready = data.ready;
    }

    // clone constructor
    public Cooldown(Cooldown data) {
        super(data, 0, 0);

        // get type/maxQuantity/duration
        // sync gfx-data
        // get linked tilemap
        // get quantity
        type = data.type;
        maxQuantity = data.maxQuantity;
        duration = data.duration;
        icon = data.icon;
        barImage = data.barImage;
        quantity = data.quantity;
        manager = data.manager;
        ready = data.ready;
    }

    public final void paint(Graphics g, int cameraX, int cameraY) {

        // super call
        super.paint(g, cameraX, cameraY);

        // draw name tag
        g.setColor(0xFFFFFF);
        g.drawString(this.toString(), this.posX + manager.getCameraX(), this.posY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);

    }

    public final void drawIcon(Graphics g, int x, int y, int corner){

        // draw icon src
        g.drawImage(icon, x, y, corner);

    }

    public final void drawBar(Graphics g, int x, int y, int corner){

        g.drawImage(barImage, x, y, Graphics.TOP | Graphics.HCENTER);

        try {
            // draw timer overlay
            if (active) {
                g.setColor(0x000000);
                // The dark overlay is 14 px at the start and shrinks as time passes. Example:
                // duration 4000 and elapsed 1000 give (100 - 25) * 14 / 100 = 10 px.
                g.fillRect(x - 7, y, 14, (((100 - ((elapsed * 100) / (duration))) * 14 ) / 100));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void tick(long time) {

        // update timer
        if (active) {
            // The compound assignment narrows the long to int without a cast.
            elapsed += time;

            // stop once the duration has elapsed
            if (elapsed >= duration) {
                active = false;
            }
        }
    }

    public final void release(boolean animationEnded) {

        // remove self from the manager
        if (animationEnded) {
            System.out.println("release item " + this.toString());
            manager.removeObject(this);
        }
    }

    public final String toString() {

        return getText(0);
    }
}
