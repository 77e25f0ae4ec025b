/*
 * Runs a sudoku game on an Android GL surface: onDrawFrame draws each scene in a fixed 480 by 800
 * space and changes scene through the static iSys array, fading out, swapping in
 * iSys[_GAMEMODENEW], then fading in. onTouch scales touches into that space, feeds the Button2D
 * arrays and leaves the point in Tx and Ty for scene loops to test and clear. The game scene
 * builds puzzles with getb, setb and the solution counter check2, keeps entries on an undo stack,
 * and checks the board after taps. Scores and a daily play count sit as big-endian ints in
 * scratchpad, loaded in Loop_Init and written by save.
 */
package cynefen.pzl.suudoku;

import Utility.Button2D;
import Utility.TextureInfo;
import Utility.TexturePoint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.app_c.cloud.sdk.AppCCloud;

/**
 * One GL view that is both the surface and its own renderer. Each frame, onDrawFrame dispatches on
 * iSys[_GAMEMODE], the current scene number, one of the scene constants below (TITLE, SELECT,
 * GAMEPLAY, CLEAR and so on). iSys is static, so this state is shared by every instance.
 */
public class screengl
  extends GLSurfaceView
  implements GLSurfaceView.Renderer
{
  private static final int ABNORMAL = 0;
  private static final int BUTTON_END = 3;
  private static final int BUTTON_GAME = 0;
  private static final int BUTTON_GAME1 = 0;
  private static final int BUTTON_GAME2 = 1;
  private static final int BUTTON_GAME3 = 2;
  private static final int BUTTON_GAME4 = 3;
  private static final int BUTTON_GAME5 = 4;
  private static final int BUTTON_GAME6 = 5;
  private static final int BUTTON_GAME7 = 6;
  private static final int BUTTON_GAME8 = 7;
  private static final int BUTTON_GAME9 = 8;
  private static final int BUTTON_GAMEDEL = 12;
  private static final int BUTTON_GAMEMEMO = 9;
  private static final int BUTTON_GAMEREDO = 11;
  private static final int BUTTON_GAMEUNDO = 10;
  private static final int BUTTON_GAME_MAX = 13;
  private static final int BUTTON_HELP = 2;
  private static final int BUTTON_LEVEL1 = 0;
  private static final int BUTTON_LEVEL2 = 1;
  private static final int BUTTON_LEVEL3 = 2;
  private static final int BUTTON_LEVEL4 = 3;
  private static final int BUTTON_LEVEL_MAX = 4;
  private static final int BUTTON_MAX = 4;
  private static final int BUTTON_RANKING = 1;
  private static final int BUTTON_SELECT_CHARANGE = 0;
  private static final int BUTTON_SELECT_MAX = 2;
  private static final int BUTTON_SELECT_PRACTIS = 1;
  private static final int CLEAR = 14;
  private static final int GAMEPLAY = 10;
  private static final int GAMEPLAY_MEMO = 11;
  private static final int HEIGHT = 800;
  private static final int HELP = 20;
  private static final int INFO = 17;
  private static final int INIT = 6;
  /**
   * KEY_FREE and KEY_PUSH name the two states of a KeyFlag slot; the scenes test
   * KeyFlag[KEY_SOFT1] against 0 and 1 directly.
   */
  private static final int KEY_FREE = 0;
  private static final int KEY_PUSH = 1;
  private static final int KEY_SOFT1 = 21;
  private static final int LOGO1 = 1;
  private static final int LOGO2 = 2;
  private static final int LOGO3 = 3;
  private static final int N0 = 0;
  private static final int N1 = 1;
  private static final int N3 = 3;
  private static final int N81 = 81;
  private static final int NORMAL = 1;
  private static final int OFF = 0;
  private static final int ON = 1;
  /**
   * RANKING shares Loop_Title with TITLE in the dispatch of onDrawFrame.
   */
  private static final int RANKING = 1000;
  /**
   * Byte offsets into scratchpad, each a four-byte big-endian int handled by set and get.
   * SAVE_SCORE3 to SAVE_SCORE6 are reached as (level - 2) * 4 + SAVE_SCORE3.
   */
  private static final int SAVE_DATE = 48;
  private static final int SAVE_RUNCNT = 56;
  private static final int SAVE_SCORE1 = 60;
  private static final int SAVE_SCORE2 = 64;
  private static final int SAVE_SCORE3 = 68;
  private static final int SAVE_SCORE4 = 72;
  private static final int SAVE_SCORE5 = 76;
  private static final int SAVE_SCORE6 = 80;
  /**
   * SCORE is a scene number, dispatched to Loop_Score, while _SCORE with a leading underscore is
   * an iSys slot; the two are unrelated.
   */
  private static final int SCORE = 12;
  private static final int SELECT = 7;
  private static final int SELECT_DAY = 8;
  private static final int SELECT_NORMAL = 9;
  private static final int SINIT = 0;
  private static final int SINITED = 1;
  private static final int SIZE = 9;
  /**
   * Slot names for texId. The drawing calls pass the literals 0 to 5 directly: slot 0 is the text
   * layer uploaded from btStr, and slots 1 to 5 are the g01 to g05 drawables loaded in
   * onSurfaceCreated.
   */
  private static final int TEX_FONT = 0;
  private static final int TEX_HELP = 4;
  private static final int TEX_MAIN = 1;
  private static final int TEX_MOJI = 3;
  private static final int TEX_TITLE = 2;
  private static final int TIMEOVER = 16;
  private static final int TITLE = 4;
  /**
   * Capacity of the four undo arrays; when Filo_Push would fill the last slot it shifts everything
   * down and drops the oldest entry instead of growing.
   */
  private static final int UNDOMAX = 100;
  /**
   * The virtual screen size. glOrthof in onDrawFrame maps 0..480 by 0..800 onto the viewport with
   * y pointing down, and onTouch scales touches by 480 / width and 800 / height into the same
   * space; both use the literals rather than these names.
   */
  private static final int WIDTH = 480;
  /**
   * Slots of iSys, the state that every scene shares.
   */
  private static final int _DAYMODE = 11;
  private static final int _DAYPLAYCNT = 70;
  private static final int _DRAW_H = 3;
  private static final int _DRAW_W = 2;
  private static final int _GAMELANK = 53;
  private static final int _GAMEMODE = 4;
  private static final int _GAMEMODENEW = 5;
  private static final int _LOADGRP = 10;
  private static final int _MENUCUR = 83;
  private static final int _PLAYTIME = 69;
  private static final int _SCENESTART = 7;
  private static final int _SCENEWAIT = 31;
  private static final int _SCORE = 36;
  private static final int _SCORE1 = 73;
  private static final int _SCORE2 = 74;
  private static final int _SCORE3 = 75;
  private static final int _SCORE4 = 76;
  private static final int _SCORE5 = 77;
  private static final int _SCORE6 = 78;
  private static final int _SEFFECT = 59;
  private static final int _SEFFECTM = 58;
  private static final int _SELCURSOL = 22;
  private static final int _SELCURSOLWAIT = 23;
  private static final int _SPEED = 52;
  private static final int _STAGE = 9;
  private static final int _TEXTREDRAW = 6;
  private static final int _TITLE_MODE = 30;
  /**
   * left, top, right and bottom are static scratch values reused by every draw helper, first for
   * the screen rectangle and then for the texture rectangle, so their values only mean something
   * inside one call.
   */
  private static float bottom = 0.0F;
  /**
   * Set to true in the static block, which makes Loop_Init go straight to TITLE after its one-time
   * setup instead of playing the LOGO1 to LOGO3 fade.
   */
  private static boolean define_skipLogo;
  private static float left = 0.0F;
  /**
   * Surface size in pixels, stored by onSurfaceChanged; onTouch divides by these to scale touches,
   * so they must be set before the first touch arrives.
   */
  private static int m_nScreenH = 0;
  private static int m_nScreenW = 0;
  private static float right = 0.0F;
  private static float top = 0.0F;
  /**
   * Glyph order of the 32 by 32 strip at the top of texture 3: the character at index i is drawn
   * from x = i * 32, and XCStringCenter and XCStringR skip any character not found here.
   */
  private static String symbolChars;
  /**
   * One reusable direct buffer per array length for each kind of data. The kinds need separate
   * tables because _vertices and _coords are both 12 floats long; one table keyed by length would
   * hand both the same buffer, and the coordinates would overwrite the vertices before drawing.
   */
  private static Hashtable<Integer, FloatBuffer> polygonVerticesPool;
  private static Hashtable<Integer, FloatBuffer> polygonColorsPool;
  private static Hashtable<Integer, FloatBuffer> texCoordsPool;
  /**
   * GL texture names by slot; drawImage binds texId[n] for its slot argument n.
   */
  private static int[] texId;
  /**
   * Two triangles, six (x, y) pairs, for one textured quad; shared by every draw helper.
   */
  private static float[] _vertices = new float[12];
  /**
   * 4 * 12 / 2 = 24 floats: one RGBA colour for each of the six vertices.
   */
  private static float[] _colors = new float[4 * _vertices.length / 2];
  /**
   * Six (u, v) pairs matching the six vertices of _vertices one to one.
   */
  private static float[] _coords = new float[_vertices.length];
  private static Random mRandom;
  /**
   * Shared state slots indexed by the underscore constants. Being static, the array is not reset
   * by the constructor apart from the three slots it sets.
   */
  public static int[] iSys;
  /**
   * Only the KEY_SOFT1 slot is used: onKeyDown sets it to 1 and whichever scene acts on it sets it
   * back to 0.
   */
  private static int[] KeyFlag;
  // cell offsets of the 3x3 blocks used when choosing cells to blank out
  private static int[] blockOffsets = { 0, 3, 6, 27, 30 };
  /**
   * Decode drawables at their file size in 32-bit ARGB, so the pixel rectangles given to drawImage
   * line up with the image.
   */
  private static final BitmapFactory.Options options = new BitmapFactory.Options();
  /**
   * Last touch point in the 480 by 800 space, written by onTouch on press and set to -1 on
   * release. Scene loops test it against rectangles and set it to -1 or 0 once they act, so one
   * press is handled once; the tests all need values above 0.
   */
  private int Tx = 0;
  private int Ty = 0;
  /**
   * Logo opacity, 0..255, raised and lowered 2 per frame by the logo phases of Loop_Init.
   */
  private int alpha = 0;
  /**
   * 1024 by 1024 bitmap that scenes draw text into through cStr and pStr; after drawing, a scene
   * deletes texId[0] and uploads this bitmap as the new slot-0 texture.
   */
  private Bitmap btStr;
  private int btn_cnt = 0;
  private Canvas cStr;
  private long cnttime = 0L;
  /**
   * Solution count filled by check2_sub; check2 resets it before each search, so it only holds a
   * meaningful value right after check2 returns.
   */
  private int count = 0;
  /**
   * fps is the number of frames counted over the last full second; fpscnt counts the current
   * second and fpstimer marks when it began.
   */
  private int fps = 0;
  private int fpscnt = 0;
  private long fpstimer = 0L;
  private Bitmap icon;
  private GL10 mGL;
  /**
   * Selected board cell, column mx and row my, each 0..8; the number, delete and memo actions all
   * apply to this cell.
   */
  private int mx = 0;
  private int my = 0;
  private long nowtime = 0L;
  /**
   * Scale factors from screen pixels to the 480 by 800 space, recomputed on each touch.
   */
  private float nsx = 0.0F;
  private float nsy = 0.0F;
  private Paint pStr;
  /**
   * Current fill colour as 0..255 components; setColor stores them and fillRect divides each by
   * 256, so 128 gives 0.5 and 256 gives full alpha.
   */
  private int sa = 0;
  private int sb = 0;
  private int sg = 0;
  private int sr = 0;
  /**
   * In-memory copy of the save file. The SAVE_ offsets use bytes 48 to 83; save writes all 1024
   * bytes back.
   */
  private byte[] scratchpad = new byte[1024];
  /**
   * Time in milliseconds when the current puzzle was set up.
   */
  private long starttime = 0L;
  private int title_effectcnt = 0;
  private int undocnt = 0;
  private int undomax = 0;
  private long waittime = 0L;
  /**
   * Opacity and scale applied by drawImage. Callers set them, draw, and put both back to 1.0, so
   * later calls draw opaque and placed by their top-left corner.
   */
  private float drawAlpha = 1.0F;
  private float drawZoom = 1.0F;
  /**
   * Givens of the current puzzle, 1..9, with 0 for an open cell; the number and delete buttons
   * only write cells whose given is 0.
   */
  private int[][] m_nProbTable = new int[9][9];
  /**
   * The generated board after setb, with every blanked cell holding its solution digit negated.
   */
  private int[][] m_nAnsTable = new int[9][9];
  /**
   * Player entries stored as negative digits, -1 for 1 through -9 for 9, and 0 for none.
   */
  private int[][] guessTable = new int[9][9];
  /**
   * Pencil marks per cell as a bitmask: digit d toggles bit 1 << (d - 1), so marks 1, 5 and 9 give
   * 1 + 16 + 256 = 273.
   */
  private int[][] memoTable = new int[9][9];
  /**
   * Cells flagged by the last check call, either empty or clashing with another digit.
   */
  private boolean[][] m_bRedTable = new boolean[9][9];
  /**
   * Scratch grid for generating a puzzle; getb fills it with a solved board and setb negates the
   * cells it blanks.
   */
  private int[][] board = new int[9][9];
  /**
   * Undo stack: undox and undoy hold the cell, undoz the value written and undoz2 the value it
   * replaced. undocnt is the stack height, and the slot at undocnt is the one redo reads.
   */
  private int[] undox = new int[UNDOMAX];
  private int[] undoy = new int[UNDOMAX];
  private int[] undoz = new int[UNDOMAX];
  private int[] undoz2 = new int[UNDOMAX];
  /**
   * How many times each digit appears on the board, rebuilt every frame: comp[d - 1] for digit d,
   * counting givens and entries.
   */
  private int[] comp = new int[9];
  /**
   * Scale and opacity of the animated title logo or clear banner; restarted at 0.5 and 1.0 when
   * Loop_Title or a new puzzle starts.
   */
  private float zoom_title = 1.0F;
  private float alpha_title = 1.0F;
  /**
   * Per-button counters that the game button listeners set to 10.
   */
  private int[] btn_wait = new int[12];
  /**
   * Buttons of each scene. onTouch sends every non-null button in all four arrays the touch, so
   * each scene nulls its own array when its fade-out reaches full black, and buttons of a scene no
   * longer shown get no touches.
   */
  private Button2D[] mBtnTitle = new Button2D[BUTTON_MAX];
  private Button2D[] mBtnSelect = new Button2D[BUTTON_SELECT_MAX];
  private Button2D[] mBtnLevel = new Button2D[BUTTON_LEVEL_MAX];
  private Button2D[] mBtnGame = new Button2D[BUTTON_GAME_MAX];
  private Context _app;
  private Activity mActivity;
  /**
   * AppCCloud client started with the GAMERS API; Loop_Score uses it to post the point total and
   * open the gamers screen.
   */
  private AppCCloud m_AppCCloud;

  /**
   * Prepares the view for key and touch input and seeds the shared iSys so the first onDrawFrame
   * dispatches to Loop_Init with iSys[_SCENESTART] at 0, which runs its one-time setup.
   */
  public screengl(Activity activity)
  {
    super(activity);
    this._app = activity;
    this.mActivity = activity;
    // Focus is needed for onKeyDown to receive key events.
    setFocusable(true);
    setFocusableInTouchMode(true);
    iSys[_SPEED] = 33;
    iSys[_SCENESTART] = 0;
    iSys[_GAMEMODE] = LOGO1;
    // The SDK client is built and started here, once per view.
    this.m_AppCCloud = new AppCCloud(activity).on(AppCCloud.API.GAMERS).start();
  }

  /**
   * Creates the shared tables, the random source, iSys and KeyFlag before any instance exists, so
   * the constructor can write iSys slots directly.
   */
  static
  {
    define_skipLogo = true;
    symbolChars = "0123456789+-*/:?=><!";
    polygonVerticesPool = new Hashtable<>();
    polygonColorsPool = new Hashtable<>();
    texCoordsPool = new Hashtable<>();
    texId = new int[10];
    mRandom = new Random();
    iSys = new int[100];
    KeyFlag = new int[100];
    // Without inScaled = false the decoder would resize images for the screen density and the
    // pixel offsets used by the draw calls would no longer match.
    options.inScaled = false;
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
  }

  /**
   * Undo: lowers the stack height and restores the value the top entry replaced; an empty stack
   * does nothing. The popped entry stays in the arrays, so redo can reapply its undoz at the new
   * height.
   */
  private void Filo_Pop()
  {
    if (this.undocnt > 0)
    {
      this.undocnt -= 1;
      this.guessTable[this.undoy[this.undocnt]][this.undox[this.undocnt]] = this.undoz2[this.undocnt];
    }
  }

  /**
   * Records an edit of cell (x, y) to value z; callers push before writing the cell, so undoz2
   * captures its old value. A push identical to the top entry is ignored, so tapping the same
   * number twice adds one entry.
   */
  private void Filo_Push(int x, int y, int z)
  {
    if ((this.undocnt <= 0) || (this.undox[(this.undocnt - 1)] != x) || (this.undoy[(this.undocnt - 1)] != y) || (this.undoz[(this.undocnt - 1)] != z))
    {
      this.undox[this.undocnt] = x;
      this.undoy[this.undocnt] = y;
      this.undoz[this.undocnt] = z;
      // previous value of the cell, restored on undo
      this.undoz2[this.undocnt] = this.guessTable[y][x];
      // Full stack: the entry went into index 99; shifting every slot down one drops entry 0,
      // moves the new entry to 98 and clears 99, while undocnt stays 99.
      if (this.undocnt + 1 >= UNDOMAX)
      {
        int c;
        for (c = 0; c < UNDOMAX - 1; c++)
        {
          this.undox[c] = this.undox[(c + 1)];
          this.undoy[c] = this.undoy[(c + 1)];
          this.undoz[c] = this.undoz[(c + 1)];
          this.undoz2[c] = this.undoz2[(c + 1)];
        }
        this.undox[c] = 0;
        this.undoy[c] = 0;
        this.undoz[c] = 0;
        this.undoz2[c] = 0;
        return;
      }
      this.undocnt += 1;
    }
  }

  /**
   * Returns the pooled colour buffer for this array length, refilled and rewound, or makes and
   * pools one on first use. The buffer is overwritten by the next call with the same length, so it
   * must be handed to GL and drawn before then.
   */
  private static final FloatBuffer makeColorsBuffer(float[] values)
  {
    FloatBuffer buffer;
    if (polygonColorsPool.containsKey(values.length))
    {
      buffer = polygonColorsPool.get(values.length);
      buffer.clear();
      buffer.put(values);
      buffer.position(0);
    }
    else
    {
      buffer = makeFloatBuffer(values);
      polygonColorsPool.put(values.length, buffer);
    }
    return buffer;
  }

  /**
   * GL reads client arrays from direct memory in native byte order; n floats take 4n bytes.
   * Position is reset to 0 so GL reads from the first value.
   */
  private static FloatBuffer makeFloatBuffer(float[] values)
  {
    FloatBuffer buffer = ByteBuffer.allocateDirect(4 * values.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
    buffer.put(values).position(0);
    return buffer;
  }

  /**
   * Same pooling as makeColorsBuffer, in its own table.
   */
  private static final FloatBuffer makeTexCoordsBuffer(float[] values)
  {
    FloatBuffer buffer;
    if (texCoordsPool.containsKey(values.length))
    {
      buffer = texCoordsPool.get(values.length);
      buffer.clear();
      buffer.put(values);
      buffer.position(0);
    }
    else
    {
      buffer = makeFloatBuffer(values);
      texCoordsPool.put(values.length, buffer);
    }
    return buffer;
  }

  /**
   * Same pooling as makeColorsBuffer, in its own table; vertices and texture coordinates are both
   * 12 floats, so only separate tables keep them in separate buffers.
   */
  private static final FloatBuffer makeVerticesBuffer(float[] values)
  {
    FloatBuffer buffer;
    if (polygonVerticesPool.containsKey(values.length))
    {
      buffer = polygonVerticesPool.get(values.length);
      buffer.clear();
      buffer.put(values);
      buffer.position(0);
    }
    else
    {
      buffer = makeFloatBuffer(values);
      polygonVerticesPool.put(values.length, buffer);
    }
    return buffer;
  }

  /**
   * Stores the fill colour that fillRect uses; the alpha stays whatever the last four-argument
   * call set.
   */
  private void setColor(GL10 gl, int r, int g, int b)
  {
    this.sr = r;
    this.sg = g;
    this.sb = b;
    gl.glClearColor(r / 256, g / 256, b / 256, 1.0F);
  }

  /**
   * Stores the fill colour and alpha that fillRect uses, each 0..255.
   */
  private void setColor(GL10 gl, int r, int g, int b, int a)
  {
    this.sr = r;
    this.sg = g;
    this.sb = b;
    this.sa = a;
    gl.glClearColor(r / 256, g / 256, b / 256, a / 256);
  }

  private void setDrawAlpha(float a)
  {
    this.drawAlpha = a;
  }

  private void setDrawZoom(float z)
  {
    this.drawZoom = z;
  }

  /**
   * Uniform value in 0..n-1; n must be at least 1, since Random.nextInt throws otherwise.
   */
  private int Rand(int n)
  {
    return mRandom.nextInt(n);
  }

  // draws the text with a dark outline, then in white on top
  private void PutStr(Canvas canvas, int x, int y, String s)
  {
    // y is the top of the text: ascent is negative, so subtracting it moves the baseline down by
    // the font's height above the baseline.
    int i = (int)(y - this.pStr.ascent());
    // Eight black copies offset by one pixel around the final position form the outline; the whole
    // block sits 2 pixels below y - ascent.
    this.pStr.setColor(Color.rgb(0, 0, 0));
    canvas.drawText(s, x + 1, i + 2, this.pStr);
    canvas.drawText(s, x + 1, i + 1 + 2, this.pStr);
    canvas.drawText(s, x, i + 1 + 2, this.pStr);
    canvas.drawText(s, x - 1, i + 1 + 2, this.pStr);
    canvas.drawText(s, x - 1, i + 2, this.pStr);
    canvas.drawText(s, x + 1, i - 1 + 2, this.pStr);
    canvas.drawText(s, x - 1, i - 1 + 2, this.pStr);
    canvas.drawText(s, x, i - 1 + 2, this.pStr);
    this.pStr.setColor(Color.rgb(255, 255, 255));
    canvas.drawText(s, x, i + 2, this.pStr);
  }

  /**
   * Centres on x = 240, the middle of the 480-wide space: text 100 pixels wide starts at 190.
   */
  private void XCenterString(Canvas canvas, int y, String s)
  {
    int i = 240 - (int)this.pStr.measureText(s) / 2;
    PutStr(canvas, i, y, s);
  }

  /**
   * Draws s with 32-pixel glyphs from texture 3, centred on x: "120" is 96 pixels wide, so at x =
   * 240 it starts at 192. A character outside symbolChars leaves a blank 32-pixel gap.
   */
  private final void XCStringCenter(GL10 gl, int x, int y, String s)
  {
    int px = x - s.length() * 16;
    int mc = 0;
    for (int c = 0; c < s.length(); c++)
    {
      if (symbolChars.indexOf(s.charAt(mc)) != -1)
        drawImage(gl, 3, px, y, symbolChars.indexOf(s.charAt(mc)) * 32, 0, 32, 32);
      px += 32;
      mc++;
    }
  }

  /**
   * Right-aligned at x: "120" at x = 448 draws glyphs at 352, 384 and 416, ending at 448.
   */
  private final void XCStringR(GL10 gl, int x, int y, String s)
  {
    int px = x - s.length() * 32;
    int mc = 0;
    for (int c = 0; c < s.length(); c++)
    {
      if (symbolChars.indexOf(s.charAt(mc)) != -1)
        drawImage(gl, 3, px, y, symbolChars.indexOf(s.charAt(mc)) * 32, 0, 32, 32);
      px += 32;
      mc++;
    }
  }

  // counts the solutions of the grid by backtracking; empty cells are <= 0
  private void check2_sub(int[][] grid, int x, int y)
  {
    // candidates[d - 1] stays 1 while digit d is absent from the cell's row, column and 3 by 3
    // box.
    int[] candidates = new int[9];
    // Reaching row 9 means every cell was filled without conflict, which is one more solution.
    if (y == 9)
    {
      this.count += 1;
      return;
    }
    // Next cell in row-major order, wrapping from column 8 to column 0 of the next row.
    int nextX = x + 1;
    int nextY = y;
    if (nextX == 9)
    {
      nextX = 0;
      nextY++;
    }
    // Open cell: tries every digit that fits and recurses. No branch stops early, so count ends as
    // the total number of solutions rather than just whether one exists.
    if (grid[y][x] <= 0)
    {
      int i;
      for (i = 0; i < 9; i++)
        candidates[i] = 1;
      int x2;
      for (x2 = 0; x2 < 9; x2++)
        if (grid[y][x2] > 0)
          candidates[grid[y][x2] - 1] = 0;
      int y2;
      for (y2 = 0; y2 < 9; y2++)
        if (grid[y2][x] > 0)
          candidates[grid[y2][x] - 1] = 0;
      int bx = x / 3 * 3;
      int by = y / 3 * 3;
      for (x2 = 0; x2 < 3; x2++)
        for (y2 = 0; y2 < 3; y2++)
          if (grid[y2 + by][x2 + bx] > 0)
            candidates[grid[y2 + by][x2 + bx] - 1] = 0;
      for (i = 0; i < 9; i++)
        if (candidates[i] != 0)
        {
          grid[y][x] = i + 1;
          check2_sub(grid, nextX, nextY);
          // Resetting to -1 keeps the cell open, since only values above 0 count as filled, for
          // later digits and for the caller.
          grid[y][x] = -1;
        }
      return;
    }
    // Filled cell: nothing to choose, move on.
    check2_sub(grid, nextX, nextY);
  }

  // returns 1 when the puzzle has exactly one solution
  private int check2(int[][] source)
  {
    // The search writes into its grid, so it works on a copy and the caller's negated cells are
    // untouched.
    int[][] copy = new int[9][9];
    this.count = 0;
    for (int y = 0; y < 9; y++)
      for (int x = 0; x < 9; x++)
        copy[y][x] = source[y][x];
    check2_sub(copy, 0, 0);
    // 0 covers both no solution and more than one.
    return this.count != 1 ? 0 : 1;
  }

  // fills the first n entries with a random permutation of 0..n-1
  private void ranset(int[] out, int n)
  {
    // pool holds up to 81 values, so n may be at most 81.
    int[] pool = new int[81];
    int i;
    for (i = 0; i < n; i++)
      pool[i] = i;
    for (i = 0; i < n; i++)
    {
      // Picks one of the n - i values left and moves the last remaining value into its place.
      // Example with n = 3: pool 0,1,2; r = 1 takes 1 and pool becomes 0,2; r = 1 takes 2; then 0
      // is left.
      int r = Rand(n - i);
      out[i] = pool[r];
      pool[r] = pool[n - i - 1];
    }
  }

  // builds a solved grid and shuffles it by swapping value chains
  private void getb(int[][] grid)
  {
    int y1;
    for (y1 = 0; y1 < 3; y1++)
      for (int y2 = 0; y2 < 3; y2++)
      {
        // Base pattern: row 0 reads 1..9, rows 1 and 2 start at 4 and 7, and each band shifts by
        // one within each box. With y = 3 (y1 = 1, y2 = 0) the row reads 2 3 1 5 6 4 8 9 7. Every
        // row, column and box holds 1..9.
        int y = y1 * 3 + y2;
        for (int x1 = 0; x1 < 3; x1++)
          for (int x2 = 0; x2 < 3; x2++)
          {
            int x = x1 * 3 + x2;
            grid[y][x] = (x1 * 3 + y2 * 3) % 9 + (x2 + y1) % 3 + 1;
          }
      }
    // Between 100 and 199 rounds; each round does one row chain and one column chain.
    int n = Rand(100) + 100;
    int i = 0;
    shuffle:
    while (i < n)
    {
      // Picks a column and two different rows in one band and swaps their digits in that column.
      // Staying inside one band keeps the column and box valid but leaves one digit doubled in
      // each of the two rows.
      int x1 = Rand(9);
      int y = Rand(3) * 3;
      y1 = y + Rand(3);
      int y2;
      for (y2 = y + Rand(3); y1 == y2; y2 = y + Rand(3)) {}
      int a1 = grid[y1][x1];
      int a2 = grid[y2][x1];
      int aa = a2;
      grid[y1][x1] = a2;
      grid[y2][x1] = a1;
      while (true)
      {
        int x2;
        // Finds the other cell of row y2 that holds a1, swaps that column too, and repeats. The
        // chain ends when the value moved into row y2 is aa, the digit first taken from it, and
        // both rows again hold 1..9.
        for (x2 = 0; x2 < 9 && (x2 == x1 || grid[y2][x2] != a1); x2++) {}
        a1 = grid[y1][x2];
        a2 = grid[y2][x2];
        grid[y1][x2] = a2;
        grid[y2][x2] = a1;
        // Rows repaired; now the same move on columns: two different columns in one stack, swapped
        // in one row and chained through the doubled digit.
        if (a1 == aa)
        {
          y1 = Rand(9);
          int x = Rand(3) * 3;
          x1 = x + Rand(3);
          for (x2 = x + Rand(3); x1 == x2; x2 = x + Rand(3)) {}
          a1 = grid[y1][x1];
          a2 = grid[y1][x2];
          aa = a2;
          grid[y1][x1] = a2;
          grid[y1][x2] = a1;
          while (true)
          {
            for (y2 = 0; y2 < 9 && (y2 == y1 || grid[y2][x2] != a1); y2++) {}
            a1 = grid[y2][x1];
            a2 = grid[y2][x2];
            grid[y2][x1] = a2;
            grid[y2][x2] = a1;
            if (a1 == aa)
            {
              // Both chains done: count the round and start the next.
              i++;
              continue shuffle;
            }
            y1 = y2;
          }
        }
        x1 = x2;
      }
    }
  }

  /**
   * Stores data big-endian in the four bytes at pos: 300 becomes 0, 0, 1, 44. Only the scratchpad
   * changes; nothing reaches the file until save runs.
   */
  private void set(int pos, int data)
  {
    this.scratchpad[pos] = ((byte)(data >> 24 & 0xFF));
    this.scratchpad[(pos + 1)] = ((byte)(data >> 16 & 0xFF));
    this.scratchpad[(pos + 2)] = ((byte)(data >> 8 & 0xFF));
    this.scratchpad[(pos + 3)] = ((byte)(data & 0xFF));
  }

  /**
   * Reverses set; masking each byte with 0xFF stops sign extension, so a stored byte 200 reads as
   * 200 and not -56.
   */
  private int get(int pos)
  {
    return (this.scratchpad[pos] & 0xFF) << 24 | (this.scratchpad[(pos + 1)] & 0xFF) << 16 | (this.scratchpad[(pos + 2)] & 0xFF) << 8 | this.scratchpad[(pos + 3)] & 0xFF;
  }

  /**
   * Writes the whole scratchpad to a private app file, replacing it. Only Loop_Title's setup calls
   * it, so results recorded in Loop_Game reach the file the next time the title scene starts. An
   * IOException is printed and the data then stays only in memory.
   */
  private void save()
  {
    try
    {
      FileOutputStream file = getContext().openFileOutput("save_suudoku.bin", Context.MODE_PRIVATE);
      BufferedOutputStream out = new BufferedOutputStream(file);
      out.write(this.scratchpad);
      out.flush();
      file.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Reports whether digit v can stand at (x, y) given both the givens and the player's entries,
   * ignoring the cell itself. x is the first array index as check passes it; the loops cover the
   * cells sharing its second index, those sharing its first index, and its 3 by 3 box. Values are
   * compared as absolute values because entries are stored negative.
   */
  private boolean isOk(int x, int y, int v)
  {
    int i;
    for (i = 0; i < 9; i++)
      if (i != x && (Math.abs(this.m_nProbTable[i][y]) == v || Math.abs(this.guessTable[i][y]) == v))
        return false;
    for (i = 0; i < 9; i++)
      if (i != y && (Math.abs(this.m_nProbTable[x][i]) == v || Math.abs(this.guessTable[x][i]) == v))
        return false;
    int bx = x / 3 * 3;
    int by = y / 3 * 3;
    for (i = bx; i < bx + 3; i++)
      for (int j = by; j < by + 3; j++)
        if ((i != x || j != y) && (Math.abs(this.m_nProbTable[i][j]) == v || Math.abs(this.guessTable[i][j]) == v))
          return false;
    return true;
  }

  // returns 1 when every open cell holds a valid guess
  private int check()
  {
    // red counts the cells flagged in this pass.
    int red = 0;
    for (int i = 0; i < 9; i++)
      for (int j = 0; j < 9; j++)
      {
        // Each flag is cleared first, so m_bRedTable reflects only this call.
        this.m_bRedTable[i][j] = false;
        // Givens are never flagged; an open cell is flagged when empty or when its entry clashes
        // with the givens or other entries.
        if (this.m_nProbTable[i][j] == 0)
          if (this.guessTable[i][j] == 0)
          {
            this.m_bRedTable[i][j] = true;
            red++;
          }
          else if (!isOk(i, j, Math.abs(this.guessTable[i][j])))
          {
            this.m_bRedTable[i][j] = true;
            red++;
          }
      }
    return red == 0 ? 1 : 0;
  }

  // blanks out cells in symmetric pairs while the solution stays unique; returns the number of givens left
  private int setb(int[][] grid, int n)
  {
    // ran2[0] to ran2[3] are permutations of 0..8, one per box; ran2[4] permutes 0..3 for half of
    // the centre box.
    int[][] ran2 = new int[5][9];
    int[] ran = new int[40];
    int count = 0;
    int nn = 0;
    ranset(ran2[0], 9);
    ranset(ran2[1], 9);
    ranset(ran2[2], 9);
    ranset(ran2[3], 9);
    ranset(ran2[4], 4);
    for (int i = 0; i < 9; i++)
    {
      // Index r in a box is row r / 3 and column r % 3, so cell = r / 3 * 9 + r % 3 + box offset.
      // r = 5 in the box at offset 27 gives 9 + 2 + 27 = 38, row 4, column 2.
      for (int j = 0; j < 4; j++)
        ran[nn++] = ran2[j][i] / 3 * 9 + ran2[j][i] % 3 + blockOffsets[j];
      // For i = 0, 2, 4 and 6 this adds one centre-box cell with r in 0..3, offsets 30, 31, 32 and
      // 39, the ones before the centre cell. The list ends with 36 + 4 = 40 cells, the boxes
      // interleaved.
      if (i < 8 && i % 2 == 0)
        ran[nn++] = ran2[4][i / 2] / 3 * 9 + ran2[4][i / 2] % 3 + blockOffsets[4];
    }
    // Each step below blanks a cell and its mirror, so the blanked count grows by 2. An even
    // target n needs an odd blanked count 81 - n, which only the centre cell, its own mirror, can
    // supply. Example: n = 40 blanks the centre, then 20 pairs.
    if (n % 2 == 0)
    {
      grid[4][4] = -grid[4][4];
      count++;
    }
    for (int i = 0; i < 40; i++)
    {
      int x1 = ran[i] % 9;
      int y1 = ran[i] / 9;
      // Blanks by negating, so the digit can be restored; the mirror is the cell rotated 180
      // degrees about the centre.
      grid[y1][x1] = -grid[y1][x1];
      grid[8 - y1][8 - x1] = -grid[8 - y1][8 - x1];
      // Keeps the pair only if the puzzle still has exactly one solution; otherwise both negations
      // are undone.
      if (check2(grid) == 1)
      {
        count += 2;
        // Stops as soon as the target is met, leaving the remaining candidates filled.
        if (81 - count == n)
          return n;
      }
      else
      {
        grid[y1][x1] = -grid[y1][x1];
        grid[8 - y1][8 - x1] = -grid[8 - y1][8 - x1];
      }
    }
    // The candidates ran out first, so the count returned is above n and Loop_Game builds a new
    // board.
    return 81 - count;
  }

  /**
   * Converts a touch into the 480 by 800 space. On press it stores the point in Tx and Ty and
   * passes it to every non-null button of all four arrays, calling onDown and then onSingleTapUp;
   * on release it sets Tx and Ty to -1 and calls onUp. It returns true for every event.
   */
  public boolean onTouch(MotionEvent event)
  {
    // Example: a 1080 by 1920 screen gives nsx = 0.444 and nsy = 0.4167, so a touch at (540, 960)
    // becomes (240, 400).
    this.nsx = 480.0F / m_nScreenW;
    this.nsy = 800.0F / m_nScreenH;
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.Tx = (int)(event.getX() * this.nsx);
      this.Ty = (int)(event.getY() * this.nsy);
      for (Button2D button : this.mBtnTitle)
        if (button != null)
        {
          button.onDown(this.Tx, this.Ty);
          button.onSingleTapUp(this.Tx, this.Ty);
        }
      for (Button2D button : this.mBtnSelect)
        if (button != null)
        {
          button.onDown(this.Tx, this.Ty);
          button.onSingleTapUp(this.Tx, this.Ty);
        }
      for (Button2D button : this.mBtnLevel)
        if (button != null)
        {
          button.onDown(this.Tx, this.Ty);
          button.onSingleTapUp(this.Tx, this.Ty);
        }
      for (Button2D button : this.mBtnGame)
        if (button != null)
        {
          button.onDown(this.Tx, this.Ty);
          button.onSingleTapUp(this.Tx, this.Ty);
        }
      break;
    case MotionEvent.ACTION_UP:
      this.Tx = -1;
      this.Ty = -1;
      for (Button2D button : this.mBtnTitle)
        if (button != null)
          button.onUp();
      for (Button2D button : this.mBtnSelect)
        if (button != null)
          button.onUp();
      for (Button2D button : this.mBtnLevel)
        if (button != null)
          button.onUp();
      for (Button2D button : this.mBtnGame)
        if (button != null)
          button.onUp();
      break;
    default:
      break;
    }
    return true;
  }

  /**
   * Draws the sx by sy region at (x, y) of texture slot n. At drawZoom 1 the quad's top-left is
   * (px, py); otherwise (px, py) is its centre and its size is scaled, so a 400 by 64 image at
   * top-left (40, 48) sits where a zoomed draw centred on (240, 80) does. drawAlpha goes into
   * every vertex colour and blends with what is already drawn.
   */
  private void drawImage(GL10 gl, int n, int px, int py, int x, int y, int sx, int sy)
  {
    if (this.drawZoom == 1.0F)
    {
      left = px;
      top = py;
      right = left + sx;
      bottom = top + sy;
    }
    else
    {
      left = px - sx * this.drawZoom / 2.0F;
      top = py - sy * this.drawZoom / 2.0F;
      right = left + sx * this.drawZoom;
      bottom = top + sy * this.drawZoom;
    }
    int i = 0;
    // Two triangles: top-left, top-right, bottom-left, then top-right, bottom-left, bottom-right.
    _vertices[i++] = left;
    _vertices[i++] = top;
    _vertices[i++] = right;
    _vertices[i++] = top;
    _vertices[i++] = left;
    _vertices[i++] = bottom;
    _vertices[i++] = right;
    _vertices[i++] = top;
    _vertices[i++] = left;
    _vertices[i++] = bottom;
    _vertices[i++] = right;
    _vertices[i++] = bottom;
    int k = 0;
    for (int j = 0; j < 6; j++)
    {
      _colors[k++] = 1.0F;
      _colors[k++] = 1.0F;
      _colors[k++] = 1.0F;
      _colors[k++] = this.drawAlpha;
    }
    // Texture coordinates are inset one texel on each side and divided by the size TextureInfo
    // reports for slot n; with linear magnification the inset keeps edge samples from blending in
    // pixels outside the region. Slot n of TextureInfo and texId[n] must describe the same image,
    // which onSurfaceCreated arranges by registering them in the same order.
    left = (float)(x + 1) / TextureInfo.fncGetSize(n).x;
    top = (float)(y + 1) / TextureInfo.fncGetSize(n).y;
    right = (float)(x + sx - 1) / TextureInfo.fncGetSize(n).x;
    bottom = (float)(y + sy - 1) / TextureInfo.fncGetSize(n).y;
    i = 0;
    _coords[i++] = left;
    _coords[i++] = top;
    _coords[i++] = right;
    _coords[i++] = top;
    _coords[i++] = left;
    _coords[i++] = bottom;
    _coords[i++] = right;
    _coords[i++] = top;
    _coords[i++] = left;
    _coords[i++] = bottom;
    _coords[i++] = right;
    _coords[i++] = bottom;
    // The pooled buffers are refilled from the shared arrays; GL reads them during glDrawArrays,
    // so the next draw may reuse them.
    FloatBuffer verticesBuffer = makeVerticesBuffer(_vertices);
    FloatBuffer colorBuffer = makeColorsBuffer(_colors);
    FloatBuffer coordBuffer = makeTexCoordsBuffer(_coords);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, texId[n]);
    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, verticesBuffer);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordBuffer);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
    // Texturing and the texture-coordinate array are turned off afterwards, so a following
    // fillRect, which supplies no coordinates, draws plain colour; the vertex and colour arrays
    // stay enabled.
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisable(GL10.GL_TEXTURE_2D);
  }

  /**
   * Like drawImage at zoom 1 with an explicit alpha, except that texture coordinates assume a 1024
   * by 1024 texture and have no inset. Only the logo phases of Loop_Init call it.
   */
  private static void drawImageAlpha(GL10 gl, int n, int px, int py, int x, int y, int sx, int sy, float a)
  {
    left = px;
    top = py;
    right = left + sx;
    bottom = top + sy;
    int i = 0;
    _vertices[i++] = left;
    _vertices[i++] = top;
    _vertices[i++] = right;
    _vertices[i++] = top;
    _vertices[i++] = left;
    _vertices[i++] = bottom;
    _vertices[i++] = right;
    _vertices[i++] = top;
    _vertices[i++] = left;
    _vertices[i++] = bottom;
    _vertices[i++] = right;
    _vertices[i++] = bottom;
    int k = 0;
    for (int j = 0; j < 6; j++)
    {
      _colors[k++] = 1.0F;
      _colors[k++] = 1.0F;
      _colors[k++] = 1.0F;
      _colors[k++] = a;
    }
    left = x / 1024.0F;
    top = y / 1024.0F;
    right = (x + sx) / 1024.0F;
    bottom = (y + sy) / 1024.0F;
    i = 0;
    _coords[i++] = left;
    _coords[i++] = top;
    _coords[i++] = right;
    _coords[i++] = top;
    _coords[i++] = left;
    _coords[i++] = bottom;
    _coords[i++] = right;
    _coords[i++] = top;
    _coords[i++] = left;
    _coords[i++] = bottom;
    _coords[i++] = right;
    _coords[i++] = bottom;
    FloatBuffer verticesBuffer = makeVerticesBuffer(_vertices);
    FloatBuffer colorBuffer = makeColorsBuffer(_colors);
    FloatBuffer coordBuffer = makeTexCoordsBuffer(_coords);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, texId[n]);
    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, verticesBuffer);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordBuffer);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisable(GL10.GL_TEXTURE_2D);
  }

  /**
   * Like drawImage with the given zoom, always centred on (px, py) and fully opaque, regardless of
   * drawZoom and drawAlpha. Example: a 208 by 40 region at zoom 2.0 centred on (240, 80) covers x
   * 32..448 and y 40..120.
   */
  private static void drawImageZoom(GL10 gl, int n, int px, int py, int x, int y, int sx, int sy, float zoom)
  {
    left = px - sx * zoom / 2.0F;
    top = py - sy * zoom / 2.0F;
    right = left + sx * zoom;
    bottom = top + sy * zoom;
    int i = 0;
    _vertices[i++] = left;
    _vertices[i++] = top;
    _vertices[i++] = right;
    _vertices[i++] = top;
    _vertices[i++] = left;
    _vertices[i++] = bottom;
    _vertices[i++] = right;
    _vertices[i++] = top;
    _vertices[i++] = left;
    _vertices[i++] = bottom;
    _vertices[i++] = right;
    _vertices[i++] = bottom;
    int k = 0;
    for (int j = 0; j < 6; j++)
    {
      _colors[k++] = 1.0F;
      _colors[k++] = 1.0F;
      _colors[k++] = 1.0F;
      _colors[k++] = 1.0F;
    }
    left = (float)(x + 1) / TextureInfo.fncGetSize(n).x;
    top = (float)(y + 1) / TextureInfo.fncGetSize(n).y;
    right = (float)(x + sx - 1) / TextureInfo.fncGetSize(n).x;
    bottom = (float)(y + sy - 1) / TextureInfo.fncGetSize(n).y;
    i = 0;
    _coords[i++] = left;
    _coords[i++] = top;
    _coords[i++] = right;
    _coords[i++] = top;
    _coords[i++] = left;
    _coords[i++] = bottom;
    _coords[i++] = right;
    _coords[i++] = top;
    _coords[i++] = left;
    _coords[i++] = bottom;
    _coords[i++] = right;
    _coords[i++] = bottom;
    FloatBuffer verticesBuffer = makeVerticesBuffer(_vertices);
    FloatBuffer colorBuffer = makeColorsBuffer(_colors);
    FloatBuffer coordBuffer = makeTexCoordsBuffer(_coords);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, texId[n]);
    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, verticesBuffer);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordBuffer);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisable(GL10.GL_TEXTURE_2D);
  }

  /**
   * Fills a rectangle with the colour from setColor as a four-vertex strip. Components are divided
   * by 256, so alpha 80 draws at about 31 percent and the fades' 256 draws solid. It sets no
   * texture state of its own and draws plain colour after drawImage has turned texturing off.
   */
  private void fillRect(GL10 gl, int x, int y, int w, int h)
  {
    float[] vertices = { x, y, x + w, y, x, y + h, x + w, y + h };
    float r = this.sr / 256.0F;
    float g = this.sg / 256.0F;
    float b = this.sb / 256.0F;
    float a = this.sa / 256.0F;
    float[] color = { r, g, b, a, r, g, b, a, r, g, b, a, r, g, b, a };
    // The vertex buffer is allocated fresh on each call; only the colour buffer comes from the
    // pool, keyed by length 16.
    FloatBuffer vertexBuffer = makeFloatBuffer(vertices);
    FloatBuffer colorBuffer = makeColorsBuffer(color);
    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
  }

  /**
   * Draws and runs the game scenes. On scene start it generates a puzzle and sets up the keypad;
   * each frame it moves the cursor from a board touch, checks the board after any touch, draws the
   * grid with highlights, entries and marks, then the keypad, and in CLEAR shows the banner and
   * records the result.
   */
  private synchronized void Loop_Game()
  {
    drawImage(this.mGL, 1, 0, 0, 544, 0, 480, 800);
    drawImage(this.mGL, 1, 0, 0, 0, 540, 480, 482);
    // In memo mode an extra image marks the memo tap area at the left of the keypad.
    if (iSys[_GAMEMODE] == GAMEPLAY_MEMO)
      drawImage(this.mGL, 1, 32, 582, 138, 478, 69, 58);
    int c;
    if (iSys[_SCENESTART] == 0)
    {
      // Levels 2 to 5 in iSys[_GAMELANK] ask for 45, 40, 35 or 30 givens. setb blanks only while
      // the solution stays unique, so a board whose blanking stalls above the target is replaced
      // by a new one.
      getb(this.board);
      // regenerate until the puzzle has the requested number of givens
      while (setb(this.board, 55 - iSys[_GAMELANK] * 5) != 55 - iSys[_GAMELANK] * 5)
        getb(this.board);
      // Positive cells become givens and blanked cells open; entries and marks restart empty.
      for (int y = 0; y < 9; y++)
        for (int x = 0; x < 9; x++)
        {
          this.m_nProbTable[y][x] = 0;
          this.guessTable[y][x] = 0;
          if (this.board[y][x] > 0)
            this.m_nProbTable[y][x] = this.board[y][x];
          this.m_nAnsTable[y][x] = this.board[y][x];
          this.memoTable[y][x] = 0;
        }
      // The cursor starts in the centre cell and the undo stack is emptied. undoz2 is not cleared,
      // since every push writes it before a pop can read it.
      this.mx = 4;
      this.my = 4;
      this.undocnt = 0;
      this.undomax = 0;
      for (c = 0; c < UNDOMAX; c++)
      {
        this.undox[c] = 0;
        this.undoy[c] = 0;
        this.undoz[c] = 0;
      }
      // Sets the clear banner to start small and fully opaque for when this puzzle is solved.
      this.zoom_title = 0.5F;
      this.alpha_title = 1.0F;
      this.starttime = System.currentTimeMillis();
      // Buttons dropped when the last game was left are created anew, re-initialised on each new
      // puzzle, and their listeners are replaced each time.
      for (c = 0; c < BUTTON_GAME_MAX; c++)
        if (this.mBtnGame[c] == null)
          this.mBtnGame[c] = new Button2D(this.mGL);
      // Keypad layout: digits in columns at x 208, 272 and 336 and rows at y 520, 584 and 648,
      // with undo, redo and memo in the column at x 144 and delete at (400, 648).
      this.mBtnGame[BUTTON_GAMEUNDO].init(1L, 144.0F, 520.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 64), 0L, "");
      this.mBtnGame[BUTTON_GAME1].init(1L, 208.0F, 520.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 64), 0L, "");
      this.mBtnGame[BUTTON_GAME2].init(1L, 272.0F, 520.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 64), 0L, "");
      this.mBtnGame[BUTTON_GAME3].init(1L, 336.0F, 520.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 64), 0L, "");
      this.mBtnGame[BUTTON_GAMEREDO].init(1L, 144.0F, 584.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 64), 0L, "");
      this.mBtnGame[BUTTON_GAME4].init(1L, 208.0F, 584.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 64), 0L, "");
      this.mBtnGame[BUTTON_GAME5].init(1L, 272.0F, 584.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 64), 0L, "");
      this.mBtnGame[BUTTON_GAME6].init(1L, 336.0F, 584.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 64), 0L, "");
      this.mBtnGame[BUTTON_GAMEMEMO].init(1L, 144.0F, 648.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 64), 0L, "");
      this.mBtnGame[BUTTON_GAME7].init(1L, 208.0F, 648.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 64), 0L, "");
      this.mBtnGame[BUTTON_GAME8].init(1L, 272.0F, 648.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 64), 0L, "");
      this.mBtnGame[BUTTON_GAME9].init(1L, 336.0F, 648.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 64), 0L, "");
      this.mBtnGame[BUTTON_GAMEDEL].init(1L, 400.0F, 648.0F, new TexturePoint(0, 16, 64, 64), new TexturePoint(64, 16, 64, 80), 0L, "");
      // The memo button switches between scene 10 (entry) and scene 11 (memo).
      this.mBtnGame[BUTTON_GAMEMEMO].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          if (screengl.iSys[_GAMEMODE] == GAMEPLAY)
            screengl.iSys[_GAMEMODE] = GAMEPLAY_MEMO;
          else
            screengl.iSys[_GAMEMODE] = GAMEPLAY;
        }
      });
      // Undo clears Tx and Ty, so the same press is not also taken as a board touch or used to
      // trigger a board check this frame.
      this.mBtnGame[BUTTON_GAMEUNDO].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          screengl.this.Tx = -1;
          screengl.this.Ty = -1;
          screengl.this.Filo_Pop();
          screengl.this.btn_wait[10] = 10;
        }
      });
      // Redo reapplies undoz at the current height if it is non-zero. Each new edit zeroes that
      // slot, so redo only works after undo and stops at the newest edit.
      this.mBtnGame[BUTTON_GAMEREDO].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          screengl.this.Tx = -1;
          screengl.this.Ty = -1;
          if (screengl.this.undoz[screengl.this.undocnt] != 0)
          {
            screengl.this.guessTable[screengl.this.undoy[screengl.this.undocnt]][screengl.this.undox[screengl.this.undocnt]] = screengl.this.undoz[screengl.this.undocnt];
            screengl.this.undocnt += 1;
            screengl.this.btn_wait[11] = 10;
          }
        }
      });
      // Delete pushes value 0 and clears an open cell's entry; unlike the digit buttons it does
      // not look at memo mode and leaves marks as they are.
      this.mBtnGame[BUTTON_GAMEDEL].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          if (screengl.this.m_nProbTable[screengl.this.my][screengl.this.mx] == 0)
          {
            screengl.this.Filo_Push(screengl.this.mx, screengl.this.my, 0);
            screengl.this.guessTable[screengl.this.my][screengl.this.mx] = 0;
            screengl.this.undoz[screengl.this.undocnt] = 0;
            screengl.this.btn_wait[9] = 10;
          }
        }
      });
      // Digit buttons 1 to 9 share one pattern: in GAMEPLAY they push and write the negated digit
      // into an open cell; in GAMEPLAY_MEMO they toggle that digit's bit in memoTable without
      // touching the undo stack. Either way the redo slot is zeroed.
      this.mBtnGame[BUTTON_GAME1].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          if (screengl.iSys[_GAMEMODE] == GAMEPLAY)
          {
            if (screengl.this.m_nProbTable[screengl.this.my][screengl.this.mx] == 0)
            {
              // Pushing before the write lets the stack save the cell's old value.
              screengl.this.Filo_Push(screengl.this.mx, screengl.this.my, -1);
              screengl.this.guessTable[screengl.this.my][screengl.this.mx] = -1;
            }
          }
          else
            screengl.this.memoTable[screengl.this.my][screengl.this.mx] ^= 1;
          screengl.this.undoz[screengl.this.undocnt] = 0;
          screengl.this.btn_wait[0] = 10;
        }
      });
      this.mBtnGame[BUTTON_GAME2].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          if (screengl.iSys[_GAMEMODE] == GAMEPLAY)
          {
            if (screengl.this.m_nProbTable[screengl.this.my][screengl.this.mx] == 0)
            {
              screengl.this.Filo_Push(screengl.this.mx, screengl.this.my, -2);
              screengl.this.guessTable[screengl.this.my][screengl.this.mx] = -2;
            }
          }
          else
            screengl.this.memoTable[screengl.this.my][screengl.this.mx] ^= 2;
          screengl.this.undoz[screengl.this.undocnt] = 0;
          screengl.this.btn_wait[1] = 10;
        }
      });
      this.mBtnGame[BUTTON_GAME3].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          if (screengl.iSys[_GAMEMODE] == GAMEPLAY)
          {
            if (screengl.this.m_nProbTable[screengl.this.my][screengl.this.mx] == 0)
            {
              screengl.this.Filo_Push(screengl.this.mx, screengl.this.my, -3);
              screengl.this.guessTable[screengl.this.my][screengl.this.mx] = -3;
            }
          }
          else
            screengl.this.memoTable[screengl.this.my][screengl.this.mx] ^= 4;
          screengl.this.undoz[screengl.this.undocnt] = 0;
          screengl.this.btn_wait[2] = 10;
        }
      });
      this.mBtnGame[BUTTON_GAME4].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          if (screengl.iSys[_GAMEMODE] == GAMEPLAY)
          {
            if (screengl.this.m_nProbTable[screengl.this.my][screengl.this.mx] == 0)
            {
              screengl.this.Filo_Push(screengl.this.mx, screengl.this.my, -4);
              screengl.this.guessTable[screengl.this.my][screengl.this.mx] = -4;
            }
          }
          else
            screengl.this.memoTable[screengl.this.my][screengl.this.mx] ^= 8;
          screengl.this.undoz[screengl.this.undocnt] = 0;
          screengl.this.btn_wait[3] = 10;
        }
      });
      this.mBtnGame[BUTTON_GAME5].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          if (screengl.iSys[_GAMEMODE] == GAMEPLAY)
          {
            if (screengl.this.m_nProbTable[screengl.this.my][screengl.this.mx] == 0)
            {
              screengl.this.Filo_Push(screengl.this.mx, screengl.this.my, -5);
              screengl.this.guessTable[screengl.this.my][screengl.this.mx] = -5;
            }
          }
          else
            screengl.this.memoTable[screengl.this.my][screengl.this.mx] ^= 16;
          screengl.this.undoz[screengl.this.undocnt] = 0;
          screengl.this.btn_wait[4] = 10;
        }
      });
      this.mBtnGame[BUTTON_GAME6].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          if (screengl.iSys[_GAMEMODE] == GAMEPLAY)
          {
            if (screengl.this.m_nProbTable[screengl.this.my][screengl.this.mx] == 0)
            {
              screengl.this.Filo_Push(screengl.this.mx, screengl.this.my, -6);
              screengl.this.guessTable[screengl.this.my][screengl.this.mx] = -6;
            }
          }
          else
            screengl.this.memoTable[screengl.this.my][screengl.this.mx] ^= 32;
          screengl.this.undoz[screengl.this.undocnt] = 0;
          screengl.this.btn_wait[5] = 10;
        }
      });
      this.mBtnGame[BUTTON_GAME7].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          if (screengl.iSys[_GAMEMODE] == GAMEPLAY)
          {
            if (screengl.this.m_nProbTable[screengl.this.my][screengl.this.mx] == 0)
            {
              screengl.this.Filo_Push(screengl.this.mx, screengl.this.my, -7);
              screengl.this.guessTable[screengl.this.my][screengl.this.mx] = -7;
            }
          }
          else
            screengl.this.memoTable[screengl.this.my][screengl.this.mx] ^= 64;
          screengl.this.undoz[screengl.this.undocnt] = 0;
          screengl.this.btn_wait[6] = 10;
        }
      });
      this.mBtnGame[BUTTON_GAME8].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          if (screengl.iSys[_GAMEMODE] == GAMEPLAY)
          {
            if (screengl.this.m_nProbTable[screengl.this.my][screengl.this.mx] == 0)
            {
              screengl.this.Filo_Push(screengl.this.mx, screengl.this.my, -8);
              screengl.this.guessTable[screengl.this.my][screengl.this.mx] = -8;
            }
          }
          else
            screengl.this.memoTable[screengl.this.my][screengl.this.mx] ^= 128;
          screengl.this.undoz[screengl.this.undocnt] = 0;
          screengl.this.btn_wait[7] = 10;
        }
      });
      // Digit 9 toggles bit 256, the highest of the nine mark bits.
      this.mBtnGame[BUTTON_GAME9].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          if (screengl.iSys[_GAMEMODE] == GAMEPLAY)
          {
            if (screengl.this.m_nProbTable[screengl.this.my][screengl.this.mx] == 0)
            {
              screengl.this.Filo_Push(screengl.this.mx, screengl.this.my, -9);
              screengl.this.guessTable[screengl.this.my][screengl.this.mx] = -9;
            }
          }
          else
            screengl.this.memoTable[screengl.this.my][screengl.this.mx] ^= 256;
          screengl.this.undoz[screengl.this.undocnt] = 0;
          screengl.this.btn_wait[8] = 10;
        }
      });
      // The puzzle is built once per entry into the game scene. The memo switch and the move to
      // CLEAR change iSys[_GAMEMODE] without resetting this flag, so only a new scene start
      // through the fade builds a new puzzle.
      iSys[_SCENESTART] = 1;
    }
    // Digit counts are rebuilt from scratch while the grid is drawn below.
    for (c = 0; c < 9; c++)
      this.comp[c] = 0;
    // Board and memo-area input is read only in GAMEPLAY and GAMEPLAY_MEMO; in CLEAR a touch stays
    // in Tx and Ty for the clear screen's own test.
    if ((iSys[_GAMEMODE] == GAMEPLAY) || (iSys[_GAMEMODE] == GAMEPLAY_MEMO))
    {
      // A touch inside the 480 by 480 board picks a 53-pixel cell; 480 / 53 reaches 9 at the right
      // and bottom edge, hence the clamp. Tx = 300, Ty = 100 selects column 5, row 1.
      if ((this.Tx > 0) && (this.Ty > 0) && (this.Tx <= 480) && (this.Ty <= 480))
      {
        this.mx = (this.Tx + 0) / 53;
        this.my = (this.Ty + 0) / 53;
        if (this.mx > 8)
          this.mx = 8;
        if (this.my > 8)
          this.my = 8;
      }
      // Tapping the area where the memo indicator is drawn toggles the mode, as the memo button
      // does.
      if ((this.Tx > 32) && (this.Ty > 582) && (this.Tx <= 100) && (this.Ty <= 640))
      {
        if (iSys[_GAMEMODE] == GAMEPLAY)
          iSys[_GAMEMODE] = GAMEPLAY_MEMO;
        else
          iSys[_GAMEMODE] = GAMEPLAY;
        this.Tx = -1;
        this.Ty = -1;
      }
      // Any touch that gets here is consumed and the board is checked. When check finds no empty
      // or clashing open cell the scene switches to CLEAR at once, without a fade.
      if ((this.Tx > 0) && (this.Ty > 0))
      {
        this.Tx = -1;
        this.Ty = -1;
        if (check() == 1)
        {
          iSys[_GAMEMODE] = CLEAR;
          iSys[_SCENEWAIT] = 30;
          this.waittime = System.currentTimeMillis();
        }
      }
      this.nowtime = System.currentTimeMillis();
    }
    for (int y = 0; y < 9; y++)
      for (int x = 0; x < 9; x++)
      {
        // Cells sit at a 53-pixel pitch with 2 extra pixels after the third line and 1 more after
        // the sixth, so column 3 starts at x 162 and column 6 at x 322.
        int cellX = x * 53 + 1;
        int cellY = y * 53 + 0 + 3;
        if (x >= 3)
          cellX += 2;
        if (x >= 6)
          cellX++;
        if (y >= 3)
          cellY += 2;
        if (y >= 6)
          cellY++;
        // Highlights, drawn before the digits: cells holding the same digit as the selected cell
        // are tinted red; otherwise the selected row and column are tinted yellow; the selected
        // cell gets a blue layer on top. h is 0 for an empty selection, so then no red tint is
        // drawn.
        if ((this.mx >= 0) && (this.my >= 0))
        {
          int h = 0;
          if (this.m_nProbTable[this.my][this.mx] != 0)
            h = 1;
          if (this.guessTable[this.my][this.mx] != 0)
            h = 2;
          if (((h == 1) && ((Math.abs(this.m_nProbTable[y][x]) == Math.abs(this.m_nProbTable[this.my][this.mx])) || (Math.abs(this.guessTable[y][x]) == Math.abs(this.m_nProbTable[this.my][this.mx])))) || ((h == 2) && ((Math.abs(this.m_nProbTable[y][x]) == Math.abs(this.guessTable[this.my][this.mx])) || (Math.abs(this.guessTable[y][x]) == Math.abs(this.guessTable[this.my][this.mx])))))
          {
            setColor(this.mGL, 200, 0, 0, 80);
            fillRect(this.mGL, cellX, cellY, 51, 51);
          }
          else if ((this.mx == x) || ((this.my == y) && ((this.mx != x) || (this.my != y))))
          {
            setColor(this.mGL, 255, 255, 0, 80);
            fillRect(this.mGL, cellX, cellY, 51, 51);
          }
          if ((this.mx == x) && (this.my == y))
          {
            setColor(this.mGL, 0, 128, 255, 80);
            fillRect(this.mGL, cellX, cellY, 51, 51);
          }
        }
        // Givens use the strip at y 920 and entries the strip at y 960, 40 pixels per digit from x
        // 480. An entry of -7 gives |-7 + 1| = 6, so x = 720, the seventh digit; the same index
        // counts it in comp.
        if (this.m_nProbTable[y][x] > 0)
        {
          drawImage(this.mGL, 1, cellX + 5, cellY + 4, (this.m_nProbTable[y][x] - 1) * 40 + 480, 920, 40, 40);
          this.comp[this.m_nProbTable[y][x] - 1]++;
        }
        else if (this.guessTable[y][x] != 0)
        {
          drawImage(this.mGL, 1, cellX + 5, cellY + 4, Math.abs(this.guessTable[y][x] + 1) * 40 + 480, 960, 40, 40);
          this.comp[Math.abs(this.guessTable[y][x] + 1)]++;
        }
        else if (this.memoTable[y][x] != 0)
        {
          // Nine 12 by 12 marks in a 3 by 3 layout 15 pixels apart, digit 1 at the top-left and 9
          // at the bottom-right.
          if ((this.memoTable[y][x] & 0x1) != 0)
            drawImage(this.mGL, 1, cellX + 3, cellY + 4, 480, 900, 12, 12);
          if ((this.memoTable[y][x] & 0x2) != 0)
            drawImage(this.mGL, 1, cellX + 3 + 15, cellY + 4, 492, 900, 12, 12);
          if ((this.memoTable[y][x] & 0x4) != 0)
            drawImage(this.mGL, 1, cellX + 3 + 30, cellY + 4, 504, 900, 12, 12);
          if ((this.memoTable[y][x] & 0x8) != 0)
            drawImage(this.mGL, 1, cellX + 3, cellY + 4 + 15, 516, 900, 12, 12);
          if ((this.memoTable[y][x] & 0x10) != 0)
            drawImage(this.mGL, 1, cellX + 3 + 15, cellY + 4 + 15, 528, 900, 12, 12);
          if ((this.memoTable[y][x] & 0x20) != 0)
            drawImage(this.mGL, 1, cellX + 3 + 30, cellY + 4 + 15, 540, 900, 12, 12);
          if ((this.memoTable[y][x] & 0x40) != 0)
            drawImage(this.mGL, 1, cellX + 3, cellY + 4 + 30, 552, 900, 12, 12);
          if ((this.memoTable[y][x] & 0x80) != 0)
            drawImage(this.mGL, 1, cellX + 3 + 15, cellY + 4 + 30, 564, 900, 12, 12);
          if ((this.memoTable[y][x] & 0x100) != 0)
            drawImage(this.mGL, 1, cellX + 3 + 30, cellY + 4 + 30, 576, 900, 12, 12);
        }
      }
    for (Button2D button : this.mBtnGame)
      if (button != null)
        button.draw(0.0F, 0.0F);
    // Digit labels 1 to 9 over the keypad buttons, then the labels for undo, redo, memo and
    // delete.
    drawImage(this.mGL, 1, 196, 508, 480, 1000, 24, 24);
    drawImage(this.mGL, 1, 260, 508, 504, 1000, 24, 24);
    drawImage(this.mGL, 1, 324, 508, 528, 1000, 24, 24);
    drawImage(this.mGL, 1, 196, 572, 552, 1000, 24, 24);
    drawImage(this.mGL, 1, 260, 572, 576, 1000, 24, 24);
    drawImage(this.mGL, 1, 324, 572, 600, 1000, 24, 24);
    drawImage(this.mGL, 1, 196, 636, 624, 1000, 24, 24);
    drawImage(this.mGL, 1, 260, 636, 648, 1000, 24, 24);
    drawImage(this.mGL, 1, 324, 636, 672, 1000, 24, 24);
    drawImage(this.mGL, 1, 112, 508, 0, 88, 64, 24);
    drawImage(this.mGL, 1, 112, 572, 64, 88, 64, 24);
    drawImage(this.mGL, 1, 112, 636, 128, 88, 64, 24);
    drawImage(this.mGL, 1, 368, 636, 192, 88, 64, 24);
    // Dims the board and grows the banner from 0.5 to full size at 0.02 per frame, about 25
    // frames; then a fixed banner stays under a copy that grows to 1.5 times while fading, and
    // restarts at 1.02.
    if (iSys[_GAMEMODE] == CLEAR)
    {
      setColor(this.mGL, 0, 0, 0, 128);
      fillRect(this.mGL, 0, 0, 480, 800);
      if (this.zoom_title < 1.0F)
        this.zoom_title += 0.02F;
      else
      {
        setDrawZoom(1.0F);
        setDrawAlpha(1.0F);
        drawImage(this.mGL, 1, 64, 236, 0, 192, 352, 128);
        this.zoom_title += 0.02F;
        this.alpha_title -= 0.08F;
        if (this.zoom_title > 1.5F)
        {
          this.zoom_title = 1.02F;
          this.alpha_title = 1.0F;
        }
      }
      setDrawAlpha(this.alpha_title);
      setDrawZoom(this.zoom_title);
      drawImage(this.mGL, 1, 240, 300, 0, 192, 352, 128);
      setDrawAlpha(1.0F);
      setDrawZoom(1.0F);
      // Accepted only after at least 1000 ms in CLEAR and while no fade runs, by a touch or a back
      // key. The clear is counted in the total first and then in the slot for its level.
      if ((((this.Tx > 0) && (this.Ty > 0)) || (KeyFlag[KEY_SOFT1] == 1)) && (this.waittime + 1000L <= System.currentTimeMillis()) && (iSys[_SEFFECTM] == 0))
      {
        iSys[_SCORE2] += 1;
        // iSys index is level + 75 - 2, so level 2 updates _SCORE3 and level 5 _SCORE6; the
        // matching save offsets are 68 for level 2 up to 80 for level 5.
        iSys[iSys[_GAMELANK] + _SCORE3 - 2] += 1;
        set(SAVE_SCORE2, iSys[_SCORE2]);
        set((iSys[_GAMELANK] - 2) * 4 + SAVE_SCORE3, iSys[iSys[_GAMELANK] + _SCORE3 - 2]);
        // Points and the daily play count change only in the mode where iSys[_DAYMODE] is 1: 10, 30, 50
        // or 100 points by level.
        if (iSys[_DAYMODE] == 1)
        {
          // The run count is read back from the scratchpad and stored there, so the limit test in
          // Loop_StageSelect sees the new value at once.
          if (iSys[_GAMELANK] == 2)
            iSys[_SCORE1] += 10;
          if (iSys[_GAMELANK] == 3)
            iSys[_SCORE1] += 30;
          if (iSys[_GAMELANK] == 4)
            iSys[_SCORE1] += 50;
          if (iSys[_GAMELANK] == 5)
            iSys[_SCORE1] += 100;
          set(SAVE_SCORE1, iSys[_SCORE1]);
          set(SAVE_RUNCNT, get(SAVE_RUNCNT) + 1);
        }
        // Queues a fade back to mode selection; Tx and Ty set to 0 read as no touch because every
        // touch test needs values above 0.
        iSys[_GAMEMODENEW] = SELECT;
        iSys[_SEFFECTM] = 2;
        this.Tx = 0;
        this.Ty = 0;
        KeyFlag[KEY_SOFT1] = 0;
      }
      if (iSys[_SCENEWAIT] > 0)
        iSys[_SCENEWAIT] -= 1;
    }
    // A back key not taken by the test above leaves for mode selection without recording a result;
    // in CLEAR this happens during its first second.
    if (KeyFlag[KEY_SOFT1] != 0)
    {
      iSys[_GAMEMODENEW] = SELECT;
      iSys[_SEFFECTM] = 2;
      KeyFlag[KEY_SOFT1] = 0;
    }
    // On the last frame of the fade-out the keypad is dropped; onDrawFrame switches scene after
    // this returns in the same frame, and the next puzzle creates new buttons.
    if ((iSys[_SEFFECTM] == 2) && (iSys[_SEFFECT] >= 255))
      for (c = 0; c < BUTTON_GAME_MAX; c++)
        this.mBtnGame[c] = null;
  }

  /**
   * Shows the help image from texture slot 4 under a heading from slot 5; back returns to the
   * title.
   */
  private void Loop_Help()
  {
    if (iSys[_SCENESTART] == 0)
    {
      iSys[_TEXTREDRAW] = 0;
      iSys[_SCENESTART] = 1;
    }
    if (iSys[_TEXTREDRAW] == 0)
      iSys[_TEXTREDRAW] = 1;
    drawImage(this.mGL, 1, 0, 0, 544, 0, 480, 800);
    drawImage(this.mGL, 5, 112, 64, 0, 192, 256, 64);
    drawImage(this.mGL, 4, 16, 160, 0, 0, 480, 512);
    if (KeyFlag[KEY_SOFT1] != 0)
    {
      KeyFlag[KEY_SOFT1] = 0;
      iSys[_GAMEMODENEW] = TITLE;
      iSys[_SEFFECTM] = 2;
    }
  }

  /**
   * Info screen with two choices; tapping one highlights it for five frames and then opens an
   * external page through an ACTION_VIEW intent. Back returns to the title.
   */
  private void Loop_Info()
  {
    if (iSys[_SCENESTART] == 0)
    {
      iSys[_TEXTREDRAW] = 0;
      iSys[_SCENESTART] = 1;
    }
    if (iSys[_TEXTREDRAW] == 0)
    {
      // The text layer is cleared and uploaded again; no text is drawn into btStr in this scene.
      this.btStr.eraseColor(0);
      this.pStr.setTextSize(64.0F);
      this.pStr.setTextSize(48.0F);
      int[] textures = { texId[0] };
      this.mGL.glDeleteTextures(1, textures, 0);
      texId[0] = makeTexture(this.mGL, this.btStr);
      iSys[_TEXTREDRAW] = 1;
    }
    drawImage(this.mGL, 1, 0, 0, 544, 0, 480, 800);
    setColor(this.mGL, 0, 0, 0, 8);
    // Eight nested rectangles, each alpha 8 / 256 and one pixel smaller on every side, stack into
    // a panel that darkens toward its middle.
    for (int i = 0; i < 8; i++)
      fillRect(this.mGL, i + 16, i + 16, 448 - i * 2, 640 - i * 2);
    drawImage(this.mGL, 0, 0, 0, 0, 0, 480, 800);
    drawImage(this.mGL, 1, 116, 160, 288, 8, 248, 184);
    drawImageZoom(this.mGL, 3, 240, 80, 192, 280, 208, 40, 2.0F);
    drawImageZoom(this.mGL, 2, 240, 432, 0, 336, 400, 64, 1.2F);
    drawImageZoom(this.mGL, 2, 240, 528, 0, 336, 400, 64, 1.2F);
    if (iSys[_SELCURSOL] == 1)
      drawImageZoom(this.mGL, 2, 240, 432, 0, 400, 400, 64, 1.2F);
    if (iSys[_SELCURSOL] == 2)
      drawImageZoom(this.mGL, 2, 240, 528, 0, 400, 400, 64, 1.2F);
    drawImageZoom(this.mGL, 3, 240, 432, 192, 320, 176, 40, 1.5F);
    drawImageZoom(this.mGL, 3, 240, 528, 192, 360, 176, 40, 1.5F);
    // Countdown after a choice; at zero the chosen page opens and the cursor resets, so the
    // highlight shows for the frames in between.
    if (iSys[_SELCURSOLWAIT] > 0)
    {
      iSys[_SELCURSOLWAIT] -= 1;
      if (iSys[_SELCURSOLWAIT] == 0)
      {
        if (iSys[_SELCURSOL] == 1)
        {
          iSys[_SELCURSOL] = 0;
          // Any failure to start the activity, such as no app handling the link, is ignored.
          try
          {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Games\""));
            Activity activity = (Activity)getContext();
            activity.startActivity(intent);
          }
          catch (Exception e)
          {
          }
        }
        if (iSys[_SELCURSOL] == 2)
        {
          iSys[_SELCURSOL] = 0;
          try
          {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/"));
            Activity activity = (Activity)getContext();
            activity.startActivity(intent);
          }
          catch (Exception e)
          {
          }
        }
      }
    }
    // Tap rectangles of the two choices, in the 480 by 800 space.
    if ((this.Tx > 96) && (this.Ty > 432) && (this.Tx <= 400) && (this.Ty <= 496))
    {
      iSys[_SELCURSOL] = 1;
      iSys[_SELCURSOLWAIT] = 5;
      this.Tx = -1;
      this.Ty = -1;
    }
    if ((this.Tx > 96) && (this.Ty > 528) && (this.Tx <= 496) && (this.Ty <= 592))
    {
      iSys[_SELCURSOL] = 2;
      iSys[_SELCURSOLWAIT] = 5;
      this.Tx = -1;
      this.Ty = -1;
    }
    if (KeyFlag[KEY_SOFT1] != 0)
    {
      KeyFlag[KEY_SOFT1] = 0;
      iSys[_GAMEMODENEW] = TITLE;
      iSys[_SEFFECTM] = 2;
    }
  }

  /**
   * Start-up scenes. The first frame builds the text bitmap and paint, loads the save data into
   * scratchpad and the score slots, and resets the daily run count when the stored date differs
   * from today; then it either goes straight to TITLE or plays the logo fade.
   */
  private void Loop_Init()
  {
    // Yellow is the colour of the loading bar drawn next.
    setColor(this.mGL, 255, 255, 255);
    setColor(this.mGL, 255, 255, 0);
    // Bar width is (iSys[_LOADGRP] - 1) * 60 masked to 0..255.
    if (iSys[_LOADGRP] > 0)
      fillRect(this.mGL, 120, 248, (iSys[_LOADGRP] - 1) * 60 & 0xFF, 40);
    if (iSys[_SCENESTART] == 0)
    {
      // Text layer shared by all scenes, 1024 pixels square like the first TextureInfo entry that
      // onSurfaceCreated registers.
      this.btStr = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
      this.cStr = new Canvas(this.btStr);
      this.pStr = new Paint();
      this.pStr.setTextSize(24.0F);
      this.pStr.setAntiAlias(true);
      this.pStr.setARGB(255, 255, 0, 0);
      PutStr(this.cStr, 0, 0, "Test描画");
      int[] textures = new int[1];
      textures[0] = texId[0];
      this.mGL.glDeleteTextures(0, textures, 0);
      this.mGL.glGenTextures(0, textures, 0);
      this.alpha = 0;
      // Keeps the view's size in pixels in iSys.
      iSys[_DRAW_W] = getWidth();
      iSys[_DRAW_H] = getHeight();
      iSys[_SCENESTART] = 1;
      try
      {
        // If the file cannot be opened the exception is printed and scratchpad keeps its zeros, so
        // every score reads 0 and the stored date does not match, which resets the run count
        // below.
        FileInputStream file = getContext().openFileInput("save_suudoku.bin");
        BufferedInputStream in = new BufferedInputStream(file);
        in.read(this.scratchpad);
        in.close();
        System.gc();
        file.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      iSys[_DAYPLAYCNT] = get(SAVE_RUNCNT);
      // Today's date in the fixed time zone given to Time, packed as year * 10000 + month * 100 +
      // day; Time.month counts from 0, hence the + 1.
      Time time = new Time("Asia/Tokyo");
      time.setToNow();
      int year = time.year;
      int month = time.month + 1;
      int day = time.monthDay;
      // reset the daily play counter when the date changes
      if (get(SAVE_DATE) != year * 10000 + month * 100 + day)
      {
        set(SAVE_RUNCNT, 0);
        set(SAVE_DATE, year * 10000 + month * 100 + day);
      }
      // Totals and per-level clear counts are copied into iSys, where the scenes read and update
      // them.
      iSys[_SCORE1] = get(SAVE_SCORE1);
      iSys[_SCORE2] = get(SAVE_SCORE2);
      iSys[_SCORE3] = get(SAVE_SCORE3);
      iSys[_SCORE4] = get(SAVE_SCORE4);
      iSys[_SCORE5] = get(SAVE_SCORE5);
      iSys[_SCORE6] = get(SAVE_SCORE6);
      iSys[_SCENESTART] = 1;
    }
    // With the skip flag set the title starts on the next frame, with no fade, and the logo
    // branches below are never reached.
    if (define_skipLogo)
    {
      iSys[_GAMEMODE] = TITLE;
      iSys[_SCENESTART] = 0;
    }
    // Logo: alpha rises 2 per frame, about 128 frames to 255, holds for one second, then falls 2
    // per frame; at 0 the title scene starts.
    if (iSys[_GAMEMODE] == LOGO1)
    {
      this.alpha += 2;
      if (this.alpha > 255)
      {
        this.alpha = 255;
        iSys[_GAMEMODE] = LOGO2;
        this.waittime = System.currentTimeMillis();
      }
      drawImageAlpha(this.mGL, 0, 156, 360, 352, 320, 168, 80, this.alpha / 256.0F);
    }
    if (iSys[_GAMEMODE] == LOGO2)
    {
      drawImageAlpha(this.mGL, 0, 156, 360, 352, 320, 168, 80, 1.0F);
      if (this.waittime + 1000L < System.currentTimeMillis())
        iSys[_GAMEMODE] = LOGO3;
    }
    if (iSys[_GAMEMODE] == LOGO3)
    {
      this.alpha -= 2;
      if (this.alpha < 0)
      {
        this.alpha = 0;
        iSys[_GAMEMODE] = TITLE;
        iSys[_SCENESTART] = 0;
      }
      drawImageAlpha(this.mGL, 0, 156, 360, 352, 320, 168, 80, this.alpha / 256.0F);
    }
  }

  /**
   * The challenge button sets iSys[_DAYMODE] to 1 and queues SELECT_DAY. The free play button sets
   * it to 0 and queues SELECT_NORMAL.
   */
  private void Loop_ModeSelect()
  {
    // Setup clears the mode and cursor and asks for the text layer to be rebuilt below.
    if (iSys[_SCENESTART] == 0)
    {
      this.btn_cnt = 0;
      iSys[_DAYMODE] = 0;
      iSys[_SELCURSOL] = 0;
      iSys[_TEXTREDRAW] = 0;
      iSys[_SCENESTART] = 1;
    }
    // Rebuilding clears the text layer, uploads it again as texId[0] and creates any missing
    // buttons; init and the listeners run again on every rebuild.
    if (iSys[_TEXTREDRAW] == 0)
    {
      this.btStr.eraseColor(0);
      this.pStr.setTextSize(48.0F);
      int[] textures = { texId[0] };
      this.mGL.glDeleteTextures(1, textures, 0);
      texId[0] = makeTexture(this.mGL, this.btStr);
      for (int i = 0; i < BUTTON_SELECT_MAX; i++)
        if (this.mBtnSelect[i] == null)
          this.mBtnSelect[i] = new Button2D(this.mGL);
      this.mBtnSelect[BUTTON_SELECT_CHARANGE].init(5L, 240.0F, 188.0F, new TexturePoint(0, 384, 352, 64), new TexturePoint(0, 384, 352, 64), 0L, "");
      this.mBtnSelect[BUTTON_SELECT_PRACTIS].init(5L, 240.0F, 284.0F, new TexturePoint(0, 448, 352, 64), new TexturePoint(0, 448, 352, 64), 0L, "");
      this.mBtnSelect[BUTTON_SELECT_CHARANGE].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          screengl.iSys[_DAYMODE] = 1;
          screengl.iSys[_GAMEMODENEW] = SELECT_DAY;
          screengl.iSys[_SEFFECTM] = 2;
        }
      });
      this.mBtnSelect[BUTTON_SELECT_PRACTIS].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          screengl.iSys[_DAYMODE] = 0;
          screengl.iSys[_GAMEMODENEW] = SELECT_NORMAL;
          screengl.iSys[_SEFFECTM] = 2;
        }
      });
      iSys[_TEXTREDRAW] = 1;
    }
    // Labels come from texture 3 and level badges from slot 5 at half size; the totals are
    // right-aligned at x = 448: total points, total clears, then clears for levels 1 to 4.
    drawImage(this.mGL, 1, 0, 0, 544, 0, 480, 800);
    drawImage(this.mGL, 5, 64, 48, 0, 320, 352, 64);
    for (Button2D button : this.mBtnSelect)
      if (button != null)
        button.draw(0.0F, 0.0F);
    drawImage(this.mGL, 3, 32, 360, 0, 64, 176, 32);
    drawImage(this.mGL, 3, 32, 408, 0, 96, 172, 32);
    drawImage(this.mGL, 3, 112, 456, 0, 128, 256, 32);
    drawImageZoom(this.mGL, 5, 96, 520, 272, 64, 224, 64, 0.5F);
    drawImageZoom(this.mGL, 5, 96, 568, 272, 128, 224, 64, 0.5F);
    drawImageZoom(this.mGL, 5, 96, 616, 272, 192, 224, 64, 0.5F);
    drawImageZoom(this.mGL, 5, 96, 664, 272, 256, 224, 64, 0.5F);
    PutStr(this.cStr, 32, 360, "合計ポイント");
    PutStr(this.cStr, 32, 400, "合計クリア数");
    PutStr(this.cStr, 32, 440, "難易度別クリア数");
    PutStr(this.cStr, 32, 480, "難易度1");
    PutStr(this.cStr, 32, 520, "難易度2");
    PutStr(this.cStr, 32, 560, "難易度3");
    PutStr(this.cStr, 32, 600, "難易度4");
    XCStringR(this.mGL, 448, 360, "" + iSys[_SCORE1]);
    XCStringR(this.mGL, 448, 408, "" + iSys[_SCORE2]);
    XCStringR(this.mGL, 448, 504, "" + iSys[_SCORE3]);
    XCStringR(this.mGL, 448, 552, "" + iSys[_SCORE4]);
    XCStringR(this.mGL, 448, 600, "" + iSys[_SCORE5]);
    XCStringR(this.mGL, 448, 648, "" + iSys[_SCORE6]);
    drawImage(this.mGL, 0, 0, 0, 0, 0, 480, 800);
    if (this.btn_cnt >= 0)
      this.btn_cnt -= 20;
    if (this.btn_cnt < 0)
      this.btn_cnt += 20;
    if (iSys[_SELCURSOLWAIT] > 0)
      iSys[_SELCURSOLWAIT] -= 1;
    if (KeyFlag[KEY_SOFT1] != 0)
    {
      KeyFlag[KEY_SOFT1] = 0;
      iSys[_GAMEMODENEW] = TITLE;
      iSys[_SEFFECTM] = 2;
    }
    // Drops the two mode buttons on the last frame of the fade-out, as Loop_Game does with its
    // keypad.
    if ((iSys[_SEFFECTM] == 2) && (iSys[_SEFFECT] >= 255))
      for (int i = 0; i < BUTTON_SELECT_MAX; i++)
        this.mBtnSelect[i] = null;
  }

  /**
   * Level selection for both modes. The text layer shows the points per level and remaining daily
   * plays in SELECT_DAY, or a free-play line in SELECT_NORMAL; the four level buttons set
   * iSys[_GAMELANK] to 2..5 and fade to GAMEPLAY. Back returns to mode selection.
   */
  private void Loop_StageSelect()
  {
    if (iSys[_SCENESTART] == 0)
    {
      this.btn_cnt = 0;
      iSys[_SELCURSOL] = 0;
      iSys[_TEXTREDRAW] = 0;
      iSys[_SCENESTART] = 1;
    }
    if (iSys[_TEXTREDRAW] == 0)
    {
      this.btStr.eraseColor(0);
      if (iSys[_GAMEMODE] == SELECT_DAY)
      {
        this.pStr.setTextSize(24.0F);
        PutStr(this.cStr, 380, 364, " 10pt");
        PutStr(this.cStr, 380, 460, " 30pt");
        PutStr(this.cStr, 380, 556, " 50pt");
        PutStr(this.cStr, 380, 652, "100pt");
        this.pStr.setTextSize(24.0F);
        // Daily cap of 10 runs; the remaining count is 10 minus the stored run count, so 3 runs
        // leaves 7.
        if (get(SAVE_RUNCNT) >= 10)
          XCenterString(this.cStr, 208, this._app.getString(R.string.non_play));
        else
          XCenterString(this.cStr, 208, "本日は残り" + (10 - get(SAVE_RUNCNT)) + "回プレイ可能です。");
        XCenterString(this.cStr, 240, this._app.getString(R.string.all_point) + iSys[_SCORE1]);
      }
      if (iSys[_GAMEMODE] == SELECT_NORMAL)
      {
        this.pStr.setTextSize(24.0F);
        XCenterString(this.cStr, 208, this._app.getString(R.string.free_play));
      }
      int[] textures = { texId[0] };
      this.mGL.glDeleteTextures(1, textures, 0);
      texId[0] = makeTexture(this.mGL, this.btStr);
      for (int i = 0; i < BUTTON_LEVEL_MAX; i++)
        if (this.mBtnLevel[i] == null)
          this.mBtnLevel[i] = new Button2D(this.mGL);
      // The four level buttons sit 96 pixels apart, centred on x = 240.
      this.mBtnLevel[BUTTON_LEVEL1].init(5L, 240.0F, 380.0F, new TexturePoint(272, 64, 224, 64), new TexturePoint(272, 64, 224, 64), 0L, "");
      this.mBtnLevel[BUTTON_LEVEL2].init(5L, 240.0F, 476.0F, new TexturePoint(272, 128, 224, 64), new TexturePoint(272, 128, 224, 64), 0L, "");
      this.mBtnLevel[BUTTON_LEVEL3].init(5L, 240.0F, 572.0F, new TexturePoint(272, 192, 224, 64), new TexturePoint(272, 192, 224, 64), 0L, "");
      this.mBtnLevel[BUTTON_LEVEL4].init(5L, 240.0F, 668.0F, new TexturePoint(272, 256, 224, 64), new TexturePoint(272, 256, 224, 64), 0L, "");
      this.mBtnLevel[BUTTON_LEVEL1].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          // Level button 1 sets rank 2, which Loop_Game turns into 55 - 2 * 5 = 45 givens.
          screengl.iSys[_GAMELANK] = 2;
          screengl.iSys[_GAMEMODENEW] = GAMEPLAY;
          screengl.iSys[_SEFFECTM] = 2;
        }
      });
      this.mBtnLevel[BUTTON_LEVEL2].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          screengl.iSys[_GAMELANK] = 3;
          screengl.iSys[_GAMEMODENEW] = GAMEPLAY;
          screengl.iSys[_SEFFECTM] = 2;
        }
      });
      this.mBtnLevel[BUTTON_LEVEL3].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          screengl.iSys[_GAMELANK] = 4;
          screengl.iSys[_GAMEMODENEW] = GAMEPLAY;
          screengl.iSys[_SEFFECTM] = 2;
        }
      });
      this.mBtnLevel[BUTTON_LEVEL4].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          screengl.iSys[_GAMELANK] = 5;
          screengl.iSys[_GAMEMODENEW] = GAMEPLAY;
          screengl.iSys[_SEFFECTM] = 2;
        }
      });
      // At the cap the level buttons are disabled, so no play starts in the mode with points.
      for (int i = 0; i < BUTTON_LEVEL_MAX; i++)
        this.mBtnLevel[i].setEnabled((iSys[_GAMEMODE] != SELECT_DAY) || (get(SAVE_RUNCNT) < 10));
      iSys[_TEXTREDRAW] = 1;
    }
    drawImage(this.mGL, 1, 0, 0, 544, 0, 480, 800);
    drawImage(this.mGL, 5, 64, 48, 0, 320, 352, 64);
    for (Button2D button : this.mBtnLevel)
      if (button != null)
        button.draw(0.0F, 0.0F);
    if (iSys[_GAMEMODE] == SELECT_DAY)
      drawImage(this.mGL, 3, 144, 147, 0, 280, 192, 40);
    if (iSys[_GAMEMODE] == SELECT_NORMAL)
      drawImage(this.mGL, 3, 144, 147, 0, 320, 192, 40);
    drawImage(this.mGL, 0, 0, 0, 0, 0, 480, 800);
    if (iSys[_GAMEMODE] == SELECT)
    {
      if (this.btn_cnt >= 0)
        this.btn_cnt -= 20;
      if (this.btn_cnt < 0)
        this.btn_cnt += 20;
      if (iSys[_SELCURSOLWAIT] > 0)
        iSys[_SELCURSOLWAIT] -= 1;
      if (KeyFlag[KEY_SOFT1] != 0)
      {
        KeyFlag[KEY_SOFT1] = 0;
        iSys[_GAMEMODENEW] = TITLE;
        iSys[_SEFFECTM] = 2;
      }
    }
    if (iSys[_GAMEMODE] == SELECT_DAY)
    {
      if (this.btn_cnt > -480)
        this.btn_cnt -= 20;
      if (iSys[_SELCURSOLWAIT] > 0)
      {
        iSys[_SELCURSOLWAIT] -= 1;
        if (iSys[_SELCURSOLWAIT] == 0)
        {
          if (iSys[_SELCURSOL] == 1)
          {
            iSys[_GAMELANK] = 2;
            iSys[_GAMEMODENEW] = GAMEPLAY;
            iSys[_SEFFECTM] = 2;
          }
          if (iSys[_SELCURSOL] == 2)
          {
            iSys[_GAMELANK] = 3;
            iSys[_GAMEMODENEW] = GAMEPLAY;
            iSys[_SEFFECTM] = 2;
          }
          if (iSys[_SELCURSOL] == 3)
          {
            iSys[_GAMELANK] = 4;
            iSys[_GAMEMODENEW] = GAMEPLAY;
            iSys[_SEFFECTM] = 2;
          }
          if (iSys[_SELCURSOL] == 4)
          {
            iSys[_GAMELANK] = 5;
            iSys[_GAMEMODENEW] = GAMEPLAY;
            iSys[_SEFFECTM] = 2;
          }
        }
      }
    }
    if ((iSys[_GAMEMODE] == SELECT_NORMAL) && (this.btn_cnt < 480))
      this.btn_cnt += 20;
    // Back from either level list returns to mode selection.
    if (KeyFlag[KEY_SOFT1] != 0)
    {
      KeyFlag[KEY_SOFT1] = 0;
      iSys[_GAMEMODENEW] = SELECT;
      iSys[_SEFFECTM] = 2;
    }
    if ((iSys[_SEFFECTM] == 2) && (iSys[_SEFFECT] >= 255))
      for (int i = 0; i < BUTTON_LEVEL_MAX; i++)
        this.mBtnLevel[i] = null;
  }

  /**
   * Runs once per frame: counts frames per second, sets an orthographic 480 by 800 projection,
   * clears to white, advances a fade-out, runs the current scene, then draws the fade overlay. The
   * scene loops draw through this.mGL, so it is refreshed first.
   */
  @Override
  public void onDrawFrame(GL10 gl)
  {
    this.mGL = gl;
    if (this.fpstimer + 1000L < System.currentTimeMillis())
    {
      this.fps = this.fpscnt;
      this.fpscnt = 0;
      this.fpstimer = System.currentTimeMillis();
    }
    this.fpscnt += 1;
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    // Left 0, right 480, bottom 800, top 0: y grows downward, matching touch points after
    // onTouch's scaling.
    gl.glOrthof(0.0F, 480.0F, 800.0F, 0.0F, -1.0F, 1.0F);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    // iSys[_SEFFECTM]: 2 fades out to iSys[_GAMEMODENEW], 1 fades in, 0 idle
    if (iSys[_SEFFECTM] == 2)
      iSys[_SEFFECT] += 16;
    // A scene number not listed draws nothing but the white clear.
    switch (iSys[_GAMEMODE])
    {
    case LOGO1:
    case LOGO2:
    case LOGO3:
    case INIT:
      Loop_Init();
      break;
    case TITLE:
    case RANKING:
      Loop_Title();
      break;
    case SELECT:
      Loop_ModeSelect();
      break;
    case SELECT_DAY:
    case SELECT_NORMAL:
      Loop_StageSelect();
      break;
    case GAMEPLAY:
    case GAMEPLAY_MEMO:
    case CLEAR:
    case TIMEOVER:
      Loop_Game();
      break;
    case SCORE:
      Loop_Score();
      break;
    case INFO:
      Loop_Info();
      break;
    case HELP:
      Loop_Help();
      break;
    default:
      break;
    }
    // Fade-in: the black overlay starts at alpha 256 and loses 16 each frame; when it drops below
    // 0 the fade ends, and CLEAR's acceptance test, which needs iSys[_SEFFECTM] == 0, can pass
    // again.
    if (iSys[_SEFFECTM] == 1)
    {
      setColor(this.mGL, 0, 0, 0, iSys[_SEFFECT]);
      fillRect(this.mGL, 0, 0, 480, 800);
      iSys[_SEFFECT] -= 16;
      if (iSys[_SEFFECT] < 0)
        iSys[_SEFFECTM] = 0;
    }
    // Fade-out reaches full black after 16 frames at 16 per frame. Only then does iSys[_GAMEMODE]
    // become the scene queued in iSys[_GAMEMODENEW], and iSys[_SCENESTART] = 0 asks that scene to
    // run its one-time setup.
    if (iSys[_SEFFECTM] == 2)
    {
      setColor(this.mGL, 0, 0, 0, iSys[_SEFFECT]);
      fillRect(this.mGL, 0, 0, 480, 800);
      if (iSys[_SEFFECT] >= 255)
      {
        // Starting the fade-in at 256 makes its first frame fully black, like the last frame of
        // the fade-out.
        iSys[_SEFFECT] = 256;
        iSys[_SEFFECTM] = 1;
        iSys[_GAMEMODE] = iSys[_GAMEMODENEW];
        iSys[_GAMEMODENEW] = 0;
        iSys[_SCENESTART] = 0;
      }
    }
  }

  /**
   * Shows total points and total clears with two tap areas: the upper posts iSys[_SCORE1] to the
   * leaderboard with the id given in the call, the lower opens the SDK's gamers screen. Back
   * returns to the title.
   */
  private void Loop_Score()
  {
    if (iSys[_SCENESTART] == 0)
    {
      iSys[_TEXTREDRAW] = 0;
      iSys[_SCENESTART] = 1;
    }
    if (iSys[_TEXTREDRAW] == 0)
    {
      this.btStr.eraseColor(0);
      this.pStr.setTextSize(48.0F);
      this.pStr.setTextSize(24.0F);
      XCenterString(this.cStr, 560, "ポイントはネットランキングで");
      XCenterString(this.cStr, 592, "世界中のユーザーと競えます。");
      int[] textures = { texId[0] };
      this.mGL.glDeleteTextures(1, textures, 0);
      texId[0] = makeTexture(this.mGL, this.btStr);
      iSys[_TEXTREDRAW] = 1;
    }
    drawImage(this.mGL, 1, 0, 0, 544, 0, 480, 800);
    drawImage(this.mGL, 5, 112, 64, 0, 128, 256, 64);
    drawImage(this.mGL, 3, 144, 176, 0, 64, 176, 32);
    drawImage(this.mGL, 3, 144, 304, 0, 96, 172, 32);
    drawImageZoom(this.mGL, 3, 240, 470, 0, 160, 192, 32, 2.0F);
    drawImageZoom(this.mGL, 3, 240, 550, 0, 192, 192, 32, 2.0F);
    XCStringCenter(this.mGL, 240, 232, "" + iSys[_SCORE1]);
    XCStringCenter(this.mGL, 240, 360, "" + iSys[_SCORE2]);
    // Tap rectangles in the 480 by 800 space; each clears Tx and Ty so one press acts once.
    if ((this.Tx > 48) && (this.Tx < 432) && (this.Ty > 460) && (this.Ty < 540))
    {
      this.Tx = -1;
      this.Ty = -1;
      this.m_AppCCloud.Gamers.setLeaderBoard(1277, iSys[_SCORE1]);
    }
    if ((this.Tx > 48) && (this.Tx < 432) && (this.Ty > 540) && (this.Ty < 620))
    {
      this.Tx = -1;
      this.Ty = -1;
      this.m_AppCCloud.Gamers.callGamersActivity();
    }
    if (KeyFlag[KEY_SOFT1] != 0)
    {
      KeyFlag[KEY_SOFT1] = 0;
      iSys[_GAMEMODENEW] = TITLE;
      iSys[_SEFFECTM] = 2;
    }
  }

  /**
   * Title scene. Its setup, run on each entry, resets play slots, writes the save file and creates
   * the four menu buttons anew with listeners: start leads to mode selection, ranking to SCORE,
   * help to HELP, and end finishes the activity.
   */
  private void Loop_Title()
  {
    if (iSys[_SCENESTART] == 0)
    {
      iSys[_PLAYTIME] = 0;
      iSys[_SCORE] = 0;
      iSys[_STAGE] = 0;
      iSys[_TITLE_MODE] = 0;
      System.gc();
      iSys[_MENUCUR] = 0;
      iSys[_SELCURSOL] = 0;
      iSys[_TITLE_MODE] = 0;
      KeyFlag[KEY_SOFT1] = 0;
      // The only call to save, so results recorded since the last visit reach the file here.
      save();
      this.zoom_title = 0.5F;
      this.alpha_title = 1.0F;
      this.title_effectcnt = 0;
      for (int i = 0; i < BUTTON_MAX; i++)
        this.mBtnTitle[i] = new Button2D(this.mGL);
      this.mBtnTitle[BUTTON_GAME].init(5L, 240.0F, 192.0F, new TexturePoint(0, 64, 256, 64), new TexturePoint(0, 64, 256, 64), 0L, "");
      this.mBtnTitle[BUTTON_RANKING].init(5L, 240.0F, 288.0F, new TexturePoint(0, 128, 256, 64), new TexturePoint(0, 128, 256, 64), 0L, "");
      this.mBtnTitle[BUTTON_HELP].init(5L, 240.0F, 384.0F, new TexturePoint(0, 192, 256, 64), new TexturePoint(0, 192, 256, 64), 0L, "");
      this.mBtnTitle[BUTTON_END].init(5L, 240.0F, 480.0F, new TexturePoint(0, 256, 256, 64), new TexturePoint(0, 256, 256, 64), 0L, "");
      this.mBtnTitle[BUTTON_GAME].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          screengl.iSys[_TITLE_MODE] = 0;
          screengl.iSys[_GAMEMODENEW] = SELECT;
          screengl.iSys[_SEFFECTM] = 2;
        }
      });
      this.mBtnTitle[BUTTON_RANKING].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          screengl.this.waittime = System.currentTimeMillis();
          screengl.iSys[_GAMEMODENEW] = SCORE;
          screengl.iSys[_SEFFECTM] = 2;
        }
      });
      this.mBtnTitle[BUTTON_HELP].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          screengl.this.waittime = System.currentTimeMillis();
          screengl.iSys[_GAMEMODENEW] = HELP;
          screengl.iSys[_SEFFECTM] = 2;
        }
      });
      this.mBtnTitle[BUTTON_END].setOnClickListener(new Button2D.OnClickListener()
      {
        @Override
        public void onClick(Button2D button)
        {
          ((Activity)screengl.this._app).finish();
        }
      });
      iSys[_TEXTREDRAW] = 0;
      iSys[_SCENESTART] = 1;
    }
    if (iSys[_TEXTREDRAW] == 0)
    {
      this.btStr.eraseColor(0);
      int[] textures = { texId[0] };
      this.mGL.glDeleteTextures(1, textures, 0);
      texId[0] = makeTexture(this.mGL, this.btStr);
      iSys[_TEXTREDRAW] = 1;
    }
    drawImage(this.mGL, 1, 0, 0, 544, 0, 480, 800);
    // The logo grows from 0.5 to 1.0 at 0.02 per frame, then plays one pulse: a fixed copy under a
    // copy growing 0.01 per frame to 1.2 while fading. title_effectcnt keeps the pulse from
    // repeating.
    if (this.title_effectcnt < 1)
    {
      if (this.zoom_title < 1.0F)
        this.zoom_title += 0.02F;
      else
      {
        setDrawZoom(1.0F);
        setDrawAlpha(1.0F);
        drawImage(this.mGL, 5, 40, 48, 0, 0, 400, 64);
        this.zoom_title += 0.01F;
        this.alpha_title -= 0.08F;
        if (this.zoom_title > 1.2F)
        {
          this.zoom_title = 1.0F;
          this.alpha_title = 1.0F;
          this.title_effectcnt++;
        }
      }
    }
    setDrawAlpha(this.alpha_title);
    setDrawZoom(this.zoom_title);
    // At exactly 1.0 the logo is drawn by its top-left at (40, 48); when zoomed it is centred on
    // (240, 80), the same centre.
    if (this.zoom_title == 1.0F)
      drawImage(this.mGL, 5, 40, 48, 0, 0, 400, 64);
    else
      drawImage(this.mGL, 5, 240, 80, 0, 0, 400, 64);
    setDrawAlpha(1.0F);
    setDrawZoom(1.0F);
    for (Button2D button : this.mBtnTitle)
      if (button != null)
        button.draw(0.0F, 0.0F);
    drawImage(this.mGL, 0, 0, 0, 0, 0, 480, 800);
    try
    {
      drawImage(this.mGL, 0, 0, 0, 0, 0, 480, 48);
    }
    catch (Exception e)
    {
      Log.d("DEBUG", "errs:" + e);
    }
    // Drops the menu buttons on the last frame of the fade-out so they stop receiving touches.
    if ((iSys[_SEFFECTM] == 2) && (iSys[_SEFFECT] >= 255))
      for (int i = 0; i < BUTTON_MAX; i++)
        this.mBtnTitle[i] = null;
  }

  /**
   * Called with the new surface size; the viewport covers the whole surface and the size is kept
   * for touch scaling.
   */
  @Override
  public void onSurfaceChanged(GL10 gl, int w, int h)
  {
    gl.glViewport(0, 0, w, h);
    m_nScreenW = w;
    m_nScreenH = h;
    makeVertexBuffer(50, 50, 306, 306);
    makeVertexBuffer(0, 0, 256, 256);
  }

  /**
   * Sets alpha blending, registers a 1024 by 1024 entry and the five drawables with TextureInfo,
   * uploads each drawable to texId[1] to texId[5], and marks the text layer for rebuilding. It
   * runs again when the GL context is recreated and older texture names are gone; scenes that
   * check _TEXTREDRAW then upload texId[0] again.
   */
  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glEnable(GL10.GL_BLEND);
    gl.glShadeModel(GL10.GL_SMOOTH);
    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
    // Standard alpha blending: result = source * source alpha + destination * (1 - source alpha).
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    TextureInfo.addTexture(1024, 1024);
    Bitmap bmp = BitmapFactory.decodeResource(this.mActivity.getResources(), R.drawable.g01, options);
    TextureInfo.addTexture(bmp);
    texId[1] = makeTexture(gl, bmp);
    // texImage2D has copied the pixels into GL, so the bitmap can be recycled at once.
    bmp.recycle();
    bmp = BitmapFactory.decodeResource(this.mActivity.getResources(), R.drawable.g02, options);
    TextureInfo.addTexture(bmp);
    texId[2] = makeTexture(gl, bmp);
    bmp.recycle();
    bmp = BitmapFactory.decodeResource(this.mActivity.getResources(), R.drawable.g03, options);
    TextureInfo.addTexture(bmp);
    texId[3] = makeTexture(gl, bmp);
    bmp.recycle();
    bmp = BitmapFactory.decodeResource(this.mActivity.getResources(), R.drawable.g04, options);
    TextureInfo.addTexture(bmp);
    texId[4] = makeTexture(gl, bmp);
    bmp.recycle();
    bmp = BitmapFactory.decodeResource(this.mActivity.getResources(), R.drawable.g05, options);
    TextureInfo.addTexture(bmp);
    texId[5] = makeTexture(gl, bmp);
    bmp.recycle();
    System.gc();
    makeVertexBuffer();
    makeVertexBuffer(0, 0, 200, 200);
    makeUVBuffer();
    iSys[_TEXTREDRAW] = 0;
  }

  /**
   * Any key sets KeyFlag[KEY_SOFT1], which scene loops treat as back. On title it closes the activity.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    KeyFlag[KEY_SOFT1] = 1;
    if (iSys[_GAMEMODE] == TITLE)
      ((Activity)this._app).finish();
    // The event still goes on to the view's default handling.
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Unit quad centred on the origin as four (x, y, z) vertices in strip order.
   */
  private FloatBuffer makeVertexBuffer()
  {
    return makeFloatBuffer(new float[] { -0.5F, 0.5F, 0.0F, -0.5F, -0.5F, 0.0F, 0.5F, 0.5F, 0.0F, 0.5F, -0.5F, 0.0F });
  }

  /**
   * Converts a pixel rectangle to normalized device coordinates, -1..1, with y flipped. On a 480
   * by 800 surface, (0, 0, 256, 256) gives left -1, top 1, right 0.067 and bottom 0.36.
   */
  private static FloatBuffer makeVertexBuffer(int x, int y, int w, int h)
  {
    left = (float)x / m_nScreenW * 2.0F - 1.0F;
    top = (float)y / m_nScreenH * 2.0F - 1.0F;
    right = left + (float)w / m_nScreenW * 2.0F;
    bottom = top + (float)h / m_nScreenH * 2.0F;
    top = -top;
    bottom = -bottom;
    return makeFloatBuffer(new float[] { left, top, 0.0F, left, bottom, 0.0F, right, top, 0.0F, right, bottom, 0.0F });
  }

  /**
   * Texture coordinates covering the whole image, four (u, v) pairs in the same strip order as the
   * quads.
   */
  private FloatBuffer makeUVBuffer()
  {
    return makeFloatBuffer(new float[] { 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F });
  }

  /**
   * Creates one texture name, uploads the bitmap at level 0 and sets nearest minification, linear
   * magnification and edge clamping, then returns the new name. An exception while setting the
   * parameters is logged and the name is still returned.
   */
  private int makeTexture(GL10 gl, Bitmap bmp)
  {
    int[] textureIds = new int[1];
    gl.glGenTextures(1, textureIds, 0);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
    try
    {
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    }
    catch (Exception e)
    {
      Log.d("*OpenGL err", "s:" + e);
    }
    System.gc();
    return textureIds[0];
  }
}
