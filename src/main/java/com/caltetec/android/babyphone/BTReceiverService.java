package com.caltetec.android.babyphone;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;

import com.caltetec.android.utils.log.Logger;
import com.caltetec.android.utils.network.DataObject;
import com.caltetec.android.utils.network.UDPHelper;
import com.caltetec.android.utils.sound.SoundUtils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The background service of the parent phone. It receives the BabyPhoneData sent by the child
 * phone, over Wi-Fi (UDP) or Bluetooth (RFCOMM), hands it on to the screen and raises the alarms.
 */
public class BTReceiverService extends Service {

	private volatile boolean running = false;
	private Thread thread;

	private UDPHelper udpHelper;
	private BluetoothServerSocket btServerSocket;
	private BluetoothSocket btSocket;
	private DataInputStream btIn;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					receive();
				}
			});
			thread.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (running) {
			running = false;
			// closing the sockets ends a pending receive
			if (udpHelper != null)
				udpHelper.close();
			try {
				if (btServerSocket != null)
					btServerSocket.close();
			} catch (IOException e) {
			}
			closeBluetooth();
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
		}
		BTUtils.stopAlert();
		BTUtils.broadcast(this, Constants.BROADCAST_ACTION_PARENT, null, BabyPhoneStatus.OFF);
		super.onDestroy();
	}

	private void receive() {
		Context ctx = getApplicationContext();
		while (running) {
			BabyPhoneData data = null;
			try {
				data = Settings.isWifiSelected(ctx) ? receiveUdp() : receiveBluetooth();
			} catch (Exception e) {
				Logger.log(Constants.TAG, "error receiving the data", e);
				closeBluetooth();
				SystemClock.sleep(Constants.FPS); // no busy loop while the socket can't be opened
			}
			if (!running) {
				break;
			}
			if (data != null) {
				BTUtils.broadcast(this, Constants.BROADCAST_ACTION_PARENT, data, BabyPhoneStatus.RECEIVING);
				alarm(ctx, data);
			} else {
				BTUtils.broadcast(this, Constants.BROADCAST_ACTION_PARENT, null, BabyPhoneStatus.ERROR);
				BTUtils.playAlert(ctx, Settings.getErrorAlertUri(ctx));
			}
		}
	}

	/**
	 * Null when nothing arrives within Constants.TIMEOUT.
	 */
	private BabyPhoneData receiveUdp() throws Exception {
		if (udpHelper == null)
			udpHelper = new UDPHelper(Constants.PORT, Constants.TIMEOUT);
		return (BabyPhoneData) udpHelper.receive();
	}

	private BabyPhoneData receiveBluetooth() throws Exception {
		if (btIn == null) {
			if (btServerSocket == null)
				btServerSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(Constants.TAG, Constants.BT_UUID);
			btSocket = btServerSocket.accept(Constants.TIMEOUT);
			btIn = new DataInputStream(btSocket.getInputStream());
		}
		byte[] bytes = new byte[btIn.readInt()];
		btIn.readFully(bytes);
		return (BabyPhoneData) DataObject.parse(bytes);
	}

	private synchronized void closeBluetooth() {
		try {
			if (btSocket != null)
				btSocket.close();
		} catch (IOException e) {
		}
		btSocket = null;
		btIn = null;
	}

	private void alarm(Context ctx, BabyPhoneData data) {
		if (SoundUtils.getDb(data.getSound()) / 8 > Settings.getAlarmLevel(ctx)) {
			if (Settings.isSoundOn(ctx))
				BTUtils.playAlert(ctx, Settings.getSoundAlertUri(ctx));
			if (Settings.isVibrationOn(ctx))
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(Constants.VIBRATION_DURATION);
		}
		if (data.getSms() != null && data.getSms().trim().length() > 0)
			BTUtils.playAlert(ctx, Settings.getSmsAlertUri(ctx));
		if (data.getCallNumber() != null && data.getCallNumber().trim().length() > 0)
			BTUtils.playAlert(ctx, Settings.getCallAlertUri(ctx));
		if (!data.isCharging() && data.getBatteryLevel() < Constants.LOW_BATTERY_LEVEL)
			BTUtils.playAlert(ctx, Settings.getBatteryAlertUri(ctx));
	}
}
