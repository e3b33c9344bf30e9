import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

/**
 * Test helper: runs the real Midlet in the emulator and drives its GameData2 canvas with key
 * events, reading the canvas's own state back.
 */
public final class Game {
    /**
     * These are the raw key codes handed to the display. The soft keys and the pad use negative
     * codes.
     */
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;

    /**
     * This is set by start(). get, set and the wait messages read fields from it, so start must
     * run first.
     */
    public static GameData2 canvas;

    private Game() {
    }

    /** Starts the MIDlet and waits for the main menu, past the logo and the title animation. */
    public static GameData2 toMainMenu() throws Exception {
        start();
        waitForTitle();
        // Only FIRE leaves the title; other keys leave screenState at 4.
        press(FIRE);
        waitForMenu();
        return canvas;
    }

    /** Starts the MIDlet and waits for its canvas. */
    public static void start() throws Exception {
        Emulator.start("Midlet");
        waitFor("the canvas", new Condition() {
            public boolean holds() {
                return Emulator.current() instanceof GameData2;
            }
        }, 10000);
        canvas = (GameData2) Emulator.current();
    }

    /** Waits past the logo until the title animation waits for FIRE. */
    public static void waitForTitle() throws Exception {
        waitForInt("screenState", 4, 15000);
        waitFor("the title animation to wait for FIRE", new Condition() {
            public boolean holds() throws Exception {
                return ((EffectPlayer) get("titleAnimation")).getAnimation() == 1;
            }
        }, 15000);
    }

    /** Waits for the main menu and its opening animation, after which it takes keys. */
    public static void waitForMenu() throws Exception {
        waitForInt("screenState", 1, 5000);
        waitFor("the main menu to take keys", new Condition() {
            public boolean holds() throws Exception {
                return ((EffectPlayer) get("titleAnimation")).getAnimation() == 3;
            }
        }, 15000);
    }

    /** From the main menu: moves the cursor to entry index and confirms it. */
    public static void chooseMainMenu(int index) throws Exception {
        // This presses RIGHT until the cursor reaches index, so index must be reachable by RIGHT.
        while (getInt("mainMenuIndex") != index) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** From the main menu: a new game (confirmed), then waits for the town to be playable. */
    public static void newGame() throws Exception {
        chooseMainMenu(0);
        waitForInt("screenState", 9, 3000);
        // SOFT_LEFT answers yes on the new-game confirm (screenState 9). SOFT_RIGHT would return
        // to the menu.
        press(SOFT_LEFT);
        waitForPlay();
    }

    public static void waitForPlay() throws Exception {
        waitFor("play on a loaded map", new Condition() {
            public boolean holds() throws Exception {
                // Play on a loaded map is screenState 2 together with screenMode 0.
                return getInt("screenState") == 2 && getInt("screenMode") == 0;
            }
        }, 30000);
    }

    public static Player player() throws Exception {
        return (Player) get("player");
    }

    public static void press(int keyCode) throws InterruptedException {
        Emulator.press(keyCode, 120);
        // The gap after each release keeps two quick presses from reaching the game as one.
        Thread.sleep(120);
    }

    /** Holds a key down for the given time, so the frame loop sees it held. */
    public static void hold(int keyCode, long millis) throws InterruptedException {
        Emulator.press(keyCode, millis);
        Thread.sleep(120);
    }

    public static Object get(String field) throws Exception {
        // Only fields declared on GameData2 itself are found, not inherited ones. setAccessible
        // lets private fields be read.
        Field f = GameData2.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(canvas);
    }

    public static void set(String field, Object value) throws Exception {
        Field f = GameData2.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(canvas, value);
    }

    public static int getInt(String field) throws Exception {
        // The field must be an int, which reflection boxes to Integer. Any other type throws
        // ClassCastException.
        return ((Integer) get(field)).intValue();
    }

    public static void waitForInt(final String field, final int value, long millis) throws Exception {
        waitFor(field + " == " + value, new Condition() {
            public boolean holds() throws Exception {
                return getInt(field) == value;
            }
        }, millis);
    }

    public static void waitForMode(int mode) throws Exception {
        waitForInt("screenMode", mode, 3000);
    }

    public static boolean storeExists(String name) {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when there are no stores at all.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before any sleep, so a condition that already holds returns at
        // once.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screenState "
                        + (canvas == null ? "-" : get("screenState") + ", screenMode " + get("screenMode")) + ")");
            }
            Thread.sleep(50);
        }
    }
}
