/*
 * Shows the main layout and wires its start view so that a click launches Talk_Parrot and then
 * finishes this activity.
 */
package com.cyvivel.talkingparrot.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvivel.talkingparrot.R;

/**
 * The launcher screen. Its Start button opens the parrot screen and closes this one.
 */
public class MainActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.start).setOnClickListener(new StartClickListener());
	}

	class StartClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(MainActivity.this, Talk_Parrot.class));
			// Finishing after the start keeps this screen from staying beneath the parrot screen.
			finish();
		}
	}
}
