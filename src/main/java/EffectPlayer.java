import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays an animation file: a list of animations, each a list of frames. A frame draws one image
 * of the file's image pack at an offset from the position, carries a mode (per-frame event code)
 * and hit boxes. It also serves as the animation data that sprites and actors hold.
 *
 * File format (big-endian): UTF image-pack name ("" = no images), short nAnims, then per
 * animation: short nFrames, short next, then per frame: short imageIndex (-1 = none), short dx,
 * short dy, short mode, short nHit, nHit times (short x, y, w, h).
 * next is the animation that follows once the last frame has been shown: -1 stays on the last
 * frame, the animation's own index loops it.
 */
public class EffectPlayer {
    // loaded files by resource path, shared by every player that loads the same name
    private static Hashtable cache = new Hashtable();

    public int x;
    public int y;
    public int animation;
    public int frame;
    public int direction;

    private Image[] images;
    // frames[anim][frame] = {imageIndex, dx, dy, mode, then x, y, w, h per hit box}
    private int[][][] frames;
    private int[] next;

    /**
     * Loads (or takes from the cache) the named file and starts animation 0. The leading "/" is
     * optional.
     */
    public void load(String name) {
        if (!name.startsWith("/")) {
            name = "/" + name;
        }
        // The key is the path after the "/" is added, so "a.dat" and "/a.dat" share one entry.
        EffectPlayer data = (EffectPlayer) cache.get(name);
        if (data == null) {
            data = new EffectPlayer();
            data.read(name);
            cache.put(name, data);
        }
        // Players share the cached arrays by reference. A change to frame data shows in every
        // player of that file.
        images = data.images;
        frames = data.frames;
        next = data.next;
        // Every load restarts at animation 0, frame 0, even when the data comes from the cache.
        setAnimation(0);
    }

    private void read(String path) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            String pack = in.readUTF();
            if (pack.length() > 0) {
                images = new ResourceLoader().loadImages(pack);
            }
            int animCount = in.readShort();
            frames = new int[animCount][][];
            next = new int[animCount];
            for (int a = 0; a < animCount; a++) {
                frames[a] = new int[in.readShort()][];
                next[a] = in.readShort();
                for (int f = 0; f < frames[a].length; f++) {
                    // The initializer reads its four shorts left to right, so they are taken in
                    // file order before the hit box count.
                    int[] head = { in.readShort(), in.readShort(), in.readShort(), in.readShort() };
                    // 4 head ints plus 4 per hit box, e.g. nHit 2 gives 12 ints.
                    int[] frameData = new int[4 + 4 * in.readShort()];
                    System.arraycopy(head, 0, frameData, 0, 4);
                    for (int k = 4; k < frameData.length; k++) {
                        frameData[k] = in.readShort();
                    }
                    frames[a][f] = frameData;
                }
            }
            in.close();
        } catch (Exception e) {
            System.out.println("error loading animation " + path + ": " + e);
        }
    }

    /**
     * Starts animation anim at frame 0.
     */
    public void setAnimation(int anim) {
        animation = anim;
        frame = 0;
    }

    public int getAnimation() {
        return animation;
    }

    /**
     * Draws the current frame at x, y, then advances one frame. After the last frame the
     * animation's next takes over (-1 keeps the last frame).
     */
    public void paint(Graphics g) {
        paint(g, animation, frame, x, y);
        // With next -1, the last frame repeats on every later paint.
        if (frame < frames[animation].length - 1) {
            frame++;
        } else if (next[animation] != -1) {
            // A next equal to this animation's own index restarts it at frame 0.
            setAnimation(next[animation]);
        }
    }

    /**
     * Draws the given frame at x, y without advancing.
     */
    public void paint(Graphics g, int anim, int frame, int x, int y) {
        int[] f = frames[anim][frame];
        // An image index of -1 draws nothing, but the frame still takes its turn.
        if (f[0] != -1) {
            g.drawImage(images[f[0]], x + f[1], y + f[2], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * True when frame is the last frame of anim.
     */
    public boolean isFinished(int anim, int frame) {
        return frame == frames[anim].length - 1;
    }

    public int getFrameCount(int anim) {
        return frames[anim].length;
    }

    public int getHitBoxCount(int anim, int frame) {
        // For example, a 12-int frame has (12 - 4) / 4 = 2 boxes.
        return (frames[anim][frame].length - 4) / 4;
    }

    /**
     * Hit box i of the frame as {dx, dy, w, h}, relative to the position.
     */
    public int[] getHitBox(int anim, int frame, int i) {
        int[] box = new int[4];
        // Box i starts at 4 + 4i, so box 1 covers indexes 8 to 11.
        System.arraycopy(frames[anim][frame], 4 + 4 * i, box, 0, 4);
        return box;
    }

    public int getMode(int anim, int frame) {
        return frames[anim][frame][3];
    }
}
