/*
 * Stand-in for the ad SDK's banner view, which can't be had here. It shows no ads: an empty view
 * that layouts inflate, so that the app's code runs.
 */
package net.adlayout.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdLayout extends View {

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onDestroy() {
	}
}
