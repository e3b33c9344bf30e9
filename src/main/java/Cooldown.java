import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Timed sprite whose progress is drawn as a shrinking dark bar over its bar image.
 */
public final class Cooldown extends Sprite {

    int type;					// cooldown type
    int value;					// cooldown value
    boolean ready;				// ready flag

    int elapsed;				// current progress
    private int duration;		// max progress

    private Image icon = null;	// item icon src

    private Image barImage = null;	// cooldown icon src


    public int extra = 0;

    int stage;					// cooldown stage

    boolean active; 			// timer active flag

    // default constructor
    public Cooldown(Sprite data, int i, int j, TileMap tilemap, Image icon1, Image barImage1) {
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

        value = getValue(5);
        // getValue(4) is in seconds and becomes milliseconds; tick must be passed milliseconds to
        // match.
        duration = getValue(4) * 1000;

        // store references to the images
        icon = icon1;
        barImage = barImage1;

        // set to first state
        stage = 1;

        // Only type 1 starts not ready.
        ready = (type == 1) ? false : true;
    }

    // copy constructor with position
    public Cooldown(Cooldown data, int i, int j) {
        // elapsed, active and extra are not copied, so a copy starts idle with no progress.
        super(data, i, j);

        // get type/value/duration
        // sync gfx-data
        // get linked tilemap
        // get stage
        type = data.type;
        value = data.value;
        duration = data.duration;
        icon = data.icon;
        barImage = data.barImage;
        stage = data.stage;
        manager = data.manager;
        ready = data.ready;
    }

    // clone constructor
    public Cooldown(Cooldown data) {
        super(data, 0, 0);

        // get type/value/duration
        // sync gfx-data
        // get linked tilemap
        // get stage
        type = data.type;
        value = data.value;
        duration = data.duration;
        icon = data.icon;
        barImage = data.barImage;
        stage = data.stage;
        manager = data.manager;
        ready = data.ready;
    }

    public final void paint(Graphics g, int i, int j) {

        // super call
        super.paint(g, i, j);

        // draw name tag
        g.setColor(0xFFFFFF);
        g.drawString(this.toString(), this.posX + manager.getCameraX(), this.posY + j, Graphics.HCENTER | Graphics.BOTTOM);

    }

    public final void drawIcon(Graphics g, int stageWidth, int stageHeight, int corner){

        // draw icon src
        g.drawImage(icon, stageWidth, stageHeight, corner);

    }

    public final void drawBar(Graphics g, int width, int height, int corner){

        g.drawImage(barImage, width, height, Graphics.TOP | Graphics.HCENTER);

        try {
            // draw timer overlay
            if (active) {
                g.setColor(0x000000);
                // The dark overlay is 14 px at the start and shrinks as time passes. Example:
                // duration 4000 and elapsed 1000 give (100 - 25) * 14 / 100 = 10 px.
                g.fillRect(width - 7, height, 14, (((100 - ((elapsed * 100) / (duration))) * 14 ) / 100));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void tick(long l) {

        // update timer
        if (active) {
            // The compound assignment narrows the long to int without a cast.
            elapsed += l;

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
