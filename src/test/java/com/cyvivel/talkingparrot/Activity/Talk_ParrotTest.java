/*
 * Drives Talk_Parrot with a fake microphone that is installed through ShadowAudioRecord. A tap
 * records to test.pcm on external storage, then plays the clip back faster, and the cycle repeats.
 * An ad pause keeps the recording going, while stop ends it. Back returns to MainActivity.
 * runUntil advances the main looper in real time so that the recording thread and the main-thread
 * callbacks interleave as they would on a device.
 */
package com.cyvivel.talkingparrot.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class Talk_ParrotTest {
	/** A microphone that hands out 0, 1, 2, ... and takes as long as the samples last at 11025 Hz. */
	static class PacedMicrophone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Counts the samples handed out and is also the value of the next sample, so the file can
		 * be checked as 0, 1, 2, and so on; it is volatile because the recording thread writes it
		 * and the test thread reads it.
		 */
		volatile int given;
		/**
		 * The thread that reads the microphone, kept so that the test can join it once stop is
		 * called.
		 */
		volatile Thread reader;

		@Override
		public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
			reader = Thread.currentThread();
			for (int i = 0; i < size; i++) {
				audioData[offset + i] = (short) given++;
			}
			try {
				// Paces reads like real capture: 1024 samples sleep 1024 × 1000 / 11025 = 92 ms
				// with integer division.
				Thread.sleep(size * 1000L / 11025);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so that the reading thread can still see it.
				Thread.currentThread().interrupt();
			}
			return size;
		}
	}

	/** Runs the main looper as the device would until the condition holds. */
	static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds with 50 ms sleeps give at least ten seconds before the test fails.
		for (int i = 0; i < 200; i++) {
			// Runs the tasks queued on the main looper so far, including the ones the recording
			// thread posts.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	@Test
	public void tapRecordsPlaysBackPitchedUpAndRepeats() throws Exception {
		PacedMicrophone microphone = new PacedMicrophone();
		ShadowAudioRecord.setSource(microphone);
		Talk_Parrot parrot = Robolectric.buildActivity(Talk_Parrot.class).setup().get();

		parrot.img.performClick();
		assertFalse(parrot.img.isClickable());
		assertEquals("", parrot.txt.getText().toString());
		assertTrue(((AnimationDrawable) parrot.img.getDrawable()).isRunning());

		runUntil(() -> parrot.audioTrack != null);
		assertEquals(11025, parrot.audioRecord.getSampleRate());
		File file = new File(Environment.getExternalStorageDirectory(), "test.pcm");
		int recorded = microphone.given;
		assertTrue(recorded > 0);
		// Two bytes per 16-bit sample, so the file holds exactly the samples that were read.
		assertEquals(recorded * 2L, file.length());
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			for (int i = 0; i < recorded; i++) {
				// DataInputStream reads big-endian, so this also checks that the samples were
				// written high byte first.
				assertEquals((short) i, in.readShort());
			}
		}
		// 16800 against the 11025 recording rate plays the clip about 1.52 times faster, which
		// raises its pitch.
		assertEquals(16800, parrot.audioTrack.getSampleRate());
		// The whole clip fits in the track's buffer, so the write on the main thread does not block.
		assertEquals(recorded, parrot.audioTrack.getBufferSizeInFrames());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, parrot.audioTrack.getPlayState());

		// The device reaches the end marker.
		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
				ClassParameter.from(Object.class, new WeakReference<>(parrot.audioTrack)),
				ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		// Timing starts once the marker event is posted, and the main looper handles it inside the
		// runUntil below.
		long end = System.currentTimeMillis();
		runUntil(() -> microphone.given > recorded);
		// At least two seconds pass between the end of playback and the next microphone read.
		assertTrue(System.currentTimeMillis() - end >= 2000);
		// The next recording shows the animation again.
		assertTrue(parrot.img.getDrawable() instanceof AnimationDrawable);

		// Ends the second recording as the counter would.
		parrot.recording = false;
		parrot.stopTask();
	}

	@Test
	public void adOverTheScreenKeepsRecordingAndStopEndsIt() throws Exception {
		PacedMicrophone microphone = new PacedMicrophone();
		ShadowAudioRecord.setSource(microphone);
		ActivityController<Talk_Parrot> controller = Robolectric.buildActivity(Talk_Parrot.class).setup();
		Talk_Parrot parrot = controller.get();
		parrot.img.performClick();
		// Waiting for the first read proves that recording has begun on its own thread before the
		// pause.
		runUntil(() -> microphone.reader != null);

		// The interstitial opens over the screen and closes.
		controller.pause().resume();
		// New reads after the pause and resume show that the pause did not stop recording.
		int given = microphone.given;
		runUntil(() -> microphone.given > given);

		// Stopping, unlike pausing, ends the recording: the reader exits within two seconds, and
		// the file holds every sample handed out.
		controller.pause().stop();
		microphone.reader.join(2000);
		assertFalse(microphone.reader.isAlive());
		File file = new File(Environment.getExternalStorageDirectory(), "test.pcm");
		assertEquals(microphone.given * 2L, file.length());
	}

	@Test
	public void backOpensMainActivity() {
		Talk_Parrot parrot = Robolectric.buildActivity(Talk_Parrot.class).setup().get();
		// Back explicitly starts MainActivity and then finishes this screen.
		parrot.onBackPressed();
		assertEquals(MainActivity.class.getName(),
				shadowOf(parrot).getNextStartedActivity().getComponent().getClassName());
		assertTrue(parrot.isFinishing());
	}
}
