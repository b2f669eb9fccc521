/*
 * Stand-in for the ad network's banner view: ads are not rebuilt here. It is a plain grey strip
 * that marks where the banner sits, built with the app.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdBanner extends TextView {

	public AdBanner(Context context) {
		super(context);
		setText("Ad");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}
}
