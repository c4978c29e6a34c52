/*
 * Hands a pending interstitial reward count from Config to Unity's RewardManager once, zeroing the
 * stored count first.
 */
package jp.valdefen.sukimaduel;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class RewardHelper {
	static Activity act = null;
	private static Config config;

	public static void init(Activity iActivity, Config iConfig) {
		act = iActivity;
		config = iConfig;
	}

	/** 未受け取りのインタースティシャル報酬を一度だけUnityに渡す */
	public static void checkInterstitialReward() {
		int aCount = config.getInterstitialReward();
		if (aCount > 0) {
			// Zeroed before sending, so a second check finds 0 and sends nothing; e.g. a stored 3
			// is sent once as "3".
			config.setInterstitialReward(0);
			UnityPlayer.UnitySendMessage("RewardManager", "OnInterstitialReward", String.valueOf(aCount));
		}
	}
}
