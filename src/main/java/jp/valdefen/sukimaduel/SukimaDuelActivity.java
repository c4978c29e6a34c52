/*
 * Hosts the Unity game view inside a frame layout and ties the Android lifecycle to it: pausing
 * and resuming the player, holding a screen wake lock, pausing and restoring background music
 * through UnitySendMessage, and showing or hiding a banner ad. Static methods, reachable without
 * an instance, run the two-player Bluetooth link: enabling the radio, making the device
 * discoverable, listing nearby phones in a dialog, and starting a server or client thread that
 * carries text messages. These methods share the static act and btAdapter fields, which onCreate
 * fills, so onCreate must run before any of them. Outcomes go back to the Unity object named
 * BluetoothManager as string messages.
 */
package jp.valdefen.sukimaduel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.doubleclick.DfpInterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

/**
 * Sukima Duel 炎のキューブパズル　Android
 */
public class SukimaDuelActivity extends Activity implements AdListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	private static final String TAG = "SukimaDuelActivity";
	private static final int MENU_ID_APP_END = 1;
	/**
	 * Gap in milliseconds between menu key-down events; a gap longer than this makes onKeyDown
	 * report the key as handled.
	 */
	private static final long LONG_PRESS_TIME = 200;
	public static final int REQUEST_SHOW_ITEM_LIST = 10;

	private enum EOptionsMenu{
		QUIT
	}
	/**
	 * The ID given to each entry is also its index into the OptionsMenuLabels string array, so
	 * that array must list labels in enum order.
	 */
	private static final EnumMap<EOptionsMenu, Integer> OPSIONS_MENU_ID = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);
	private static final EnumMap<EOptionsMenu, Integer> OPSIONS_MENU_ICON = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);
	/**
	 * Reverse of OPSIONS_MENU_ID, so onOptionsItemSelected can turn a clicked item ID back into
	 * its entry.
	 */
	private static final HashMap<Integer, EOptionsMenu> OPTIONS_MENU_VALUE = new HashMap<Integer, EOptionsMenu>();
	static {
		// IDs are handed out from 0 in the order of the put calls, so QUIT gets 0.
		int aCurrentID = 0;
		OPSIONS_MENU_ID.put(EOptionsMenu.QUIT,			aCurrentID++);
		OPSIONS_MENU_ICON.put(EOptionsMenu.QUIT,		android.R.drawable.ic_menu_close_clear_cancel);

		for(EOptionsMenu aOptionsMenu : EOptionsMenu.values()) {
			OPTIONS_MENU_VALUE.put(OPSIONS_MENU_ID.get(aOptionsMenu), aOptionsMenu);
		}
	}
	private KeyguardManager keyGuardMng;
	private BroadcastReceiver receiver;

	public UnityPlayer mUnityPlayer;
	private GooglePlusHelper mGooglePlus;

	private PowerManager.WakeLock mWakeLock;
	private boolean enableAdView = true;
	private Handler handler = new Handler();
	private Config config;
	/**
	 * Time of the last menu key-down counted by onKeyDown. A value of 0 means no press is in
	 * progress, and onKeyUp sets it back to 0.
	 */
	private static long timer = 0;

	/** アクティビティ（Context） */
	static Activity act = null;
	/** デフォルトのBluetoothアダプタ */
	static BluetoothAdapter btAdapter;
	/**
	 * mReceiver fills this list and deviceName in parallel. deviceList holds "name\naddress" lines
	 * and deviceName holds names only, so an index picked in the name list finds the same device's
	 * address in deviceList.
	 */
	static ArrayAdapter<String> deviceList;
	static ArrayAdapter<String> deviceName;
	private static ArrayAdapter<String> currentDevice;
	//クライアント側
	private static BluetoothClientThread mClientThread;
	//サーバー側用
	private static BluetoothServerThread mServerThread;
	/**
	 * The server and client threads both receive this UUID, so the two sides agree on the same
	 * service record.
	 */
	private static final UUID mUuid=UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** 広告表示用クラス */
	private AdView mAdView;
	private DfpInterstitialAd interstitial;
	private TextView purchaseStatusText;

	/**
	 * Receiverクラス
	 */
	static final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Registered by startBluetoothDiscovery. Because the receiver is static, it writes into
		// the static lists that the device dialog shows while the scan runs.
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if(BluetoothDevice.ACTION_FOUND.equals(action)) {
				final BluetoothDevice device =
						intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				BluetoothClass bluetoothClass = device.getBluetoothClass();
				// Only phones are listed; other device classes found during discovery are dropped.
				if(bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE) {
					deviceList.add(device.getName() + "\n" + device.getAddress());
					deviceName.add(device.getName());
				}
			} else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// The receiver removes itself when the scan ends, so each startBluetoothDiscovery
				// call registers it again.
				context.unregisterReceiver(mReceiver);
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first because the static Bluetooth helpers use act as their Context and as the
		// activity that launches system requests.
		act = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		config = new Config(getApplicationContext());

		PowerManager aPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = aPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName() );
		// onStart and onResume both acquire, so one release on pause must free it
		mWakeLock.setReferenceCounted(false);
		AppHelper.init(this);
		AppHelper.setConfig(config);
		KumaApiHelper.init(this);

		mUnityPlayer = new UnityPlayer(this);
		// Reads "gles_mode" from the player's settings and falls back to 1 when it is unset.
		mUnityPlayer.init(mUnityPlayer.getSettings().getInt("gles_mode", 1), false);
		FrameLayout aUnityLayout = this.findViewById(R.id.UnityLayout);
		aUnityLayout.addView(mUnityPlayer.getView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		mAdView = findViewById(R.id.adView);
		mAdView.setAdListener(this);
		mAdView.loadAd(new AdRequest());
		// The ad is requested regardless of this setting, which only decides visibility. INVISIBLE
		// keeps the banner's layout space.
		enableAdView = config.getEnableAdView();
		if(enableAdView) {
			mAdView.setVisibility(View.VISIBLE);
		} else {
			mAdView.setVisibility(View.INVISIBLE);
		}

		// テストインジケータ
		purchaseStatusText = findViewById(R.id.text_purchase_status);
		purchaseStatusText.setVisibility(View.GONE);

		//プラットフォーム側の初期化コード
		AnalyticsHelper.init(this);

		// リワード機能初期化
		RewardHelper.init(this, config);
		// 初期化後にインタースティシャルのチェックを行う
		RewardHelper.checkInterstitialReward();
		mGooglePlus = new GooglePlusHelper();
		mGooglePlus.init(this);
		KumaInstallChecker.Init(this);

		HttpHelper.init(this, config);

		// ロック解除時にBGMを復帰する
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Restores music once the user unlocks the screen. This covers the case where
				// onResume ran while the lock screen was still up.
				if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)
					&& AppHelper.soundResume == 1) {
					UnityPlayer.UnitySendMessage("SoundManager", "RestoreBgmFromNative", "");
					AppHelper.soundResume = 0;
				}
			}
		};

		keyGuardMng = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);

		// getDefaultAdapter returns null on hardware without Bluetooth, which leaves btAdapter
		// null.
		try{
			btAdapter = BluetoothAdapter.getDefaultAdapter();
		}catch(Exception e){
			NativeSendLog( e.getMessage() );
		}
	}

	/**
	 * Called from onResume. If the screen is not locked and onPause left soundResume at 1, music
	 * is restored at once; otherwise the receiver registered below waits for ACTION_USER_PRESENT.
	 * Both paths clear the flag, so music is restored only once per pause.
	 */
	private void resumeUnitySound(){

		// ロック画面の場合はスルーする
		if( !keyGuardMng.inKeyguardRestrictedInputMode() && AppHelper.soundResume == 1 ){
			UnityPlayer.UnitySendMessage("SoundManager", "RestoreBgmFromNative", "");
			AppHelper.soundResume = 0;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// onPause unregisters this receiver, so the register and unregister calls must stay paired
		// across onResume and onPause. Unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy () {
		ReleaseWakeLock();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		HttpHelper.runDailyPresentChecker();

		mUnityPlayer.resume();
		//Unity音再生処理
		resumeUnitySound();
		AcquireWakeLock();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		// Marks music as paused by the activity so the resume path knows to restore it.
		AppHelper.soundResume = 1;
		//Unity音停止処理
		UnityPlayer.UnitySendMessage("SoundManager", "PauseBgmFromNative", "false");
		ReleaseWakeLock();

		mUnityPlayer.pause();
		super.onPause();
		AnalyticsHelper.dispatch();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mUnityPlayer.resume();
		AcquireWakeLock();

		mAdView.loadAd(new AdRequest());
		AnalyticsHelper.trackPageView("/start");
		AnalyticsHelper.dispatch();
	}

	@Override
	protected void onStop() {
		// Leaving the foreground ends any server or client link and switches Bluetooth off.
		CancelThread();
		if(btAdapter != null && btAdapter.isEnabled()) btAdapter.disable();
		ReleaseWakeLock();
		mUnityPlayer.pause();
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration iNewConfig) {
		super.onConfigurationChanged(iNewConfig);
		mUnityPlayer.configurationChanged(iNewConfig);
	}

	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent iKeyEvent) {
		// Back goes to the Unity player. For menu, the first key-down stores the time, and each
		// later key-down within LONG_PRESS_TIME of the stored time replaces it; a key-down
		// arriving later than that returns true. Example: a key-down at 1000 ms stores 1000, a
		// repeat at 1150 (150 ≤ 200) stores 1150, and a repeat at 1400 (250 > 200) is reported as
		// handled. Other keys get the default handling.
		boolean aProcess = false;
		if(iKeyCode == KeyEvent.KEYCODE_BACK) {
			aProcess = mUnityPlayer.onKeyDown(iKeyCode, iKeyEvent);
		} else if(iKeyCode == KeyEvent.KEYCODE_MENU) {
			if(timer == 0){
				timer = System.currentTimeMillis();
			}
			else if(System.currentTimeMillis() - timer > LONG_PRESS_TIME){
				aProcess = true;
			}
			else{
				timer = System.currentTimeMillis();
			}
		} else {
			aProcess = super.onKeyDown(iKeyCode, iKeyEvent);
		}
		return aProcess;
	}

	@Override
	public boolean onKeyUp(int iKeyCode, KeyEvent iKeyEvent) {
		// Releasing menu ends the press, so the next key-down starts timing again.
		if(iKeyCode == KeyEvent.KEYCODE_MENU){
			timer = 0;
		}

		if(iKeyCode == KeyEvent.KEYCODE_BACK) {
			return mUnityPlayer.onKeyUp(iKeyCode, iKeyEvent);
		}
		return super.onKeyUp(iKeyCode, iKeyEvent);
	}
