import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a sheet of frames: a .png is one frame; a .spr is, little-endian, a 16-bit frame count,
// six 16-bit values a frame (x, y, width, height in the sheet, x and y offset from the anchor)
// and then the sheet's PNG
final class Sprite {
    private Image image;
    private short[] frames;

    static Sprite load(String name) {
        Sprite sprite = new Sprite();
        if (name.endsWith(".png")) {
            sprite.image = ResourceLoader.loadImage(name);
            sprite.frames = new short[]{0, 0, (short) sprite.image.getWidth(), (short) sprite.image.getHeight(), 0, 0};
        } else {
            byte[] data = ResourceLoader.loadBytes(name);
            sprite.frames = new short[(data[0] & 255 | (data[1] & 255) << 8) * 6];
            for (int i = 0; i < sprite.frames.length; i++) {
                sprite.frames[i] = (short) (data[2 + 2 * i] & 255 | (data[3 + 2 * i] & 255) << 8);
            }
            int start = 2 + 2 * sprite.frames.length;
            sprite.image = Image.createImage(data, start, data.length - start);
        }
        return sprite;
    }

    void release() {
        image = null;
        frames = null;
    }

    // frames past the sheet's last wrap round to its first
    private int row(int frame) {
        return frame % (frames.length / 6) * 6;
    }

    void draw(Graphics g, int x, int y, int frame, int flags) {
        int r = row(frame);
        g.drawRegion(image, frames[r], frames[r + 1], frames[r + 2], frames[r + 3], 0,
                x + frames[r + 4], y + frames[r + 5], Graphics.TOP | Graphics.LEFT);
    }

    int getFrameWidth(int frame) {
        return frames[row(frame) + 2];
    }

    int getFrameHeight(int frame) {
        return frames[row(frame) + 3];
    }
}
