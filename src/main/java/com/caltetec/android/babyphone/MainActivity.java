/*
 * Starting screen that sends the user to the parent monitor, the child transmitter, the settings
 * or a share chooser. It refuses to open a role while the other role's service runs on this
 * device, and it blocks settings while either one runs. A "mode" extra on the launching intent
 * jumps straight to a role.
 */
package com.caltetec.android.babyphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.caltetec.android.utils.activity.annotations.ResourceItem;
import com.caltetec.android.utils.activity.annotations.ResourceItemUtils;
import com.caltetec.android.utils.services.ServiceTools;

/**
 * This is the main activity of the baby phone. One will either press the "Parent"
 * or "Child" button. The parent button is to be used on the phone that will be used
 * as the parent monitor. The child button is for the phone that will be left with
 * the child.
 */
public class MainActivity extends Activity {

	@ResourceItem
	ViewGroup banner;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.main);
        ResourceItemUtils.init(this, R.id.class);
        // Settings is initialised before onNewIntent can open another screen.
        Settings.init(getApplicationContext());
        BTUtils.addBanner(this, banner);

        // The launching intent is routed through onNewIntent, so a "mode" extra works at first
        // creation as well as on redelivery.
        onNewIntent(getIntent());
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the exact values "parent" and "child" act; a missing or other value leaves this
		// screen shown. The view argument is unused, so null is passed.
		if ("parent".equals(intent.getStringExtra("mode")))
			btnParentPhone(null);
		if ("child".equals(intent.getStringExtra("mode")))
			btnChildPhone(null);
	}

	public void btnParentPhone(View view) {
    	// A device running the child's transmitter service is not allowed to become a parent
    	// monitor as well.
    	if (ServiceTools.isServiceRunning(getApplicationContext(), BTTransmitterService.class)) {
    		Toast.makeText(getApplicationContext(), getString(R.string.child_phone_already_active), Toast.LENGTH_SHORT).show();
    	} else {
    		startActivity(new Intent(this, ParentActivity.class));
    	}
	}

	public void btnChildPhone(View view) {
    	// The reverse check: a device running the parent's receiver service is not allowed to
    	// become a child phone as well.
    	if (ServiceTools.isServiceRunning(getApplicationContext(), BTReceiverService.class)) {
    		Toast.makeText(getApplicationContext(), getString(R.string.parent_phone_already_active), Toast.LENGTH_SHORT).show();
    	} else {
    		startActivity(new Intent(this, ChildActivity.class));
    	}
	}
	
	public void btnSettings(View view) {
    	// Settings open only when neither service is running.
    	if (ServiceTools.isServiceRunning(getApplicationContext(), BTReceiverService.class)) {
    		Toast.makeText(getApplicationContext(), getString(R.string.parent_phone_already_active), Toast.LENGTH_SHORT).show();
    	} else if (ServiceTools.isServiceRunning(getApplicationContext(), BTTransmitterService.class)) {
    		Toast.makeText(getApplicationContext(), getString(R.string.child_phone_already_active), Toast.LENGTH_SHORT).show();
    	} else {
    		startActivity(new Intent(this, SettingsActivity.class));
    	}
	}
	
	public void btnShare(View view) {
		// Plain text share offered through a chooser, so the user picks the target app.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
		startActivity(Intent.createChooser(sendIntent, "Share BT Baby Phone"));
	}
}
