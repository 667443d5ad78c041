import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class RulesTest {
    private static String typed() {
        byte[] out = new byte[8];
        return new String(out, 0, TextInput.copyTo(out, 0));
    }

    @Test
    public void textInputCyclesCommitsDeletesAndConfirms() {
        TextInput.reset(1, 8);
        assertEquals(0, TextInput.onKey(50, 64));
        TextInput.onKey(50, 0);
        TextInput.onKey(51, 0);
        assertEquals("b", typed());
        assertEquals(0, TextInput.onKey(-8, 1));
        assertEquals("b", typed());
        TextInput.onKey(-8, 1);
        assertEquals("", typed());
        assertEquals(64, TextInput.onKey(-5, 0));
        TextInput.reset(0, 0);
        assertEquals(2, TextInput.onKey(50, 2));
    }

    @Test
    public void saveRecordComesBackWhole() throws Exception {
        Emulator.setUp();
        ResourceLoader.init(new CatalogueMidlet());
        GameSave.unlockedZones = 3;
        Hud.hudValues[1] = 0;
        TextInput.reset(1, 8);
        TextInput.onKey(52, 0);
        TextInput.onKey(53, 0);
        TextInput.onKey(54, 0);
        TextInput.onKey(42, 0);
        GameSave.saveBest(70000);
        GameSave.unlockedZones = 1;
        GameSave.bestScore = 0;
        GameSave.bestName = "";
        Hud.hudValues[1] = 3;
        GameSave.load();
        assertEquals(3, GameSave.unlockedZones);
        assertEquals(0, Hud.hudValues[1]);
        assertEquals(70000, GameSave.bestScore);
        assertEquals("gjm-", GameSave.bestName);
    }

    @Test
    public void soundOffOrNoDeviceStaysQuiet() throws Exception {
        Emulator.setUp();
        Input.init(new CatalogueMidlet());
        Input.loadSounds(GameCanvas.soundNames, 23);
        Hud.hudValues[1] = 0;
        Input.play(0, 2);
        assertFalse(Input.isBusy());
    }
}
