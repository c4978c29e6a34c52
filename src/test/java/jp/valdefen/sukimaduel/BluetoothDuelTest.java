/*
 * Robolectric tests of the Bluetooth duel through SukimaDuelActivity's static entry points:
 * support and enable checks, hosting, joining from the device list, cancelling, and sending with
 * no link. Shadow sockets play the other phone. Every check on the game counts Unity messages in
 * the log with sent() from SukimaDuelActivityTest, so each assertion expects an exact count of one
 * exact line.
 */
package jp.valdefen.sukimaduel;

import static jp.valdefen.sukimaduel.SukimaDuelActivityTest.logged;
import static jp.valdefen.sukimaduel.SukimaDuelActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDuelTest {
	private static void awaitSent(String iMessage) throws InterruptedException {
		// Link threads report to Unity on their own thread, so this polls every 10 ms for up to
		// 500 tries, about 5 s, then requires exactly one such line, failing on both a missing and
		// a repeated report.
		for (int i = 0; i < 500 && sent(iMessage) == 0; i++) Thread.sleep(10);
		assertEquals(1, sent(iMessage));
	}

	/** The other phone: what it sends reaches Unity, and what the game sends reaches it. */
	private static void exchangeMessages(BluetoothSocket iOtherPhone) throws IOException, InterruptedException {
		awaitSent("BluetoothManager.onConnected()");
		// The feeder is what the link thread reads, so one writeUTF here arrives as one readUTF
		// and one onReceiveMessage.
		new DataOutputStream(shadowOf(iOtherPhone).getInputStreamFeeder()).writeUTF("attack 3");
		awaitSent("BluetoothManager.onReceiveMessage(attack 3)");
		// The link writes into the peer's output sink, and readUTF there blocks until the whole
		// string has arrived.
		SukimaDuelActivity.sendMessage("guard");
		assertEquals("guard", new DataInputStream(shadowOf(iOtherPhone).getOutputStreamSink()).readUTF());
	}

	private static BluetoothDevice device(String iAddress, String iName, int iMajorClass) {
		// Name and class are set through the shadow so the activity's device list can filter and
		// label the device; the joining test shows the 0x400 device left out and the 0x200 one
		// kept.
		BluetoothDevice aDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(iAddress);
		shadowOf(aDevice).setName(iName);
		shadowOf(aDevice).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, iMajorClass)));
		return aDevice;
	}

	private static void found(Activity iActivity, BluetoothDevice iDevice) {
		iActivity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, iDevice));
		// The broadcast is delivered on the main looper, so idling it runs the activity's receiver
		// before the caller checks the dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bluetoothIsSupportedAndARefusedEnableRequestIsReported() {
		SukimaDuelActivity aActivity = Robolectric.setupActivity(SukimaDuelActivity.class);
		// checkBluetoothSupported reads the adapter taken at setup, so the activity is set up
		// again after each support change: 1 when supported, -1 when not.
		assertEquals(1, SukimaDuelActivity.checkBluetoothSupported());
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Robolectric.setupActivity(SukimaDuelActivity.class);
		assertEquals(-1, SukimaDuelActivity.checkBluetoothSupported());
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		aActivity = Robolectric.setupActivity(SukimaDuelActivity.class);

		// With the adapter off, onBluetooth must ask the user through an enable request started
		// for a result.
		shadowOf(SukimaDuelActivity.btAdapter).setEnabled(false);
		SukimaDuelActivity.onBluetooth();
		Intent aRequest = shadowOf(aActivity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, aRequest.getAction());
		// A cancelled enable request must reach Unity as onActivityEneble with NG, the method name
		// written exactly as the game side uses it.
		shadowOf(aActivity).receiveResult(aRequest, Activity.RESULT_CANCELED, null);
		assertEquals(1, sent("BluetoothManager.onActivityEneble(NG)"));
	}

	@Test
	public void hostingADuelListensAndLinksWithTheOtherPhoneUntilTheAppIsLeft() throws Exception {
		ActivityController<SukimaDuelActivity> aController = Robolectric.buildActivity(SukimaDuelActivity.class).setup();
		SukimaDuelActivity.detectableBluetooth();
		Intent aRequest = shadowOf(aController.get()).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, aRequest.getAction());
		// A discoverable request returns the granted duration in seconds as its result code, so
		// 300 here counts as acceptance and is reported as OK.
		shadowOf(aController.get()).receiveResult(aRequest, 300, null);
		assertEquals(1, sent("BluetoothManager.onActivityDiscoverble(OK)"));

		BluetoothServerThread aServer = ReflectionHelpers.getStaticField(SukimaDuelActivity.class, "mServerThread");
		// The server listens on its own thread, so wait up to about 5 s for its listening socket
		// before a peer connects.
		for (int i = 0; i < 500 && aServer.mServerSocket == null; i++) Thread.sleep(10);
		BluetoothServerSocket aListening = aServer.mServerSocket;
		// deviceConnected gives the listener a peer, which makes accept() return; the test then
		// plays the other phone on that socket.
		exchangeMessages(shadowOf(aListening).deviceConnected(device("00:11:22:33:44:55", "Rival", 0x200)));

		// Leaving the app must close the link: the read fails, onDisconnected is sent once, the
		// thread ends within 5 s, and the activity clears mServerThread.
		aController.pause().stop();
		awaitSent("BluetoothManager.onDisconnected()");
		aServer.join(5000);
		assertFalse(aServer.isAlive());
		assertNull(ReflectionHelpers.getStaticField(SukimaDuelActivity.class, "mServerThread"));
	}

	@Test
	public void aRefusedDiscoverableRequestStartsNoServer() {
		SukimaDuelActivity aActivity = Robolectric.setupActivity(SukimaDuelActivity.class);
		SukimaDuelActivity.detectableBluetooth();
		// Cancelling the discoverable request reports NG and must leave no server thread behind.
		shadowOf(aActivity).receiveResult(shadowOf(aActivity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, sent("BluetoothManager.onActivityDiscoverble(NG)"));
		assertNull(ReflectionHelpers.getStaticField(SukimaDuelActivity.class, "mServerThread"));
	}

	@Test
	public void joiningADuelListsPhonesAndConnectsToThePickedOne() throws Exception {
		SukimaDuelActivity aActivity = Robolectric.setupActivity(SukimaDuelActivity.class);
		SukimaDuelActivity.searchServer();
		// Each found device arrives as a broadcast that the activity filters into the list dialog.
		assertTrue(SukimaDuelActivity.btAdapter.isDiscovering());
		found(aActivity, device("AA:BB:CC:DD:EE:01", "Headset", 0x400));
		BluetoothDevice aPhone = device("AA:BB:CC:DD:EE:02", "Rival", 0x200);
		found(aActivity, aPhone);

		// Only the 0x200 device is listed, under its name, so the 0x400 one was filtered out.
		ListView aList = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(1, aList.getAdapter().getCount());
		assertEquals("Rival", aList.getAdapter().getItem(0));
		// Picking the item must stop discovery before the client connects.
		aList.performItemClick(null, 0, 0);
		assertFalse(SukimaDuelActivity.btAdapter.isDiscovering());
		BluetoothSocket aOtherPhone = aPhone.createRfcommSocketToServiceRecord(UUID.randomUUID());
		exchangeMessages(aOtherPhone);

		// Closing the peer's sink makes the next send fail, which the test expects to surface as
		// exactly one onDisconnected.
		shadowOf(aOtherPhone).getOutputStreamSink().close();
		SukimaDuelActivity.sendMessage("guard");
		assertEquals(1, sent("BluetoothManager.onDisconnected()"));
		// Stops the client thread so it does not keep running after the test.
		SukimaDuelActivity.CancelThread();
	}

	@Test
	public void cancellingTheDeviceListStopsDiscoveryAndBothThreads() throws Exception {
		Robolectric.setupActivity(SukimaDuelActivity.class);
		SukimaDuelActivity.searchServer();
		// The dialog is taken before startServer, so discovery and a server thread are both live
		// when its positive button is pressed; that press must stop discovery, clear mServerThread
		// and end the thread within 5 s.
		AlertDialog aDialog = ShadowAlertDialog.getLatestAlertDialog();
		SukimaDuelActivity.startServer();
		Thread aServer = ReflectionHelpers.getStaticField(SukimaDuelActivity.class, "mServerThread");
		aDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SukimaDuelActivity.btAdapter.isDiscovering());
		assertNull(ReflectionHelpers.getStaticField(SukimaDuelActivity.class, "mServerThread"));
		aServer.join(5000);
		assertFalse(aServer.isAlive());
	}

	@Test
	public void sendingWithNoLinkIsLoggedAndDoesNotThrow() {
		Robolectric.setupActivity(SukimaDuelActivity.class);
		SukimaDuelActivity.startServer();
		// With no peer yet there is no output stream, so the not connected IOException must be
		// caught and logged under the S-SendMessage prefix instead of reaching the caller.
		SukimaDuelActivity.sendMessage("guard");
		assertEquals(1, logged("SukimaDuelActivity", "S-SendMessage:not connected"));
		SukimaDuelActivity.CancelThread();
	}
}
