import javax.microedition.lcdui.Graphics;

// the saved progress, one record: unlocked tables, sound setting, best score (4 bytes) and its name
final class GameSave {
    static int unlockedZones = 1;
    static int bestScore;
    static String bestName = "";
    private static final String STORE = "pinball";

    static void load() {
        byte[] data = ResourceLoader.readRecord(STORE);
        if (data != null && data.length >= 6) {
            unlockedZones = data[0];
            Hud.hudValues[1] = data[1];
            bestScore = (data[2] & 255) << 24 | (data[3] & 255) << 16 | (data[4] & 255) << 8 | data[5] & 255;
            bestName = new String(data, 6, data.length - 6);
        }
    }

    static void save() {
        byte[] name = bestName.getBytes();
        byte[] data = new byte[6 + name.length];
        data[0] = (byte) unlockedZones;
        data[1] = (byte) Hud.hudValues[1];
        data[2] = (byte) (bestScore >> 24);
        data[3] = (byte) (bestScore >> 16);
        data[4] = (byte) (bestScore >> 8);
        data[5] = (byte) bestScore;
        System.arraycopy(name, 0, data, 6, name.length);
        ResourceLoader.writeRecord(STORE, data, data.length);
    }

    // the table board: the tables, those unlocked, and the cursor on the one picked
    static void render(Graphics g) {
        g.setClip(0, 0, 240, 320);
        Stage.buttonTable.draw(g, 0, 0, 0, 0);
        Stage.sprites[1].draw(g, 0, 0, 0, 0);
        for (int i = 0; i < 4; i++) {
            TextRenderer.drawText(g, 128, 60 + 64 * i, 1, i < unlockedZones ? 0 : 6, 220 + i, 0, Graphics.HCENTER | Graphics.VCENTER);
        }
        Stage.sprites[0].draw(g, 120, 60 + 64 * Game.levelIndex, 0, 0);
    }
}
