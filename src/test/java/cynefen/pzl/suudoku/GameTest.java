/*
 * Drives the game through Device as a player would: each test taps screen points or presses Back,
 * lets frames settle, then reads the scene from iSys[4] and, by reflection, the renderer's tables
 * and private methods. The scenes met here are 4 title, 7 mode select, 8 and 9 level select, 10
 * play, 11 memo, 12 score, 14 clear and 20 help. iSys is one static array; Device.start zeroes it
 * on every launch, so values seen after a relaunch come from what the game loads.
 */
package cynefen.pzl.suudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The jobs of the game, played through the device stand-in as a user plays them. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Refers to the same array as screengl.iSys, so writes through it reach the game and reads see
     * the game's current state.
     */
    private static final int[] ISYS = screengl.iSys;

    private static int[][] table(Device device, String name) {
        return ReflectionHelpers.getField(device.renderer, name);
    }

    private static int saved(Device device, int pos) {
        return ReflectionHelpers.callInstanceMethod(device.renderer, "get",
                ClassParameter.from(int.class, pos));
    }

    private static void tapCell(Device device, int x, int y) {
        // Cells are 53 pixels square and the tap lands at their centre: cell (2,3) is tapped at
        // (132,185).
        device.tap(x * 53 + 26, y * 53 + 26);
    }

    private static void tapDigit(Device device, int d) {
        // The digits form a 3 by 3 pad of 64-pixel keys with key 1 centred at (208,520); for digit
        // 5, (5-1)%3=1 and (5-1)/3=1, so the tap goes to (272,584).
        device.tap(208 + (d - 1) % 3 * 64, 520 + (d - 1) / 3 * 64);
    }

    /** From the title, opens a level 1 puzzle in challenge (188) or free play (284). */
    private static void startPuzzle(Device device, int modeY) {
        device.tap(240, 192);
        device.tap(240, modeY);
        device.tap(240, 380);
    }

    /** Writes the answer into every open cell. */
    private static void solve(Device device) {
        int[][] answer = table(device, "m_nAnsTable");
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                if (answer[y][x] < 0) {
                    tapCell(device, x, y);
                    tapDigit(device, -answer[y][x]);
                }
    }

    private static List<ShadowLog.LogItem> cloudLog() {
        return ShadowLog.getLogsForTag("AppCCloud");
    }

    @Test
    public void launchLandsOnTitleWithTexturesLoaded() {
        int[] texId = ReflectionHelpers.getStaticField(screengl.class, "texId");
        // With the ids zeroed first, any nonzero id afterwards must come from this launch; the GL
        // proxy's glGenTextures hands out ids counting up from 1.
        Arrays.fill(texId, 0);
        Device device = Device.start();
        assertEquals(4, device.scene());
        for (int n = 1; n <= 5; n++)
            assertNotEquals(0, texId[n]);
    }

    @Test
    public void titleButtonsAndBack() {
        Device device = Device.start();
        device.tap(240, 192);
        assertEquals(7, device.scene());
        device.back();
        device.tap(240, 288);
        assertEquals(12, device.scene());
        device.back();
        assertEquals(4, device.scene());
        device.tap(240, 480);
        assertTrue(device.activity.isFinishing());

        device = Device.start();
        device.back();
        assertTrue(device.activity.isFinishing());
    }

    @Test
    public void modeSelectSetsModeAndBackReturns() {
        Device device = Device.start();
        device.tap(240, 192);
        device.tap(240, 188);
        assertEquals(8, device.scene());
        // iSys[11] records the mode: 1 after choosing challenge, 0 after free play.
        assertEquals(1, ISYS[11]);
        device.back();
        assertEquals(7, device.scene());
        device.tap(240, 284);
        assertEquals(9, device.scene());
        assertEquals(0, ISYS[11]);
        device.back();
        device.back();
        assertEquals(4, device.scene());
    }

    @Test
    public void levelStartsUniquePuzzleWithItsGivens() {
        Device device = Device.start();
        ReflectionHelpers.callInstanceMethod(device.renderer, "set", ClassParameter.from(int.class, 56),
                ClassParameter.from(int.class, 10));
        startPuzzle(device, 188);
        assertEquals(8, device.scene());
        device.back();
        device.back();
        startPuzzle(device, 284);
        assertEquals(10, device.scene());
        int[][] given = table(device, "m_nProbTable");
        int[][] answer = table(device, "m_nAnsTable");
        int givens = 0;
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                if (given[y][x] > 0) {
                    givens++;
                    assertEquals(answer[y][x], given[y][x]);
                }
        // This free-play puzzle must show 45 givens, each equal to the answer in its cell, and
        // check2 must report exactly one solution.
        assertEquals(45, givens);
        assertEquals(1, (int) ReflectionHelpers.callInstanceMethod(device.renderer, "check2",
                ClassParameter.from(int[][].class, given)));
    }

    @Test
    public void playWritesMemosUndoesAndClears() {
        Device device = Device.start();
        startPuzzle(device, 284);
        int[][] given = table(device, "m_nProbTable");
        int[][] guess = table(device, "guessTable");
        int[][] memo = table(device, "memoTable");
        int open = 0;
        int fixed = 0;
        // open is the first empty cell in reading order and fixed the first given, both as indices
        // 0 to 80 split into row i/9 and column i%9.
        while (given[open / 9][open % 9] != 0)
            open++;
        while (given[fixed / 9][fixed % 9] == 0)
            fixed++;

        tapCell(device, fixed % 9, fixed / 9);
        tapDigit(device, 1);
        // A digit entered on a given leaves guessTable at 0 there, so givens cannot be
        // overwritten.
        assertEquals(0, guess[fixed / 9][fixed % 9]);

        int x = open % 9, y = open / 9;
        tapCell(device, x, y);
        assertEquals(x, (int) ReflectionHelpers.getField(device.renderer, "mx"));
        assertEquals(y, (int) ReflectionHelpers.getField(device.renderer, "my"));
        tapDigit(device, 5);
        // Player entries are stored negated: digit 5 becomes -5.
        assertEquals(-5, guess[y][x]);
        tapDigit(device, 7);
        device.tap(144, 520);
        // After 5 then 7, the key at (144,520) brings back -5, undoing the 7; the key at (144,584)
        // restores -7, and the key at (400,648) empties the cell.
        assertEquals(-5, guess[y][x]);
        device.tap(144, 584);
        assertEquals(-7, guess[y][x]);
        device.tap(400, 648);
        assertEquals(0, guess[y][x]);

        device.tap(144, 648);
        assertEquals(11, device.scene());
        tapDigit(device, 3);
        // In memo scene 11, digit d toggles bit d-1 of memoTable: 3 sets 4, and a second 3 clears
        // it back to 0.
        assertEquals(4, memo[y][x]);
        tapDigit(device, 3);
        assertEquals(0, memo[y][x]);
        device.tap(60, 600);
        assertEquals(10, device.scene());

        solve(device);
        assertEquals(14, device.scene());
    }

    @Test
    public void clearIsCreditedOnceAfterASecond() {
        Device device = Device.start();
        startPuzzle(device, 188);
        solve(device);
        device.tap(240, 400);
        // A tap right after the clear is ignored; only after another second of frames does the
        // same tap return to mode select.
        assertEquals(14, device.scene());
        device.waitMs(1000);
        device.tap(240, 400);
        assertEquals(7, device.scene());
        assertEquals(1, ISYS[74]);
        assertEquals(1, ISYS[75]);
        // One challenge clear gives 10 points in iSys[73], a count of 1 in both iSys[74] and
        // iSys[75], and 1 in the renderer's saved slot 56.
        assertEquals(10, ISYS[73]);
        assertEquals(1, saved(device, 56));

        device.back();
        device.tap(144, 648);
        assertEquals(4, device.scene());

        startPuzzle(device, 284);
        solve(device);
        device.back();
        assertEquals(7, device.scene());
        // A free-play clear left with Back leaves both counts at 1, so the free-play clear adds
        // nothing.
        assertEquals(1, ISYS[74]);
        assertEquals(1, ISYS[75]);
    }

    @Test
    public void scoreSendsPointsAndOpensLeaderboardOnce() {
        Device device = Device.start();
        // Points are written straight into iSys[73], so the score screen can send 130 without a
        // puzzle being played.
        ISYS[73] = 130;
        device.tap(240, 288);
        ShadowLog.clear();
        // These two taps must log exactly two AppCCloud lines: the score posted to leaderboard
        // 1277, then callGamersActivity.
        device.tap(240, 500);
        device.tap(240, 580);
        List<ShadowLog.LogItem> log = cloudLog();
        assertEquals(2, log.size());
        assertEquals("setLeaderBoard(1277, 130)", log.get(0).msg);
        assertEquals("callGamersActivity()", log.get(1).msg);
    }

    @Test
    public void helpOpensAndBackReturns() {
        Device device = Device.start();
        device.tap(240, 384);
        assertEquals(20, device.scene());
        device.back();
        assertEquals(4, device.scene());
    }

    @Test
    public void progressLastsAndANewDayResetsTheCount() throws Exception {
        Device device = Device.start();
        startPuzzle(device, 188);
        solve(device);
        device.waitMs(1000);
        device.tap(240, 400);
        device.back();
        assertEquals(4, device.scene());

        device = Device.start();
        // Device.start has just zeroed iSys, so these values show that the points and counts were
        // read back from storage on relaunch.
        assertEquals(10, ISYS[73]);
        assertEquals(1, ISYS[74]);
        assertEquals(1, ISYS[75]);
        assertEquals(1, saved(device, 56));

        byte[] old = new byte[1024];
        old[59] = 5;
        // The save file is replaced by 1024 bytes that are zero except byte 59; after the next
        // launch, slot 56 must read 0.
        try (FileOutputStream out = device.activity.openFileOutput("save_suudoku.bin", 0)) {
            out.write(old);
        }
        device = Device.start();
        assertEquals(0, saved(device, 56));
    }
}
