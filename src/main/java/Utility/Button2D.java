/*
 * Draws one textured on-screen button with OpenGL ES 1.0 and tracks its touch state. After
 * construction with a GL10, one of the init overloads must run before draw or the touch handlers,
 * because init fills the per-state TexturePoint array and the hit rectangle. onDown, onUp,
 * onSingleTapUp and setEnabled move m_eStatus between NORMAL, PRESS and ENABLE. draw picks the
 * TexturePoint for that status, advances the click pulse and passes the pixel region to
 * drawImageAZ. drawImageAZ fills static FloatBuffer pools shared by every instance, so each draw
 * overwrites the buffers used by the previous one.
 */
package Utility;

import android.graphics.PointF;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

/**
 * @file Button2D.java
 * 		 2D用のボタンクラス
 */

public class Button2D {
	// GLインスタンス
	private GL10 mGl;
	// ボタン座標
	private PointF m_Point;
	// 当たり判定保存先
	private RectF m_Rect;	
	// 画像座標
	private TexturePoint[] m_TexturePoint;
	// SE
	private String m_strSe;
	/**
	 * Frame counter of the click pulse, advanced once per draw call while the pulse runs.
	 */
	private int m_nAnimeCnt;
	// フラグ
	private boolean m_bEnable;
	private long m_lSe;
	private OnClickListener m_Listener;
	/**
	 * Set by a successful tap and cleared by draw when the pulse completes; isAnimation reports
	 * it.
	 */
	private boolean m_bAnimationFlg;
	/**
	 * Master switch for the pulse: while it is false, draw leaves the scale and counter untouched,
	 * so a pulse started by a tap stays pending and isAnimation keeps returning true.
	 */
	private boolean m_bAnimationOnFlg;
	private ButtonStatus m_eStatus;
	/**
	 * Zoom handed to drawImageAZ; it is 1.0 except during the pulse, where it peaks at 1.125.
	 */
	private float m_fScale;

	/**
	 * Passed to drawImageAZ as an int, where it is both the GL texture name to bind and the index
	 * into the TextureInfo size table.
	 */
	private long m_lTextureId;	
	/**
	 * Pools keyed by float count, so each distinct array length keeps one direct buffer: 12 floats
	 * for vertices and UVs, 24 for colors.
	 */
	private static Hashtable<Integer, FloatBuffer> polygonVerticesPool = 
		new Hashtable<Integer, FloatBuffer>();
	private static Hashtable<Integer, FloatBuffer> polygonColorsPool = 
		new Hashtable<Integer, FloatBuffer>();
	private static Hashtable<Integer, FloatBuffer> texCoordsPool =
		new Hashtable<Integer, FloatBuffer>();

	/**
	 * Returns the pooled buffer for this length after refilling it and rewinding to position 0, so
	 * GL reads from the first float; the first call for a length allocates and stores it. The same
	 * object comes back on every call, so its contents stay valid only until the next call.
	 */
	private static final FloatBuffer makeVerticesBuffer(float[] arr) {
		if (polygonVerticesPool.containsKey(arr.length)) {
			final FloatBuffer fb = polygonVerticesPool.get(arr.length);
			fb.clear();
			fb.put(arr);
			fb.position(0);
			return fb;
		}
		else {
			final FloatBuffer fb = makeFloatBuffer(arr);
			polygonVerticesPool.put(arr.length, fb);
			return fb;
		}
	}

