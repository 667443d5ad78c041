import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TableTest {
    // main menu -> board -> a table -> launch: the ball flies and the camera follows it
    @Test
    public void aTablePlaysFromTheMainMenu() throws Exception {
        GameCanvas canvas = Emulator.start();
        Emulator.waitFor(1, 5);
        Emulator.press(canvas, -5);
        Emulator.waitFor(4, 15);
        Emulator.press(canvas, -5);
        Emulator.waitFor(6, 5);
        assertEquals(3, Game.levelState);
        Emulator.press(canvas, -5);
        Emulator.waitFor(8, 5);
        Emulator.press(canvas, -5);
        Emulator.waitFor(6, 1);
        assertEquals(0, Game.levelState);
        int cameraY = Stage.cameraY;
        Emulator.press(canvas, 53);
        Thread.sleep(1000);
        assertTrue(Game.playerState[9] < 1987 - 200);
        assertTrue(Stage.cameraY < cameraY - 100);
        assertEquals(Game.playerState[9], Game.objects[2][0][1]);

        // the time-limited table counts down and ends the run when the time is up
        canvas.keyPressed(-6);
        Emulator.waitFor(7, 1);
        Emulator.press(canvas, -1);
        Emulator.press(canvas, -1);
        Emulator.press(canvas, -5);
        Emulator.waitFor(4, 5);
        GameSave.unlockedZones = 4;
        Emulator.press(canvas, -5);
        Emulator.waitFor(6, 5);
        Emulator.press(canvas, -1);
        Emulator.press(canvas, -5);
        Emulator.waitFor(8, 5);
        Emulator.press(canvas, -5);
        Emulator.waitFor(6, 1);
        assertTrue(GameCanvas.timeLimitOn);
        assertEquals(180, GameCanvas.timeLimit);
        Thread.sleep(1200);
        assertEquals(2, TextRenderer.textParams[25]);
        assertTrue(TextRenderer.textParams[26] < 60);
        Game.startTime -= 180000;
        Emulator.waitFor(7, 1);
        assertEquals(1, Hud.hudPhase);
    }
}
