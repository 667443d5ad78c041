/**
 * Runs the table rules for one level: player-versus-object collision, per-frame updates of queued
 * objects, area rules chosen from the player's position, and the level reset. Everything works on
 * the shared static tables below: each row of entities points at a definition row through its slot
 * 7, at its sprites through slots 0 and 1, and keeps its state in slots 2 to 6. queueEntity must
 * run first for every object, because it fills Game's update, collidable and extra lists.
 * checkPlayerCollision and checkExtraCollision then test the player against those objects.
 * updateEntities and updateWorld advance the objects and consume the triggers array. resetLevel
 * zeroes the counters this class keeps and puts fixed objects back in place.
 */
public final class LevelLogic {
	/**
	 * Each row is {entity id, x, y}. resetLevel writes x and y into the definition of that entity,
	 * makes it kind 4 with a 16 by 16 size, and covers ids 46, 47 and 61 through 99, which are the
	 * rows and slots that updateWorld lights.
	 */
	private static short[][] resetPositions = { { 46, 1280, 1479 }, { 47, 1312, 1479 }, { 61, 240, 1743 }, { 62, 256, 1767 },
			{ 63, 272, 1791 }, { 64, 288, 1815 }, { 65, 304, 1839 }, { 66, 408, 1751 }, { 67, 392, 1775 },
			{ 68, 376, 1799 }, { 69, 360, 1823 }, { 70, 344, 1847 }, { 71, 1128, 1751 }, { 72, 1144, 1775 },
			{ 73, 1160, 1799 }, { 74, 1176, 1823 }, { 75, 1192, 1847 }, { 76, 1296, 1743 }, { 77, 1280, 1767 },
			{ 78, 1264, 1791 }, { 79, 1248, 1815 }, { 80, 1232, 1839 }, { 81, 392, 1143 }, { 82, 376, 1167 },
			{ 83, 360, 1191 }, { 84, 344, 1215 }, { 85, 328, 1239 }, { 86, 1136, 1135 }, { 87, 1152, 1159 },
			{ 88, 1168, 1182 }, { 89, 1184, 1207 }, { 90, 1200, 1231 }, { 91, 1256, 1143 }, { 92, 1248, 1167 },
			{ 93, 1240, 1191 }, { 94, 1232, 1215 }, { 95, 1224, 1239 }, { 96, 224, 1479 }, { 97, 256, 1479 },
			{ 98, 288, 1479 }, { 99, 1248, 1479 } };
	static short[][] extraPositions = { { 32, 608, 977 }, { 33, 640, 977 }, { 34, 672, 977 }, { 35, 704, 977 }, { 36, 576, 977 },
			{ 37, 832, 977 }, { 38, 864, 977 }, { 39, 896, 977 }, { 40, 928, 977 }, { 41, 960, 977 }, { 42, 985, 956 },
			{ 43, 551, 956 }, { 44, 1094, 1815 }, { 45, 1098, 1846 }, { 46, 444, 1676 }, { 47, 407, 1625 },
			{ 49, 434, 1645 } };
	/**
	 * Cached so the reset loop does not read the length on every pass.
	 */
	private static final int resetCount = resetPositions.length;
	/**
	 * Entity waiting for its pose to return: slot 6 is counted down each frame in updateEntities,
	 * then pose 193 is set once pose 192 is showing and bit 1 of player[11] is clear; resetLevel
	 * clears it.
	 */
	private static short[] pendingEntity;
	/**
	 * Number of completed target rounds in collision kind 11; the fourth completion starts the
	 * final arc, after which updateEntities calls setPlayerState(4).
	 */
	private static int targetHits;
	/**
	 * These seven counters each hold how many lamps of a five-entity row are lit, counting down
	 * from the named entity id, for example entities 70, 69, 68, 67 and 66; each wraps back to 0
	 * on the fifth lamp.
	 */
	private static int row70Count;
	private static int row75Count;
	private static int row95Count;
	private static int row65Count;
	private static int row80Count;
	private static int row85Count;
	private static int row90Count;
	/**
	 * The first time entity 100 or 114 fires this only sets the flag; later firings mirror gate
	 * 216; resetLevel does not clear it.
	 */
	private static boolean leftGateArmed = false;
	/**
	 * Frames left before spawnEnemy may run again: updateWorld sets 75 while entities 153 and 154
	 * are both inactive, a spawn sets 30 and removeEnemy sets 0.
	 */
	private static int spawnDelay;
	/**
	 * True from trigger 111 until the player reaches y 1736; while set, no enemy spawns and the
	 * ball animation follows height bands.
	 */
	private static boolean dropActive = false;
	/**
	 * Definition rows: [0] kind, [2] variant or progress index, [3] x, [4] y, [5] width, [8]
	 * hitbox index (0 means none) and [9] flags, where bit 16384 mirrors the object horizontally.
	 */
	public static short[][] entityDefs;
	/**
	 * Object rows: [0] main sprite, [1] second sprite, [2] state, [3] sub-state, [4] to [6]
	 * counters and timers, [7] definition row.
	 */
	public static short[][] entities;
	/**
	 * Sprite rows: [0] x, [1] y, [5] flags using bits 16384 and 32768, and [15], which the code
	 * compares with the pose numbers it passes to setSpritePose.
	 */
	public static short[][] sprites;
	public static short[][] hitBoxes;
	public static short[] triggers;

