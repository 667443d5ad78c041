/*
 * Keeps the saved progress in static fields and in a 14-byte record that mirrors them, kept in the
 * "pinball" record store through ResourceLoader. load copies the stored bytes over the record and
 * unpacks them into the fields and into the sound setting in Hud.hudValues[1]. save packs those
 * values back and writes the whole record. saveBest first puts the typed name into the record.
 * render draws the table board from unlockedZones and Game.levelIndex.
 */
import javax.microedition.lcdui.Graphics;

// the saved progress, one record: [0] tables unlocked, [1] sound setting, [2..5] best score, [6..13] its name
final class GameSave {
    static int unlockedZones = 1;
    static int bestScore;
    static String bestName = "";
    static final byte[] record = new byte[14];
    private static final String STORE = "pinball";

    static void load() {
        byte[] data = ResourceLoader.readRecord(STORE);
        if (data != null) {
            // A stored record shorter than 14 bytes overwrites only its prefix, and the rest keeps
            // what the array already held.
            System.arraycopy(data, 0, record, 0, MathUtil.min(data.length, record.length));
            unlockedZones = record[0];
            Hud.hudValues[1] = record[1];
            // Big-endian: bytes 0, 0, 4 and -46 give 1234, and each & 255 keeps a byte above 127
            // from being sign-extended.
            bestScore = (record[2] & 255) << 24 | (record[3] & 255) << 16 | (record[4] & 255) << 8 | record[5] & 255;
            int length = 0;
            // The name ends at the first zero byte, or after 8 bytes if none is zero.
            while (length < 8 && record[6 + length] != 0) {
                length++;
            }
            bestName = new String(record, 6, length);
        }
    }

    static void save() {
        // Bytes 6..13 are not written here, so they keep the name that load or saveBest last put
        // there.
        record[0] = (byte) unlockedZones;
        record[1] = (byte) Hud.hudValues[1];
        record[2] = (byte) (bestScore >> 24);
        record[3] = (byte) (bestScore >> 16);
        record[4] = (byte) (bestScore >> 8);
        record[5] = (byte) bestScore;
        ResourceLoader.writeRecord(STORE, record, record.length);
    }

    // the name just typed becomes the best score's
    static void saveBest(int score) {
        bestScore = score;
        int length = TextInput.copyTo(record, 6);
        // Zeroing the rest of the name bytes lets load's scan stop at the name's end.
        for (int i = 6 + length; i < record.length; i++) {
            record[i] = 0;
        }
        bestName = new String(record, 6, length);
        save();
    }

    // the table board: the tables, those unlocked, and the cursor on the one picked
    static void render(Graphics g) {
        g.setClip(0, 0, 240, 320);
        Stage.boardBackground.draw(g, 0, 0, 0, 0);
        Stage.sprites[1].draw(g, 0, 0, 0, 0);
        // Four rows, 64 pixels apart from y 60; rows at or past unlockedZones are drawn in style
        // 6.
        for (int i = 0; i < 4; i++) {
            TextRenderer.drawText(g, 128, 60 + 64 * i, 1, i < unlockedZones ? 0 : 6, 220 + i, 0, Graphics.HCENTER | Graphics.VCENTER);
        }
        // The cursor uses the same 60 + 64 * index as the rows, so it sits on the picked table.
        Stage.sprites[0].draw(g, 120, 60 + 64 * Game.levelIndex, 0, 0);
    }
}
