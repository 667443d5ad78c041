// Per-zone and per-object behaviour. Each object entry points (index 7) at a
// definition row in objDefs whose first value is the object type; the update
// and collision routines dispatch on that type.
public final class StageLogic {

    // Rows of {object id, x, y}.
    static short objectPositions[][] = {
        {112, 736,  1568}, {113, 718,  1531}, {114, 705,  1492}, {115, 734,  1464},
        {116, 765,  1492}, {117, 752,  1531}, {118, 497,  1549}, {119, 529,  1533},
        {120, 849,  1484}, {121, 880,  1464}, {122, 909,  1484}, {123, 918,  1519},
        {124, 954,  1538}, {125, 991,  1557}, {126, 993,  1516}, {127, 1008, 1479},
        {128, 592,  1464}, {129, 621,  1484}, {130, 392,  1644}, {131, 366,  1670},
        {132, 342,  1694}, {133, 318,  1718}, {134, 291,  1745}, {135, 1124, 1675},
        {136, 1151, 1702}, {137, 1177, 1728}, {138, 1280, 1686}, {139, 1280, 1649},
        {140, 1280, 1613}, {141, 1408, 1685}, {142, 1408, 1613}, {143, 1408, 1650},
        {144, 1344, 1685}, {145, 1344, 1649}, {146, 1232, 1108}, {147, 1268, 1089},
        {148, 1304, 1071}, {149, 1340, 1053}, {150, 1268, 922},  {151, 1304, 904},
        {152, 1341, 885},  {153, 1184, 794},  {154, 1201, 510},  {155, 1231, 489},
        {156, 1261, 510},  {157, 1226, 1006}, {158, 1194, 1023}, {159, 1162, 1039},
        {160, 1064, 640},  {161, 1406, 547},  {162, 1406, 583},  {163, 1406, 619},
        {164, 63,   1722}, {165, 63,   1686}, {166, 63,   1650}, {167, 128,  1686},
        {168, 128,  1650}, {169, 191,  1686}, {170, 191,  1650}, {171, 191,  1722},
        {172, 128,  1722}, {173, 375,  1432}, {174, 333,  1260}, {175, 367,  1248},
        {176, 397,  1267}, {177, 400,  1404}, {178, 351,  1457}, {179, 327,  1480},
        {180, 300,  1507}, {181, 131,  648},  {182, 167,  648},  {183, 203,  648},
        {184, 209,  510},  {185, 239,  489},  {186, 269,  510},  {187, 406,  640},
        {188, 238,  773},  {189, 238,  737},  {190, 64,   648},  {191, 64,   612},
        {192, 64,   576},
    };

    /**
     * Indexed by the random pick 0..3 in the type-32 object's state 4 and XORed into its sprite
     * flags. Pick 0 keeps the current facing, and picks 1 to 3 toggle bit 0x4000, which flips it.
     */
    private static short flipMask[] = {0, 0x4000, 0x4000, 0x4000};

    /**
     * Pose chosen with the same pick as flipMask. Even picks get 233, the pose spawnGuard uses,
     * and odd picks get 238, the pose spawnEnemy uses. The second sprite spawned with them follows
     * the same parity: 181 for even picks, 186 for odd.
     */
    private static int spawnAnims[] = {233, 238, 233, 238};

    /**
     * Number of spawner triggers handled in the current round, kept in 0..3. It selects the pair
     * objects 125+n and 128+n in updateSpawners. updateSpawners sets it back to 0 when it reaches
     * 3, and registerObject sets it to 0 each time it runs.
     */
    private static int spawnerHits;

    /**
     * Bumper hits counted toward the left wheel. registerObject loads it from progress[6] >> 1,
     * and checkHit writes it back into bits 1 and up of progress[6], keeping bit 0 as the wheel's
     * unlocked flag.
     */
    public static int leftHits;

    /**
     * Right-side counterpart of leftHits, stored in progress[5] in the same layout: bit 0 is the
     * wheel flag and the higher bits hold the count.
     */
    public static int rightHits;

    /**
     * Counts type-32 objects knocked down in checkHit. It returns to 0 only when it has reached 3
     * while object 89 or 92 is active. Otherwise it keeps growing, and each hit after the third
     * re-tests that condition.
     */
    private static int shotCount;

    /**
     * Definition rows. Column 0 is the type the switches dispatch on, 2 is a per-object parameter,
     * 3 and 4 are the home x and y, 8 is a geoData index for the bounding shape (0 means none),
     * and 9 holds flags whose bit 0x4000 marks the mirrored facing.
     */
    public static short objDefs[][];

    /**
     * Object rows indexed by id. Column 0 is the main sprite's props row, 1 the second sprite's
     * row (0 when none), 2 the active or state value, 3 a secondary state, 4 to 6 counters and
     * timers, and 7 the objDefs row.
     */
    public static short objects[][];

    /**
     * Sprite rows. Columns 0 and 1 are the current x and y, and bit 0x4000 of column 5 is the
     * facing flip tested throughout. For the wheel objects, columns 11 to 13 hold the base,
     * current and captured heading settings.
     */
    public static short props[][];

    /**
     * Collision shapes. objDefs column 8 picks a bounding shape, and checkHit uses fixed rows 44
     * and 88 to 105 for the segments actually traced against the ball.
     */
    public static short geoData[][];

    /**
     * One-shot triggers that are set to nonzero outside this class. Each handler here clears its
     * flag on the frame it acts, so a trigger fires once.
     */
    public static short eventFlags[];

    /**
     * Markers raised by type-3 targets since the last registerObject call. Message 30 is queued on
     * the exact frame the count reaches 13.
     */
    private static short targetHits;

