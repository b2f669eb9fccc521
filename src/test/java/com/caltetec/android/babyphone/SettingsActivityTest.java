/*
 * Robolectric tests of the settings screen after the app's first start. Each toggle shows the
 * stored setting, and a click writes it back, which a new launch then reads. Each melody button
 * opens the ringtone picker with its own title and the current sound, stores the picked sound or
 * none, and shows that sound's title.
 */
package com.caltetec.android.babyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = Phone.setUp();
		Robolectric.buildActivity(MainActivity.class).setup(); // first start
	}

	private SettingsActivity launch() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void togglesShowAndStoreTheSettings() {
		SettingsActivity activity = launch();
		// After the first start the defaults are Wi-Fi, video off, sound on and vibration on.
		assertTrue(activity.settingsToggleConnectionType.isChecked());
		assertFalse(activity.settingsToggleVideo.isChecked());
		assertTrue(activity.settingsToggleSound.isChecked());
		assertTrue(activity.settingsVibration.isChecked());

		activity.settingsToggleConnectionType.performClick();
		activity.settingsToggleVideo.performClick();
		activity.settingsToggleSound.performClick();
		activity.settingsVibration.performClick();
		// The connection type is stored as a string under Constants.COMM_TYPE_KEY, "BT" once Wi-Fi
		// is switched off.
		assertEquals("BT", PreferenceManager.getDefaultSharedPreferences(app)
				.getString(Constants.COMM_TYPE_KEY, null));
		assertFalse(Settings.isWifiSelected(app));
		assertTrue(Settings.isVideoOn(app));
		assertFalse(Settings.isSoundOn(app));
		assertFalse(Settings.isVibrationOn(app));

		// A new screen must show the stored values, not carry over the old screen's state.
		activity = launch();
		assertFalse(activity.settingsToggleConnectionType.isChecked());
		assertTrue(activity.settingsToggleVideo.isChecked());
		assertFalse(activity.settingsToggleSound.isChecked());
		assertFalse(activity.settingsVibration.isChecked());
		activity.settingsToggleConnectionType.performClick();
		assertTrue(Settings.isWifiSelected(app));
	}

	@Test
	public void eachMelodyButtonPicksAndStoresItsMelody() {
		Uri picked = Uri.parse("content://media/internal/audio/media/2");
		// Added as media so that RingtoneManager can give its title.
		Phone.addSound(app, picked);
		String defaultTitle = RingtoneManager.getRingtone(app, Phone.SOUND).getTitle(app);
		String pickedTitle = RingtoneManager.getRingtone(app, picked).getTitle(app);
		SettingsActivity activity = launch();
		Button[] buttons = { activity.settingsBtnAlarmMelody, activity.settingsBtnCallMelody,
				activity.settingsBtnSmsMelody, activity.settingsBtnNoConnectionMelody, activity.settingsBtnBatteryLowMelody };
		int[] titles = { R.string.alarm_melody, R.string.missed_call_melody, R.string.missed_sms_melody,
				R.string.error_melody, R.string.low_battery_melody };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(defaultTitle, buttons[i].getText().toString());
			buttons[i].performClick();
			Intent picker = shadowOf(activity).getNextStartedActivity();
			assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
			assertEquals(activity.getString(titles[i]), picker.getStringExtra(RingtoneManager.EXTRA_RINGTONE_TITLE));
			// Every melody starts as Phone.SOUND, the notification sound Phone.setUp stores.
			assertEquals(Phone.SOUND, picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
			Uri result = i % 2 == 0 ? picked : null; // silent every other time
			// Hands the picker's result to the activity as a user's choice would; a null picked
			// URI is the silent choice.
			shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
					new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, result));
			assertEquals(result == null ? "Silent" : pickedTitle, buttons[i].getText().toString());
		}
		// Even indices, the alarm, SMS and battery melodies, got picked; the call and error
		// melodies got null and read back as null.
		assertEquals(picked, Settings.getSoundAlertUri(app));
		assertNull(Settings.getCallAlertUri(app));
		assertEquals(picked, Settings.getSmsAlertUri(app));
		assertNull(Settings.getErrorAlertUri(app));
		assertEquals(picked, Settings.getBatteryAlertUri(app));
		// A new screen also shows the silent text for a stored null melody.
		assertEquals(app.getString(R.string.silent), launch().settingsBtnCallMelody.getText().toString());
	}
}
