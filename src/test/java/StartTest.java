import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    private static GameCanvas canvas;

    @Test
    public void a_bootAsksForSoundThenLogosThenMainMenu() throws Exception {
        canvas = Emulator.start();
        Emulator.waitFor(1, 5);
        Emulator.press(canvas, -2);
        Emulator.press(canvas, -1);
        Emulator.press(canvas, -5);
        assertEquals(3, Hud.hudValues[1]);
        Emulator.waitFor(2, 1);
        Emulator.waitFor(4, 15);
    }

    @Test
    public void b_mainMenuTogglesSoundAndExitEndsTheMidlet() throws Exception {
        Emulator.press(canvas, -2);
        Emulator.press(canvas, 53);
        assertEquals(0, Hud.hudValues[1]);
        assertEquals(0, ResourceLoader.readRecord("pinball")[1]);
        Emulator.press(canvas, -2);
        Emulator.press(canvas, -5);
        Thread.sleep(300);
        assertTrue(Emulator.destroyed);
        assertTrue(!gameLoopRunning());
    }

    private static boolean gameLoopRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals("GameCanvas") && stack[i].getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }
}
