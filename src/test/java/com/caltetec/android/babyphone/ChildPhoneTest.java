package com.caltetec.android.babyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;

import com.caltetec.android.utils.network.DataObject;
import com.caltetec.android.utils.network.UDPHelper;
import com.caltetec.android.utils.sound.SoundUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegYuvImage.class)
public class ChildPhoneTest {

	// an SMS as the phone's radio delivers it (GSM PDU): "How are you?"
	private static final byte[] PDU = new BigInteger(
			"07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();

	private Application app;
	private ActivityController<ChildActivity> screen;
	private ChildActivity activity;
	private ServiceController<BTTransmitterService> service;
	private UDPHelper parent;

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp();
		// the microphone hears a peak of 1000
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size; i++)
					buffer[offset + i] = (short) (i == size / 2 ? -1000 : 10);
				return size;
			}
		});
		parent = new UDPHelper(Constants.PORT, 2000);
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		parent.close();
	}

	private void startChild() {
		screen = Robolectric.buildActivity(ChildActivity.class).setup();
		activity = screen.get();
		activity.childOnOff.performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BTTransmitterService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(BTTransmitterService.class, started).create().startCommand(0, 1);
	}

	private boolean showing(int drawableId) {
		return shadowOf(activity.childOnOff.getBackground()).getCreatedFromResId() == drawableId;
	}

	private BabyPhoneData receiveUntil(Predicate<BabyPhoneData> wanted) {
		for (int i = 0; i < 50; i++) {
			BabyPhoneData data = (BabyPhoneData) parent.receive();
			assertNotNull(data);
			if (wanted.test(data))
				return data;
		}
		throw new AssertionError("not received");
	}

	@Test
	public void childSendsLevelBatteryCallAndSmsOverWifi() throws Exception {
		Phone.setBattery(app, 42, true);
		startChild();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { PDU }));
		Phone.idle();

		// the call and the SMS come in one send or in two, each once only
		String[] smsAndCall = new String[2];
		BabyPhoneData data = receiveUntil(d -> {
			if (d.getSms() != null) {
				assertNull(smsAndCall[0]);
				smsAndCall[0] = d.getSms();
			}
			if (d.getCallNumber() != null) {
				assertNull(smsAndCall[1]);
				smsAndCall[1] = d.getCallNumber();
			}
			return smsAndCall[0] != null && smsAndCall[1] != null;
		});
		assertEquals(1000, data.getSound());
		assertEquals(42, data.getBatteryLevel());
		assertTrue(data.isCharging());
		assertEquals("How are you?", smsAndCall[0]);
		assertEquals("5551234", smsAndCall[1]);
		data = (BabyPhoneData) parent.receive();
		assertNull(data.getSms());
		assertNull(data.getCallNumber());

		Phone.await(() -> showing(R.drawable.transmitting_wifi_animation));
		assertEquals(SoundUtils.getDb(1000) / 8, activity.childSignal.getSecondaryProgress());

		activity.childOnOff.performClick();
		assertEquals(BTTransmitterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		service = null;
		Phone.idle();
		assertTrue(showing(R.drawable.power_off));
		assertFalse(activity.childOnOff.isChecked());
	}

	@Test
	public void childSendsOverBluetoothToTheBondedParent() throws Exception {
		Settings.setWifiSelected(app, "BT");
		startChild();
		// no bonded parent phone: sending fails
		Phone.await(() -> showing(R.drawable.error_animation));

		BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(phone));
		Phone.await(() -> ReflectionHelpers.getField(service.get(), "btSocket") != null);
		BluetoothSocket socket = ReflectionHelpers.getField(service.get(), "btSocket");
		DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		BabyPhoneData data = (BabyPhoneData) DataObject.parse(bytes);
		assertEquals(1000, data.getSound());
		assertEquals(80, data.getBatteryLevel());
		Phone.await(() -> showing(R.drawable.transmitting_wifi_animation));

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
		in.close(); // the link drops
		Phone.await(() -> showing(R.drawable.error_animation));
	}

	private byte[] showCamera() {
		SurfaceHolder holder = activity.childSurfaceView.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(activity.childSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 640);
		}
		Camera.Size size = activity.mCamera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < frame.length; i++)
			frame[i] = (byte) (i % size.width);
		return frame;
	}

	@Test
	public void cameraFrameReachesTheNextData() throws Exception {
		Settings.setVideoOn(app, true);
		startChild();
		byte[] frame = showCamera();
		// this camera has no 160x120: its smallest size, 320x240, is taken
		Camera.Parameters parameters = activity.mCamera.getParameters();
		assertTrue(parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize()));
		shadowOf(activity.mCamera).invokePreviewCallback(frame);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Phone.idle();

		BabyPhoneData data = receiveUntil(d -> d.getImage() != null);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data.getImage()));
		assertEquals(320, image.getWidth());
		assertEquals(240, image.getHeight());
		assertTrue(data.toBytes().length < 10240);

		// paused with a frame waiting, the frame loop stops; it starts again after resume
		shadowOf(activity.mCamera).invokePreviewCallback(frame);
		screen.pause();
		assertFalse(activity.handler.hasMessages(0));
		screen.resume();
		frame = showCamera();
		shadowOf(activity.mCamera).invokePreviewCallback(frame);
		assertTrue(activity.handler.hasMessages(0));
	}

	@Test
	public void udpHelperCarriesADataObjectAndTimesOut() throws Exception {
		UDPHelper sender = new UDPHelper(false);
		sender.send(new BabyPhoneData(300, 50, false, new byte[] { 1, 2 }, "sms", "123"),
				InetAddress.getByName("127.0.0.1"), Constants.PORT);
		BabyPhoneData data = (BabyPhoneData) parent.receive();
		assertEquals(300, data.getSound());
		assertEquals(50, data.getBatteryLevel());
		assertFalse(data.isCharging());
		assertEquals(2, data.getImage()[1]);
		assertEquals("sms", data.getSms());
		assertEquals("123", data.getCallNumber());
		sender.close();

		long start = System.currentTimeMillis();
		assertNull(parent.receive());
		assertTrue(System.currentTimeMillis() - start >= 1900);
	}
}
