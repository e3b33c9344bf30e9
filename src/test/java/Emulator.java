import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts MicroEmulator in this JVM the way org.microemu.app.Headless does
 * (no window, record stores in memory) on the 240x320 device, and hands key events to the
 * current screen.
 */
public final class Emulator {
    /**
     * Each start replaces this with a new Common.
     */
    private static Common common;

    private Emulator() {
    }

    /** Starts the emulator with the given MIDlet class, or with none when midlet is null. */
    public static synchronized void start(String midlet) {
        // The context supplies only windowless parts. NoUiDisplayComponent draws nowhere, and the
        // canvas is read back through the tests.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // This works only once a MIDlet is current.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            // A platform request is always refused, so the game never opens a URL.
            public boolean platformRequest(String url) {
                return false;
            }
        };
        common = new Common(context);
        List args = new ArrayList();
        // the MIDlet's classes are the test's own classes, so the tests can read the canvas
        args.add("--usesystemclassloader");
        // Record stores live in memory, so a test run starts with no saved stores.
        args.add("--rms");
        args.add("memory");
        args.add("--device");
        args.add("org/microemu/device/large/device.xml");
        if (midlet != null) {
            args.add(midlet);
        }
        // This device entry must name the same device file as the --device argument.
        common.initParams(args, new DeviceEntry("Large device", null, "org/microemu/device/large/device.xml", true, false),
                J2SEDevice.class);
        // With no MIDlet, only the parameters are set up and nothing is started.
        if (midlet != null) {
            common.initMIDlet(true);
        }
    }

    /**
     * This is valid only after start has been called with a MIDlet.
     */
    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases one key, waiting between the two so the game loop sees it. */
    public static void press(int keyCode, long holdMillis) throws InterruptedException {
        display().keyPressed(keyCode);
        // The key stays down for holdMillis so that a frame loop polling the key state sees it
        // held.
        Thread.sleep(holdMillis);
        display().keyReleased(keyCode);
    }
}
