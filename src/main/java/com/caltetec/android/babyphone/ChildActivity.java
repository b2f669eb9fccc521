/*
 * Runs the child side of the baby phone: a toggle starts or stops BTTransmitterService, and a
 * receiver shows the sound level and status the service broadcasts. When video is enabled in
 * Settings, the camera opens with the preview surface and is given a small preview size. Each
 * preview frame is scaled into the shared `data` slot only while that slot is empty. A handler
 * loop sends the slot's contents as a video broadcast and clears it. onResume wires the receiver
 * and surface callbacks, and onPause undoes them, releases the camera and stops the loop.
 */
package com.caltetec.android.babyphone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.caltetec.android.utils.activity.annotations.ResourceItem;
import com.caltetec.android.utils.activity.annotations.ResourceItemUtils;
import com.caltetec.android.utils.graphics.BitmapUtils;
import com.caltetec.android.utils.log.Logger;
import com.caltetec.android.utils.services.ServiceTools;
import com.caltetec.android.utils.sound.SoundUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * This is the "child" part of the baby phone. It is meant to be installed
 * on the phone left with the child.
 * 
 * This activity is not using any complex code. It is just a UI that presents
 * the possibility of enabling the background service that will transmit the
 * signal data to the parent phone, and optionally broadcasts camera preview
 * frames. The other part is the ParentActivity.
 */
