/*
 * Texture size lookup: the TEX_ constants index a fixed width/height table that fncGetSize reads
 * when Button2D turns pixel regions into UV coordinates, and addTexture appends sizes to a
 * separate list.
 */
package Utility;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;

public class TextureInfo {
	// 定数定義
	public static final int TEX_FONT = 0;
	public static final int TEX_MAIN = 1;
	public static final int TEX_TITLE = 2;
	public static final int TEX_MOJI = 3;
	public static final int TEX_HELP = 4;
	public static final int TEX_STRING = 5;
	public static final int TEX_ICON = 6;

	/**
	 * Each TEX_ index owns a width,height pair at n*2 and n*2+1. The seven pairs cover indices 0 to
	 * 6.
	 */
	private static final int SIZE[] = new int[]{
		1024,1024,
	    1024,1024,
	    512,512,
	    512,512,
	    512,512,
	    512,512,
	    512,512
	};

	private static ArrayList<Point> mSize = new ArrayList<Point>();

	public static void addTexture(Bitmap bmp){
		mSize.add(new Point(bmp.getWidth(), bmp.getHeight()));
	}
	
	public static void addTexture(int x, int y){
		mSize.add(new Point(x, y));
	}	

	public static Point fncGetSize(final int n) {
		// Example: n=2 returns (512,512); n outside 0 to 6 throws ArrayIndexOutOfBoundsException.
		return new Point(SIZE[n * 2], SIZE[n * 2 + 1]);
	}	
}
