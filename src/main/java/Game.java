import javax.microedition.lcdui.Canvas;

// the pinball engine: table data, sprites and animations, the ball, flippers, scripts and scores
final class Game {
    // the phase of the table: 0 play, 3 the board, 6 between balls, 7 the result screen
    static int levelState;
    static int levelIndex;
    static boolean isTitleMode;
    static boolean restarted;
    static long startTime;
    static int mode;
    static int keyCount;

    // what Stage draws: [layer][i] = {x, y, frame, tileInfo row}
    static short[][][] objects = new short[5][128][4];
    static int[] objectCounts = new int[5];
    // [17] score, [18] balls left
    static int[] playerStats = new int[19];
    // [4] slide 200..0, [9] text, [10] its variant, [11] colour (<0 hidden); null shows the score
    static int[] bannerState;
    static int shakeTimer;
    static int minCameraX;
    static int debugMode;
    static int debugCounter;
    static int debugX;
    static int debugY;

    // the ball: [0],[1] 16.16 position, [2],[3] 16.16 velocity, [4] heading, [8],[9] pixels,
    // [11] hold bits (1 resting, 2 scripted, 4 held), [12] state, [15] its sprite, [16] progress
    static int[] playerState = new int[17];
    /**
     * Adds 0.25 px per frame to the downward speed each frame (16384 of 65536).
     */
    static int gravityDelta = 16384;
    static short[] groundObject;
    static boolean inWater;
    static boolean inBase;
    static Object inputAction;

    // the object grid: 16x16 cells of 128 px, each an offset to a count and that many object ids
    static short[] geoIndexGrid;
    static short[] queue;
    static int queueCount;
    static short[] collidables;
    static int collidableCount;
    static short[] extraIndices;
    static int extraCount;
    static short[][] platforms = new short[8][3];
    static short[] grabbedEntity;

    // scripts' state
    static int stageId;
    static int stageIdPrev = -1;
    static int[] progress = new int[64];
    static int[] flags = new int[4];
    static int eventType;
    static int eventPhase;
    static int stateTimer;
    static int messageDelay;
    static int actionDelay;
    static int pauseTimer;
    static int hintCount;
    static int cageCount;
    static int ratchetCount;
    static int chestCount;
    static int goalCount;
    static int chime;
    static int timerFlag;
    static boolean stopHit;
    static boolean firePressed;
    static boolean topFlipperKeyPressed;
    static boolean bottomFlipperKeyPressed;
    static boolean anyKeyHeld;
    static boolean leftFlipperHeld;
    static boolean rightFlipperHeld;
    static boolean actionTriggered;
    static int actionTarget;
    // a 100-step fly-away arc and the heading of each cannon direction
    static int[] arcX = new int[100];
    static int[] arcY = new int[100];
    static int[] cannonHeadings = {0, 224, 192, 160, 128, 0, 208, 176, 0};

    // the table: defs[id] and items[id] are object id's definition and state, sprites the pool
    private static short[][] defs;
    private static short[][] items;
    private static short[][] sprites;
    private static boolean[] used;
    // the frame in which each sprite last moved on, and the frame count
    private static int[] animated;
    /**
     * Starts at 1 so a fresh animated[] of zeros never matches, and each sprite steps on its first
     * frame.
     */
    private static int frame = 1;
    private static short[][] shapes;
    private static short[] triggers;
    private static short[][] walls;
    private static short[][] sensors;
    // flippers: {pivot x, pivot y, length, direction, key, angle, last angle, sprite}
    private static int[][] flippers;
    private static int script;
    private static int progressTable = -1;
    // the objects collected on this table, kept with progress over a restart
    private static boolean[] collected = new boolean[1024];
    private static int launchX;
    private static int launchY;
    private static int launchSpeed;
    private static int drainY;
    private static int goal;
    // frames left before the next ball comes
    private static int ballWait;
    private static int[] messages = new int[16];
    private static int messageCount;
    /**
     * These are scratch buffers reused on every call; a result held in one is overwritten by the
     * next call.
     */
    private static final short[] segment = new short[6];
    private static final short[] touchBox = new short[6];
    private static final int[] hitInfo = new int[1];
    private static final int RADIUS = 12;
    // sine of 0..64 in 256ths of a turn, 16.16
    private static final int[] SINE = new int[65];

    static {
        // arcX stays 3. arcY climbs from -6 by one every 10 steps: i 55 gives -1 and i 99 gives 3.
        for (int i = 0; i < 100; i++) {
            arcX[i] = 3;
            arcY[i] = i / 10 - 6;
        }
        for (int i = 0; i <= 64; i++) {
            // sin(x) by its series, exact enough for a quarter turn
            double x = i * Math.PI / 128;
            // Cut off at x^7, the series falls a little short at the peak: SINE[64] comes to about
            // 65525, not 65536.
            SINE[i] = (int) ((x - x * x * x / 6 + x * x * x * x * x / 120 - x * x * x * x * x * x * x / 5040) * 65536);
        }
    }

    static int sin(int angle) {
        angle &= 255;
        // Folds the angle into the first quarter. 96 reads SINE[32]; 200 is past half a turn, so
        // it reads -SINE[56].
        int s = SINE[(angle & 127) > 64 ? 128 - (angle & 127) : angle & 127];
        return angle >= 128 ? -s : s;
    }

    static int cos(int angle) {
        // A quarter turn ahead, so cos(0) is sin(64), the peak. Heading 0 is right, 64 down (y
        // grows down the table), 128 left, 192 up.
        return sin(angle + 64);
    }

    // the heading of (dx, dy) in 256ths of a turn
    static int atan(int dx, int dy) {
        // Tries all 256 headings and keeps the one most in line with (dx, dy). A zero vector
        // scores 0 everywhere, so it gets 0, the first heading tried.
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int a = 0; a < 256; a++) {
            long dot = (long) dx * cos(a) + (long) dy * sin(a);
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }

    static int degreesToAngle(int deg) {
        // Truncates: 90 gives 64, 45 gives 32, 1 gives 0.
        return deg * 256 / 360;
    }

    static int randomRange(int lo, int hi) {
        // Both ends are inclusive. hi must be at least lo, since hi = lo - 1 makes the modulus
        // zero.
        return lo + MathUtil.random() % (hi - lo + 1);
    }

