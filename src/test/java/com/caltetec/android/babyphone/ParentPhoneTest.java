package com.caltetec.android.babyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;

import com.caltetec.android.utils.network.UDPHelper;
import com.caltetec.android.utils.sound.SoundUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ParentPhoneTest {

	/**
	 * Used as the alarm and error melody; it differs from Phone.SOUND, the notification sound, so
	 * playing() can tell which alert was chosen.
	 */
	private static final Uri MELODY = Uri.parse("content://media/internal/audio/media/7");

	private Application app;
	private ParentActivity activity;
	private ServiceController<BTReceiverService> service;
	private UDPHelper child;
	/**
	 * Copy-on-write, so playing() can iterate even if a player is created and added on another
	 * thread at the same moment.
	 */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp();
		Robolectric.buildActivity(MainActivity.class).setup(); // first start
		Phone.addSound(app, MELODY);
		// The listener must be in place before ParentActivity and the service are built, or the
		// players they make are never seen by playing().
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		child = new UDPHelper(false);
		activity = Robolectric.buildActivity(ParentActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Null when the test never started the service or has already destroyed it itself.
		if (service != null)
			service.destroy();
		child.close();
		BTUtils.stopAlert();
	}

	private void startService() {
		// In Robolectric the click only records a start request; the service is then built from
		// that recorded intent, so it gets the extras the activity put in, with flags 0 and start
		// id 1.
		activity.receiverBtnOnOff.performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BTReceiverService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(BTReceiverService.class, started).create().startCommand(0, 1);
	}

	/** Sends as the child phone does, until the parent screen shows its level. */
	private void send(BabyPhoneData data) throws Exception {
		// The child level bar's secondary progress is SoundUtils.getDb of the sound divided by 8,
		// so waiting for that exact value shows this packet, not an earlier one, reached the
		// screen.
		sendUntil(data, () -> activity.childSignal.getSecondaryProgress() == SoundUtils.getDb(data.getSound()) / 8);
	}

	private void sendUntil(BabyPhoneData data, BooleanSupplier condition) throws Exception {
		// Up to 100 rounds of one packet, a sleep of Constants.FPS milliseconds and a main-looper
		// idle; resending covers packets sent before the receiver listens, and idling lets the
		// screen updates run. The final assert fails the test if the condition never held.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			child.send(data, InetAddress.getByName("127.0.0.1"), Constants.PORT);
			Thread.sleep(Constants.FPS);
			Phone.idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static boolean showing(View view, int drawableId) {
		// Compares the resource id the background drawable was inflated from, so a state is
		// recognised by the drawable it shows.
		return shadowOf(view.getBackground()).getCreatedFromResId() == drawableId;
	}

	private static void assertAnimating(View view, int drawableId) {
		assertTrue(showing(view, drawableId));
		assertTrue(((AnimationDrawable) view.getBackground()).isRunning());
	}

	private boolean playing(Uri uri) {
		// A player counts only in the STARTED state and with a data source equal to the one built
		// from uri; prepared, paused or stopped players do not count.
		for (ShadowMediaPlayer player : players) {
			if (player.getState() == ShadowMediaPlayer.State.STARTED
					&& player.getDataSource().equals(DataSource.toDataSource(app, uri)))
				return true;
		}
		return false;
	}

	@Test
	public void parentShowsWhatTheChildSends() throws Exception {
		startService();
		// A 16 by 12 all-black frame, encoded as JPEG, stands for the camera picture.
		BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		// Sound 20000, battery 10 and not charging, a frame, an SMS text and a caller number, so
		// every indicator has something to show.
		send(new BabyPhoneData(20000, 10, false, jpeg.toByteArray(), "Hello", "5551234"));

		assertTrue(activity.receiverBtnOnOff.isChecked());
		assertAnimating(activity.receiverBtnOnOff, R.drawable.receiving_wifi_animation);
		assertAnimating(activity.parentBtnBattery, R.drawable.battery_animation);
		assertAnimating(activity.parentBtnSms, R.drawable.sms_animation);
		assertAnimating(activity.parentBtnCall, R.drawable.call_animation);
		assertNotNull(activity.receiverVideo.getDrawable());

		// The SMS and call alerts play Phone.SOUND, the notification sound from Phone.setUp;
		// clicking the SMS button shows the text and silences it.
		Phone.await(() -> playing(Phone.SOUND));
		activity.parentBtnSms.performClick();
		assertEquals(app.getString(R.string.incoming_sms) + "Hello", ShadowToast.getTextOfLatestToast());
		assertTrue(showing(activity.parentBtnSms, R.drawable.sms_off));
		assertFalse(playing(Phone.SOUND));
		activity.parentBtnCall.performClick();
		assertEquals(app.getString(R.string.incoming_call) + "5551234", ShadowToast.getTextOfLatestToast());

		activity.receiverBtnOnOff.performClick();
		// Robolectric does not stop the service itself, so the test checks the stop request and
		// destroys it by hand, then idles so the screen reacts; service is cleared so tearDown
		// does not destroy it twice.
		assertEquals(BTReceiverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		service = null;
		Phone.idle();
		assertFalse(activity.receiverBtnOnOff.isChecked());
		assertTrue(showing(activity.receiverBtnOnOff, R.drawable.power_off));
		assertEquals(0, activity.childSignal.getSecondaryProgress());
	}

	@Test
	public void loudLevelAlarmsWithTheSoundAndVibrationSettings() throws Exception {
		Settings.setSoundAlertUri(app, MELODY.toString());
		Settings.setSoundOn(app, false);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		startService();
		send(new BabyPhoneData(100, 80, true, null, null, null));
		send(new BabyPhoneData(1000, 80, true, null, null, null)); // the quiet one before it is done
		// At the stored alarm level these quiet levels raise no alarm, so no player is created and
		// the vibrator stays idle.
		assertTrue(players.isEmpty());
		assertFalse(shadowOf(vibrator).isVibrating());

		send(new BabyPhoneData(32000, 80, true, null, null, null));
		// With sound off a loud level only vibrates, for Constants.VIBRATION_DURATION
		// milliseconds, and still creates no player.
		Phone.await(() -> shadowOf(vibrator).isVibrating());
		assertEquals(Constants.VIBRATION_DURATION, shadowOf(vibrator).getMilliseconds());
		assertTrue(players.isEmpty());

		Settings.setSoundOn(app, true);
		// Once sound is on, loud data is resent until MELODY, the sound alert stored above, is
		// playing.
		sendUntil(new BabyPhoneData(32000, 80, true, null, null, null), () -> playing(MELODY));
	}

	@Test
	public void nothingReceivedGivesErrorAndTheErrorMelody() throws Exception {
		Settings.setErrorAlertUri(app, MELODY.toString());
		startService();
		// No packet is sent, so the service reports an error, shown as the error animation and the
		// error melody.
		Phone.await(() -> showing(activity.receiverBtnOnOff, R.drawable.error_animation));
		Phone.await(() -> playing(MELODY));
	}

	@Test
	public void seekBarStoresTheLevelAndLongPressSwitchesTheLayout() throws Exception {
		// The seek bar starts at the stored alarm level and shares its scale with the child level
		// bar.
		assertEquals(Settings.getAlarmLevel(app), activity.receiverLevel.getProgress());
		assertEquals(activity.childSignal.getMax(), activity.receiverLevel.getMax());
		activity.receiverLevel.setProgress(6);
		assertEquals(6, Settings.getAlarmLevel(app));
		activity.receiverLevel.performClick();
		// The toast gives the level as a percentage of the maximum with integer division, 6 * 100
		// / max.
		assertEquals(app.getString(R.string.alarm_level) + 6 * 100 / activity.receiverLevel.getMax() + "%",
				ShadowToast.getTextOfLatestToast());

		View video = activity.receiverVideo;
		// A long press puts a new video view in place, so the field must be read again; the new
		// one has weight 1 and the banner holds one child.
		video.performLongClick();
		assertNotSame(video, activity.receiverVideo);
		assertEquals(1f, ((LinearLayout.LayoutParams) activity.receiverVideo.getLayoutParams()).weight, 0f);
		assertEquals(1, activity.banner.getChildCount());
		activity.receiverLevel.setProgress(3);
		assertEquals(3, Settings.getAlarmLevel(app));
		// Delivers the broadcast the service would send, data plus status RECEIVING, to show the
		// screen updates from it alone.
		app.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_PARENT)
				.putExtra(Constants.BROADCAST_DATA, (Parcelable) new BabyPhoneData(1000, 50, true, null, null, null))
				.putExtra(Constants.BROADCAST_STATUS, BabyPhoneStatus.RECEIVING.name()));
		Phone.idle();
		assertEquals(SoundUtils.getDb(1000) / 8, activity.childSignal.getSecondaryProgress());
		activity.parentBtnBattery.performClick();
		// Battery 50 and charging true give "50%" followed by the charging text.
		assertEquals("50%" + app.getString(R.string.charging), ShadowToast.getTextOfLatestToast());

		// A second long press switches back, where the video view's weight is 0.
		activity.receiverVideo.performLongClick();
		assertEquals(0f, ((LinearLayout.LayoutParams) activity.receiverVideo.getLayoutParams()).weight, 0f);
	}
}
