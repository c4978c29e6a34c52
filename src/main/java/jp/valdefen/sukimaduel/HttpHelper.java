/*
 * Gives the daily present at most once per calendar day by comparing today's yyyyMMdd string with
 * the date stored in Config.
 */
package jp.valdefen.sukimaduel;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HttpHelper {
	static Activity act = null;
	private static Config config;

	public static void init(Activity iActivity, Config iConfig) {
		act = iActivity;
		config = iConfig;
	}

	/** デイリープレゼントは1日1回 */
	public static void runDailyPresentChecker() {
		String aToday = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		if (!aToday.equals(config.getDailyPresentDate())) {
			// Saving the date first means a second call the same day finds them equal and sends
			// nothing.
			config.setDailyPresentDate(aToday);
			UnityPlayer.UnitySendMessage("PresentManager", "OnDailyPresent", aToday);
		}
	}
}
