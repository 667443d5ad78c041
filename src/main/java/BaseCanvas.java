/*
 * Abstract canvas whose only constructor puts every subclass into full-screen mode.
 */
import javax.microedition.lcdui.Canvas;

abstract class BaseCanvas extends Canvas {
    BaseCanvas() {
        setFullScreenMode(true);
    }
}