    // table of short rows: a row count, then each row's length and values; rows are numbered from first
    static short[][] loadShortTable(String name, int first) {
        short[] data = ResourceLoader.loadShorts(name);
        // Rows below first stay null. Example: data {2, 3, a, b, c, 1, d} with first 1 gives
        // table[1] = {a, b, c} and table[2] = {d}.
        short[][] table = new short[first + data[0]][];
        for (int i = first, pos = 1; i < table.length; i++) {
            table[i] = new short[data[pos]];
            System.arraycopy(data, pos + 1, table[i], 0, data[pos]);
            pos += data[pos] + 1;
        }
        return table;
    }

    // ---------------------------------------------------------------- loading

    // before a load: the board or a fresh table
    static void startLevel() {
        levelState = isTitleMode ? 3 : 0;
        startTime = System.currentTimeMillis();
        bannerState = null;
        messageCount = 0;
        // A fresh run starts with score 0 and three balls.
        playerStats[17] = 0;
        playerStats[18] = 3;
        GameCanvas.timeLimitOn = false;
        for (int i = 0; i < 5; i++) {
            objectCounts[i] = 0;
        }
        cageCount = ratchetCount = chestCount = goalCount = chime = timerFlag = hintCount = 0;
        stateTimer = messageDelay = actionDelay = pauseTimer = eventPhase = flags[3] = 0;
        grabbedEntity = null;
        // a restart keeps what was collected on the table; another table starts afresh
        if (levelIndex != progressTable) {
            progressTable = levelIndex;
            progress = new int[64];
            collected = new boolean[1024];
            // The ball's pickup count [16] goes with the table's progress, so a restart keeps it
            // too.
            playerState[16] = 0;
        }
    }

    // reads the table's level data (phase 0) and builds its tables (phases 1..3)
    static void buildTable(int phase) {
        if (isTitleMode) {
            return;
        }
        if (phase == 0) {
            readLevel();
        } else if (phase == 1) {
            sprites = new short[256][16];
            used = new boolean[256];
            animated = new int[256];
            // Sprite 0 is never handed out, so 0 in an object's [0] or [1] means it has no sprite.
            used[0] = true;
            for (int id = 0; id < items.length; id++) {
                if (defs[id] != null && defs[id][10] != 0) {
                    // Only objects whose def[10] names an animation get a sprite, placed at their
                    // home def[3], def[4] with def[9] as flags.
                    items[id][0] = createSprite(defs[id][10], defs[id][3], defs[id][4], defs[id][9]);
                }
            }
            for (int row = 0; row < platforms.length; row++) {
                // A row never given by a p line refers to object 0. onKey skips any row whose
                // sprite is 0.
                platforms[row][0] = items[platforms[row][1]][0];
                platforms[row][2] = defs[platforms[row][1]] != null ? defs[platforms[row][1]][4] : 0;
            }
        } else if (phase == 2) {
            // The grid needs only homes and shapes. Phase 3 needs the sprites from phase 1, so the
            // phases must run in order.
            buildGrid();
        } else if (phase == 3 && script != 0) {
            startScript();
        }
    }

    // sets the ball, camera and time limit of the table just read
    static void setUpTable(int phase) {
        if (isTitleMode) {
            if (phase == 0) {
                levelIndex = MathUtil.min(levelIndex, GameSave.unlockedZones - 1);
            }
            return;
        }
        if (phase == 0) {
            // The ball's sprite must exist before newBall, which moves it through playerState[15].
            playerState[15] = createSprite(5, launchX, launchY, 0);
            newBall();
            for (int i = 0; i < flippers.length; i++) {
                // A flipper with positive direction [3] takes animation 1 and the others take 3;
                // moveFlippers adds 1 while the flipper is raised.
                flippers[i][7] = createSprite(flippers[i][3] > 0 ? 1 : 3, flippers[i][0], flippers[i][1], 0);
            }
        } else if (phase == 1) {
            Stage.setTarget(launchX, launchY);
            Stage.updateCamera(true);
        } else if (phase == 2) {
            // The clock starts here, after loading, so load time does not count.
            GameCanvas.timeLimitOn = GameCanvas.timeLimit > 0;
            startTime = System.currentTimeMillis();
        } else if (phase == 3) {
            buildDrawList();
        }
    }

    private static int[] numbers(String line) {
        int[] values = new int[12];
        int count = 0;
        int start = -1;
        // Starts at 1 to skip the item letter. Running one past the end flushes the last number.
        for (int i = 1; i <= line.length(); i++) {
            // Only spaces separate values. Up to 12 numbers fit; absent ones read 0.
            boolean digit = i < line.length() && line.charAt(i) != ' ';
            if (digit && start < 0) {
                start = i;
            } else if (!digit && start >= 0) {
                values[count++] = Integer.parseInt(line.substring(start, i));
                start = -1;
            }
        }
        return values;
    }

