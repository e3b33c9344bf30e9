/**
 * Key state for the frame loop. The canvas passes key codes as it gets them: raw -6 and -7, raw
 * codes from 35 up ('#', '*', digits), otherwise game actions (UP 1, LEFT 2, RIGHT 5, DOWN 6,
 * FIRE 8). poll() runs once a frame and fixes what the frame sees.
 *
 * Bits: UP 1, DOWN 2, LEFT 4, RIGHT 8, digit d 1 << (4 + d), '*' 1 << 14, '#' 1 << 15,
 * FIRE 1 << 18. The digits 2, 4, 6 and 8 also set UP, LEFT, RIGHT and DOWN, because the frame
 * loop moves the player only on the direction bits (help: "2,4,6,8: up, left, right, down").
 */
public final class Keys {
    // keys down now, as the key events leave them
    private static int down;
    // keys pressed since the last poll, kept even if released again before it
    private static int newlyDown;
    // what the current frame sees
    private static int pressed;
    private static int held;

    private static int bits(int code) {
        // The cases for game actions come first, so a code of 1, 2, 5, 6 or 8 is never treated as
        // a digit. -6 and -7 map to no bit.
        switch (code) {
            case 1:
                return 1;
            case 6:
                return 2;
            case 2:
                return 4;
            case 5:
                return 8;
            case 8:
                return 1 << 18;
            case 42:
                return 1 << 14;
            case 35:
                return 1 << 15;
            case 50:
                // Digit 2 sets bit 1 << 6 (64) and UP as well.
                return (1 << 6) | 1;
            case 52:
                return (1 << 8) | 4;
            case 54:
                return (1 << 10) | 8;
            case 56:
                return (1 << 12) | 2;
        }
        if (code >= 48 && code <= 57) {
            // The remaining digits, e.g. '5' (53), give 1 << 9.
            return 1 << (4 + code - 48);
        }
        return 0;
    }

    public static synchronized void onKeyPressed(int code) {
        down |= bits(code);
        // A press is kept here until poll, so a tap released within one frame is still seen as
        // pressed.
        newlyDown |= bits(code);
    }

    public static synchronized void onKeyReleased(int code) {
        // Releasing a digit also clears the direction bit it shares, even if the matching action
        // key is still down.
        down &= ~bits(code);
    }

    public static synchronized void poll() {
        // Each press is visible through isPressed for exactly one frame.
        pressed = newlyDown;
        newlyDown = 0;
        held = down;
    }

    /**
     * True when the key was pressed since the previous frame.
     */
    public static boolean isPressed(int bit) {
        return (pressed & bit) != 0;
    }

    /**
     * True while the key is still held.
     */
    public static boolean isHeld(int bit) {
        return (held & bit) != 0;
    }

    /**
     * True when any key is pressed or held this frame.
     */
    public static boolean anyPressed() {
        return (pressed | held) != 0;
    }

    public static synchronized void reset() {
        down = 0;
        newlyDown = 0;
        pressed = 0;
        held = 0;
    }
}
