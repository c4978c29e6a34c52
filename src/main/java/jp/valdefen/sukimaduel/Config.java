/*
 * Typed getters and setters over the app's default SharedPreferences, one key per setting. Getters
 * fall back to defaults when a key is absent. Setters use apply(), so the new value is readable in
 * memory at once and saved to disk later.
 */
package jp.valdefen.sukimaduel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * アプリの設定（ゲーム側が書き込む SharedPreferences）
 */
public class Config {
	private static final String KEY_ENABLE_AD_VIEW = "enable_ad_view";
	private static final String KEY_SCREEN_LOCK_MODE = "screen_lock_mode";
	private static final String KEY_SHOP_MODE = "shop_mode";
	private static final String KEY_DAILY_PRESENT_DATE = "daily_present_date";
	private static final String KEY_INTERSTITIAL_REWARD = "interstitial_reward";

	private final SharedPreferences mPreferences;

	public Config(Context iContext) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(iContext);
	}

	/**
	 * Defaults to true, so ads show until the key is written as false.
	 */
	public boolean getEnableAdView() {
		return mPreferences.getBoolean(KEY_ENABLE_AD_VIEW, true);
	}

	public boolean getScreenLockMode() {
		return mPreferences.getBoolean(KEY_SCREEN_LOCK_MODE, false);
	}

	public boolean getShopMode() {
		return mPreferences.getBoolean(KEY_SHOP_MODE, false);
	}

	/** 最後にデイリープレゼントを渡した日（yyyyMMdd） */
	public String getDailyPresentDate() {
		return mPreferences.getString(KEY_DAILY_PRESENT_DATE, "");
	}

	public void setDailyPresentDate(String iDate) {
		mPreferences.edit().putString(KEY_DAILY_PRESENT_DATE, iDate).apply();
	}

	/** 未受け取りのインタースティシャル報酬の数 */
	public int getInterstitialReward() {
		// Zero when never set; RewardHelper writes 0 back after handing the count over.
		return mPreferences.getInt(KEY_INTERSTITIAL_REWARD, 0);
	}

	public void setInterstitialReward(int iCount) {
		mPreferences.edit().putInt(KEY_INTERSTITIAL_REWARD, iCount).apply();
	}
}
