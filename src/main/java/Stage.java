/*
 * Draws a scrolling two-layer tile map, the game objects and a HUD, and moves the camera that
 * decides which part of the level is shown. loadPhase is called once for each phase 0 to 3 to load
 * tiles, sprites, HUD art and sequence data, with a title-mode branch that loads board art
 * instead, and unloadAssets frees them again. Each frame, updateCamera eases cameraX/cameraY
 * toward the point given to setTarget. renderWorld then picks a screen by Game.levelState. For
 * normal play, renderNormalLevel patches only the newly exposed tile strips into a wrap-around
 * 248x328 back buffer before drawing objects and the HUD. All state is static and shared by these
 * calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Stage {
    /**
     * Point the camera centres on, in level pixels; it stays -1 until setTarget is called.
     */
    private static int targetX = -1;
    private static int targetY = -1;
    /**
     * Set by updateCamera to whether its last call changed either camera coordinate, shake
     * included.
     */
    public static boolean cameraMoved = false;
    /**
     * Top-left corner of the visible 240x320 view in level pixels; updateCamera clamps it to the
     * level bounds.
     */
    static int cameraX = 0;
    static int cameraY = 1000;

    private static Image[] tileImages = null;
    /**
     * One array per layer with one short per 8-pixel tile in row-major order, mapWidth shorts to a
     * row; the top two bits of a short pick a flip and the low 14 bits a tile number in the
     * matching image.
     */
    private static short[][] tileMaps = null;
    private static int mapWidth = 0;
    /**
     * Off-screen image one tile wider and taller than the 240x320 screen, used as a ring of 31x41
     * tiles addressed modulo its size.
     */
    private static Image backBuffer = null;
    private static Graphics backGraphics = null;
    /**
     * Camera position the back buffer currently matches; renderNormalLevel compares it with the
     * camera to find how many tile columns and rows are new.
     */
    private static int lastCameraX = 0;
    private static int lastCameraY = 0;
    /**
     * Maps the two flip bits of a tile to MIDP Sprite transforms: 1 gives TRANS_MIRROR
     * (horizontal), 2 gives TRANS_MIRROR_ROT180 (vertical) and 3 gives TRANS_ROT180 (both).
     */
    private static int[] flipModes = new int[]{0, 2, 1, 3};
    /**
     * False when the back-layer image or map for the zone did not load; the renderer then skips
     * that layer and clears strips with the background colour instead.
     */
    private static boolean hasSecondLayer = true;
    // level width and height in 8-pixel tiles, per zone
    private static int[][] levelSizes = new int[][]{{160, 256}, {192, 256}, {184, 256}, {224, 256}};
    /**
     * Fill colour per levelIndex, used to clear buffer strips when there is no back layer.
     */
    private static final int[] backgroundColors = {1319434, 2629120, 1966120, 2621440};

    /**
     * Sprite slots: in play, 0 is loaded from sonic.spr, 1 per zone and 2 from cmn.spr; in title
     * mode, 0 and 1 hold board sprites. Objects choose a slot through tileInfo[type][0].
     */
    public static Sprite[] sprites = null;
    public static Sprite boardBackground = null;
    private static Sprite hudSprite = null;
    public static short[][] sequences = null;

    public static Sprite backdrop = null;

    /**
     * Loads one step of assets per call; the phases must run in order 0 to 3 because phase 2
     * writes into the array that phase 1 allocates. Play-mode slots that are already filled are
     * kept, so slots that a reset kept in unloadAssets are not reloaded. Any exception or any
     * Error other than OutOfMemoryError sets GameCanvas.pendingAction to 1; an OutOfMemoryError is
     * caught without changing it.
     */
    public static void loadPhase(int phase) {
        try {
            int zone = Game.levelIndex + 1;
            switch (phase) {
                case 0:
                    if (!Game.isTitleMode) {
                        // Setting the last camera position far away makes the first
                        // renderNormalLevel see a jump of more than 8 tiles and redraw the whole
                        // buffer.
                        lastCameraX = Integer.MAX_VALUE;
                        lastCameraY = Integer.MAX_VALUE;
                        backBuffer = Image.createImage(248, 328);
                        backGraphics = backBuffer.getGraphics();

                        hasSecondLayer = true;
                        tileImages = new Image[2];
                        tileMaps = new short[2][];

                        tileImages[0] = ResourceLoader.loadImage("/l" + zone + ".png");
                        tileMaps[0] = ResourceLoader.loadShorts("/l" + zone + ".chr");

                        tileImages[1] = ResourceLoader.loadImage("/l" + zone + "b.png");
                        tileMaps[1] = ResourceLoader.loadShorts("/l" + zone + "b.chr");
                        // The back layer is optional: if either its image or its map comes back
                        // null, the level renders with the front layer only.
                        if (tileImages[1] == null || tileMaps[1] == null) {
                            hasSecondLayer = false;
                        }
                        // zone - 1 equals Game.levelIndex, so this width comes from the same
                        // levelSizes row that updateCamera clamps against.
                        mapWidth = levelSizes[zone - 1][0];
                    } else {
                        boardBackground = Sprite.load("/btable.png");
                    }
                    break;
                case 1:
                    if (!Game.isTitleMode) {
                        if (sprites == null)
                            sprites = new Sprite[10];
                        if (sprites[0] == null)
                            sprites[0] = Sprite.load("/sonic.spr");
                    } else {
                        if (sprites == null)
                            sprites = new Sprite[5];
                        sprites[0] = Sprite.load("/b_c.spr");
                    }
                    break;
                case 2:
                    if (!Game.isTitleMode) {
                        if (sprites[1] == null)
                            sprites[1] = Sprite.load("/r" + (zone + 1) + ".spr");
                        if (sprites[2] == null)
                            sprites[2] = Sprite.load("/cmn.spr");
                    } else {
                        // Board sprite set 1 is loaded even when no zones are unlocked.
                        int unlocked = MathUtil.max(GameSave.unlockedZones, 1);
                        sprites[1] = Sprite.load("/b_" + unlocked + ".spr");
                    }
                    break;
                case 3:
                    if (hudSprite == null)
                        hudSprite = Sprite.load("/hud.png");
                    if (!Game.isTitleMode) {
                        if (sequences == null)
                            sequences = Game.loadShortTable("/seqs.bin", 1);
                    }
                    break;
            }
        } catch (Exception ex) {
            GameCanvas.pendingAction = 1;
        } catch (OutOfMemoryError ex) {
        } catch (Error ex) {
            GameCanvas.pendingAction = 1;
        }
    }

    /**
     * Slot 1, the board background, the tile layers and the back buffer are always freed. Slots 0
     * and 2, the HUD sprite and the sequences are kept only when isReset is true, title mode is
     * off and levelState is not 3, so that restarting a level lets loadPhase reuse them. In every
     * other case the sprites array itself is nulled, so loadPhase 1 allocates a fresh one.
     */
    public static void unloadAssets(boolean isReset) {
        if (sprites != null) {
            if (sprites[1] != null) {
                sprites[1].release();
                sprites[1] = null;
            }
            if (!isReset || Game.isTitleMode || Game.levelState == 3) {
                if (sprites[0] != null) {
                    sprites[0].release();
                    sprites[0] = null;
                }
                if (sprites[2] != null) {
                    sprites[2].release();
                    sprites[2] = null;
                }
                sprites = null;
            }
        }
        if (!isReset || Game.isTitleMode || Game.levelState == 3) {
            if (hudSprite != null) {
                hudSprite.release();
                hudSprite = null;
            }
            sequences = null;
        }
        if (boardBackground != null) {
            boardBackground.release();
            boardBackground = null;
        }

        if (tileImages != null) {
            tileImages[0] = null;
            tileImages[1] = null;
            tileImages = null;
        }
        if (tileMaps != null) {
            tileMaps[0] = null;
            tileMaps[1] = null;
            tileMaps = null;
        }

        // With the buffer dropped, loadPhase 0 must run again before renderNormalLevel, which
        // draws into backGraphics.
        backBuffer = null;
        backGraphics = null;

        System.gc();
        System.gc();
    }

    /**
     * Chooses the screen by levelState: 3 draws the GameSave screen followed by renderHud, 6 a
     * black screen with the HUD, 7 the backdrop sprite over black with a centred text line near
     * the bottom, and any other state the scrolling level.
     */
    public static void renderWorld(Graphics g) {
        if (Game.levelState != 3) {
            if (Game.levelState == 6) {
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                renderHud(g);
            } else if (Game.levelState == 7) {
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);

                backdrop.draw(g, 0, 0, 0, 0);

                g.setClip(0, 0, 240, 320);
                TextRenderer.drawText(g, 240 / 2, 284, 0, 0, 42, 0, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                renderNormalLevel(g);
            }
        } else {
            GameSave.render(g);
            renderHud(g);
        }
    }

    /**
     * Draws a text in the bottom-right corner when GameCanvas.screen is 6. Outside levelState 3 it
     * adds the HUD strip, a banner or stats line and the optional countdown, and it prints debug
     * values whenever debugMode is non-zero.
     */
    public static void renderHud(Graphics g) {
        int xAnc = 0;
        g.setClip(0, 0, 240, 320);
        if (GameCanvas.screen == 6)
            TextRenderer.drawText(g, 240, 320, 0, 0, 1, 0, Graphics.BOTTOM | Graphics.RIGHT);
        g.setClip(0, 0, 240, 320);
        if (Game.levelState != 3) {
            // Frame 0 of the HUD sprite is repeated left to right until the strip reaches the
            // 240-pixel width; the do-while draws it at least once.
            do {
                hudSprite.draw(g, xAnc, 0, 0, 0);
            } while ((xAnc += hudSprite.getFrameWidth(0)) < 240);

            if (Game.bannerState != null) {
                if (Game.bannerState[11] >= 0) {
                    // The banner's x position slides with bannerState[4]: at 200 it is 120, the
                    // screen centre; at 100 it is 120 + 100*240/200 = 240, the right edge; at 0 it
                    // is 360, off screen.
                    TextRenderer.drawText(g, 120 + (200 - Game.bannerState[4]) * 240 / 200, 4, 1, Game.bannerState[11] & 7, Game.bannerState[9], Game.bannerState[10], Graphics.HCENTER);
                }
            } else {
                // Without a banner, playerStats 18 (clamped to at least 0) and playerStats 17
                // reach the text line through textParams slots 22 and 23.
                TextRenderer.textParams[22] = Game.playerStats[18];
                if (TextRenderer.textParams[22] < 0)
                    TextRenderer.textParams[22] = 0;
                TextRenderer.textParams[23] = Game.playerStats[17];
                TextRenderer.drawText(g, 120, 4, 1, 1, 10, 12, Graphics.HCENTER);
            }
            if (GameCanvas.timeLimitOn) {
                // Remaining time is timeLimit minus the whole seconds since Game.startTime, split
                // into minutes and seconds; for example, a 150-second limit after 75 s gives 1 and
                // 15.
                TextRenderer.textParams[25] = (int) (((GameCanvas.timeLimit - ((System.currentTimeMillis() - Game.startTime) / 1000L)) / 60L));
                TextRenderer.textParams[26] = (int) (((GameCanvas.timeLimit - ((System.currentTimeMillis() - Game.startTime) / 1000L)) % 60L));
                // Single-digit seconds use variant 1 of text 40 instead of variant 0.
                if (TextRenderer.textParams[26] > 9) {
                    TextRenderer.drawText(g, 5, 19, 0, 0, 40, 0, Graphics.LEFT);
                } else {
                    TextRenderer.drawText(g, 5, 19, 0, 0, 40, 1, Graphics.LEFT);
                }
            }
        }
        if (Game.debugMode != 0) {
            // The debug counter and the two coordinates are printed side by side at x 0, 30 and 60
            // on row 20.
            int fg = TextRenderer.formatNumber(Game.debugCounter, 10, 0);
            TextRenderer.drawValue(0, 20, 0, TextRenderer.font, 0, fg, 0, Graphics.TOP | Graphics.LEFT);

            fg = TextRenderer.formatNumber(Game.debugX, 10, 0);
            TextRenderer.drawValue(30, 20, 0, TextRenderer.font, 0, fg, 0, Graphics.TOP | Graphics.LEFT);

            fg = TextRenderer.formatNumber(Game.debugY, 10, 0);
            TextRenderer.drawValue(60, 20, 0, TextRenderer.font, 0, fg, 0, Graphics.TOP | Graphics.LEFT);

            Game.drawDebugMarker(5, 2, 0, 10, 0, Game.debugX, Game.debugY);
        }
    }

    /**
     * Brings the ring buffer up to date with the camera, copies it to the screen, then draws
     * objects and finally the HUD. Tile columns are redrawn first, then rows, in each case only
     * for the tiles the camera has moved into since lastCameraX/lastCameraY.
     */
    private static void renderNormalLevel(Graphics g) {
        g.setClip(0, 0, 240, 320);

        int x = cameraX;
        int y = cameraY;
        int backTile = 0;
        int anchor = 0;
        Graphics gs = backGraphics;
        // the back buffer wraps around, so only newly exposed tile strips are redrawn
        int xoff = x % 248;
        int yoff = y % 328;
        // Moves are counted in whole tiles, so scrolling within one tile redraws nothing; for
        // example, x going from 13 to 18 crosses from tile 1 to tile 2 and gives one column.
        int cols = (x >> 3) - (lastCameraX >> 3);
        int rows = (y >> 3) - (lastCameraY >> 3);
        if (cols < 0) {
            cols = -cols;
        }
        if (rows < 0) {
            rows = -rows;
        }
        // a large jump redraws the whole buffer column by column
        if (cols > 8 || rows > 8) {
            // 31 columns cover the full buffer width, and setting rows to 0 skips the row pass.
            cols = 31;
            rows = 0;
        }

        gs.setClip(0, 0, 248, 328);
        gs.setColor(backgroundColors[Game.levelIndex]);

        if (cols > 0) {
            // Starts at the buffer position and map index of the view's top-left tile, snapped to
            // the 8-pixel grid; when moving left, the new columns are the leftmost ones.
            int xTile = xoff >> 3;
            int yTile = yoff;
            int index = (y >> 3) * mapWidth + (x >> 3);

            xTile <<= 3;
            yTile &= 0xFFFFFFF8;
            // When moving right, the new columns sit at the view's right edge. For a move from x 0
            // to 16, cols is 2 and xoff is 16, so xTile = 16 + 240 - 8 = 248, which wraps to 0,
            // and index gains 29: tiles 31 and 32 go to buffer columns 0 and 8. For a full
            // 31-column redraw the shift cancels out (240 - 8*30 = 0 and 30 - 30 = 0).
            if (x > lastCameraX) {
                xTile += 240;
                xTile -= 8 * (cols - 1);
                if (xTile >= 248)
                    xTile -= 248;
                index += 30;
                index -= (cols - 1);
            }

            for (int i = 0; i < cols; i++, index++) {
                // Without a back layer the column is cleared to the zone colour first, because
                // front tiles are drawn over whatever the buffer held.
                if (!hasSecondLayer) {
                    gs.setClip(0, 0, 248, 328);
                    gs.fillRect(xTile, 0, 8, 328);
                }
                // 41 tiles fill the buffer height, stepping one map row down each time and
                // wrapping yTile at 328.
                for (int idx = index, c = 0; c < 41; c++) {
                    int tile;
                    // Indices outside the map arrays, such as below the bottom edge, fall into the
                    // catch and draw tile 0 on both layers.
                    try {
                        tile = tileMaps[0][idx];
                        if (hasSecondLayer) {
                            backTile = tileMaps[1][idx];
                        } else {
                            backTile = 0;
                        }
                    } catch (Exception ex) {
                        tile = 0;
                        backTile = 0;
                    }
                    int flip = (tile & 0xC000) >> 14;
                    int backFlip = (backTile & 0xC000) >> 14;
                    // A tile number n becomes source x (n >> 5) * 8 and source y (n & 31) * 8, so
                    // the tile image holds 32 tiles per column; n = 37 gives anchor 296, xAnc 1,
                    // yAnc 40 and source (8, 40).
                    anchor = tile & 0x3FFF & 0xFFFF;
                    anchor <<= 3;
                    int xAnc = (anchor >> 8) & 0xFF;
                    int yAnc = anchor & 0xFF;
                    backTile = backTile & 0x3FFF & 0xFFFF;
                    backTile <<= 3;
                    int xAncBack = (backTile >> 8) & 0xFF;
                    int yAncBack = backTile & 0xFF;

                    // The back layer is drawn first so the front tile covers it.
                    if (hasSecondLayer) {
                        gs.drawRegion(tileImages[1], xAncBack << 3, yAncBack, 8, 8, flipModes[backFlip], xTile, yTile, Graphics.TOP | Graphics.LEFT);
                    }
                    gs.drawRegion(tileImages[0], xAnc << 3, yAnc, 8, 8, flipModes[flip], xTile, yTile, Graphics.TOP | Graphics.LEFT);

                    yTile += 8;
                    if (yTile >= 328)
                        yTile = 0;
                    idx += mapWidth;
                }
                xTile += 8;
                if (xTile >= 248)
                    xTile = 0;
            }
        }

        if (rows > 0) {
            int xTile = xoff >> 3;
            int yTile = yoff;
            int index = (y >> 3) * mapWidth + (x >> 3);

            xTile <<= 3;
            yTile &= 0xFFFFFFF8;
            if (y > lastCameraY) {
                // When moving down, the new rows are the bottom ones, 40 tile rows below the view
                // top for a single row; this mirrors the column case, with 320 and 328 in place of
                // 240 and 248.
                yTile += 320;
                yTile -= 8 * (rows - 1);
                if (yTile >= 328)
                    yTile -= 328;
                index += (40 - (rows - 1)) * mapWidth;
            }

            for (int i = 0; i < rows; i++, index += mapWidth) {
                if (!hasSecondLayer) {
                    gs.setClip(0, 0, 248, 328);
                    gs.fillRect(0, yTile, 248, 8);
                }
                // 31 tiles span the buffer width, stepping one map column right and wrapping xTile
                // at 248.
                for (int idx = index, c = 0; c < 31; c++) {
                    int tile;
                    try {
                        tile = tileMaps[0][idx];
                        if (hasSecondLayer) {
                            backTile = tileMaps[1][idx];
                        } else {
                            backTile = 0;
                        }
                    } catch (Exception ex) {
                        tile = 0;
                        backTile = 0;
                    }
                    int flip = (tile & 0xC000) >> 14;
                    int backFlip = (backTile & 0xC000) >> 14;
                    anchor = tile & 0x3FFF & 0xFFFF;
                    anchor <<= 3;
                    int xAnc = (anchor >> 8) & 0xFF;
                    int yAnc = anchor & 0xFF;
                    backTile = backTile & 0x3FFF & 0xFFFF;
                    backTile <<= 3;
                    int xAncBack = (backTile >> 8) & 0xFF;
                    int yAncBack = backTile & 0xFF;

                    if (hasSecondLayer) {
                        gs.drawRegion(tileImages[1], xAncBack << 3, yAncBack, 8, 8, flipModes[backFlip], xTile, yTile, Graphics.TOP | Graphics.LEFT);
                    }
                    gs.drawRegion(tileImages[0], xAnc << 3, yAnc, 8, 8, flipModes[flip], xTile, yTile, Graphics.TOP | Graphics.LEFT);
                    xTile += 8;
                    if (xTile >= 248)
                        xTile = 0;
                    idx++;
                }

                yTile += 8;
                if (yTile >= 328)
                    yTile = 0;
            }
        }

        // Four copies of the buffer, offset by 248 and 328, cover the screen wherever the wrap
        // seam falls; with xoff 200, the first copy fills screen x up to 48 and the second covers
        // from 48 on.
        g.drawImage(backBuffer, -xoff, -yoff, Graphics.TOP | Graphics.LEFT);
        g.drawImage(backBuffer, -xoff + 248, -yoff, Graphics.TOP | Graphics.LEFT);
        g.drawImage(backBuffer, -xoff, -yoff + 328, Graphics.TOP | Graphics.LEFT);
        g.drawImage(backBuffer, -xoff + 248, -yoff + 328, Graphics.TOP | Graphics.LEFT);

        // Recorded only after both passes, so the next frame compares against what the buffer now
        // holds.
        lastCameraX = x;
        lastCameraY = y;

        // Object lists are drawn from 4 down to 0, so lower lists end up on top. Each object
        // stores x, y, flags and a type in slots 0 to 3; the low 12 flag bits are the sprite frame
        // and the type indexes tileInfo.
        for (int n = 4; n >= 0; n--) {
            for (int l = 0; l < Game.objectCounts[n]; l++) {
                short c = Game.objects[n][l][3];
                int ox = Game.objects[n][l][0] - cameraX;
                int oy = Game.objects[n][l][1] - cameraY;

                int flags = Game.objects[n][l][2];
                sprites[tileInfo[c][0]].draw(g, ox, oy, flags & 0xFFF, 0);

                // objects behind the foreground get the covering tiles drawn again over them
                if ((flags & 0x8000) != 0 && n >= 2) {
                    // The sprite's box comes from its frame size and tileInfo offsets 3 and 4. It
                    // is converted to level coordinates and snapped down to the tile grid, then
                    // redrawn one extra tile wide and tall, from the front layer only, straight
                    // onto the screen.
                    int xStart = ox - tileInfo[c][3] - (sprites[tileInfo[c][0]].getFrameWidth((flags & 0xFFF)) >> 1);
                    int yStart = oy - tileInfo[c][4] - (sprites[tileInfo[c][0]].getFrameHeight((flags & 0xFFF)));
                    int width = sprites[tileInfo[c][0]].getFrameWidth((flags & 0xFFF));
                    int height = sprites[tileInfo[c][0]].getFrameHeight((flags & 0xFFF));

                    int xAncorStart = xStart;
                    xAncorStart += cameraX;
                    int yAncorStart = yStart;
                    yAncorStart += cameraY;

                    int xAncorStart2 = xAncorStart >> 3;
                    xAncorStart2 <<= 3;
                    int yAncorStart2 = yAncorStart >> 3;
                    yAncorStart2 <<= 3;

                    for (int col = 0; col < (width >> 3) + 1; col++) {
                        for (int row = 0; row < (height >> 3) + 1; row++) {
                            int yTile = yAncorStart2 + (row << 3);
                            int xTile = xAncorStart2 + (col << 3);

                            int index2 = yTile >> 3;
                            index2 *= mapWidth;
                            int index = xTile >> 3;
                            index += index2;
                            int tile;
                            try {
                                // Tiles outside the map read as tile 0, as in the buffer passes.
                                tile = tileMaps[0][index];
                            } catch (Exception ex) {
                                tile = 0;
                            }
                            int flip = (tile & 0xC000) >> 14;

                            anchor = tile & 0x3FFF & 0xFFFF;
                            anchor <<= 3;
                            int xAnc = (anchor >> 8) & 0xFF;
                            int yAnc = anchor & 0xFF;

                            int xTile2 = xTile;
                            int yTile2 = yTile;
                            xTile2 -= cameraX;
                            yTile2 -= cameraY;

                            g.drawRegion(tileImages[0], xAnc << 3, yAnc, 8, 8, flipModes[flip], xTile2, yTile2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        }

        renderHud(g);
    }

    /**
     * Only stores the point; updateCamera uses it on its next call.
     */
    public static void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }

    /**
     * Keeps the target at screen centre (120, 160). Normally the camera moves a quarter of the
     * remaining distance per call, capped at 30 pixels horizontally and 40 vertically; instant
     * jumps straight to the centred position. Shake is applied before clamping, so it can be cut
     * off at a level edge.
     */
    public static void updateCamera(boolean instant) {
        int dx = 0, dy = 0;
        int stepX = 0, stepY = 0;
        int targX = targetX;
        int targY = targetY;
        int oldCamX = cameraX;
        int oldCamY = cameraY;

        if (!instant) {
            if (targX < cameraX + 120) {
                // The arithmetic shift rounds toward negative infinity, so a target 40 pixels left
                // of centre gives -10, and one 3 pixels left still gives -1.
                dx = MathUtil.min((targX - (cameraX + 120)) >> 2, 0);
            } else if (targX > cameraX + 120) {
                // Right of centre, the negated distance is shifted, capped at 0 and negated back;
                // for example, 40 pixels right gives +10.
                dx = -MathUtil.min((cameraX + 120 - targX) >> 2, 0);
            }
            dx = MathUtil.min(dx, 30);
            dx = MathUtil.max(dx, -30);
            stepX = dx;
            cameraX += stepX;

            if (targY < cameraY + 160) {
                dy = MathUtil.min((targY - (cameraY + 160)) >> 2, 0);
            } else if (targY > cameraY + 160) {
                dy = -MathUtil.min((cameraY + 160 - targY) >> 2, 0);
            }
            dy = MathUtil.min(dy, 40);
            dy = MathUtil.max(dy, -40);
            stepY = dy;
            cameraY += stepY;
        } else {
            cameraX = targX - 120;
            cameraY = targY - 160;
        }

        // screen shake
        if (Game.shakeTimer > 0) {
            Game.shakeTimer--;
            // Odd and even timer values alternate -5 and +5 pixels on each update.
            if ((Game.shakeTimer & 1) != 0) {
                cameraX -= 5;
            } else {
                cameraX += 5;
            }
        }

        int minX = 0;
        // Only the first zone has a left limit, taken from Game.minCameraX; every other zone uses
        // 0.
        if (Game.levelIndex == 0) minX = Game.minCameraX;
        cameraX = MathUtil.max(cameraX, minX);
        cameraY = MathUtil.max(cameraY, 0);
        // The far limits are the level size in pixels minus the screen size; for example, 160 * 8
        // - 240 = 1040 for the first zone's x.
        cameraX = MathUtil.min(cameraX, (levelSizes[Game.levelIndex][0] << 3) - 240);
        cameraY = MathUtil.min(cameraY, (levelSizes[Game.levelIndex][1] << 3) - 320);

        if (oldCamX == cameraX && oldCamY == cameraY) {
            cameraMoved = false;
        } else {
            cameraMoved = true;
        }
    }

    /**
     * One row per object type: column 0 is the sprites slot to draw with, and columns 3 and 4 are
     * offsets subtracted from the object position to find the top-left corner of its box for the
     * tile redraw. Of this table, this class reads only columns 0, 3 and 4.
     */
    public static short[][] tileInfo =
            {
                    {0, 0, 0, 0, 0},
                    {0, 0, 4, -48, -48},
                    {1, 53, 4, -56, -86},
                    {1, 0, 1, 0, 0},
                    {1, 0, 1, 0, 0},
                    {1, 0, 1, -56, -86},
                    {1, 0, 1, -56, -75},
                    {2, 0, 1, -36, -72},
                    {2, 0, 1, -36, -50},
                    {1, 0, 1, -50, -127},
                    {1, 0, 1, -56, -68},
                    {1, 0, 4, -48, -78},
                    {1, 19, 1, -56, -75},
                    {1, 14, 1, -48, -68},
                    {1, 28, 1, -48, -68},
                    {1, 0, 1, -56, -80},
                    {1, 4, 1, -56, -80},
                    {1, 10, 1, -56, -70},
                    {1, 0, 1, -56, -70},
                    {1, 0, 1, -40, -68},
                    {1, 0, 1, -56, -70},
                    {1, 90, 1, -40, -50},
                    {1, 0, 4, -48, -66},
                    {1, 0, 4, -48, -87},
                    {1, 0, 1, -56, -109},
                    {1, 0, 1, -40, -50},
                    {1, 0, 1, -42, -54},
                    {1, 0, 1, -32, -72},
                    {1, 0, 1, -52, -58},
                    {1, 0, 1, -40, -60},
                    {1, 145, 1, -56, -68},
                    {1, 146, 1, -56, -68},
                    {1, 147, 1, -56, -68},
                    {2, 46, 1, -35, -42},
                    {1, 0, 4, -48, -108},
                    {1, 0, 1, -56, -90},
                    {1, 0, 4, -48, -72},
                    {1, 0, 1, -54, -116},
                    {1, 0, 1, -56, -96}
            };
}
