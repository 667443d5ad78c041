/*
 * Loads numbered texts from /text.txt into a table, then picks one '|'-separated variant of a text
 * and replaces its %N placeholders with values from textParams. drawString draws with a small or
 * medium bold font in one of eight colours. formatNumber stores numbers as text in a four-slot
 * ring, and drawValue draws them later on the Graphics last passed to drawString, so it draws
 * nothing until drawString has run. Before load runs, every text id gives "".
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRenderer {
    // numbers shown inside texts: "%N" in a text stands for textParams[N]
    static int[] textParams = new int[32];
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * style & 7 picks one of these eight colours.
     */
    private static final int[] colours = {0xFFFFFF, 0xFFFF00, 0x00FF00, 0xFF4040, 0x40C0FF, 0xFF80FF, 0xC0C0C0, 0x000000};
    private static String[] texts = new String[0];
    /**
     * A ring of four formatted numbers; numberCount is the slot written last.
     */
    private static String[] numbers = new String[4];
    private static int numberCount;
    private static Graphics last;

    // reads /text.txt: one text a line, "id text", variants split by '|'
    static void load() {
        byte[] data = ResourceLoader.loadBytes("/text.txt");
        // Ids must be below 1024, and a larger id throws here.
        texts = new String[1024];
        int start = 0;
        // Running to data.length keeps a last line that has no newline; null data leaves every
        // text null.
        for (int i = 0; data != null && i <= data.length; i++) {
            if (i == data.length || data[i] == '\n') {
                String line = new String(data, start, i - start).trim();
                int space = line.indexOf(' ');
                // Lines with no space after the id are skipped; an id that is not a number throws.
                if (space > 0) {
                    texts[Integer.parseInt(line.substring(0, space))] = line.substring(space + 1);
                }
                start = i + 1;
            }
        }
    }

    // the text with its numbers filled in; arg picks a variant where the text has several
    static String getText(int id, int arg) {
        String text = id >= 0 && id < texts.length && texts[id] != null ? texts[id] : "";
        // For example, "a|b|c" with arg 1 becomes "b|c" here and "b" below; an arg past the last
        // variant keeps the last one.
        for (int i = 0; i < arg && text.indexOf('|') >= 0; i++) {
            text = text.substring(text.indexOf('|') + 1);
        }
        if (text.indexOf('|') >= 0) {
            text = text.substring(0, text.indexOf('|'));
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            int end = i + 1;
            // "%12x" with textParams[12] = 5 gives "5x"; a '%' with no digit after it is copied as
            // it is, and an index of 32 or more throws.
            while (text.charAt(i) == '%' && end < text.length() && Character.isDigit(text.charAt(end))) {
                end++;
            }
            if (end > i + 1) {
                sb.append(textParams[Integer.parseInt(text.substring(i + 1, end))]);
                i = end - 1;
            } else {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }

    static void drawText(Graphics g, int x, int y, int size, int style, int textId, int arg, int anchor) {
        drawString(g, getText(textId, arg), x, y, size, style, anchor);
    }

    static void drawString(Graphics g, String text, int x, int y, int size, int style, int anchor) {
        last = g;
        // Size 0 uses the small font and any other size uses the medium one.
        Font f = size == 0 ? font : Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        if ((anchor & Graphics.VCENTER) != 0) {
            // drawString does not accept VCENTER, so the text is moved up half a font height and
            // anchored at the top instead.
            y -= f.getHeight() >> 1;
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        g.setFont(f);
        g.setColor(colours[style & 7]);
        g.drawString(text, x, y, anchor);
    }

    // keeps a number as text and hands back its slot for drawValue
    static int formatNumber(int value, int radix, int flags) {
        // A fifth call overwrites the first slot, so a slot stays valid only for the next three
        // calls.
        numberCount = (numberCount + 1) & 3;
        numbers[numberCount] = Integer.toString(value, radix);
        return numberCount;
    }

    // draws a formatted number on the screen last drawn to
    static void drawValue(int x, int y, int size, Font f, int style, int number, int unused, int anchor) {
        if (last != null) {
            last.setFont(f);
            last.setColor(colours[style & 7]);
            last.drawString(numbers[number], x, y, anchor);
        }
    }
}
