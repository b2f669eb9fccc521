/*
 * Lets the user edit the settings held by Settings. onCreate makes the window full-screen without
 * a title, inflates the layout and calls init, which fills the @ResourceItem fields through
 * ResourceItemUtils, loads each toggle and melody button from the stored values, and then attaches
 * listeners. Toggle changes are written straight back to storage. A melody button opens the system
 * ringtone picker under its own request code, and onActivityResult uses that code to choose which
 * button's label and which stored URI to update, so the request constants, the picker switch and
 * the result switch must stay in step.
 */
package com.caltetec.android.babyphone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.caltetec.android.utils.activity.annotations.ResourceItem;
import com.caltetec.android.utils.activity.annotations.ResourceItemUtils;

public class SettingsActivity extends Activity {

	@ResourceItem
	ToggleButton settingsToggleConnectionType;

	@ResourceItem
	ToggleButton settingsToggleSound;
	@ResourceItem
	ToggleButton settingsVibration;
	@ResourceItem
	ToggleButton settingsToggleVideo;

	@ResourceItem
	Button settingsBtnAlarmMelody;
	@ResourceItem
	Button settingsBtnCallMelody;
	@ResourceItem
	Button settingsBtnSmsMelody;
	@ResourceItem
	Button settingsBtnNoConnectionMelody;
	@ResourceItem
	Button settingsBtnBatteryLowMelody;

	@ResourceItem
	ViewGroup banner;

	/**
	 * Request codes for the five melody pickers; each must be distinct because onActivityResult
	 * tells the pickers apart only by this value.
	 */
	protected static final int REQUEST_CALL_MELODY = 102;
	protected static final int REQUEST_SMS_MELODY = 103;
	protected static final int REQUEST_ERROR_MELODY = 104;
	protected static final int REQUEST_BATTERY_MELODY = 105;
	protected static final int REQUEST_ALARM_MELODY = 101;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onAttachedToWindow()
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Asks for a 32-bit RGBA window surface once the window is attached.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so these calls keep their
		// order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.settings);

		init();
	}

	private void init() {
		// Fills the annotated view fields; nothing else here assigns them, so every use below
		// depends on this running first.
		ResourceItemUtils.init(this, R.id.class);

		BTUtils.addBanner(this, banner);

		// Each toggle gets its stored state before its listener is attached, so loading the
		// initial state does not write back to storage.
		settingsToggleConnectionType.setChecked(Settings
				.isWifiSelected(getApplicationContext()));
		settingsToggleConnectionType
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked stores UDP and unchecked stores Bluetooth, so after any change
						// isWifiSelected agrees with the toggle.
						Settings.setWifiSelected(getApplicationContext(),
								isChecked ? Constants.COMM_TYPE_UDP
										: Constants.COMM_TYPE_BLUETOOTH);
					}
				});

		settingsToggleVideo.setChecked(Settings
				.isVideoOn(getApplicationContext()));
		settingsToggleVideo
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Settings.setVideoOn(getApplicationContext(), isChecked);
					}
				});
		settingsToggleSound.setChecked(Settings
				.isSoundOn(getApplicationContext()));
		settingsToggleSound
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Settings.setSoundOn(getApplicationContext(), isChecked);
					}
				});
		settingsVibration.setChecked(Settings
				.isVibrationOn(getApplicationContext()));
		settingsVibration
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Settings.setVibration(getApplicationContext(),
								isChecked);
					}
				});

		// Each melody button shows the title of its current URI and, when clicked, passes that URI
		// to the picker as the preselected entry.
		settingsBtnAlarmMelody.setText(Settings
				.getAlarmMelodyTitle(getApplicationContext()));
		settingsBtnAlarmMelody.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startRingtonePicker(REQUEST_ALARM_MELODY,
						Settings.getSoundAlertUri(getApplicationContext()));
			}
		});

		settingsBtnBatteryLowMelody.setText(Settings
				.getBatteryMelodyTitle(getApplicationContext()));
		settingsBtnBatteryLowMelody.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startRingtonePicker(REQUEST_BATTERY_MELODY,
						Settings.getBatteryAlertUri(getApplicationContext()));
			}
		});

		settingsBtnCallMelody.setText(Settings
				.getCallMelodyTitle(getApplicationContext()));
		settingsBtnCallMelody.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startRingtonePicker(REQUEST_CALL_MELODY,
						Settings.getCallAlertUri(getApplicationContext()));
			}
		});

		settingsBtnNoConnectionMelody.setText(Settings
				.getErrorMelodyTitle(getApplicationContext()));
		settingsBtnNoConnectionMelody.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startRingtonePicker(REQUEST_ERROR_MELODY,
						Settings.getErrorAlertUri(getApplicationContext()));
			}
		});

		settingsBtnSmsMelody.setText(Settings
				.getSmsMelodyTitle(getApplicationContext()));
		settingsBtnSmsMelody.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startRingtonePicker(REQUEST_SMS_MELODY,
						Settings.getSmsAlertUri(getApplicationContext()));
			}
		});

	}

	/**
	 * Builds a picker that offers a silent entry but no system-default entry, lists all ringtone
	 * types and preselects uri. melodyId both picks the dialog title and becomes the request code;
	 * a code outside the five constants adds no title.
	 */
	private void startRingtonePicker(int melodyId, Uri uri) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_ALL);
		switch (melodyId) {
		case REQUEST_ALARM_MELODY:
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					getString(R.string.alarm_melody));
			break;
		case REQUEST_BATTERY_MELODY:
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					getString(R.string.low_battery_melody));
			break;
		case REQUEST_CALL_MELODY:
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					getString(R.string.missed_call_melody));
			break;
		case REQUEST_ERROR_MELODY:
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					getString(R.string.error_melody));
			break;
		case REQUEST_SMS_MELODY:
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					getString(R.string.missed_sms_melody));
			break;
		}
		startActivityForResult(intent, melodyId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker leaves both the button text and the stored value unchanged.
		if (resultCode == RESULT_OK) {
			Uri uri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

			// These start out as the silent case: a null URI string is stored, which Settings
			// later reads as a null Uri and so as silent.
			String uriStr = null;
			// This literal, not the localized silent string that Settings uses, is shown after the
			// user picks silent.
			String title = "Silent";

			// An empty URI string counts as silent, just like a null one.
			if (uri != null && uri.toString().length() > 0) {
				uriStr = uri.toString();
				Ringtone selected = RingtoneManager.getRingtone(this, uri);
				title = selected.getTitle(this);
			}

			// For example, requestCode 105 (REQUEST_BATTERY_MELODY) relabels the low-battery
			// button and stores the result with setBatteryAlertUri; an unknown code changes
			// nothing.
			switch (requestCode) {
			case REQUEST_ALARM_MELODY:
				settingsBtnAlarmMelody.setText(title);
				Settings.setSoundAlertUri(getApplicationContext(), uriStr);
				break;

			case REQUEST_BATTERY_MELODY:
				settingsBtnBatteryLowMelody.setText(title);
				Settings.setBatteryAlertUri(getApplicationContext(), uriStr);
				break;
			case REQUEST_CALL_MELODY:
				settingsBtnCallMelody.setText(title);
				Settings.setCallAlertUri(getApplicationContext(), uriStr);
				break;

			case REQUEST_ERROR_MELODY:
				settingsBtnNoConnectionMelody.setText(title);
				Settings.setErrorAlertUri(getApplicationContext(), uriStr);
				break;

			case REQUEST_SMS_MELODY:
				settingsBtnSmsMelody.setText(title);
				Settings.setSmsAlertUri(getApplicationContext(), uriStr);
				break;
			}

		}
	}

}
