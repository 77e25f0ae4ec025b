/*
 * Shows a full-screen OpenGL view with an ad banner laid over its bottom center, and sends touch
 * and Back key input to the renderer. onCreate builds the renderer, the GL view and the ad layout,
 * then stacks them in a FrameLayout. The GL view's render thread is paused and resumed along with
 * the activity.
 */
package cynefen.pzl.suudoku;

import Utility.AdClass;
import Utility.CLog;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class game extends Activity {
    private screengl mGLRenderer;
    private GLSurfaceView mGLView;
    private FrameLayout mLayout;
    private LinearLayout mLinearlayout;

    private AdClass mAdC;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.init(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        mGLView = new GLSurfaceView(this);

        mGLRenderer = new screengl(this);
        mGLView.setRenderer(mGLRenderer);
        mLayout = new FrameLayout(this);
        mLinearlayout = new LinearLayout(this);

        // The ad layout fills the whole frame, and its gravity places its children at the bottom
        // center, above the game picture.
        mLinearlayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mLinearlayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        mAdC = new AdClass();
        
        mAdC.InitAd(this, mLinearlayout);
        mAdC.SetAdLantis("YOUR_ADLANTIS_PUBLISHER_ID");
        mAdC.SetNend(0, "YOUR_NEND_API_KEY");
        mAdC.Setimobile(0, 0);

        //CAUTION バナー読込
        mAdC.loadAd();

        // A FrameLayout draws later children on top, so the ad layout must be added after the GL
        // view to stay visible.
        mLayout.addView(mGLView);
        mLayout.addView(mLinearlayout);
        setContentView(mLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // GLSurfaceView needs these calls to restart its render thread, and to stop it in onPause.
        mGLView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The renderer sees every touch, while the return value is still the default Activity
        // result.
        mGLRenderer.onTouch(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mGLRenderer.onKeyDown(keyCode, event);
            // Back goes only to the renderer, and super is skipped, so the default Activity Back
            // handling does not run here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
