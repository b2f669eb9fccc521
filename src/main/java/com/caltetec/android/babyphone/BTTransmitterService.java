package com.caltetec.android.babyphone;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.caltetec.android.utils.log.Logger;
import com.caltetec.android.utils.network.UDPHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * The background service of the child phone. Every Constants.FPS ms it measures the sound level,
 * reads the battery, takes the last incoming call, SMS and camera picture, and sends them all as
 * one BabyPhoneData to the parent phone, over Wi-Fi (UDP broadcast) or Bluetooth (RFCOMM).
 */
public class BTTransmitterService extends Service {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final int SAMPLE_RATE = 8000;

	private volatile boolean running = false;
	private Thread thread;

	private AudioRecord audioRecord;
	private UDPHelper udpHelper;
	private BluetoothSocket btSocket;
	private DataOutputStream btOut;

	// what arrived since the last send
	private volatile String callNumber;
	private volatile String sms;
	private volatile byte[] image;

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.BROADCAST_ACTION_VIDEO.equals(intent.getAction())) {
				image = intent.getByteArrayExtra(Constants.BROADCAST_ACTION_VIDEO_FRAME);
			} else if (SMS_RECEIVED.equals(intent.getAction())) {
				StringBuilder text = new StringBuilder();
				for (Object pdu : (Object[]) intent.getExtras().get("pdus")) {
					text.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
				}
				sms = text.toString();
			} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
				callNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			IntentFilter filter = new IntentFilter(Constants.BROADCAST_ACTION_VIDEO);
			filter.addAction(SMS_RECEIVED);
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			registerReceiver(receiver, filter);
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					transmit();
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
			unregisterReceiver(receiver);
			closeBluetooth(); // a pending connect returns at once
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
		}
		BTUtils.broadcast(this, Constants.BROADCAST_ACTION_CHILD, null, BabyPhoneStatus.OFF);
		super.onDestroy();
	}

	private void transmit() {
		short[] samples = new short[(int) (SAMPLE_RATE * Constants.FPS / 1000)];
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), samples.length * 4));
		audioRecord.startRecording();
		while (running) {
			long start = System.currentTimeMillis();
			int peak = 0;
			int read = audioRecord.read(samples, 0, samples.length);
			for (int i = 0; i < read; i++) {
				peak = Math.max(peak, Math.abs(samples[i]));
			}
			Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			BabyPhoneData data = new BabyPhoneData(peak,
					battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100),
					battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0, image, sms, callNumber);
			try {
				send(data);
				// what has been sent is not sent again
				if (image == data.getImage()) image = null;
				if (sms == data.getSms()) sms = null;
				if (callNumber == data.getCallNumber()) callNumber = null;
				BTUtils.broadcast(this, Constants.BROADCAST_ACTION_CHILD, data, BabyPhoneStatus.TRANSMITTING);
			} catch (Exception e) {
				Logger.log(Constants.TAG, "error sending the data", e);
				closeBluetooth();
				if (running)
					BTUtils.broadcast(this, Constants.BROADCAST_ACTION_CHILD, data, BabyPhoneStatus.ERROR);
			}
			try {
				Thread.sleep(Math.max(0, start + Constants.FPS - System.currentTimeMillis()));
			} catch (InterruptedException e) {
			}
		}
		audioRecord.stop();
		audioRecord.release();
		if (udpHelper != null)
			udpHelper.close();
		closeBluetooth();
	}

	private void send(BabyPhoneData data) throws Exception {
		if (Settings.isWifiSelected(getApplicationContext())) {
			if (udpHelper == null)
				udpHelper = new UDPHelper(true);
			udpHelper.send(data, getBroadcastAddress(), Constants.PORT);
		} else {
			if (btOut == null)
				connectBluetooth();
			byte[] bytes = data.toBytes();
			btOut.writeInt(bytes.length);
			btOut.write(bytes);
			btOut.flush();
		}
	}

	/**
	 * Connects to the first bonded device that runs the parent phone's service.
	 */
	private void connectBluetooth() throws IOException {
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			try {
				btSocket = device.createRfcommSocketToServiceRecord(Constants.BT_UUID);
				btSocket.connect();
				btOut = new DataOutputStream(btSocket.getOutputStream());
				return;
			} catch (IOException e) {
				closeBluetooth();
			}
		}
		throw new IOException("no parent phone");
	}

	private synchronized void closeBluetooth() {
		try {
			if (btSocket != null)
				btSocket.close();
		} catch (IOException e) {
		}
		btSocket = null;
		btOut = null;
	}

	/**
	 * The broadcast address of the Wi-Fi network, from its DHCP info.
	 */
	private InetAddress getBroadcastAddress() throws IOException {
		DhcpInfo dhcp = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) (broadcast >> (k * 8));
		return InetAddress.getByAddress(quads);
	}
}
