/*
 * Checks the renderer's rules one at a time on a freshly started game: the solution counter
 * check2, the grid builder getb, the checker check with its red marks, the undo stack Filo_Push,
 * the Button2D hit box, and touch scaling. Private methods are reached by reflection. Tables are
 * read as the arrays the renderer holds, so writing into them changes the game's state.
 */
package cynefen.pzl.suudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Utility.Button2D;
import Utility.TexturePoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules that the jobs rest on: solving, generating, checking, undo, buttons and touch. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static final String SOLVED =
            "534678912672195348198342567859761423426853791713924856961537284287419635345286179";

    private Device device;

    @Before
    public void setUp() {
        device = Device.start();
    }

    private static int[][] solved() {
        int[][] grid = new int[9][9];
        for (int i = 0; i < 81; i++)
            grid[i / 9][i % 9] = SOLVED.charAt(i) - '0';
        return grid;
    }

    private int call(String method, Object arg) {
        return ReflectionHelpers.callInstanceMethod(device.renderer, method,
                ClassParameter.from(int[][].class, arg));
    }

    private int check() {
        return ReflectionHelpers.callInstanceMethod(device.renderer, "check");
    }

    private void push(int x, int y, int z) {
        ReflectionHelpers.callInstanceMethod(device.renderer, "Filo_Push", ClassParameter.from(int.class, x),
                ClassParameter.from(int.class, y), ClassParameter.from(int.class, z));
    }

    private int field(String name) {
        return ReflectionHelpers.getField(device.renderer, name);
    }

    @Test
    public void solutionCounterTellsOneFromSeveral() {
        int[][] grid = solved();
        grid[0][3] = 0;
        grid[0][4] = 0;
        // With only the 6 and 7 of row 0 removed, check2 still finds a single answer and returns
        // 1; it returns 0 when more than one answer exists.
        assertEquals(1, call("check2", grid));
        // 6 and 7 can swap places in this rectangle of two boxes.
        grid[3][3] = 0;
        grid[3][4] = 0;
        assertEquals(0, call("check2", grid));
    }

    @Test
    public void generatedGridKeepsRowsColumnsAndBoxesWhole() {
        int[][] grid = new int[9][9];
        ReflectionHelpers.callInstanceMethod(device.renderer, "getb", ClassParameter.from(int[][].class, grid));
        for (int i = 0; i < 9; i++) {
            int row = 0, column = 0, box = 0;
            for (int j = 0; j < 9; j++) {
                row |= 1 << grid[i][j];
                column |= 1 << grid[j][i];
                box |= 1 << grid[i / 3 * 3 + j / 3][i % 3 * 3 + j % 3];
            }
            // 0x3FE has bits 1 to 9 set, so every row, column and box must hold each digit 1 to 9
            // once; a 0 would set bit 0, and a repeated digit would leave a bit clear.
            assertEquals(0x3FE, row);
            assertEquals(0x3FE, column);
            assertEquals(0x3FE, box);
        }
    }

    @Test
    public void checkMarksEmptyAndConflictingCells() {
        int[][] given = ReflectionHelpers.getField(device.renderer, "m_nProbTable");
        int[][] guess = ReflectionHelpers.getField(device.renderer, "guessTable");
        boolean[][] red = ReflectionHelpers.getField(device.renderer, "m_bRedTable");
        int[][] grid = solved();
        for (int y = 0; y < 9; y++) {
            // The puzzle is copied from the solved grid and all guesses are cleared, so only the
            // two cells emptied below can be wrong.
            given[y] = grid[y].clone();
            guess[y] = new int[9];
        }
        given[0][0] = 0;
        given[0][1] = 0;
        guess[0][0] = -5;
        assertEquals(0, check());
        assertFalse(red[0][0]);
        // An open cell left empty is marked red and makes check return 0, while the correct guess
        // of 5 stays unmarked.
        assertTrue(red[0][1]);

        guess[0][1] = -5;
        // A 5 in both cells puts two 5s in row 0, so both cells turn red.
        assertEquals(0, check());
        assertTrue(red[0][0]);
        assertTrue(red[0][1]);

        guess[0][1] = -3;
        assertEquals(1, check());
        assertFalse(red[0][1]);
    }

    @Test
    public void undoStackDropsRepeatsAndItsOldestEntryWhenFull() {
        push(2, 3, -4);
        push(2, 3, -4);
        // Pushing the same cell and value twice in a row keeps a single entry.
        assertEquals(1, field("undocnt"));
        for (int i = 1; i < 100; i++)
            push(i % 9, i / 9 % 9, -1);
        // One push plus 99 more would make 100 entries, but the count stops at 99 and the oldest
        // push (2,3) is dropped: entry 0 is the push for i=1 at (1,0), and entry 98 is the push
        // for i=99 at (99%9, 99/9%9) = (0,2).
        assertEquals(99, field("undocnt"));
        int[] undox = ReflectionHelpers.getField(device.renderer, "undox");
        int[] undoy = ReflectionHelpers.getField(device.renderer, "undoy");
        assertEquals(1, undox[0]);
        assertEquals(0, undoy[0]);
        assertEquals(0, undox[98]);
        assertEquals(2, undoy[98]);
    }

    @Test
    public void buttonHitsOnlyInsideItsBoxWhileEnabled() {
        Button2D button = new Button2D(null);
        button.init(1L, 144.0F, 520.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 64), 0L, "");
        // The button is centred at (144,520) with a 64-pixel box: x from 112 up to, but not
        // including, 176, and y from 488 up to 552, so 112 and 488 hit while 111, 176 and 552
        // miss.
        assertTrue(button.onDown(144, 520));
        assertTrue(button.onDown(112, 488));
        assertFalse(button.onDown(176, 520));
        assertFalse(button.onDown(144, 552));
        assertFalse(button.onDown(111, 520));
        button.setEnabled(false);
        assertFalse(button.onDown(144, 520));
    }

    @Test
    public void touchesAreScaledFromTheSurfaceToTheScreen() {
        // At 960 by 1600, twice the 480 by 800 screen, taps are halved: (480,384) becomes
        // (240,192) and reaches mode select, and (480,376) becomes (240,188) and picks challenge.
        device.renderer.onSurfaceChanged(device.gl, 960, 1600);
        device.tap(480, 384);
        assertEquals(7, device.scene());
        device.tap(480, 376);
        assertEquals(8, device.scene());
    }
}
