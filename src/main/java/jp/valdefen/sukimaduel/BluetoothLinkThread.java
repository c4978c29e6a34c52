/*
 * Shared body of both Bluetooth roles. run() gets a socket from the subclass's openSocket, tells
 * BluetoothManager onConnected, then forwards each readUTF message as onReceiveMessage until a
 * read fails, which sends onDisconnected. A failed connect is only logged, with no Unity message.
 */
package jp.valdefen.sukimaduel;

import android.bluetooth.BluetoothSocket;

import com.unity3d.player.UnityPlayer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * サーバー・クライアント共通の通信処理。接続後は切断まで相手のメッセージをUnityに送る
 */
abstract class BluetoothLinkThread extends Thread {
	private volatile BluetoothSocket mSocket;
	/**
	 * Volatile because run() sets these on the link thread while sendMessage and DestroyThread
	 * read them from other threads.
	 */
	private volatile DataOutputStream mOutput;

	/** 相手と接続したソケットを返す */
	protected abstract BluetoothSocket openSocket() throws IOException;

	@Override
	public void run() {
		DataInputStream aInput;
		try {
			mSocket = openSocket();
			aInput = new DataInputStream(mSocket.getInputStream());
			mOutput = new DataOutputStream(mSocket.getOutputStream());
		} catch (IOException e) {
			SukimaDuelActivity.NativeSendLog("Connect:" + e.getMessage());
			return;
		}
		UnityPlayer.UnitySendMessage("BluetoothManager", "onConnected", "");
		try {
			while (true) {
				UnityPlayer.UnitySendMessage("BluetoothManager", "onReceiveMessage", aInput.readUTF());
			}
		} catch (IOException e) {
			UnityPlayer.UnitySendMessage("BluetoothManager", "onDisconnected", "");
		}
	}

	public void sendMessage(String iText) throws IOException {
		DataOutputStream aOutput = mOutput;
		if (aOutput == null) {
			throw new IOException("not connected");
		}
		aOutput.writeUTF(iText);
		aOutput.flush();
	}

	/** ソケットを閉じて run() を終わらせる */
	public void DestroyThread() {
		// Closing the socket is what makes a blocked readUTF fail; interrupt alone does not wake
		// blocking stream reads.
		close(mSocket);
		interrupt();
	}

	static void close(Closeable iSocket) {
		try {
			if (iSocket != null) {
				iSocket.close();
			}
		} catch (IOException e) {
			SukimaDuelActivity.NativeSendLog("Close:" + e.getMessage());
		}
	}
}