/**
* スリープ無効化設定に応じてWakeLockを取得する
*/
	public void AcquireWakeLock() {
		// Skipped when getScreenLockMode is true, which leaves the normal screen timeout in force.
		if ( !config.getScreenLockMode() && mWakeLock != null ) {
			mWakeLock.acquire();
		}
	}

	/**
	 * Returns true only when a held lock was released. Because the lock is not reference counted,
	 * one release frees it however many acquires came before.
	 */
	public boolean ReleaseWakeLock() {
		boolean aProcessed = false;
		if ( mWakeLock != null && mWakeLock.isHeld() ) {
			mWakeLock.release();
			aProcessed = true;
		}
		return aProcessed;
	}

	/// <summary>
	/// プログレスバー表示・非表示
	/// </summary>
	public void setProgressBar( final boolean iVisible ) {
		// handler was created along with the activity on the UI thread, so the posted runnable
		// touches the views on the thread that owns them, even when this method is called from
		// another thread.
		handler.post( new Runnable() {
			public void run() {
				TextView aTextView = findViewById(R.id.textView1);
				ProgressBar aProgressBar = findViewById(R.id.progressBar1);

				if(aTextView != null) {
					if ( iVisible ) {
						aTextView.setVisibility( View.VISIBLE );
					} else {
						aTextView.setVisibility( View.GONE );
					}
				}

				if(aProgressBar != null) {
					if ( iVisible ) {
						aProgressBar.setVisibility( View.VISIBLE );
					} else {
						aProgressBar.setVisibility( View.GONE );
					}
				}
			}
		});
	}

	@Override
	public void onDismissScreen(Ad iAd) {
		Log.d("MY_TEST_LOG", "onDismissScreen");
	}

	@Override
	public void onLeaveApplication(Ad iAd) {
		Log.d("MY_TEST_LOG", "onLeaveApplication");
	}

	@Override
	public void onPresentScreen(Ad iAd) {
		Log.d("MY_TEST_LOG", "onPresentScreen");
	}

	@Override
	public void onReceiveAd(Ad iAd) {
		Log.d("MY_TEST_LOG", "Did Receive Ad");
	}

	@Override
	public void onFailedToReceiveAd(Ad iAd, AdRequest.ErrorCode errorCode) {
		Log.d("MY_TEST_LOG", "failed to receive ad (" + errorCode + ")");
	}

	public void enabledAd(final boolean enabled) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (enabled) {
					mAdView.setVisibility(View.VISIBLE);
				} else {
					mAdView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private int menuID;
	@Override
	public boolean onCreateOptionsMenu(Menu iMenu) {
		String[] aOptionsMenuLabels = getResources().getStringArray(R.array.OptionsMenuLabels);
		for(EOptionsMenu aOptionsMenu : EOptionsMenu.values()) {
			final int aID = OPSIONS_MENU_ID.get(aOptionsMenu);
			// Remembers the last ID added. With QUIT as the only entry, this is the item that
			// onPrepareOptionsMenu retitles.
			menuID = aID;
			MenuItem aMenuItem = iMenu.add(Menu.NONE, aID, Menu.NONE, aOptionsMenuLabels[aID]);
			aMenuItem.setIcon(OPSIONS_MENU_ICON.get(aOptionsMenu));
		}
		return super.onCreateOptionsMenu(iMenu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu iMenu) {
		MenuItem aItem = iMenu.findItem(menuID);
		boolean isShopMode = AppHelper.getShopMode();
		// In shop mode the same item is labelled as purchase history instead of quit.
		if (isShopMode) {
			aItem.setTitle(getString(R.string.menu_purchased_history));
		} else {
			aItem.setTitle(getString(R.string.menu_quit_app));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem iItem) {
		boolean aProcessed = false;
		final int aID = iItem.getItemId();
		if(OPTIONS_MENU_VALUE.containsKey(aID)) {
			switch(OPTIONS_MENU_VALUE.get(aID)) {
			case QUIT:
				boolean isShopMode = AppHelper.getShopMode();
				// In shop mode the selection is consumed without starting the shutdown, matching
				// the purchase-history label shown then.
				if (!isShopMode) {
					// 終了処理をUnityに送る
					AppHelper.PrepareKillProcess();
				}
				break;
			}
			aProcessed = true;
		} else {
			aProcessed =  super.onOptionsItemSelected(iItem);
		}
		return aProcessed;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Bluetooth request codes are checked first, then the Google+ codes; any other result goes
		// to the active Facebook session.
		if(checkBluetoothActivityResult(requestCode)){
			onActivityResultBluetooth(requestCode,resultCode, data);
		} else if(requestCode == 3343259 ||
				requestCode == GooglePlusHelper.REQUEST_CODE_RESOLVE_ERR) {
			mGooglePlus.onActivityResult(requestCode, resultCode, data);
		} else {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mGooglePlus.onConnectionFailed(result);
	}

	@Override
	public void onConnected() {
		mGooglePlus.onConnected();
	}

	@Override
	public void onDisconnected() {
		mGooglePlus.onDisconnected();
	}

	/** 開発時のログ出力用 */
	public static void UnitySendLog(final String s) {
		Log.v( TAG, s );
	}

	public static void NativeSendLog( String s ){
		Log.v( TAG, s );
	}

	public static int checkBluetoothSupported(){
		int aSupported = -1;
		try{
			// Returns 1 when the adapter object is present. An exception here, such as one from a
			// null adapter, is logged and leaves the result at -1.
			aSupported = !btAdapter.equals(null) ? 1 : 0;
		} catch(Exception e){
			NativeSendLog( e.getMessage() );
		}
		return aSupported;
	}

	public static void bluetoothAdapterDisable(){
		if(btAdapter != null) btAdapter.disable();
	}

	// Bluetoothを有効にする
	public static void onBluetooth(){
		// Asks the user through the system dialog; the answer arrives in onActivityResult under
		// REQUEST_ENABLE_BT.
		if( !btAdapter.isEnabled() ){
			final Intent enableIntent =
					new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			act.startActivityForResult(enableIntent,REQUEST_ENABLE_BT);
		}
	}

	private static final int REQUEST_ENABLE_BT = 1234;
	private static final int REQUEST_DISCOVERABLE_BT = 5678;
	/**
	 * Seconds of discoverability requested. When the user accepts, the system returns this same
	 * value as the result code, which onActivityDiscoverble compares against.
	 */
	private static final int DURATION = 300;

	public static void detectableBluetooth(){
		//本体のbluetoothがOffの時はOnにする
		if(!btAdapter.isEnabled()) btAdapter.enable();

		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DURATION);
		act.startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE_BT);
	}

	/**
	 * The result code is the granted duration (300 here) on acceptance and RESULT_CANCELED
	 * otherwise. Only acceptance starts the server; Unity gets "OK" or "NG".
	 */
	private static void onActivityDiscoverble(int resultCode){
		if(resultCode == DURATION){
			startServer();
			UnityPlayer.UnitySendMessage("BluetoothManager", "onActivityDiscoverble", "OK");
		} else {
			UnityPlayer.UnitySendMessage("BluetoothManager", "onActivityDiscoverble", "NG");
		}
	}

	public static void startServer() {
		// Both threads are stopped first, so starting a server drops any existing link of either
		// kind.
		CancelThread();
		mServerThread = new BluetoothServerThread(btAdapter, act.getPackageName(), mUuid);
		mServerThread.start();
	}

	public static void CancelServer()
	{
		if(mServerThread != null)
		{
			mServerThread.DestroyThread();
			// Set to null after DestroyThread so that sendServerMessage and later cancels skip
			// this thread.
			mServerThread = null;
			NativeSendLog("CancelServer 1");
		}
	}

	public static void sendServerMessage( String text )
	{
		try{
			if(mServerThread != null){
				mServerThread.sendMessage(text);
			}
		}catch(IOException e){
			// A failed write is treated as a lost link, and BluetoothManager in Unity receives
			// onDisconnected.
			e.printStackTrace();
			NativeSendLog("S-SendMessage:" + e.getMessage());
			UnityPlayer.UnitySendMessage("BluetoothManager", "onDisconnected", "");
		}
	}

	public static void searchServer()
	{
		if( !btAdapter.isEnabled() ) btAdapter.enable();

		// Drops any old threads and device lists before a new scan begins.
		CancelThread();
		InitListDevice();

		try {
			startBluetoothDiscovery();
		} catch (InterruptedException e) {
			e.printStackTrace();
			NativeSendLog("ThreadSleep:" + e.getMessage());
		}
	}

	/**
	 * Clears and discards all three lists; startBluetoothDiscovery then builds fresh ones.
	 */
	private static void InitListDevice(){
		 if(deviceList != null){
			 deviceList.clear();
			 deviceList = null;
		 }
		 if(deviceName != null){
			 deviceName.clear();
			 deviceName = null;
		 }
		 if(currentDevice != null){
			 currentDevice.clear();
			 currentDevice = null;
		 }
	}

	/**
	 * Runs in this order: build new lists, record bonded devices, pause the calling thread for two
	 * seconds, show the list dialog on the UI thread, then register mReceiver and start the scan.
	 * Devices found later appear in the already open dialog as its adapter grows.
	 */
	public static void startBluetoothDiscovery() throws InterruptedException {
		deviceList = new ArrayAdapter<String>(act,android.R.layout.simple_list_item_1);
		deviceName = new ArrayAdapter<String>(act,android.R.layout.simple_list_item_1);
		currentDevice = new ArrayAdapter<String>(act,android.R.layout.simple_list_item_1);

		// Bonded devices go into currentDevice in the same "name\naddress" form that discovery
		// uses.
		final Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
		for(BluetoothDevice device : devices){
			//すでにペアリングされているデバイス名をCurrentに入れる
			currentDevice.add(device.getName() + "\n" + device.getAddress());
		}

		/*-----------------２秒スリープ--------------------*/
		Thread.sleep(2000);
		/*------------------------------------------------*/

		//検索デバイスダイアログ
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ListView lv = new ListView(act);
				lv.setAdapter(deviceName);
				lv.setScrollingCacheEnabled(false);

				final AlertDialog dialog = new AlertDialog.Builder(act)
				.setTitle(R.string.BluetoothDeviceList)
				.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						btAdapter.cancelDiscovery();
						CancelThread();
					}
				})
				.setView(lv).create();
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> items, View view, int position, long id) {
						dialog.dismiss();
						// The tapped position in the name list maps to the same position in
						// deviceList, which holds the full line that connect parses.
						String address = deviceList.getItem(position);
						btAdapter.cancelDiscovery();
						connect(address);
					}
				});
				dialog.show();
			}
		});

		final IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		act.registerReceiver(mReceiver, filter);
		btAdapter.startDiscovery();
	}

	public static void CancelThread()
	{
        CancelServer(); //This Server Thread Cancel
		CancelClient(); // This Client Thread Cancel
	}

	public static void CancelClient()
	{
		if(mClientThread != null)
		{
			mClientThread.DestroyThread();
			mClientThread = null;
			NativeSendLog("CancelClient 1");
		}
	}

	public static void connect(String address)
	{
	    //Check Format
	    int idx = address.indexOf("\n");
	    // Example: "Phone\n00:11:22:33:44:55" gives "00:11:22:33:44:55"; a string without a
	    // newline is used whole as the address.
	    String addr = (idx != -1) ? address.substring(idx + 1) : address;

	    // Only the client is replaced; a running server thread is left alone.
	    CancelClient();
		mClientThread = new BluetoothClientThread(addr, btAdapter, mUuid);
        // The scan is stopped before the connection thread starts, because an ongoing discovery
        // slows down connection attempts.
        btAdapter.cancelDiscovery();
		mClientThread.start();
	}

	/**
	 * Writes to whichever of the server and client threads exists; each helper skips a null
	 * thread.
	 */
	public static void sendMessage(String text){
		SukimaDuelActivity.sendServerMessage(text);
		SukimaDuelActivity.sendClientMessage(text);
	}

	public static void sendClientMessage(String text)
	{
		try{
			if(mClientThread != null)
			{
				mClientThread.sendMessage(text);
			}
		} catch (IOException e){
			e.printStackTrace();
			NativeSendLog("C-SendMessage:" + e.getMessage());
			UnityPlayer.UnitySendMessage("BluetoothManager", "onDisconnected", "");
		}

	}

	public static boolean checkBluetoothActivityResult(int iRequestCode){
		// Lets onActivityResult pick out the two requests that onBluetooth and detectableBluetooth
		// start.
		return iRequestCode == REQUEST_ENABLE_BT || iRequestCode == REQUEST_DISCOVERABLE_BT;
	}

	public static void onActivityResultBluetooth(int iRequestCode, int resultCode, Intent data){
		if( iRequestCode == REQUEST_ENABLE_BT ){

			onActivityEneble(resultCode);

		} else if(iRequestCode == REQUEST_DISCOVERABLE_BT){

			onActivityDiscoverble(resultCode);

		}
	}

	private static void onActivityEneble(int resultCode){
		NativeSendLog("onActivityEneble");
		// Only a refusal is reported to Unity; success sends nothing.
		if(resultCode != Activity.RESULT_OK){
			UnityPlayer.UnitySendMessage("BluetoothManager", "onActivityEneble", "NG");
		}
	}
}
