/*
 * Runs the whole program from one canvas. A background thread loops about every 50 ms. On each
 * pass it updates the active numbered screen and then repaints it synchronously. Key events,
 * visibility changes and slow frames move a shared static state machine between running, suspended
 * and wait-for-key states. Loading screens 0, 3 and 5 do one chunk of work per frame, counted by
 * stepCounter, and then hand over to screenAfterLoad. Screen 2 steps through three logo images,
 * screen 6 ticks Game, and screens 1, 4, 7 and 8 pass keys to Hud. setState and setScreen are the
 * only writers of state and screen; each clears Input.keyFlags and runs the entry action for the
 * new value.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas
extends BaseCanvas
implements Runnable {
    public static ProjectMain app;
    /**
     * Lifecycle state. 1 holds until the loop first runs, 2 is running, 3 is suspended, 5 is
     * resumed and waiting for a key, and 4 makes the loop quit the app.
     */
    private static int state;
    /**
     * Set by setState(1); paint draws nothing until then.
     */
    private static boolean started;
    /**
     * Logo shown by screen 2. It is -1 before the first logo, 0 to 2 for /logo0.png to /logo2.png,
     * and 3 ends the sequence.
     */
    private static int logoIndex;
    /**
     * Start time of the current logo, as truncated int milliseconds. Differences stay correct
     * across int wrap-around while they are under about 24 days.
     */
    private static int logoTime;
    private static Image logoImage;
    public static int screen;
    /**
     * Loading parameters set by setScreen. loadSteps is the number of work frames, loadKind is
     * passed to Hud.load, and screenAfterLoad is entered once stepCounter reaches loadSteps + 2.
     */
    private static int loadSteps;
    private static int loadKind;
    private static int screenAfterLoad;
    private static Thread thread;
    /**
     * Frame index of the loading sequence. setScreen starts it at -2, so one idle frame passes
     * before the reset work at 0. paint passes it to Hud.draw as progress.
     */
    private static int stepCounter;
    /**
     * A nonzero value seen by a loading frame restarts that load from -2. The reset at step 0
     * clears it before this check.
     */
    public static int pendingAction;
    /**
     * Hud.hudPhase at the last world render on screen 7. It starts at -1, so the first screen-7
     * frame always renders the world.
     */
    private static int lastHudPhase;
    /**
     * Taken at the end of the previous iteration, after its sleep. Now minus this value therefore
     * measures only the current update and paint.
     */
    private static long lastFrameTime;
    private static long fpsWindowStart;
    private static int frameCount;
    private static int fps;
    /**
     * True while paint runs. The loop spins without updating and paint refuses re-entry, so update
     * and drawing never overlap. It is volatile so both threads see changes.
     */
    private static volatile boolean painting;
    public static int selectedItem;
    /**
     * Counter advanced on screens 7 and 8; reset to 0 only when screen 8 follows loading screen 5.
     */
    private static int blinkCounter;
    /**
     * Held state of keys 1, 3, 5, 7 and 9, set in keyPressed and cleared in keyReleased.
     */
    public static boolean key1Down;
    public static boolean key5Down;
    public static boolean key3Down;
    public static boolean key7Down;
    public static boolean key9Down;
    public static boolean hidePanel;
    public static boolean showFps;
    public static boolean levelWon;
    /**
     * Set with pauseFlag by a successful suspend and cleared by resume. keyPressed checks it
     * before replaying the screen-6 sound.
     */
    private static boolean paused;
    public static boolean unusedFlag;
    public static boolean timeLimitOn;
    public static String unusedText;
    /**
     * Seconds allowed after Game.startTime while timeLimitOn is set; 0 or less disables the check.
     */
    public static int timeLimit = 0;
    public static boolean pauseFlag;
    /**
     * Holds 23 sound names, the count passed to each Input.loadSounds call. It is filled in the
     * static block.
     */
    public static final String[] soundNames;

    /**
     * Initializes Input, ResourceLoader and Hud before any screen logic runs. It then enters
     * loading screen 0 and state 1; state 1 sets started, which lets paint begin drawing.
     */
    public GameCanvas(ProjectMain projectMain) {
        GameCanvas.app = projectMain;
        Input.init(projectMain);
        ResourceLoader.init(projectMain);
        Hud.init(this);
        GameCanvas.setScreen(0);
        GameCanvas.setState(1);
    }

    /**
     * Creates and starts the loop thread only if none exists. It is synchronized with stopThread
     * so the null check and the assignment cannot interleave.
     */
    public final synchronized void startThread() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Clearing thread ends run after its current iteration, because run loops only while thread is
     * non-null. A later startThread can then create a new thread.
     */
    public final synchronized void stopThread() {
        thread = null;
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
        // Input records the release before the held flag for the key is cleared.
        Input.setKey(keyCode, false);
        switch (keyCode) {
            case KEY_NUM1: {
                key1Down = false;
                return;
            }
            case KEY_NUM3: {
                key3Down = false;
                return;
            }
            case KEY_NUM5: {
                key5Down = false;
                return;
            }
            case KEY_NUM7: {
                key7Down = false;
                return;
            }
            case KEY_NUM9: {
                key9Down = false;
                return;
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // In state 5 any key resumes the game and is not otherwise processed. If hudMode is not 2
        // and hudValues[1] is 2 or 3, sounds are reloaded first. Screen 4 then replays sound 0,
        // and screen 6 replays sound 1 + levelIndex.
        if (state == 5) {
            if (Hud.hudMode != 2) {
                if (screen == 4 && (Hud.hudValues[1] == 2 || Hud.hudValues[1] == 3)) {
                    Input.loadSounds(soundNames, 23);
                    Input.play(0, 2);
                } else if ((Hud.hudValues[1] == 2 || Hud.hudValues[1] == 3) && screen == 6 && Game.levelState != 7 && Game.levelState != 6 && !paused) {
                    Input.loadSounds(soundNames, 23);
                    Input.play(1 + Game.levelIndex, 2);
                }
            }
            GameCanvas.setState(2);
            return;
        }
        // Order matters. Input records the key, TextInput may consume it by rewriting keyFlags,
        // and only then does Game receive the raw key code.
        Input.setKey(keyCode, true);
        Input.keyFlags = TextInput.onKey(keyCode, Input.keyFlags);
        // Presses of 0 are counted only while Game.mode is nonzero.
        if (Game.mode != 0 && keyCode == KEY_NUM0) {
            ++Game.keyCount;
        }
        Game.onKey(keyCode);
        switch (keyCode) {
            case KEY_NUM1: {
                key1Down = true;
                return;
            }
            case KEY_NUM3: {
                key3Down = true;
                return;
            }
            case KEY_NUM5: {
                key5Down = true;
                return;
            }
            case KEY_NUM7: {
                key7Down = true;
                return;
            }
            case KEY_NUM9: {
                key9Down = true;
                return;
            }
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void hideNotify() {
        try {
            // Losing visibility suspends with reason 0. Exceptions are swallowed so the system
            // callback never fails.
            GameCanvas.suspend(0);
        } catch (Exception exception) {
        }
    }

    public final void showNotify() {
        // Resume uses the same reason 0. resume does nothing unless state is 3 and Input.resume
        // agrees.
        GameCanvas.resume(0);
    }

    /**
     * Each iteration promotes state 1 to 2, updates the active screen while running, quits on
     * state 4, paints synchronously, and then measures and paces the frame.
     */
    public final void run() {
        while (thread != null) {
            // Busy-waits while paint is in progress, so no update runs in the middle of a draw.
            if (painting) continue;
            if (state == 1) {
                GameCanvas.setState(2);
            }
            if (state == 2) {
                int nextScreen;
                // The poll result is passed to Hud.handleInput on the key-driven screens.
                boolean pollResult = Input.poll();
                screenUpdate : switch (screen) {
                    case 0: 
                    case 3: 
                    case 5: {
                        // stepCounter reaches 0 on the second frame after setScreen. Screens 3 and
                        // 5 unload assets (the argument says whether this is screen 5) and start
                        // the level. All three cases then fall through to clear the Hud panel.
                        if (++stepCounter == 0) {
                            switch (screen) {
                                case 3: 
                                case 5: {
                                    Stage.unloadAssets(screen == 5);
                                    Game.startLevel();
                                }
                                case 0: {
                                    Hud.clearPanel();
                                }
                            }
                            pendingAction = 0;
                        }
                        // A request that arrives mid-load restarts the sequence from -2.
                        if (pendingAction != 0) {
                            stepCounter = -2;
                            pendingAction = 0;
                            break;
                        }
                        // With loadSteps 12, work runs on steps 0 to 11 and steps 12 and 13 are
                        // idle. Step 14 resets selectedItem to -1 and enters screenAfterLoad.
                        if (stepCounter == loadSteps + 2) {
                            selectedItem = -1;
                            GameCanvas.setScreen(screenAfterLoad);
                            break;
                        }
                        if (stepCounter < 0 || stepCounter >= loadSteps) break;
                        // stepCounter >> 2 picks a block of four steps and stepCounter & 3 picks
                        // the sub-step. For example, step 9 gives block 2, sub-step 1, so screen 5
                        // calls Game.setUpTable(1) and then Hud.load(3, 1, ...). Block 0 loads
                        // stage phases for screen 5 only. Block 1 loads Hud data on screens 0 and
                        // 3, or builds the table on screen 5.
                        switch (stepCounter >> 2) {
                            case 0: {
                                switch (screen) {
                                    case 5: {
                                        Screen.clear();
                                        Stage.loadPhase(stepCounter & 3);
                                    }
                                }
                                break;
                            }
                            case 1: {
                                switch (screen) {
                                    case 0: 
                                    case 3: {
                                        Hud.load(loadKind, stepCounter & 3, selectedItem);
                                        break;
                                    }
                                    case 5: {
                                        Game.buildTable(stepCounter & 3);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 2: {
                                switch (screen) {
                                    case 5: {
                                        Game.setUpTable(stepCounter & 3);
                                        Hud.load(loadKind, stepCounter & 3, selectedItem);
                                        // Leaves the whole screen switch. Screens 0 and 3 do
                                        // nothing in block 2.
                                        break screenUpdate;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 1: 
                    case 4: {
                        Hud.handleInput(Input.keyFlags, pollResult);
                        // keyFlags are cleared once handed to Hud, so each key is handled once.
                        Input.keyFlags = 0;
                        break;
                    }
                    case 2: {
                        nextScreen = -1;
                        // Truncated int clock minus logoTime; the subtraction stays valid across
                        // wrap-around.
                        int elapsed = (int)System.currentTimeMillis() - logoTime;
                        if (logoIndex < 0) {
                            Hud.clearPanel();
                        }
                        // Advances when a logo has shown for more than 2000 ms, or at once after
                        // setScreen(2) sets logoIndex to -1. The old image is dropped and
                        // garbage-collected before the next one loads. Logos 0, 1 and 2 show in
                        // turn, and reaching 3 switches to screen 3.
                        if (elapsed > 2000 || logoIndex < 0) {
                            ++logoIndex;
                            logoImage = null;
                            System.gc();
                            if (logoIndex == 0) {
                                Input.play(22, 1);
                            }
                            if (logoIndex >= 3) {
                                nextScreen = 3;
                            } else {
                                logoImage = ResourceLoader.loadImage("/logo" + logoIndex + ".png");
                            }
                            logoTime = (int)System.currentTimeMillis();
                        }
                        if (nextScreen < 0) break;
                        GameCanvas.setScreen(nextScreen);
                        break;
                    }
                    case 6: {
                        // The check fires once more than timeLimit * 1000 ms have passed since
                        // Game.startTime; with 90 that is 90000 ms. Game.tick still runs in the
                        // same frame.
                        if (timeLimitOn && timeLimit > 0 && System.currentTimeMillis() - Game.startTime > timeLimit * 1000) {
                            Game.timeOut();
                        }
                        Game.tick();
                        break;
                    }
                    case 7: 
                    case 8: {
                        // While hudValues[1] is 2 or 3, the counter climbs from 0 to 15 once and
                        // then cycles 6 to 15, dropping back to 6 whenever it sits at 15.
                        if (Hud.hudValues[1] == 2 || Hud.hudValues[1] == 3) {
                            if (blinkCounter < 15) {
                                ++blinkCounter;
                            } else if (blinkCounter == 15) {
                                blinkCounter = 6;
                            }
                        }
                        // The time limit is checked here just as on screen 6.
                        if (timeLimitOn && timeLimit > 0 && System.currentTimeMillis() - Game.startTime > timeLimit * 1000) {
                            Game.timeOut();
                        }
                        Hud.handleInput(Input.keyFlags, pollResult);
                        Input.keyFlags = 0;
                        break;
                    }
                }
            }
            // State 4 closes the app and ends this loop.
            if (state == 4) {
                app.quit();
                this.stopThread();
            }
            this.repaint();
            // serviceRepaints blocks until paint finishes, so frameTime below covers both update
            // and drawing.
            this.serviceRepaints();
            long frameTime = System.currentTimeMillis() - lastFrameTime;
            // A frame that takes over 2.5 s suspends with reason 2.
            if (frameTime > 2500L) {
                GameCanvas.suspend(2);
            }
            // fps holds the frame count of the last full one-second window.
            if (System.currentTimeMillis() - fpsWindowStart >= 1000L) {
                fps = frameCount;
                frameCount = 0;
                fpsWindowStart = System.currentTimeMillis();
            }
            ++frameCount;
            // Screen 6 sleeps only the remainder of 50 ms, with a minimum of 1. For example, 30 ms
            // of work sleeps 20 and 70 ms sleeps 1. Other screens always sleep 50 ms.
            long delay = screen == 6 ? 50L - frameTime : 50L;
            if (delay < 1L) {
                delay = 1L;
            }
            try {
                Thread.yield();
                if (delay > 0L) {
                    Thread.sleep(delay);
                }
            } catch (Exception exception) {
            }
            lastFrameTime = System.currentTimeMillis();
        }
    }

    public final void paint(Graphics graphics) {
        // landscape: ask the player to rotate the device
        if (this.getWidth() > 300) {
            // Runs suspend(0) and then resume(0); when Input allows both, a running game lands in
            // state 5, waiting for a key. It then draws the message and requests another repaint,
            // so this repeats on every paint while the width stays over 300.
            try {
                GameCanvas.suspend(0);
            } catch (Exception exception) {
            }
            GameCanvas.resume(0);
            graphics.setColor(0);
            graphics.setClip(0, 0, 320, 240);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("Please Play in Portrait Mode", this.getWidth() >> 1, this.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
            this.repaint();
            return;
        }
        if (started) {
            // A hidden canvas suspends with reason 3. Being shown again while state is 3 resumes
            // with reason 3.
            if (!this.isShown()) {
                GameCanvas.suspend(3);
            } else if (state == 3) {
                GameCanvas.resume(3);
            }
            // Guards against re-entry. The flag is cleared at the end, which releases the loop
            // thread.
            if (painting) return;
            painting = true;
            switch (state) {
                // State 5 draws a black screen with a Hud text chosen by hudMode: 9 for mode 2
                // (except on logo screen 2), 39 for mode 3 and 41 for mode 1. No text is drawn
                // when hidePanel is set, and drawing errors are swallowed.
                case 5: {
                    graphics.setColor(0);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.fillRect(0, 0, 240, 320);
                    int textId = -1;
                    if (Hud.hudMode == 2) {
                        if (screen != 2) {
                            textId = 9;
                        }
                    } else if (Hud.hudMode == 3) {
                        textId = 39;
                    } else if (Hud.hudMode == 1) {
                        textId = 41;
                    }
                    try {
                        if (textId < 0) break;
                        if (hidePanel) break;
                        Hud.drawText(graphics, 120, 160, 0, 0, textId, 0, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    } catch (Exception exception) {
                        break;
                    }
                }
                default: {
                    // Any state other than 2 and 5 just clears the screen to black.
                    graphics.setColor(0);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                }
                case 2: {
                    switch (screen) {
                        case 0: 
                        case 3: 
                        case 5: {
                            // Loading screens draw their progress from stepCounter out of
                            // loadSteps.
                            Hud.draw(graphics, stepCounter, loadSteps);
                            break;
                        }
                        case 7: {
                            // Screen 7 redraws the world only when hudPhase changed since the last
                            // redraw or Hud.pending is positive. It overlays the stage HUD unless
                            // hudPhase is 1, then falls through to Hud.draw.
                            if (Hud.hudPhase != lastHudPhase || Hud.pending > 0) {
                                lastHudPhase = Hud.hudPhase;
                                Stage.renderWorld(graphics);
                            }
                            if (Hud.hudPhase != 1) {
                                Stage.renderHud(graphics);
                            }
                        }
                        case 1: 
                        case 4: 
                        case 8: {
                            Hud.draw(graphics);
                            break;
                        }
                        case 2: {
                            // Logo 2 is drawn on black, the others on white.
                            if (logoIndex == 2) {
                                graphics.setGrayScale(0);
                            } else {
                                graphics.setGrayScale(255);
                            }
                            graphics.fillRect(0, 0, 240, 320);
                            if (logoImage == null) break;
                            graphics.drawImage(logoImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                        }
                        case 6: {
                            Stage.renderWorld(graphics);
                            break;
                        }
                    }
                    // FPS readout in a 48x16 black box at the top left, shown only in state 2.
                    if (showFps) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, 48, 16);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString("" + fps + " fps", 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                }
            }
            painting = false;
        }
    }

    public static void setState(int newState) {
        // Clears keyFlags so a key read in the old state does not carry over, then runs the entry
        // action for the new state.
        Input.keyFlags = 0;
        int previousState = state;
        state = newState;
        switch (newState) {
            case 2: {
                // Returning to screen 2 from state 3 or 5 steps logoIndex back one and restarts
                // its timer, so the loop reaches the same logo again after 2000 ms. If it lands on
                // 0, the logo sound replays here. If it was already 0, it becomes -1 and the loop
                // advances at once.
                if (previousState != 3 && previousState != 5 || screen != 2) break;
                if (logoIndex >= 0) {
                    --logoIndex;
                    logoTime = (int)System.currentTimeMillis();
                }
                if (logoIndex != 0) return;
                Input.play(22, 1);
                return;
            }
            case 1: {
                started = true;
                return;
            }
            case 3: {
                // Suspending on screen 6 switches to screen 7 unless levelState is 7.
                if (screen != 6 || Game.levelState == 7) return;
                GameCanvas.setScreen(7);
                return;
            }
        }
    }

    public static void setScreen(int newScreen) {
        // Clears keyFlags, then runs the entry action for the new screen. previousScreen is read
        // only when entering screen 8.
        Input.keyFlags = 0;
        int previousScreen = screen;
        screen = newScreen;
        switch (newScreen) {
            case 0: {
                // Loading screens 0, 3 and 5 all run 12 steps starting from -2. They differ only
                // in loadKind and in the screen that follows.
                stepCounter = -2;
                loadKind = 2;
                loadSteps = 12;
                screenAfterLoad = 1;
                return;
            }
            case 1: {
                Input.loadSounds(soundNames, 23);
                return;
            }
            case 2: {
                logoIndex = -1;
                logoImage = null;
                return;
            }
            case 3: {
                Input.clearKeys();
                stepCounter = -2;
                loadKind = 1;
                loadSteps = 12;
                screenAfterLoad = 4;
                return;
            }
            case 5: {
                Input.clearKeys();
                stepCounter = -2;
                loadKind = 3;
                loadSteps = 12;
                // Screen 6 follows when Game.isTitleMode or Game.restarted is set; otherwise
                // screen 8 follows.
                screenAfterLoad = !Game.isTitleMode && !Game.restarted ? 8 : 6;
                return;
            }
            case 6: {
                // Entering screen 6 with levelState 3 plays sound 1 + levelIndex when hudValues[1]
                // is 2 or 3 and Input is not busy.
                if (Game.levelState == 3 && (Hud.hudValues[1] == 2 || Hud.hudValues[1] == 3) && !Input.isBusy()) {
                    Input.play(1 + Game.levelIndex, 2);
                }
                return;
            }
            case 7: {
                Input.clearKeys();
                Game.pause();
                Hud.setPanel(0);
                return;
            }
            case 8: {
                // blinkCounter restarts only when coming from loading screen 5.
                if (previousScreen == 5) {
                    blinkCounter = 0;
                }
                Hud.setPanel(3);
                return;
            }
        }
    }

    public static void suspend(int reason) {
        // Only state 2 can be suspended, and only when Input.pause(reason) returns true. Callers
        // pass reason 0 for visibility and landscape paint, 2 for a slow frame and 3 for a hidden
        // canvas.
        if (state == 2 && Input.pause(reason)) {
            GameCanvas.setState(3);
            pauseFlag = paused = true;
        }
    }

    public static void resume(int reason) {
        // Acts only from state 3 and only when Input.resume(reason) returns true. Screen 0 simply
        // continues. Screens 2, 3 and 5 restart their counter from -2, set levelWon, reload sounds
        // and run. Every other screen goes to state 5 to wait for a key.
        if (state == 3 && Input.resume(reason)) {
            if (screen == 0) {
                GameCanvas.setState(2);
            } else if (screen == 3 || screen == 5 || screen == 2) {
                stepCounter = -2;
                levelWon = true;
                GameCanvas.setState(2);
                Input.loadSounds(soundNames, 23);
            } else {
                GameCanvas.setState(5);
            }
            pauseFlag = paused = false;
        }
    }

    static {
        // selectedItem starts at -1, the same value each load leaves behind.
        selectedItem = -1;
        lastHudPhase = -1;
        soundNames = new String[]{"title_screen_v4", "toxic_caves", "lava_powerhouse", "machine", "showdown_v2", "chaos_emerald", "ring3", "good_event_2", "jump", "good_event_3", "good_event_1", "game_over", "bad_event1", "bad_event2", "droptags", "bump", "destroy", "spindash_1", "spindash_2", "warp", "alarm", "power_chamber", "logo"};
    }
}