    /**
     * Runs once per frame for the player. It classifies the position in pl[8], pl[9] into a zone
     * id, handles what happens on entering or leaving zones 0 and 1, opens the doors, and
     * dispatches the first pending event in 103..106. It then runs the handlers of the current
     * zone only. Zone handlers share switches, lifts and wheels through the objects table, and
     * their state survives between frames.
     */
    static void updateState() {
        int pl[] = Game.playerState;
        // stageId still holds the zone from the previous call here. While the player stays in zone
        // 12, the value written below is set back to 0 at the end of every call, so the player's
        // sprite ends each frame at 0 inside zone 12. On the first frame after leaving zone 12 it
        // is left at 2.
        if (Game.stageId == 12) {
            props[pl[15]][2] = 2;
        }

        // inBase is recomputed every frame from the rectangle x 560..911, y ≤ 544, independently
        // of the zone chain below.
        if (pl[8] >= 560 && pl[8] <= 911 && pl[9] <= 544)
            Game.inBase = true;
        else
            Game.inBase = false;

        // The order of tests decides overlaps. Zone 12's box (y 786..1114, x 546..924) is tested
        // before zones 0 and 1, which would otherwise claim it. Example: (700, 900) fails zones 2
        // and 4, matches 12, and never reaches zone 0. (700, 1200) falls to zone 0. (300, 400) has
        // y < 545 and x < 447, so it ends in zone 11.
        if (pl[9] >= 545 && pl[8] <= 367) {
            Game.stageId = 2;
        } else if (pl[9] >= 545 && pl[8] >= 1137) {
            Game.stageId = 4;
        } else if (pl[9] > 785 && pl[9] < 1115 && pl[8] > 545 && pl[8] < 925) {
            Game.stageId = 12;
        } else if (pl[9] >= 545 && pl[8] > 367 && pl[8] < 736) {
            Game.stageId = 0;
        } else if (pl[9] >= 545 && pl[8] >= 736 && pl[8] < 1137) {
            Game.stageId = 1;
        } else if (pl[9] < 545 && pl[8] >= 447 && pl[8] <= 1023) {
            Game.stageId = 3;
            if (Game.stageIdPrev != 3) {

            }
        } else {
            Game.stageId = 11;
        }
        // Leaving zones 0 and 1 for any other zone sets hintCount back to 1. Moving between 0 and
        // 1 does not count as leaving.
        if (((Game.stageIdPrev == 0) || (Game.stageIdPrev == 1))
            && (Game.stageId != 0) && (Game.stageId != 1)) {
            Game.hintCount = 1;
        }
        // On entering zone 0 or 1 from elsewhere, enemies 131 to 134 are respawned. spawnEnemy
        // skips any that are still active.
        if (((Game.stageIdPrev != 0) && (Game.stageIdPrev != 1))
            && ((Game.stageId == 0) || (Game.stageId == 1))) {
            spawnEnemy(131);
            spawnEnemy(132);
            spawnEnemy(133);
            spawnEnemy(134);
        }
        // Runs every frame while the player is above y 263 or below y 788. openDoor does nothing
        // once a door's [3] is 0, so only the first such frame changes anything.
        if (pl[9] > 788 || pl[9] < 263) {
            openDoor(74);
            openDoor(79);
        }
        // Updated after the transition checks, which need the old value, and before the zone
        // handlers.
        Game.stageIdPrev = Game.stageId;
        // Handles at most one of event flags 103..106 per frame, the lowest set one. The break
        // leaves any others set for later frames.
        for (short i = 0; i < 4; i += 1) {
            if (eventFlags[i + 103] != 0) {
                eventFlags[i + 103] = 0;
                Game.eventType = i + 103;
                Game.eventPhase = 24;
                Game.queueMessage(42);
                break;
            }
        }

        if (Game.stageId == 0) {
            short button[];
            // Button 112 sends the player up lift 39. The velocity in pl[2] and pl[3] is zeroed
            // first so no leftover speed carries into the ride, and the button's [2] is cleared so
            // it fires once per press.
            if ((button = objects[112])[2] != 0) {
                pl[3] = pl[2] = 0;
                rideLift(objects[39]);
                button[2] = 0;
                Game.queueMessage(14);
            }
            // Flag 75 brings guard 136 back. spawnGuard only acts if the guard is inactive.
            if (eventFlags[75] != 0) {
                spawnGuard(136);
                eventFlags[75] = 0;
                Game.queueMessage(20);
            }
            if (eventFlags[76] != 0) {
                eventFlags[76] = 0;
                Game.showStatusMessage();
                Game.queueMessage(19);
            }
            // When both flags are set, 77 wins for eventType, but both are cleared, so 78 is
            // dropped rather than handled on a later frame.
            if (eventFlags[77] != 0 || eventFlags[78] != 0) {
                if (eventFlags[77] != 0)
                    Game.eventType = 77;
                else
                    Game.eventType = 78;
                eventFlags[78] = eventFlags[77] = 0;
                Game.eventPhase = 24;
                Game.queueMessage(26);
            }
            // Only zones 0 and 1 call updateSpawners, so spawner triggers in other zones wait
            // until the player returns.
            updateSpawners();

            // Two-switch combo. When objects 70 and 71 are both on, switch_t[3] starts at 30 and
            // counts down one per frame. On the frame it reads 1, both switches reset and target
            // 117 is raised, which is 29 frames after the countdown starts. A value of 0 means
            // idle.
            short switch_t[] = objects[70];
            short target[] = objects[117];
            if (switch_t[3] == 1) {
                for (short i = 0; i < 2; i += 1) {
                    objects[i + 70][2] = 0;
                    Game.setSpritePose(props[objects[i + 70][0]], 26, 2);
                }
                // A target that is already raised only reports again. It is not re-posed.
                if (target[2] != 0)
                    Game.queueMessage(10);
                else {
                    target[2] = 1;
                    Game.setSpritePose(props[target[0]], 250, 2);
                    Game.queueMessage(9);
                }
                switch_t[3] = 0;
            } else if (switch_t[3] > 0) {
                switch_t[3] -= 1;
            } else if ((switch_t[2] != 0)&&(objects[71][2] != 0)) {
                switch_t[3] = 30;
            }

            // Lifts 39 and 40 can be mid-ride in this zone, so the end of either ride is polled
            // here.
            endLiftRide(objects[39]);

            endLiftRide(objects[40]);

            updateSwitch();

            // Wheel 137 and its spark 141. The wheel's props[12] is the current setting, and the
            // spark's pose is 251 plus that setting. For example, setting 4 gives pose 255.
            // props[13] holds the setting copied when checkHit captured the ball.
            short wheelObj[] = objects[137];
            short wheelspark[] = objects[141];

            // Flag 111 forces the wheel to setting 6 once. If it is already at 6, the flag is just
            // consumed.
            if (eventFlags[111] != 0) {
                eventFlags[111] = 0;
                if (props[wheelObj[0]][12] != 6)
                {
                    props[wheelObj[0]][12] = 6;
                    Game.setSpritePose(props[wheelObj[0]], 244, 2);
                    Game.setSpritePose(props[wheelspark[0]], (251 + props[wheelObj[0]][12]), 2);
                }
            }

            // Capture sequence. checkHit sets [2] to 1. State 1 picks the next setting from the
            // captured [13], state 2 waits 80 frames and fires, and state 3 restores setting 4 two
            // frames later. [6] is the frame counter for states 2 and 3.
            if (wheelObj[2] != 0) {
                switch (wheelObj[2]) {
                    case 1:
                        // A captured 6 becomes 4 only while object 85 is active and pl[16] is not
                        // 5. Otherwise it becomes 1. A captured 4 becomes 1. Any other captured
                        // value leaves state 1 as it is.
                        if (props[wheelObj[0]][13] == 6)
                        {
                            if ((objects[85][2] != 0) && (pl[16] != 5))
                            {
                                props[wheelObj[0]][12] = 4;
                                Game.setSpritePose(props[wheelObj[0]], 244, 8);
                                Game.setSpritePose(props[wheelspark[0]], (251 + props[wheelObj[0]][12]), 2);
                                Game.queueMessage(2);
                            } else {
                                props[wheelObj[0]][12] = 1;
                                Game.setSpritePose(props[wheelObj[0]], 244, 8);
                                Game.setSpritePose(props[wheelspark[0]], (251 + props[wheelObj[0]][12]), 2);
                                Game.queueMessage(1);
                            }
                            wheelObj[6] = 0;
                            wheelObj[2] = 2;
                        } else if (props[wheelObj[0]][13] == 4) {
                            props[wheelObj[0]][12] = 1;

                            Game.setSpritePose(props[wheelObj[0]], 244, 8);
                            Game.setSpritePose(props[wheelspark[0]], (251 + props[wheelObj[0]][12]), 2);
                            Game.queueMessage(1);
                            wheelObj[6] = 0;
                            wheelObj[2] = 2;
                        }
                        break;
                    case 2:
                        // On frame 80 the ball is aimed and kicked. Heading 7 is used when the
                        // captured [13] was 1 and heading 4 when it was 4, so the choice follows
                        // [13], not the setting just chosen. For any other [13], no aim is set and
                        // pl[4] keeps its current value before the kick.
                        wheelObj[6] += 1;
                        if (wheelObj[6] == 80)
                        {
                            wheelObj[2] = 3;
                            wheelObj[6] = 0;
                            pl[11] = 2;

                            if (props[wheelObj[0]][13] == 1) {
                                Game.aimBall(6, Game.cannonHeadings[7]);
                                pl[4] = Game.cannonHeadings[7];
                            } else if (props[wheelObj[0]][13] == 4) {
                                Game.aimBall(6, Game.cannonHeadings[4]);
                                pl[4] = Game.cannonHeadings[4];
                            }
                            Game.kickBall(6);
                            Game.pauseTimer = 30;
                        }
                        break;
                    case 3:
                        // State 3 ends on its second frame, which also returns pl[11] to 0.
                        wheelObj[6] += 1;
                        if (wheelObj[6] == 2) {
                            wheelObj[2] = 0;
                            wheelObj[6] = 0;
                            pl[11] = 0;
                            props[wheelObj[0]][12] = 4;
                            Game.setSpritePose(props[wheelObj[0]], 244, 8);
                            Game.setSpritePose(props[wheelspark[0]], (251 + props[wheelObj[0]][12]), 2);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Pressure plate 96 covers x 519..584, y 1568..1641. plate[3] latches presence so the
            // plate triggers once per entry and must be left before it can trigger again. [2] goes
            // 1 → 2 in openPlate and 2 → 0 in closePlate once actionDelay is 0.
            short plate[] = objects[96];
            if ((pl[8] >= 519 && pl[8] <= 584)&&(pl[9] >= 1568 && pl[9] <= 1641))
            {
                if (plate[3] == 0)
                {
                    plate[2] = 1;
                    plate[3] = 1;
                    // Bit 4 of pl[11] stays set from stepping on the plate until closePlate clears
                    // it.
                    pl[11] |= 4;
                }
            } else {
                plate[3] = 0;
            }
            if (plate[2] != 0) {
                switch (plate[2]) {
                    case 1:
                        openPlate(96);
                        break;
                    case 2:
                        if (Game.actionDelay == 0) {
                            closePlate(96);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
        } else if (Game.stageId == 1) {
            // Cart button 109 loads the ball 16 px above cart 23's home and sets cart state 5.
            // This matches rideLift except that it does not set the cart definition's [2] flag, so
            // the 60-frame reset used for other lifts is not started for the cart.
            short cartButton[] = objects[109];
            short cart[] = objects[23];
            if (cartButton[2] != 0) {
                pl[3] = pl[2] = 0;
                cartButton[2] = 0;
                Game.queueMessage(14);
                Game.placeBall(objDefs[cart[7]][3], objDefs[cart[7]][4] - 16);
                cart[6] = 0;
                cart[2] = 5;
                Game.setSpritePose(props[cart[0]], 12, 2);
                pl[11] = 6;
            }
            short button[];
            // Button 113 sends the player up lift 21, stopping the ball first as in zone 0.
            if ((button = objects[113])[2] != 0) {
                pl[3] = pl[2] = 0;
                rideLift(objects[21]);
                button[2] = 0;
                Game.queueMessage(14);
            }
            // Guard 135 is brought back by flag 82. checkHit switches this guard off when the ball
            // is captured at wheel 137.
            if (eventFlags[82] != 0) {
                spawnGuard(135);
                eventFlags[82] = 0;
                Game.queueMessage(20);
            }
            if (eventFlags[81] != 0) {
                eventFlags[81] = 0;
                Game.showStatusMessage();
                Game.queueMessage(19);
            }
            // As in zone 0, flag 79 takes priority and both flags are cleared together.
            if (eventFlags[79] != 0 || eventFlags[80] != 0) {
                if (eventFlags[79] != 0)
                    Game.eventType = 79;
                else
                    Game.eventType = 80;
                eventFlags[80] = eventFlags[79] = 0;
                Game.eventPhase = 24;
                Game.queueMessage(26);
            }
            updateSpawners();

            short switch_r[] = objects[72];
            short target[] = objects[118];
            // Same two-switch countdown as zone 0, using switches 72 and 73 and target 118. When
            // they reset, the second switch uses pose 28 instead of 26.
            if (switch_r[3] == 1) {
                for (short i = 0; i < 2; i += 1) {
                    objects[i + 72][2] = 0;
                    Game.setSpritePose(props[objects[i + 72][0]], (i != 0)?28:26, 2);
                }
                if (target[2] != 0)
                    Game.queueMessage(10);
                else {
                    target[2] = 1;
                    Game.setSpritePose(props[target[0]], 250, 2);
                    Game.queueMessage(12);
                }
                switch_r[3] = 0;
            } else if (switch_r[3] > 0) {
                switch_r[3] -= 1;
            } else if ((switch_r[2] != 0)&&(objects[73][2] != 0)) {
                switch_r[3] = 30;
            }

            endLiftRide(objects[40]);

            // Lift 21 arriving (state 4): if objects 88, 87 and 85 are all active, the ball is
            // handed straight to cart 23 in ride state 5. Otherwise it is released, the lift goes
            // to state 3, and its second sprite's [12] is set to 1.
            short lift[] = objects[21];
            if (lift[2] == 4) {
                if ((objects[88][2] != 0)&&(objects[87][2] != 0)&&(objects[85][2] != 0)) {
                    lift[2] = 0;
                    Game.queueMessage(14);
                    Game.placeBall(objDefs[cart[7]][3], objDefs[cart[7]][4] - 16);
                    cart[2] = 5;
                    pl[11] = 6;
                } else {
                    Game.releaseBall();
                    lift[2] = 3;
                    props[lift[1]][12] = 1;
                    Game.queueMessage(15);
                }
            } else if (lift[2] == 5 && !Stage.cameraMoved) {
                lift[2] = 0;
                lift[6] = 0;
                Game.releaseBall();
                Game.setSpritePose(props[lift[0]], 10, 8);
            } else if (objDefs[lift[7]][2] != 0 && ++lift[6] >= 60) {
                objDefs[lift[7]][2] = 0;
                Game.setSpritePose(props[lift[0]], 10, 2);
                lift[6] = 0;
            }

            updateSwitch();

            // Wheel 138 with spark 142. A capture is acted on only when the captured setting [13]
            // is 1. It turns to 4, fires after 80 frames using the heading at index [12] (4), and
            // 120 frames later returns to 1.
            short wheelObj[] = objects[138];
            short wheelspark[] = objects[142];

            if (wheelObj[2] != 0) {
                switch (wheelObj[2]) {
                    case 1:
                        // A capture with any other [13] leaves state 1 in place. Nothing else in
                        // this zone advances it.
                        if (props[wheelObj[0]][13] == 1)
                        {
                            props[wheelObj[0]][12] = 4;
                            Game.setSpritePose(props[wheelObj[0]], 244, 8);
                            Game.setSpritePose(props[wheelspark[0]], (251 + props[wheelObj[0]][12]), 2);
                            Game.queueMessage(1);
                            wheelObj[6] = 0;
                            wheelObj[2] = 2;
                        }
                        break;
                    case 2:
                        wheelObj[6] += 1;
                        if (wheelObj[6] == 80)
                        {
                            wheelObj[2] = 3;
                            wheelObj[6] = 0;
                            pl[11] = 0;

                            // Unlike wheel 137, the heading is read from the current setting [12],
                            // not picked by the captured value.
                            pl[4] = Game.cannonHeadings[props[wheelObj[0]][12]];
                            Game.kickBall(6);
                            Game.pauseTimer = 20;
                        }
                        break;
                    case 3:
                        wheelObj[6] += 1;
                        if (wheelObj[6] == 120) {
                            wheelObj[2] = 0;
                            wheelObj[6] = 0;
                            props[wheelObj[0]][12] = 1;
                            Game.setSpritePose(props[wheelObj[0]], 244, 8);
                            Game.setSpritePose(props[wheelspark[0]], (251 + props[wheelObj[0]][12]), 2);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Plate 97 works like plate 96, but its box is x 887..952, y 1568..1641.
            short plate[] = objects[97];
            if ((pl[8] >= 887 && pl[8] <= 952)&&(pl[9] >= 1568 && pl[9] <= 1641))
            {
                if (plate[3] == 0)
                {
                    plate[2] = 1;
                    plate[3] = 1;
                    pl[11] |= 4;
                }
            } else {
                plate[3] = 0;
            }
            if (plate[2] != 0) {
                switch (plate[2]) {
                    case 1:
                        openPlate(97);
                        break;
                    case 2:
                        if (Game.actionDelay == 0) {
                            closePlate(97);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
        } else if (Game.stageId == 2) {
            if (eventFlags[96] != 0) {
                eventFlags[96] = 0;
                Game.queueMessage(41);
            }
            if (eventFlags[95] != 0) {
                eventFlags[95] = 0;
                Game.queueMessage(40);
            }
            // Beams 122..124 are lit by flags 92..94 in any order. A beam whose [0] already holds
            // a sprite is not recreated. Once all three are active, the first beam's [3] counts
            // down 60 frames, and on reaching 0 all three are freed and turned off. chime rises
            // once per completed set.
            short beam[] = objects[122];
            for (short i = 0; i < 3; i += 1) {
                if (eventFlags[i + 92] != 0) {
                    eventFlags[i + 92] = 0;
                    if (objects[i + 122][0] == 0) {
                        Game.createObjectSprite(objects[i + 122], (short) 14);
                        objects[i + 122][2] = 1;
                        Game.queueMessage(22);
                    }
                }
            }
            if (beam[3] != 0) {
                beam[3] -= 1;
                if (beam[3] == 0) {
                    for (short i = 0; i < 3; i += 1) {
                        Game.freeObjectSprite(objects[i + 122]);
                        objects[i + 122][2] = 0;
                    }
                }
            } else if ((beam[2] != 0)&&(objects[123][2] != 0)&&(objects[124][2] != 0)) {
                Game.playSound(10);
                beam[3] = 60;
                Game.chime++;
                Game.queueMessage(23);
            }

            // Lift 11, cart 40 and switch 84. lift[3] is forced to 1 every frame in this zone.
            short lift[] = objects[11];
            short cart[] = objects[40];
            short switch_t[] = objects[84];
            lift[3] = 1;
            if (lift[2] == 4) {
                // The ball goes on to cart 40 only when switch 84 has [3] set and [2] clear, the
                // same combination updateSwitch tests before routing to lift 40. Any other switch
                // state releases the ball and sends the lift to state 3.
                if (switch_t[3] == 0 || switch_t[2] != 0) {
                    Game.releaseBall();
                    lift[2] = 3;
                    props[lift[1]][12] = 1;
                    Game.queueMessage(15);
                } else {
                    lift[2] = 0;
                    Game.queueMessage(16);
                    Game.placeBall(objDefs[cart[7]][3], objDefs[cart[7]][4] - 16);
                    cart[2] = 5;
                    pl[11] = 6;
                }
            }

            short lift2[];
            (lift2 = objects[10])[3] = 1;
            // Same 60-frame reset of the ride flag as lift 21 in zone 1, here for lift 10.
            if (objDefs[lift2[7]][2] != 0 && ++lift2[6] >= 60) {
                objDefs[lift2[7]][2] = 0;
                Game.setSpritePose(props[lift2[0]], 10, 2);
                lift2[6] = 0;
            }
            // Lift 10 arriving immediately chains the ball onto lift 39.
            if (lift2[2] == 4) {
                lift2[2] = 0;
                rideLift(objects[39]);
                Game.queueMessage(24);
            }

            endLiftRide(lift2);

            endLiftRide(objects[8]);

            short button[];
            // Button 110 sends the ball up lift 8, whose end is polled just above.
            if ((button = objects[110])[2] != 0) {
                pl[3] = pl[2] = 0;
                rideLift(objects[8]);
                button[2] = 0;
                Game.queueMessage(25);
            }

            // Plate 95 covers x 135..200, y 704..783. Unlike zones 0 and 1, there is no early
            // return, so the hook check below still runs while the plate is active.
            short plate[] = objects[95];
            if ((pl[8] >= 135 && pl[8] <= 200)&&(pl[9] >= 704 && pl[9] <= 783))
            {
                if (plate[3] == 0)
                {
                    plate[2] = 1;
                    plate[3] = 1;
                    pl[11] |= 4;
                }
            } else {
                plate[3] = 0;
            }
            if (plate[2] != 0) {
                switch (plate[2]) {
                    case 1:
                        openPlate(95);
                        break;
                    case 2:
                        if (Game.actionDelay == 0) {
                            closePlate(95);
                        }
                        break;
                    default:
                        break;
                }
            }

            short hook[] = objects[105];
            // When the player is at y 1812 or below and hook 105 is away from its home y, the hook
            // is put back and platform 6 is reset to y 1610. Both the platform row and its sprite
            // are written, matching the value registerObject sets.
            if (pl[9] >= 1812 && props[hook[0]][1] != objDefs[hook[7]][4]) {
                props[hook[0]][1] = objDefs[hook[7]][4];
                Game.platforms[6][2] = props[Game.platforms[6][0]][1] = 1610;
                return;
            }
        } else if (Game.stageId == 4) {
            // Flags 100 and 101 are consumed together and give a single message.
            if (eventFlags[100] != 0 || eventFlags[101] != 0) {
                eventFlags[100] = eventFlags[101] = 0;
                Game.queueMessage(44);
            }
            // Flag 102 always sets the event, but the message depends on whether object 86 is
            // active: 43 when inactive, 41 when active.
            if (eventFlags[102] != 0) {
                Game.eventType = 102;
                eventFlags[102] = 0;
                Game.eventPhase = 24;
                if (objects[86][2] == 0)
                    Game.queueMessage(43);
                else
                    Game.queueMessage(41);
            }
            // Beams 119..121 are driven by flags 97..99 with the same rules and 60-frame timer as
            // the zone-2 beams.
            short beam[] = objects[119];
            for (short i = 0; i < 3; i += 1) {
                if (eventFlags[i + 97] != 0) {
                    eventFlags[i + 97] = 0;
                    if (objects[i + 119][0] == 0) {
                        Game.createObjectSprite(objects[i + 119], (short) 14);
                        objects[i + 119][2] = 1;
                        Game.queueMessage(22);
                    }
                }
            }
            if (beam[3] != 0) {
                beam[3] -= 1;
                if (beam[3] == 0) {
                    for (short i = 0; i < 3; i += 1) {
                        Game.freeObjectSprite(objects[i + 119]);
                        objects[i + 119][2] = 0;
                    }
                }
            } else if ((beam[2] != 0)&&(objects[120][2] != 0)&&(objects[121][2] != 0)) {
                Game.playSound(10);
                beam[3] = 60;
                Game.chime++;
                Game.queueMessage(23);
            }

            short lift2[];
            (lift2 = objects[22])[3] = 1;
            // Lift 22 arriving chains the ball onto lift 21.
            if (lift2[2] == 4) {
                lift2[2] = 0;
                rideLift(objects[21]);
                Game.queueMessage(24);
            }

            endLiftRide(objects[23]);

            short button[];
            // Button 111 sends the ball up lift 23.
            if ((button = objects[111])[2] != 0) {
                pl[3] = pl[2] = 0;
                rideLift(objects[23]);
                button[2] = 0;
                Game.queueMessage(25);
            }

            short hook[] = objects[106];
            // Same reset as hook 105, here for hook 106 and platform 7 at y 1538.
            if (pl[9] >= 1812 && props[hook[0]][1] != objDefs[hook[7]][4]) {
                props[hook[0]][1] = objDefs[hook[7]][4];
                Game.platforms[7][2] = props[Game.platforms[7][0]][1] = 1538;
                return;
            }
        } else if (Game.stageId == 3) {
            // Zone 3 and zone 11 are the only zones that run the ground-type pause timer.
            updatePauseTimer();

            // Wheels 139 and 140 share target 104. State 1 decides at once: if pl[16] is not 5,
            // the target is raised and the wheel turns to setting 2. Otherwise wheel 139 turns to
            // 3 and wheel 140 to 1. After 120 frames the ball is kicked at speed 3 along heading
            // [12], and 120 frames later each wheel returns to its rest setting, 1 for wheel 139
            // and 3 for wheel 140, as registerObject sets them.
            short wheelObj[] = objects[139];
            short target[] = objects[104];
            if (wheelObj[2] != 0) {
                switch (wheelObj[2]) {
                case 1:
                    if (pl[16] != 5)
                    {
                        target[2] = 1;
                        props[wheelObj[0]][12] = 2;
                        Game.setSpritePose(props[wheelObj[0]], 244, 8);
                        Game.queueMessage(102);
                    } else {
                        props[wheelObj[0]][12] = 3;
                        Game.setSpritePose(props[wheelObj[0]], 244, 8);
                        Game.queueMessage(34);
                    }
                    wheelObj[6] = 0;
                    wheelObj[2] = 2;
                    break;
                case 2:
                    wheelObj[6] += 1;
                    if (wheelObj[6] == 120)
                    {
                        wheelObj[2] = 3;
                        wheelObj[6] = 0;
                        pl[11] = 0;

                        pl[4] = Game.cannonHeadings[props[wheelObj[0]][12]];
                        Game.kickBall(3);
                    }
                    break;
                case 3:
                    wheelObj[6] += 1;
                    if (wheelObj[6] == 120) {
                        wheelObj[2] = 0;
                        wheelObj[6] = 0;
                        props[wheelObj[0]][12] = 1;
                        Game.setSpritePose(props[wheelObj[0]], 244, 2);
                    }
                    break;
                default:
                    break;
                }
            }

            short wheelObj2[];

            if ((wheelObj2 = objects[140])[2] != 0) {
                switch (wheelObj2[2]) {
                case 1:
                    if (pl[16] != 5)
                    {
                        target[2] = 1;
                        props[wheelObj2[0]][12] = 2;
                        Game.setSpritePose(props[wheelObj2[0]], 244, 8);
                        Game.queueMessage(102);
                    } else {
                        props[wheelObj2[0]][12] = 1;
                        Game.setSpritePose(props[wheelObj2[0]], 244, 8);
                        Game.queueMessage(34);
                    }
                    wheelObj2[6] = 0;
                    wheelObj2[2] = 2;
                    break;
                case 2:
                    wheelObj2[6] += 1;
                    if (wheelObj2[6] == 120)
                    {
                        wheelObj2[2] = 3;
                        wheelObj2[6] = 0;
                        pl[11] = 0;

                        pl[4] = Game.cannonHeadings[props[wheelObj2[0]][12]];
                        Game.kickBall(3);
                    }
                    break;
                case 3:
                    wheelObj2[6] += 1;
                    if (wheelObj2[6] == 120) {
                        wheelObj2[2] = 0;
                        wheelObj2[6] = 0;
                        props[wheelObj2[0]][12] = 3;
                        Game.setSpritePose(props[wheelObj2[0]], 244, 2);
                    }
                    break;
                default:
                    break;
                }
            }

            // Switch pair 107 and 108 uses the same 30-frame countdown. Here target 104 is raised
            // without checking whether it already is.
            short switch_l[] = objects[107];
            if (switch_l[3] == 1) {
                for (short i = 0; i < 2; i += 1) {
                    objects[i + 107][2] = 0;
                    Game.setSpritePose(props[objects[i + 107][0]], 26, 2);
                }
                target[2] = 1;
                Game.queueMessage(35);
                switch_l[3] = 0;
            } else if (switch_l[3] > 0) {
                switch_l[3] -= 1;
            } else if ((switch_l[2] != 0)&&(objects[108][2] != 0)) {
                switch_l[3] = 30;
            }
            if ((eventFlags[109] != 0) || (eventFlags[110] != 0)) {
                if (eventFlags[109] != 0)
                    Game.eventType = 109;
                else
                    Game.eventType = 110;
                eventFlags[110] = eventFlags[109] = 0;
                Game.eventPhase = 24;
                Game.queueMessage(26);
                return;
            }
        } else {
            // Counterpart of the write at the top of the method. Zone 12 leaves the player's
            // sprite value at 0 when the frame ends.
            if (Game.stageId == 12) {
                props[pl[15]][2] = 0;
                return;
            }
            if (Game.stageId == 11) {
                updatePauseTimer();
            }
        }
    }

    // Registers an object when it becomes active: sets its initial state and
    // appends it to the update queue and, for some types, the collision list.
    static void registerObject(short[] obj, short[] queue, short[] collidables, short index) {
        // Both counters are cleared on every registration, so activating any object restarts the
        // spawner round and the marker count.
        targetHits = 0;
        spawnerHits = 0;
        // Type 26 also has a case in the next switch. This earlier switch only sets the sprite's
        // [2] to 4.
        switch (objDefs[obj[7]][0]) {
            case 26:
                props[obj[0]][2] = 4;
                break;
            default:
                break;
        }
        switch (objDefs[obj[7]][0]) {
            // Type 6 is active when progress[param] is nonzero. When that entry is zero, it is
            // active only if the param itself is 0. Example: param 3 with progress[3] = 0 stays
            // inactive, and with progress[3] = 1 it becomes active. Param 0 ends active either
            // way.
            case 6:
                if (Game.progress[objDefs[obj[7]][2]] == 0) {
                    if (objDefs[obj[7]][2] == 0) {
                        obj[2] = 1;
                    }
                    break;
                }
                obj[2] = 1;
                break;

            // Any of types 14, 21 and 24 registering also resets platforms 6 and 7 to y 1610 and
            // 1538, the same values the hooks restore.
            case 14:
            case 21:
            case 24: {
                obj[2] = 1;

                Game.platforms[6][2] = props[Game.platforms[6][0]][1] = 1610;

                Game.platforms[7][2] = props[Game.platforms[7][0]][1] = 1538;
            }
            break;

            case 23: {
                if (objDefs[obj[7]][2] != 0) {
                    obj[2] = 1;
                }
            }
            break;

            // Wheels. Param 0 gives base 0 and setting 8. Any other param sets both base and
            // setting to it. The hit counters are then reloaded, e.g. progress[6] = 5 gives
            // leftHits 2, and bit 0 set makes wheel 137 start at setting 4.
            case 25:
                if (objDefs[obj[7]][2] == 0) {
                    props[obj[0]][11] = 0;
                    props[obj[0]][12] = 8;
                    Game.setSpritePose(props[obj[0]], 244, 90);
                } else {
                    props[obj[0]][11] = props[obj[0]][12] = objDefs[obj[7]][2];
                }
                leftHits = Game.progress[6] >> 1;
                rightHits = Game.progress[5] >> 1;
                switch (index) {
                    case 137:
                        if ((Game.progress[6] & 1) != 0) {
                            props[obj[0]][12] = 4;
                            Game.setSpritePose(props[obj[0]], 244, 2);
                        }
                        break;
                    case 138:
                        if ((Game.progress[5] & 1) != 0) {
                            props[obj[0]][12] = 1;
                            Game.setSpritePose(props[obj[0]], 244, 2);
                        }
                        break;
                    case 139:
                        props[obj[0]][12] = 1;
                        Game.setSpritePose(props[obj[0]], 244, 2);
                        break;
                    case 140:
                        props[obj[0]][12] = 3;
                        Game.setSpritePose(props[obj[0]], 244, 2);
                        break;
                    default:
                        break;
                }
                break;

            // Spark poses 255 and 252 equal 251 plus the settings 4 and 1 that wheels 137 and 138
            // take when their progress bit is set, keeping each spark in step with its wheel.
            case 26:
                props[obj[0]][11] = 0;
                Game.setSpritePose(props[obj[0]], 247, 90);
                switch (index) {
                    case 141:
                        if ((Game.progress[6] & 1) != 0) {
                            Game.setSpritePose(props[obj[0]], 255, 2);
                        }
                        break;
                    case 142:
                        if ((Game.progress[5] & 1) != 0) {
                            Game.setSpritePose(props[obj[0]], 252, 2);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 28:
            {
                // Only param-0 objects start active with a second sprite. It is placed 8 px toward
                // the side given by the facing flag and 5 px up. The break leaves the whole switch
                // once the mirrored sprite is placed.
                if (objDefs[obj[7]][2] == 0) {
                    obj[2] = 1;
                    if ((objDefs[obj[7]][9] & 0x4000) != 0) {
                        Game.spawnSecondSprite(index, 181, objDefs[obj[7]][3] + 8, objDefs[obj[7]][4] - 5, 16384);
                        break;
                    }
                    Game.spawnSecondSprite(index, 181, objDefs[obj[7]][3] - 8, objDefs[obj[7]][4] - 5, 0);
                }
            }
            break;

            // The launch timer starts at 0 for a mirrored launcher and at 90 otherwise. The update
            // fires at 180, so an unmirrored launcher launches after 90 frames and a mirrored one
            // after 180.
            case 31: {
                obj[2] = 1;
                if ((objDefs[obj[7]][9] & 0x4000) != 0)
                    obj[6] = 0;
                else
                    obj[6] = 90;
            }
            break;

            default:
                break;
        }

        // Decides where the object is appended. Appending uses Game.queueCount and
        // Game.collidableCount as write positions, so the arrays passed in must have room for
        // every registered object.
        switch (objDefs[obj[7]][0]) {
            case 3:
            {
                // Type 3 is queued only when its param is 0.
                if (objDefs[obj[7]][2] == 0) {
                    queue[Game.queueCount++] = index;
                }
            }
            break;

            case 7: {
                // Type 7 has no break and falls into the queue-only group below, so it is queued
                // as well after its sprite's [2] is set to 4.
                props[obj[0]][2] = 4;
            }

            case 20:
            case 27:
            case 29:
            case 33: {
                queue[Game.queueCount++] = index;
            }
            break;

            // These types are both updated each frame and tested in checkHit's second loop.
            case 13:
            case 21:
            case 24:
            case 28:
            case 30:
            case 31:
            case 32: {
                queue[Game.queueCount++] = index;

                collidables[Game.collidableCount++] = index;
            }
            break;

            default:
                break;
        }
        // Every registration, of any type, sets [3] to 1 on objects 21 and 7.
        objects[21][3] = 1;
        objects[7][3] = 1;
    }

    // Tests the actor's 24x24 box against the objects of its grid cell and
    // then against the active collidable objects; returns true when the actor
    // was pushed back by an object.
    static boolean checkHit(int[] actor)
    {
        // Set in the wheel case to 1 when the wheel accepts the ball, from a setting comparison or
        // an event flag.
        short allowed = 0;
        // Scratch buffers reused for every shape traced in this call. segment receives the
        // transformed segment, and its [5] is filled in per case before tracing.
        int hitInfo[] = new int[1];
        short segment[] = new short[6];
        short bounds[] = new short[6];

        // 24×24 box centred on the actor. Example: actor at (100, 200) gives 88..112 by 188..212.
        bounds[0] = (short) (actor[8] - 12);
        bounds[1] = (short) (actor[9] - 12);
        bounds[2] = (short) (actor[8] + 12);
        bounds[3] = (short) (actor[9] + 12);
        // Positions are masked to 0..2047 and cut into 128-px cells, 16 per row, so the index is
        // row × 16 + column. Example: (700, 1500) → column 5, row 11 → entry 181. That entry is an
        // offset into the same array, where a count is followed by the object ids of the cell.
        short cell = Game.geoIndexGrid[((actor[9] & 0x7ff) / 128 << 4) + (actor[8] & 0x7ff) / 128];
        short count = Game.geoIndexGrid[cell];

        for (int i = 0; i < count; i++) {
            short id = Game.geoIndexGrid[cell + i + 1];
            short[] obj = objects[id];

            // This first loop places shapes from the definition row, the home position, while the
            // second loop uses the sprite's current position.
            if (objDefs[obj[7]][8] != 0) {
                short[] geo = geoData[objDefs[obj[7]][8]];
                short box[] = new short[4];
                Game.setupGeometryForLineIntersection(box, geo, objDefs[obj[7]], null, false);
                short x0 = box[0];
                short y0 = box[1];
                short x1 = box[2];
                short y1 = box[3];

                // Strict comparisons, so boxes that only touch edges do not overlap.
                if (bounds[0] < Math.max(x0, x1) && bounds[2] > Math.min(x0, x1)
                        && bounds[1] < Math.max(y0, y1) && bounds[3] > Math.min(y0, y1)) {
                    // A case that returns ends the whole test for this frame. A case that breaks
                    // moves on to the next object in the cell, and then to the collidables.
                    switch (objDefs[obj[7]][0]) {
                        // Type 2 pushes back only while active, and this case does not move the
                        // actor itself.
                        case 2:
                            if (obj[2] != 0) {
                                return true;
                            }
                            break;

                        // First contact activates the object, frees its sprite and runs
                        // activateObject. Once [2] is set, later contacts pass through.
                        case 6:
                            if (obj[2] == 0) {
                                obj[2] = 1;
                                Game.freeObjectSprite(obj);
                                Game.activateObject(id);
                                return true;
                            }
                            break;

                        // Type 9 uses shape 100 when mirrored and 99 otherwise. A traced hit
                        // bounces the ball at speed 3, spawns sprite 6 12 px above home, and
                        // switches the object off.
                        case 9:
                            if (obj[2] != 0) {
                                short[] shape;
                                if ((objDefs[obj[7]][9] & 0x4000) != 0)
                                    shape = geoData[100];
                                else
                                    shape = geoData[99];

                                Game.setupGeometryForLineIntersection(segment, shape, null, props[obj[0]], false);
                                segment[5] = shape[5];
                                byte hit;
                                if ((hit = Game.traceSegmentHit(segment, actor, hitInfo)) != 0) {
                                    Game.resolveGeometryCollisionForObject(actor, segment, hit);
                                    Game.kickBall(3);
                                    Game.createSprite(6, objDefs[obj[7]][3], objDefs[obj[7]][4] - 12, 0);
                                    obj[2] = 0;
                                    Game.setSpritePose(props[obj[0]], 0, 2);
                                    Game.queueMessage(13);
                                    return true;
                                }
                            }
                            break;

                        // Type 10 needs only box overlap: the actor stops and [11] becomes 6.
                        case 10:
                            obj[2] = 1;
                            actor[2] = 0;
                            actor[3] = 0;
                            actor[11] = 6;
                            Game.setBallAnimation(0, 2);
                            return true;

                        // Type 14 chooses its shape from [3]: 0 → 94, 1 → 95, anything else → 96.
                        case 14: {
                            short[] shape;
                            if (obj[3] == 0)
                                shape = geoData[94];
                            else if (obj[3] == 1)
                                shape = geoData[95];
                            else
                                shape = geoData[96];

                            Game.setupGeometryForLineIntersection(segment, shape, null, props[obj[0]], false);
                            segment[5] = shape[5];
                            byte hit;
                            if ((hit = Game.traceSegmentHit(segment, actor, hitInfo)) != 0) {
                                Game.resolveGeometryCollisionForObject(actor, segment, hit);
                                return true;
                            }
                            break;
                        }

                        // Bumpers act only while active. Param 2 plays the hit animation without
                        // bouncing or counting.
                        case 23:
                            if (obj[2] != 0) {
                                if (objDefs[obj[7]][2] == 2) {
                                    Game.setBallAnimation(5, 4);
                                    return true;
                                }

                                Game.setupGeometryForLineIntersection(segment, geoData[90], null, props[obj[0]], false);
                                segment[5] = 0;
                                byte hit;
                                if ((hit = Game.traceSegmentHit(segment, actor, hitInfo)) != 0) {
                                    Game.resolveGeometryCollisionForObject(actor, segment, hit);

                                    // The heading gets ±10 degrees of jitter and is wrapped into
                                    // 0..255. Example: heading 3 with jitter −5 → −2 → 254.
                                    actor[4] += Game.randomRange(-Game.degreesToAngle(10), Game.degreesToAngle(10));
                                    actor[4] = actor[4] + 256 & 0xff;

                                    // The softer speed 6 is used only by a param-1 bumper while
                                    // objects 89 and 92 are both inactive. Every other bumper hit
                                    // kicks at 12.
                                    if (objDefs[obj[7]][2] == 1 && objects[89][2] == 0 && objects[92][2] == 0) {
                                        Game.kickBall(6);
                                    } else {
                                        Game.kickBall(12);
                                    }

                                    Game.setBallAnimation(5, 4);
                                    // [4] marks the bumper as counted, so it scores only on its
                                    // first hit. Only param-0 bumpers score.
                                    if (obj[4] == 0 && objDefs[obj[7]][2] == 0) {
                                        obj[4] = 1;
                                        // The home position picks the group. x < 736 with y > 856
                                        // counts toward the left wheel, x < 736 with y ≤ 856
                                        // toggles button 114's param between 0 and 2, and x ≥ 736
                                        // counts toward the right wheel.
                                        if (objDefs[obj[7]][3] < 736) {
                                            if (objDefs[obj[7]][4] > 856) {
                                                // The third left hit resolves the wheel. A locked
                                                // wheel (setting 8) unlocks to 4 and sets progress
                                                // bit 0. An unlocked wheel relocks only while object
                                                // 87 is inactive, otherwise it is left alone. The
                                                // count returns to 0 in every branch.
                                                if (++leftHits < 3) {
                                                    Game.clearStatusMessage();
                                                    Game.queueMessage(3);
                                                    Game.playSound(21);
                                                } else {
                                                    short wheelObj[] = objects[137];
                                                    short wheelspark[] = objects[141];
                                                    if (props[wheelObj[0]][12] == 8) {
                                                        Game.progress[6] |= 1;
                                                        props[wheelObj[0]][12] = 4;
                                                        Game.setSpritePose(props[wheelspark[0]], 251 + props[wheelObj[0]][12], 2);
                                                        Game.setSpritePose(props[wheelObj[0]], 244, 2);
                                                        Game.queueMessage(4);
                                                        Game.playSound(10);
                                                    } else if (objects[87][2] == 0) {
                                                        Game.progress[6] &= ~1;
                                                        props[wheelObj[0]][12] = 8;
                                                        props[wheelspark[0]][11] = props[wheelObj[0]][11];
                                                        Game.setSpritePose(props[wheelObj[0]], 244, 90);
                                                        Game.setSpritePose(props[wheelspark[0]], 247, 90);
                                                        Game.queueMessage(5);
                                                    } else {
                                                        Game.queueMessage(6);
                                                    }
                                                    leftHits = 0;
                                                    Game.timerFlag++;
                                                }

                                                // Persist the counter beside the flag. Example:
                                                // leftHits 2 with the wheel unlocked gives
                                                // progress[6] = 1 | 4 = 5, which registerObject
                                                // decodes back to 2 and bit 0.
                                                Game.progress[6] &= 1;
                                                Game.progress[6] |= leftHits << 1;

                                                Hud.refresh();
                                            } else {
                                                short button[] = objects[114];
                                                if (objDefs[button[7]][2] != 0) {
                                                    objDefs[button[7]][2] = 0;
                                                    Game.queueMessage(38);
                                                } else {
                                                    objDefs[button[7]][2] = 2;
                                                    Game.queueMessage(39);
                                                }
                                            }
                                        } else {
                                            // Right-wheel counterpart. It unlocks to setting 1,
                                            // relocks only while object 88 is inactive, and stores
                                            // into progress[5].
                                            if (++rightHits < 3) {
                                                Game.clearStatusMessage();
                                                Game.queueMessage(51);
                                                Game.playSound(21);
                                            } else {
                                                short wheelObj[] = objects[138];
                                                short wheelspark[] = objects[142];
                                                if (props[wheelObj[0]][12] == 8) {
                                                    Game.progress[5] |= 1;
                                                    props[wheelObj[0]][12] = 1;
                                                    Game.setSpritePose(props[wheelspark[0]], 251 + props[wheelObj[0]][12], 2);
                                                    Game.setSpritePose(props[wheelObj[0]], 244, 2);
                                                    Game.clearStatusMessage();
                                                    Game.queueMessage(7);
                                                    Game.playSound(10);
                                                } else if (objects[88][2] == 0) {
                                                    Game.progress[5] &= ~1;
                                                    props[wheelObj[0]][12] = 8;
                                                    props[wheelspark[0]][11] = props[wheelObj[0]][11];
                                                    Game.setSpritePose(props[wheelObj[0]], 244, 90);
                                                    Game.setSpritePose(props[wheelspark[0]], 247, 90);
                                                    Game.clearStatusMessage();
                                                    Game.queueMessage(8);
                                                } else {
                                                    Game.clearStatusMessage();
                                                    Game.queueMessage(6);
                                                }
                                                rightHits = 0;
                                                Game.timerFlag++;
                                            }
                                            Game.progress[5] &= 1;
                                            Game.progress[5] |= rightHits << 1;

                                            Hud.refresh();
                                        }
                                    }
                                    return true;
                                }
                            }
                            break;

                        // A wheel can capture only while idle. The slot is id − 137, so wheels
                        // 137..140 map to 0..3 and any other id leaves allowed at 0.
                        case 25:
                            if (obj[2] == 0) {
                                Game.setupGeometryForLineIntersection(segment, geoData[93], null, props[obj[0]], true);

                                if (Game.traceSegmentHitAlt(segment, actor, hitInfo) != 0) {
                                    short slot;
                                    switch (slot = (short) (id - 137)) {
                                        case 0:
                                            // Wheel 137 has two entries. Example: wheel sprite at
                                            // y 1000, so the threshold is 910. A ball at y 905
                                            // counts as from above and needs base 6. A ball at 915
                                            // needs base 4.
                                            if (actor[9] < props[obj[0]][1] - 90) {
                                                allowed = props[obj[0]][11] == 6 ? (short) 1 : (short) 0;
                                                break;
                                            }
                                            allowed = props[obj[0]][11] == 4 ? (short) 1 : (short) 0;
                                            break;
                                        case 1:
                                            allowed = props[obj[0]][11] == 1 ? (short) 1 : (short) 0;
                                            break;
                                        case 2:
                                            // Wheels 139 and 140 accept only while event flag 193
                                            // or 194 is set. Any capture clears both flags.
                                            allowed = eventFlags[193];
                                            break;
                                        case 3:
                                            allowed = eventFlags[194];
                                            break;
                                        default:
                                            break;
                                    }
                                    // Capture: the ball is stopped and held 56 px above the wheel,
                                    // the wheel enters state 1, and [13] records the base setting,
                                    // which updateState reads to pick the next setting.
                                    if (allowed != 0) {
                                        actor[11] = 4;
                                        actor[3] = 0;
                                        actor[2] = 0;

                                        Game.placeBall(props[obj[0]][0], props[obj[0]][1] - 56);
                                        obj[2] = 1;

                                        props[obj[0]][13] = props[obj[0]][11];

                                        eventFlags[194] = eventFlags[193] = 0;

                                        // Capturing at wheel 137 also switches off guard 135 and
                                        // frees its second sprite.
                                        short guard[] = objects[135];
                                        if (slot == 0 && guard[2] != 0) {
                                            guard[2] = 0;
                                            Game.setSpritePose(props[guard[0]], 0, 2);
                                            Game.freeSecondSprite(guard);
                                        }

                                        // && binds tighter than ||. stopHit is set when slot 0 is
                                        // captured with object 87 inactive or slot 1 with 88
                                        // inactive. Any other capture adds bit 2 to actor[11].
                                        // Either way false is returned, so the caller sees no
                                        // pushback.
                                        if (objects[87][2] == 0 && slot == 0 || objects[88][2] == 0 && slot == 1) {
                                            Game.stopHit = true;
                                        } else
                                            actor[11] |= 2;

                                        return false;
                                    }
                                    // A refused ball is pushed out and keeps 11468/16384, about
                                    // 0.7, of its speed. Example: 1000 → 11468000 / 16384 = 699
                                    // after integer division.
                                    Game.resolveGeometryCollisionForObject(actor, segment, (byte) 3);
                                    actor[2] = actor[2] * 11468 / 16384;
                                    actor[3] = actor[3] * 11468 / 16384;
                                    return true;
                                }
                            }
                            break;

                        // Type 33 is solid only while [3] is 0. Otherwise the ball passes, plays
                        // an animation, sets actionDelay 30, and the scan continues.
                        case 33: {
                            Game.setupGeometryForLineIntersection(segment, geoData[105], objDefs[obj[7]], null, false);
                            segment[5] = 0;
                            byte hit;
                            if ((hit = Game.traceSegmentHit(segment, actor, hitInfo)) != 0) {
                                if (obj[3] == 0) {
                                    Game.resolveGeometryCollisionForObject(actor, segment, hit);
                                    return true;
                                }
                                Game.setBallAnimation(5, 2);
                                Game.actionDelay = 30;
                            }
                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        }

        // Only collidables that have a shape and are active are tested. Their box follows the
        // sprite's current position, since they move.
        for (int i = 0; i < Game.collidableCount; i++) {
            short id = Game.collidables[i];
            short[] obj = objects[id];

            if (objDefs[obj[7]][8] != 0 && obj[2] != 0) {
                short[] geo = geoData[objDefs[obj[7]][8]];
                short box[] = new short[4];
                Game.setupGeometryForLineIntersection(box, geo, null, props[obj[0]], false);
                short x0 = box[0];
                short y0 = box[1];
                short x1 = box[2];
                short y1 = box[3];
                if (bounds[0] < Math.max(x0, x1) && bounds[2] > Math.min(x0, x1)
                        && bounds[1] < Math.max(y0, y1) && bounds[3] > Math.min(y0, y1)) {
                    switch (objDefs[obj[7]][0]) {
                        case 13:
                        case 28:
                        case 30:
                            // Types 13, 28 and 30 can be knocked only while [3] < 2. Setting 3 to
                            // 2 starts the fall that updateObjects runs, with a random sideways
                            // speed for 110 frames.
                            if (obj[3] < 2) {
                                Game.setupGeometryForLineIntersection(segment, geoData[44], null, props[obj[0]], true);

                                if (Game.traceSegmentHitAlt(segment, actor, hitInfo) != 0) {
                                    Game.resolveGeometryCollisionForObject(actor, segment, (byte) 3);

                                    // Positive vertical speed is cut to a quarter. Right shift
                                    // rounds toward negative infinity, e.g. 7 >> 2 = 1.
                                    if (actor[3] > 0) {
                                        actor[2] >>= 2;
                                        actor[3] >>= 2;
                                    }
                                    obj[3] = 2;
                                    // Random 0..3 offset from pose 114, the same tumbling poses
                                    // used wherever a knocked sprite is recreated.
                                    int pose = MathUtil.random() & 3;
                                    props[obj[0]][2] = 0;
                                    Game.freeSecondSprite(obj);
                                    // Type 30 swaps its sprite for a new type-101 sprite at its
                                    // home position.
                                    if (objDefs[obj[7]][0] == 30) {
                                        Game.freeObjectSprite(obj);
                                        Game.freeSecondSprite(obj);
                                        obj[0] = Game.createSprite(101, objDefs[obj[7]][3], objDefs[obj[7]][4], objDefs[obj[7]][9]);
                                        Game.setSpritePose(props[obj[0]], pose + 114, 6);
                                        Game.freeSecondSprite(obj);
                                        Game.queueMessage(21);
                                    }
                                    // A param-0 type 28 also touches neighbouring ids. It hides
                                    // id+1's sprite, then animates id−3 once when mirrored ([3] 0
                                    // → 1) or id−1 once otherwise ([3] 0 → 2, and it gets the
                                    // mirror flag).
                                    if (objDefs[obj[7]][0] == 28) {
                                        Game.freeSecondSprite(obj);
                                        if (objDefs[obj[7]][2] == 0) {
                                            Game.setSpritePose(props[objects[id + 1][0]], 0, 2);
                                            if ((props[obj[0]][5] & 0x4000) != 0) {
                                                if (objects[id - 3][3] == 0) {
                                                    Game.setSpritePose(props[objects[id - 3][0]], 236, 2);
                                                    props[objects[id - 3][0]][4] = 30;
                                                    props[objects[id - 3][0]][3] = -20;
                                                    objects[id - 3][3] = 1;
                                                }
                                            } else if (objects[id - 1][3] == 0) {
                                                Game.setSpritePose(props[objects[id - 1][0]], 236, 2);
                                                props[objects[id - 1][0]][5] |= 0x4000;
                                                props[objects[id - 1][0]][4] = 30;
                                                props[objects[id - 1][0]][3] = 20;
                                                objects[id - 1][3] = 2;
                                            }
                                        } else {
                                            Game.queueMessage(21);
                                        }
                                        Game.freeObjectSprite(obj);
                                        Game.freeSecondSprite(obj);
                                        obj[0] = Game.createSprite(101, objDefs[obj[7]][3], objDefs[obj[7]][4], objDefs[obj[7]][9]);
                                        Game.setSpritePose(props[obj[0]], pose + 114, 6);
                                    }

                                    Game.playSound(16);

                                    // For types 28 and 30, obj[0] was replaced above, so the
                                    // effect appears at the new sprite's home position rather than
                                    // where the hit happened.
                                    Game.createSprite(16, props[obj[0]][0], props[obj[0]][1], 0);

                                    return true;
                                }
                            }
                            break;

                        // Segments 88 and 89 are tried in turn. The first hit resolves the ball
                        // and halves both speed components.
                        case 21: {
                            short[] shape = geoData[88];
                            for (int j = 0; j < 2; j++) {
                                Game.setupGeometryForLineIntersection(segment, shape, null, props[obj[0]], false);
                                segment[5] = 0;
                                byte hit;
                                if ((hit = Game.traceSegmentHit(segment, actor, hitInfo)) != 0) {
                                    Game.resolveGeometryCollisionForObject(actor, segment, hit);
                                    actor[2] >>= 1;
                                    actor[3] >>= 1;
                                    return true;
                                }
                                shape = geoData[89];
                            }
                            break;
                        }

                        case 24:
                            // Only a free block, [3] == 0, is tested. When the ball is rising
                            // (negative speed) or falling faster than 131072, the landing shapes
                            // 97 and 98 are tried first.
                            if (obj[3] == 0) {
                                if ((actor[3] < 0) || (actor[3] > 131072)) {
                                    short[] shape = geoData[97];
                                    for (int j = 0; j < 2; j++) {
                                        Game.setupGeometryForLineIntersection(segment, shape, null, props[obj[0]], true);
                                        byte hit;
                                        if ((hit = Game.traceSegmentHitAlt(segment, actor, hitInfo)) != 0) {
                                            // Landing stops the ball and sets states [12] = 7 and
                                            // [11] = 5. The player sprite faces right of the block
                                            // when the block is left of the actor, and left
                                            // otherwise. The ball is then placed 12 px above the
                                            // segment start, and [3] = 1 marks the block ridden,
                                            // which slideBlock uses to carry the ball.
                                            Game.resolveGeometryCollisionForObject(actor, segment, hit);
                                            actor[2] = 0;
                                            actor[3] = 0;
                                            actor[12] = 7;
                                            actor[11] = 5;
                                            Game.setBallAnimation(9, 4);
                                            if (props[obj[0]][0] < actor[8])
                                                props[actor[15]][5] |= 0x4000;
                                            else
                                                props[actor[15]][5] &= ~0x4000;
                                            Game.placeBall(segment[0], segment[1] - 12);
                                            obj[3] = 1;
                                            return true;
                                        }
                                        shape = geoData[98];
                                    }
                                }

                                // Side shapes 91 and 92. A segment angle of 128 also marks the
                                // block ridden, and any other angle quarters the speed.
                                short[] shape = geoData[91];
                                for (int j = 0; j < 2; j++) {
                                    Game.setupGeometryForLineIntersection(segment, shape, null, props[obj[0]], false);
                                    segment[5] = shape[5];
                                    byte hit = Game.traceSegmentHit(segment, actor, hitInfo);
                                    if (hit != 0) {
                                        Game.resolveGeometryCollisionForObject(actor, segment, (byte) 1);

                                        if (segment[5] != 128) {
                                            actor[2] >>= 2;
                                            actor[3] >>= 2;
                                        } else {
                                            obj[3] = 1;
                                        }

                                        return true;
                                    }
                                    shape = geoData[92];
                                }
                            }
                            break;

                        // Type 31 tries its two segments, 101/102 or 103/104, choosing the
                        // mirrored pair by the facing flag. A hit on the first kicks the ball at
                        // 12, and a hit on the second keeps about 0.7 of its speed.
                        case 31: {
                            short[] shape;
                            if ((objDefs[obj[7]][9] & 0x4000) != 0)
                                shape = geoData[102];
                            else
                                shape = geoData[101];
                            for (int j = 0; j < 2; j++) {
                                Game.setupGeometryForLineIntersection(segment, shape, null, props[obj[0]], false);
                                segment[5] = 0;
                                byte hit;
                                if ((hit = Game.traceSegmentHit(segment, actor, hitInfo)) != 0) {
                                    Game.resolveGeometryCollisionForObject(actor, segment, hit);
                                    if (j != 0) {
                                        actor[2] = actor[2] * 11468 / 16384;
                                        actor[3] = actor[3] * 11468 / 16384;
                                    } else {
                                        Game.kickBall(12);
                                    }
                                    // [3] counts hits. Hits 1..6 spawn an effect 12 px off the
                                    // ball's corner. Example: first segment, unmirrored → (x − 12,
                                    // y + 12). The seventh hit sets [2] to 2, which starts the
                                    // object's exit sequence in updateObjects.
                                    obj[3]++;
                                    if (obj[3] < 7) {
                                        Game.queueMessage(45);
                                        int fx;
                                        int fy;
                                        if (j != 0) {
                                            if ((objDefs[obj[7]][9] & 0x4000) != 0) {
                                                fx = actor[8] - 12;
                                            } else {
                                                fx = actor[8] + 12;
                                            }
                                            fy = actor[9] - 12;
                                        } else {
                                            if ((objDefs[obj[7]][9] & 0x4000) != 0) {
                                                fx = actor[8] + 12;
                                            } else {
                                                fx = actor[8] - 12;
                                            }
                                            fy = actor[9] + 12;
                                        }
                                        Game.playSound(15);
                                        Game.createSprite(6, fx, fy, 0);
                                    } else {
                                        obj[2] = 2;
                                        actor[3] = 0;
                                        actor[2] = 0;
                                        actor[11] |= 6;
                                        Game.playSound(16);
                                        Game.spawnSecondSprite(id, 17, objDefs[obj[7]][3], objDefs[obj[7]][4] - 12, 0);
                                        // Objects 89 and 92 are partners compared by reference.
                                        // Message 46 is queued, and object 69's [3] set, only when
                                        // the partner's [2] is already 0. Otherwise message 47 is
                                        // queued.
                                        if (obj == objects[89]) {
                                            if (objects[92][2] != 0) {
                                                Game.queueMessage(47);
                                            } else {
                                                Game.queueMessage(46);
                                                objects[69][3] = 1;
                                            }
                                        } else if (objects[89][2] != 0) {
                                            Game.queueMessage(47);
                                        } else {
                                            Game.queueMessage(46);
                                            objects[69][3] = 1;
                                        }
                                    }
                                    return true;
                                }
                                if ((objDefs[obj[7]][9] & 0x4000) != 0)
                                    shape = geoData[104];
                                else
                                    shape = geoData[103];
                            }
                            break;
                        }

                        case 32:
                            // Type 32 is hittable only in states 5..7 or 10 and while the actor is
                            // at x 632..836. The sound plays on box overlap, before the segment
                            // test.
                            if ((obj[2] >= 5 && obj[2] <= 7 || obj[2] == 10) && actor[8] >= 632 && actor[8] <= 836) {
                                Game.playSound(16);
                                Game.setupGeometryForLineIntersection(segment, geoData[44], null, props[obj[0]], true);
                                if (Game.traceSegmentHitAlt(segment, actor, hitInfo) != 0) {
                                    Game.resolveGeometryCollisionForObject(actor, segment, (byte) 3);
                                    if (actor[3] > 0) {
                                        actor[2] >>= 2;
                                        actor[3] >>= 2;
                                    }
                                    int pose = MathUtil.random() & 3;
                                    // The knocked object gets a new type-101 sprite at its current
                                    // position. obj[0] is switched to it after the old sprites are
                                    // freed, and state 8 starts the fall in updateObjects.
                                    short sprite = Game.createSprite(101, props[obj[0]][0], props[obj[0]][1], objDefs[obj[7]][9]);
                                    props[obj[0]][2] = 0;
                                    Game.setSpritePose(props[obj[0]], pose + 114, 6);
                                    // Picks 0 and 1 are the ones whose second sprite moves with
                                    // the body in updateObjects.
                                    if ((obj[3] <= 1) && (obj[1] != 0)) {
                                        Game.freeSecondSprite(obj);
                                    }
                                    Game.createSprite(16, props[obj[0]][0], props[obj[0]][1], 0);

                                    Game.freeObjectSprite(obj);
                                    Game.freeSecondSprite(obj);
                                    obj[0] = sprite;
                                    obj[2] = 8;

                                    // The third or later knock gives message 48 and resets the
                                    // count only while 89 or 92 is active. Other knocks give 21.
                                    if (++shotCount >= 3 && (objects[89][2] != 0 || objects[92][2] != 0)) {
                                        Game.queueMessage(48);
                                        shotCount = 0;
                                    } else {
                                        Game.queueMessage(21);
                                    }

                                    return true;
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }
        // Reached when no object pushed the actor back, including the case where nothing
        // overlapped.
        return false;
    }

    /**
     * Walks the update queue each frame in order and advances each object's state machine by its
     * type. Every object is then refreshed with refreshObject, whatever break ended its case.
     */
    static void updateObjects() {
        int[] pl = Game.playerState;

        for (int i = 0; i < Game.queueCount; i++) {
            short obj[] = objects[Game.queue[i]];
            short id = Game.queue[i];
            // prop is taken once, so a case that replaces obj[0] mid-frame keeps writing to the
            // old row until the next frame.
            short prop[] = props[obj[0]];

            switch (objDefs[obj[7]][0]) {

                case 3:
                {
                    // Type-3 targets count hits in [4]. Every third hit sets [3] and raises marker
                    // id + 117 (e.g. target 26 → marker 143) if it is not raised yet. Hits 1 and 2
                    // before the first completion give message 31.
                    if (prop[11] != 0) {
                        prop[11] = 0;
                        if (++obj[4] == 3) {
                            obj[4] = 0;
                            obj[3] = 1;
                            short marker[] = objects[id + 143 - 26];
                            short sw[] = objects[84];
                            if (marker[2] == 0) {
                                if (++targetHits == 13) {
                                    Game.queueMessage(30);
                                }
                                marker[3] = 1;
                                marker[2] = 1;
                                Game.spawnSecondSprite(id, 16, prop[0], prop[1] - 44, 0);
                                Game.setSpritePose(props[marker[0]], 249, 2);

                                // Every target except object 32 scores with an effect sprite that
                                // drifts 3..5 px per frame to a random side. Object 32 drops its
                                // second sprite reference instead, and queues message 29 while
                                // switch 84's progress entry is still 0.
                                if (obj != objects[32]) {
                                    Game.queueMessage(28);
                                    Game.playSound(10);
                                    int pose = MathUtil.random() & 3;
                                    Game.freeSecondSprite(obj);

                                    Game.spawnSecondSprite(id, 35, prop[0], prop[1] - 44, 0);
                                    if (obj[1] != 0) {
                                        Game.setSpritePose(props[obj[1]], pose + 114, 6);
                                        obj[5] = (short) Game.randomRange(3, 5);
                                        obj[6] = 0;
                                        if ((MathUtil.random() & 1) != 0) {
                                            obj[5] = (short) -obj[5];
                                            props[obj[1]][5] |= 0x4000;
                                        } else {
                                            props[obj[1]][5] &= ~0x4000;
                                        }
                                    }
                                } else {
                                    obj[1] = 0;
                                    if (Game.progress[objDefs[sw[7]][2]] == 0) {
                                        Game.queueMessage(29);
                                    }
                                }
                            }

                        } else if (obj[3] == 0) {
                            Game.queueMessage(31);
                        }
                    }

                    // The drift set above moves the second sprite for 110 frames, and then it is
                    // freed.
                    if (obj[1] != 0) {
                        props[obj[1]][0] += obj[5];

                        if (++obj[6] >= 110)
                            Game.freeSecondSprite(obj);
                    }
                }
                break;

                // Type 7 ride: state 1 waits until the second sprite's [15] is no longer 11, state
                // 2 until it is no longer 189. Then the ball is released (state 3) if [3] is 0, or
                // the object waits in state 4. Without a second sprite in states 1..2, the ball is
                // released at once.
                case 7: {
                    if (obj[2] != 0) {
                        if (obj[1] == 0 && obj[2] <= 2) {
                            Game.releaseBall();
                            obj[2] = 3;
                            break;
                        }
                        switch (obj[2]) {
                            case 1:
                                if (props[obj[1]][15] != 11) {
                                    Game.setSpritePose(props[obj[1]], 189, 3);
                                    Game.setSpritePose(props[obj[0]], 12, 2);
                                    Game.setBallAnimation(0, 2);
                                    Game.playSound(19);
                                    obj[2] = 2;
                                }
                                break;
                            case 2:
                                if (props[obj[1]][15] != 189) {
                                    Game.setSpritePose(props[obj[0]], 10, 2);
                                    if (obj[3] == 0) {
                                        Game.releaseBall();
                                        obj[2] = 3;
                                        props[obj[1]][12] = 1;
                                    } else {
                                        obj[2] = 4;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Reached only while [2] is 0. Both sprites are kept at draw value 4. The
                    // second is touched only when [1] is positive.
                    props[obj[0]][2] = 4;
                    if (obj[1] > 0)
                        props[obj[1]][2] = 4;
                }
                break;

                case 13:
                    // Type 13, state 0 patrol. Param 0 moves diagonally within ±20 px of home x,
                    // and param nonzero moves horizontally within ±40. Example, param 0
                    // unmirrored, home x 500: moving left, x and y fall by 1 per frame until x
                    // 480, then the flip bit is set and it moves right up to 520.
                    if (obj[2] != 0) {
                        switch (obj[3]) {
                            case 0:
                                if (objDefs[obj[7]][2] == 0) {
                                    if ((prop[5] & 0x4000) != 0) {
                                        if ((objDefs[obj[7]][9] & 0x4000) != 0)
                                            prop[1] -= 1;
                                        else
                                            prop[1] += 1;
                                        prop[0] += 1;
                                        if (prop[0] >= objDefs[obj[7]][3] + 20) {
                                            prop[5] &= ~0x4000;
                                        }
                                        break;
                                    }
                                    if ((objDefs[obj[7]][9] & 0x4000) != 0)
                                        prop[1] += 1;
                                    else
                                        prop[1] -= 1;
                                    prop[0] -= 1;
                                    if (prop[0] <= objDefs[obj[7]][3] - 20) {
                                        prop[5] |= 0x4000;
                                    }
                                    break;
                                }
                                if ((prop[5] & 0x4000) != 0) {
                                    prop[0] -= 1;
                                    if (prop[0] <= objDefs[obj[7]][3] - 40) {
                                        prop[5] &= ~0x4000;
                                    }
                                    break;
                                }
                                prop[0] += 1;
                                if (prop[0] >= objDefs[obj[7]][3] + 40) {
                                    prop[5] |= 0x4000;
                                }
                                break;

                            // State 2 is entered from checkHit. A random speed 3..5 with a random
                            // sign is picked, the sprite faces the way it flies, and after 110
                            // frames in state 3 it is detached.
                            case 2:
                                obj[6] = 0;
                                obj[3] = 3;
                                obj[4] = (short) Game.randomRange(3, 5);
                                if ((MathUtil.random() & 1) != 0) {
                                    obj[4] = (short) -obj[4];
                                    prop[5] |= 0x4000;
                                    break;
                                }
                                prop[5] &= ~0x4000;
                                break;

                            case 3:
                                prop[0] += obj[4];
                                if (++obj[6] >= 110)
                                    Game.detachObject(obj);
                                break;

                            default:
                                break;
                        }
                    }
                    break;

                case 20:
                {
                    short left = (short) (prop[0] - 24);
                    short right = (short) (prop[0] + 24);
                    short top = (short) (prop[1] - 24);
                    short bottom = (short) (prop[1] + 32);
                    break;
                }

                case 21:
                {
                    // Type 21 raise platform. It stays idle until the triggered action targets its
                    // param, then holds the ball by setting pl[11] bit 2 and zeroing its speed.
                    if (obj[3] == 0) {
                        if (Game.actionTriggered && Game.actionTarget == objDefs[obj[7]][2]) {
                            obj[3] = 1;
                            pl[11] |= 2;
                            pl[2] = 0;
                            pl[3] = 0;
                        }
                        break;
                    }
                    // Releasing both flippers drops the hold. This case never lowers the platform.
                    if (!Game.leftFlipperHeld && !Game.rightFlipperHeld) {
                        obj[3] = 0;
                        pl[11] &= ~2;
                        break;
                    }
                    short fixed[] = Game.platforms[objDefs[obj[7]][2]];
                    int top;
                    // Param 6 rises to y 1023 and any other param to 1310. Platform row param
                    // follows at sprite y + 24, and pl[1] moves 65536 per pixel so the player
                    // rides along.
                    if (objDefs[obj[7]][2] == 6) {
                        top = 1023;
                    } else {
                        top = 1310;
                    }
                    // Raise the platform up to five pixels per frame, carrying the player.
                    for (int step = 0; step < 5; step++) {
                        if (--prop[1] > top) {
                            fixed[2] = props[fixed[0]][1] = (short) (prop[1] + 24);
                            pl[1] -= 65536;
                        } else {
                            prop[1] = (short) top;
                        }
                    }
                    break;
                }

                case 24:
                {
                    // The ridden mark is dropped as soon as bit 0 of pl[11] is clear.
                    if (obj[3] != 0 && (pl[11] & 1) == 0) {
                        obj[3] = 0;
                    }
                    if (obj[2] != 0) {
                        // [6] is a pause counter. The block moves only when it is 0, in 4-px steps
                        // through slideBlock, with each limit checked inclusively after the step.
                        if (obj[6] == 0) {
                            switch (objDefs[obj[7]][2]) {
                                // Param 0 slides left only, stopping once it is 92 px left of
                                // home.
                                case 0:
                                    if (prop[0] > objDefs[obj[7]][3] - 92)
                                        slideBlock(obj, -1);
                                    break;

                                // Param 1 spans 270 px left to 216 px right of home and pauses 140
                                // frames at each end.
                                case 1:
                                    if ((prop[5] & 0x4000) != 0) {
                                        slideBlock(obj, 1);
                                        if (prop[0] >= objDefs[obj[7]][3] + 216) {
                                            prop[5] &= ~0x4000;
                                            obj[6] = 140;
                                        }
                                    } else {
                                        slideBlock(obj, -1);
                                        if (prop[0] <= objDefs[obj[7]][3] - 270) {
                                            prop[5] |= 0x4000;
                                            obj[6] = 140;
                                        }
                                    }
                                    break;

                                // Param 2 spans 100 px left to 80 px right, with no pause at the
                                // ends.
                                case 2:
                                    if ((prop[5] & 0x4000) != 0) {
                                        slideBlock(obj, 1);
                                        if (prop[0] >= objDefs[obj[7]][3] + 80) {
                                            prop[5] &= ~0x4000;
                                        }
                                    } else {
                                        slideBlock(obj, -1);
                                        if (prop[0] <= objDefs[obj[7]][3] - 100) {
                                            prop[5] |= 0x4000;
                                        }
                                    }
                                    break;

                                // Param 3 spans ±60 px and pauses 60 frames at each end.
                                case 3:
                                    if ((prop[5] & 0x4000) != 0) {
                                        slideBlock(obj, 1);
                                        if (prop[0] >= objDefs[obj[7]][3] + 60) {
                                            prop[5] &= ~0x4000;
                                            obj[6] = 60;
                                        }
                                    } else {
                                        slideBlock(obj, -1);
                                        if (prop[0] <= objDefs[obj[7]][3] - 60) {
                                            prop[5] |= 0x4000;
                                            obj[6] = 60;
                                        }
                                    }
                                    break;

                                default:
                                    break;
                            }
                        } else {
                            obj[6]--;
                        }
                    }
                }
                break;

                case 27:
                    // Type 27 acts only while active and with [3] nonzero. Param 0 in [3] = 1
                    // launches an effect that drifts for 110 frames (state 2). Without a second
                    // sprite, it goes back to 0.
                    if (obj[2] != 0 && obj[3] != 0) {
                        short sw[] = objects[84];

                        switch (obj[3]) {
                            case 1:
                                if (objDefs[obj[7]][2] == 0) {
                                    int pose = MathUtil.random() & 3;
                                    Game.spawnSecondSprite(id, 35, prop[0], prop[1] - 44, 0);
                                    if (obj[1] != 0) {
                                        Game.setSpritePose(props[obj[1]], pose + 114, 6);
                                        obj[5] = (short) Game.randomRange(3, 5);
                                        obj[6] = 0;
                                        obj[3] = 2;
                                        if ((MathUtil.random() & 1) != 0) {
                                            obj[5] = (short) -obj[5];
                                            props[obj[1]][5] |= 0x4000;
                                            break;
                                        }
                                        props[obj[1]][5] &= ~0x4000;
                                        break;
                                    }
                                    obj[3] = 0;
                                    break;
                                }
                                // A nonzero param spawns sprite 10 and starts the drop (state 3),
                                // but only while switch 84's progress entry is 0. Otherwise [3]
                                // stays 1 and is re-tested each frame.
                                if (Game.progress[objDefs[sw[7]][2]] == 0) {
                                    Game.spawnSecondSprite(id, 10, prop[0], prop[1] - 44, 0);
                                    obj[3] = 3;
                                }
                                break;

                            case 2:
                                if (obj[1] != 0) {
                                    props[obj[1]][0] += obj[5];
                                    if (++obj[6] >= 110) {
                                        Game.freeSecondSprite(obj);
                                        obj[3] = 0;
                                    }
                                }
                                break;

                            // The dropped sprite falls 4 px per frame until y 1370. It is then
                            // freed and switch 84 is set to [2] = 0, [3] = 1, the state
                            // updateSwitch and zone 2 treat as routing to lift 40 and cart 40.
                            case 3:
                                if (obj[1] != 0) {
                                    props[obj[1]][1] += 4;
                                    if (props[obj[1]][1] >= 1370) {
                                        Game.freeSecondSprite(obj);
                                        obj[3] = 0;
                                        short target[];
                                        (target = objects[84])[2] = 0;
                                        target[3] = 1;
                                        Game.setSpritePose(props[target[0]], 104, 2);
                                        props[target[0]][2] = 2;
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    break;

                case 28: {
                    if (obj[2] != 0) {
                        switch (obj[3]) {
                            // Type 28, state 0. A nonzero param bobs the sprite and its second
                            // sprite within ±4 px of home y, [5] giving the direction. Param 0
                            // stands still.
                            case 0:
                                if (objDefs[obj[7]][2] != 0) {
                                    if (obj[5] == 0) {
                                        prop[1]--;
                                        if (obj[1] != 0) {
                                            props[obj[1]][1]--;
                                        }
                                        if (prop[1] <= objDefs[obj[7]][4] - 4) {
                                            obj[5] = 1;
                                        }
                                        break;
                                    }
                                    prop[1]++;
                                    if (obj[1] != 0) {
                                        props[obj[1]][1]++;
                                    }
                                    if (prop[1] >= objDefs[obj[7]][4] + 4) {
                                        obj[5] = 0;
                                    }
                                }
                                break;

                            case 2:
                                obj[6] = 0;
                                obj[3] = 3;
                                obj[4] = (short) Game.randomRange(3, 5);
                                if ((MathUtil.random() & 1) != 0) {
                                    obj[4] = (short) -obj[4];
                                    prop[5] |= 0x4000;
                                    break;
                                }
                                prop[5] &= ~0x4000;
                                break;

                            // After 110 frames of flight, state 4 is final. Only a nonzero param
                            // also switches the object off.
                            case 3:
                                prop[0] += obj[4];
                                if (++obj[6] >= 110) {
                                    obj[3] = 4;
                                    Game.setSpritePose(prop, 0, 2);
                                    if (objDefs[obj[7]][2] != 0) {
                                        obj[2] = 0;
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;

                case 29:
                {
                    // Flag 65 captures the ball only while the object is active and not busy ([5]
                    // is 0). In every other case the flag is cleared at once, so it never waits
                    // for a later frame.
                    if ((eventFlags[65] != 0) && (obj[2] != 0) && (obj[5] == 0)) {
                        obj[3] = 1;
                        obj[6] = 0;
                        obj[5] = 1;
                        pl[3] = 0;
                        pl[2] = 0;
                        pl[11] = 6;
                        props[pl[15]][7] = 2;
                        Game.placeBall(pl[8], prop[1] - 12);
                        Game.spawnSecondSprite(id, 57, pl[8], pl[9] + 16, 0);
                        Game.setSpritePose(prop, 242, 1);
                    } else {
                        eventFlags[65] = 0;
                    }
                    if (obj[3] != 0) {
                        switch (obj[3]) {
                            case 1:
                            {
                                // Target x: 736 when pl[16] is 5, 800 when the heading magnitude
                                // is at most 90 degrees, otherwise 672. The ball is then walked
                                // there 2 px per frame. Example: ball at x 700 with target 672 →
                                // state 2, 14 frames.
                                if (pl[16] == 5) {
                                    obj[4] = 1;
                                    Game.queueMessage(36);
                                } else {
                                    if (Math.abs(pl[4]) <= Game.degreesToAngle(90)) {
                                        obj[4] = 2;
                                    } else {
                                        obj[4] = 0;
                                    }
                                    Game.queueMessage(37);
                                }

                                if (obj[4] == 0) {
                                    obj[6] = 672;
                                } else if (obj[4] == 1) {
                                    obj[6] = 736;
                                } else {
                                    obj[6] = 800;
                                }
                                if (pl[8] > obj[6]) {
                                    obj[3] = 2;
                                    break;
                                }
                                obj[3] = 3;
                            }
                            break;

                            case 2:
                            {
                                Game.placeBall(pl[8] - 2, pl[9]);
                                if (obj[1] != 0) {
                                    props[obj[1]][0] -= 2;
                                }
                                if (pl[8] <= obj[6]) {
                                    obj[3] = 4;
                                }
                            }
                            break;

                            case 3:
                            {
                                Game.placeBall(pl[8] + 2, pl[9]);
                                if (obj[1] != 0) {
                                    props[obj[1]][0] += 2;
                                }
                                if (pl[8] >= obj[6]) {
                                    obj[3] = 4;
                                }
                            }
                            break;

                            // The final state releases the ball, starts event 189 and clears [2],
                            // [3] and [5], so the object must be re-activated before flag 65 can
                            // capture again.
                            case 4:
                            {
                                Game.freeSecondSprite(obj);
                                Game.releaseBall();
                                Game.setSpritePose(prop, 0, 2);
                                eventFlags[65] = 0;

                                Game.eventType = 189;
                                Game.eventPhase = 24;
                                obj[3] = 0;
                                obj[5] = 0;
                                obj[2] = 0;
                            }
                            break;

                            default:
                                break;
                        }
                    }
                }
                break;

                case 30:
                    if (obj[2] != 0) {
                        switch (obj[3]) {
                            case 0:
                                // Type 30 with param 0 bobs the sprite and its second sprite
                                // within ±50 px of home y.
                                if (objDefs[obj[7]][2] == 0) {
                                    if (obj[5] == 0) {
                                        prop[1]--;
                                        if (obj[1] != 0) {
                                            props[obj[1]][1]--;
                                        }
                                        if (prop[1] <= objDefs[obj[7]][4] - 50) {
                                            obj[5] = 1;
                                        }
                                        break;
                                    }
                                    prop[1]++;
                                    if (obj[1] != 0) {
                                        props[obj[1]][1]++;
                                    }
                                    if (prop[1] >= objDefs[obj[7]][4] + 50) {
                                        obj[5] = 0;
                                    }
                                    break;
                                }
                                // A nonzero param walks ±32 px around home x. At each end the
                                // sprite is turned, bit 0x80 is set, and the second sprite is
                                // moved 10 px ahead on its new side.
                                if ((prop[5] & 0x4000) == 0) {
                                    prop[0]--;
                                    if (obj[1] != 0) {
                                        props[obj[1]][0]--;
                                    }
                                    if (prop[0] <= objDefs[obj[7]][3] - 32) {
                                        prop[5] |= 0x4080;
                                        if (obj[1] != 0) {
                                            props[obj[1]][5] |= 0x4000;
                                            props[obj[1]][0] = (short) (prop[0] + 10);
                                        }
                                    }
                                    break;
                                }
                                prop[0]++;
                                if (obj[1] != 0) {
                                    props[obj[1]][0]++;
                                }
                                if (prop[0] >= objDefs[obj[7]][3] + 32) {
                                    prop[5] &= ~0x4000;
                                    prop[5] |= 0x80;
                                    if (obj[1] != 0) {
                                        props[obj[1]][5] &= ~0x4000;
                                        props[obj[1]][0] = (short) (prop[0] - 10);
                                    }
                                }
                                break;

                            case 2:
                                obj[6] = 0;
                                obj[3] = 3;
                                obj[4] = (short) Game.randomRange(3, 5);
                                if ((MathUtil.random() & 1) != 0) {
                                    obj[4] = (short) -obj[4];
                                    prop[5] |= 0x4000;
                                    break;
                                }
                                prop[5] &= ~0x4000;
                                break;

                            // Flight like types 13 and 28. After 110 frames the object also
                            // switches off.
                            case 3:
                                prop[0] += obj[4];
                                if (++obj[6] >= 110) {
                                    obj[3] = 4;
                                    Game.setSpritePose(prop, 0, 2);
                                    obj[2] = 0;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    break;

                case 31:
                {
                    if (obj[2] != 0) {
                        // The two objects after a launcher are its projectiles. Case 4 takes the
                        // facing flags for its new sprite from the first of them, next.
                        short next[] = objects[id + 1];
                        switch (obj[2]) {
                            case 1:
                                // Every 180 frames launch the first idle one of the two following objects.
                                if (++obj[6] >= 180) {
                                    for (int j = 0; j < 2; j++) {
                                        short launched[];
                                        if ((launched = objects[id + 1 + j])[2] == 0) {
                                            Game.freeObjectSprite(launched);
                                            Game.freeSecondSprite(launched);
                                            launched[0] = Game.createSprite(101, objDefs[launched[7]][3], objDefs[launched[7]][4], objDefs[launched[7]][9]);
                                            short pose = (short) (MathUtil.random() & 3);
                                            Game.setSpritePose(props[launched[0]], pose + 114, 6);
                                            launched[2] = 1;
                                            if ((objDefs[obj[7]][9] & 0x4000) != 0) {
                                                props[launched[0]][0] = 914;
                                                props[launched[0]][5] |= 0x4000;
                                                launched[4] = 1;
                                            } else {
                                                props[launched[0]][0] = 558;
                                                props[launched[0]][5] &= ~0x4000;
                                                launched[4] = 0;
                                            }
                                            props[launched[0]][1] = 14;
                                            obj[6] = 0;
                                            break;
                                        }
                                    }
                                }
                                break;

                            case 2:
                                // Entered when checkHit's seventh hit sets [2] to 2. The delay is
                                // set once, and the arc starts from step 0.
                                Game.actionDelay = 20;
                                obj[2] = 3;
                                obj[6] = 0;
                                break;

                            case 3:
                                // Steps 0..99 of the arcX and arcY tables, with x mirrored for a
                                // mirrored launcher. The ball is held still for the whole arc.
                                if ((objDefs[obj[7]][9] & 0x4000) != 0) {
                                    prop[0] -= Game.arcX[obj[6]];
                                } else {
                                    prop[0] += Game.arcX[obj[6]];
                                }
                                prop[1] += Game.arcY[obj[6]];
                                if (++obj[6] >= 100) {
                                    Game.setSpritePose(prop, 0, 2);
                                    obj[2] = 4;
                                    obj[5] = 0;
                                }
                                pl[3] = 0;
                                pl[2] = 0;
                                break;

                            // The launcher respawns at the launch point with its effect. The new
                            // row becomes prop from the next frame on.
                            case 4: {
                                int pose = MathUtil.random() & 3;
                                Game.freeObjectSprite(obj);
                                Game.freeSecondSprite(obj);
                                obj[0] = Game.createSprite(101, prop[0], prop[1], objDefs[next[7]][9]);
                                short launched[];
                                Game.setSpritePose(launched = props[obj[0]], pose + 114, 6);
                                if ((objDefs[obj[7]][9] & 0x4000) != 0) {
                                    launched[0] = 914;
                                    launched[5] |= 0x4000;
                                    obj[4] = 1;
                                } else {
                                    launched[0] = 558;
                                    launched[5] &= ~0x4000;
                                    obj[4] = 0;
                                }
                                launched[1] = 14;
                                Game.spawnSecondSprite(id, 101, launched[0], launched[1], launched[5]);
                                if (obj[1] != 0) {
                                    int attachedPose = MathUtil.random() & 3;
                                    Game.setSpritePose(props[obj[1]], attachedPose + 114, 6);
                                }
                                obj[2] = 5;
                                break;
                            }

                            case 5:
                                if ((prop[5] & 0x4000) != 0) {
                                    prop[0] -= 6;
                                } else {
                                    prop[0] += 6;
                                }
                                // Both moves are 6 px per frame. Example: from y 14 it reaches 116
                                // after 17 frames.
                                prop[1] += 6;
                                if (prop[1] >= 116) {
                                    obj[2] = 6;
                                    prop[2] = 0;
                                }
                                pl[3] = 0;
                                pl[2] = 0;
                                break;

                            case 6:
                                if ((prop[5] & 0x4000) != 0) {
                                    prop[0] -= 6;
                                } else {
                                    prop[0] += 6;
                                }
                                // Without a second sprite, state 6 ends when the main sprite is
                                // back to y 0 or above.
                                prop[1] -= 6;
                                if (obj[1] != 0) {
                                    if ((props[obj[1]][5] & 0x4000) != 0) {
                                        props[obj[1]][0] -= 6;
                                    } else {
                                        props[obj[1]][0] += 6;
                                    }
                                    props[obj[1]][1] += 6;
                                    if (props[obj[1]][1] >= 116) {
                                        props[obj[1]][2] = 0;
                                        obj[2] = 7;
                                    }
                                } else if (prop[1] <= 0) {
                                    obj[2] = 7;
                                }
                                pl[3] = 0;
                                pl[2] = 0;
                                break;

                            case 7:
                                if (obj[1] != 0) {
                                    if ((props[obj[1]][5] & 0x4000) != 0) {
                                        props[obj[1]][0] -= 6;
                                    } else {
                                        props[obj[1]][0] += 6;
                                    }
                                    props[obj[1]][1] -= 6;
                                    if (props[obj[1]][1] <= 20) {
                                        Game.freeSecondSprite(obj);
                                        // Each return counts in [5]. The third ends the sequence
                                        // and releases the ball, and any earlier one loops back to
                                        // state 4.
                                        if (++obj[5] == 3) {
                                            obj[2] = 0;
                                            Game.releaseBall();
                                            break;
                                        }
                                        obj[2] = 4;
                                    }
                                    break;
                                }
                                if (++obj[5] == 3) {
                                    obj[2] = 0;
                                    Game.releaseBall();
                                    break;
                                }
                                obj[2] = 4;
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;

                case 32: {
                    if (obj[2] != 0) {
                        switch (obj[2]) {
                            // The type-31 launcher writes [4] on the objects it launches. Here it
                            // is read as the walking direction in states 6 and 10.
                            case 1:
                                if ((prop[5] & 0x4000) != 0) {
                                    prop[0] -= 2;
                                } else {
                                    prop[0] += 2;
                                }
                                prop[1] += 2;
                                // At y 150 the sprite is replaced by a type-189 sprite with draw
                                // value 0.
                                if (prop[1] >= 150) {
                                    Game.freeObjectSprite(obj);
                                    Game.freeSecondSprite(obj);
                                    obj[0] = Game.createSprite(189, prop[0], prop[1], objDefs[obj[7]][9]);
                                    short created[];
                                    (created = props[obj[0]])[2] = 0;
                                    Game.setSpritePose(created, 267, 1);
                                    obj[2] = 2;
                                }
                                break;

                            case 2:
                                if ((prop[5] & 0x4000) != 0) {
                                    prop[0]--;
                                } else {
                                    prop[0]++;
                                }
                                prop[1]++;
                                // Exact comparison. Steps of 1 px make it land on x 736 only when
                                // moving toward it.
                                if (prop[0] == 736) {
                                    obj[2] = 3;
                                }
                                break;

                            case 3:
                                prop[1]++;
                                if (prop[1] == 236) {
                                    obj[2] = 4;
                                    Game.setSpritePose(prop, 0, 2);
                                }
                                break;

                            case 4:
                                prop[1]++;
                                // At y 255 a random pick chooses the facing (flipMask), the pose
                                // (spawnAnims) and the second sprite: 181 at ±8, −5 for even
                                // picks, and 186 at ±10, −28 for odd picks.
                                if (prop[1] == 255) {
                                    obj[2] = 5;
                                    int pick = MathUtil.random() & 3;
                                    obj[3] = (short) pick;
                                    prop[5] ^= flipMask[pick];
                                    Game.setSpritePose(prop, spawnAnims[pick], 6);
                                    if ((pick & 1) == 0) {
                                        if ((prop[5] & 0x4000) != 0) {
                                            Game.spawnSecondSprite(id, 181, prop[0] + 8, prop[1] - 5, 16384);
                                            break;
                                        }
                                        Game.spawnSecondSprite(id, 181, prop[0] - 8, prop[1] - 5, 0);
                                        break;
                                    }
                                    if ((pick & 1) == 1) {
                                        if ((prop[5] & 0x4000) != 0) {
                                            Game.spawnSecondSprite(id, 186, prop[0] + 10, prop[1] - 28, 16384);
                                            break;
                                        }
                                        Game.spawnSecondSprite(id, 186, prop[0] - 10, prop[1] - 28, 0);
                                    }
                                }
                                break;

                            case 5:
                                prop[1] += 2;
                                // Only picks 0 and 1 carry their second sprite along. Other picks
                                // leave it where it spawned.
                                if (obj[3] <= 1 && obj[1] != 0) {
                                    props[obj[1]][1] += 2;
                                }
                                if (prop[1] >= 296) {
                                    prop[2] = 0;
                                    if (obj[1] != 0) {
                                        props[obj[1]][2] = 0;
                                    }
                                    obj[2] = 6;
                                }
                                break;

                            case 6:
                                // Walks 3 px per frame to x 752 (direction set) or 720. If guard
                                // 92 or 89 respectively is active with value 1, it walks away
                                // (state 7). Otherwise it patrols (state 10).
                                if (obj[4] != 0) {
                                    prop[0] += 3;
                                    if (obj[3] <= 1 && obj[1] != 0) {
                                        props[obj[1]][0] += 3;
                                    }
                                    if (prop[0] >= 752) {
                                        short guard[] = objects[92];
                                        if (guard[2] == 1) {
                                            obj[2] = 7;
                                            break;
                                        }
                                        obj[2] = 10;
                                    }
                                    break;
                                }
                                prop[0] -= 3;
                                if (obj[3] <= 1 && obj[1] != 0) {
                                    props[obj[1]][0] -= 3;
                                }
                                if (prop[0] <= 720) {
                                    short guard[] = objects[89];
                                    if (guard[2] == 1) {
                                        obj[2] = 7;
                                        break;
                                    }
                                    obj[2] = 10;
                                }
                                break;

                            case 7:
                                if (obj[4] != 0) {
                                    prop[0] -= 3;
                                    if (obj[3] <= 1 && obj[1] != 0) {
                                        props[obj[1]][0] -= 3;
                                    }
                                    // Walking away ends at x 486 or 986, and state 20 then
                                    // despawns it.
                                    if (prop[0] <= 486) {
                                        obj[2] = 20;
                                    }
                                    break;
                                }
                                prop[0] += 3;
                                if (obj[3] <= 1 && obj[1] != 0) {
                                    props[obj[1]][0] += 3;
                                }
                                if (prop[0] >= 986) {
                                    obj[2] = 20;
                                }
                                break;

                            // State 8 is entered from checkHit. It flies off for 110 frames and
                            // then stops at state 0.
                            case 8:
                                obj[6] = 0;
                                obj[2] = 9;
                                obj[4] = (short) Game.randomRange(3, 5);
                                if ((MathUtil.random() & 1) != 0) {
                                    obj[4] = (short) -obj[4];
                                    prop[5] |= 0x4000;
                                    break;
                                }
                                prop[5] &= ~0x4000;
                                break;

                            case 9:
                                prop[0] += obj[4];
                                if (++obj[6] >= 110) {
                                    obj[2] = 0;
                                    Game.setSpritePose(prop, 0, 2);
                                }
                                break;

                            case 10:
                                // Patrol reverses at x 704 and 768 by flipping [4].
                                if (obj[4] != 0) {
                                    prop[0] -= 3;
                                    if (obj[3] <= 1 && obj[1] != 0) {
                                        props[obj[1]][0] -= 3;
                                    }
                                    if (prop[0] <= 704) {
                                        obj[4] = 0;
                                    }
                                    break;
                                }
                                prop[0] += 3;
                                if (obj[3] <= 1 && obj[1] != 0) {
                                    props[obj[1]][0] += 3;
                                }
                                if (prop[0] >= 768) {
                                    obj[4] = 1;
                                }
                                break;

                            // Replaces the sprite with a plain type-189 one and ends at state 0.
                            // Picks 0 and 1 also drop their second sprite.
                            case 20:
                                obj[2] = 0;
                                Game.freeObjectSprite(obj);
                                Game.freeSecondSprite(obj);
                                obj[0] = Game.createSprite(189, prop[0], prop[1], objDefs[obj[7]][9]);
                                Game.setSpritePose(props[obj[0]], 0, 2);
                                if (obj[3] <= 1) {
                                    Game.freeSecondSprite(obj);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;

                case 33:
                    // Acts only while [3] is set, the player is inside x 681..790, y 143..215, and
                    // groundObject is not null. [6] reaching exactly 30 sets player state 4 once,
                    // and every third such frame spawns sprite 188 at a random point in the box.
                    if (obj[3] != 0 && pl[8] >= 681 && pl[8] <= 790 && pl[9] >= 143 && pl[9] <= 215 && Game.groundObject != null) {
                        Game.setBallAnimation(5, 2);
                        Game.actionDelay = 10;
                        Game.queueMessage(49);
                        if (++obj[6] == 30) {
                            Game.setPlayerState((byte) 4);
                            pl[11] = 6;
                            pl[2] = 0;
                            pl[3] = 0;
                        }
                        if (++obj[4] == 3) {
                            obj[4] = 0;
                            Game.queueMessage(50);
                            Game.createSprite(188, Game.randomRange(690, 772), Game.randomRange(178, 215), (MathUtil.random() & 1) != 0 ? 16384 : 0);
                        }
                    }
                    break;

                default:
                    break;
            }
            Game.refreshObject(Game.queue[i]);
        }
    }

    /**
     * Routes the ball when lift 7 arrives (state 4 → 3). A heading of exactly −90 degrees, wrapped
     * into 0..255, goes to lift 40 or lift 10 when objects 87 and 88 are both active and the
     * switch or object 85 allows it, and to lift 21 otherwise. Other headings go to lift 39 when
     * their magnitude exceeds 90 degrees, and to lift 21 otherwise. The routes to lifts 40 and 10
     * return early and queue message 16 only while the switch's progress entry is 0. The other
     * routes queue 14.
     */
    private static void updateSwitch()
    {
        int[] pl = Game.playerState;
        short[] lift = objects[7];
        short[] sw = objects[84];

        if (lift[2] == 4) {
            lift[2] = 3;
            if (pl[4] == (-Game.degreesToAngle(90) + 256 & 0xff)) {
                if ((objects[87][2] != 0) && (objects[88][2] != 0)) {
                    if ((sw[3] != 0) && (sw[2] == 0))
                    {
                        rideLift(objects[40]);
                        if (Game.progress[objDefs[sw[7]][2]] == 0) {
                            Game.queueMessage(16);
                            return;
                        }
                        return;
                    }
                    if (objects[85][2] == 0) {
                        rideLift(objects[10]);
                        if (Game.progress[objDefs[sw[7]][2]] == 0) {
                            Game.queueMessage(16);
                            return;
                        }
                        return;
                    }
                    rideLift(objects[21]);
                } else
                {
                    rideLift(objects[21]);
                }
            } else if (Math.abs(pl[4]) > Game.degreesToAngle(90))
            {
                rideLift(objects[39]);
            }
            else
            {
                rideLift(objects[21]);
            }
            Game.queueMessage(14);
        }
    }

    /**
     * Spawner round. Each trigger (flag 74 or 83, with 74 taking priority) creates pair 125+n and
     * 128+n if they have no sprite. After three triggers, pairs 125/128, 126/129 and 127/130
     * exist. Reaching 3 starts a 60-frame timer in object 125's [3], which then frees all six. The
     * count returns to 0 when the timer starts, so a trigger during the timer starts over at pair
     * 125/128.
     */
    private static void updateSpawners()
    {
        short timer[] = objects[125];

        if ((eventFlags[74] != 0) || (eventFlags[83] != 0)) {
            if (eventFlags[74] != 0)
            {
                Game.eventType = 74;
            } else {
                Game.eventType = 83;
            }
            eventFlags[74] = (eventFlags[83] = 0);
            Game.eventPhase = 24;
            if (objects[125 + spawnerHits][0] == 0) {
                Game.createObjectSprite(objects[125 + spawnerHits], (short) 14);
                objects[125 + spawnerHits][2] = 1;
            }
            if (objects[128 + spawnerHits][0] == 0) {
                Game.createObjectSprite(objects[128 + spawnerHits], (short) 14);
                objects[128 + spawnerHits][2] = 1;
            }
            // Message 18 follows the first and second triggers of a round. The third gets message
            // 17 from the completion branch below instead.
            if (++spawnerHits != 3)
            {
                Game.queueMessage(18);
            }
        }
        if (timer[3] != 0)
        {
            if (--timer[3] == 0) {
                for (short i = 0; i < 6; i++) {
                    Game.freeObjectSprite(objects[i + 125]);
                    objects[i + 125][2] = 0;
                }
            }
        } else if (spawnerHits == 3) {
            Game.playSound(10);
            timer[3] = 60;
            spawnerHits = 0;
            Game.hintCount++;
            Game.queueMessage(17);
        }
    }

    /**
     * A door with [3] nonzero opens once. Its two guards are idx+1 and idx+3, with the sprites of
     * idx+2 and idx+4 also re-posed. Door 74 uses guards 75 and 77, door 79 guards 80 and 82. Each
     * guard's [2] is cleared first so spawnGuard recreates it unconditionally.
     */
    private static void openDoor(int idx) {
        short door[];
        if ((door = objects[idx])[3] != 0) {
            door[3] = 0;
            Game.setSpritePose(props[door[0]], 235, 2);
            props[door[0]][5] &= ~0x4000;
            props[door[0]][4] = 0;
            props[door[0]][3] = 0;
            idx++;
            for (short i = 0; i < 2; i++) {
                idx += i << 1;
                short guard[];
                (guard = objects[idx])[2] = 0;
                spawnGuard(idx);
                props[guard[0]][4] = -30;
                Game.setSpritePose(props[objects[idx + 1][0]], 234, 2);
            }
        }
    }

    /**
     * Only an inactive guard is rebuilt: its old sprite is freed if [0] > 0, and a new type-82
     * sprite is made at the home position and facing. A second sprite is added only when [1] is 0,
     * 8 px toward the facing side and 5 px up.
     */
    private static void spawnGuard(int idx) {
        short[] guard;

        if ((guard = objects[idx])[2] == 0) {
            guard[2] = 1;
            guard[3] = 0;
            if (guard[0] > 0)
            {
                Game.freeObjectSprite(guard);
            }

            guard[0] = Game.createSprite(82, objDefs[guard[7]][3], objDefs[guard[7]][4], objDefs[guard[7]][9]);
            props[guard[0]][0] = objDefs[guard[7]][3];
            props[guard[0]][1] = objDefs[guard[7]][4];
            props[guard[0]][5] = objDefs[guard[7]][9];
            Game.setSpritePose(props[guard[0]], 233, 12);

            if (guard[1] == 0) {
                if ((objDefs[guard[7]][9] & 0x4000) != 0)
                {
                    Game.spawnSecondSprite(idx, 181, props[guard[0]][0] + 8, props[guard[0]][1] - 5, 16384);
                    return;
                }
                Game.spawnSecondSprite(idx, 181, props[guard[0]][0] - 8, props[guard[0]][1] - 5, 0);
            }
        }
    }

    /**
     * Starts the plate's 60-frame hold. updateState calls closePlate once actionDelay is back to
     * 0.
     */
    private static void openPlate(int idx) {
        short[] plate;
        (plate = objects[idx])[2] = 2;
        Game.setSpritePose(props[plate[0]], 259, 1);
        Game.actionDelay = 60;
    }

    /**
     * Ends the hold. Clearing bit 4 of pl[11] undoes the bit set when the player stepped on the
     * plate.
     */
    private static void closePlate(int idx) {
        short[] plate;
        (plate = objects[idx])[2] = 0;
        Game.setSpritePose(props[plate[0]], 0, 2);
        Game.playerState[11] &= ~4;
        plate[4] = 0;
    }

    /**
     * Like spawnGuard but with sprite type 185 and pose 238. The second sprite, 186 at ±10 px and
     * 28 px up, is spawned whether or not [1] is already set.
     */
    private static void spawnEnemy(int idx) {
        short[] enemy;

        if ((enemy = objects[idx])[2] == 0) {
            enemy[2] = 1;
            enemy[3] = 0;
            if (enemy[0] > 0)
            {
                Game.freeObjectSprite(enemy);
            }
            enemy[0] = Game.createSprite(185, objDefs[enemy[7]][3], objDefs[enemy[7]][4], objDefs[enemy[7]][9]);
            props[enemy[0]][0] = objDefs[enemy[7]][3];
            props[enemy[0]][1] = objDefs[enemy[7]][4];
            props[enemy[0]][5] = objDefs[enemy[7]][9];
            Game.setSpritePose(props[enemy[0]], 238, 2);
            if ((objDefs[enemy[7]][9] & 0x4000) != 0)
            {
                Game.spawnSecondSprite(idx, 186, props[enemy[0]][0] + 10, props[enemy[0]][1] - 28, 16384);
                return;
            }
            Game.spawnSecondSprite(idx, 186, props[enemy[0]][0] - 10, props[enemy[0]][1] - 28, 0);
        }
    }

    // Moves a sliding block by four pixels per unit of direction, carrying the
    // player and the platform under them when the block is occupied.
    private static void slideBlock(short[] block, int direction)
    {
        // step is direction × 4. The block moves unless it is ridden ([3] set) while pl[12] is 2,
        // 3, 4 or 7, in which case it holds still.
        int step = direction << 2;
        int[] pl = Game.playerState;
        if (block[3] == 0 || pl[12] != 2 && pl[12] != 3 && pl[12] != 7 && pl[12] != 4)
        {
            props[block[0]][0] += step;
            // A ridden block carries the ball and both x ends of the ground object by the same
            // step, so the player stays on it.
            if (block[3] != 0)
            {
                Game.placeBall(pl[8] + step, pl[9]);
                Game.groundObject[0] += step;
                Game.groundObject[2] += step;
            }
        }
    }

    private static void updatePauseTimer()
    {
        // Only ground objects with flag 0x800 matter. Kinds 53 and 56 set the timer to 120 and
        // kinds 54 and 57 to 30. Any other kind leaves it as it was.
        if (Game.groundObject != null && (Game.groundObject[5] & 0x800) != 0) {
            if (Game.groundObject[4] == 53 || Game.groundObject[4] == 56) {
                Game.pauseTimer = 120;
            }
            if (Game.groundObject[4] == 54 || Game.groundObject[4] == 57) {
                Game.pauseTimer = 30;
            }
        }
    }

    private static void endLiftRide(short[] lift)
    {
        // A ride ends only after the camera has stopped. The ball is then stopped and released,
        // and the lift returns to state 0.
        if (lift[2] == 5 && !Stage.cameraMoved) {
            lift[2] = 0;
            int[] pl;
            (pl = Game.playerState)[2] = 0;
            pl[3] = 0;
            Game.releaseBall();
            Game.setSpritePose(props[lift[0]], 10, 8);
        }
    }

    private static void rideLift(short[] lift)
    {
        int[] pl = Game.playerState;
        // The ball is placed 16 px above the lift's home. Setting the definition's [2] and zeroing
        // [6] start the 60-frame reset that zones 1 and 2 poll for lifts 21 and 10. State 5 is
        // then ended by endLiftRide.
        Game.placeBall(objDefs[lift[7]][3], objDefs[lift[7]][4] - 16);
        objDefs[lift[7]][2] = 1;
        lift[6] = 0;
        lift[2] = 5;
        Game.setSpritePose(props[lift[0]], 12, 2);
        pl[11] = 6;
    }
}
