/*
 * Stand-in for the leaderboard service's SDK, which no registry serves. It keeps the calls that
 * screengl makes and sends nothing anywhere: each call writes one log line naming itself and its
 * arguments, so a run shows what the game sent. It stores no score and answers nothing.
 */
package net.app_c.cloud.sdk;

import android.app.Activity;
import android.util.Log;

public class AppCCloud {
	private static final String TAG = "AppCCloud";

	public enum API {
		GAMERS
	}

	public final Gamers Gamers = new Gamers();

	public AppCCloud(Activity activity) {
	}

	public AppCCloud on(API api) {
		Log.i(TAG, "on(" + api + ")");
		return this;
	}

	public AppCCloud start() {
		Log.i(TAG, "start()");
		return this;
	}

	public static class Gamers {
		public void setLeaderBoard(int leaderBoardId, int score) {
			Log.i(TAG, "setLeaderBoard(" + leaderBoardId + ", " + score + ")");
		}

		public void callGamersActivity() {
			Log.i(TAG, "callGamersActivity()");
		}
	}
}
