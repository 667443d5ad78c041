import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressTest {
    private static GameCanvas canvas;

    // from the board: the table picked, its panel, play
    private static void toTable() throws Exception {
        // Fire on the board opens screen 8, and fire there starts the table on screen 6.
        Emulator.press(canvas, -5);
        Emulator.waitFor(8, 5);
        Emulator.press(canvas, -5);
        Emulator.waitFor(6, 1);
    }

    // pause, interruption, a cleared table, a lost game with a new best score and its name
    @Test
    public void pauseResultsAndTheBestScoreGoThroughTheMenus() throws Exception {
        canvas = Emulator.start();
        Emulator.waitFor(1, 5);
        // Down then fire picks the second item of the first menu.
        Emulator.press(canvas, -2);
        Emulator.press(canvas, -5);
        Emulator.waitFor(4, 15);
        Emulator.press(canvas, -5);
        Emulator.waitFor(6, 5);
        Emulator.press(canvas, -2);
        Emulator.press(canvas, -5);
        assertEquals(6, GameCanvas.screen);
        // Fire on the second table leaves the board on screen 6, so up returns the cursor to the
        // first.
        Emulator.press(canvas, -1);
        toTable();

        // the soft key pauses; continue and restart go back to the table
        canvas.keyPressed(-6);
        Emulator.waitFor(7, 1);
        Emulator.press(canvas, -5);
        Emulator.waitFor(6, 1);
        // Pressed without a release, the other soft key pauses too.
        canvas.keyPressed(-7);
        Emulator.waitFor(7, 1);
        // Down then fire picks restart, which loads again through screen 5.
        Emulator.press(canvas, -2);
        Emulator.press(canvas, -5);
        Emulator.waitFor(5, 1);
        Emulator.waitFor(6, 5);

        // an interruption pauses; back, a key lifts the overlay, then the menu works again
        canvas.hideNotify();
        Emulator.waitFor(7, 1);
        canvas.showNotify();
        // The first fire after showNotify only lifts the overlay, so screen 7 stays.
        Emulator.press(canvas, -5);
        assertEquals(7, GameCanvas.screen);
        Emulator.press(canvas, -5);
        Emulator.waitFor(6, 1);

        // the table cleared: the result screen, then the next table opens and is saved
        Game.setPlayerState((byte) 4);
        assertEquals(7, Game.levelState);
        // The wait lets the result screen be drawn before fire is pressed.
        Thread.sleep(200);
        Emulator.press(canvas, -5);
        Emulator.waitFor(6, 5);
        assertEquals(3, Game.levelState);
        assertEquals(2, GameSave.unlockedZones);
        // The stored record's first byte shows the new table was saved.
        assertEquals(2, ResourceLoader.readRecord("pinball")[0]);

        // the last ball lost with a new best: its name is typed and kept
        toTable();
        // The score must beat the best kept so far, or the name panel does not open.
        Game.addScore(1234);
        Game.playerStats[18] = 1;
        Game.playerState[11] = 0;
        Game.placeBall(240, 2050);
        Emulator.waitFor(7, 1);
        Emulator.press(canvas, -5);
        // 50 and 56 are the key codes of 2 and 8.
        Emulator.press(canvas, 50);
        Emulator.press(canvas, 50);
        Emulator.press(canvas, 56);
        Emulator.press(canvas, -5);
        Emulator.waitFor(4, 5);
        assertEquals("bt", GameSave.bestName);
        assertEquals(1234, GameSave.bestScore);
        // The name is cleared and loaded again, so the check reads it from the stored record.
        GameSave.bestName = "";
        GameSave.load();
        assertEquals("bt", GameSave.bestName);
        // Text 65 shows the best score through textParams[27].
        assertTrue(TextRenderer.getText(65, 0).endsWith("1234"));
    }
}