	/**
	 * Returns true once an object has handled the contact, which stops the scan; false means
	 * nothing claimed the player. Objects in the player's grid cell are tested first, and then the
	 * collidable list of moving objects.
	 */
	static boolean checkPlayerCollision(int[] player) {
		// Scratch output for the trace calls; only whether they return non-zero is used here.
		int[] hitResult = new int[1];
		short[] next = null;
		short[] nextNext = null;
		// Six-short scratch box that is filled again for each part tested; slot 5 carries a value
		// from the hitbox or a value set by a case into the collision resolver.
		short[] box = new short[6];
		short[] playerBox;
		(playerBox = new short[6])[0] = (short) (player[8] - 12);
		playerBox[1] = (short) (player[9] - 12);
		playerBox[2] = (short) (player[8] + 12);
		playerBox[3] = (short) (player[9] + 12);
		// the level map holds, per 128x128 cell, an offset to a count followed by entity ids
		short cell = Game.geoIndexGrid[((player[9] & 2047) / 128 << 4) + (player[8] & 2047) / 128];
		short cellCount = Game.geoIndexGrid[cell];
		for (int index = 0; index < cellCount; index++) {
			short entityId = Game.geoIndexGrid[cell + index + 1];
			short[] entity = entities[entityId];
			// Some kinds also drive the objects stored one and two ids after themselves, so those
			// neighbours are fetched while they are inside the table.
			if (entityId < entities.length - 1) {
				next = entities[entityId + 1];
				if (entityId < entities.length - 2) {
					nextNext = entities[entityId + 2];
				}
			}
			// Objects whose definition has no hitbox are ignored.
			if (entityDefs[entity[7]][8] != 0) {
				short[] entityShape = hitBoxes[entityDefs[entity[7]][8]];
				short[] bounds;
				// The bounds may come back with left greater than right, for mirrored objects, so
				// the overlap test below uses min and max. Edges that only touch do not count.
				Game.setupGeometryForLineIntersection(bounds = new short[4], entityShape, entityDefs[entity[7]], null, false);
				short left = bounds[0];
				short top = bounds[1];
				short right = bounds[2];
				short bottom = bounds[3];
				if (playerBox[0] < Math.max(left, right) && playerBox[2] > Math.min(left, right) && playerBox[1] < Math.max(top, bottom) && playerBox[3] > Math.min(top, bottom)) {
					// Each case either returns, ending the whole check, or breaks and goes on to
					// the next object in the cell.
					switch (entityDefs[entity[7]][0]) {
					// Kind 2 blocks only while its state is non-zero; no resolve is done here, the
					// caller only learns of the hit.
					case 2:
						if (entity[2] != 0) {
							return true;
						}
						break;
					// One-shot pickup: state 1 and sprite bit 32768 mark it as taken. Variant 1
					// reopens the group 197 to 199, and any other non-zero variant reopens 201 to
					// 203, the same poses resetLevel restores from progress.
					case 6:
						if (entity[2] == 0) {
							entity[2] = 1;
							sprites[entity[0]][5] |= 32768;
							Game.activateObject(entityId);
							if (entityDefs[entity[7]][2] != 0) {
								if (entityDefs[entity[7]][2] == 1) {
									entities[197][2] = 0;
									Game.setSpritePose(sprites[entities[197][0]], 0, 2);
									Game.setSpritePose(sprites[entities[198][0]], 0, 2);
									Game.setSpritePose(sprites[entities[199][0]], 205, 2);
								} else {
									entities[201][2] = 0;
									Game.setSpritePose(sprites[entities[201][0]], 0, 2);
									Game.setSpritePose(sprites[entities[202][0]], 0, 2);
									Game.setSpritePose(sprites[entities[203][0]], 205, 2);
								}
							}
							return true;
						}
						break;
					// Two-part shape: hitboxes 77 then 78 when mirrored, otherwise 75 then 76,
					// placed at the sprite rather than the definition.
					case 9: {
						short[] partShape;
						if ((entityDefs[entity[7]][9] & 16384) != 0) {
							partShape = hitBoxes[77];
						} else {
							partShape = hitBoxes[75];
						}

						for (int part = 0; part < 2; part++) {
							Game.setupGeometryForLineIntersection(box, partShape, null, sprites[entity[0]], false);
							box[5] = partShape[5];
							if (Game.traceSegmentHit(box, player, hitResult) != 0) {
								Game.resolveGeometryCollisionForObject(player, box, (byte) 1);
								// Unless bit 8 of player[11] is set (case 14 sets it), the hit
								// costs a sixteenth of each speed, e.g. 160000 becomes 150000.
								if ((player[11] & 8) == 0) {
									player[2] -= player[2] >> 4;
									player[3] -= player[3] >> 4;
								}
								return true;
							}
							if ((entityDefs[entity[7]][9] & 16384) != 0) {
								partShape = hitBoxes[78];
							} else {
								partShape = hitBoxes[76];
							}
						}
						break;
					}
					// Captures the player: speed zeroed, mode 6, the ball placed at the
					// definition's x at the current height, and animation 0 set.
					case 10:
						entity[2] = 1;
						player[2] = 0;
						player[3] = 0;
						player[11] = 6;
						Game.placeBall(entityDefs[entity[7]][3], player[9]);
						Game.setBallAnimation(0, 2);
						return true;
					case 11:
						// A target counts only while its pose is 203, flags[3] is clear (it is set
						// on each completion and cleared in updateWorld once all four targets are
						// down) and its state is 0.
						if (sprites[entity[0]][15] == 203 && Game.flags[3] == 0 && entity[2] == 0) {
							short[] partShape = hitBoxes[74];
							Game.setupGeometryForLineIntersection(box, partShape, null, sprites[entity[0]], true);
							box[5] = partShape[5];
							if (Game.traceSegmentHit(box, player, hitResult) != 0) {
								Game.resolveGeometryCollisionForObject(player, box, (byte) 3);
								entity[4]++;
								// Slot 4 counts hits on this target; the fifth hit completes a
								// round, and so does any hit once three rounds are done. Hits one
								// to four only show message 32.
								if (entity[4] != 5 && targetHits != 3) {
									Game.playSound(15);
									Game.vibrate(12);
									Game.setSpritePose(sprites[entity[0]], 261, 3);
									Game.queueMessage(32);
								} else {
									Game.queueMessage(33);
									Game.playSound(16);
									Game.setSpritePose(sprites[entity[0]], 262, 2);
									player[11] = 2;
									player[2] = 0;
									player[3] = 0;
									Game.stateTimer = 60;
									Game.flags[3] = 1;
									entity[2] = 1;
									// After rounds one to three, each target still below 5 hits
									// goes back to zero. The fourth round parks this one at 5,
									// which updateEntities turns into the arc once stateTimer runs
									// out.
									if (++targetHits == 4) {
										entity[4] = 5;
									} else {
										for (int target = 0; target < 4; target++) {
											short[] targetEntity;
											if ((targetEntity = entities[target + 189])[4] < 5) {
												targetEntity[4] = 0;
											}
										}
									}
								}
								return true;
							}
						}
						break;
					case 14:
						// Part 0 and part 1 use hitbox pairs chosen by sub-state: 68/69 for 1,
						// 72/73 for 5, and 70/71 otherwise.
						for (int part = 0; part < 2; part++) {
							short[] partShape;
							switch (entity[3]) {
							case 1:
								if (part == 0) {
									partShape = hitBoxes[68];
								} else {
									partShape = hitBoxes[69];
								}
								break;
							case 5:
								if (part == 0) {
									partShape = hitBoxes[72];
								} else {
									partShape = hitBoxes[73];
								}
								break;
							default:
								if (part == 0) {
									partShape = hitBoxes[70];
								} else {
									partShape = hitBoxes[71];
								}
								break;
							}
							// Mirroring flips the x range around the definition's x: with shape x
							// from -10 to 30 and x 500 the box spans 470 to 510; y is not flipped.
							if ((entityDefs[entity[7]][9] & 16384) != 0) {
								box[0] = (short) (-partShape[2] + entityDefs[entity[7]][3]);
								box[1] = (short) (partShape[3] + entityDefs[entity[7]][4]);
								box[2] = (short) (-partShape[0] + entityDefs[entity[7]][3]);
								box[3] = (short) (partShape[1] + entityDefs[entity[7]][4]);
							} else {
								Game.setupGeometryForLineIntersection(box, partShape, entityDefs[entity[7]], null, false);
							}
							box[5] = 0;
							if (Game.traceSegmentHit(box, player, hitResult) != 0) {
								// In sub-state 1 a falling player sets bit 8 of player[11], which
								// case 9 reads to skip its damping.
								if (entity[3] == 1 && player[3] > 0) {
									box[5] = 256;
									player[11] |= 8;
								}
								if (entity[2] == 0) {
									// Falling onto sub-state 3: if already armed by an earlier
									// bounce and falling faster than 131072, it is knocked down,
									// the player slowed to an eighth and 15000 scored; otherwise
									// the bounce arms it for 300 frames, which updateEntities
									// counts down.
									if (player[3] > 0 && entity[3] == 3) {
										if (entity[4] != 0 && player[3] > 131072) {
											Game.resolveGeometryCollisionForObject(player, box, (byte) 1);
											player[2] >>= 3;
											player[3] >>= 3;
											faceLeft(entity);
											entity[4] = 0;
											entity[6] = 0;
											Game.releaseBall();
											Game.addScore(15000);
										} else {
											Game.resolveGeometryCollisionForObject(player, box, (byte) 1);
											Game.setSpritePose(sprites[entity[0]], 221, 2);
											box[5] = 128;
											if (entity[4] == 0) {
												entity[4] = 1;
												entity[6] = 300;
												Game.queueMessage(entityDefs[entity[7]][2] != 0 ? 27 : 28);
											}
										}
									} else if (player[3] < 0 && part != 0) {
										if (entity[3] == 3) {
											// Distance from the definition's x, sign-flipped when
											// mirrored; only the near side below a quarter of the
											// width is checked.
											int distance = entityDefs[entity[7]][3] - player[8];
											if ((entityDefs[entity[7]][9] & 16384) != 0) {
												distance = -distance;
											}

											// A hit rising faster than 196608 close enough in goes
											// through: pose 222, sub-state 5 for 10 frames, 75000
											// points. It returns false so the player keeps its
											// speed; updateEntities then returns it to sub-state
											// 3.
											if (player[3] < -196608 && distance < entityDefs[entity[7]][5] / 4) {
												Game.setSpritePose(sprites[entity[0]], 222, 2);
												entity[3] = 5;
												entity[6] = 10;
												Game.addScore(75000);
												return false;
											}

											Game.resolveGeometryCollisionForObject(player, box, (byte) 1);
											Game.setSpritePose(sprites[entity[0]], 220, 2);
											Game.playSound(15);
											Game.createSprite(6, player[8], player[9] - 8, 0);
											Game.addScore(5000);
										} else {
											// Other sub-states take a rising hit at a quarter
											// speed and count it in slot 5; the third hit moves it
											// to sub-state 3, and faceLeft zeroes that count.
											Game.resolveGeometryCollisionForObject(player, box, (byte) 1);
											player[2] >>= 2;
											player[3] >>= 2;
											Game.createSprite(16, player[8], player[9] - 8, 0);
											entity[5]++;
											if (entity[5] == 3) {
												resetEntityTimer(entity);
												Game.queueMessage(36);
												Game.playSound(10);
											} else {
												Game.queueMessage(13);
												Game.playSound(15);
											}
										}
									} else {
										Game.resolveGeometryCollisionForObject(player, box, (byte) 1);
									}
								} else {
									Game.resolveGeometryCollisionForObject(player, box, (byte) 1);
									if (part != 0) {
										Game.playSound(15);
										Game.createSprite(6, player[8], player[9] - 8, 0);
									}
								}
								return true;
							}
						}
						break;
					// Fires when this sprite or the neighbour's has slot 13 set; launchBall clears
					// only this sprite's flag.
					case 20:
						if (sprites[entity[0]][13] != 0 || sprites[next[0]][13] != 0) {
							launchBall(entity);
							return true;
						}
						break;
					case 21: {
						// A press counts only while slot 3 is 0; updateEntities case 21 clears it
						// once every key is up, so holding a key cannot fire twice.
						boolean pressed = entity[3] == 0 && (Game.firePressed || Game.topFlipperKeyPressed || Game.bottomFlipperKeyPressed);
						if (Game.flags[1] == 0 || Game.flags[1] == 2 && pressed) {
							// Without a press, contact counts only within 36 units above the
							// definition's y; higher up the player passes.
							if (!pressed && player[9] < entityDefs[entity[7]][4] - 24 - 12) {
								return false;
							}
							int spawnX;
							// Masking with 32736 rounds x down to a multiple of 32, e.g. 700 gives
							// 672. Left of 576 it snaps to 576 or 499 and at 960 or more to 1005
							// or 928, e.g. x 570 gives 544 and then 576, x 965 gives 960 and then
							// 928.
							if ((spawnX = player[8] & 32736) < 576) {
								if (player[8] >= 560)
									spawnX = 576;
								else
									spawnX = 499;
							} else if (spawnX >= 960) {
								if (player[8] >= 976)
									spawnX = 1005;
								else
									spawnX = 928;
							}
							int spawnFlags = 0;
							int projectileId = 152;
							// A press on the left uses x 470 mirrored, on the right x 1034, each
							// with a message; only the middle gets a speed change from a press.
							if (pressed && spawnX < 576) {
								spawnX = 470;
								spawnFlags = 16384;
								Game.showMessage(130, Game.getText(135));
							} else if (pressed && spawnX > 928) {
								spawnX = 1034;
								Game.showMessage(130, Game.getText(45));
							} else if (pressed) {
								projectileId = 151;
								// Upward speed grows with depth: at 72 above the definition's y it
								// is -360448*144/180 = -288358, and at 36 above it is -360448.
								player[3] = (-360448 * (player[9] - (entityDefs[entity[7]][4] - 60 - 12) + 144)) / 180;
							} else {
								projectileId = 150;
								player[3] = -131072;
							}

							// Two sprites are spawned 32 apart, with flag 128 added.
							Game.spawnSecondSprite(entityId, projectileId, spawnX, entityDefs[entity[7]][4] - 14, spawnFlags | 128);
							Game.spawnSecondSprite(entityId, projectileId, spawnX + 32, entityDefs[entity[7]][4] - 14, spawnFlags | 128);
							if (!pressed) {
								if (sprites[player[15]][9] != 8) {
									Game.setBallAnimation(8, 8);
								}
							} else {
								if (sprites[player[15]][9] != 5) {
									Game.releaseBall();
								}
								// Latches the press so it cannot repeat until release.
								entity[3] = 1;
							}
						}
						return true;
					}
					// Starts the sequence that updateEntities case 22 runs from state 1: bits 2
					// and 256 are set on player[11], bit 16384 is cleared on the ball sprite, and
					// the ball is placed 80 above the definition.
					case 22:
						if (entity[2] == 0) {
							entity[2] = 1;
							entity[4] = 0;
							player[11] |= 258;
							sprites[player[15]][5] &= -16385;
							Game.placeBall(entityDefs[entity[7]][3], entityDefs[entity[7]][4] - 80);
							player[2] = 0;
							player[3] = 0;
							return true;
						}
						break;
					case 23:
						if (entity[2] == 0) {
							// A non-zero variant stays closed until its slot 4 is set elsewhere;
							// meanwhile contact only sets slot 6 and returns false.
							if (entityDefs[entity[7]][2] != 0 && entity[4] == 0) {
								entity[6] = 1;
								return false;
							}
							// State 1 hands the capture to updateEntities case 23.
							entity[2] = 1;
							player[11] = 6;
							Game.placeBall(entityDefs[entity[7]][3], entityDefs[entity[7]][4]);
							player[2] = 0;
							player[3] = 0;
							return true;
						}
						return false;
					case 24:
						if (entity[2] == 0) {
							entity[2] = 1;
							player[11] = 6;
							// The ball is placed 9 units to the side the object faces and 30 above
							// it; grabbedEntity lets the collision pass rearm the object after
							// updateEntities leaves it in state 7.
							Game.placeBall(entityDefs[entity[7]][3] + ((entityDefs[entity[7]][9] & 16384) != 0 ? -9 : 9), entityDefs[entity[7]][4] - 30);
							player[2] = 0;
							player[3] = 0;
							sprites[player[15]][2] = 4;
							Game.grabbedEntity = entity;
							return true;
						}
						return false;
					case 25:
						// Works only while active and while the player is not rising.
						if (entity[2] != 0 && player[3] >= 0) {
							if (entity[3] < 3) {
								// Steps one to three: only contact within 60 above the sprite
								// counts. Each step spawns sprite 149 at the definition of the
								// object three ids on, lowers this sprite and the next by 16 and
								// kicks the ball up, with the third kick weaker.
								if (player[9] < sprites[entity[0]][1] - 48 - 12) {
									return false;
								}
								Game.spawnSecondSprite(entityId, 149, entityDefs[entities[entityId + 3][7]][3], entityDefs[entities[entityId + 3][7]][4] - 24, 0);
								sprites[entity[0]][1] += 16;
								sprites[next[0]][1] += 16;
								entity[3]++;
								entity[6] = 0;
								Game.placeBall(entityDefs[entity[7]][3] + 8, player[9]);
								player[2] = 0;
								if (entity[3] != 3) {
									Game.queueMessage(30);
									player[3] = -491520;
								} else {
									Game.queueMessage(31);
									player[3] = -131072;
								}
								player[11] |= 8;
								return true;
							}

							// From sub-state 3 on, progress[6] (entity 197) or progress[5]
							// (others) is set; resetLevel reads these. The fall is capped at
							// 131072 and the ball moves to the x of the object two ids on.
							if (entityId == 197) {
								Game.progress[6] = 1;
							} else {
								Game.progress[5] = 1;
							}

							player[2] = 0;
							if (player[3] > 131072)
								player[3] = 131072;
							Game.placeBall(entityDefs[nextNext[7]][3], player[9]);
							player[11] |= 2;
							Hud.refresh();
							return true;
						}
						break;
					case 28:
						// Kicks only on a key press while flags[1] is 0, but the contact is
						// claimed either way.
						if (Game.flags[1] == 0 && (Game.firePressed || Game.topFlipperKeyPressed || Game.bottomFlipperKeyPressed)) {
							long push;
							// Variant objects halve the x speed and kick up less. The 131072
							// sideways push goes right, or left when mirrored.
							if (entityDefs[entity[7]][2] != 0) {
								player[2] >>= 1;
								push = 131072L;
								player[3] = -172032;
							} else {
								push = 131072L;
								player[3] = -360448;
							}

							if ((entityDefs[entity[7]][9] & 16384) != 0) {
								push = -push;
							}
							player[2] += push;
							Game.setSpritePose(sprites[entity[0]], 111, 2);
						}
						return true;
					case 29:
						// Acts only while the second neighbour shows pose 195 and the player is
						// falling; the distance is sign-flipped for mirrored objects, so any point
						// on the near side passes.
						if (sprites[nextNext[0]][15] == 195 && player[3] > 0) {
							int distance = entityDefs[entity[7]][3] - player[8];
							if ((entityDefs[entity[7]][9] & 16384) != 0) {
								distance = -distance;
							}
							if (distance < 16) {
								// In pose 191 it becomes the pending entity for 10 frames and
								// opens a dialog. The neighbours' slots 11 and 12 are set, and
								// checkExtraCollision later reads slot 12.
								if (sprites[entity[0]][15] == 191) {
									setPendingEntity(entity);
									entity[6] = 10;
									Game.startDialog(1, 0, 4, 50, 4, -1, 31);
								}
								Game.setSpritePose(sprites[next[0]], 215, 8);
								sprites[nextNext[0]][11] = 1;
								Game.setSpritePose(sprites[nextNext[0]], 214, 8);
								sprites[nextNext[0]][12] = 1;
							}
						}
						break;
					case 30:
						// An active kind 30 throws the player straight up at -327680.
						if (entity[2] != 0) {
							player[2] = 0;
							player[3] = -327680;
							return true;
						}
						break;
					}
				}
			}
		}

		// Rearms a grabbed object once its animation has reached state 7.
		if (Game.grabbedEntity != null && Game.grabbedEntity[2] == 7) {
			Game.grabbedEntity[2] = 0;
		}
		// Second pass over moving objects from queueEntity: only active ones with sub-state below
		// 2, meaning not yet hit, are tested, using the alternate trace.
		for (int index = 0; index < Game.collidableCount; index++) {
			short[] entity = entities[Game.collidables[index]];
			if (entityDefs[entity[7]][8] != 0 && entity[2] != 0) {
				short[] entityShape = hitBoxes[entityDefs[entity[7]][8]];
				if (entity[3] < 2) {
					Game.setupGeometryForLineIntersection(box, entityShape, null, sprites[entity[0]], true);
					box[5] = entityShape[5];
					if (Game.traceSegmentHitAlt(box, player, hitResult) != 0) {
						// Speed before the resolve: a kind 13 object that turns a fall into a stop
						// or rise throws the player up; a player still falling loses three
						// quarters of each speed.
						long previousSpeedY = player[3];
						Game.resolveGeometryCollisionForObject(player, box, (byte) 3);
						if (entityDefs[entity[7]][0] == 13 && previousSpeedY >= 0L && player[3] <= 0) {
							player[2] = 0;
							player[3] = -327680;
						} else if (player[3] > 0) {
							player[2] >>= 2;
							player[3] >>= 2;
						}
						// Sub-state 2 starts the fly-away run in updateEntities; the pose is 114
						// plus a random 0 to 3.
						entity[3] = 2;
						int variant = MathUtil.random() & 3;
						sprites[entity[0]][2] = 0;
						Game.setSpritePose(sprites[entity[0]], variant + 114, 6);
						if (entityDefs[entity[7]][0] == 27) {
							Game.freeSecondSprite(entity);
							sprites[entity[0]][5] |= 32768;
							// The new sprite is placed at the old sprite's x and y, because the
							// right side is evaluated before slot 0 is overwritten.
							entity[0] = Game.createSprite(101, sprites[entity[0]][0], sprites[entity[0]][1], entityDefs[entity[7]][9]);
							// State 2 makes stopEntity respawn the object when its run ends. That
							// happens for variant 2 when player[16] is 0, and for variants 3 or 4
							// while entity 197 or 201 is below sub-state 3.
							if (entityDefs[entity[7]][2] == 2 && player[16] == 0
									|| entityDefs[entity[7]][2] == 3 && entities[197][3] < 3
									|| entityDefs[entity[7]][2] == 4 && entities[201][3] < 3) {
								entity[2] = 2;
								Game.queueMessage(entityDefs[entity[7]][2] == 2 ? 35 : 37);
							} else {
								Game.queueMessage(21);
							}
							// Variants 0 to 2 always score 50000; variants 3 and up only when the
							// player is at or below the definition's y.
							if (entityDefs[entity[7]][2] < 3 || player[9] >= entityDefs[entity[7]][4]) {
								Game.addScore(50000);
							}
							Game.playSound(16);
						}
						// A negative sprite index means createSprite failed, so no burst is drawn.
						if (entity[0] >= 0) {
							Game.createSprite(16, sprites[entity[0]][0], sprites[entity[0]][1], 0);
						}
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Same box test over Game's extra list, which queueEntity fills for kinds 20 and 29 with a
	 * hitbox.
	 */
	static boolean checkExtraCollision(int[] player) {
		short[] next = null;
		short[] nextNext = null;
		short[] playerBox;
		(playerBox = new short[6])[0] = (short) (player[8] - 12);
		playerBox[1] = (short) (player[9] - 12);
		playerBox[2] = (short) (player[8] + 12);
		playerBox[3] = (short) (player[9] + 12);
		for (int index = 0; index < Game.extraCount; index++) {
			short[] entity = entities[Game.extraIndices[index]];
			if (Game.extraIndices[index] < entities.length - 1) {
				next = entities[Game.extraIndices[index] + 1];
				if (Game.extraIndices[index] < entities.length - 2) {
					nextNext = entities[Game.extraIndices[index] + 2];
				}
			}
			if (entityDefs[entity[7]][8] != 0) {
				short[] entityShape = hitBoxes[entityDefs[entity[7]][8]];
				short[] bounds;
				Game.setupGeometryForLineIntersection(bounds = new short[4], entityShape, entityDefs[entity[7]], null, false);
				short left = bounds[0];
				short top = bounds[1];
				short right = bounds[2];
				short bottom = bounds[3];
				if (playerBox[0] < Math.max(left, right) && playerBox[2] > Math.min(left, right) && playerBox[1] < Math.max(top, bottom) && playerBox[3] > Math.min(top, bottom)) {
					switch (entityDefs[entity[7]][0]) {
					case 20:
						if (sprites[entity[0]][13] != 0 || sprites[next[0]][13] != 0) {
							launchBall(entity);
							return true;
						}
						break;
					case 29:
						int distance = entityDefs[entity[7]][3] - player[8];
						if ((entityDefs[entity[7]][9] & 16384) != 0) {
							distance = -distance;
						}
						// More than 16 units counts as far. Near contact on pose 191 makes it
						// pending; far contact on pose 192 moves it to pose 193.
						boolean far = distance > 16;
						if (sprites[entity[0]][15] == 191 && !far) {
							setPendingEntity(entity);
						} else if (sprites[entity[0]][15] == 192 && far) {
							Game.setSpritePose(sprites[entity[0]], 193, 2);
						}
						// The launch waits until the flag set by collision case 29 is up and the
						// second neighbour has left pose 214; clearing the flag makes it fire
						// once.
						if (sprites[nextNext[0]][15] == 214 || sprites[nextNext[0]][12] == 0) {
							break;
						}
						sprites[nextNext[0]][12] = 0;
						if (sprites[entity[0]][15] == 192) {
							Game.setSpritePose(sprites[entity[0]], 193, 2);
						}
						player[12] = 10;
						player[11] = 24;
						Game.setBallAnimation(42, 20);
						Game.messageDelay = 12;
						player[2] = 0;
						// Far contact launches harder: -655360 against -262144.
						if (far) {
							player[3] = -655360;
						} else {
							player[3] = -262144;
						}
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Initialises an object and adds its id to Game's lists. The list counters are
	 * post-incremented and are not reset here, so the caller must clear them and size the arrays.
	 */
	static void queueEntity(short[] entity, short[] updateList, short[] collidableList, short[] extraList, short entityId) {
		switch (entityDefs[entity[7]][0]) {
		case 6:
			// A pickup whose progress entry is already set starts taken.
			if (Game.progress[entityDefs[entity[7]][2]] != 0) {
				entity[2] = 1;
			}
			break;
		case 25:
			entity[2] = 1;
			break;
		case 14:
			// A non-zero variant starts via faceLeft, and variant 2 is also made active; variant 0
			// starts in sub-state 3.
			if (entityDefs[entity[7]][2] != 0) {
				faceLeft(entity);
				if (entityDefs[entity[7]][2] == 2) {
					entity[2] = 1;
				}
			} else {
				entity[3] = 3;
			}
			break;
		case 29:
			// Without a hitbox, objects left of x 768 get sprite slot 11 set.
			if (entityDefs[entity[7]][8] == 0 && entityDefs[entity[7]][3] < 768) {
				sprites[entity[0]][11] = 1;
			}
			break;
		}
		switch (entityDefs[entity[7]][0]) {
		case 23:
		case 25:
		case 22:
		case 24:
		case 14:
		case 21:
		case 11:
		case 7:
			// These kinds need only per-frame updates.
			updateList[Game.queueCount++] = entityId;
			break;
		// Kinds 13 and 27 also go into the collidable list for the second collision pass.
		case 13:
		case 27:
			updateList[Game.queueCount++] = entityId;
			collidableList[Game.collidableCount++] = entityId;
			break;
		// Kind 20 falls through to 29 on purpose, so it is both updated and, when it has a hitbox,
		// placed in the extra list; kind 29 is never updated.
		case 20:
			updateList[Game.queueCount++] = entityId;
		case 29:
			if (entityDefs[entity[7]][8] != 0) {
				extraList[Game.extraCount++] = entityId;
			}
			break;
		}
	}

	static void resetLevel() {
		targetHits = 0;
		row70Count = 0;
		row75Count = 0;
		row95Count = 0;
		row65Count = 0;
		row80Count = 0;
		row85Count = 0;
		row90Count = 0;
		// Progress restores a finished group to active sub-state 3; the next two checks then close
		// group 197 or 201 again when the matching pickup, 206 or 207, is recorded.
		if (Game.progress[5] != 0) {
			entities[201][2] = 1;
			entities[201][3] = 3;
		}
		if (Game.progress[6] != 0) {
			entities[197][2] = 1;
			entities[197][3] = 3;
		}
		if (Game.progress[entityDefs[entities[206][7]][2]] != 0) {
			entities[197][2] = 0;
			Game.setSpritePose(sprites[entities[199][0]], 205, 2);
			Game.setSpritePose(sprites[entities[197][0]], 0, 2);
			Game.setSpritePose(sprites[entities[198][0]], 0, 2);
		}
		if (Game.progress[entityDefs[entities[207][7]][2]] != 0) {
			entities[201][2] = 0;
			Game.setSpritePose(sprites[entities[203][0]], 205, 2);
			Game.setSpritePose(sprites[entities[201][0]], 0, 2);
			Game.setSpritePose(sprites[entities[202][0]], 0, 2);
		}
		// Writes fixed positions and turns these objects into kind 4, size 16 by 16.
		for (short s = 0; s < resetCount; s++) {
			short[] position = resetPositions[s];
			short[] entity = entities[position[0]];
			entityDefs[entity[7]][3] = position[1];
			entityDefs[entity[7]][4] = position[2];
			entityDefs[entity[7]][0] = 4;
			entityDefs[entity[7]][5] = 16;
			entityDefs[entity[7]][6] = 16;
		}
		// Gates 210, 212 and 214 get the first layout (first mirrored, second plain), and 216 and
		// 218 the opposite.
		mirrorFirstGate(210);
		mirrorFirstGate(212);
		mirrorFirstGate(214);
		mirrorSecondGate(216);
		mirrorSecondGate(218);
		// spawnEntity does nothing for an object that is already active or already has a sprite.
		spawnEntity(38);
		spawnEntity(39);
		spawnEntity(40);
		spawnEntity(41);
		pendingEntity = null;
	}

	/**
	 * Advances every queued object one frame and then refreshes it. The view rectangle is 240 by
	 * 320 from the camera.
	 */
	static void updateEntities() {
		short[] next = null;
		int viewTop = Stage.cameraY;
		int viewBottom = Stage.cameraY + 320;
		int viewLeft = Stage.cameraX;
		int viewRight = Stage.cameraX + 240;
		int[] player = Game.playerState;
		if (pendingEntity != null) {
			if (pendingEntity[6] != 0) {
				pendingEntity[6]--;
			} else if ((player[11] & 1) == 0
					&& sprites[pendingEntity[0]][15] == 192) {
				Game.setSpritePose(sprites[pendingEntity[0]], 193,
						2);
				pendingEntity = null;
			}
		}
		for (int index = 0; index < Game.queueCount; index++) {
			short[] entity = entities[Game.queue[index]];
			short entityId;
			// The neighbour is updated only when in range, otherwise it keeps the previous
			// object's value.
			if ((entityId = Game.queue[index]) < entities.length - 1) {
				next = entities[entityId + 1];
			}
			short[] sprite = sprites[entity[0]];
			switch (entityDefs[entity[7]][0]) {
			case 11:
				// In stage 6 the variant-0 target moves one unit per frame while below 5 hits, and
				// slot 6 tracks the offset between -56 and 56. Moving right from 0 it turns after
				// 56 frames; the definition x moves too, so collision follows.
				if (Game.stageId == 6 && entityDefs[entity[7]][2] == 0) {
					if (entity[4] < 5) {
						if (entity[3] > 0) {
							entityDefs[entity[7]][3]++;
							sprite[0]++;
							entity[6]++;
							if (entity[6] >= 56) {
								entity[3] = -1;
							}
						} else {
							entityDefs[entity[7]][3]--;
							sprite[0]--;
							entity[6]--;
							if (entity[6] <= -56) {
								entity[3] = 1;
							}
						}
					}
					short[] blinker;
					// Entity 170's slot 6 counts to 100, then entities 170 and 171 switch between
					// state 1 with pose 108 and state 0 with pose 0.
					if (++(blinker = entities[170])[6] >= 100) {
						blinker[6] = 0;
						if (blinker[2] == 0) {
							blinker[2] = 1;
							entities[171][2] = 1;
							Game.setSpritePose(sprites[blinker[0]], 108, 2);
							Game.setSpritePose(sprites[entities[171][0]], 108, 2);
						} else {
							blinker[2] = 0;
							entities[171][2] = 0;
							Game.setSpritePose(sprites[blinker[0]], 0, 2);
							Game.setSpritePose(sprites[entities[171][0]], 0, 2);
						}
					}
				}
				switch (entity[4]) {
				default:
					break;
				case 5:
					// Waits for the 60-frame stateTimer set on completion.
					if (Game.stateTimer == 0) {
						entity[6] = 0;
						entity[4] = 6;
					}
					break;
				case 6:
					// Follows Game's arc tables for 100 frames. After the fourth round it calls
					// setPlayerState and returns, so the objects left in the queue are not updated
					// or refreshed that frame.
					sprite[0] += Game.arcX[entity[6]];
					sprite[1] += Game.arcY[entity[6]];
					entity[6]++;
					if (entity[6] >= 100) {
						Game.setSpritePose(sprite, 0, 1);
						entity[4] = 7;
						if (targetHits == 4) {
							Game.setPlayerState((byte) 4);
							return;
						}
					}
					break;
				}
				break;
			case 25:
				if (entity[2] != 0) {
					// Sub-state 3 moves both sprites along the arc, the neighbour with x reversed,
					// for 100 frames, then sets sub-state 4.
					if (entity[3] == 3) {
						if (entity[6] == 0) {
							sprite[2] = 0;
							sprites[entities[entityId + 2][0]][2] = 0;
							Game.setSpritePose(sprites[entities[entityId + 2][0]], 0,
									2);
						}
						sprite[0] += Game.arcX[entity[6]];
						sprite[1] += Game.arcY[entity[6]];
						sprites[next[0]][0] -= Game.arcX[entity[6]];
						sprites[next[0]][1] += Game.arcY[entity[6]];
						entity[6]++;
						if (entity[6] >= 100) {
							Game.setSpritePose(sprite, 0, 2);
							Game.setSpritePose(sprites[next[0]], 0, 2);
							entity[3] = 4;
						}
					}
					// While the ball is held (bit 2) within 16 units of the x of the object two
					// ids on and above y 1150, gravity is added below y 1050; at y 1140 the hold
					// ends.
					if (entity[3] >= 3
							&& (player[11] & 2) != 0) {
						int rightEdge = entityDefs[entities[entityId + 2][7]][3] + 16;
						int leftEdge = entityDefs[entities[entityId + 2][7]][3] - 16;
						if (player[8] < Math.max(rightEdge, leftEdge)
								&& player[8] > Math.min(rightEdge, leftEdge)
								&& player[9] < 1150) {
							if (player[9] > 1050) {
								player[3] += Game.gravityDelta;
							}
							if (player[9] >= 1140) {
								player[12] = 0;
								player[11] = 0;
							}
						}
					}
				}
				break;
			case 13:
				if (entity[2] != 0) {
					switch (entity[3]) {
					// Sub-state 0 picks a random horizontal step whose sign follows the mirror
					// bit, a vertical step of the opposite sign to the last one, and a run of 20
					// to 51 frames.
					case 0: {
						entity[3] = 1;
						entity[4] = (short) MathUtil.max(MathUtil.random() % 10, 6);
						if ((sprite[5] & 16384) == 0) {
							entity[4] = (short) -entity[4];
						}
						short speed = (short) MathUtil.max(MathUtil.random() % 5, 3);
						entity[5] = (short) (entity[5] <= 0 ? speed : -speed);
						entity[6] = (short) (20 + (MathUtil.random() & 31));
						break;
					}

					case 1: {
						// Moves up and down inside a band 40 high, starting at 730, or at 1554 for
						// sprites below 1500. Leaving the band or running out of time clamps the
						// sprite and reverses the vertical step.
						int lowY = 730;
						if (sprite[1] > 1500) {
							lowY = 1554;
						}
						int highY = lowY + 40;
						sprite[1] += entity[5];
						entity[6]--;
						if (entity[6] == 0 || sprite[1] < lowY || sprite[1] > highY) {
							if (sprite[1] < lowY) {
								sprite[1] = (short) lowY;
							} else if (sprite[1] > highY) {
								sprite[1] = (short) highY;
							}
							short speed = (short) MathUtil.max(MathUtil.random() % 5, 3);
							entity[5] = (short) (entity[5] <= 0 ? speed : -speed);
							entity[6] = (short) (20 + (MathUtil.random() & 31));
						}
						sprite[0] += entity[4];
						// Horizontal travel is clamped to 512..1024; at an edge the mirror flips
						// and the step is chosen again with the new sign.
						if (sprite[0] > 1024 || sprite[0] < 512) {
							sprite[0] = (short) (sprite[0] >= 512 ? 1024 : 512);
							entity[4] = (short) MathUtil.max(MathUtil.random() & 10, 6);
							sprite[5] ^= 16384;
							if ((sprite[5] & 16384) == 0) {
								entity[4] = (short) -entity[4];
							}
						}
						break;
					}

					// Sub-state 2 comes from the collision pass: the object flies off in a random
					// direction for 110 frames and is then removed.
					case 2:
						entity[6] = 0;
						entity[3] = 3;
						entity[4] = (short) (2 + MathUtil.max(MathUtil.random() & 7, 4));
						if ((MathUtil.random() & 1) != 0) {
							entity[4] = (short) -entity[4];
							sprite[5] |= 16384;
						} else {
							sprite[5] &= -16385;
						}
						break;

					case 3:
						sprite[0] += entity[4];
						entity[6]++;
						if (entity[6] >= 110) {
							removeEnemy(entityId);
						}
						break;
					}
				}
				break;
			case 14:
				// Counts the timer only while state is 0. At zero, sub-state 5 returns to 3 and
				// sub-state 3 loses its armed flag.
				if (entity[2] == 0
						&& entity[6] != 0) {
					entity[6]--;
					if (entity[6] == 0) {
						if (entity[3] == 5) {
							resetEntityTimer(entity);
						} else if (entity[3] == 3) {
							entity[4] = 0;
						}
					}
				}
				break;
			case 20:
				if ((entityDefs[entity[7]][9] & 16384) != 0) {
					int left = sprite[0] - 64;
					int right = sprite[0] + 64;
					int top = sprite[1] - 104;
					int bottom = sprite[1];
					if (right >= viewLeft && left <= viewRight && bottom >= viewTop
							&& top <= viewBottom) {
						for (int part = 0; part < 4; part++) {
						}
					} else {
						for (int part = 0; part < 4; part++) {
						}
					}
				}
				break;
			case 21:
				// Releases the latch of collision case 21 once no key is held.
				if (!Game.anyKeyHeld && !Game.leftFlipperHeld && !Game.rightFlipperHeld
						&& !Game.firePressed) {
					entity[3] = 0;
				}
				break;
			case 22:
				// Key 5 or bit 16 of Input.keyMask counts as fire for this sequence.
				if (GameCanvas.key5Down || (Input.keyMask & 16) != 0) {
					Game.firePressed = true;
				}
				if (entity[2] != 0) {
					switch (entity[2]) {
					case 1:
						Game.playSound(13);
						Game.setBallAnimation(100, 1);
						entity[2] = 2;
						break;

					// The ball sprite sinks one unit per frame; past y 1800 dialogs open, slot 3
					// becomes a countdown of 5 and the wait begins.
					case 2:
						if (++sprites[player[15]][1] > 1800) {
							Game.startDialog(6, 0, 4, 40, 6, -1, 32);
							Game.startDialog(2, 1, 3, 60, 0, -1, 33);
							entity[2] = 3;
							entity[3] = 5;
							entity[6] = 0;
						}
						break;

					case 3:
						// Fire releases the ball from states 3 to 6, and state 7 always does. If
						// sprite slot 13 is set, the ball is sent toward the nearer side at x
						// speed 151552 and up at 110592; slot 5 counts releases. The first release
						// closes the object, later ones send it on its arc.
						if (Game.firePressed) {
							Game.placeBall(sprites[player[15]][0], sprite[1] - 12);
							if (sprite[13] != 0) {
								player[11] &= -257;
								player[2] = 151552;
								if (player[8] < 768) {
									player[2] = -player[2];
								}
								player[3] = -110592;
								Game.clearMessages();
								Game.startDialog(1, 2, 2, 0, 2, -1, 34);
							}
							sprites[player[15]][12] = 0;
							Game.releaseBall();
							if (entity[5] == 0) {
								Game.setSpritePose(sprite, 206, 2);
								entity[2] = 0;
							} else {
								entity[2] = 8;
								entity[6] = 0;
								sprite[7] = 0;
								sprite[6] = 0;
							}
							entity[5]++;
						} else if (!Game.leftFlipperHeld && !Game.rightFlipperHeld) {
							entity[6]++;
							if (entity[6] >= 150) {
								entity[6] = 120;
								entity[2] = 4;
							}
						} else {
							entity[2] = 5;
						}
						break;

					case 4:
						if (Game.firePressed) {
							Game.placeBall(sprites[player[15]][0], sprite[1] - 12);
							if (sprite[13] != 0) {
								player[11] &= -257;
								player[2] = 151552;
								if (player[8] < 768) {
									player[2] = -player[2];
								}
								player[3] = -110592;
								Game.clearMessages();
								Game.startDialog(1, 2, 2, 0, 2, -1, 34);
							}
							sprites[player[15]][12] = 0;
							Game.releaseBall();
							if (entity[5] == 0) {
								Game.setSpritePose(sprite, 206, 2);
								entity[2] = 0;
							} else {
								entity[2] = 8;
								entity[6] = 0;
								sprite[7] = 0;
								sprite[6] = 0;
							}
							entity[5]++;
						} else if (!Game.leftFlipperHeld && !Game.rightFlipperHeld) {
							entity[6]++;
							// Every 120 frames the current count is shown and then decreased. From
							// 5 it shows 5 down to 0 and releases when it reaches -1.
							if (entity[6] >= 120) {
								showCountdown(entity);
								entity[3]--;
								if (entity[3] < 0) {
									Game.placeBall(sprites[player[15]][0], sprite[1] - 12);
									if (sprite[13] != 0) {
										player[11] &= -257;
										player[2] = 151552;
										if (player[8] < 768) {
											player[2] = -player[2];
										}
										player[3] = -110592;
										Game.clearMessages();
										Game.startDialog(1, 2, 2, 0, 2, -1, 34);
									}
									sprites[player[15]][12] = 0;
									Game.releaseBall();
									if (entity[5] == 0) {
										Game.setSpritePose(sprite, 206, 2);
										entity[2] = 0;
									} else {
										entity[2] = 8;
										entity[6] = 0;
										sprite[7] = 0;
										sprite[6] = 0;
									}
									entity[5]++;
								}
							}
						} else {
							entity[2] = 5;
						}
						break;

					case 5:
						if (Game.firePressed) {
							Game.placeBall(sprites[player[15]][0], sprite[1] - 12);
							if (sprite[13] != 0) {
								player[11] &= -257;
								player[2] = 151552;
								if (player[8] < 768) {
									player[2] = -player[2];
								}
								player[3] = -110592;
								Game.clearMessages();
								Game.startDialog(1, 2, 2, 0, 2, -1, 34);
							}
							sprites[player[15]][12] = 0;
							Game.releaseBall();
							if (entity[5] == 0) {
								Game.setSpritePose(sprite, 206, 2);
								entity[2] = 0;
							} else {
								entity[2] = 8;
								entity[6] = 0;
								sprite[7] = 0;
								sprite[6] = 0;
							}
							entity[5]++;
							break;
						}
						// The held flipper picks the mirrored animation pair, and the next frame
						// uses state 6.
						if (Game.rightFlipperHeld) {
							Game.setBallAnimation(270, 4);
							Game.setSpritePose(sprite, 268, 4);
						} else {
							Game.setBallAnimation(272, 4);
							Game.setSpritePose(sprite, 269, 4);
						}
						entity[2] = 6;
						break;

					case 6:
						if (Game.firePressed) {
							Game.placeBall(sprites[player[15]][0], sprite[1] - 12);
							if (sprite[13] != 0) {
								player[11] &= -257;
								player[2] = 151552;
								if (player[8] < 768) {
									player[2] = -player[2];
								}
								player[3] = -110592;
								Game.clearMessages();
								Game.startDialog(1, 2, 2, 0, 2, -1, 34);
							}
							sprites[player[15]][12] = 0;
							Game.releaseBall();
							if (entity[5] == 0) {
								Game.setSpritePose(sprite, 206, 2);
								entity[2] = 0;
							} else {
								entity[2] = 8;
								entity[6] = 0;
								sprite[7] = 0;
								sprite[6] = 0;
							}
							entity[5]++;
							break;
						}
						// Flipper presses must alternate: bit 0 of slot 4 selects the expected
						// flipper and bit 7 blocks repeats until sprite slot 11 returns to 0.
						if (sprite[11] == 1
								&& entity[4] >= 0) {
							boolean held = (entity[4] & 1) != 0 ? Game.rightFlipperHeld
									: Game.leftFlipperHeld;
							if (held) {
								sprite[12] = 1;
								sprites[player[15]][12] = 1;
								entity[4] ^= 1;
								entity[4] |= 128;
							}
						} else if (sprite[11] == 0) {
							entity[4] &= 127;
							sprite[12] = 0;
							sprites[player[15]][12] = 0;
						}
						entity[6]++;
						if (entity[6] >= 120) {
							showCountdown(entity);
							entity[3]--;
							if (entity[3] < 0) {
								Game.placeBall(sprites[player[15]][0], sprite[1] - 12);
								if (sprite[13] != 0) {
									player[11] &= -257;
									player[2] = 151552;
									if (player[8] < 768) {
										player[2] = -player[2];
									}
									player[3] = -110592;
									Game.clearMessages();
									Game.startDialog(1, 2, 2, 0, 2, -1, 34);
								}
								sprites[player[15]][12] = 0;
								Game.releaseBall();
								if (entity[5] == 0) {
									Game.setSpritePose(sprite, 206, 2);
									entity[2] = 0;
								} else {
									entity[2] = 8;
									entity[6] = 0;
									sprite[7] = 0;
									sprite[6] = 0;
								}
								entity[5]++;
							}
						}
						break;

					case 7:
						Game.placeBall(sprites[player[15]][0], sprite[1] - 12);
						if (sprite[13] != 0) {
							player[11] &= -257;
							player[2] = 151552;
							if (player[8] < 768) {
								player[2] = -player[2];
							}
							player[3] = -110592;
							Game.clearMessages();
							Game.startDialog(1, 2, 2, 0, 2, -1, 34);
						}
						sprites[player[15]][12] = 0;
						Game.releaseBall();
						if (entity[5] == 0) {
							Game.setSpritePose(sprite, 206, 2);
							entity[2] = 0;
						} else {
							entity[2] = 8;
							entity[6] = 0;
							sprite[7] = 0;
							sprite[6] = 0;
						}
						entity[5]++;
						break;

					case 8:
						// The 100-frame arc ends in state 9, which nothing here advances.
						sprite[0] += Game.arcX[entity[6]];
						sprite[1] += Game.arcY[entity[6]];
						entity[6]++;
						if (entity[6] >= 100) {
							Game.setSpritePose(sprite, 0, 2);
							entity[2] = 9;
						}
						break;
					}
				}
				break;
			case 23:
				if (entity[2] != 0) {
					switch (entity[2]) {
					// State 1 holds the ball for 50 frames, then waits 34 more while stateTimer is
					// 30.
					case 1:
						if (entityDefs[entity[7]][2] == 0) {
							Game.setSpritePose(sprite, 212, 4);
						} else {
							Game.setSpritePose(sprite, 211, 4);
						}
						entity[3] = 50;
						player[2] = 0;
						player[3] = 0;
						sprites[player[15]][2] = 4;
						entity[2] = 2;
						break;

					case 2:
						entity[3]--;
						if (entity[3] <= 0) {
							entity[2] = 3;
							entity[3] = 34;
							Game.stateTimer = 30;
						}
						break;

					// The launch sends the player up at -851968 and waits 120 frames before the
					// object accepts a capture again. Variant 0 clears enemies only when its
					// definition slot 1 is 138 or 141; other variants always clear them.
					case 3:
						entity[3]--;
						if (entity[3] <= 0) {
							player[12] = 0;
							player[11] = 0;
							player[3] = -851968;
							player[2] = 0;
							entity[3] = 120;
							entity[2] = 6;
							sprites[player[15]][2] = 2;
							if (entityDefs[entity[7]][2] == 0) {
								if (entityDefs[entity[7]][1] == 138
										|| entityDefs[entity[7]][1] == 141) {
									removeEnemies();
									Game.queueMessage(16);
								}
							} else {
								removeEnemies();
							}
						}
						break;

					// State 4 is set by updateWorld in stage 5. It clears enemies, holds 50
					// frames, then drops the player at 262144 and activates entity 153.
					case 4:
						Game.setSpritePose(sprite, 198, 4);
						entity[3] = 50;
						player[2] = 0;
						player[3] = 0;
						entity[2] = 5;
						sprites[player[15]][2] = 2;
						Game.stateTimer = 30;
						removeEnemies();
						break;

					case 5:
						entity[3]--;
						if (entity[3] <= 0) {
							player[12] = 0;
							player[11] = 0;
							player[3] = 262144;
							player[2] = 0;
							entity[3] = 120;
							entity[2] = 6;
							entities[153][2] = 1;
							Game.queueMessage(102);
						}
						break;

					case 6:
						entity[3]--;
						if (entity[3] <= 0) {
							entity[2] = 0;
						}
						break;
					}
				}
				break;
			case 24:
				if (entity[2] != 0) {
					// The fallbacks of 150 frames and text 90 apply when the variant is outside 0
					// to 4.
					int duration = 150;
					int messageText = Game.getText(90);
					switch (entity[2]) {
					case 1:
						// The neighbour sprite slides down and sideways until it is 10 below this
						// one; states 2 to 5 then shake both down and back up by 2 per frame.
						sprites[next[0]][1]++;
						if ((sprite[5] & 16384) != 0) {
							sprites[next[0]][0]--;
						} else {
							sprites[next[0]][0]++;
						}
						if (sprites[next[0]][1] >= sprite[1] + 10) {
							entity[2] = 2;
						}
						break;

					case 2:
					case 3:
						sprite[1] += 2;
						sprites[next[0]][1] += 2;
						entity[2]++;
						break;

					case 4:
					case 5:
						sprite[1] -= 2;
						sprites[next[0]][1] -= 2;
						entity[2]++;
						break;

					case 6:
						sprites[next[0]][1] = sprite[1];
						sprites[next[0]][0] = sprite[0];
						sprites[player[15]][2] = 2;
						switch (entityDefs[entity[7]][2]) {
						case 0:
							duration = 180;
							messageText = Game.getText(40);
							break;

						case 1:
							duration = 180;
							messageText = Game.getText(140);
							break;

						case 2:
							duration = 200;
							messageText = Game.getText(134);
							break;

						case 3:
							duration = 160;
							messageText = Game.getText(50);
							break;

						case 4:
							duration = 160;
							messageText = Game.getText(135);
							break;
						}
						Game.showMessage(duration, messageText);
						Game.inputAction = null;
						entity[2]++;
						player[12] = 0;
						player[11] = 18;
						Game.messageDelay = 10;
						break;

					// State 7 is the resting value; the collision pass resets it to 0 through
					// grabbedEntity.
					default:
						entity[2] = 7;
						break;
					}
				}
				break;
			case 27:
				if (entity[2] != 0) {
					switch (entity[3]) {
					case 0:
						// Variants 0 and 1 patrol 64 units either side of the definition's x at a
						// step from slot 5, flipping the mirror at each end; the step becomes 1
						// after the first turn. Higher variants bob 16 units up and down.
						if (entityDefs[entity[7]][2] < 2) {
							sprite[0] -= entity[5];
							if (entity[1] != 0) {
								sprites[entity[1]][0] -= entity[5];
							}
							if (sprite[0] <= entityDefs[entity[7]][3] - 64) {
								sprite[5] ^= 16384;
								if (entity[1] != 0) {
									sprites[entity[1]][5] ^= 16384;
								}
								entity[5] = 1;
								entity[3] = 1;
							}
							break;
						}
						sprite[1]++;
						if (entity[1] != 0) {
							sprites[entity[1]][1]++;
						}
						if (sprite[1] == entityDefs[entity[7]][4] + 16) {
							entity[3] = 1;
						}
						break;

					case 1:
						if (entityDefs[entity[7]][2] < 2) {
							sprite[0] += entity[5];
							if (entity[1] != 0) {
								sprites[entity[1]][0] += entity[5];
							}
							if (sprite[0] >= entityDefs[entity[7]][3] + 64) {
								sprite[5] ^= 16384;
								if (entity[1] != 0) {
									sprites[entity[1]][5] ^= 16384;
								}
								entity[3] = 0;
								entity[5] = 1;
							}
							break;
						}
						sprite[1]--;
						if (entity[1] != 0) {
							sprites[entity[1]][1]--;
						}
						if (sprite[1] == entityDefs[entity[7]][4] - 16) {
							entity[3] = 0;
						}
						break;

					// Sub-state 2 comes from the collision pass: the object flies at 10 per frame
					// the way the player was moving, for 30 frames in state 2 and 50 otherwise,
					// and then stops.
					case 2:
						entity[6] = 0;
						entity[3] = 3;
						if (player[2] < 0) {
							entity[4] = -10;
							sprite[5] |= 16384;
						} else {
							entity[4] = 10;
							sprite[5] &= -16385;
						}
						break;

					case 3:
						sprite[0] += entity[4];
						if (++entity[6] >= (entity[2] == 2 ? 30 : 50)) {
							stopEntity(entityId);
						}
						break;
					}
				}
				break;
			case 7:
				if (entity[2] != 0) {
					// Without a second sprite, states 1 and 2 simply release the ball.
					if (entity[1] == 0 && entity[2] <= 2) {
						Game.releaseBall();
						entity[2] = 3;
					} else {
						switch (entity[2]) {
						default:
							break;

						case 2:
							if (sprites[entity[1]][15] != 189) {
								Game.setSpritePose(sprite, 10, 2);
								if (player[16] == 0) {
									Game.releaseBall();
									entity[2] = 3;
									Game.queueMessage(1);
									sprites[entity[1]][12] = 1;
								} else {
									entity[2] = 4;
									Game.queueMessage(2);
								}
							}
							break;

						case 1:
							// State 1 waits for the second sprite to leave pose 11, then sets pose
							// 189 on it; state 2 waits for it to leave 189, then releases the ball
							// only when player[16] is 0.
							if (sprites[entity[1]][15] != 11) {
								Game.setSpritePose(sprites[entity[1]], 189, 3);
								Game.setSpritePose(sprite, 12, 2);
								Game.setBallAnimation(0, 2);
								Game.playSound(19);
								entity[2] = 2;
							}
							break;
						}
					}
				}
				break;
			}
			Game.refreshObject(Game.queue[index]);
		}
	}

	/**
	 * Picks the stage from the player position and runs that stage's rules, then the rules shared
	 * by all stages. Triggers are cleared as they are read, so each fires once.
	 */
	static void updateWorld() {
		int[] player = Game.playerState;
		Game.inWater = false;
		// For example, x 400 and y 1500 gives stage 0, x 1000 and y 900 gives stage 3, and x 700
		// and y 1000 gives stage 11.
		if (player[9] < 620) {
			Game.stageId = 6;
			if (Game.stageIdPrev != 6) {
			}
		} else if (player[8] < 560) {
			if (player[9] > 1385) {
				Game.stageId = 0;
			} else {
				Game.stageId = 2;
			}
		} else if (player[8] > 976) {
			if (player[9] > 1385) {
				Game.stageId = 1;
			} else {
				Game.stageId = 3;
			}
		} else if (player[9] < 815 && player[9] >= 620) {
			Game.stageId = 5;
		} else if (player[9] < 1647 && player[9] > 1503) {
			Game.stageId = 4;
		} else {
			Game.stageId = 11;
		}
		// On the frame the stage is entered, the spawned object for that side is stopped;
		// stageIdPrev is updated only after these checks.
		if (Game.stageId == 0 && Game.stageIdPrev != 0) {
			stopEntity(34);
		}
		if (Game.stageId == 1 && Game.stageIdPrev != 1) {
			stopEntity(35);
		}
		if (Game.stageId == 2 && Game.stageIdPrev != 2) {
			stopEntity(32);
		}
		if (Game.stageId == 3 && Game.stageIdPrev != 3) {
			stopEntity(33);
		}
		if (entities[154][2] == 0 && entities[153][2] == 0) {
			spawnDelay = 75;
		}
		Game.stageIdPrev = Game.stageId;
		if (Game.stageId == 0) {
			short[] switchRow;
			// When all four switches are lit, entity 20's slot 3 starts at 30 and counts down; at
			// 1, 29 frames later, the switches are unlit and gate 216 is set.
			if ((switchRow = entities[20])[3] == 1) {
				for (short s = 0; s < 4; s++) {
					entities[s + 20][2] = 0;
					Game.setSpritePose(sprites[entities[s + 20][0]],
							26, 2);
				}

				completeSwitchBank(216);
				switchRow[3] = 0;
			} else if (switchRow[3] > 0) {
				switchRow[3]--;
			} else if (switchRow[2] != 0 && entities[21][2] != 0
					&& entities[22][2] != 0 && entities[23][2] != 0) {
				switchRow[3] = 30;
			}
			short[] slotA = entities[96];
			boolean activated = false;
			// Each slot trigger lights its slot once if it has no sprite; message 24 is shown
			// unless the same frame completes the set.
			if (triggers[64] != 0) {
				triggers[64] = 0;
				if (slotA[0] == 0) {
					if (Game.createObjectSprite(slotA, (short) 14)) {
						slotA[2] = 1;
					}
					activated = true;
				}
			}
			short[] slotB = entities[97];
			if (triggers[66] != 0) {
				triggers[66] = 0;
				if (slotB[0] == 0) {
					if (Game.createObjectSprite(slotB, (short) 14)) {
						slotB[2] = 1;
					}
					activated = true;
				}
			}
			short[] slotC = entities[98];
			if (triggers[65] != 0) {
				triggers[65] = 0;
				if (slotC[0] == 0) {
					if (Game.createObjectSprite(slotC, (short) 14)) {
						slotC[2] = 1;
					}
					activated = true;
				}
			}
			short[] slotGroup;
			// With all three lit, entity 96's slot 3 holds the set for 60 frames, counts one cage,
			// and then frees the sprites and clears all three.
			if ((slotGroup = entities[96])[3] != 0) {
				slotGroup[3]--;
				if (slotGroup[3] == 0) {
					Game.freeObjectSprite(slotGroup);
					slotGroup[2] = 0;
					Game.freeObjectSprite(entities[97]);
					entities[97][2] = 0;
					Game.freeObjectSprite(entities[98]);
					entities[98][2] = 0;
				}
			} else if (slotGroup[2] != 0 && entities[97][2] != 0 && entities[98][2] != 0) {
				Game.playSound(10);
				slotGroup[3] = 60;
				Game.cageCount++;
				Game.queueMessage(6);
				activated = false;
			}
			if (activated) {
				Game.queueMessage(24);
			}
			// When both triggers are set, 68 wins and 69 waits for the next frame.
			if (triggers[68] != 0 || triggers[69] != 0) {
				if (triggers[68] != 0) {
					Game.eventType = 68;
					triggers[68] = 0;
				} else {
					Game.eventType = 69;
					triggers[69] = 0;
				}
				Game.eventPhase = 24;
				Game.addScore(5000);
				spawnEntity(32);
			}
			short[] chestRow = entities[70];
			if (triggers[62] != 0 || triggers[63] != 0) {
				if (triggers[62] != 0) {
					Game.eventType = 62;
					triggers[62] = 0;
				} else {
					Game.eventType = 63;
					triggers[63] = 0;
				}
				Game.eventPhase = 60;
				// Lamps light in order 70, 69, 68, 67, 66; the fifth adds a chest and all five go
				// out 60 frames later.
				Game.createObjectSprite(entities[70 - row70Count], (short) 14);
				Game.queueMessage(25);
				row70Count++;
				if (row70Count == 5) {
					Game.playSound(10);
					Game.chestCount++;
					row70Count = 0;
					chestRow[3] = 60;
					Game.queueMessage(10);
				}
			}
			if (chestRow[3] != 0) {
				chestRow[3]--;
				if (chestRow[3] == 0) {
					for (short s = 0; s < 5; s++) {
						Game.freeObjectSprite(entities[70 - s]);
					}

					chestRow[3] = 0;
				}
			}
			short[] goalRow = entities[65];
			if (triggers[61] != 0) {
				Game.eventType = 61;
				Game.eventPhase = 60;
				triggers[61] = 0;
				Game.createObjectSprite(entities[65 - row65Count], (short) 14);
				row65Count++;
				if (row65Count == 5) {
					Game.playSound(10);
					Game.goalCount++;
					row65Count = 0;
					goalRow[3] = 60;
					Game.queueMessage(9);
				} else {
					Game.queueMessage(26);
				}
			}
			if (goalRow[3] != 0) {
				goalRow[3]--;
				if (goalRow[3] == 0) {
					for (short s = 0; s < 5; s++) {
						Game.freeObjectSprite(entities[65 - s]);
					}

					goalRow[3] = 0;
				}
			}
			// Sets the cage count to 1 and activates entity 154 (with messages only if it was
			// inactive), and stops the spawned object 32.
			if (triggers[67] != 0) {
				triggers[67] = 0;
				Game.cageCount = 1;
				if (entities[154][2] == 0) {
					entities[154][2] = 1;
					Game.queueMessage(11);
					Game.queueMessage(12);
					Game.playSound(20);
				}
				stopEntity(32);
			}
			if (triggers[88] != 0) {
				triggers[88] = 0;
				removeEnemies();
			}
			// Clears both flags; gate 216 is mirrored only from the second firing on, see
			// leftGateArmed.
			if (entities[100][2] != 0 || entities[114][2] != 0) {
				entities[100][2] = 0;
				entities[114][2] = 0;
				if (leftGateArmed) {
					mirrorFirstGate(216);
				}
				leftGateArmed = true;
			}
			if (triggers[71] != 0 || triggers[70] != 0) {
				triggers[71] = 0;
				triggers[70] = 0;
				Game.releaseLock();
				Game.queueMessage(entityDefs[entities[216][7]][9] == 0 ? 7 : 8);
			}
			for (short s = 0; s < 2; s++) {
				short[] cage;
				// A captured ball (state 1) warps to outlet 50. Once the camera stops moving it is
				// ejected there and entity 154 is activated.
				if ((cage = entities[s + 179])[2] == 1) {
					Game.warpBall(50);
					cage[2] = 2;
				} else if (cage[2] == 2 && !Stage.cameraMoved) {
					cage[2] = 0;
					Game.cageCount = 1;
					ejectPlayer(50);
					entities[154][2] = 1;
					Game.queueMessage(11);
					Game.queueMessage(12);
					Game.playSound(20);
				}
			}
			short[] bigCage;
			// The large cage uses states 4 and 5 for the same warp-and-eject.
			if ((bigCage = entities[52])[2] == 4) {
				Game.warpBall(50);
				bigCage[2] = 5;
			} else if (bigCage[2] == 5 && !Stage.cameraMoved) {
				bigCage[2] = 0;
				bigCage[3] = 0;
				Game.cageCount = 1;
				ejectPlayer(50);
				entities[154][2] = 1;
			}
		}
		if (Game.stageId == 1) {
			short[] switchRow;
			if ((switchRow = entities[16])[3] == 1) {
				for (short s = 0; s < 4; s++) {
					entities[s + 16][2] = 0;
					Game.setSpritePose(sprites[entities[s + 16][0]],
							26, 2);
				}

				completeSwitchBank(218);
				switchRow[3] = 0;
			} else if (switchRow[3] > 0) {
				switchRow[3]--;
			} else if (switchRow[2] != 0 && entities[17][2] != 0
					&& entities[18][2] != 0 && entities[19][2] != 0) {
				switchRow[3] = 30;
			}
			short[] slotA = entities[99];
			boolean activated = false;
			if (triggers[75] != 0) {
				triggers[75] = 0;
				if (slotA[0] == 0) {
					if (Game.createObjectSprite(slotA, (short) 14)) {
						slotA[2] = 1;
					}
					activated = true;
				}
			}
			short[] slotB = entities[46];
			if (triggers[76] != 0) {
				triggers[76] = 0;
				if (slotB[0] == 0) {
					if (Game.createObjectSprite(slotB, (short) 14)) {
						slotB[2] = 1;
					}
					activated = true;
				}
			}
			short[] slotC = entities[47];
			if (triggers[77] == 1) {
				triggers[77] = 0;
				if (slotC[0] == 0) {
					if (Game.createObjectSprite(slotC, (short) 14)) {
						slotC[2] = 1;
					}
					activated = true;
				}
			}
			short[] slotGroup;
			// Here the hold timer lives on entity 46, the middle slot, and completion counts a
			// ratchet.
			if ((slotGroup = entities[46])[3] != 0) {
				slotGroup[3]--;
				if (slotGroup[3] == 0) {
					Game.freeObjectSprite(entities[99]);
					entities[99][2] = 0;
					Game.freeObjectSprite(slotGroup);
					slotGroup[2] = 0;
					Game.freeObjectSprite(entities[47]);
					entities[47][2] = 0;
				}
			} else if (entities[99][2] != 0 && slotGroup[2] != 0 && entities[47][2] != 0) {
				Game.playSound(10);
				slotGroup[3] = 60;
				Game.ratchetCount++;
				Game.queueMessage(34);
				activated = false;
			}
			if (activated) {
				Game.queueMessage(24);
			}
			if (triggers[79] != 0 || triggers[80] != 0) {
				if (triggers[79] != 0) {
					Game.eventType = 79;
					triggers[79] = 0;
				} else {
					Game.eventType = 80;
					triggers[80] = 0;
				}
				Game.eventPhase = 24;
				Game.addScore(5000);
				spawnEntity(33);
			}
			short[] chestRow = entities[75];
			if (triggers[73] != 0 || triggers[74] != 0) {
				if (triggers[73] != 0) {
					Game.eventType = 73;
					triggers[73] = 0;
				} else {
					Game.eventType = 74;
					triggers[74] = 0;
				}
				Game.eventPhase = 60;
				Game.createObjectSprite(entities[75 - row75Count], (short) 14);
				Game.queueMessage(25);
				row75Count++;
				if (row75Count == 5) {
					Game.playSound(10);
					Game.chestCount++;
					row75Count = 0;
					chestRow[3] = 60;
					Game.queueMessage(10);
				}
			}
			if (chestRow[3] != 0) {
				chestRow[3]--;
				if (chestRow[3] == 0) {
					for (short s = 0; s < 5; s++) {
						Game.freeObjectSprite(entities[75 - s]);
					}

					chestRow[3] = 0;
				}
			}
			short[] goalRow = entities[80];
			if (triggers[72] != 0) {
				Game.eventType = 72;
				Game.eventPhase = 60;
				triggers[72] = 0;
				Game.createObjectSprite(entities[80 - row80Count], (short) 14);
				row80Count++;
				if (row80Count == 5) {
					Game.playSound(10);
					Game.goalCount++;
					row80Count = 0;
					goalRow[3] = 60;
					Game.queueMessage(9);
				} else {
					Game.queueMessage(26);
				}
			}
			if (goalRow[3] != 0) {
				goalRow[3]--;
				if (goalRow[3] == 0) {
					for (short s = 0; s < 5; s++) {
						Game.freeObjectSprite(entities[80 - s]);
					}

					goalRow[3] = 0;
				}
			}
			if (triggers[78] != 0) {
				triggers[78] = 0;
				Game.ratchetCount = 1;
				if (entities[154][2] == 0) {
					entities[154][2] = 1;
					Game.queueMessage(11);
					Game.queueMessage(12);
					Game.playSound(20);
				}
				stopEntity(33);
			}
			if (triggers[89] != 0) {
				triggers[89] = 0;
				removeEnemies();
			}
			// Unlike stage 0, gate 218 is mirrored on every firing.
			if (entities[118][2] != 0 || entities[122][2] != 0) {
				entities[118][2] = 0;
				entities[122][2] = 0;
				mirrorFirstGate(218);
			}
			if (triggers[82] != 0 || triggers[81] != 0) {
				triggers[82] = 0;
				triggers[81] = 0;
				Game.releaseLock();
				Game.queueMessage(entityDefs[entities[218][7]][9] == 0 ? 7 : 8);
			}
			for (short s = 0; s < 2; s++) {
				short[] cage;
				if ((cage = entities[s + 181])[2] == 1) {
					Game.warpBall(51);
					cage[2] = 2;
				} else if (cage[2] == 2 && !Stage.cameraMoved) {
					cage[2] = 0;
					Game.ratchetCount = 1;
					ejectPlayer(51);
					entities[154][2] = 1;
					Game.queueMessage(11);
					Game.queueMessage(12);
					Game.playSound(20);
				}
			}
			short[] bigCage;
			if ((bigCage = entities[48])[2] == 4) {
				Game.warpBall(51);
				bigCage[2] = 5;
			} else if (bigCage[2] == 5 && !Stage.cameraMoved) {
				bigCage[2] = 0;
				bigCage[3] = 0;
				Game.ratchetCount = 1;
				ejectPlayer(51);
				entities[154][2] = 1;
			}
		}
		if (Game.stageId == 2) {
			short[] switchRow;
			if ((switchRow = entities[24])[3] == 1) {
				for (short s = 0; s < 3; s++) {
					entities[s + 24][2] = 0;
					Game.setSpritePose(sprites[entities[s + 24][0]],
							26, 2);
				}

				completeSwitchBank(212);
				switchRow[3] = 0;
			} else if (switchRow[3] > 0) {
				switchRow[3]--;
			} else if (switchRow[2] != 0 && entities[25][2] != 0
					&& entities[26][2] != 0) {
				switchRow[3] = 30;
			}
			if (triggers[92] != 0 || triggers[93] != 0) {
				if (triggers[92] != 0) {
					Game.eventType = 92;
					triggers[92] = 0;
				} else {
					Game.eventType = 93;
					triggers[93] = 0;
				}
				Game.eventPhase = 24;
				// If trigger 90 is also set, it is consumed and spawns object 34 instead of
				// scoring.
				if (triggers[90] == 0) {
					Game.addScore(5000);
				} else {
					triggers[90] = 0;
					spawnEntity(34);
				}
			}
			if (triggers[86] != 0 || triggers[87] != 0) {
				if (triggers[86] != 0) {
					Game.eventType = 86;
					triggers[86] = 0;
				} else {
					Game.eventType = 87;
					triggers[87] = 0;
				}
				Game.eventPhase = 60;
				Game.queueMessage(25);
			}
			short[] goalRow = entities[85];
			if (triggers[85] != 0) {
				Game.eventType = 85;
				Game.eventPhase = 60;
				triggers[85] = 0;
				Game.createObjectSprite(entities[85 - row85Count], (short) 14);
				row85Count++;
				if (row85Count == 5) {
					Game.playSound(10);
					Game.goalCount++;
					row85Count = 0;
					goalRow[3] = 60;
					Game.queueMessage(9);
				} else {
					Game.queueMessage(26);
				}
			}
			if (goalRow[3] != 0) {
				goalRow[3]--;
				if (goalRow[3] == 0) {
					for (short s = 0; s < 5; s++) {
						Game.freeObjectSprite(entities[85 - s]);
					}

					goalRow[3] = 0;
				}
			}
			if (triggers[44] != 0) {
				triggers[44] = 0;
				removeEnemies();
			}
			if (triggers[91] != 0) {
				triggers[91] = 0;
				Game.cageCount = 1;
				if (entities[153][2] == 0) {
					entities[153][2] = 1;
					Game.queueMessage(11);
					Game.queueMessage(12);
					Game.playSound(20);
				}
				stopEntity(34);
			}
			short[] bigCage = entities[53];
			// The outlet depends on player[16]: 57 when it is 3, otherwise 60; only the first case
			// activates entity 153 after ejection.
			if (bigCage[2] == 4) {
				if (player[16] == 3) {
					Game.warpBall(57);
				} else {
					Game.warpBall(60);
				}
				bigCage[2] = 5;
			} else if (bigCage[2] == 5 && !Stage.cameraMoved) {
				ejectPlayer(player[16] == 3 ? 57 : 60);
				bigCage[2] = 0;
				bigCage[3] = 0;
				Game.cageCount = 1;
				if (player[16] == 3) {
					entities[153][2] = 1;
					Game.queueMessage(11);
					Game.queueMessage(12);
					Game.playSound(20);
				}
			}
		}
		if (Game.stageId == 3) {
			short[] switchRow;
			if ((switchRow = entities[27])[3] == 1) {
				for (short s = 0; s < 3; s++) {
					entities[s + 27][2] = 0;
					Game.setSpritePose(sprites[entities[s + 27][0]],
							26, 2);
				}

				completeSwitchBank(214);
				switchRow[3] = 0;
			} else if (switchRow[3] > 0) {
				switchRow[3]--;
			} else if (switchRow[2] != 0 && entities[28][2] != 0
					&& entities[29][2] != 0) {
				switchRow[3] = 30;
			}
			if (triggers[100] != 0 || triggers[101] != 0) {
				if (triggers[100] != 0) {
					Game.eventType = 100;
					triggers[100] = 0;
				} else {
					Game.eventType = 101;
					triggers[101] = 0;
				}
				Game.eventPhase = 24;
				// Trigger 98 plays the role that trigger 90 plays in stage 2, spawning object 35.
				if (triggers[98] == 0) {
					Game.addScore(5000);
				} else {
					triggers[98] = 0;
					spawnEntity(35);
				}
			}
			short[] chestRow = entities[95];
			if (triggers[97] != 0) {
				Game.eventType = 97;
				Game.eventPhase = 60;
				triggers[97] = 0;
				Game.createObjectSprite(entities[95 - row95Count], (short) 14);
				Game.queueMessage(25);
				row95Count++;
				if (row95Count == 5) {
					Game.playSound(10);
					Game.chestCount++;
					row95Count = 0;
					chestRow[3] = 60;
					Game.queueMessage(10);
				}
			}
			if (chestRow[3] != 0) {
				chestRow[3]--;
				if (chestRow[3] == 0) {
					for (short s = 0; s < 5; s++) {
						Game.freeObjectSprite(entities[95 - s]);
					}

					chestRow[3] = 0;
				}
			}
			short[] goalRow = entities[90];
			if (triggers[96] != 0) {
				Game.eventType = 96;
				Game.eventPhase = 60;
				triggers[96] = 0;
				Game.createObjectSprite(entities[90 - row90Count], (short) 14);
				row90Count++;
				if (row90Count == 5) {
					Game.playSound(10);
					Game.goalCount++;
					row90Count = 0;
					goalRow[3] = 60;
					Game.queueMessage(9);
				} else {
					Game.queueMessage(26);
				}
			}
			if (goalRow[3] != 0) {
				goalRow[3]--;
				if (goalRow[3] == 0) {
					for (short s = 0; s < 5; s++) {
						Game.freeObjectSprite(entities[90 - s]);
					}

					goalRow[3] = 0;
				}
			}
			if (triggers[46] != 0) {
				triggers[46] = 0;
				removeEnemies();
			}
			if (triggers[99] != 0) {
				triggers[99] = 0;
				Game.ratchetCount = 1;
				if (entities[153][2] == 0) {
					entities[153][2] = 1;
					Game.queueMessage(11);
					Game.queueMessage(12);
					Game.playSound(20);
				}
				stopEntity(35);
			}
			short[] bigCage = entities[54];
			if (bigCage[2] == 4) {
				if (player[16] == 3) {
					Game.warpBall(58);
				} else {
					Game.warpBall(59);
				}
				bigCage[2] = 5;
			} else if (bigCage[2] == 5 && !Stage.cameraMoved) {
				ejectPlayer(player[16] == 3 ? 58 : 59);
				bigCage[2] = 0;
				bigCage[3] = 0;
				Game.ratchetCount = 1;
				if (player[16] == 3) {
					entities[153][2] = 1;
					Game.queueMessage(11);
					Game.queueMessage(12);
					Game.playSound(20);
				}
			}
		}
		// In the central column, the lower band turns the lamp on and faces objects 173 and 176
		// left. Spawn delays count down only while the band's entity is active and the ball is
		// free, because of short-circuit evaluation.
		if (!dropActive && player[8] > 494 && player[8] < 1042) {
			if (player[9] > 1515 && player[9] < 1635) {
				setLamp(1);
				faceLeft(entities[173]);
				faceLeft(entities[176]);
				if (entities[154][2] != 0 && (player[11] & 2) == 0 && --spawnDelay <= 0) {
					spawnEnemy(4);
				}
				if (entities[154][2] == 0) {
					entities[154][2] = 1;
					Game.queueMessage(11);
					Game.queueMessage(12);
					Game.playSound(20);
				}
			} else if (player[9] > 685 && player[9] < 805 && entities[153][2] != 0 && (player[11] & 2) == 0
					&& --spawnDelay <= 0) {
				spawnEnemy(5);
			}
		}
		if (Game.stageId == 6) {
			// The targets are down when sprite slot 11 is 0 on all four target sprites.
			boolean targetsDown = sprites[entities[189][0]][11] == 0
					&& sprites[entities[190][0]][11] == 0
					&& sprites[entities[191][0]][11] == 0 && sprites[entities[192][0]][11] == 0;
			if (player[8] >= 668 && player[8] <= 868 && player[9] < 306) {
				// In the top zone a held ball is released while the targets are down and fewer
				// than four rounds are done. Outside it, targets that are down clear flags[3],
				// which rearms collision case 11.
				if ((player[11] & 2) != 0 && targetsDown && targetHits < 4) {
					Game.releaseBall();
				}
			} else {
				if (targetsDown) {
					Game.flags[3] = 0;
				}
				short[] spawner = entities[36];
				if (spawner[2] == 0) {
					spawnEntity(36);
				}
			}
			short[] switchRow;
			if ((switchRow = entities[30])[3] == 1) {
				for (short s = 0; s < 2; s++) {
					entities[s + 30][2] = 0;
					Game.setSpritePose(sprites[entities[s + 30][0]],
							24, 2);
				}

				completeSwitchBank(210);
				switchRow[3] = 0;
			} else if (switchRow[3] > 0) {
				switchRow[3]--;
			} else if (switchRow[2] != 0 && entities[31][2] != 0) {
				switchRow[3] = 30;
			}
			// Not cleared here, so the gate is set again each frame while either flag stays
			// non-zero.
			if (entities[187][2] != 0 || entities[188][2] != 0) {
				mirrorFirstGate(210);
			}
			if (triggers[109] != 0 || triggers[110] != 0) {
				triggers[109] = 0;
				triggers[110] = 0;
				Game.releaseLock();
				Game.queueMessage(entityDefs[entities[210][7]][9] == 0 ? 18 : 19);
			}
			for (short s = 0; s < 2; s++) {
				short[] cage = entities[s + 183];
				int outletId = s + 55;
				if (cage[2] == 1) {
					Game.warpBall(outletId);
					cage[2] = 2;
				} else if (cage[2] == 2 && !Stage.cameraMoved) {
					cage[2] = 0;
					ejectPlayer(outletId);
				}
			}

			// Below y 200 the timers of objects 177 and 174 are reset every frame.
			if (player[9] > 200) {
				resetEntityTimer(entities[177]);
				resetEntityTimer(entities[174]);
			}
		}
		if (Game.stageId == 5) {
			short[] gate = entities[138];
			for (short s = 0; s < 2; s++) {
				// In stage 5, gates 138 and 141 in states 1 to 3 go to state 4 unless player[16]
				// is 3, which starts updateEntities case 23 state 4.
				if (gate[2] != 0 && player[16] != 3 && gate[2] < 4) {
					gate[2] = 4;
				}
				gate = entities[141];
			}
		}
		for (short s = 0; s < 4; s++) {
			short[] cage = entities[s + 185];
			// Cages 185 to 188 use outlets 57, 58, 57 and 58 in any stage.
			int outletId = 57 + (s & 1);
			if (cage[2] == 1) {
				Game.warpBall(outletId);
				cage[2] = 2;
			} else if (cage[2] == 2 && !Stage.cameraMoved) {
				cage[2] = 0;
				ejectPlayer(outletId);
				entities[153][2] = 1;
				Game.queueMessage(11);
				Game.queueMessage(12);
				Game.playSound(20);
			}
		}

		// Starts the drop: the ball is placed at x 768 with speed 655360 downward. The height
		// bands below are tested from lowest upward, and y 1736 releases the ball.
		if (triggers[111] != 0) {
			triggers[111] = 0;
			Game.placeBall(768, player[9]);
			Game.releaseLock();
			Game.queueMessage(20);
			player[11] = 2;
			player[2] = 0;
			player[3] = 655360;
			dropActive = true;
		}
		if (dropActive) {
			if (player[9] >= 1736) {
				Game.releaseBall();
				dropActive = false;
			} else if (player[9] > 1450) {
				Game.setBallAnimation(0, 2);
			} else if (player[9] > 1085) {
				Game.setBallAnimation(185, 4);
			} else if (player[9] > 720) {
				Game.setBallAnimation(0, 2);
			}
		}
		if (entities[144][2] != 0 || entities[180][2] != 0) {
			mirrorFirstGate(212);
		}
		if (triggers[94] != 0 || triggers[95] != 0) {
			// && binds tighter than ||, so message 14 shows for trigger 95, or for trigger 94 when
			// gate 212 is mirrored.
			if (triggers[95] != 0 || entityDefs[entities[212][7]][9] != 0
					&& triggers[94] != 0) {
				Game.queueMessage(14);
			}
			triggers[94] = 0;
			triggers[95] = 0;
			Game.releaseLock();
		}
		if (entities[147][2] != 0 || entities[182][2] != 0) {
			mirrorFirstGate(214);
		}
		if (triggers[102] != 0 || triggers[103] != 0) {
			if (triggers[102] != 0 || entityDefs[entities[214][7]][9] != 0
					&& triggers[103] != 0) {
				Game.queueMessage(14);
			}
			triggers[102] = 0;
			triggers[103] = 0;
			Game.releaseLock();
		}
	}

	/**
	 * Slot 13 is always cleared, but the launch (mode 24, speed -753664 up) runs only if
	 * player[12] is not already 10, so a launch cannot be repeated.
	 */
	private static void launchBall(short[] entity) {
		int[] player = Game.playerState;
		sprites[entity[0]][13] = 0;
		if (player[12] != 10) {
			player[12] = 10;
			player[11] = 24;
			Game.setBallAnimation(42, 20);
			Game.messageDelay = 12;
			player[2] = 0;
			player[3] = -753664;
			entity[2] = 1;
		}
	}

	private static void setPendingEntity(short[] entity) {
		Game.setSpritePose(sprites[entity[0]], 194, 2);
		pendingEntity = entity;
	}

	/**
	 * Always clears the timer; the pose changes only when the sub-state actually becomes 3.
	 */
	private static void resetEntityTimer(short[] entity) {
		entity[6] = 0;
		if (entity[3] != 3) {
			entity[3] = 3;
			Game.setSpritePose(sprites[entity[0]], 221, 2);
		}
	}

	/**
	 * Clears the hit count and sets sub-state 1 with pose 223, the pose changing only on an actual
	 * switch.
	 */
	private static void faceLeft(short[] entity) {
		entity[5] = 0;
		if (entity[3] != 1) {
			entity[3] = 1;
			Game.setSpritePose(sprites[entity[0]], 223, 2);
		}
	}

	/**
	 * Shows the first object of the pair mirrored, with pose 226 and flag 16384, and the second
	 * plain with pose 207; collision and messages read these flags.
	 */
	private static void mirrorFirstGate(int entityId) {
		short[] first = entities[entityId];
		short[] second = entities[entityId + 1];
		Game.setSpritePose(sprites[first[0]], 226, 2);
		entityDefs[first[7]][9] = 16384;
		Game.setSpritePose(sprites[second[0]], 207, 2);
		entityDefs[second[7]][9] = 0;
	}

	private static void mirrorSecondGate(int entityId) {
		short[] first = entities[entityId];
		short[] second = entities[entityId + 1];
		Game.setSpritePose(sprites[first[0]], 207, 2);
		entityDefs[first[7]][9] = 0;
		Game.setSpritePose(sprites[second[0]], 226, 2);
		entityDefs[second[7]][9] = 16384;
	}

	private static void completeSwitchBank(int entityId) {
		short[] entity = entities[entityId];
		// The message depends on the gate's flags before it is set to the second layout.
		Game.queueMessage(entityDefs[entity[7]][9] != 0 ? 3 : 4);
		mirrorSecondGate(entityId);
	}

	private static void removeEnemies() {
		// Entity 42's timer is cleared first, even if inactive, since removeEnemy skips inactive
		// slots. Enemies 42 to 45 go, entities 153 and 154 are deactivated and the lamp is turned
		// off.
		entities[42][6] = 0;
		for (short s = 0; s < 4; s++) {
			removeEnemy(s + 42);
		}

		entities[154][2] = 0;
		entities[153][2] = 0;
		setLamp(0);
	}

	private static void setLamp(int state) {
		short[] lamp = entities[150];
		// Pose and state change only when the requested state differs.
		if (state != lamp[4]) {
			lamp[4] = (short) state;
			Game.setSpritePose(sprites[lamp[0]], state != 0 ? 209 : 210, 2);
		}
	}

	private static void spawnEntity(int entityId) {
		short[] entity;
		if ((entity = entities[entityId])[2] == 0) {
			short x = entityDefs[entity[7]][3];
			// Variants 0 and 1 enter from the table edge on their side: a definition x of 300
			// gives 0, and 1000 gives 1536.
			if (entityDefs[entity[7]][2] < 2) {
				if (entityDefs[entity[7]][3] < 768) {
					x = 0;
				} else {
					x = 1536;
				}
			}
			short spriteIndex;
			// Spawns only when the object has no sprite and createSprite returns 0 or more.
			// Variant 0 announces itself and moves right unless mirrored; variant 1 gets step 3,
			// others step 2.
			if (entity[0] == 0 && (spriteIndex = Game.createSprite(162, x, entityDefs[entity[7]][4], entityDefs[entity[7]][9])) >= 0) {
				entity[0] = spriteIndex;
				Game.spawnSecondSprite(entityId, 161, x, entityDefs[entity[7]][4], entityDefs[entity[7]][9]);
				entity[2] = 1;
				entity[3] = 0;
				if (entityDefs[entity[7]][2] == 0) {
					Game.playSound(20);
					Game.queueMessage(5);
					if ((entityDefs[entity[7]][9] & 16384) == 0) {
						entity[3] = 1;
					}
				}
				if (entityDefs[entity[7]][2] == 1) {
					entity[5] = 3;
					entity[3] = 1;
				} else {
					entity[5] = 2;
				}
				entity[4] = 0;
				entity[6] = 0;
			}
		}
	}

	static void stopEntity(int entityId) {
		short[] entity;
		short state;
		// The state is zeroed before respawning, so spawnEntity's state check passes for state-2
		// objects.
		if ((state = (entity = entities[entityId])[2]) != 0) {
			entity[2] = 0;
			Game.freeObjectSprite(entity);
			Game.freeSecondSprite(entity);
			if (state == 2) {
				spawnEntity(entityId);
			}
		}
	}

	private static void spawnEnemy(int spawnPoint) {
		// Uses the first inactive slot among 42 to 45. The marker sprite chosen by spawn point and
		// slot parity is posed even if sprite creation fails, and spawnDelay is reset only on
		// success.
		for (short s = 0; s < 4; s++) {
			short[] enemy;
			if ((enemy = entities[s + 42])[2] == 0) {
				Game.setSpritePose(sprites[entities[(spawnPoint == 4 ? 50 : 57)
						+ (s & 1)][0]], 10, 8);
				if (Game.createObjectSprite(enemy, (short) 15)) {
					enemy[2] = 1;
					Game.setSpritePose(sprites[enemy[0]], 112, 6);
					if (spawnPoint == 4) {
						sprites[enemy[0]][1] = 1552;
					}
					spawnDelay = 30;
				}
				// only the first free slot is tried
				break;
			}
		}
	}

	private static void removeEnemy(int entityId) {
		short[] entity;
		if ((entity = entities[entityId])[2] != 0) {
			entity[2] = 0;
			entity[3] = 0;
			entity[4] = 0;
			entity[6] = 0;
			// Zeroing spawnDelay lets the next eligible frame spawn at once, unless updateWorld
			// sets 75 first.
			spawnDelay = 0;
			Game.freeObjectSprite(entity);
		}
	}

	private static void ejectPlayer(int entityId) {
		Game.releaseBall();
		// Ejects upward at -151552 and poses the outlet's marker.
		Game.playerState[3] = -151552;
		Game.setSpritePose(sprites[entities[entityId][0]], 10, 8);
	}

	private static void showCountdown(short[] entity) {
		entity[6] = 0;
		Game.clearMessages();
		// Shows slot 3 before the caller decreases it, and restarts the 120-frame timer.
		Hud.hudValues[20] = entity[3];
		Game.startDialog(6, 0, 5, 120, 6, -1, 35);
	}

}
