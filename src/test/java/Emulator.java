import java.io.InputStream;


import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

// a working lcdui and record store for the tests, and the game started on it
final class Emulator {
    private static boolean ready;
    // set when the MIDlet tells the host that it has ended
    static volatile boolean destroyed;

    static synchronized void setUp() throws Exception {
        // Setup runs once per JVM, so every test shares one device and one record store.
        if (ready) {
            return;
        }
        ready = true;
        EmulatorContext ctx = new EmulatorContext() {
            // A display with no UI lets lcdui run without a window.
            final DisplayComponent dc = new NoUiDisplayComponent();
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            // Resources come from the test class path.
            public InputStream getResourceAsStream(String n) { return Emulator.class.getResourceAsStream(n); }
            public boolean platformRequest(String u) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(ctx, Emulator.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
        Common common = new Common(DeviceImpl.getEmulatorContext()) {
            // Ending the MIDlet only sets the flag; nothing is shut down.
            public void notifyDestroyed(MIDletContext context) {
                destroyed = true;
            }
        };
        // The record store lives in memory: saves last as long as the JVM, not between runs.
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
    }

    // starts the game as the host does; the first frame's pause is lifted as a paint would
    static GameCanvas start() throws Exception {
        setUp();
        ProjectMain midlet = new ProjectMain();
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        // The canvas field is private, so it is read by reflection.
        java.lang.reflect.Field field = ProjectMain.class.getDeclaredField("canvas");
        field.setAccessible(true);
        GameCanvas canvas = (GameCanvas) field.get(midlet);
        // Up to 100 tries 100 ms apart, about 10 seconds, calling showNotify until the screen
        // leaves 0.
        for (int i = 0; i < 100 && GameCanvas.screen == 0; i++) {
            Thread.sleep(100);
            canvas.showNotify();
        }
        return canvas;
    }

    // loads a table as screen 5 does, without the loop, for tests that step Game.tick themselves
    static void loadTable(int index) throws Exception {
        setUp();
        // ResourceLoader gets a MIDlet so it can find resources beside the test classes.
        ResourceLoader.init(new CatalogueMidlet());
        TextRenderer.load();
        Game.levelIndex = index;
        Game.isTitleMode = false;
        Stage.unloadAssets(true);
        Game.startLevel();
        // Each stage runs phases 0 to 3 in turn before the next stage starts: assets, then
        // building, then setup.
        for (int phase = 0; phase < 4; phase++) {
            Stage.loadPhase(phase);
        }
        for (int phase = 0; phase < 4; phase++) {
            Game.buildTable(phase);
        }
        for (int phase = 0; phase < 4; phase++) {
            Game.setUpTable(phase);
        }
        // Screen 6 is set directly, because no loop is running to set it.
        GameCanvas.screen = 6;
    }

    // waits for the loop to reach a screen
    static void waitFor(int screen, int seconds) throws InterruptedException {
        // The screen is checked every 50 ms, so 5 seconds allow 100 checks; the assert then fails
        // if the screen was never reached.
        for (int i = 0; i < seconds * 20 && GameCanvas.screen != screen; i++) {
            Thread.sleep(50);
        }
        org.junit.Assert.assertEquals(screen, GameCanvas.screen);
    }

    // a key pressed and let go, with time for the loop to read it
    static void press(GameCanvas canvas, int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        // 150 ms gives the loop time to read the press.
        Thread.sleep(150);
    }
}
