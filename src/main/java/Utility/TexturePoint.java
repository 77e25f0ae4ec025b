/*
 * Pixel rectangle inside a texture: u,v is the top-left and w,h the size, package-visible so
 * Button2D reads the fields directly, and Button2D treats u and v both -1 as no image.
 */
package Utility;

public class TexturePoint {

	/*テクスチャーポイント*/
	int u,v,w,h;
	/*-------------------------------------------------------------------------------------------------
	 *コンストラクタ
	 *引数：argU…X座標
	 *　　 argV…Y座標
	 *　　 argW…幅
	 *　　 argH…高さ
	 *---------------------------------------------------------------------------------------------------*/
	public TexturePoint(final int argU, final int argV, final int argW , final int argH ) {
		u = argU; v = argV; w = argW ; h = argH ;
	}
}
