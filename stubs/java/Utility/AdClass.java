/*
 * Stand-in for the ad banner (AdLantis, nend, i-mobile). Ad services are not rebuilt here: this
 * class keeps the calls that game makes and shows no ad; the banner layout stays empty.
 */
package Utility;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdClass {
	// 初期化
	public void InitAd(Activity activity, LinearLayout layout) {
	}

	public void SetAdLantis(String publisherId) {
	}

	public void SetNend(int spotId, String apiKey) {
	}

	public void Setimobile(int mediaId, int spotId) {
	}

	// バナー読込: no ad is loaded
	public void loadAd() {
	}
}
