/*
 * Builds a short text in a static char buffer from numeric keys. Depending on the mode, it either
 * appends the digit itself or cycles through letters while the same key repeats. A letter being
 * cycled is shown at buffer[length] without advancing length. It is committed by a different key,
 * the * or -5 key, or a 1 second pause. Otherwise buffer[length] holds a '-' cursor. reset sets
 * the mode and maxLength and must come first. onKey consumes key flags while input is enabled, and
 * tick handles the timeout and the cursor blink.
 */
import javax.microedition.lcdui.Canvas;

final class TextInput {
    /**
     * Holds the text plus the cursor. Cursor writes reach buffer[maxLength], so maxLength must be
     * at most 42.
     */
    private static char[] buffer = new char[43];
    private static int length;
    private static int maxLength;
    private static boolean enabled;
    private static boolean multiTap;
    private static int blinkTime = (int)System.currentTimeMillis();
    private static boolean cursorOn = true;
    /**
     * Key being cycled (0 to 9), or -1 when no letter is pending. charIndex is the position within
     * that key's keyTable entry.
     */
    private static int keyIndex;
    private static int charIndex;
    private static int lastKey;
    private static int lastKeyTime;
    // '$' marks the end of each key's characters
    private static String[] keyTable = new String[] {" $", ".@-1$", "abc2$", "def3$", "ghi4$", "jkl5$", "mno6$", "pqrs7$", "tuv8$", "wxyz9$"};

    /**
     * Mode 0 disables input, 1 cycles letters and 2 appends digits. Any other mode keeps the
     * previous settings.
     */
    public static void reset(int mode, int maxLen) {
        buffer[0] = '-';
        for (int i = 1; i < buffer.length; i++) {
            buffer[i] = 0;
        }
        length = 0;
        keyIndex = -1;
        charIndex = 0;
        lastKey = -1;
        maxLength = maxLen;
        switch (mode) {
            case 0:
                enabled = false;
                break;
            case 1:
                enabled = true;
                multiTap = false;
                break;
            case 2:
                enabled = true;
                multiTap = true;
                break;
        }
        blinkTime = (int)System.currentTimeMillis();
    }

    /**
     * Commits a pending letter once 1000 ms have passed since the last key, and places the cursor
     * after it. Toggles cursorOn every 500 ms and returns whether input is enabled.
     */
    public static boolean tick() {
        if (enabled) {
            int elapsed = (int)System.currentTimeMillis() - lastKeyTime;
            if (keyIndex >= 0 && elapsed > 1000) {
                append(keyTable[keyIndex].charAt(charIndex), true);
                buffer[length] = '-';
            }
        }
        if ((int)System.currentTimeMillis() - blinkTime >= 500) {
            cursorOn = !cursorOn;
            blinkTime = (int)System.currentTimeMillis();
        }
        return enabled;
    }

    /**
     * Writes maxLength chars (text, cursor and zeros) as bytes, keeping only the low 8 bits of
     * each. Returns the committed length.
     */
    public static int copyTo(byte[] out, int offset) {
        int written = length;
        for (int i = 0; i < maxLength; i++) {
            out[offset + i] = (byte)buffer[i];
        }
        return written;
    }

    public static int onKey(int keyCode, int flags) {
        if (enabled) {
            // Digit keys are always consumed; flags becomes 0.
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                lastKeyTime = (int)System.currentTimeMillis();
                if (multiTap) {
                    System.out.println("into input= jdoe1----------->" + keyCode);
                    // The digit key codes equal their characters, so KEY_NUM5 appends '5'.
                    append((char)keyCode, true);
                } else {
                    System.out.println("into input= jdoe2----------->" + keyCode);
                    // A different key commits the previous key's pending letter and starts at its
                    // first character. The same key steps on, wrapping at '$'. For example, four
                    // presses of 2 show a, b, c and 2, and a fifth shows a again.
                    if (lastKey != keyCode) {
                        System.out.println("into input= jdoe3----------->" + lastKey);
                        if (keyIndex >= 0) {
                            append(keyTable[keyIndex].charAt(charIndex), true);
                        }
                        keyIndex = keyCode - Canvas.KEY_NUM0;
                        charIndex = 0;
                    } else {
                        System.out.println("into input= jdoe4----------->" + charIndex);
                        charIndex++;
                        if (keyTable[keyIndex].charAt(charIndex) == '$') {
                            charIndex = 0;
                        }
                    }
                    // Shown at buffer[length] without advancing length.
                    append(keyTable[keyIndex].charAt(charIndex), false);
                    lastKey = keyCode;
                }
                flags = 0;
            } else {
                System.out.println("into input= jdoe5----------->");
                // * and Return keep the pending letter
                if ((keyCode == Canvas.KEY_STAR || keyCode == -5) && keyIndex >= 0) {
                    append(keyTable[keyIndex].charAt(charIndex), true);
                }
                // * then inserts '-' as a committed character.
                if (keyCode == Canvas.KEY_STAR) {
                    append('-', true);
                    flags = 0;
                }
                // With flag 1 and some text, the last character is removed if no pending letter is
                // shown; otherwise only the pending letter is dropped. For example, with "ab" and
                // the cursor at 2, length becomes 1 and the buffer reads "a-".
                if (flags == 1 && length > 0) {
                    if (buffer[length] == 0 || buffer[length] == '-') {
                        length--;
                    }
                    buffer[length] = '-';
                    buffer[length + 1] = 0;
                    lastKey = -1;
                    keyIndex = -1;
                    charIndex = 0;
                    flags = 0;
                } else if (flags == 1 && length == 0) {
                    buffer[length] = '-';
                    lastKey = -1;
                    keyIndex = -1;
                    charIndex = 0;
                    flags = 0;
                }
            }
            // While input is enabled, the -5 key adds bit 64 to the returned flags.
            if (keyCode == -5) {
                flags |= 64;
            }
        }
        return flags;
    }

    private static void append(char ch, boolean finish) {
        // Characters are dropped once length reaches maxLength. finish advances length and clears
        // the pending key, so the next press of the same key starts a new letter.
        if (length >= maxLength) {
            return;
        }
        buffer[length] = ch;
        if (finish) {
            System.out.println("into input= jdoe5----------->" + ch);
            length++;
            keyIndex = -1;
            charIndex = 0;
            lastKey = -1;
        }
    }
}