    // one line an item, by its first letter: b ball, w wall, f flipper, s sensor, h shape, o object,
    // p platform (a platforms row and the object whose sprite it is)
    private static void readLevel() {
        // Level files are numbered from 1, so table 0 reads /t1.txt.
        byte[] data = ResourceLoader.loadBytes("/t" + (levelIndex + 1) + ".txt");
        int wallCount = 0, flipperCount = 0, sensorCount = 0, shapeCount = 1, idCount = 1;
        String[] lines = new String[data.length / 4 + 1];
        int lineCount = 0;
        // A first pass counts each kind so the arrays below get their exact size; the second pass
        // fills them.
        for (int i = 0, start = 0; i <= data.length; i++) {
            if (i == data.length || data[i] == '\n') {
                String line = new String(data, start, i - start).trim();
                start = i + 1;
                // Blank lines and lines starting with # are skipped.
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }
                lines[lineCount++] = line;
                switch (line.charAt(0)) {
                    case 'w': wallCount++; break;
                    case 'f': flipperCount++; break;
                    case 's': sensorCount++; break;
                    case 'h': shapeCount++; break;
                    // Object ids may leave gaps; the table is as long as the highest id plus one.
                    case 'o': idCount = MathUtil.max(idCount, numbers(line)[0] + 1); break;
                }
            }
        }
        walls = new short[wallCount][];
        flippers = new int[flipperCount][];
        sensors = new short[sensorCount][];
        shapes = new short[shapeCount][];
        // Shape 0 is a placeholder. def[8] = 0 means no shape, and such objects are skipped.
        shapes[0] = new short[6];
        defs = new short[idCount][];
        items = new short[idCount][8];
        // Trigger ids from sensors and scripts must be below 256.
        triggers = new short[256];
        wallCount = flipperCount = sensorCount = 0;
        // The counts are reset to serve as fill positions; shapes fill from 1.
        shapeCount = 1;
        // A table without a b line has no script, no goal and no time limit.
        script = goal = GameCanvas.timeLimit = 0;
        platforms = new short[8][3];
        for (int l = 0; l < lineCount; l++) {
            int[] v = numbers(lines[l]);
            switch (lines[l].charAt(0)) {
                case 'b':
                    launchX = v[0];
                    launchY = v[1];
                    // The launch speed is given in px per frame and kept in 16.16.
                    launchSpeed = v[2] << 16;
                    drainY = v[3];
                    GameCanvas.timeLimit = v[4];
                    goal = v[5];
                    script = v[6];
                    break;
                case 'w':
                    // A wall is {x0, y0, x1, y1, 0, attribute}. The attribute's low 11 bits score
                    // on each hit, and any nonzero value makes the wall kick.
                    walls[wallCount++] = new short[]{(short) v[0], (short) v[1], (short) v[2], (short) v[3], 0, (short) v[4]};
                    break;
                case 'f':
                    // A flipper is pivot, length, direction and key, then the rest angle 14 as
                    // both angle and last angle; its sprite is set later.
                    flippers[flipperCount++] = new int[]{v[0], v[1], v[2], v[3], v[4], 14, 14, 0};
                    break;
                case 's':
                    // A sensor is its box corners, the trigger id it sets, and its last on-state.
                    sensors[sensorCount++] = new short[]{(short) v[0], (short) v[1], (short) v[2], (short) v[3], (short) v[4], 0};
                    break;
                case 'h':
                    shapes[shapeCount++] = new short[]{(short) v[0], (short) v[1], (short) v[2], (short) v[3], 0, (short) v[4]};
                    break;
                case 'o':
                    defs[v[0]] = new short[11];
                    for (int i = 0; i < 11; i++) {
                        defs[v[0]][i] = (short) v[i + 1];
                    }
                    // An object's [7] is its own id, so code holding only the item can find its
                    // def.
                    items[v[0]][7] = (short) v[0];
                    break;
                case 'p':
                    // A platforms row, 0..7, takes the object id in [1]; its sprite is looked up
                    // in phase 1.
                    platforms[v[0]][1] = (short) v[1];
                    break;
            }
        }
        // One slot per object id is enough for every object to be listed once.
        queue = new short[idCount];
        collidables = new short[idCount];
        extraIndices = new short[idCount];
    }

    // lists each object with a shape in every 128-px cell that its box, widened by the ball, touches
    private static void buildGrid() {
        // An object lands in a cell at most once, so a row as long as the object count never
        // overflows.
        short[][] cells = new short[256][items.length];
        int[] counts = new int[256];
        // Starts at 256 for the count slot each cell has at its offset.
        int total = 256;
        short[] box = new short[4];
        for (int id = 0; id < items.length; id++) {
            if (defs[id] == null || defs[id][8] == 0) {
                continue;
            }
            setupGeometryForLineIntersection(box, shapes[defs[id][8]], defs[id], null, false);
            // Coordinates wrap into 0..2047, and >> 7 gives the cell. Example: a box from x 300 to
            // 520, widened by 12, spans 288..532, which is cells 2 to 4.
            int x0 = (MathUtil.min(box[0], box[2]) - RADIUS & 2047) >> 7, x1 = (MathUtil.max(box[0], box[2]) + RADIUS & 2047) >> 7;
            int y0 = (MathUtil.min(box[1], box[3]) - RADIUS & 2047) >> 7, y1 = (MathUtil.max(box[1], box[3]) + RADIUS & 2047) >> 7;
            for (int cy = y0; cy <= y1; cy++) {
                for (int cx = x0; cx <= x1; cx++) {
                    cells[cy * 16 + cx][counts[cy * 16 + cx]++] = (short) id;
                    total++;
                }
            }
        }
        // Layout: 256 offsets, then at each offset a count and that many ids. Example: cell 0 with
        // 2 ids gets offset 256, its count at 256 and its ids at 257 and 258, and cell 1 starts at
        // 259.
        geoIndexGrid = new short[total + 256];
        for (int c = 0, pos = 256; c < 256; c++) {
            geoIndexGrid[c] = (short) pos;
            geoIndexGrid[pos++] = (short) counts[c];
            System.arraycopy(cells[c], 0, geoIndexGrid, pos, counts[c]);
            pos += counts[c];
        }
    }

    // hands the table to its script: LevelLogic (1) or StageLogic (2)
    private static void startScript() {
        queueCount = collidableCount = extraCount = 0;
        stageIdPrev = -1;
        if (script == 1) {
            // The script works on these very arrays, so changes made by it or by the engine are
            // seen by both.
            LevelLogic.entityDefs = defs;
            LevelLogic.entities = items;
            LevelLogic.sprites = sprites;
            LevelLogic.hitBoxes = shapes;
            LevelLogic.triggers = triggers;
            for (short id = 0; id < items.length; id++) {
                if (defs[id] != null) {
                    LevelLogic.queueEntity(items[id], queue, collidables, extraIndices, id);
                }
            }
            // Positions from the script override the homes read from the level file.
            place(LevelLogic.extraPositions);
            LevelLogic.resetLevel();
        } else {
            StageLogic.objDefs = defs;
            StageLogic.objects = items;
            StageLogic.props = sprites;
            StageLogic.geoData = shapes;
            StageLogic.eventFlags = triggers;
            for (short id = 0; id < items.length; id++) {
                if (defs[id] != null) {
                    StageLogic.registerObject(items[id], queue, collidables, id);
                }
            }
            place(StageLogic.objectPositions);
        }
        // what was collected before a restart stays out of sight
        for (int id = 0; id < items.length; id++) {
            if (collected[id]) {
                // Bit 15 of [5] hides a sprite from the draw list. An object with no sprite marks
                // sprite 0, which is never drawn.
                sprites[items[id][0]][5] |= 0x8000;
            }
        }
    }

    // rows of {object id, x, y}: the object's home and sprite go there
    private static void place(short[][] positions) {
        for (int i = 0; i < positions.length; i++) {
            short[] def = defs[positions[i][0]];
            short[] sprite = sprites[items[positions[i][0]][0]];
            if (def != null) {
                sprite[0] = def[3] = positions[i][1];
                sprite[1] = def[4] = positions[i][2];
            }
        }
    }

    // ---------------------------------------------------------------- sprites

    static short createSprite(int anim, int x, int y, int flags) {
        // Scans linearly from 1. With all 255 sprites in use it returns -1, which the object
        // helpers turn into 0.
        for (short i = 1; i < sprites.length; i++) {
            if (!used[i]) {
                used[i] = true;
                short[] sprite = sprites[i];
                // All 16 fields are cleared, so [15] is 0 and setSpritePose starts any nonzero
                // animation from its first frame.
                for (int k = 0; k < 16; k++) {
                    sprite[k] = 0;
                }
                sprite[0] = (short) x;
                sprite[1] = (short) y;
                sprite[2] = 2;
                sprite[5] = (short) flags;
                setSpritePose(sprite, anim, 2);
                return i;
            }
        }
        return -1;
    }

    private static void freeSprite(int index) {
        // 0 and -1 mean no sprite and are ignored. The slot's data stays until createSprite reuses
        // it.
        if (index > 0) {
            used[index] = false;
        }
    }

    // starts an animation: [15] its id, [8] ticks a frame, [10] its step, [14] the tick count;
    // [11] = 1 while one that does not loop runs (not on StageLogic's table, where [11] is the script's)
    static void setSpritePose(short[] sprite, int anim, int speed) {
        sprite[8] = (short) speed;
        // Asking for the animation already running only changes its speed and keeps its frame, so
        // it can be set every frame.
        if (sprite[15] != anim) {
            sprite[15] = (short) anim;
            sprite[10] = 0;
            sprite[14] = 0;
            // A sequence is {sheet row, follow-up, frames...}; a follow-up equal to the sequence
            // itself loops.
            if (script != 2 && anim > 0 && anim < Stage.sequences.length && Stage.sequences[anim][1] != anim) {
                sprite[11] = 1;
            }
        }
    }

    // one frame of a sprite's animation, once a frame; a finished one goes on to its follow-up (-1: an effect
    // that is freed) and, but on StageLogic's table where [11] holds the script's data, clears [11]
    private static void animate(int i) {
        short[] sprite = sprites[i];
        short[] seq = sprite[15] > 0 && sprite[15] < Stage.sequences.length ? Stage.sequences[sprite[15]] : null;
        // Sprite 0, free slots and sprites without a sequence are skipped. The frame stamp stops a
        // second step when refreshObject and tick both animate a sprite in one frame.
        if (i == 0 || !used[i] || animated[i] == frame || seq == null) {
            return;
        }
        animated[i] = frame;
        // With [8] = 2, each frame shows for two ticks.
        if (++sprite[14] < sprite[8]) {
            return;
        }
        sprite[14] = 0;
        // Past the last of its seq.length - 2 frames, the animation steps back onto the last
        // frame.
        if (++sprite[10] >= seq.length - 2) {
            sprite[10]--;
            if (script != 2) {
                sprite[11] = 0;
            }
            if (seq[1] == sprite[15]) {
                sprite[10] = 0;
            } else if (seq[1] < 0 && i != playerState[15]) {
                freeSprite(i);
            } else if (seq[1] > 0) {
                setSpritePose(sprite, seq[1], sprite[8]);
            }
        }
    }

    private static void buildDrawList() {
        for (int n = 0; n < 5; n++) {
            objectCounts[n] = 0;
        }
        for (int i = 1; i < sprites.length; i++) {
            short[] sprite = sprites[i];
            short[] seq = sprite[15] > 0 && sprite[15] < Stage.sequences.length ? Stage.sequences[sprite[15]] : null;
            // Only layers 0..4 are drawn, at most 128 sprites each, and later sprites by index are
            // dropped. A sprite must lie within 200 px across and 240 px down of the point 120,
            // 160 past the camera.
            int layer = sprite[2] & 7;
            if (used[i] && seq != null && (sprite[5] & 0x8000) == 0 && layer < 5 && objectCounts[layer] < 128
                    && Math.abs(sprite[0] - Stage.cameraX - 120) < 200 && Math.abs(sprite[1] - Stage.cameraY - 160) < 240) {
                short[] entry = objects[layer][objectCounts[layer]++];
                entry[0] = sprite[0];
                entry[1] = sprite[1];
                // [10] counts past the two header values of the sequence.
                entry[2] = seq[2 + sprite[10]];
                // the ball always comes from the ball's sheet
                entry[3] = i == playerState[15] ? 0 : seq[0];
            }
        }
    }

    static void drawDebugMarker(int type, int layer, int frame, int a, int b, int x, int y) {
        // Uses the same per-layer cap; only the position, frame and type reach the entry.
        if (objectCounts[layer] < 128) {
            short[] entry = objects[layer][objectCounts[layer]++];
            entry[0] = (short) x;
            entry[1] = (short) y;
            entry[2] = (short) frame;
            entry[3] = (short) type;
        }
    }

    // ---------------------------------------------------------------- the ball

    private static void newBall() {
        int[] pl = playerState;
        // Clears [0..14]; [15], the ball's sprite, and [16], the pickup count, are kept.
        for (int i = 0; i < 15; i++) {
            pl[i] = 0;
        }
        // The new ball waits held (bit 4) at the launcher until fired.
        pl[11] = 4;
        groundObject = null;
        placeBall(launchX, launchY);
        setBallAnimation(5, 2);
        sprites[pl[15]][2] = 2;
        levelState = 0;
    }

    static void placeBall(int x, int y) {
        int[] pl = playerState;
        pl[8] = x;
        pl[9] = y;
        // The pixel position, the 16.16 position and the sprite are set together so none of them
        // lags.
        pl[0] = x << 16;
        pl[1] = y << 16;
        sprites[pl[15]][0] = (short) x;
        sprites[pl[15]][1] = (short) y;
    }

    // the ball's own animation
    static void setBallAnimation(int anim, int speed) {
        setSpritePose(sprites[playerState[15]], anim, speed);
        sprites[playerState[15]][9] = (short) anim;
    }

    // hands the ball back to the player after a script held it
    static void releaseBall() {
        // 0x106 clears scripted (2), held (4) and 0x100, which otherwise keeps moveBall from
        // moving the sprite.
        playerState[11] &= ~0x106;
        playerState[12] = 0;
        setBallAnimation(5, 2);
    }

    // kicks the ball along its heading [4]
    static void kickBall(int strength) {
        int[] pl = playerState;
        // cos and sin are 16.16, so strength is in px per frame: heading 192 with strength 10
        // gives vy = -(10 << 16), straight up.
        pl[2] = cos(pl[4]) * strength;
        pl[3] = sin(pl[4]) * strength;
        pl[11] &= ~4;
    }

    // turns the ball to a cannon's heading, its rolling animation at the given speed
    static void aimBall(int speed, int angle) {
        setBallAnimation(5, speed);
        playerState[4] = angle;
    }

    // moves the ball one frame: gravity, then steps of at most half its radius
    private static void moveBall() {
        int[] pl = playerState;
        groundObject = null;
        if ((pl[11] & 4) != 0) {
            // The flippers still move while the ball is held.
            moveFlippers(1);
            return;
        }
        pl[3] += gravityDelta;
        // Each axis is capped at 20 px a frame.
        int max = 20 << 16;
        pl[2] = MathUtil.max(-max, MathUtil.min(max, pl[2]));
        pl[3] = MathUtil.max(-max, MathUtil.min(max, pl[3]));
        // RADIUS << 15 is 6 px in 16.16, so no step is longer than half the radius and thin walls
        // are not skipped. Example: 20 px a frame gives 4 steps of 5 px.
        int steps = MathUtil.max(Math.abs(pl[2]), Math.abs(pl[3])) / (RADIUS << 15) + 1;
        // Stops early once something holds the ball.
        for (int s = 0; s < steps && (pl[11] & 4) == 0; s++) {
            // moveFlippers divides its swing by steps, so a frame's swing stays about the same
            // however many steps there are.
            moveFlippers(steps);
            int x = pl[0], y = pl[1], vx = pl[2], vy = pl[3];
            pl[0] += pl[2] / steps;
            pl[1] += pl[3] / steps;
            pl[8] = pl[0] >> 16;
            pl[9] = pl[1] >> 16;
            boolean handled = script == 1 ? LevelLogic.checkPlayerCollision(pl) : script == 2 && StageLogic.checkHit(pl);
            // on StageLogic's table an object that stopped the ball without moving it blocks: the step is undone
            if (script == 2 && handled && pl[2] == vx && pl[3] == vy && pl[0] == x + vx / steps && pl[1] == y + vy / steps) {
                pl[0] = x;
                pl[1] = y;
                pl[2] = pl[3] = 0;
                pl[8] = x >> 16;
                pl[9] = y >> 16;
            }
            // When a script handled the step, walls and flippers are left out of it.
            for (int i = 0; !handled && i < walls.length; i++) {
                byte hit = traceSegmentHit(walls[i], pl, hitInfo);
                if (hit != 0) {
                    resolveGeometryCollisionForObject(pl, walls[i], hit);
                    if ((walls[i][5] & 0x7FF) != 0) {
                        addScore(walls[i][5] & 0x7FF);
                        playSound(15);
                    }
                    // Walls drawn left to right face up and count as ground.
                    if (walls[i][2] > walls[i][0]) {
                        groundObject = walls[i];
                    }
                }
            }
            for (int i = 0; !handled && i < flippers.length; i++) {
                hitFlipper(flippers[i], steps);
            }
            for (int i = 0; i < sensors.length; i++) {
                // a sensor fires as the ball comes onto it
                short[] sen = sensors[i];
                boolean on = pl[8] >= MathUtil.min(sen[0], sen[2]) - RADIUS && pl[8] <= MathUtil.max(sen[0], sen[2]) + RADIUS
                        && pl[9] >= MathUtil.min(sen[1], sen[3]) - RADIUS && pl[9] <= MathUtil.max(sen[1], sen[3]) + RADIUS;
                if (on && sen[5] == 0) {
                    // The trigger is set only on the rising edge. Sensors are checked every step,
                    // even when a script handled the step.
                    triggers[sen[4]] = 1;
                }
                sen[5] = (short) (on ? 1 : 0);
            }
            touchObjects();
        }
        // Bit 1 records that the ball touched ground this frame.
        pl[11] = groundObject != null ? pl[11] | 1 : pl[11] & ~1;
        // The heading follows the velocity; a ball standing still heads 0.
        pl[4] = atan(pl[2], pl[3]);
        // With 0x100 set, the sprite stays where a script put it.
        if ((pl[11] & 0x100) == 0) {
            sprites[pl[15]][0] = (short) pl[8];
            sprites[pl[15]][1] = (short) pl[9];
        }
    }

    // what the engine does for an object the ball touches, by its def[7]: 1 a switch lights ([2] = 1),
    // 2 a target is hit (the ball bounces off it and its sprite's [11] = 1), 3 a lift takes the ball on
    // with a rider sprite and lets it go again once it has left
    private static void touchObjects() {
        int[] pl = playerState;
        short[] box = touchBox;
        for (int id = 0; id < items.length; id++) {
            short[] def = defs[id];
            short[] obj = items[id];
            // Objects with no touch kind or no shape are skipped.
            if (def == null || def[7] == 0 || def[8] == 0) {
                continue;
            }
            setupGeometryForLineIntersection(box, shapes[def[8]], def, null, false);
            boolean touching = pl[8] + RADIUS > MathUtil.min(box[0], box[2]) && pl[8] - RADIUS < MathUtil.max(box[0], box[2])
                    && pl[9] + RADIUS > MathUtil.min(box[1], box[3]) && pl[9] - RADIUS < MathUtil.max(box[1], box[3]);
            if (def[7] == 1 && touching) {
                obj[2] = 1;
            } else if (def[7] == 2 && touching) {
                // The bounce takes the shape's attribute, so a kicking shape kicks here too.
                // touchBox is shared scratch.
                box[5] = shapes[def[8]][5];
                byte hit = traceSegmentHitAlt(box, pl, hitInfo);
                if (hit != 0) {
                    resolveGeometryCollisionForObject(pl, box, hit);
                    sprites[obj[0]][11] = 1;
                }
            } else if (def[7] == 3 && touching && obj[2] == 0 && def[2] == 0 && (pl[11] & 4) == 0) {
                obj[2] = 1;
                spawnSecondSprite(id, 11, def[3], def[4], 0);
                placeBall(def[3], def[4]);
                pl[2] = pl[3] = 0;
                pl[11] = 6;
            } else if (def[7] == 3 && !touching && obj[2] == 3) {
                obj[2] = 0;
                freeSecondSprite(obj);
            }
        }
    }

    // the flipper's segment, its top side solid
    private static short[] flipperSegment(int[] f) {
        // f[3] mirrors x only, so both directions droop at positive angles. 14 is about 20 degrees
        // and -21 about -30.
        int tipX = f[0] + (f[3] * f[2] * cos(f[5]) >> 16);
        int tipY = f[1] + (f[2] * sin(f[5]) >> 16);
        boolean pointsRight = f[3] > 0;
        // The ends are ordered left to right so the solid side is the top, as distance() expects.
        segment[0] = (short) (pointsRight ? f[0] : tipX);
        segment[1] = (short) (pointsRight ? f[1] : tipY);
        segment[2] = (short) (pointsRight ? tipX : f[0]);
        segment[3] = (short) (pointsRight ? tipY : f[1]);
        segment[5] = 0;
        // The returned array is the shared buffer, rewritten by the next call.
        return segment;
    }

    // a held key swings the flipper up to -30 degrees, a free one lets it fall to +20
    private static void moveFlippers(int steps) {
        for (int i = 0; i < flippers.length; i++) {
            int[] f = flippers[i];
            // A key field of 1, 3 or 7 maps to that key; any other value reads key 9.
            boolean down = f[4] == 1 ? GameCanvas.key1Down : f[4] == 3 ? GameCanvas.key3Down : f[4] == 7 ? GameCanvas.key7Down : GameCanvas.key9Down;
            f[6] = f[5];
            // Up by 24 / steps + 1 to -21, down by 12 / steps + 1 to 14. With 1 step the flipper
            // rises 25 a frame and takes 2 frames; with 4 steps it rises 28 a frame.
            f[5] = down ? MathUtil.max(f[5] - 24 / steps - 1, -21) : MathUtil.min(f[5] + 12 / steps + 1, 14);
            // The raised pose starts once the angle passes -3.
            setSpritePose(sprites[f[7]], (f[3] > 0 ? 1 : 3) + (f[5] < -3 ? 1 : 0), 1);
        }
    }

    // a flipper swinging up throws the ball by the speed of the point it hits
    private static void hitFlipper(int[] f, int steps) {
        int[] pl = playerState;
        short[] seg = flipperSegment(f);
        byte hit = traceSegmentHitAlt(seg, pl, hitInfo);
        if (hit != 0) {
            resolveGeometryCollisionForObject(pl, seg, hit);
            // Positive while the flipper rises, since the angle falls as it does.
            int swing = f[6] - f[5];
            if (swing > 0 && hit == 1) {
                int dist = Math.abs(pl[8] - f[0]);
                // 1608 is 65536 * 2pi / 256, so angle steps per frame times the distance in px
                // give the hit point's speed in 16.16. swing is per step, hence the factor of
                // steps.
                int speed = swing * steps * dist * 1608;
                int len = length(seg[2] - seg[0], seg[3] - seg[1]);
                // Added along the front normal (dy, -dx) / len; long keeps the product from
                // overflowing.
                pl[2] += (int) ((long) speed * (seg[3] - seg[1]) / len);
                pl[3] -= (int) ((long) speed * (seg[2] - seg[0]) / len);
            }
            // A flipper counts as ground.
            groundObject = seg;
        }
    }

    private static int length(int dx, int dy) {
        int len = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
        // Never 0, so dividing by it is always defined.
        return len > 0 ? len : 1;
    }

    // the segment of a shape at an object's home (def) or at its sprite, mirrored by the sprite's flag
    static void setupGeometryForLineIntersection(short[] out, short[] shape, short[] def, short[] sprite, boolean flip) {
        // The def's home takes precedence over the sprite; flipping needs a sprite.
        int x = def != null ? def[3] : sprite[0];
        int y = def != null ? def[4] : sprite[1];
        if (flip && (sprite[5] & 0x4000) != 0) {
            // Mirroring swaps the ends as well, so the solid side stays on top.
            out[0] = (short) (x - shape[2]);
            out[1] = (short) (y + shape[3]);
            out[2] = (short) (x - shape[0]);
            out[3] = (short) (y + shape[1]);
        } else {
            out[0] = (short) (x + shape[0]);
            out[1] = (short) (y + shape[1]);
            out[2] = (short) (x + shape[2]);
            out[3] = (short) (y + shape[3]);
        }
    }

    // the ball's distance in front of the segment (its solid side is left of x0,y0 -> x1,y1 on screen),
    // or MAX_VALUE when the ball is beside its ends
    private static int distance(short[] seg, int[] pl) {
        int dx = seg[2] - seg[0], dy = seg[3] - seg[1];
        int len = length(dx, dy);
        int px = pl[8] - seg[0], py = pl[9] - seg[1];
        // A projection in px. The ball may be half a radius (6 px) past either end.
        int along = (px * dx + py * dy) / len;
        if (along < -RADIUS / 2 || along > len + RADIUS / 2) {
            return Integer.MAX_VALUE;
        }
        // Signed: for the segment (0,0)-(100,0) with the ball at (50,-10) it gives 10, above the
        // line; below the line is negative.
        return (px * dy - py * dx) / len;
    }

    // 1 when the ball touches the segment's front while moving into it, else 0
    static byte traceSegmentHit(short[] seg, int[] pl, int[] info) {
        int d = distance(seg, pl);
        info[0] = d;
        // A ball moving away from the segment or along it is not stopped, so it can leave a wall
        // it overlaps.
        return (byte) (d >= 0 && d < RADIUS && (long) pl[2] * (seg[3] - seg[1]) - (long) pl[3] * (seg[2] - seg[0]) < 0 ? 1 : 0);
    }

    // either side: 1 the front, 2 the back
    static byte traceSegmentHitAlt(short[] seg, int[] pl, int[] info) {
        int d = distance(seg, pl);
        info[0] = d;
        // Counts as a hit within a radius on either side.
        if (d == Integer.MAX_VALUE || Math.abs(d) >= RADIUS) {
            return 0;
        }
        long into = (long) pl[2] * (seg[3] - seg[1]) - (long) pl[3] * (seg[2] - seg[0]);
        return (byte) (d >= 0 ? (into < 0 ? 1 : 0) : (into > 0 ? 2 : 0));
    }

    // pushes the ball out to the side it hit (3: the side it is on) and bounces it back by half;
    // a surface with an attribute kicks it back harder
    static void resolveGeometryCollisionForObject(int[] pl, short[] seg, byte hit) {
        int dx = seg[2] - seg[0], dy = seg[3] - seg[1];
        int len = length(dx, dy);
        // The unit normal in 16.16, pointing toward the front.
        int nx = (dy << 16) / len, ny = (-dx << 16) / len;
        int d = ((pl[8] - seg[0]) * dy - (pl[9] - seg[1]) * dx) / len;
        if (hit == 2 || hit == 3 && d < 0) {
            nx = -nx;
            ny = -ny;
            d = -d;
        }
        // Pushed out to exactly one radius from the line.
        if (d < RADIUS) {
            pl[0] += (RADIUS - d) * nx;
            pl[1] += (RADIUS - d) * ny;
            pl[8] = pl[0] >> 16;
            pl[9] = pl[1] >> 16;
        }
        int vn = (int) (((long) pl[2] * nx + (long) pl[3] * ny) >> 16);
        if (vn < 0) {
            // vn < 0 is motion into the surface. On a plain surface, vn -8 px becomes +4 (half).
            // With an attribute, back is 16 + 6 = 22 px, so -8 becomes +14.
            int back = seg[5] != 0 ? -2 * vn + (6 << 16) : -vn - vn / 2;
            pl[2] += (int) ((long) back * nx >> 16);
            pl[3] += (int) ((long) back * ny >> 16);
        }
        pl[4] = atan(pl[2], pl[3]);
    }

    // ---------------------------------------------------------------- the frame

    static void tick() {
        // Nothing runs while the board is shown.
        if (levelState == 3) {
            return;
        }
        int[] pl = playerState;
        readKeys();
        // Between balls only the wait runs. On the result screen (7) the ball stays put, but
        // sprites still animate.
        if (levelState == 6) {
            if (--ballWait <= 0) {
                newBall();
            }
        } else if (levelState == 0) {
            // Scripts move their objects before the ball moves and check its hits afterwards.
            if (script == 1) {
                LevelLogic.updateEntities();
            } else if (script == 2) {
                StageLogic.updateObjects();
            }
            moveBall();
            if (script == 1) {
                LevelLogic.checkExtraCollision(pl);
                LevelLogic.updateWorld();
            } else if (script == 2) {
                StageLogic.updateState();
            }
            // The ball drains below drainY, since y grows down the table.
            if (pl[9] > drainY) {
                ballLost();
            }
            // With goal 0, the score never clears the table.
            if (goal > 0 && playerStats[17] >= goal) {
                setPlayerState((byte) 4);
            }
        }
        for (int i = 1; i < sprites.length; i++) {
            animate(i);
        }
        frame++;
        countDown();
        Stage.setTarget(pl[8], pl[9]);
        Stage.updateCamera(false);
        buildDrawList();
    }

    private static void readKeys() {
        leftFlipperHeld = GameCanvas.key1Down || GameCanvas.key7Down;
        rightFlipperHeld = GameCanvas.key3Down || GameCanvas.key9Down;
        anyKeyHeld = leftFlipperHeld || rightFlipperHeld || GameCanvas.key5Down;
    }

    private static void countDown() {
        stateTimer = MathUtil.max(stateTimer - 1, 0);
        if (messageDelay > 0 && --messageDelay == 0) {
            // a launch or a message has run its time: the ball is an ordinary ball again
            playerState[11] &= ~0x1A;
            playerState[12] = playerState[12] == 10 ? 0 : playerState[12];
        }
        actionDelay = MathUtil.max(actionDelay - 1, 0);
        pauseTimer = MathUtil.max(pauseTimer - 1, 0);
        eventPhase = MathUtil.max(eventPhase - 1, 0);
        actionTriggered = firePressed = topFlipperKeyPressed = bottomFlipperKeyPressed = false;
        // a message slides in from the left to the middle ([4] 400 -> 200), stays [5] frames, slides out right
        if (bannerState != null) {
            // Example: a queued message slides from 400 to 200 in 10 frames, holds for 40, then
            // slides to 0 in 10 more.
            if (bannerState[4] != 200 || bannerState[5] <= 0) {
                bannerState[4] -= 20;
            } else {
                bannerState[5]--;
            }
            if (bannerState[4] <= 0) {
                bannerState = null;
            }
        }
        // The next queued message starts in the same frame the last one ends.
        if (bannerState == null && messageCount > 0) {
            bannerState = new int[12];
            bannerState[4] = 400;
            bannerState[5] = 40;
            bannerState[9] = (script == 2 ? 300 : 100) + messages[0];
            // Shifts the queue down by one.
            System.arraycopy(messages, 1, messages, 0, --messageCount);
        }
    }

    private static void ballLost() {
        playSound(12);
        // [18] counts the balls left; after the last one the run ends.
        if (--playerStats[18] > 0) {
            levelState = 6;
            ballWait = 20;
        } else {
            gameOver();
        }
    }

    private static void gameOver() {
        levelState = 6;
        // MAX_VALUE keeps a new ball from ever coming.
        ballWait = Integer.MAX_VALUE;
        GameCanvas.timeLimitOn = false;
        GameCanvas.setScreen(7);
        Hud.setPanel(1);
        playSound(11);
    }

    // the time limit ran out: the run ends
    static void timeOut() {
        if (GameCanvas.timeLimitOn) {
            gameOver();
        }
    }

    // the pause menu opens: the sound stops and the flippers drop
    static void pause() {
        Input.stopAll();
        // The flippers read these flags each step, so clearing them lets the flippers drop.
        GameCanvas.key1Down = GameCanvas.key3Down = GameCanvas.key7Down = GameCanvas.key9Down = GameCanvas.key5Down = false;
    }

    static void onKey(int keyCode) {
        // Keys count only on screen 6.
        if (GameCanvas.screen != 6) {
            return;
        }
        if (keyCode == -6 || keyCode == -7) {
            GameCanvas.setScreen(7);
        } else if (levelState == 3) {
            boardKey(keyCode);
        } else if (levelState == 7) {
            tableCleared();
        } else if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
            firePressed = true;
            // The ball fires only within 24 px across of the launcher and no more than 8 px above
            // it, and not while a script has it (bit 2). Firing clears every hold bit.
            if (Math.abs(playerState[8] - launchX) < 24 && playerState[9] >= launchY - 8 && (playerState[11] & 2) == 0) {
                placeBall(launchX, launchY);
                playerState[11] = 0;
                playerState[2] = 0;
                playerState[3] = -launchSpeed;
                playSound(17);
            }
        } else if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM9) {
            topFlipperKeyPressed = keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3;
            bottomFlipperKeyPressed = !topFlipperKeyPressed;
            // a flipper key with the ball on a platform works that platform's raiser
            for (int row = 0; row < platforms.length; row++) {
                short[] platform = sprites[platforms[row][0]];
                // The ball must be within 32 px across and 0..63 px above the platform sprite; if
                // several rows match, the last one wins.
                if (platforms[row][0] != 0 && Math.abs(playerState[8] - platform[0]) < 32 && platform[1] - playerState[9] >= 0
                        && platform[1] - playerState[9] < 64) {
                    actionTriggered = true;
                    actionTarget = row;
                }
            }
            playSound(15);
        }
    }

    // the board: up and down move between the tables, fire picks an unlocked one
    private static void boardKey(int keyCode) {
        if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
            // +3 mod 4 is one step back with wrap, so table 0 goes to 3.
            levelIndex = (levelIndex + 3) % 4;
        } else if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
            levelIndex = (levelIndex + 1) % 4;
        } else if ((keyCode == -5 || keyCode == Canvas.KEY_NUM5) && levelIndex < GameSave.unlockedZones) {
            isTitleMode = false;
            restarted = false;
            Input.play(1 + levelIndex, 2);
            GameCanvas.setScreen(5);
        }
    }

    // the ball's state; 4: the boss is beaten or the score reached, the table is cleared
    static void setPlayerState(byte state) {
        playerState[12] = state;
        if (state != 4) {
            return;
        }
        // Loaded once and kept.
        if (Stage.backdrop == null) {
            Stage.backdrop = Sprite.load("/result.png");
        }
        levelState = 7;
        Input.play(22, 1);
    }

    // after the result screen: the next table opens, the progress is saved, the board comes back
    private static void tableCleared() {
        // Opens the table after this one, up to all 4, and never lowers the count: clearing table
        // 1 unlocks 3.
        GameSave.unlockedZones = MathUtil.max(GameSave.unlockedZones, MathUtil.min(levelIndex + 2, 4));
        GameSave.save();
        isTitleMode = true;
        GameCanvas.setScreen(5);
    }

    // ---------------------------------------------------------------- what the scripts ask for

    static void addScore(int points) {
        playerStats[17] += points;
    }

    static void playSound(int id) {
        Input.play(id, 1);
    }

    static void vibrate(int frames) {
        shakeTimer = frames;
    }

    // queues message id, shown on the HUD in turn: text 100 + id on LevelLogic's table, 300 + id on StageLogic's
    static void queueMessage(int id) {
        // At most 16 messages wait; more are dropped.
        if (messageCount < messages.length) {
            messages[messageCount++] = id;
        }
    }

    static void clearStatusMessage() {
        bannerState = null;
    }

    // the score and balls line as a message
    static void showStatusMessage() {
        startDialog(0, 0, 0, 40, 0, -1, 10);
    }

    static void clearMessages() {
        bannerState = null;
        messageCount = 0;
    }

    static void startDialog(int a, int b, int c, int frames, int e, int f, int textId) {
        bannerState = new int[12];
        bannerState[4] = 200;
        // Starts in the middle (200), so the message shows at once without sliding in and replaces
        // any current one. frames of 0 or less mean 40.
        bannerState[5] = frames > 0 ? frames : 40;
        bannerState[9] = textId;
        bannerState[11] = b;
    }

    // the text of a script's message id
    static int getText(int id) {
        return 500 + id;
    }

    static void showMessage(int frames, int text) {
        startDialog(0, 0, 0, frames, 0, -1, text);
    }

    // a pickup: its progress flag is set and kept, and the ball's count of them [16] goes up
    static void activateObject(int id) {
        // def[2] is a progress index below 64; 0 means none.
        if (defs[id][2] != 0) {
            progress[defs[id][2]] = 1;
        }
        collected[id] = true;
        playerState[16]++;
        addScore(1000);
        playSound(5);
    }

    // gives an object a sprite of the given kind at its home
    static boolean createObjectSprite(short[] obj, short kind) {
        // An object that already has a sprite keeps it.
        if (obj[0] != 0) {
            return false;
        }
        short[] def = defs[obj[7]];
        short sprite = createSprite(kind, def[3], def[4], def[9]);
        // A full pool gives -1, which is stored as 0.
        obj[0] = sprite > 0 ? sprite : 0;
        return sprite > 0;
    }

    static void freeObjectSprite(short[] obj) {
        freeSprite(obj[0]);
        obj[0] = 0;
    }

    static void freeSecondSprite(short[] obj) {
        freeSprite(obj[1]);
        obj[1] = 0;
    }

    static void detachObject(short[] obj) {
        obj[2] = 0;
        freeObjectSprite(obj);
        freeSecondSprite(obj);
    }

    static void spawnSecondSprite(int id, int anim, int x, int y, int flags) {
        // The old second sprite is freed first, so spawning again does not use up the pool.
        freeSecondSprite(items[id]);
        short sprite = createSprite(anim, x, y, flags);
        items[id][1] = sprite > 0 ? sprite : 0;
    }

    // after an object's update: its sprites' animations move on
    static void refreshObject(int id) {
        animate(items[id][0]);
        animate(items[id][1]);
    }

    // warps the held ball to an outlet object; the camera follows it there
    static void warpBall(int id) {
        playerState[2] = playerState[3] = 0;
        // Held and scripted (6), so neither gravity nor the launcher moves the ball until it is
        // released.
        playerState[11] = 6;
        placeBall(defs[id][3], defs[id][4]);
    }

    // a diverter gate was passed: the ball is free again
    static void releaseLock() {
        playerState[11] &= ~4;
    }
}
