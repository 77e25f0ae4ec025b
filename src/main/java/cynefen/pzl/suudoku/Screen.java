/*
 * Runs a number-place puzzle game on a SurfaceView. A background thread started from
 * surfaceCreated calls one mode handler per frame, chosen by iSys[_GAMEMODE]; the handler draws
 * into a fixed 480x800 off-screen bitmap, which is then scaled onto the surface. Touch input is
 * only recorded as the last finger position in Tx/Ty, and each handler polls that position against
 * 480x800 layout rectangles multiplied by scalex/scaley. getb builds a filled grid and setb blanks
 * cells while check2 confirms the solution stays unique; during play, guesses go into guessTable
 * and check validates them. Persistent values live in the 1024-byte scratchpad, which Loop_Init
 * reads once and save writes back.
 */
package cynefen.pzl.suudoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

/**
 * Implements the surface callbacks to start and stop the loop thread, Runnable for the loop body,
 * and the player completion callback that frees sound slots.
 */
class Screen extends SurfaceView implements SurfaceHolder.Callback, Runnable, MediaPlayer.OnCompletionListener {
   String domain = "http://203.0.113.10/";
   /**
    * Shared scene state, indexed by the underscore constants below; the values stored in it, such
    * as iSys[_GAMEMODE], are the mode constants.
    */
   int[] iSys = new int[500];
   /**
    * A slot holds 1 while that key counts as down. GetKey compares it with KeyFlagOld, which run
    * refreshes after every frame, so a press reads 1 on its first frame and 2 after that.
    */
   int[] KeyFlag = new int[500];
   private int[] KeyFlagOld = new int[500];
   
   
   /**
    * Values for iSys[_GAMEMODE]. run sends TITLE, TROPHY, the RANKING group and VERERR to
    * Loop_Title, SELECT to Loop_StageSelect, HELP to Loop_Help, and GAMEPLAY through TIMEOVER plus
    * GAMEMENU and MENU to Loop_Game.
    */
   public static final int TITLE = 1;
   public static final int SELECT = 5;
   private static final int GAMEPLAY = 6;
   private static final int GAMEPLAY2 = 9;
   private static final int GAMEPLAY3 = 10;
   private static final int CLEAR = 11;
   private static final int GAMEOVER = 12;
   private static final int TIMEOVER = 13;
   private static final int GAMEMENU = 36;
   private static final int MENU = 180;
   public static final int HELP = 20;

   /**
    * Start mode set by the constructor. Loop_Init loads one image per frame while in this mode,
    * then switches to TITLE.
    */
   private static final int INIT = 4; 

   private static final int TROPHY = 3;
   private static final int RANKING_TT = 1001;
   private static final int RANKING = 1000;
   private static final int RANKING2 = 1002;
   private static final int RANKING3 = 1003;
   private static final int RANKINGE = 1004;
   private static final int RANKING4 = 1005;
   private static final int VERERR = 1006;
   
   public static final int _SCENESTART = 7;
   
   /**
    * Slot positions inside iSys rather than mode values; for example iSys[_GAMEMODE] is iSys[4]
    * and iSys[_SCENESTART] is iSys[7].
    */
   private static final int _STAGE = 9;
   private static final int _SCORE = 36;
   private static final int _TENMETU = 37;
   private static final int _PLAYTIME = 69;
   private static final int _GAMELANK = 54;
   private static final int _SPEED = 52;
   private static final int _SCENEWAIT = 31;
   private static final int _MENUCUR = 83;
   private static final int _TORPHY = 16;
   private static final int _TITLE_MODE = 30;
   public static final int _GAMEMODE = 4;
   private static final int _DRAW_W = 2;
   private static final int _DRAW_H = 3;
   private static final int _LOADGRP = 10;
   private static final int _BCOLOR = 43;
   private static final int _SELCURSOL = 22;

   /**
    * Window kinds for window_Show, which chooses each kind's origin, its size in 8-pixel tiles and
    * its text.
    */
   private static final int WINDOW_MSG = 0;
   private static final int WINDOW_TITLE = 1;
   private static final int WINDOW_TORPHY = 2;
   private static final int WINDOW_GAMEOVER_SCORE = 3;
   private static final int WINDOW_RANKING = 4;
   private static final int WINDOW_HELP = 8;
   private static final int WINDOW_MENU = 9;
   private static final int WINDOW_NET = 17;
   
   /**
    * RGB triples picked by iSys[_BCOLOR]*3. There are 15 triples, so _BCOLOR has to stay within
    * 0..14. window_Show draws indices below 8 as a gradient and 8 or higher as a translucent fill.
    */
   private static int[] color = new int[]{64,64,64,	210,0,0,      0,0,210,
      0,210,0,      210,210,0,      0,210,210,
      210,0,210,      0,0,0,      64,64,64,
      210,0,0,      0,0,210,      0,210,0,
      210,210,0,      0,210,210,      32,0,32};
   private Thread mainLoop;
    private SurfaceHolder mholder;
   private int width, height;
   /**
    * Last touch position in surface pixels, or -1 once the finger lifts. Handlers set these back
    * to -1 when one tap must not act again on later frames.
    */
   private int Tx,Ty; // xPixel, yPixel
   /**
    * Selected grid column and row, -1 until a cell is tapped. Tables are read as [my][mx].
    */
   private int mx,my;

    /**
     * Time of the last help page turn. Page turns are refused until 500 ms have passed since it.
     */
    private long waittime;
    public Context _app;
   private String imei;
   /**
    * Solution counter; check2 resets it and check2_sub increments it once per complete grid found.
    */
   private int count;
   private long _Time2 = 0;
   private long _Time3;
   /**
    * Twenty scores read from scratchpad offsets 64 to 143, four bytes each. The ranking screen
    * lists entries 0-9 for RANKING and 10-19 for RANKING_TT.
    */
   private int[] hiscore = new int[20];
   private long starttime;
   private long nowtime;

   /**
    * N3 is the box side and N3*N3 the grid side (9); N0 and N1 serve as 0 and 1 throughout.
    */
   private static final int N0 = 0;
   private static final int N1 = 1;
   private static final int N3 = 3;
   private static final int NORMAL = 1;
   private static final int ABNORMAL = 0;
   /**
    * KEY_FREE, KEY_PUSH and KEY_HOLD match GetKey's results 0, 1 and 2, while the direction, fire
    * and soft-key constants are slot numbers in KeyFlag.
    */
   private static final int KEY_FREE = 0;
   static final int KEY_PUSH = 1;
   private static final int KEY_HOLD = 2;
   private static final int KEY_PULL = 3;
   private static final int KEY_UP = 1;
   private static final int KEY_DOWN = 2;
   private static final int KEY_LEFT = 3;
   private static final int KEY_RIGHT = 4;
   private static final int KEY_FIRE = 0;
   static final int KEY_SOFT1 = 21;
   private static final int OFF = 0;
   private static final int ON = 1;
   
    /**
     * Byte offsets in scratchpad for big-endian ints handled by set and get. Each value takes four
     * bytes, so the runs counter spans 56..59 and the twenty scores start at 64.
     */
    private static final int SAVE_TORPHY =52;
    private static final int SAVE_RUNCNT =56;
    private static final int SAVE_HISCORE1 =64;
   /**
    * Static, so the loaded bitmaps are shared by every Screen instance. Slot n is filled by
    * readGrp(n).
    */
   private static Bitmap[] Img = new Bitmap[50];
   /**
    * All drawing targets this 480x800 bitmap through g, and every layout number in the class is in
    * its coordinates.
    */
   private Bitmap offs;
   
   /**
    * Window sizes as {columns, rows} of 8-pixel frame tiles.
    */
   private static int Window_Msg[] = {30,8};
   private static int Window_Score[] = {12,11};
   private static int Window_Ranking[] = {18,23};
   private static int Window_Torphy[] = {20,13};
   private static int Window_Net[] = {9,3};
   private static int Window_Menu[] = {14,10};
   /**
    * Flattened cell indices (row*9+col) of the top-left corners of five 3x3 boxes: 0, 3 and 6 are
    * the top band, 27 is the middle-left box and 30 is the centre box. setb draws its removal
    * candidates from them.
    */
   private static int[] d1 = {0,3,6,27,30};
   private Canvas g;
   private String[] _res;
   private String sjis;
   /**
    * In-memory image of the save file. It is read whole at start-up and written whole by save.
    */
   private byte[] scratchpad = new byte[1024];
    /**
     * Recomputed in run after the mode handler has drawn, so a handler always sees the previous
     * frame's scale.
     */
    private float scalex;
    private float scaley;
   private Random r = new Random();
   private long cnttime;
   /**
    * Puzzle state, all indexed [row][col]. probTable holds the positive clue digits with 0 for
    * blanks, and ansTable keeps the generated board in which removed cells are negated. guessTable
    * holds player entries as -1..-9, with 0 meaning empty, and redTable flags cells that failed
    * the last check.
    */
   private int[][] probTable = new int[9][9];
   private int[][] ansTable = new int[9][9];
   private String g_res;
   private int[][] guessTable = new int[9][9];
   private boolean[][] redTable = new boolean[9][9];
   /**
    * run keeps looping while either mainLoop is non-null or this is true, so surfaceDestroyed
    * clears both to end the thread.
    */
   private boolean endf = true;
   private byte[] sjisbuf = new byte[8192];
   /**
    * Text lines from the raw resource, filled by readText. The help pages read entries from index
    * 16 on, and the trophy screen reads them from index 60 on.
    */
   private String[] sjist = new String[256];
   /**
    * Four lines shown by WINDOW_MSG. The constructor fills them with empty strings, so drawing
    * them never passes null to drawText.
    */
   private String[] MsgBoxStr = new String[5];
   /**
    * Bound to the looper of the thread that constructs the Screen. The loop thread posts view
    * visibility changes and dialogs through it instead of touching views directly.
    */
   private Handler mHandler = new Handler();
   public LinearLayout adView;
    /**
     * Four sound slots. PlayF[c] is 1 while player[c] is playing, and onCompletion sets it back to
     * 0.
     */
    private MediaPlayer[] player = new MediaPlayer[4];
   private int[] PlayF = new int[4];
    private Paint paint;
   