public class ChildActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Open between surfaceCreated and releaseCamera; null when no camera is held or opening
	 * failed.
	 */
	Camera mCamera;
	
	@ResourceItem
	ToggleButton childOnOff;
	@ResourceItem
	ProgressBar childSignal;
	@ResourceItem
	SurfaceView childSurfaceView;
	
	/**
	 * Description text of the last status given to setStatus.
	 */
	private String statusToast = "";
	
	// use a 32-bit RGBA pixel format for the window.
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}
	
	/**
	 * Any status other than OFF leaves the toggle checked, so the button follows the service's
	 * reported state and not only the user's clicks.
	 */
	public void setStatus(BabyPhoneStatus status) {
		BTUtils.setBg(childOnOff, status.getDrawableId());
		this.statusToast = getString(status.getDescriptionId());
		if ( status != BabyPhoneStatus.OFF ) {
			childOnOff.setChecked(true);
		} else {
			childOnOff.setChecked(false);
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView is called.
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.child);
        // Runs after setContentView and before setStatus, which uses the annotated childOnOff
        // field.
        ResourceItemUtils.init(this, R.id.class);
        
        // Starts as OFF until onResume or a status broadcast reports otherwise.
        setStatus((BabyPhoneStatus.OFF));
    }
    
    private void showStatusToast() {
    	Toast.makeText(getApplicationContext(), this.statusToast, Toast.LENGTH_SHORT).show();
    }
    

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int width, int height) {
		
		// Null here means surfaceCreated could not open the camera.
		if(mCamera==null){
			Toast.makeText(this, "Problem setting up the camera !!!", Toast.LENGTH_LONG).show();
			return;
		}
		
		int w = 160;
		int h = 120;
		
		Camera.Parameters parameters;

		parameters = mCamera.getParameters();
		Logger.log(Constants.TAG, mCamera.getParameters().getPreviewSize().toString());
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		// Camera.Size equality compares width and height. If 160x120 is missing, the loop keeps
		// the smallest area: from 320x240 (76800) and 176x144 (25344), it picks 176x144.
		if (!sizes.contains(mCamera.new Size(w, h))) {
			// This camera lacks 160x120: take its smallest preview size, so a frame stays small.
			Camera.Size smallest = sizes.get(0);
			for (Camera.Size size : sizes)
				if (size.width * size.height < smallest.width * smallest.height)
					smallest = size;
			w = smallest.width;
			h = smallest.height;
		}
		parameters.setPreviewSize(w, h);
		parameters.setPreviewFrameRate(10);
		// The picture size is changed only when the chosen preview size is also a supported
		// picture size.
		if (parameters.getSupportedPictureSizes().contains(mCamera.new Size(w, h)))
			parameters.setPictureSize(w, h);
		
		// Set pic rotation.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			// API 8 and later rotate the preview display, while older versions pass orientation
			// and rotation as raw parameter strings.
			setDisplayOrientation(mCamera, 90);
		} else {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					parameters.set("orientation", "portrait");
					parameters.set("rotation", 90);
			}

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					parameters.set("orientation", "landscape");
					parameters.set("rotation", 90);
			}
		}
		
		// Set the new parameters
		mCamera.setParameters(parameters);
		// The callback is set after the preview starts and stays until releaseCamera clears it.
		mCamera.startPreview();
		mCamera.setPreviewCallback(new Camera.PreviewCallback() {
			
			@Override
			public void onPreviewFrame(byte[] img, Camera camera) {
				// A frame is kept only when the previous one has been sent. Frames that arrive
				// while one is waiting are dropped, which limits the work to the send rate.
				if (data==null) {
					data = BitmapUtils.scaleImage(mCamera, img);
					handler.sendEmptyMessageDelayed(0, Constants.FPS);
				}
			}
		});
	}

	private void sendVideoFrameBroadcast(byte[] data) {
		Intent intent = new Intent(Constants.BROADCAST_ACTION_VIDEO);
		// Restricting the broadcast to this package keeps frames within the app's own receivers.
		intent.setPackage(getPackageName());
		intent.putExtra(Constants.BROADCAST_ACTION_VIDEO_FRAME, data);
		sendBroadcast(intent);
	}

	// Camera.setDisplayOrientation is looked up by reflection so older APIs still load this class.
	private void setDisplayOrientation(Camera mCamera2, int i) {
		Method method;
		
		try {
			// getMethod throws when the method is absent, and the catch ignores it, so the
			// rotation is simply skipped.
			method = mCamera2.getClass().getMethod("setDisplayOrientation", new Class[]{Integer.TYPE});
			
			if (method!=null)
				method.invoke(mCamera2, new Object[] {i});
		} catch (Exception e) {}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// An existing camera is reused. On failure it is released and nulled, so
			// surfaceChanged shows its error and returns.
			if (mCamera==null)
				mCamera = Camera.open();		
			mCamera.setPreviewDisplay(holder);
			
		} catch (Throwable ex) {
			ex.printStackTrace();
			if (mCamera != null)
				mCamera.release();
			mCamera = null;
			Toast.makeText(this, "Problem setting up the camera !!!", Toast.LENGTH_LONG).show();
			return;
		}	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}
	
	/**
	 * Clearing the callback before release stops frames arriving for a released camera. Nulling
	 * the field makes repeated calls harmless, which matters because both onPause and
	 * surfaceDestroyed call this.
	 */
	private void releaseCamera() {
		if (mCamera!=null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera=null;
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			BabyPhoneData data = intent.getParcelableExtra(Constants.BROADCAST_DATA);
			// The status extra holds an enum constant name. The data extra is optional and only
			// updates the sound level.
			BabyPhoneStatus status = BabyPhoneStatus.valueOf(intent.getStringExtra(Constants.BROADCAST_STATUS));
			if (data != null) {
				setSignal(SoundUtils.getDb(data.getSound()));
			}
			setStatus(status);
		}
		
	};
	
	/**
	 * Single frame slot shared by the preview callback, which fills it, and the handler, which
	 * empties it. Null means empty.
	 */
	byte[] data = null;
	
	/**
	 * Every message sends any pending frame and schedules the next message FPS (100) ms later, so
	 * at most about ten frames a second go out. The loop ends only when onPause removes message 0.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (data!=null) {
				sendVideoFrameBroadcast(data);
				data=null;
			}
			handler.sendEmptyMessageDelayed(0, Constants.FPS);
		}
	};
	
	/**
	 * On resume we check if the service has been left on. We also register for
	 * the broadcast that will allow us to get the data of the monitored sound.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The service can outlive this activity, so the toggle is synced to whether it is actually
		// running.
		this.childOnOff.setChecked(ServiceTools.isServiceRunning(getApplicationContext(), BTTransmitterService.class));
		this.registerReceiver(this.receiver, new IntentFilter(Constants.BROADCAST_ACTION_CHILD));
		
		SurfaceHolder sHolder = childSurfaceView.getHolder();
		// The surface callback is registered only with video on, so no camera is opened otherwise.
		// Push buffers are the surface type older Android versions need for a camera preview.
		if (Settings.isVideoOn(getApplicationContext())) {
			sHolder.addCallback(this);
			sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} else {
			sHolder.removeCallback(this);
		}
	}

	
	public void setSignal(int progress) {
		// The level is divided by 8 before display, so a value of 80 shows as 10.
		this.childSignal.setSecondaryProgress(progress/8);
	}
	
	/**
	 * On pause we stop listening to the broadcast that was reporting what sound
	 * was detected.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(this.receiver);

		SurfaceHolder sHolder = childSurfaceView.getHolder();
		// With the callback removed, surface events no longer open the camera while paused.
		sHolder.removeCallback(this);
		
		releaseCamera();
		// The frame loop starts again with the first preview frame after resume.
		handler.removeMessages(0);
		data = null;
	}

	/**
	 * Method called when the ToggleButton is clicked, meaning the user has
	 * changed its state from off to on or on to off. We either start or we stop
	 * (depending on state) the background service that transmits the data.
	 * @param view
	 */
	public void btnOnOff(View view) {

		ToggleButton tb = (ToggleButton) view;
		
		// By the time this click handler runs, the toggle already holds its new state.
		if (tb.isChecked()) {
			this.startService(new Intent(this, BTTransmitterService.class));
		} else {
			this.stopService(new Intent(this, BTTransmitterService.class));
		}
	}


}
