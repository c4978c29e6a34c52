/*
 * Robolectric tests of the activity's launch, lifecycle, keys, menu, threading, activity results,
 * and daily and reward handouts. Every check on the game reads the Android log: Unity messages
 * appear under the tag Unity as GameObject.Method(message), so logged and sent count exact lines.
 * Preferences are written before the activity is built, so they are in place when it reads them at
 * launch.
 */
package jp.valdefen.sukimaduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SukimaDuelActivityTest {
	/** How often the given line was logged under the tag ("Unity": what the game was told). */
	static int logged(String iTag, String iMessage) {
		int aCount = 0;
		for (ShadowLog.LogItem aItem : ShadowLog.getLogsForTag(iTag)) {
			// Counts whole-line matches only, so text inside a longer line does not count.
			if (aItem.msg.equals(iMessage)) aCount++;
		}
		return aCount;
	}

	static int sent(String iMessage) {
		return logged("Unity", iMessage);
	}

	private static void setPreference(String iKey, Object iValue) {
		android.content.SharedPreferences.Editor aEditor =
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// The value's type picks the putter, and anything not Boolean or Integer must be a String;
		// commit() writes at once, so the next setup sees it.
		if (iValue instanceof Boolean) aEditor.putBoolean(iKey, (Boolean) iValue);
		else if (iValue instanceof Integer) aEditor.putInt(iKey, (Integer) iValue);
		else aEditor.putString(iKey, (String) iValue);
		aEditor.commit();
	}

	private static void runFromAnotherThread(Runnable iRunnable) throws InterruptedException {
		// Runs the call on a fresh thread and waits for it, then idles the main looper so work the
		// call posted to the UI thread has run before the caller checks views.
		Thread aThread = new Thread(iRunnable);
		aThread.start();
		aThread.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsUnityAndTheBannerAndStartsEveryHelper() {
		SukimaDuelActivity aActivity = Robolectric.setupActivity(SukimaDuelActivity.class);

		FrameLayout aUnityLayout = aActivity.findViewById(R.id.UnityLayout);
		assertSame(aActivity.mUnityPlayer.getView(), aUnityLayout.getChildAt(0));
		assertEquals(View.VISIBLE, aActivity.findViewById(R.id.adView).getVisibility());
		// Exactly two Did Receive Ad lines are expected from a single launch.
		assertEquals(2, logged("MY_TEST_LOG", "Did Receive Ad"));
		assertEquals(View.GONE, aActivity.findViewById(R.id.text_purchase_status).getVisibility());
		assertEquals(View.GONE, aActivity.findViewById(R.id.progressBar1).getVisibility());
		// Launch must both track and dispatch the /start page, and the sign-in connect must report
		// onConnected once.
		assertEquals(1, logged("AnalyticsHelper", "pageView /start"));
		assertEquals(1, sent("GooglePlusManager.onConnected()"));
		assertNotNull(SukimaDuelActivity.btAdapter);
	}

	@Test
	public void launchWithTheAdSettingOffHidesTheBanner() {
		// Written before setup because the activity reads enable_ad_view at launch; INVISIBLE, not
		// GONE, keeps the banner's space in the layout.
		setPreference("enable_ad_view", false);
		SukimaDuelActivity aActivity = Robolectric.setupActivity(SukimaDuelActivity.class);
		assertEquals(View.INVISIBLE, aActivity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void lifecyclePausesAndRestoresTheBgmOnceAndNotOnTheLockScreen() {
		ActivityController<SukimaDuelActivity> aController = Robolectric.buildActivity(SukimaDuelActivity.class).setup();
		// Drops launch output so the counts cover only this pause and resume: one BGM pause, one
		// restore, one Unity pause.
		ShadowLog.reset();
		aController.pause().resume();
		assertEquals(1, sent("SoundManager.PauseBgmFromNative(false)"));
		assertEquals(1, sent("SoundManager.RestoreBgmFromNative()"));
		assertEquals(1, logged("Unity", "pause"));

		KeyguardManager aKeyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
		// In restricted input mode the resume must not restore the BGM, so the count stays 1;
		// ACTION_USER_PRESENT then brings the restore, raising it to 2.
		shadowOf(aKeyguard).setinRestrictedInputMode(true);
		aController.pause().resume();
		assertEquals(1, sent("SoundManager.RestoreBgmFromNative()"));
		aController.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, sent("SoundManager.RestoreBgmFromNative()"));

		// A copy of the current configuration switched to landscape must reach Unity with that
		// orientation value.
		Configuration aConfig = new Configuration(aController.get().getResources().getConfiguration());
		aConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
		aController.configurationChange(aConfig);
		assertEquals(1, logged("Unity", "configurationChanged " + Configuration.ORIENTATION_LANDSCAPE));
		aController.pause().stop().destroy();
	}

	@Test
	public void wakeLockIsHeldInFrontAndReleasedOnPause() {
		ActivityController<SukimaDuelActivity> aController = Robolectric.buildActivity(SukimaDuelActivity.class).setup();
		// The wake lock follows the foreground: held after setup and resume, released on each
		// pause.
		PowerManager.WakeLock aLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(aLock.isHeld());
		aController.pause();
		assertFalse(aLock.isHeld());
		aController.resume();
		assertTrue(aLock.isHeld());
		aController.pause().stop();
		assertFalse(aLock.isHeld());
	}

	@Test
	public void screenLockModeKeepsTheWakeLockOff() {
		setPreference("screen_lock_mode", true);
		Robolectric.setupActivity(SukimaDuelActivity.class);
		// With screen_lock_mode on, the lock is not held after launch.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void backGoesToUnityAndALongMenuPressIsConsumed() throws InterruptedException {
		SukimaDuelActivity aActivity = Robolectric.setupActivity(SukimaDuelActivity.class);
		// Back goes to Unity's key handler and is reported as consumed.
		assertTrue(aActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, logged("Unity", "onKeyDown " + KeyEvent.KEYCODE_BACK));

		KeyEvent aMenu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// Two quick downs are not consumed; a down about 250 ms after the first is, and after a
		// key up the next down starts over unconsumed.
		assertFalse(aActivity.onKeyDown(KeyEvent.KEYCODE_MENU, aMenu));
		assertFalse(aActivity.onKeyDown(KeyEvent.KEYCODE_MENU, aMenu));
		Thread.sleep(250);
		assertTrue(aActivity.onKeyDown(KeyEvent.KEYCODE_MENU, aMenu));
		aActivity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(aActivity.onKeyDown(KeyEvent.KEYCODE_MENU, aMenu));
		aActivity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	@Test
	public void optionsMenuQuitsOutsideShopModeAndShowsThePurchaseHistoryInIt() {
		SukimaDuelActivity aActivity = Robolectric.setupActivity(SukimaDuelActivity.class);
		// One menu item is reused: outside shop mode it quits and asks AppManager to prepare the
		// exit.
		Menu aMenu = new RoboMenu(aActivity);
		aActivity.onCreateOptionsMenu(aMenu);
		aActivity.onPrepareOptionsMenu(aMenu);
		assertEquals(1, aMenu.size());
		MenuItem aItem = aMenu.getItem(0);
		assertEquals(aActivity.getString(R.string.menu_quit_app), aItem.getTitle());
		assertTrue(aActivity.onOptionsItemSelected(aItem));
		assertEquals(1, sent("AppManager.PrepareKillProcess()"));

		// onPrepareOptionsMenu reads shop_mode again, so the same item is retitled to purchase
		// history, and selecting it sends no second PrepareKillProcess.
		setPreference("shop_mode", true);
		aActivity.onPrepareOptionsMenu(aMenu);
		assertEquals(aActivity.getString(R.string.menu_purchased_history), aItem.getTitle());
		assertTrue(aActivity.onOptionsItemSelected(aItem));
		assertEquals(1, sent("AppManager.PrepareKillProcess()"));
	}

	@Test
	public void progressIndicatorAndBannerFollowTheGameFromAnyThread() throws InterruptedException {
		final SukimaDuelActivity aActivity = Robolectric.setupActivity(SukimaDuelActivity.class);
		// Each call runs off the main thread, and the views are checked only after the looper
		// idles; false hides both progress views as GONE, while the banner switches between
		// INVISIBLE and VISIBLE.
		runFromAnotherThread(() -> aActivity.setProgressBar(true));
		assertEquals(View.VISIBLE, aActivity.findViewById(R.id.textView1).getVisibility());
		assertEquals(View.VISIBLE, aActivity.findViewById(R.id.progressBar1).getVisibility());
		runFromAnotherThread(() -> aActivity.setProgressBar(false));
		assertEquals(View.GONE, aActivity.findViewById(R.id.textView1).getVisibility());
		assertEquals(View.GONE, aActivity.findViewById(R.id.progressBar1).getVisibility());

		runFromAnotherThread(() -> aActivity.enabledAd(false));
		assertEquals(View.INVISIBLE, aActivity.findViewById(R.id.adView).getVisibility());
		runFromAnotherThread(() -> aActivity.enabledAd(true));
		assertEquals(View.VISIBLE, aActivity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void activityResultsGoToGooglePlusOrTheFacebookSession() {
		SukimaDuelActivity aActivity = Robolectric.setupActivity(SukimaDuelActivity.class);
		// The Google+ request code with RESULT_OK reconnects, giving a second onConnected after
		// the one at launch.
		aActivity.onActivityResult(GooglePlusHelper.REQUEST_CODE_RESOLVE_ERR, Activity.RESULT_OK, null);
		assertEquals(2, sent("GooglePlusManager.onConnected()"));
		// This cancelled result reaches GooglePlusHelper, which reports the result code, 0 for
		// RESULT_CANCELED.
		aActivity.onActivityResult(3343259, Activity.RESULT_CANCELED, null);
		assertEquals(1, sent("GooglePlusManager.onConnectionFailed(0)"));
		// The Session line shows RESULT_OK as -1.
		aActivity.onActivityResult(42, Activity.RESULT_OK, null);
		assertEquals(1, logged("Session", "onActivityResult 42 -1"));
	}

	@Test
	public void googlePlusTellsTheGameAndResolvesAFailure() {
		SukimaDuelActivity aActivity = Robolectric.setupActivity(SukimaDuelActivity.class);
		// Error 7 has no resolution, so it is reported to Unity; error 4 carries a PendingIntent,
		// so the helper starts it under REQUEST_CODE_RESOLVE_ERR and Unity hears no failure.
		aActivity.onDisconnected();
		assertEquals(1, sent("GooglePlusManager.onDisconnected()"));
		aActivity.onConnectionFailed(new ConnectionResult(7, null));
		assertEquals(1, sent("GooglePlusManager.onConnectionFailed(7)"));

		PendingIntent aResolution = PendingIntent.getActivity(aActivity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
		aActivity.onConnectionFailed(new ConnectionResult(4, aResolution));
		assertEquals(GooglePlusHelper.REQUEST_CODE_RESOLVE_ERR, shadowOf(aActivity).getLastIntentSenderRequest().requestCode);
		assertEquals(0, sent("GooglePlusManager.onConnectionFailed(4)"));
	}

	@Test
	public void dailyPresentIsGivenOnceADay() {
		String aToday = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		// The stored date is before today, so the present is due; one message after launch plus a
		// pause and resume shows that any second check that day sends nothing.
		setPreference("daily_present_date", "20000101");
		ActivityController<SukimaDuelActivity> aController = Robolectric.buildActivity(SukimaDuelActivity.class).setup();
		aController.pause().resume();
		assertEquals(1, sent("PresentManager.OnDailyPresent(" + aToday + ")"));
	}

	@Test
	public void interstitialRewardIsHandedOnceWhenPending() {
		// Two launches with a stored 3 give one message, because the first hand-over zeroes the
		// count.
		setPreference("interstitial_reward", 3);
		Robolectric.setupActivity(SukimaDuelActivity.class);
		Robolectric.setupActivity(SukimaDuelActivity.class);
		assertEquals(1, sent("RewardManager.OnInterstitialReward(3)"));
	}

	@Test
	public void logFromTheGame() {
		// The game's text is logged under the activity's tag unchanged.
		SukimaDuelActivity.UnitySendLog("stage clear");
		assertEquals(1, logged("SukimaDuelActivity", "stage clear"));
	}
}
