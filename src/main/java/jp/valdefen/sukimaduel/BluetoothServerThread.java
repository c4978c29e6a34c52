/*
 * Server role of a Bluetooth duel: listens under a service name and UUID, accepts one peer, then
 * closes the listener.
 */
package jp.valdefen.sukimaduel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * サーバー側：相手の接続を1つ待ち受ける
 */
public class BluetoothServerThread extends BluetoothLinkThread {
	private final BluetoothAdapter mAdapter;
	private final String mName;
	private final UUID mUuid;
	/**
	 * Volatile and package-visible so another thread can close it to break a blocked accept();
	 * tests poll it to know listening has begun.
	 */
	volatile BluetoothServerSocket mServerSocket;

	public BluetoothServerThread(BluetoothAdapter iAdapter, String iName, UUID iUuid) {
		mAdapter = iAdapter;
		mName = iName;
		mUuid = iUuid;
	}

	@Override
	protected BluetoothSocket openSocket() throws IOException {
		mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(mName, mUuid);
		try {
			return mServerSocket.accept();
		} finally {
			mServerSocket.close();
		}
	}

	@Override
	public void DestroyThread() {
		close(mServerSocket);
		super.DestroyThread();
	}
}
