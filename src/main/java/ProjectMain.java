/*
 * The MIDlet entry point. The first startApp creates the canvas and later ones resume it; each
 * time the canvas is shown and its thread started. pauseApp suspends the game, and destroyApp
 * stops the sound.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class ProjectMain extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        } else {
            GameCanvas.resume(1);
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startThread();
    }

    protected void pauseApp() {
        GameCanvas.suspend(1);
    }

    protected void destroyApp(boolean unconditional) {
        Input.stopAll();
    }

    // called by GameCanvas when the player quits: ends the MIDlet
    void quit() {
        // Sound is stopped before the host is told the MIDlet has ended.
        destroyApp(true);
        notifyDestroyed();
    }
}
