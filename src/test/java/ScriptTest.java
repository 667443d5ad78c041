import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptTest {
    private static int[] ball(int x, int y, int vx, int vy, int hold) {
        int[] pl = Game.playerState;
        Game.placeBall(x, y);
        pl[2] = vx << 16;
        pl[3] = vy << 16;
        pl[11] = hold;
        return pl;
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Game.tick();
        }
    }

    // LevelLogic's table: the four switches of zone 0's bank light, then go off together with a message
    @Test
    public void levelSwitchBankLightsAndResets() throws Exception {
        Emulator.loadTable(1);
        for (int i = 0; i < 4; i++) {
            ball(96 + 32 * i, 1510, 0, 2, 0);
            ticks(8);
            assertEquals(1, LevelLogic.entities[20 + i][2]);
        }
        int frames = 0;
        while (frames++ < 200 && (Game.bannerState == null || Game.bannerState[9] != 104)) {
            ball(300, 1450, 0, 0, 4);
            Game.tick();
        }
        assertEquals(0, LevelLogic.entities[20][2]);
        assertTrue(frames < 200);
    }

    // a zone-6 target hit five times is knocked off; the four knocked off beat the boss
    @Test
    public void levelTargetsKnockedOffClearTheTable() throws Exception {
        Emulator.loadTable(1);
        for (int t = 189; t <= 192; t++) {
            for (int hit = 0; hit < 8 && LevelLogic.entities[t][2] == 0; hit++) {
                ball(LevelLogic.entityDefs[t][3], LevelLogic.entityDefs[t][4] - 40, 0, 3, 0);
                ticks(6);
                ball(400, 400, 0, 0, 4);
                ticks(15);
            }
            assertEquals(1, LevelLogic.entities[t][2]);
        }
        int frames = 0;
        while (frames++ < 300 && Game.levelState != 7) {
            Game.tick();
        }
        assertEquals(4, Game.playerState[12]);
        assertEquals(7, Game.levelState);
    }

    // landing on the lift launches the ball up the column until the lift is done
    @Test
    public void levelLiftLaunchesTheBall() throws Exception {
        Emulator.loadTable(1);
        int[] pl = ball(304, 950, 0, 2, 0);
        int frames = 0;
        int highest = 950;
        while (frames++ < 300 && Game.progress[6] == 0) {
            Game.tick();
            highest = Math.min(highest, pl[9]);
        }
        assertEquals(1, Game.progress[6]);
        assertTrue(highest < 900);
    }

    // a pickup sets its progress flag and stays collected, out of sight, when the table is built again
    @Test
    public void levelPickupStaysCollected() throws Exception {
        Emulator.loadTable(1);
        ball(160, 1570, 0, 2, 0);
        ticks(5);
        assertEquals(1, LevelLogic.entities[206][2]);
        assertEquals(1, Game.progress[1]);
        Emulator.loadTable(1);
        assertEquals(1, LevelLogic.entities[206][2]);
        assertTrue((LevelLogic.sprites[LevelLogic.entities[206][0]][5] & 0x8000) != 0);
    }

    // StageLogic's table: the two switches of region 0 light target 117
    @Test
    public void stageSwitchPairLightsItsTarget() throws Exception {
        Emulator.loadTable(2);
        ball(420, 1420, 0, 0, 0);
        ticks(1);
        ball(480, 1420, 0, 0, 0);
        ticks(1);
        ball(440, 1600, 0, 0, 4);
        ticks(31);
        assertEquals(1, StageLogic.objects[117][2]);
        assertEquals(250, StageLogic.props[StageLogic.objects[117][0]][15]);
    }

    // three hits drop a target: its marker lights and the message shows
    @Test
    public void stageTargetDropsOnTheThirdHit() throws Exception {
        Emulator.loadTable(2);
        for (int hit = 0; hit < 3; hit++) {
            ball(420, 1240, 0, -8, 0);
            ticks(3);
        }
        ball(440, 1600, 0, 0, 4);
        ticks(1);
        assertEquals(1, StageLogic.objects[26][3]);
        assertEquals(1, StageLogic.objects[143][2]);
        int frames = 0;
        while (frames++ < 400 && (Game.bannerState == null || Game.bannerState[9] != 328)) {
            ball(440, 1600, 0, 0, 4);
            Game.tick();
        }
        assertTrue(frames < 400);
    }

    // a lift takes the ball on and carries it to the next
    @Test
    public void stageLiftCarriesTheBall() throws Exception {
        Emulator.loadTable(2);
        int[] pl = ball(1250, 1390, 0, 1, 0);
        int frames = 0;
        while (frames++ < 60 && pl[8] != 1000) {
            Game.tick();
        }
        assertEquals(1000, pl[8]);
        assertEquals(1334, pl[9]);
    }

    // region 2's lift closes while its switch is not armed, and carries the ball to the cart once it is
    @Test
    public void stageLiftGoesToTheCartOnlyWhenArmed() throws Exception {
        Emulator.loadTable(2);
        int[] pl = ball(100, 1340, 0, 1, 0);
        int frames = 0;
        while (frames++ < 60 && StageLogic.objects[11][2] != 3) {
            Game.tick();
        }
        assertEquals(3, StageLogic.objects[11][2]);
        assertEquals(100, pl[8]);
        Emulator.loadTable(2);
        StageLogic.objects[84][3] = 1;
        pl = ball(100, 1340, 0, 1, 0);
        frames = 0;
        while (frames++ < 60 && pl[8] != 640) {
            Game.tick();
        }
        assertEquals(640, pl[8]);
    }

    // a pickup sets its progress flag and stays collected when the table is built again
    @Test
    public void stagePickupStaysCollected() throws Exception {
        Emulator.loadTable(2);
        ball(440, 1540, 0, 2, 0);
        ticks(1);
        assertEquals(1, StageLogic.objects[85][2]);
        assertEquals(1, Game.progress[1]);
        Emulator.loadTable(2);
        assertEquals(1, StageLogic.objects[85][2]);
    }

    // a flipper key with the ball on a platform raises it while the key is held
    @Test
    public void stageRaiserLiftsThePlatformWithTheBall() throws Exception {
        Emulator.loadTable(2);
        int[] pl = ball(150, 1540, 0, 0, 0);
        ticks(20);
        int y = pl[9];
        Game.onKey(49);
        GameCanvas.key1Down = true;
        ticks(10);
        GameCanvas.key1Down = false;
        assertTrue(pl[9] < y - 30);
        assertTrue(StageLogic.props[Game.platforms[6][0]][1] < 1610 - 30);
    }

    // both bosses beaten arm the zone at the top; the ball resting there clears the table
    @Test
    public void stageBossesBeatenClearTheTable() throws Exception {
        Emulator.loadTable(2);
        int[] boss = {92, 89};
        int[] x = {914, 558};
        for (int b = 0; b < 2; b++) {
            ball(x[b], 60, 0, 4, 0);
            int frames = 0;
            while (frames++ < 200 && StageLogic.objects[boss[b]][3] != 7) {
                Game.tick();
            }
            while (frames++ < 600 && StageLogic.objects[boss[b]][2] != 0) {
                Game.tick();
            }
            assertEquals(0, StageLogic.objects[boss[b]][2]);
        }
        assertEquals(1, StageLogic.objects[69][3]);
        ball(736, 214, 0, 0, 0);
        ticks(150);
        assertEquals(7, Game.levelState);
    }
}
