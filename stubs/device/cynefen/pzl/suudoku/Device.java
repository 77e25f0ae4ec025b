/*
 * Stand-in for the phone: there is no render thread, GPU or screen under Robolectric, so this
 * starts the game activity as Android does, hands its renderer a GL10 that draws nothing, renders
 * frames on a 480x800 surface, and sends it taps and the Back key typed in the property "play":
 *   mvn -q test -Dtest=Device -Dplay="tap 240 192; tap 240 188; tap 240 380"
 * Commands, separated by ';': tap X Y, back, wait MS. It prints the scene after each one.
 */
package cynefen.pzl.suudoku;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Device {
    public game activity;
    public screengl renderer;
    private int nextTexture = 0;
    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class }, (proxy, method, args) -> {
                if (method.getName().equals("glGenTextures")) {
                    int[] ids = (int[]) args[1];
                    for (int i = 0; i < (int) args[0]; i++)
                        ids[(int) args[2] + i] = ++nextTexture;
                }
                Class<?> type = method.getReturnType();
                if (type == int.class)
                    return 0;
                if (type == boolean.class)
                    return false;
                return null;
            });

    /** Launches the game as a new process would, on today's date, and renders its first frames. */
    public static Device start() {
        Arrays.fill(screengl.iSys, 0);
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        Device device = new Device();
        device.activity = Robolectric.buildActivity(game.class).setup().get();
        ViewGroup layout = (ViewGroup) device.activity.findViewById(android.R.id.content);
        GLSurfaceView view = (GLSurfaceView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        device.renderer = ReflectionHelpers.getField(view, "mRenderer");
        device.renderer.onSurfaceCreated(device.gl, null);
        device.renderer.onSurfaceChanged(device.gl, 480, 800);
        device.settle();
        return device;
    }

    public void frame() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(33));
        renderer.onDrawFrame(gl);
    }

    /** Renders frames (at least one) until the scene has run its setup and no fade runs. */
    public void settle() {
        do {
            frame();
        } while ((screengl.iSys[58] != 0 || screengl.iSys[7] == 0) && !activity.isFinishing());
    }

    public void waitMs(long ms) {
        for (long t = 0; t < ms; t += 33)
            frame();
    }

    public void tap(int x, int y) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 3; i++)
            frame();
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    public int scene() {
        return screengl.iSys[4];
    }

    /** What the screen shows: the scene, its numbers, and on play and clear the board. */
    public String screen() {
        if (activity.isFinishing())
            return "finished";
        int[] s = screengl.iSys;
        switch (s[4]) {
        case 4:
            return "4 title";
        case 7:
            return "7 mode select  points " + s[73] + "  clears " + s[74] + "  clears by level "
                    + s[75] + " " + s[76] + " " + s[77] + " " + s[78];
        case 8:
            return "8 level select challenge";
        case 9:
            return "9 level select free";
        case 10:
            return "10 play" + board();
        case 11:
            return "11 play memo" + board();
        case 12:
            return "12 score  points " + s[73] + "  clears " + s[74];
        case 14:
            return "14 clear" + board();
        case 20:
            return "20 help";
        default:
            return s[4] + "";
        }
    }

    /** Nine rows: a given as its digit, a player's digit after '+', '.' if empty, '>' before the selected cell. */
    private String board() {
        int[][] given = ReflectionHelpers.getField(renderer, "m_nProbTable");
        int[][] guess = ReflectionHelpers.getField(renderer, "guessTable");
        int mx = ReflectionHelpers.getField(renderer, "mx");
        int my = ReflectionHelpers.getField(renderer, "my");
        StringBuilder rows = new StringBuilder();
        for (int y = 0; y < 9; y++) {
            rows.append("\n ");
            for (int x = 0; x < 9; x++) {
                rows.append(x == mx && y == my ? '>' : ' ');
                if (given[y][x] > 0)
                    rows.append(' ').append(given[y][x]);
                else if (guess[y][x] != 0)
                    rows.append('+').append(-guess[y][x]);
                else
                    rows.append(" .");
            }
        }
        return rows.toString();
    }

    @Test
    public void play() {
        ShadowLog.stream = System.out;
        Device device = start();
        System.out.println("start: " + device.screen());
        for (String command : System.getProperty("play", "").split(";")) {
            String[] word = command.trim().split("\\s+");
            if (word[0].equals("tap"))
                device.tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
            else if (word[0].equals("back"))
                device.back();
            else if (word[0].equals("wait"))
                device.waitMs(Long.parseLong(word[1]));
            else
                continue;
            System.out.println(command.trim() + ": " + device.screen());
            if (device.activity.isFinishing())
                return;
        }
    }
}