    /**
     * Sets up state before the surface exists: INIT mode, a 33 ms frame target, and the off-screen
     * canvas. It also loads Img[3] early, because Loop_Init draws Img[3] on every frame, including
     * the first one before its own loading starts.
     */
    public Screen(Context context, SurfaceView sv) {
      super(context);
      Log.d("DEBUG", "\u25a0screen");
      _app = context;
      iSys[_SPEED] = 33;
      iSys[_SCENESTART] = 0;
      iSys[_GAMEMODE] = INIT;
      for(int c=0;c<5;c++) {
         MsgBoxStr[c] = "";
      }
      mholder = getHolder();
      mholder.addCallback(this);
      // Set Desired Screen Size
      mholder.setFixedSize(getWidth(),getHeight());
        
        setFocusable(true);
      
      offs = null;
      offs = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
      g = new Canvas(offs);
      paint = new Paint();
      paint.setAntiAlias(true);
      paint.setTextSize(40);
      readGrp(3);
   }

   /**
    * A new loop thread is started each time the surface is created. endf is not set again here, so
    * a later thread keeps running only as long as mainLoop stays non-null.
    */
   public void surfaceCreated(SurfaceHolder holder) {
      Log.d("DEBUG", "\u25a0surfaceCreated");
      width = this.getWidth();
      height = this.getHeight();
       
      mainLoop = new Thread(this);
      mainLoop.start();

   }

