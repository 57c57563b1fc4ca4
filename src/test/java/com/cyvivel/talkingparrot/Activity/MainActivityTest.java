/*
 * Robolectric tests of how the app starts. The first test resolves the launcher activity through
 * the package manager and clicks start. It then builds the parrot screen from the intent that was
 * started and checks its hint, image and ad area. The second test removes the active network
 * before the parrot screen is created and checks that its ad area is hidden.
 */
package com.cyvivel.talkingparrot.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cyvivel.talkingparrot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does and goes on into the parrot screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launcherStartOpensParrotScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Resolving the launch intent instead of naming MainActivity also checks that the manifest
		// makes it the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(main instanceof MainActivity);

		main.findViewById(R.id.start).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Talk_Parrot.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		// Building from the captured intent sets the parrot screen up exactly as the click asked
		// for it.
		Talk_Parrot parrot = Robolectric.buildActivity(Talk_Parrot.class, next).setup().get();
		TextView hint = parrot.findViewById(R.id.textView1);
		assertEquals(parrot.getString(R.string.tap_to_talk), hint.getText().toString());
		// The hint's animation repeats without end, so the hint keeps blinking until something
		// replaces it.
		assertEquals(Animation.INFINITE, hint.getAnimation().getRepeatCount());
		// Robolectric records which resource a drawable came from, and that record is how the idle
		// image is identified.
		assertEquals(R.drawable.stop_talk, shadowOf(parrot.img.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, parrot.findViewById(R.id.native_ad_container).getVisibility());
	}

	@Test
	public void parrotScreenHidesAdAreaOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline before onCreate runs, so the screen
		// must check connectivity while it is being created.
		shadowOf(cm).setActiveNetworkInfo(null);
		Talk_Parrot parrot = Robolectric.buildActivity(Talk_Parrot.class).setup().get();
		assertEquals(View.GONE, parrot.findViewById(R.id.native_ad_container).getVisibility());
	}
}
