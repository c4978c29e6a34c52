// Stand-in for Unity's UnityPlayer (the engine), which no registry serves. It shows as a plain solid
// area, takes the keys it is given, and writes every message meant for the game to the log.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	private static final String TAG = "Unity";

	public UnityPlayer(Context iContext) {
		super(iContext);
		setBackgroundColor(Color.DKGRAY);
	}

	/** Messages from the native side to a game object's method, as "GameObject.Method(message)". */
	public static void UnitySendMessage(String iGameObject, String iMethod, String iMessage) {
		Log.i(TAG, iGameObject + "." + iMethod + "(" + iMessage + ")");
	}

	public void init(int iGlesMode, boolean iTranslucent) {
		Log.i(TAG, "init gles_mode=" + iGlesMode);
	}

	public Bundle getSettings() {
		return new Bundle();
	}

	public View getView() {
		return this;
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void configurationChanged(Configuration iConfig) {
		Log.i(TAG, "configurationChanged " + iConfig.orientation);
	}

	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent iKeyEvent) {
		Log.i(TAG, "onKeyDown " + iKeyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int iKeyCode, KeyEvent iKeyEvent) {
		Log.i(TAG, "onKeyUp " + iKeyCode);
		return true;
	}
}
