/*
 * Shows on the parent device what BTReceiverService broadcasts: sound level, battery state, the
 * video image, and alerts for incoming calls and SMS. The toggle starts or stops that service, and
 * the seek bar stores the alarm level in Settings. init builds either the normal or the video
 * layout, rebinds the views and attaches listeners; a long press on the video runs it again to
 * swap layouts. The receiver is registered only between onResume and onPause, and its broadcasts
 * update the views and replace the call and SMS click handlers.
 */
package com.caltetec.android.babyphone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.caltetec.android.utils.activity.annotations.ResourceItem;
import com.caltetec.android.utils.activity.annotations.ResourceItemUtils;
import com.caltetec.android.utils.sound.SoundUtils;

/**
 * This is the "parent" part of the baby phone. It runs on the parent's device
 * and shows what is received from the child's phone: the sound level, the
 * battery state, incoming calls and SMS, and the video image.
 * 
 * This activity is not using any complex code. It is just a UI that presents
 * the received data and lets the user set the alarm level.
 */
public class ParentActivity extends Activity {
	
	@ResourceItem
	SeekBar receiverLevel;

	@ResourceItem
	ProgressBar childSignal;
	@ResourceItem
	ToggleButton receiverBtnOnOff;
	@ResourceItem
	ImageView parentBtnSms;
	@ResourceItem
	ImageView parentBtnCall;
	@ResourceItem
	ImageView parentBtnBattery;
	
	@ResourceItem
	ImageView receiverVideo;
	@ResourceItem
	ViewGroup banner;
	
	/**
	 * Texts shown as toasts when their icons are clicked; each stays null until set.
	 */
	private String statusText;
	private String batteryText;
	private String callText;
	private String smsText;
	private String alertText;
	
	/**
	 * Selects the layout that init inflates, toggled by a long press on the video.
	 */
	private boolean fullscreen = false;
	
	/**
	 * For example, 12 with no charging gives "12%" and the animated icon; 12 while charging
	 * appends the charging text and shows the idle icon.
	 */
	private void setBatteryLevel(Integer batteryLevel, boolean charging) {
		this.batteryText = batteryLevel + "%" + (charging ? getString(R.string.charging) : "");
        if (!charging && batteryLevel < Constants.LOW_BATTERY_LEVEL) {
        	BTUtils.setBg(this.parentBtnBattery, R.drawable.battery_animation);
        } else {
        	BTUtils.setBg(this.parentBtnBattery, R.drawable.battery_off);
        }
	}
	
	// use a 32-bit RGBA pixel format for the window.
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}
	
	protected void setVideoImage(byte[] image) {
		// The bytes are decoded as a complete encoded image, not as raw pixels.
		Bitmap b = BitmapFactory.decodeByteArray(image, 0, image.length);
		receiverVideo.setImageBitmap(b);
	}

	public void setStatus(BabyPhoneStatus status) {
		BTUtils.setBg(this.receiverBtnOnOff, status.getDrawableId());
		this.statusText = getString(status.getDescriptionId());
		if ( status != BabyPhoneStatus.OFF ) {
			this.receiverBtnOnOff.setChecked(true);
		} else {
			this.receiverBtnOnOff.setChecked(false);
		}
	}
	
	/**
	 * Every setContentView creates new views, so the fields are rebound and every listener is
	 * attached again each time this runs.
	 */
	private void init() {
		if (fullscreen) {
			setContentView(R.layout.parent_video);
		} else {
			setContentView(R.layout.parent);
		}
        ResourceItemUtils.init(this, R.id.class);
        
        BTUtils.addBanner(this, banner);

        this.receiverLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Settings.setAlarmLevel(getApplicationContext(), progress);
				// The multiplication comes before the division so integer math keeps the
				// percentage: progress 30 with max 50 gives 60%.
				alertText = getString(R.string.alarm_level) + progress*100/seekBar.getMax() + "%";
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
        
		// Default click handlers; the receiver replaces the call and SMS handlers when a call or
		// message arrives.
		parentBtnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callText!=null) {
					Toast.makeText(getApplicationContext(), callText, Toast.LENGTH_LONG).show();
				}
			}
		});
		parentBtnSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (smsText!=null) {
					Toast.makeText(getApplicationContext(), smsText, Toast.LENGTH_LONG).show();
				}
			}
		});
		parentBtnBattery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (batteryText!=null) {
					Toast.makeText(getApplicationContext(), batteryText, Toast.LENGTH_LONG).show();
				}
			}
		});
		receiverLevel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (alertText!=null) {
					Toast.makeText(getApplicationContext(), alertText, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// a long click on the video toggles between the normal and the video layout.
		receiverVideo.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Flipping the flag and rerunning init swaps between the parent and parent_video
				// layouts.
				fullscreen = !fullscreen;
				init();
				return false;
			}
		});
		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        init();
    }

	@Override
	protected void onPause() {
		// The receiver is unregistered before pausing, balancing the registration in onResume.
		unregisterReceiver(this.receiver);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(Constants.BROADCAST_ACTION_PARENT));
		// The saved alarm level is restored on each resume. If the value changes, the listener
		// fires and writes the same level back.
		this.receiverLevel.setProgress(Settings.getAlarmLevel(getApplicationContext()));
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, final Intent intent) {
			// Final because the click handlers created below read it later.
			final BabyPhoneData data = intent.getParcelableExtra(Constants.BROADCAST_DATA);
			BabyPhoneStatus status = BabyPhoneStatus.valueOf(intent.getStringExtra(Constants.BROADCAST_STATUS));
			if (data != null) {
				setSignal(SoundUtils.getDb(data.getSound()));
				setBatteryLevel(data.getBatteryLevel(), data.isCharging());
				if (data.getImage()!=null) 
					setVideoImage(data.getImage());
				// Only a non-blank SMS starts the animation. Clicking then shows the text, resets
				// the icon and stops the alert.
				if (data.getSms()!=null && data.getSms().trim().length()>0) {
					BTUtils.setBg(parentBtnSms, R.drawable.sms_animation);
					parentBtnSms.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Toast.makeText(getApplicationContext(), getString(R.string.incoming_sms) + data.getSms(), Toast.LENGTH_LONG).show();
							parentBtnSms.setBackgroundResource(R.drawable.sms_off);
							BTUtils.stopAlert();
						}
					});
					
				}
				// The same handling as for SMS, applied to a non-blank incoming call number.
				if (data.getCallNumber()!=null && data.getCallNumber().trim().length()>0) {
					BTUtils.setBg(parentBtnCall, R.drawable.call_animation);
					parentBtnCall.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Toast.makeText(getApplicationContext(), getString(R.string.incoming_call) + data.getCallNumber(), Toast.LENGTH_LONG).show();
							parentBtnCall.setBackgroundResource(R.drawable.call_off);
							BTUtils.stopAlert();
						}
					});
				}
			}
			// The status is applied even when the broadcast carries no data.
			setStatus(status);
		}
		
	};

	
	public void btnOnOff(View view) {
		
		ToggleButton tb = (ToggleButton) view;
		
		if (tb.isChecked()) {
			this.startService(new Intent(this, BTReceiverService.class));
		} else {
			this.stopService(new Intent(this, BTReceiverService.class));
			// Stopping the service clears the level bar at once, since no further broadcasts will
			// reset it.
			setSignal(0);
		}
	}

	public void setSignal(final int progress) {
		// Posted to the UI thread so callers on any thread can update the bar. The level is
		// divided by 8, as on the child screen.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				childSignal.setSecondaryProgress(progress/8);
			}
		});
	}
	
}
