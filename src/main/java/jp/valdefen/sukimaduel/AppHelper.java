/*
 * Keeps app-wide static state (the activity, a Config and a BGM flag) and asks Unity's AppManager
 * object to prepare for exit.
 */
package jp.valdefen.sukimaduel;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * アプリ全体の状態と Unity への終了通知
 */
public class AppHelper {
	/** ネイティブ側でBGMを止めたら 1、復帰したら 0 */
	public static int soundResume = 0;
	static Activity act = null;
	private static Config config;

	public static void init(Activity iActivity) {
		act = iActivity;
	}

	public static void setConfig(Config iConfig) {
		config = iConfig;
	}

	public static boolean getShopMode() {
		// Reads the static config, so setConfig must have been called first.
		return config.getShopMode();
	}

	/** 終了処理をUnityに送る */
	public static void PrepareKillProcess() {
		UnityPlayer.UnitySendMessage("AppManager", "PrepareKillProcess", "");
	}
}
