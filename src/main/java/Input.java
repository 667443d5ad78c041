/*
 * Turns key codes into two bitmasks for the game, and plays the sounds. setKey adds press bits to
 * keyFlags only on key down, and sets or clears held bits in keyMask. loadSounds builds one Player
 * for each .wav found beside the MIDlet's class, so init must come first. play starts a sound only
 * when Hud.hudValues[1] allows it, and stopAll halts them all.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

final class Input {
    // key presses since the last read: 1 clear, 2 up, 4 down, 8 left, 16 right, 32 soft key, 64 fire
    static int keyFlags;
    // keys held down: 1 up, 2 down, 4 left, 8 right, 16 fire
    static int keyMask;
    private static MIDlet app;
    private static Player[] players;
    /**
     * Index of the sound playing as music, or -1 when none is.
     */
    private static int music = -1;

    static void init(MIDlet midlet) {
        app = midlet;
    }

    static void setKey(int keyCode, boolean down) {
        int press = 0;
        int held = 0;
        switch (keyCode) {
            case -8: press = 1; break;
            // The arrow codes and the number keys 2, 4, 5, 6 and 8 set the same bits.
            case -1: case Canvas.KEY_NUM2: press = 2; held = 1; break;
            case -2: case Canvas.KEY_NUM8: press = 4; held = 2; break;
            case -3: case Canvas.KEY_NUM4: press = 8; held = 4; break;
            case -4: case Canvas.KEY_NUM6: press = 16; held = 8; break;
            // Soft keys, like code -8, set a press bit but no held bit.
            case -6: case -7: press = 32; break;
            case -5: case Canvas.KEY_NUM5: press = 64; held = 16; break;
        }
        if (down) {
            keyFlags |= press;
            keyMask |= held;
        } else {
            // A release only clears the held bit; press bits stay until clearKeys or a reader
            // clears them.
            keyMask &= ~held;
        }
    }

    // true while a key is held
    static boolean poll() {
        return keyMask != 0;
    }

    static void clearKeys() {
        keyFlags = 0;
        keyMask = 0;
    }

    // creates a player for each sound; a machine without audio leaves them null
    static void loadSounds(String[] names, int count) {
        // The old players are stopped and closed before the array is replaced.
        stopAll();
        for (int i = 0; players != null && i < players.length; i++) {
            try {
                players[i].close();
            } catch (Throwable e) {
            }
        }
        players = new Player[count];
        for (int i = 0; i < count; i++) {
            try {
                // Name n is read as "/n.wav" from the MIDlet class's resources.
                players[i] = Manager.createPlayer(app.getClass().getResourceAsStream("/" + names[i] + ".wav"), "audio/x-wav");
                players[i].realize();
            } catch (Throwable e) {
                try {
                    // If createPlayer failed, the slot is still null, and the close that throws is
                    // caught.
                    players[i].close();
                } catch (Throwable e2) {
                }
                players[i] = null;
            }
        }
    }

    // mode 2 loops the sound as music, mode 1 plays it once
    static void play(int index, int mode) {
        // Effects need bit 1 and music bit 2: with hudValues[1] at 2, only music plays.
        if ((Hud.hudValues[1] & (mode == 2 ? 2 : 1)) == 0 || players == null || players[index] == null) {
            return;
        }
        try {
            if (mode == 2) {
                // Starting music stops every other player, effects included.
                stopAll();
                music = index;
            }
            // The player is rewound so a sound that is already playing starts again from its
            // beginning.
            players[index].stop();
            players[index].setMediaTime(0);
            players[index].setLoopCount(mode == 2 ? -1 : 1);
            players[index].start();
        } catch (Throwable e) {
        }
    }

    static boolean isBusy() {
        return music >= 0 && players != null && players[music] != null && players[music].getState() == Player.STARTED;
    }

    static void stopAll() {
        music = -1;
        for (int i = 0; players != null && i < players.length; i++) {
            try {
                players[i].stop();
            } catch (Throwable e) {
            }
        }
    }

    // a pause from the system stops the sound
    static boolean pause(int reason) {
        stopAll();
        return true;
    }

    static boolean resume(int reason) {
        // Keys pressed or held before the pause are dropped, so they are not acted on after it.
        clearKeys();
        return true;
    }
}
