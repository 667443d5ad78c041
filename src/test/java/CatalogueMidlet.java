import javax.microedition.midlet.MIDlet;

// a MIDlet whose class is loaded beside a test's own resources (ResourceLoaderTest)
public class CatalogueMidlet extends MIDlet {
    /**
     * These do nothing; the tests only need the instance and its class.
     */
    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
