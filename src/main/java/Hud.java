/*
 * Runs the menus and panels as a title text id, a list of item text ids and a cursor: handleInput
 * moves the cursor and acts on the item under it, and draw renders them. load fills them at fixed
 * phases of a screen's loading, and setPanel picks one of the in-game panels. A chosen item
 * switches screens through GameCanvas, saves through GameSave or flips the sound bits in
 * hudValues[1], the array shared with TextRenderer.textParams and read by Input.play. The
 * two-argument draw shows the loading bar.
 */
import javax.microedition.lcdui.Graphics;

final class Hud {
    // [1] sound: bit 1 effects, bit 2 music; [20] the countdown a dialog shows (text 35)
    static int[] hudValues = TextRenderer.textParams;
    static int hudMode;
    static int hudPhase;
    /**
     * Set to 2 by setPanel and refresh, and counted down once per overlay draw on screen 7.
     */
    static int pending;
    /**
     * -1 means no panel; setPanel sets 0 to 3.
     */
    private static int panel = -1;
    private static int cursor;
    private static int[] items = new int[0];
    private static int title = -1;

    // sound is on until the player or the save says otherwise
    static void init(GameCanvas gameCanvas) {
        hudValues[1] = 3;
    }

    // forgets the panel on screen before a load
    static void clearPanel() {
        panel = -1;
        items = new int[0];
        title = -1;
        cursor = 0;
    }

    // loads what the screen after a load needs: 2 boot, 1 main menu, 3 a table
    static void load(int kind, int phase, int item) {
        if (kind == 2 && phase == 0) {
            TextRenderer.load();
        } else if (kind == 2 && phase == 1) {
            GameSave.load();
        } else if (kind == 2 && phase == 3) {
            hudMode = 1;
            title = 50;
            items = new int[]{51, 52};
            // The cursor starts on 51 when any sound bit is set, otherwise on 52.
            cursor = hudValues[1] != 0 ? 0 : 1;
        } else if (kind == 1 && phase == 3) {
            mainMenu();
            // Sound 0 starts as looping music on the main menu.
            Input.play(0, 2);
        } else if (kind == 3 && phase == 3) {
            clearPanel();
        }
    }

    private static void mainMenu() {
        title = 64;
        // The middle item reads 61 while any sound bit is set and 62 while none is, so its label
        // follows hudValues[1].
        items = new int[]{60, hudValues[1] != 0 ? 61 : 62, 63};
    }

    static void setPanel(int p) {
        panel = p;
        hudPhase = p;
        pending = 2;
        cursor = 0;
        // Titles: panel 3 gives 80, 1 gives 90, 2 gives 92, and 0 has none.
        title = p == 3 ? 80 : p == 1 ? 90 : p == 2 ? 92 : -1;
        // Panel 0 gets four items, panels 1 and 2 one each, and any other value, 3 included, gets
        // 81.
        items = p == 0 ? new int[]{70, 71, 72, 63} : p == 1 ? new int[]{91} : p == 2 ? new int[]{93} : new int[]{81};
        if (p == 2) {
            // Panel 2 is the name entry, and its limit of 8 matches the 8 name bytes in the save
            // record.
            TextInput.reset(1, 8);
        }
    }

    static void refresh() {
        pending = 2;
    }

    static void handleInput(int keyFlags, boolean polled) {
        TextInput.tick();
        // Up wraps: with 3 items, cursor 0 becomes (0 + 3 - 1) % 3 = 2.
        if ((keyFlags & 2) != 0) {
            cursor = (cursor + items.length - 1) % items.length;
        }
        if ((keyFlags & 4) != 0) {
            cursor = (cursor + 1) % items.length;
        }
        // Only fire chooses an item; up and down only move the cursor.
        if ((keyFlags & 64) == 0) {
            return;
        }
        switch (items[cursor]) {
            case 51:
            case 52:
                // 51 sets both sound bits (3), and 52 clears both (0).
                hudValues[1] = items[cursor] == 51 ? 3 : 0;
                GameSave.save();
                GameCanvas.setScreen(2);
                break;
            case 60:
                Game.isTitleMode = true;
                GameCanvas.setScreen(5);
                break;
            case 61:
            case 62:
                // XOR with 3 flips both bits: 3 becomes 0 and 0 becomes 3.
                hudValues[1] ^= 3;
                GameSave.save();
                mainMenu();
                // Sound is stopped, then music is asked for, so it only starts again if the music
                // bit is now set.
                Input.stopAll();
                Input.play(0, 2);
                break;
            case 63:
                GameCanvas.setState(4);
                break;
            case 70:
            case 81:
                GameCanvas.setScreen(6);
                break;
            case 71:
                Game.restarted = true;
                GameCanvas.setScreen(5);
                break;
            case 91:
                // A score above the best opens the name panel; otherwise the case falls through to
                // 72.
                if (Game.playerStats[17] > GameSave.bestScore) {
                    setPanel(2);
                    break;
                }
            case 72:
                GameCanvas.setScreen(3);
                break;
            case 93:
                GameSave.saveBest(Game.playerStats[17]);
                TextInput.reset(0, 0);
                GameCanvas.setScreen(3);
                break;
        }
    }

    // the loading screen: a bar that fills as the steps go by
    static void draw(Graphics g, int step, int steps) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.drawRect(40, 200, 160, 8);
        // The width is clamped to 0..steps: step 3 of 8 gives 160 * 3 / 8 = 60 pixels.
        g.fillRect(40, 200, 160 * MathUtil.max(0, MathUtil.min(step, steps)) / steps, 8);
        TextRenderer.drawText(g, 120, 180, 0, 0, 2, 0, Graphics.HCENTER | Graphics.VCENTER);
    }

    // the panel or menu of the screen
    static void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // On screen 7, outside phase 1, the panel is a box over the table, 40 pixels plus 24 per
        // item tall; otherwise the whole screen is cleared.
        if (GameCanvas.screen == 7 && hudPhase != 1) {
            if (pending > 0) {
                pending--;
            }
            g.setColor(0);
            g.fillRect(30, 110, 180, 40 + 24 * items.length);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        if (title >= 0) {
            TextRenderer.drawText(g, 120, 100, 1, 1, title, 0, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (GameCanvas.screen == 4) {
            // Text 65 takes the best score from textParams[27].
            TextRenderer.textParams[27] = GameSave.bestScore;
            TextRenderer.drawText(g, 120, 124, 0, 0, 65, 0, Graphics.HCENTER | Graphics.VCENTER);
            TextRenderer.drawString(g, GameSave.bestName, 120, 140, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (panel == 2) {
            // The name being typed is copied into a new 8-byte buffer each frame and cut at its
            // first zero.
            byte[] name = new byte[8];
            TextInput.copyTo(name, 0);
            int length = 0;
            while (length < 8 && name[length] != 0) {
                length++;
            }
            TextRenderer.drawString(g, new String(name, 0, length), 120, 130, 1, 0, Graphics.HCENTER | Graphics.VCENTER);
        }
        for (int i = 0; i < items.length; i++) {
            TextRenderer.drawText(g, 120, 160 + 24 * i, 1, i == cursor ? 1 : 0, items[i], 0, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    // the "press a key" line shown after an interruption
    static void drawText(Graphics g, int x, int y, int size, int style, int textId, int arg, int anchor) {
        TextRenderer.drawText(g, x, y, size, style, textId, arg, anchor);
    }
}
