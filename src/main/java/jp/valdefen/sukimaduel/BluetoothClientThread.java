/*
 * Client role of a Bluetooth duel: opens an RFCOMM link to one address and service UUID for the
 * shared link loop.
 */
package jp.valdefen.sukimaduel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * クライアント側：アドレスの相手に接続する
 */
public class BluetoothClientThread extends BluetoothLinkThread {
	private final String mAddress;
	private final BluetoothAdapter mAdapter;
	private final UUID mUuid;

	public BluetoothClientThread(String iAddress, BluetoothAdapter iAdapter, UUID iUuid) {
		mAddress = iAddress;
		mAdapter = iAdapter;
		mUuid = iUuid;
	}

	@Override
	protected BluetoothSocket openSocket() throws IOException {
		BluetoothSocket aSocket = mAdapter.getRemoteDevice(mAddress).createRfcommSocketToServiceRecord(mUuid);
		// Blocks until linked; a failure here ends run() after logging, so Unity gets no
		// onConnected.
		aSocket.connect();
		return aSocket;
	}
}