	/**
	 * Allocates 4 bytes per float in native byte order with allocateDirect, the layout the GL
	 * pointer calls read, and resets the position to 0 after filling.
	 */
	private static FloatBuffer makeFloatBuffer(float[] array) {

		FloatBuffer fb = 
			ByteBuffer.allocateDirect(array.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(array).position(0);

		return fb;
	}

	/**
	 * Same reuse scheme as makeVerticesBuffer, applied to the 24-float per-vertex RGBA array.
	 */
	private static final FloatBuffer makeColorsBuffer(float[] arr) {
		if (polygonColorsPool.containsKey(arr.length)) {
			final FloatBuffer fb = polygonColorsPool.get(arr.length);
			fb.clear();
			fb.put(arr);
			fb.position(0);
			return fb;
		}
		else {
			final FloatBuffer fb = makeFloatBuffer(arr);
			polygonColorsPool.put(arr.length, fb);
			return fb;
		}
	}

	/**
	 * Kept in its own pool because UV arrays have the same 12-float length as vertex arrays; one
	 * shared pool would make both pointers reference the same buffer.
	 */
	private static final FloatBuffer makeTexCoordsBuffer(float[] arr) {
		if (texCoordsPool.containsKey(arr.length)) {
			final FloatBuffer fb = texCoordsPool.get(arr.length);
			fb.clear();
			fb.put(arr);
			fb.position(0);
			return fb;
		}
		else {
			final FloatBuffer fb = makeFloatBuffer(arr);
			texCoordsPool.put(arr.length, fb);
			return fb;
		}
	}

	/**
	 * Draws the texture region (x,y,sx,sy) as two triangles with the top-left at (px,py) and a
	 * size equal to the region size times zoom, so zoom grows the quad only rightward and
	 * downward; alpha is applied through white vertex colors.
	 */
	private static void drawImageAZ(
			GL10 gl,
			int	texNo,	// テクスチャ番号
			int	px,		// スクリーン位置 (左上)
			int	py,
			int	x,		// テクスチャ上の位置と幅高さ
			int	y, 
			int	sx,
			int	sy,
			final float alpha,
			final float zoom
			){

		float left = px;
		float top = py;
		// Example: sx=40 with zoom=1.125 gives a quad 45 pixels wide.
		float right = left+sx*zoom;
		float bottom = top+sy*zoom;
		// 原点(0,0)が画面左上 x軸右方向 y軸下方向の座標系
		float v[] = { left, top, right, top, left, bottom, right, top, left, bottom, right, bottom };

		// カラーバッファ

		float color[] = { 1.0f, 1.0f, 1.0f, alpha, 1.0f, 1.0f, 1.0f, alpha, 1.0f, 1.0f, 1.0f, alpha, 1.0f, 1.0f, 1.0f, alpha, 1.0f, 1.0f, 1.0f, alpha, 1.0f, 1.0f, 1.0f, alpha };

		// uvバッファ

		left = (float)x/TextureInfo.fncGetSize(texNo).x;
		// UVs are pixel positions divided by the size of table entry texNo; for a 1024-wide entry,
		// x=128 and sx=64 give u from 0.125 to 0.1875.
		top = (float)y/TextureInfo.fncGetSize(texNo).y;
		right = (float)(x+sx)/TextureInfo.fncGetSize(texNo).x;
		bottom = (float)(y+sy)/TextureInfo.fncGetSize(texNo).y;

		float uv[] = { left, top, right, top, left, bottom, right, top, left, bottom, right, bottom };

		final FloatBuffer _vertices = makeVerticesBuffer(v);
		final FloatBuffer _color = makeColorsBuffer(color);
		final FloatBuffer _uv = makeTexCoordsBuffer(uv);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texNo);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _vertices);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glColorPointer(4, GL10.GL_FLOAT, 0, _color);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _uv);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Six vertices: (left,top),(right,top),(left,bottom), then
		// (right,top),(left,bottom),(right,bottom).
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);

		// Only the UV array and texturing are switched off again; the vertex and color arrays stay
		// enabled after the call.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/* --------------------------------------------------
	 * enum名		：ButtonStatus
	 * 処理概要		：ボタンのステータス(NORMAL、PRESS、ENABLE、MAX)
	 * -------------------------------------------------- */	
	enum ButtonStatus{
		NORMAL,		// 通常
		PRESS,		// 押された
		ENABLE,		// 禁止
		/**
		 * Not a state: its ordinal, 3, sizes m_TexturePoint.
		 */
		MAX,
	};

	// クリックリスナ
	public interface OnClickListener {
		void onClick(Button2D button);
	}

	// getter
	public PointF getPoint() { return m_Point; }

	// アニメーション
	public void setAnimationOnFlgOn() { m_bAnimationOnFlg = true; }	
	public void setAnimationOnFlgOff() { m_bAnimationOnFlg = false; }	

	// 初期化
	public void init(float x, float y, TexturePoint normal, TexturePoint push) {
		// Uses texture id -1, no disabled-state image, and sound id -1 with no name.
		init(-1, x, y, normal, push, null, -1, null);
	}	

	public void init(float x, float y, TexturePoint normal, TexturePoint push, long l, String str) {
		init(-1, x, y, normal, push, null, l, str);
	}

	public void init(long lTexture, float x, float y, TexturePoint normal, TexturePoint push, long l, String str) {
		init(lTexture, x, y, normal, push, null, l, str);
	}	

	/**
	 * normal must be non-null because its width and height size the hit rectangle. The rectangle
	 * is built before the -1 check, so a button whose normal region is (-1,-1) draws nothing in
	 * NORMAL state yet still accepts taps. enable may be null, in which case nothing is drawn
	 * while the button is disabled.
	 */
	public void init(long lTexture, float x, float y, TexturePoint normal, TexturePoint push, TexturePoint enable, long l, String str) {
		m_lTextureId = lTexture;
		m_Point = new PointF(x,y);
		m_fScale = 1.0f;
		m_TexturePoint = new TexturePoint[ButtonStatus.MAX.ordinal()];
		m_TexturePoint[ButtonStatus.NORMAL.ordinal()] = normal;
		m_TexturePoint[ButtonStatus.PRESS.ordinal()] = push;
		m_TexturePoint[ButtonStatus.ENABLE.ordinal()] = enable;
		// Anchored at the button centre (x,y); checkRect shifts taps to compensate.
		setRect(x, y, normal.w, normal.h);
		if((normal.u)==-1&&(normal.v)==-1){
			m_TexturePoint[ButtonStatus.NORMAL.ordinal()] = null;
		}
		m_lSe = l;
		m_strSe = str;
	}

	// コンストラクタ
	public Button2D(GL10 gl) {
		// m_TexturePoint is still null here, so draw throws a NullPointerException until init
		// fills it.
		mGl = gl;
		m_eStatus = ButtonStatus.NORMAL;
		m_bEnable = true;
		m_bAnimationOnFlg = true;
	}

	// 描画（アニメーションのみ更新）
	public void draw(float nOffset) {

		TexturePoint _TEXTURE_POINT = m_TexturePoint[m_eStatus.ordinal()];
		if (_TEXTURE_POINT != null ) {
			if(m_bAnimationOnFlg&&m_bAnimationFlg){
				// Follows the same pulse steps as the two-argument draw but issues no GL calls.
				if(m_nAnimeCnt==0){
					m_fScale=1.0f;
				}else if(m_nAnimeCnt<=5){
					m_fScale+=0.025f;
				}else if(m_nAnimeCnt<=10){
					m_fScale-=0.025f;
				}else{
					m_bAnimationFlg = false;
					m_fScale=1.0f;
					m_nAnimeCnt=0;
				}
				m_nAnimeCnt++;
			}			
		}
	}

	// 描画
	public void draw(float nOffsetX, float nOffsetY) {

		TexturePoint _TEXTURE_POINT = m_TexturePoint[m_eStatus.ordinal()];
		// A null image for the current state, for example ENABLE with no disabled image, skips the
		// whole frame, including the pulse.
		if (_TEXTURE_POINT == null ) {
			return;
		}

		if(m_bAnimationOnFlg&&m_bAnimationFlg){
			// Pulse trace over successive calls: count 0 sets scale 1.0, counts 1 to 5 add 0.025
			// each up to 1.125, counts 6 to 10 bring it back to 1.0, and count 11 ends the pulse
			// and leaves the counter at 1.
			if(m_nAnimeCnt==0){
				m_fScale=1.0f;
			}else if(m_nAnimeCnt<=5){
				m_fScale+=0.025f;
			}else if(m_nAnimeCnt<=10){
				m_fScale-=0.025f;
			}else{
				m_bAnimationFlg = false;
				m_fScale=1.0f;
				m_nAnimeCnt=0;
			}
			m_nAnimeCnt++;
		}		

		// The top-left is the centre minus half the size plus the offset, moved up and left by a
		// further half of the growth so the pulse scales around the centre: width 40 at scale
		// 1.125 shifts 2.5 pixels left and draws 45 wide. The int casts truncate.
		drawImageAZ(mGl,
				(int)m_lTextureId,	// テクスチャID
				(int)(m_Point.x - m_Rect.width()/2 + nOffsetX - m_Rect.width()/2*(m_fScale-1.0f)),
				(int)(m_Point.y - m_Rect.height()/2 + nOffsetY - m_Rect.height()/2*(m_fScale-1.0f)),
				_TEXTURE_POINT.u,
				_TEXTURE_POINT.v,
				_TEXTURE_POINT.w,
				_TEXTURE_POINT.h,
				1.0f,
				m_fScale
				);
	}

	// プレス
	public boolean onDown(float x, float y) {
		// Returns true only when the button is enabled and the point is inside, after switching to
		// PRESS.
		boolean bRet = false;
		// 有効　かつ　押した位置が中か
		if (m_bEnable && checkRect(x, y)) {
			m_eStatus = ButtonStatus.PRESS;
			bRet = true;
		}
		return bRet;
	}	

	// アップ
	public void onUp() {
		// Returns to NORMAL wherever the finger is lifted; a disabled button keeps ENABLE.
		if (m_bEnable) {
			m_eStatus = ButtonStatus.NORMAL;
		}
	}

	// シングルクリック
	public boolean onSingleTapUp(float x, float y) {
		// Needs a listener: without one, a tap inside the button returns false and starts no
		// pulse.
		boolean bRet = false;
		// 有効　かつ　リスナがいるか かつ　離した位置が中か
		if (m_bEnable && m_Listener != null && checkRect(x, y)) {
			// A tap during a running pulse keeps the current frame instead of restarting from
			// scale 1.0.
			if(!m_bAnimationFlg){
				m_nAnimeCnt=0;
				m_fScale=1.0f;
			}
			m_bAnimationFlg = true;
			// The flag is set before the callback, so isAnimation already returns true inside
			// onClick.
			m_Listener.onClick(this);
			bRet = true;
		}
		return bRet;
	}

	// 有効・無効
	public void setEnabled(boolean enabled) {
		m_bEnable = enabled;

		if (!m_bEnable) {
			// A disabled button shows the ENABLE image; enabling always resets to NORMAL, even
			// mid-press.
			m_eStatus = ButtonStatus.ENABLE;
		} else {
			m_eStatus = ButtonStatus.NORMAL;
		}
	}	

	// getter
	public boolean getEnabled() {
		return m_bEnable;
	}	

	// getter
	public boolean isAnimation() {
		return m_bAnimationFlg;
	}	

	// 終了処理
	public void free() {
		// After this call, any draw throws a NullPointerException until init runs again.
		m_TexturePoint = null;
	}	

	// セット矩形
	public void setRect(float x, float y, int w, int h) {
		// checkRect treats x,y as the centre, not as the top-left corner.
		m_Rect = new RectF(x, y, x+w, y+h);
	}	

	// 矩形範囲チェック
	private boolean checkRect(float nTapX, float nTapY) {
		boolean bRet = false;
		if (m_Rect != null) {
			// Shifts the tap by half the size so that a rect stored from the centre acts as one
			// centred on it. Example: centre (100,100) and size 40x20 store (100,100,140,120), and
			// a tap at (85,95) tests (105,105), which is inside.
			bRet = m_Rect.contains(nTapX + (m_Rect.right-m_Rect.left) / 2, nTapY + (m_Rect.bottom - m_Rect.top) / 2);
		}
		return bRet;
	}	

	public void setTexture(long l) {
		m_lTextureId = l;
	}

	// SEセット
	public void setSe(long l, String str) {
		m_lSe = l;
		m_strSe = str;
	}

	// リスナセット
	public void setOnClickListener(OnClickListener listener) {
		m_Listener = listener;
	}	
}
