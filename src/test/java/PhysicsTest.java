/*
 * Tests ball physics against a single segment, and on table 0 loaded through Emulator.loadTable. A
 * ball is an int array: [0..3] hold position and velocity in 16.16 fixed point, and [8], [9] hold
 * the whole-pixel position. FLOOR lies at y 100 from x 0 to 100, with a zero last value. The table
 * tests call Game.tick themselves and check Game.playerState, playerStats and levelState.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhysicsTest {
    private static final short[] FLOOR = {0, 100, 100, 100, 0, 0};
    private static final int[] INFO = new int[1];

    private static int[] ball(int x, int y, int vx, int vy) {
        int[] pl = new int[17];
        pl[8] = x;
        pl[9] = y;
        // Fixed point: x 50 is stored as 50 << 16 = 3276800.
        pl[0] = x << 16;
        pl[1] = y << 16;
        pl[2] = vx << 16;
        pl[3] = vy << 16;
        return pl;
    }

    @Test
    public void aSegmentHitPushesTheBallOutAndBouncesIt() {
        // The ball starts 8 pixels above the line and moves 4 down a tick.
        int[] pl = ball(50, 92, 1, 4);
        byte hit = Game.traceSegmentHit(FLOOR, pl, INFO);
        assertEquals(1, hit);
        Game.resolveGeometryCollisionForObject(pl, FLOOR, hit);
        assertTrue(pl[9] <= 88);
        // The hit reverses the y speed and halves it, from 4 to -2, and leaves the x speed of 1 as
        // it was.
        assertEquals(-2 << 16, pl[3]);
        assertEquals(1 << 16, pl[2]);
        // a surface with an attribute kicks harder
        short[] kicker = {0, 100, 100, 100, 0, 100};
        pl = ball(50, 92, 0, 4);
        Game.resolveGeometryCollisionForObject(pl, kicker, Game.traceSegmentHit(kicker, pl, INFO));
        // With a last value of 100, the same hit throws the ball up at 10.
        assertEquals(-10 << 16, pl[3]);
    }

    @Test
    public void aOneSidedSegmentLetsTheBallThroughFromBehindOrBeside() {
        // The ball misses when it moves up from below, moves away above, or lies past the
        // segment's end; the Alt trace reports 2 for the hit from behind.
        assertEquals(0, Game.traceSegmentHit(FLOOR, ball(50, 108, 0, -4), INFO));
        assertEquals(0, Game.traceSegmentHit(FLOOR, ball(50, 92, 0, -4), INFO));
        assertEquals(0, Game.traceSegmentHit(FLOOR, ball(130, 92, 0, 4), INFO));
        assertEquals(2, Game.traceSegmentHitAlt(FLOOR, ball(50, 108, 0, -4), INFO));
    }

    // the flippers swing while the ball waits in the lane (frame 4: a right flipper up)
    @Test
    public void aFlipperPressedUnderTheBallThrowsItUp() throws Exception {
        Emulator.loadTable(0);
        int[] pl = Game.playerState;
        // Keys 3 and 9 are held for one tick.
        GameCanvas.key3Down = GameCanvas.key9Down = true;
        Game.tick();
        GameCanvas.key3Down = GameCanvas.key9Down = false;
        boolean up = false;
        for (int i = 0; i < Game.objectCounts[2]; i++) {
            up |= Game.objects[2][i][2] == 4;
        }
        assertTrue(up);
        pl[11] = 0;
        Game.placeBall(190, 1916);
        Game.tick();
        // The ball is not moving up before the flipper key is pressed.
        assertTrue(pl[3] >= 0);
        GameCanvas.key1Down = true;
        Game.tick();
        GameCanvas.key1Down = false;
        // Key 1 throws the ball up faster than 10 pixels a tick.
        assertTrue(pl[3] < -10 << 16);
    }

    @Test
    public void aDrainedBallGivesTheNextUntilTheLastEndsTheGame() throws Exception {
        Emulator.loadTable(0);
        int[] pl = Game.playerState;
        pl[11] = 0;
        Game.placeBall(240, 2050);
        Game.tick();
        // A drain sets playerStats[18] to 2 and levelState to 6; 20 ticks later the state is back
        // to 0, with pl[11] at 4 and the ball at y 1987.
        assertEquals(2, Game.playerStats[18]);
        assertEquals(6, Game.levelState);
        for (int i = 0; i < 20; i++) {
            Game.tick();
        }
        assertEquals(0, Game.levelState);
        assertEquals(4, pl[11]);
        assertEquals(1987, pl[9]);
        // When playerStats[18] is 1, a drain ends on screen 7 with hudPhase 1.
        Game.playerStats[18] = 1;
        pl[11] = 0;
        Game.placeBall(240, 2050);
        Game.tick();
        assertEquals(7, GameCanvas.screen);
        assertEquals(1, Hud.hudPhase);
    }

    @Test
    public void reachingTheTablesScoreClearsIt() throws Exception {
        Emulator.loadTable(0);
        // 3000 points clear table 0, which sets levelState to 7.
        Game.addScore(3000);
        Game.tick();
        assertEquals(7, Game.levelState);
    }
}
