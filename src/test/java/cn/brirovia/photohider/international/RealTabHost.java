/*
 * Both shadows declare no methods, so every TabHost and TabSpec call runs the framework's code,
 * including the indicators that HiderActivityTest's tab checks read.
 */
package cn.brirovia.photohider.international;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow adds no indicator views to the TabWidget; this one lets the
 * framework's TabHost run as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
