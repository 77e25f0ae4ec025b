/*
 * Static logging helpers that forward to android.util.Log only while the shared m_bDebugMode flag
 * is set. Each of d, e, i, v and w tags the message with the caller's file name and line, taken
 * from a Throwable stack trace. Each also prefixes the message with class, method and line read
 * from a fixed depth of the current thread's stack. The flag starts false as a static default;
 * init turns it on for a debuggable package, and setDebugMode sets it either way.
 */
package Utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class CLog {
	private static boolean m_bDebugMode;

	/* --------------------------------------------------
	 * メソッド名     ：CLog
	 * 処理概要       ：コンストラクタ
	 * -------------------------------------------------- */ 
	CLog(){
		// Creating an instance also turns logging on, because the flag is static and shared by
		// every caller.
		m_bDebugMode = true;
	}

	/* --------------------------------------------------
	 * メソッド名     ：init
	 * 処理概要       ：初期化
	 * -------------------------------------------------- */
	public static void init(Context context) {
		// Can only switch the flag on: a non-debuggable package, or a NameNotFoundException,
		// leaves the current value unchanged.
		PackageManager pm = context.getPackageManager();

		try {
			String packageName = context.getPackageName();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);

			if (ApplicationInfo.FLAG_DEBUGGABLE == (info.flags & ApplicationInfo.FLAG_DEBUGGABLE))
				m_bDebugMode = true;
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
	}

	/* --------------------------------------------------
	 * メソッド名     ：d
	 * 引数           ：str…ログ
	 * 処理概要       ：ログ(デバッグ用)
	 * -------------------------------------------------- */
	public static void d(String str) {
		// Both stack lookups run only when logging is enabled, so a disabled logger costs one flag
		// check.
		if (m_bDebugMode) {
			Log.d(getTag(), getStackTraceInfo() + str);
		}
	}

	/* --------------------------------------------------
	 * メソッド名     ：e
	 * 引数           ：str…ログ
	 * 処理概要       ：ログ(エラー用)
	 * -------------------------------------------------- */
	public static void e(String str) {
		if (m_bDebugMode) {
			Log.e(getTag(), getStackTraceInfo() + str);
		}
	}

	/* --------------------------------------------------
	 * メソッド名     ：i
	 * 引数           ：str…ログ
	 * 処理概要       ：ログ(情報用)
	 * -------------------------------------------------- */
	public static void i(String str) {
		if (m_bDebugMode) {
			Log.i(getTag(), getStackTraceInfo() + str);
		}
	}

	/* --------------------------------------------------
	 * メソッド名     ：v
	 * 引数           ：str…ログ
	 * 処理概要       ：ログ(冗長用)
	 * -------------------------------------------------- */
	public static void v(String str) {
		if (m_bDebugMode) {
			Log.v(getTag(), getStackTraceInfo() + str);
		}
	}

	/* --------------------------------------------------
	 * メソッド名     ：w
	 * 引数           ：str…ログ
	 * 処理概要       ：ログ(警告用)
	 * -------------------------------------------------- */
	public static void w(String str) {
		if (m_bDebugMode) {
			Log.w(getTag(), getStackTraceInfo() + str);
		}
	}

	/* --------------------------------------------------
	 * メソッド名     ：isDebugMode
	 * 戻り値		  ：m_bDebugMode
	 * 処理概要       ：デバッグモードか否かを取得
	 * -------------------------------------------------- */
	public static boolean isDebugMode() {
		return m_bDebugMode;
	}

	/* --------------------------------------------------
	 * メソッド名     ：setDebugMode
	 * 引数           ：bDebug…デバッグモードかの判断結果
	 * 処理概要       ：デバッグモードの設定
	 * -------------------------------------------------- */
	public static void setDebugMode(boolean bDebug) {
		m_bDebugMode = bDebug;
	}

	 /* --------------------------------------------------
	  * メソッド名     ：getTag
	  * 戻り値		 ：logに表示させる内容
	  * 処理概要       ：logに表示させる内容を生成する
	  * -------------------------------------------------- */
	private static String getTag() {
		// Frame 0 is getTag and frame 1 is the d/e/i/v/w method, so frame 2 is the code that
		// called the logger; calling getTag from any other depth names the wrong location.
		final Throwable t = new Throwable();
		StackTraceElement[] es = t.getStackTrace(); // ログを吐いたソースファイル行をStackTraceElement
		String tag = es[2].getFileName() + "[" + es[2].getLineNumber() + "]";
		return tag;
	}

	 /* --------------------------------------------------
	  * メソッド名     ：getStackTraceInfo
	  * 戻り値		 ：スタックトレースの実体
	  * 処理概要       ：スタックトレースの実体を取得する
	  * -------------------------------------------------- */
	private static String getStackTraceInfo() {
		// Log出力用いているクラスの呼び出し元のクラスを取得
		StackTraceElement element = Thread.currentThread().getStackTrace()[5];
		// クラス名からパッケージ名部分を削除
		String className = element.getClassName();
		// Index 5 is a fixed count of frames from the top of Thread.getStackTrace, so adding or
		// removing a wrapper level changes which frame is reported. Keeping the text after the
		// last dot works for names with no dot too, since -1 + 1 = 0 keeps the whole name.
		className = className.substring(className.lastIndexOf(".") + 1);
		// メソッド名
		String methodName = element.getMethodName();
		// 行数
		int lineNumber = element.getLineNumber();
		// The result looks like <<Name#method:42>> with a trailing space and is placed before the
		// message text.
		return "<<" + className + "#" + methodName + ":" + lineNumber + ">> ";
	}
}