   /**
    * Clearing mainLoop and endf lets run leave its loop after the current frame, and save then
    * writes the scratchpad out.
    */
   public void surfaceDestroyed(SurfaceHolder holder) {
      Log.d("DEBUG", "\u25a0surfaceDestroyed");
      mainLoop = null;
      endf = false;
      save();
   }

   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      Log.d("DEBUG", "\u25a0surfaceChanged");
      this.getWidth();
      this.getHeight();
   }
   /**
    * Only records the position: down and move update Tx/Ty, and up sets them to -1 so handlers see
    * no touch. Returning true keeps the move and up events arriving.
    */
   public boolean onTouchEvent(MotionEvent event) {
         event.getPointerCount();
         switch( event.getAction() ){
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_MOVE:
             Tx = (int)event.getX();
             Ty = (int)event.getY();
            break;
         case MotionEvent.ACTION_UP:
             Tx = -1;
             Ty = -1;
            break;
         }

         return true;
    
   }
   /**
    * Frame pacing: if less than iSys[_SPEED] (33 ms) has passed since the last frame began, the
    * thread sleeps in 40 ms steps. A quick frame therefore waits one full 40 ms sleep, while a
    * frame that already took 33 ms or more starts the next one at once.
    */
   public void run() {
      long time1 = System.currentTimeMillis();
      while(mainLoop != null || endf) {
         while(true) {
            long time2 = System.currentTimeMillis();
            if (time2 - time1 >= iSys[_SPEED])
               break;
            try {
               Thread.sleep(40);
            } catch (Exception e) {
            }
         }
         
         time1 = System.currentTimeMillis();

           
          // Any exception thrown anywhere in the frame is swallowed by the catch below, and the
          // loop simply goes on to the next frame.
          try {
              Canvas canvas = mholder.lockCanvas();

              // Clears the surface to black over the view size that Loop_Init stored. This happens
              // before the canvas is scaled, so the rectangle is in surface pixels; before
              // Loop_Init stores the size, _DRAW_W is 0 and the step is skipped.
              if(iSys[_DRAW_W]>0) {
                  setColor(canvas, 0, 0, 0);
                  fillRect(canvas, 0, 0, iSys[_DRAW_W], iSys[_DRAW_H]);
              }

              switch (iSys[_GAMEMODE]) {
                  case INIT: // Initialize Application
                      Loop_Init();
                      break;

                  case TITLE:
                  case TROPHY:
                  case RANKING:
                  case RANKING_TT:
                  case RANKING2:
                  case RANKING3:
                  case RANKINGE://通信エラー
                  case RANKING4://通信登録画面
                  case VERERR:
                      Loop_Title();
                      break;
                  case SELECT:
                      Loop_StageSelect();
                      break;
                  case HELP:
                      Loop_Help();
                      break;
                  case GAMEPLAY:
                  case GAMEPLAY2:
                  case GAMEPLAY3:
                  case GAMEMENU:
                  case MENU:
                  case CLEAR:
                  case GAMEOVER:
                  case TIMEOVER:
                      Loop_Game();
                      break;
              }

              // Stretches the 480x800 bitmap to fill the surface. For example, a 720x1280 surface
              // gives scalex 1.5 and scaley 1.6, and touch checks in the next frame use those same
              // factors.
              width = getWidth();
              height = getHeight();
              scalex = (float)width/480;
              scaley = (float)height/800;
              canvas.scale(scalex, scaley);
              // The filter sets the anti-alias and bitmap-filter flags on every draw, which
              // smooths the stretched copy.
              canvas.setDrawFilter(new PaintFlagsDrawFilter( 0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG ));
              canvas.drawBitmap(offs, 0, 0, null);

              // Copies the key state after the handler has run, so next frame's GetKey can tell a
              // new press (1) from a held one (2).
              for(int c=0;c<500;c++) {
                  KeyFlagOld[c] = KeyFlag[c];
              }
              mholder.unlockCanvasAndPost(canvas);
          }catch(Exception e) {
          }
      }
   }
   
   /**
    * Each call draws Img[3] in the centre and loads the image numbered iSys[_LOADGRP]. Numbers 0
    * to 5 are loaded over six frames. After number 5 it restores the save file, score and trophy
    * data, counts this run, loads the text lines and moves to TITLE.
    */
   private void Loop_Init() {
      setColor(g,255,255,255);
      fillRect(g,0,0,480,800);
      drawImage(g,Img[3],240-Img[3].getWidth()/2,400-Img[3].getHeight()/2);
      if(iSys[_SCENESTART]==N0) {
         iSys[_DRAW_W] = getWidth();
         iSys[_DRAW_H] = getHeight();
          readGrp(iSys[_LOADGRP]);
         iSys[_LOADGRP]++;
         if(iSys[_LOADGRP]>5) {
            try {
               // If the file is missing, as on a first run, the exception is only logged and the
               // scratchpad keeps its zeros, so every score and counter reads 0.
               FileInputStream file = getContext().openFileInput("save_suudoku.bin");
               BufferedInputStream in = new BufferedInputStream(file);
               in.read(scratchpad);
               in.close();
               System.gc();
               file.close();
            } catch (Exception e) {
            e.printStackTrace();
            }
            for(int c=0;c<20;c++) {
               hiscore[c] = get(SAVE_HISCORE1+c*4);
            }
            iSys[_TORPHY] = get(SAVE_TORPHY);
            // The count read here is the number of earlier runs. Bits 10 to 13 of _TORPHY are set
            // at 5, 10, 20 and 50 earlier runs; for example, a count of 12 sets 0x400 and 0x800.
            int runcnt = get(SAVE_RUNCNT);
            set(SAVE_RUNCNT, runcnt+1);
            if(runcnt>=5) {
               iSys[_TORPHY] |= 0x400;
            }
            if(runcnt>=10) {
               iSys[_TORPHY] |= 0x800;
            }
            if(runcnt>=20) {
               iSys[_TORPHY] |= 0x1000;
            }
            if(runcnt>=50) {
               iSys[_TORPHY] |= 0x2000;
            }
            set(SAVE_TORPHY, iSys[_TORPHY]);
            readText(sjist,"t.txt");
            
            iSys[_GAMEMODE] = TITLE;
            iSys[_SCENESTART] = N0;
         }
      }
   }

   /**
    * Shows one of three help pages, with the page number in _SELCURSOL clamped to 0..2. The two
    * touch buttons at y 456-520 turn the page, each turn gated by 500 ms since waittime, and an
    * arrow is drawn only when the page can still move that way.
    */
   private void Loop_Help() {
      window_Show(g,WINDOW_HELP);
      if (Tx > 176 * scalex && Ty > 456 * scaley && Tx < 240 * scalex
              && Ty < 520 * scaley && waittime + 500 < System.currentTimeMillis()) {
         waittime = System.currentTimeMillis();
         iSys[_SELCURSOL]--;
         if (iSys[_SELCURSOL] < N0)
            iSys[_SELCURSOL] = N0;
      }
      if (Tx > 256 * scalex && Ty > 456 * scaley && Tx < 320 * scalex
              && Ty < 520 * scaley && waittime + 500 < System.currentTimeMillis()) {
         waittime = System.currentTimeMillis();
         iSys[_SELCURSOL]++;
         if (iSys[_SELCURSOL] > ON + 1)
            iSys[_SELCURSOL] = ON + 1;
      }
      if (iSys[_SELCURSOL] > 0) {
         GrPtn(g, 1, ON + 31, ON + 31, 32 * 6, 59 * 8, 48);
      }
      if (iSys[_SELCURSOL] < ON + 1) {
         GrPtn(g, 1, ON + 31, ON + 31, 32 * 8 + 16, 59 * 8, 46);
      }
      paint.setTextSize(24);
      // Integer addition happens before string joining, so page 0 shows "1/3".
      XCenterString(g, 61 * 8, iSys[_SELCURSOL] + ON + "/" + (ON + 2));
      for (int c = 0; c < 8 - 2; c++) {
         // Six lines per page, 32 pixels apart, taken from sjist starting at 16 + page*6; page 1
         // shows entries 22 to 27.
         XCenterString(g, c * 32 + 224, sjist[iSys[_SELCURSOL] * (8 - 2) + 16 + c]);
      }
      paint.setTextSize(40);
   }

   /**
    * Serves the title, trophy and ranking modes over one shared background. When _SCENESTART is 0,
    * on the first frame after entering, it resets per-game slots, copies the trophy bits into the
    * scratchpad, saves, and marks the scene as started. Each mode then has its own branch below.
    */
   private void Loop_Title() {
          setColor(g, 255, 255, 255);
          fillRect(g, 0, 0, 480, 800);
          drawImage(g, Img[1], 24, 48, 0, 288, 432, 144);
      
      if(iSys[_SCENESTART]==N0) {
         iSys[_PLAYTIME] = N0;
         iSys[_SCORE] = N0;
         iSys[_STAGE] = N0;
         iSys[_TITLE_MODE] = N0;
         iSys[_MENUCUR] = N0;
         iSys[_SELCURSOL] = N0;
         iSys[_TITLE_MODE] = N0;
         System.gc();
         set(SAVE_TORPHY, iSys[_TORPHY]);
         save();
         iSys[_SCENESTART] = NORMAL;
      }
      // Error screen; it stays until the fire key is pushed and then returns to the local ranking.
      if(iSys[_GAMEMODE]==RANKINGE) {
         setColor(g, 0,0,0);
          fillRect(g, 0, 0, offs.getWidth(), offs.getHeight());
         XCenterString(g, 14*8, "通信エラーです");
         if(GetKey(KEY_FIRE)==NORMAL) {
            iSys[_GAMEMODE] = RANKING;
         }
      } else if(iSys[_GAMEMODE]==RANKING2 || iSys[_GAMEMODE]==RANKING3) {
         // RANKING2 draws the progress window for one frame and then switches to RANKING3, so that
         // window is on screen before the blocking request runs on the next frame.
         window_Show(g, WINDOW_NET);
         if(iSys[_GAMEMODE]==RANKING2) {
            iSys[_GAMEMODE] = RANKING3;
         } else {
            try {
                byte[] w = new byte[1024];
                String ver = "0";
                // The query carries the top score of each mode, hiscore[0] and hiscore[10], along
                // with the imei field.
                String _url = domain+"game/ranking_s2.php?db=kurukuru&GUID=ON&v="+ver+"&s="+hiscore[0*ON]+"&s2="+hiscore[10*ON]+"&imei="+imei;
                URL url = new URL(_url);
                HttpURLConnection hc = (HttpURLConnection)url.openConnection();
                hc.setRequestMethod("GET");
                hc.connect();
                InputStream in = hc.getInputStream();	
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                while(true) {
                    int size = in.read(w);
                    if (size <=0)break;
                    out.write(w,0,size);
                }
                out.close();
                in.close();
                hc.disconnect();
                // The reply is split on commas. A reply with fewer than three fields, or any
                // exception, selects RANKINGE.
                String res = new String(out.toByteArray());
                _res = split(res,",");
                if (_res == null || _res.length < 3) {
                    iSys[_GAMEMODE] = RANKINGE;
                    return;
                }
            } catch (Exception e) {
                iSys[_GAMEMODE] = RANKINGE;
                return;
            }
            iSys[_GAMEMODE] = RANKING4;
            // A completed exchange sets bit 0x2000 of _TORPHY, the same bit the run counter grants
            // at 50 runs.
            iSys[_TORPHY] = iSys[_TORPHY] | 0x2000;
         }
      } else if(iSys[_GAMEMODE]==RANKING4) {
         // A reply whose field 2 is "0" shows a two-entry menu, with _MENUCUR wrapping between 0
         // and 1. Any other reply shows the rank lines in the else branch.
         window_Show(g, WINDOW_TORPHY);
         if(_res[2].equals(N0+"")) {//登録ユーザじゃない
            XCenterString(g, 80, "ﾕｰｻﾞｰ登録がまだです。");
            XCenterString(g, 96, "ﾗﾝｷﾝｸﾞに参加するには");
            XCenterString(g, 112, "ﾕｰｻﾞｰ登録が必要です");
            XCenterString(g, 128, "登録する");
            XCenterString(g, 144, "ﾀｲﾄﾙに戻る");
            // _TENMETU cycles through 0 to 4, moving the cursor sprite right by up to 4 pixels so
            // it appears to shake.
            GrPtn(g, 4, 8, 8, iSys[_TENMETU]+64+80, iSys[_MENUCUR]*16+130, 8);
            iSys[_TENMETU]++;
            if(iSys[_TENMETU]>=5) {
               iSys[_TENMETU] = N0;
            }
            if(GetKey(KEY_SOFT1) == N1) {
                iSys[_SCENESTART] = N0;
               iSys[_MENUCUR] = N0;
               iSys[_GAMEMODE] = TITLE;
            } else if(GetKey(KEY_UP) == N1) {
               iSys[_MENUCUR]--;
               if(iSys[_MENUCUR]<0) {
                  iSys[_MENUCUR] = N1;
               }
            } else if(GetKey(KEY_DOWN) == N1) {
               iSys[_MENUCUR]++;
               if(iSys[_MENUCUR]>N1) {
                  iSys[_MENUCUR] = N0;
               }
            } else if(GetKey(KEY_FIRE) == N1) {
               if(iSys[_MENUCUR]== N0) {//ユーザ登録
                  try {
                      // The dialog is built on the handler's thread, and the button's request also
                      // runs there. A reply starting with '0' goes back to RANKING2 to repeat the
                      // ranking exchange, and any other first character returns to the title. An
                      // empty reply throws at charAt and, like any failure, lands in RANKINGE.
                      mHandler.post(new Runnable() {
                          public void run() {
                              final EditText editText = new EditText(_app);
                              AlertDialog.Builder ad = new AlertDialog.Builder(_app);
                              ad.setTitle("名前が登録されていません");
                              ad.setView(editText);
                              ad.setMessage("ﾗﾝｷﾝｸﾞに登録する名前を入力してください");
                              ad.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int whichButton) {
                                      try {
                                          byte[] w = new byte[1024];
                                          String _url = domain+"game/game/include/setuser.php?uid="+imei+"&mode=add&ssID="+URLEncoder.encode(editText.getText().toString(), "UTF-8");
                                          URL url = new URL(_url);
                                          HttpURLConnection hc = (HttpURLConnection)url.openConnection();
                                          hc.setRequestMethod("GET");
                                          hc.connect();
                                          InputStream in = hc.getInputStream();
                                          ByteArrayOutputStream out = new ByteArrayOutputStream();
                                          while(true) {
                                              int size = in.read(w);
                                              if (size <=0)break;
                                              out.write(w,0,size);
                                          }
                                          out.close();
                                          in.close();
                                          hc.disconnect();
                                          String _res = new String(out.toByteArray());
                                          g_res = _res;
                                          if (g_res.charAt(0)=='0') {
                                              iSys[_GAMEMODE] = RANKING2;
                                          } else {
                                              iSys[_TITLE_MODE] = N0;
                                              iSys[_SCENESTART] = N0;
                                              iSys[_MENUCUR] = N0;
                                              iSys[_GAMEMODE] = TITLE;
                                          }
                                      } catch (Exception e) {
                                          iSys[_GAMEMODE] = RANKINGE;
                                      }
                                  }
                              });
                              ad.setNegativeButton("いいえ", null);
                              ad.show();
                          }
                      });
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              } else {//タイトルに戻る
                  iSys[_SCENESTART] = N0;
                  iSys[_MENUCUR] = N0;
                  iSys[_GAMEMODE] = TITLE;
              }
            }
         } else {
            try{
               // Fields 4 and 3 of the reply fill the two result lines. If the reply is too short,
               // the index error is swallowed and the lines are not drawn.
               XCenterString(g, 96, "あなたは"+_res[4]+"人中");
               XCenterString(g, 96+16, _res[3]+"位です");
               XCenterString(g, 96+32+16, "決定ｷｰでﾀｲﾄﾙに戻ります");
            } catch (Exception e) {}
            if(GetKey(KEY_SOFT1) == N1 || GetKey(KEY_FIRE) == N1) {
               iSys[_SCENESTART] = N0;
               iSys[_MENUCUR] = N0;
               iSys[_GAMEMODE] = TITLE;
            }
         }
      } else if(iSys[_GAMEMODE]==RANKING || iSys[_GAMEMODE]==RANKING_TT) {
         // Lists ten local scores, right-aligned by XCStringR: hiscore 0-9 in RANKING and 10-19 in
         // RANKING_TT. Both left and right toggle between the two modes, and the soft key returns
         // to the title.
         window_Show(g, WINDOW_RANKING);
         if(iSys[_GAMEMODE]==RANKING) {
            XCenterString(g, 16, "チャレンジモード");
         } else {
            XCenterString(g, 16, "タイムトライアルモード");
         }
         GrPtn(g, 4, 8, 8, 136, 120, 17);
         GrPtn(g, 4, 8, 8, 256, 120, 18);
         XCenterString(g, 154, "Android版は作成中", 0x80,0x80,0x80);
         XCenterString(g, 170, "ランキング確認");
         for(int c=0;c<10;c++) {
            XCStringR(g, 88, c*12+32, ""+(c+N1));
               if(iSys[_GAMEMODE]==RANKING) {
                  XCStringR(g, 160, c*12+32, ""+hiscore[c]);
               } else {
                  XCStringR(g, 160, c*12+32, ""+hiscore[c+10]);
               }
         }
      if(GetKey(KEY_SOFT1)==N1) {
         iSys[_MENUCUR] = N0;
         iSys[_SCENESTART] = N0;
         iSys[_GAMEMODE] = TITLE;
      } else if(GetKey(KEY_UP)==N1) {
         iSys[_MENUCUR]--;
         if(iSys[_MENUCUR]<N0) {
            iSys[_MENUCUR] = N1;
         }
      } else if(GetKey(KEY_DOWN)==N1) {
         iSys[_MENUCUR]++;
         if(iSys[_MENUCUR]>N1) {
            iSys[_MENUCUR] = N0;
         }
      } else if(GetKey(KEY_LEFT)==N1) {
         if(iSys[_GAMEMODE]==RANKING) {
            iSys[_GAMEMODE] = RANKING_TT;
         } else {
            iSys[_GAMEMODE] = RANKING;
         }
      } else if(GetKey(KEY_RIGHT)==N1) {
         if(iSys[_GAMEMODE]==RANKING) {
            iSys[_GAMEMODE] = RANKING_TT;
         } else {
            iSys[_GAMEMODE] = RANKING;
         }
      }
         iSys[_TENMETU]++;
         if(iSys[_TENMETU]>=5) {
            iSys[_TENMETU] = N0;
         }
      }
      else if(iSys[_GAMEMODE]==TROPHY) {
         // Trophy view: 15 icons in a 5x3 grid. The frame icon (34) is drawn for every slot, and
         // the earned icon (35) is drawn over it when bit c of _TORPHY is set. The cursor slot
         // gets a white box behind it, and three text lines from sjist at 60 + 3*cursor describe
         // the selected slot.
         window_Show(g, WINDOW_TORPHY);
         window_Show(g, WINDOW_MSG);
         for(int c=0;c<15;c++) {
            setColor(g, 255,255,255);
            if(c==iSys[_MENUCUR]) {
                // Cursor box position: column cur%5 at 24-pixel steps from x 60, and row cur/5 at
                // 28-pixel steps from y 38.
                fillRect(g, iSys[_MENUCUR]%5*24+60, iSys[_MENUCUR]/5*28+78-40, 24, 24);
            }
            GrPtn(g,0,20,20,
                c%5*24+62,
                c/5*28+80-40,
                34);
            if((iSys[_TORPHY]>>c & 1)!=0) {
               GrPtn(g,0,20,20,
                  c%5*24+62,
                  c/5*28+80-40,
                  35);
            }
         }
         XCenterString(g, 144, sjist[60+3*iSys[_MENUCUR]]);
         PutStr(g, 8, 160, sjist[60+3*iSys[_MENUCUR]+1]);
         PutStr(g, 8, 176, sjist[60+3*iSys[_MENUCUR]+2]);
         if(GetKey(KEY_SOFT1)==N1) {//戻る
                iSys[_SCENESTART] = N0;
            iSys[_GAMEMODE] = TITLE;
         }
         if(GetKey(KEY_UP)==N1) {
            // Up and down move by a whole row and wrap within the same column; for example, cursor
            // 2 moved up becomes -3 + 15 = 12, the bottom row.
            iSys[_MENUCUR] -= 5;
            if(iSys[_MENUCUR]<N0) {
               iSys[_MENUCUR] += 15;
            }
         }
         if(GetKey(KEY_DOWN)==N1) {
            iSys[_MENUCUR] += 5;
            if(iSys[_MENUCUR]>=15) {
               iSys[_MENUCUR] -= 15;
            }
         }
         if(GetKey(KEY_LEFT)==N1) {
            iSys[_MENUCUR]--;
            if(iSys[_MENUCUR]<N0) {
               iSys[_MENUCUR] = 14;
            }
         }
         if(GetKey(KEY_RIGHT)==N1) {
            iSys[_MENUCUR]++;
            if(iSys[_MENUCUR]>14) {
               iSys[_MENUCUR] = N0;
            }
         }
      } else if(iSys[_SCENESTART]==NORMAL) {
         
         // Title menu, driven by touch bands inside x 120-360: y 224-296 starts a new game, y
         // 296-368 opens help, and y 368-480 opens the view intent. Any touch at y 480-552,
         // whatever its x, finishes the activity.
         window_Show(g, WINDOW_TITLE);
            
         if(Tx>120* scalex&& Ty>224* scaley&&Tx<360* scalex&&Ty<296* scaley) {
            iSys[_TITLE_MODE] = N0;
            iSys[_SCENESTART] = N0;
            iSys[_GAMEMODE] = SELECT;
              // The ad view may only be changed on its own thread, so the change is posted rather
              // than done on the loop thread.
              mHandler.post(new Runnable() {
                  public void run() {
                      adView.setVisibility(View.INVISIBLE);
                  }
              });
         }
         if(Tx>120* scalex&& Ty>296* scaley&&Tx<360* scalex&&Ty<368* scaley) {
            // Starts help's 500 ms page-turn gate at the moment of entry.
            waittime = System.currentTimeMillis();
            iSys[_SCENESTART] = N0;
            iSys[_GAMEMODE] = HELP;
         }
         if(Tx>120* scalex&& Ty>368* scaley&&Tx<(360)* scalex&&Ty<480* scaley) {
             try {
                 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"sample-publisher\""));
                 Activity activity = (Activity) getContext();
                 activity.startActivity(i);
                 // Clears the touch so a finger held on the button does not start the activity
                 // again on the following frames, until the next move event.
                 Tx = -1;
                 Ty = -1;

             } catch (Exception e) {
             }
         }
         if(Tx>0 &&Ty>480* scaley &&Ty<(552)* scaley) {
             Activity activity = (Activity) _app;
            activity.finish();
         }

      }
   } 

   /**
    * Draws six level bars from Img[5], each a 480x60 tile, with the selected level's highlighted
    * tile (index level + 6) over its bar and the start tile (12) at y 644. Touches inside x
    * 160-320 pick a level by 80-pixel band, and the band from y 644 to 724 starts the game at the
    * picked level.
    */
   private void Loop_StageSelect() {
      setColor(g, 255,255,255);
      fillRect(g, 0,0,480,800);
      XCenterString(g, 80, "Choose level of difficulty", 0, 0, 255);
      for(int c=0;c<8-2;c++) {
         GrPtn(g,5,480,60,
            0,c*80+144,
            c);
      }
      GrPtn(g,5,480,60,
         0,iSys[_SELCURSOL]*80+144,
         iSys[_SELCURSOL]+8-2);
      GrPtn(g,5,480,60,
         0,644, 12);
      if(Tx>160 * scalex&&Tx<320 * scalex) {
         if(Ty>168 * scaley&&Ty<248 * scaley) {
             iSys[_SELCURSOL] = 0;
         }
      }
      if(Tx>160 * scalex&&Tx<320 * scalex) {
         if(Ty>248 * scaley&&Ty<328 * scaley) {
             iSys[_SELCURSOL] = 1;
         }
      }
      if(Tx>160 * scalex&&Tx<320 * scalex) {
         if(Ty>328 * scaley&&Ty<408 * scaley) {
             iSys[_SELCURSOL] = 2;
         }
      }
      if(Tx>160 * scalex&&Tx<320 * scalex) {
         if(Ty>408 * scaley&&Ty<488 * scaley) {
             iSys[_SELCURSOL] = 3;
         }
      }
      if(Tx>160 * scalex&&Tx<320 * scalex) {
         if(Ty>488 * scaley&&Ty<568 * scaley) {
             iSys[_SELCURSOL] = 4;
         }
      }
      if(Tx>160 * scalex&&Tx<320 * scalex) {
         if(Ty>568 * scaley&&Ty<648 * scaley) {
             iSys[_SELCURSOL] = 5;
         }
      }
      if(Tx>160 * scalex&&Tx<320 * scalex) {
         if(Ty>644 * scaley&&Ty<724 * scaley) {
            iSys[_GAMELANK] = iSys[_SELCURSOL];
            // ABNORMAL is 0, which makes Loop_Game build a new puzzle on its first frame.
            iSys[_SCENESTART] = ABNORMAL;
            iSys[_GAMEMODE] = GAMEPLAY;
         }
      }
   }

   /**
    * On a fresh scene it generates a puzzle with exactly 55 - 5*level clues, repeating getb and
    * setb until setb reports that count. It then copies the positive cells into probTable, clears
    * guesses, and keeps the raw board in ansTable. After that it handles cell and digit taps in
    * GAMEPLAY, draws the grid and highlights, and runs the CLEAR banner.
    */
   private synchronized void Loop_Game() {
       int[][] board = new int[9][9];
      drawImage(g,Img[2],0,0);
         try {
        if(iSys[_SCENESTART]==N0) {
          getb(board);
          
          // Levels 0 to 5 ask for 55, 50, 45, 40, 35 and 30 clues. setb can stop short when its 40
          // candidate pairs run out, which is why the loop retries with a new grid.
          int nn = setb(board, 55-iSys[_GAMELANK]*5);
          while(nn!=55-iSys[_GAMELANK]*5) {
              getb(board);
              nn = setb(board, 55-iSys[_GAMELANK]*5);
          }

          for(int c=0;c<N3*N3;c++) {
              for(int d=0;d<N3*N3;d++) {
                  probTable[c][d] = 0;
                  guessTable[c][d] = 0;
                  if(board[c][d]>0) {
                      probTable[c][d] = board[c][d];
                  }
                  ansTable[c][d] = board[c][d];
              }
          }
          mx = -1;
          my = -1;
          starttime = System.currentTimeMillis();
            iSys[_SCENESTART] = NORMAL;
        }
        if(iSys[_GAMEMODE]==GAMEPLAY) {
            // Cells are 51 pixels wide, starting at (12, 6). For example, Tx 120 at scale 1 gives
            // (120 - 12) / 51 = 2, which is column 2; the right edge at 468 still maps to column
            // 8.
            if(Tx>12 * scalex&&Ty>6 * scaley&&
               Tx<=468 * scalex&&Ty<=462 * scaley) {
               mx = (int)((Tx-12* scalex)/(51* scalex));
               my = (int)((Ty-6* scaley)/(51* scaley));
            }
            if(mx>=0&&my>=0) {
            // Digit pad of 91x68 keys: columns at x 102, 195 and 288, rows at y 501, 571 and 641,
            // for digits 1 to 9 in reading order. Each key writes the negated digit into a
            // non-clue selected cell and runs check, and a full valid board moves to CLEAR with a
            // 30-frame wait.
            if(Tx>102 * scalex&&Ty>501 * scaley&&Tx<=193 * scalex&&Ty<=569 * scaley) {
               if(probTable[my][mx]==N0) {//自由に書き込めるか
                  guessTable[my][mx] = -1;
                  if(check() == N1) {
                     iSys[_GAMEMODE] = CLEAR;
                     iSys[_SCENEWAIT] = 30;
                  }
               }
            }
            if(Tx>195 * scalex&&Ty>501 * scaley&&Tx<=286 * scalex&&Ty<=569 * scaley) {
               if(probTable[my][mx]==N0) {
                  guessTable[my][mx] = -2;
                  if(check() == N1) {
                     iSys[_GAMEMODE] = CLEAR;
                     iSys[_SCENEWAIT] = 30;
                  }
               }
            }
            if(Tx>288 * scalex&&Ty>501 * scaley&&Tx<=379 * scalex&&Ty<=569 * scaley) {
               if(probTable[my][mx]==N0) {
                  guessTable[my][mx] = -3;
                  if(check() == N1) {
                     iSys[_GAMEMODE] = CLEAR;
                     iSys[_SCENEWAIT] = 30;
                  }
               }
            }
            if(Tx>102 * scalex&&Ty>571 * scaley&&Tx<=193 * scalex&&Ty<=639 * scaley) {
               if(probTable[my][mx]==N0) {
                  guessTable[my][mx] = -4;
                  if(check() == N1) {
                     iSys[_GAMEMODE] = CLEAR;
                     iSys[_SCENEWAIT] = 30;
                  }
               }
            }
            if(Tx>195 * scalex&&Ty>571 * scaley&&Tx<=286 * scalex&&Ty<=639 * scaley) {
               if(probTable[my][mx]==N0) {
                  guessTable[my][mx] = -5;
                  if(check() == N1) {
                     iSys[_GAMEMODE] = CLEAR;
                     iSys[_SCENEWAIT] = 30;
                  }
               }
            }
            if(Tx>288 * scalex&&Ty>571 * scaley&&Tx<=379 * scalex&&Ty<=639 * scaley) {
               if(probTable[my][mx]==N0) {
                  guessTable[my][mx] = -6;
                  if(check() == N1) {
                     iSys[_GAMEMODE] = CLEAR;
                     iSys[_SCENEWAIT] = 30;
                  }
               }
            }
            if(Tx>102 * scalex&&Ty>641 * scaley&&Tx<=193 * scalex&&Ty<=709 * scaley) {
               if(probTable[my][mx]==N0) {
                  guessTable[my][mx] = -7;
                  if(check() == N1) {
                     iSys[_GAMEMODE] = CLEAR;
                     iSys[_SCENEWAIT] = 30;
                  }
               }
            }
            if(Tx>195 * scalex&&Ty>641 * scaley&&Tx<=286 * scalex&&Ty<=709 * scaley) {
               if(probTable[my][mx]==N0) {
                  guessTable[my][mx] = -8;
                  if(check() == N1) {
                     iSys[_GAMEMODE] = CLEAR;
                     iSys[_SCENEWAIT] = 30;
                  }
               }
            }
            if(Tx>288 * scalex&&Ty>641 * scaley&&Tx<=379 * scalex&&Ty<=709 * scaley) {
               if(probTable[my][mx]==N0) {
                  guessTable[my][mx] = -9;
                  if(check() == N1) {
                     iSys[_GAMEMODE] = CLEAR;
                     iSys[_SCENEWAIT] = 30;
                  }
               }
            }
            // The key at x 381 on the bottom row erases the selected cell's guess. Clue cells are
            // left alone, as for the digit keys.
            if(Tx>381 * scalex&&Ty>641 * scaley&&Tx<=472 * scalex&&Ty<=709 * scaley) {
               if(probTable[my][mx]==N0) {
                  guessTable[my][mx] = N0;
               }
            }
            }
                //タイム表示
            nowtime = System.currentTimeMillis();
            // Elapsed time is cnttime plus the time since starttime, split into minutes and
            // seconds. For example, 754000 ms gives t1 = 12 and t2 = 34, shown as "12:34".
            long t1 = (cnttime+(nowtime-starttime))/60000;
            long t2 = (cnttime+(nowtime-starttime))%60000/1000;
            paint.setTextSize(24);
            PutStr(g,12,484,""+t1/10+t1%10+":"+t2/10+t2%10);
            paint.setTextSize(40);
        }
        // Cells after the first and second box boundaries move 1 and 2 pixels up or left, so the
        // column 6 cell is drawn at x 6*51 + 12 - 2 = 316.
        for(int y=0; y<9; y++) {
           for(int x=0; x<9; x++) {
              int px = x*51+12;
              int py = y*51+6;
              if (x >= 3) {px--;}
              if (x >= 6) {px--;}
              if (y >= 3) {py--;}
              if (y >= 6) {py--;}
               if(mx>=0&&my>=0) {
                   // h is 1 when the selected cell is a clue, 2 when it holds a guess, and 0 when
                   // it is empty, in which case nothing is tinted. Every cell whose clue or guess
                   // has the same absolute digit as the selection is tinted red.
                   int h = 0;
                   if (probTable[my][mx] != 0) {
                       h = 1;
                   }
                   if (guessTable[my][mx] != 0) {
                       h = 2;
                   }
                   if ((h == 1 && (Math.abs(probTable[y][x]) == Math.abs(probTable[my][mx]) ||
                           Math.abs(guessTable[y][x]) == Math.abs(probTable[my][mx]))) || (h == 2 && (Math.abs(probTable[y][x]) == Math.abs(guessTable[my][mx]) ||
                           Math.abs(guessTable[y][x]) == Math.abs(guessTable[my][mx])))) {
                       paint.setColor(Color.argb(128, 200, 0, 0));
                       fillRect(g, px, py, 51, 51);
                   }
               }
              // Clue digits use Img[1] tiles 0-8 and guesses use tiles 10-18, where |guess| + 9
              // turns -4 into tile 13.
              if(probTable[y][x]>N0) {
                 GrPtn(g,1,48,48,
                    px,py,
                    probTable[y][x]-1);
              }
              
              if(guessTable[y][x]!=N0) {
                 GrPtn(g,1,48,48,
                    px,py,
                    Math.abs(guessTable[y][x])+9);
              }
           }
        }
         if(mx>=0&&my>=0) {
             // The blue selection overlay is drawn after the digits, so it tints the selected
             // digit as well.
             paint.setColor(Color.argb(128, 0,128,255));
             int px = mx * 51 + 12;
             int py = my * 51 + 6;
             if (mx >= 3) {
                 px--;
             }
             if (mx >= 6) {
                 px--;
             }
             if (my >= 3) {
                 py--;
             }
             if (my >= 6) {
                 py--;
             }
             fillRect(g, px, py, 51, 51);
         }
            // nowtime is only updated in GAMEPLAY, so the play time shown here stays at the moment
            // the board was completed. A tap returns to the title only after _SCENEWAIT has
            // counted 30 frames down to 0, and the ad view is made visible again through the
            // handler.
            if(iSys[_GAMEMODE]==CLEAR) {
               drawImage(g, Img[1], 24, 160, 0, 144, 432, 128);
               setColor(g, 219,186,254);
                fillRect(g, 0, 496, 480, 221);
                XCenterString(g, 520,"画面をタップすると");
               XCenterString(g, 580,"タイトルに戻ります");
               long t1 = (cnttime+(nowtime-starttime))/60000;
               long t2 = (cnttime+(nowtime-starttime))%60000/1000;
               XCenterString(g, 640,"Play Time:"+t1/10+t1%10+":"+t2/10+t2%10);
                   if (Tx > 0 && Ty > 0 && iSys[_SCENEWAIT] == 0) {
                       Tx = -1;
                       Ty = -1;
                       iSys[_SCENESTART] = N0;
                       iSys[_GAMEMODE] = TITLE;
                       mHandler.post(new Runnable() {
                           public void run() {
                               adView.setVisibility(View.VISIBLE);
                           }
                       });
               }
               if(iSys[_SCENEWAIT]>N0) {iSys[_SCENEWAIT]--;}
            }
      } catch (Exception e) {
         e.printStackTrace();
      } 

       // The soft key leaves the game for level selection from any game mode. Its flag is cleared
       // so that the next screen does not also act on the same press.
       if(GetKey(KEY_SOFT1)!=ABNORMAL) {
           iSys[_SCENESTART] = N0;
           iSys[_GAMEMODE] = SELECT;
           KeyFlag[KEY_SOFT1] = 0;
       }
   }

    /**
     * Picks an origin and a tile size for the given mode and fills the background, then draws the
     * mode's text and finally the frame from Img[0] tiles 180-187. A mode missing from the switch
     * keeps size 0, so its fill is skipped or degenerate and the frame is skipped. ONEX and ONEY
     * are 1, so the outer loops run once.
     */
    private void window_Show(Canvas g, int mode)
   {
        //ウィンドウタイプ
       int px = 0;
       int py = 0;
       int WinX = 0;
       int WinY = 0;
      switch(mode) {
         case WINDOW_MSG:
            px = 0 ;
            py = 136;
            WinX = Window_Msg[0];
            WinY = Window_Msg[1];
            break;
         case WINDOW_TITLE:
            px = 120;
            py = 224;
            WinX = 30;
            WinY = 36;
            break;
          case WINDOW_RANKING:
              px = 48;
              py = 8;
              WinX = Window_Ranking[0];
              WinY = Window_Ranking[1];
              break;
          case WINDOW_TORPHY:
              px = 120 - Window_Torphy[0] * 8 / 2;
              py = 80 - Window_Torphy[1] * 8 / 2;
              WinX = Window_Torphy[0];
              WinY = Window_Torphy[1];
              break;
         case WINDOW_GAMEOVER_SCORE:
            px = 120-Window_Score[0]*8/2;
            py = 120-Window_Score[1]*8/2;
            WinX = Window_Score[0];
            WinY = Window_Score[1];
            break;
          case WINDOW_HELP:
              px = 0;
              py = 192;
              WinX = 60;
              WinY = 40;
              break;
          case WINDOW_MENU:
              px = 64;
              py = 96;
              WinX = Window_Menu[0];
              WinY = Window_Menu[1];
              break;
          case WINDOW_NET:
              px = 120 - Window_Net[0] * 4;
              py = 120 - Window_Net[1] * 4;
              WinX = Window_Net[0];
              WinY = Window_Net[1];
              break;
      }
       int ONEX = 1;
       int ONEY = 1;
      for(int c=0;c<ONEY;c++)	{
         for(int d=0;d<ONEX;d++) {
             // Background indices 8 and above get a translucent fill, drawn 80 pixels to the right
             // of the window origin.
             if (iSys[_BCOLOR] >= 8) {
                 setColor(g, color[iSys[_BCOLOR] * 3], color[iSys[_BCOLOR] * 3 + 1], color[iSys[_BCOLOR] * 3 + 2], 128);
                 fillRect(g, px + 2 + 80, c * WinY * 8 + py + 2, WinX * 8 - 4, WinY * 8 - 4);
                 fillRect(g, px + 2 + 80, c * WinY * 8 + py + 2, WinX * 8 - 4, WinY * 8 - 4);
             } else {
                 // vertical gradient, two pixels per step
                 for(int aa=0;aa<WinY * 8 - 4;aa+=2) {
                     // Each channel is scaled by aa/(height-2) using integer math times 1000, so
                     // the top row is black. For example, WinY 8 gives a height of 60 and a
                     // divisor of 58; at aa = 29 the factor is 500, so a channel of 210 becomes
                     // 105.
                     setColor(g, aa*1000/(WinY * 8 - 6) * color[iSys[_BCOLOR] * 3]/1000, aa*1000/(WinY * 8 - 6) * color[iSys[_BCOLOR] * 3+1]/1000, aa*1000/(WinY * 8 - 6) * color[iSys[_BCOLOR] * 3+2]/1000);
                  fillRect(g, px + 2, c * WinY * 8 + py + 2 + aa, WinX * 8 - 4, 2);
                  }
             }
         }
      }
      switch(mode) {
         case WINDOW_MSG:
             PutStr(g, px + 6, py + 8 + 0, MsgBoxStr[0]);
             PutStr(g, px + 6, py + 8 + 16, MsgBoxStr[1]);
             PutStr(g, px + 6, py + 8 + 32, MsgBoxStr[2]);
             PutStr(g, px + 6, py + 8 + 48, MsgBoxStr[3]);
            break;
          case WINDOW_TITLE:
             if (iSys[_TITLE_MODE] == N0) {
                 XCenterString(g, py + 40 + 0, "New Game", 255, 255, 128);
             } else {
                 XCenterString(g, py + 40 + 0, "New Game");
             }
             if (iSys[_TITLE_MODE] == N1) {
                 XCenterString(g, py + 40 + 72, "Help", 255, 255, 128);
             } else {
                 XCenterString(g, py + 40 + 72, "Help");
             }
             if (iSys[_TITLE_MODE] == ON + N1) {
                 XCenterString(g, py + 40 + 144, "More Game", 255, 255, 128);
             } else {
                 XCenterString(g, py + 40 + 144, "More Game");
             }
             if (iSys[_TITLE_MODE] == N3) {
                 XCenterString(g, py + 40 + 216, "Exit Game", 255, 255, 128);
             } else {
                 XCenterString(g, py + 40 + 216, "Exit Game");
             }
            break;
         case WINDOW_GAMEOVER_SCORE:
            XCenterString(g, 88, "TIME OVER");
            XCenterString(g, 120, "今回の得点");
            XCenterString(g, 136, iSys[_SCORE]+"点");
            break;
         case WINDOW_MENU:
             XCenterString(g, 106, "ﾀｲﾄﾙ画面へ");
             XCenterString(g, 122, "戻りますか？");
             XCenterString(g, 138, "はい");
             XCenterString(g, 154, "いいえ");
             if (iSys[_MENUCUR] == N0) {
                 XCenterString(g, 138, "はい", 255, 255, 100);
             }
             if (iSys[_MENUCUR] == N1) {
                 XCenterString(g, 154, "いいえ", 255, 255, 100);
             }
             ShowCur(168, iSys[_MENUCUR] * 16 + 128 + 12);
            break;
          case WINDOW_NET:
              XCenterString(g, py + 6, "通信中");
              break;
      }
       for(int c=0;c<ONEY;c++)	{
           for(int d=0;d<ONEX;d++) {
               if (WinX > 0 && WinY > 0) {
                   // Corner tiles are 180-183, top and bottom edges 186/187, and left and right
                   // edges 184/185, each tile 8x8.
                   GrPtn(g, 0, 8, 8, px, py + c * WinY * 8, 180);
                   GrPtn(g, 0, 8, 8, px + (WinX - 1) * 8, py + c * WinY * 8, 181);
                   GrPtn(g, 0, 8, 8, px, (WinY - 1) * 8 + py + c * WinY * 8, 182);
                   GrPtn(g, 0, 8, 8, px + (WinX - 1) * 8, (WinY - 1) * 8 + py + c * WinY * 8, 183);

                   for (int a = 1; a < WinX - 1; a++) {
                       GrPtn(g, 0, 8, 8, px + a * 8, py + c * WinY * 8, 186);
                       GrPtn(g, 0, 8, 8, px + a * 8, (WinY - 1) * 8 + py + c * WinY * 8, 187);
                   }
                   for (int a = 1; a < WinY - 1; a++) {
                       GrPtn(g, 0, 8, 8, px, a * 8 + py + c * WinY * 8, 184);
                       GrPtn(g, 0, 8, 8, px + (WinX - 1) * 8, a * 8 + py + c * WinY * 8, 185);
                   }
               }
           }
       }
   }

   /**
    * Draws the cursor tile on 3 of every 5 calls, which makes it blink.
    */
   private void ShowCur(int x, int y) {
       if(iSys[_TENMETU]<N3) {
      GrPtn(g, N0, 8, 8, x, y, 188);
       }
      iSys[_TENMETU]++;
      if(iSys[_TENMETU]>=5) {
         iSys[_TENMETU] = N0;
      }
   }

   private void setColor(Canvas c, int r, int g, int b) {
        paint.setColor(Color.rgb(r, g, b));
   }
   
   private void setColor(Canvas c, int r, int g, int b, int a) {
      paint.setColor(Color.argb(a, r, g, b));
   }
   
   /**
    * Takes a width and height rather than end points. Anti-aliasing is off for crisp edges and is
    * switched back on because the text calls rely on the same paint.
    */
   private void fillRect(Canvas c, int x, int y, int x2, int y2) {
      paint.setAntiAlias(false);
      paint.setStyle(Paint.Style.FILL);
      c.drawRect(x, y, x+x2, y+y2, paint);
      paint.setAntiAlias(true);
   }
   
   /**
    * Draws the text in black at eight 1-pixel offsets, then in white on top, giving an outlined
    * look. The baseline ends up 10 pixels below y; for example, y 160 draws the white text at 170.
    */
   private void PutStr(Canvas g, int x, int y, String s) {
      y = y+8;
      setColor(g,0,0,0);
      g.drawText(s, x+N1, y+N1+N1, paint);
      g.drawText(s, x+N1, y+ON+N1+N1, paint);
      g.drawText(s, x, y+ON+N1+N1, paint);
      g.drawText(s, x-N1, y+ON+N1+N1, paint);
      g.drawText(s, x-N1, y+N1+N1, paint);
      g.drawText(s, x+N1, y-N1+N1+N1, paint);
      g.drawText(s, x-N1, y-N1+N1+N1, paint);
      g.drawText(s, x, y-N1+N1+N1, paint);
      setColor(g,255,255,255);
      g.drawText(s, x, y+N1+N1, paint);
   }

    /**
     * Same outline as PutStr, with the top layer drawn in the given colour instead of white.
     */
    private void PutStr(Canvas g, int x, int y, String s, int r,int gg,int b) {
        y = y+8;
        setColor(g,0,0,0);
        g.drawText(s, x+N1, y+N1+N1, paint);
        g.drawText(s, x+N1, y+ON+N1+N1, paint);
        g.drawText(s, x, y+ON+N1+N1, paint);
        g.drawText(s, x-N1, y+ON+N1+N1, paint);
        g.drawText(s, x-N1, y+N1+N1, paint);
        g.drawText(s, x+N1, y-N1+N1+N1, paint);
        g.drawText(s, x-N1, y-N1+N1+N1, paint);
        g.drawText(s, x, y-N1+N1+N1, paint);
        setColor(g,r,gg,b);
        g.drawText(s, x, y+N1+N1, paint);
    }

    private void readGrp(int n)
   {
        Resources res = getResources();
        // Relies on the drawable ids for p0, p1 and so on being consecutive integers after
        // R.drawable.p0.
        Img[n] = BitmapFactory.decodeResource(res, R.drawable.p0+n);
   }
   /**
    * Cuts tile p, of size sx by sy, from Img[n], counting tiles row by row across the image width.
    * For example, with a 128-pixel-wide sheet and sx 8 there are 16 tiles per row, so p 180 is row
    * 11, column 4, at source (32, 88). Any failure is printed and the draw is skipped.
    */
   private void GrPtn(Canvas g, int n, int sx, int sy, int x, int y, int p) {
      int _n = p*sx;
      int _x, _y;
      _x = _y = N0;
      try {
          int sizex = Img[n].getWidth();
          _x = p*sx;
          _y = N0;
          if (p >= sizex / sx) {
              _y = p / (sizex / sx) * sy;
              _x = p % (sizex / sx) * sx;
          }
          Rect src = new Rect(_x,_y,_x+sx,_y+sy);
          Rect dst = new Rect(x,y,x+sx,y+sy);
          g.drawBitmap(Img[n],src,dst,null);
      } catch(Exception e) {
          System.out.println("GrPtnErr:"+n+" "+e.toString());
      }
   }
   
   private void drawImage(Canvas g, Bitmap image, int x, int y) {
      Rect src = new Rect(0,0,image.getWidth(),image.getHeight());
      Rect dst = new Rect(
            x, y, x + image.getWidth(), y + image.getHeight());
      g.drawBitmap(image,src,dst,null);
   }
   
   private void drawImage(Canvas g, Bitmap image, int x, int y, int srcX, int srcY, int sx, int sy) {
      Rect src = new Rect(srcX,srcY,srcX+sx,srcY+sy);
      Rect dst = new Rect(
            x, y, x + sx, y + sy);
      g.drawBitmap(image,src,dst,null);
   }
   
   private void XCenterString(Canvas g, int y, String s) {
      // Centres on the 480-pixel width using the paint's current text size, so callers set the
      // size before calling.
      int x = 480/2 - (int)paint.measureText(s)/2;
      PutStr(g, x, y, s);
   }
   
    private void XCenterString(Canvas g, int y, String s, int r,int gg,int b) {
        int x = 480/2 - (int)paint.measureText(s)/2;
        PutStr(g, x, y, s, r, gg, b);
    }

    private void XCStringR(Canvas g, int x,int y,String s) {
      // Right-aligns at x with 8 pixels per character, using Img[0] font tiles 120 onward in the
      // order of st. A character not in st leaves an 8-pixel gap; for example, "10" at x 88 starts
      // at x 72.
      int px = x-s.length()*8;
       int mc = N0;
       String st = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+-*/:?=><!";
      for(int c=0;c<s.length();c++) {
         if(st.indexOf(s.charAt(mc))!=-1) {
            GrPtn(g,N0,8,8,px,y,120+st.indexOf(s.charAt(mc)));
         }
          px += 8;
          mc++;
      }
      
   }
   
   /**
    * Returns 1 on the first frame a key is down, 2 while it stays down, and 0 otherwise.
    */
   private int GetKey(int Key) {
      if(KeyFlag[Key]==N1) {
         if(KeyFlagOld[Key]==N1) {
             return 2;
         }
         return 1;
      }
      return 0;
   }

   
   private int Rand(int n) {
      // Returns a value from 0 to n-1.
      return r.nextInt(n);
   }
   
   /**
    * Stores the int big-endian in four bytes, so pos + 3 has to be below 1024.
    */
   private void set(int pos, int data) {
      scratchpad[pos  ] = (byte)(data>>24 &0xff);
      scratchpad[pos+N1] = (byte)(data>>16 &0xff);
      scratchpad[pos+N1+N1] = (byte)(data>>8 &0xff);
      scratchpad[pos+N3] = (byte)(data &0xff);
   }
   private int get(int pos) {
      // Masking each byte with 0xff stops sign extension, so a stored 0x80 byte reads back as 128
      // instead of -128.
      return (scratchpad[pos] &0xff)<<24 |
         (scratchpad[pos+N1] &0xff)<<16 |
         (scratchpad[pos+N1+N1] &0xff)<<8 |
         (scratchpad[pos+N3] &0xff)<<N0;
   }
   /**
    * Overwrites the file with all 1024 scratchpad bytes. A failure is only logged.
    */
   private void save() {
       try{
           FileOutputStream file = getContext().openFileOutput("save_suudoku.bin",Context.MODE_PRIVATE);
          BufferedOutputStream out = new BufferedOutputStream(file);
          out.write(scratchpad);
          out.flush();
          file.close();
       } catch (IOException e) {
           e.printStackTrace();
       }
   }
   /**
    * Reads the text resource whole, decodes it as Shift_JIS, and splits it at line feeds, removing
    * a carriage return that comes just before one. Text after the last line feed goes into the
    * current slot, and any exception ends the split early.
    */
   private int readText(String[] sd, String fname) {
      int ptn = N0;
       InputStream in = getResources().openRawResource(R.raw.t);
      InputStream in2 = null;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try {
           baos = new ByteArrayOutputStream();
         in2 = in;
         int size;
         byte ba[] = new byte[8*4*10];
          while(true) {
              size = in2.read(ba);
              if (size <= 0) break;
              baos.write(ba,0,size);
          }
         baos.flush();
         sjisbuf = baos.toByteArray();
         in.close();
         in = null;
         in2.close();
         in2 = null;
         baos.close();
         baos = null;
         System.gc();
         sjis = new String(sjisbuf, "SJIS");
         sjis.length();
         int n = N0;
         int leng = sjis.length();
          int x;
        do
        {
          x = sjis.indexOf(10, n);
          if(x<0) {
             sd[ptn] = sjis.substring(n, leng);
              break;
          }
          if(sjis.charAt(x-1) =='\r') {
             sd[ptn] = sjis.substring(n, x-1);
             ptn = ptn+1;
          } else {
             sd[ptn] = sjis.substring(n, x);
          }
          n = x+1;
        } while(n < leng);
      } catch(Exception e) {
      }
      return ptn;
   }
   
   /**
    * Returns null for null or empty input and a one-element array when key is absent. For "a,b,c"
    * the counting loop finds two commas and sizes the array at 3, and the second loop cuts "a",
    * "b" and then the tail "c".
    */
   private static String[] split(String str, String key) {
	    if(str == null || str.length() < 1) return null;
	    int pos = 0,count = 0;
	    do{pos = str.indexOf(key, pos); count++;} while(++pos > 0);
	    String[] result = new String[count];
	    if(count < 2){result[0] = str; return result;}
	    int i = 0, point = 0;
	    while(i < count){
	      pos = str.indexOf(key, point);
	      if(pos < point) result[i++] = str.substring(point);
	      else {result[i++] = str.substring(point, pos); point = pos + key.length();}
	    }
	    return result;
	  }

    /**
     * Uses the first free slot of four and loads the raw resource named "se" plus the number. When
     * all four slots are busy the sound is dropped.
     */
    public void playSound(int no) {
       int c = 0;
       for(c=0;c<4;c++) {
          if(PlayF[c]==0) {break;}
       }
         if (c != 4) {
             try {
                 player[c] = MediaPlayer.create(this.getContext(), this.getResources().getIdentifier("se" + no, "raw", _app.getPackageName()));
                 player[c].start();
                 player[c].setOnCompletionListener(this);
                 PlayF[c] = 1;
             } catch(Exception e) {
                 e.printStackTrace();
             }
         }
   }

    public void stopSound() {

    }

   /**
    * Finds the slot by comparing player identity, releases the player and marks the slot free
    * again.
    */
   @Override
   public void onCompletion(MediaPlayer mp) {
       try {
           int c = 0;
           if (mp == player[0]) {
               c = 0;
           }
           if (mp == player[1]) {
               c = 1;
           }
           if (mp == player[2]) {
               c = 2;
           }
           if (mp == player[3]) {
               c = 3;
           }
           mp.setOnCompletionListener(null);
           mp.release();
           PlayF[c] = 0;
       } catch(Exception e) {

       }
   }
   
   /**
    * Callers pass (row, column), and the parameters are used as (first index, second index).
    * Returns false if v, compared by absolute value against both clues and guesses, appears
    * anywhere else in the cell's column, row or 3x3 box.
    */
   private boolean isOk(int x, int y, int v) {
       for (int c = 0; c < N3 * N3; c++) {
           if (c != x) {
               if (Math.abs(probTable[c][y]) == v || Math.abs(guessTable[c][y]) == v) {
                   return false;
               }
           }
       }

       for (int c = 0; c < N3 * N3; c++) {
           if (c != y) {
               if (Math.abs(probTable[x][c]) == v || Math.abs(guessTable[x][c]) == v) {
                   return false;
               }
           }
       }

       int bx = x / N3 * N3;
       int by = y / N3 * N3;

       for (int a = bx; a < bx + N3; a++) {
           for (int b = by; b < by + N3; b++) {
               if (a != x || b != y) {
                   if (Math.abs(probTable[a][b]) == v || Math.abs(guessTable[a][b]) == v) {
                       return false;
                   }
               }
           }
       }

       return true;
   }
   
   /**
    * Every non-clue cell that is empty, or whose guess clashes through isOk, is flagged in
    * redTable and counted. The result is 1 only when no cell was flagged, meaning the board is
    * full and consistent.
    */
   private int check() {
       int ret = N0;

       int red = N0;
       for (int y = N0; y < N3 * N3; y++) {
           for (int x = N0; x < N3 * N3; x++) {
               redTable[y][x] = false;
               if (probTable[y][x] == 0) {
                   if (guessTable[y][x] == 0) {
                       redTable[y][x] = true;
                       red++;
                   } else if (!isOk(y, x, Math.abs(guessTable[y][x]))) {
                       redTable[y][x] = true;
                       red++;
                   }
               }
           }
       }

       if (red == 0) {
           ret = N1;
       }

      return ret;
   }
   
   /**
    * Backtracking counter that walks cells in row order; reaching row 9 means a full grid, so
    * count goes up. Positive cells are treated as fixed; any other cell tries each digit absent
    * from the positive cells of its row, column and box, and is set to -1 after each attempt.
    * Every solution is counted; for example, after cell (row 2, column 8) comes (row 3, column 0).
    */
   private void check2_sub(int[][] copy, int x, int y) {
      int i,x1,y1,x2,y2;
      
      int[] z1 = new int[N3*N3];
      if(y == N3*N3) {
         count++;
      } else {
         x1 = x+1;
         y1 = y;
         if(x1 == N3*N3) {
            x1 = N0;
            y1++;
         }
         if(copy[y][x]>N0) {
            check2_sub(copy, x1, y1);
         } else {
            for(i=N0;i<N3*N3;i++) {z1[i] = 1;}
            for(x2=N0;x2<N3*N3;x2++) {
               if(copy[y][x2] > N0) {
                  z1[copy[y][x2]-1] = N0;
               }
            }
            for(y2=N0;y2<N3*N3;y2++) {
               if(copy[y2][x] > N0) {
                  z1[copy[y2][x]-1] = N0;
               }
            }
            x1 = x/N3*N3;
            y1 = y/N3*N3;

            for(x2=N0;x2<N3;x2++) {
               for(y2=N0;y2<N3;y2++) {
                  if(copy[y2+y1][x2+x1]>N0) {
                     z1[copy[y2+y1][x2+x1]-1] = N0;
                  }
               }
            }
            for(i=N0;i<N3*N3;i++) {
               if(z1[i] != N0) {
                  copy[y][x] = i+1;
                  x1 = x+1;
                  y1 = y;
                  if (x1 == N3 * N3) {
                     x1 = N0;
                     y1++;
                  }
                  check2_sub(copy, x1, y1);
                  copy[y][x] = -1;
               }
            }
         }
      }
   }
   
   /**
    * Searches a copy so the negated cells in board stay untouched. Returns 1 only when exactly one
    * solution exists, and 0 for none or several.
    */
   private int check2(int[][] board) {
      int[][] copy = new int[N3*N3][N3*N3];
      count = N0;
      
      int x, y;
      
      for(y=N0;y<N3*N3;y++) {
         for(x=N0;x<N3*N3;x++) {
            copy[y][x] = board[y][x];
         }
      }
      x = y = N0;

      check2_sub(copy, x, y);
      if(count == N1) {return N1;}
      return N0;
   }

   
   /**
    * Writes a random permutation of 0..n-1 into nn. Each step picks from the pool that is left and
    * moves the pool's last entry into the hole; for example, with n = 4, picking 1 first leaves
    * the pool as 0, 3, 2.
    */
   private void ranset(int nn[], int n) {
      int i;
      int mm[] = new int[81];
      
      for(i=N0;i<n;i++) {
         mm[i] = i;
      }
      for(i=N0;i<n;i++) {
         int r = Rand(n-i);
         nn[i] = mm[r];
         mm[r] = mm[n-i-1];
      }
   }
   
   
   /**
    * Starts from a formula grid in which every row, column and box holds 1 to 9; its first row
    * reads 1 2 3 4 5 6 7 8 9 and its second 4 5 6 7 8 9 1 2 3. It then runs 100 to 199 rounds of
    * swaps that each keep the grid valid.
    */
   private void getb(int board[][]) {
      int x1 = N0,x2 = N0,y1 = N0,y2 = N0;
      int a1;
      int a2;
      int aa;

      int x, y;
      for(y=N0;y<N3;y++) {
         for(int d=N0;d<N3;d++) {
            y1 =  y*N3+d;
            for(x=N0;x<N3;x++) {
               for(int c=0;c<N3;c++) {
                  x2 = x*N3+c;
                  board[y1][x2] = (c+y)%N3+(x*N3+d*N3)%(N3*N3)+N1;
               }
            }
         }
      }

      int nn = Rand(100)+100;
      for(int z=0;z<nn;z++) {
         // Swaps two cells of one column between two rows of the same band, which keeps column and
         // box contents intact. It then keeps swapping at the column where row y2 now holds a
         // duplicate of a1, until the value first moved down returns, at which point both rows are
         // permutations again.
         x2 = Rand(N3*N3);
         
         y = Rand(N3);
         y1 = y*3+Rand(N3);
         y2 = y*3+Rand(N3);
         while(y1 == y2) {
             y2 = y * N3 + Rand(N3);
         }
         a1 = board[y1][x2];
         a2 = board[y2][x2];
         aa = a2;
         board[y1][x2] = a2;
         board[y2][x2] = a1;
         x1 = x2;
         while(true) {
             for (x2 = N0; x2 < N3 * N3; x2++) {
                   if (x2 != x1 && board[y2][x2] == a1) {
                       break;
                   }
               }
            a1 = board[y1][x2];
            a2 = board[y2][x2];
            board[y1][x2] = a2;
            board[y2][x2] = a1;
            if(a1 == aa) break;
            x1 = x2;
         }
         
         // Same chain swap turned sideways: two columns of one stack are exchanged along a chain
         // of rows until each column is valid again.
         y1 = Rand(N3*N3);
         x = Rand(N3);
         x1 = x*N3+Rand(N3);
         x2 = x*N3+Rand(N3);
         while(x1 == x2) {
            x2 = x*N3+Rand(N3);
         }
         a1 = board[y1][x1];
         a2 = board[y1][x2];
         aa = a2;
         board[y1][x1] = a2;
         board[y1][x2] = a1;
         y2 = y1;
         while(true) {
            for (y2 = N0; y2 < N3 * N3; y2++) {
               if (y2 != y1 && board[y2][x2] == a1) {
                  break;
               }
            }
            a1 = board[y2][x1];
            a2 = board[y2][x2];
            board[y2][x1] = a2;
            board[y2][x2] = a1;
            if(a1 == aa) break;
            y1 = y2;
         }
         
      }
   }


   /**
    * Removes cells by negating them, always with their 180-degree partner at (8-y, 8-x), and keeps
    * a pair only if check2 still finds one solution. Returns the number of cells left positive,
    * which stops at n or stays larger when the candidates run out.
    */
   private int setb(int[][] board, int n) {
      int[][] ran2 = new int[5][9];
      int[] ran = new int[40];
      int x1,y1;
      ranset(ran2[0], 9);
      ranset(ran2[1], 9);
      ranset(ran2[2], 9);
      ranset(ran2[3], 9);
      ranset(ran2[4], 4);
      int mm = N0;
      
       int nn = N0;
      // Builds 40 candidates: for each c, one cell from each of the top-left, top-middle,
      // top-right and middle-left boxes, plus, for even c below 8, one of the first four cells of
      // the centre box. Together with their mirrored partners, these candidates cover every cell
      // except the centre.
      for(int c=N0;c<9;c++) {
         for(int d=N0;d<4;d++) {
            ran[nn++] = ran2[d][c]/3*9+ran2[d][c]%3 +d1[d];
         }
         if(c<8 && c%2==N0) {
            ran[nn++] = ran2[4][c/2]/3*9+ran2[4][c/2]%3 +d1[4];
         }
      }
      
      // For an even target, the centre cell, which is its own partner, is removed first without a
      // uniqueness check, so that pairs can reach the count; for example, n = 40 needs 1 + 20*2 =
      // 41 removals.
      if(n%2 == N0) {
         mm++;
         board[4][4] = -board[4][4];
      }
        
        // clear cells in point-symmetric pairs while the solution stays unique
        for (int c = N0; c < 40; c++) {
           x1 = ran[c]%9;
         
         y1 = ran[c]/9;
         
         board[y1][x1] = -board[y1][x1];
         board[8-y1][8-x1] = -board[8-y1][8-x1];
         // Negated cells count as empty in check2, while the answer survives for ansTable; on
         // failure both cells are flipped back positive.
         if(check2(board) == N1) {
            mm = mm+2;
            if((81-mm)==n) {
                return n;
            }
         } else {
            board[y1][x1] = -board[y1][x1];
            board[8-y1][8-x1] = -board[8-y1][8-x1];
         }
      }
      return 81-mm;
   }

}
