/*
 * Runs a repeat-after-me loop: a tap on the parrot records microphone audio to a raw PCM file,
 * plays it back faster and higher while the parrot's mouth flaps, then waits and records again.
 * Two java.util.Timer objects drive the cycle. Their tasks post Runnables to main-thread Handlers,
 * so the tick counters and views are updated on the main thread. The recording thread, the
 * mouth-flapping thread and the playback callback coordinate through the shared flags recording
 * and talkThread. The AdMob interstitial and native ad are set up in onCreate, and the
 * interstitial is shown when the parrot is tapped.
 */
package com.cyvivel.talkingparrot.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.cyvivel.talkingparrot.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class Talk_Parrot extends Activity {
	ImageView img;
	File path, file;
	Button btn;
	TextView txt;
	boolean thread, checker;
	AudioRecord audioRecord;
	AudioTrack audioTrack;
	TimerTask mTimerTask;
	TimerTask timerTask;
	int counter;
	double[] lastLevel;
	/**
	 * Keeps the read loop in startRecord going. It is null until RecordRunnable sets it, and
	 * volatile so the recording thread sees the main thread's write of false.
	 */
	volatile Boolean recording;
	/**
	 * Ticks of RecordTimerTask since playback ended; the third tick starts a new recording.
	 */
	int count = 0;
	Animation anim;
	AnimationDrawable recordAnimation;
	Boolean amplitude = false;
	/**
	 * Every round's CounterTask is scheduled on this Timer; cancelling a task leaves the Timer
	 * usable for the next schedule call.
	 */
	Timer counter_t = new Timer();
	public static final int PLAYSTATE_PLAYING = 3;
	int mplayState = 0;
	/**
	 * Ticks of CounterTask within one record/play round.
	 */
	int nCounter = 0;
	/**
	 * Set to 1 after message 10 and to 0 after message 20; TalkRunnable reads it to pick the next
	 * message.
	 */
	int currentState = 0;
	/**
	 * Non-null while the mouth should flap; setting it to null stops TalkRunnable's loop at its
	 * next check.
	 */
	volatile Thread talkThread = null;
	Timer record_t = new Timer();
	Handler timer_handler = new Handler();
	int count_forStopingrecorder = 0;

	private PublisherInterstitialAd interstitialAd;

	/**
	 * Created with the activity on the main thread, so its messages and posts run there and may
	 * touch views.
	 */
	Handler handler = new MessageHandler();

	private InterstitialAd mInterstitialAdMob;
	private LinearLayout native_ad_container;

	/**
	 * Builds the interstitial without loading it. Its close callback requests a new ad, so another
	 * can be ready for the next tap.
	 */
	private InterstitialAd showAdmobFullAd() {
		InterstitialAd ad = new InterstitialAd(this);
		ad.setAdUnitId(getString(R.string.interstitial_full_screen));
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdClosed() {
				loadAdmobAd();
			}
		});
		return ad;
	}

	/**
	 * Needs mInterstitialAdMob already set, which is why onCreate assigns it before calling this.
	 */
	private void loadAdmobAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAdMob.loadAd(adRequest);
	}

	private void showAdmobInterstitial() {
		// If the ad has not finished loading, the tap goes on without an ad.
		if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
			mInterstitialAdMob.show();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.talk_parrot);

		mInterstitialAdMob = showAdmobFullAd();
		loadAdmobAd();
		loadAdMobNativeAd();

		txt = findViewById(R.id.textView1);
		// Fades the prompt text in and out every 100 ms until the first tap cancels it.
		anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(100);
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		txt.startAnimation(anim);

		img = findViewById(R.id.imageView_animation);
		img.setOnClickListener(new ImageClickListener());
	}

	private void loadAdMobNativeAd() {
		native_ad_container = findViewById(R.id.native_ad_container);
		// Without a connection the container is hidden rather than left empty.
		if (isOnline()) {

			native_ad_container.setVisibility(View.VISIBLE);
			NativeExpressAdView adView = findViewById(R.id.adView);
			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);

		} else {

			native_ad_container.setVisibility(View.GONE);
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network the result is null, which counts as offline.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Starts one record/play round. Capture runs off the main thread because startRecord blocks
	 * until recording turns false.
	 */
	public void Recordfunction() {
		img.setImageResource(R.drawable.anim);
		recordAnimation = (AnimationDrawable) img.getDrawable();
		recordAnimation.setVisible(true, true);
		recordAnimation.start();
		Thread thread = new Thread(new RecordRunnable());
		thread.start();
	}

	/**
	 * Runs on the recording thread until the counter task or onStop sets recording to false.
	 */
	public void startRecord() {
		// Scheduled before the recorder exists, so the stop is timed from this call: the first
		// tick comes at 500 ms, and the fourth, which stops capture, at 500 + 3 × 1300 = 4400 ms.
		doTimerTask();
		file = new File(Environment.getExternalStorageDirectory(), "test.pcm");
		try {
			file.createNewFile();
			DataOutputStream dos = new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(file)));
			// Size in bytes. The short array below gets that many elements, and each read asks for
			// up to that many shorts.
			int bufferSizeInBytes = AudioRecord.getMinBufferSize(11025,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			Log.d("TAG", "MinBufferSize:" + bufferSizeInBytes);

			short[] buffer = new short[bufferSizeInBytes];
			// Captures at 11025 Hz. Playing replays the data at 16800 Hz, about 1.52 times faster
			// and higher.
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, 11025, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
			audioRecord.startRecording();
			// Unboxes the volatile Boolean on each pass; a read already in progress finishes
			// before the loop sees false.
			while (recording) {
				int bufferReadResult = audioRecord.read(buffer, 0,
						bufferSizeInBytes);
				for (int i = 0; i < bufferReadResult; i++) {
					// writeShort writes big-endian, which matches readShort in Playing.
					dos.writeShort(buffer[i]);
				}
			}

			// Closing the stream flushes its buffer, so Playing reads the whole file.
			audioRecord.release();
			dos.close();

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	public void doTimerTask() {
		nCounter = 0;
		mTimerTask = new CounterTask();
		counter_t.schedule(mTimerTask, 500, 1300);

	}

	class CounterTask extends TimerTask {
		@Override
		public void run() {
			// The timer thread only posts; the count and view changes run on the main thread
			// through handler.
			handler.post(new CounterRunnable());

		}

		class CounterRunnable implements Runnable {

			@Override
			public void run() {
				// Tick 4 ends capture and starts the mouth flapping. Tick 5 comes 1300 ms later,
				// plays the file and cancels this task, so each round plays once.
				nCounter++;
				Log.d("TAG", "count:" + nCounter);
				if (nCounter == 4) {
					recording = false;
					img.setImageResource(R.drawable.stop_talk);
					talkThread = new Thread(new TalkRunnable());
					talkThread.start();

				}

				if (nCounter == 5) {
					nCounter = 0;
					Playing(16800);
					stopTask();
				}
			}
		}
	}

	public void stopTask() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
	}

	public void Playing(int iSampleRate) {
		file = new File(Environment.getExternalStorageDirectory(), "test.pcm");
		// Two bytes per 16-bit sample: an 88200-byte file gives 44100 shorts, which play for about
		// 2.6 s at 16800 Hz.
		int bufferSize = (int) (file.length() / 2);
		short[] bufferShort = new short[bufferSize];
		Log.d("TAG", "audioData" + bufferShort);
		try {
			DataInputStream dis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(file)));
			int i = 0;
			// Reads shorts until the stream reports no bytes left.
			while (dis.available() > 0) {
				bufferShort[i] = dis.readShort();
				i++;

			}
			dis.close();
			// Stream mode with a buffer of bufferSize * 2 bytes, enough to take all samples in the
			// single write below.
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, iSampleRate,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2,
					AudioTrack.MODE_STREAM);
			// Mono 16-bit audio has one frame per short, so the marker fires once the last written
			// sample has played.
			audioTrack.setNotificationMarkerPosition(bufferSize);
			audioTrack.setPlaybackPositionUpdateListener(new PlaybackListener());
			// play comes before write; in stream mode, output starts as data arrives.
			audioTrack.play();
			audioTrack.write(bufferShort, 0, bufferSize);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
			Log.d("TAG", "ok");
	}

	// Callback to call when end of stream is detected
	class PlaybackListener implements AudioTrack.OnPlaybackPositionUpdateListener {

		@Override
		public void onPeriodicNotification(AudioTrack track) {
			Log.d("TAG", "ok");

		}

		@Override
		public void onMarkerReached(AudioTrack track) {
			// Clearing talkThread ends the TalkRunnable loop and stops the mouth animation.
			talkThread = null;
			img.setImageResource(R.drawable.stop_talk);
			Log.d("TAG", "Audio track end of file reached...");
			count = 0;

			recording = true;
			audioTrack.release();
			// Closes the loop: after a pause the parrot records again without another tap.
			doRecordingTask();

		}
	}

	public void doRecordingTask() {
		count_forStopingrecorder = 0;
		timerTask = new RecordTimerTask();
		// The third tick lands 500 + 2 × 1000 = 2500 ms after playback ends and starts the next
		// recording.
		record_t.schedule(timerTask, 500, 1000);
	}

	class RecordTimerTask extends TimerTask {
		@Override
		public void run() {
			timer_handler.post(new RecordCountRunnable());

		}

		class RecordCountRunnable implements Runnable {

			@Override
			public void run() {
				count++;
				if (count == 3) {
					Log.d("TAG", "recorder called...");
					Recordfunction();
					// Cancelled on that same tick, so only one new round starts.
					RecordingTaskStop();
				}

			}
		}
	}

	public void RecordingTaskStop() {
		if (timerTask != null) {
			timerTask.cancel();
		}

	}

	class RecordRunnable implements Runnable {

		@Override
		public void run() {

			recording = true;
			startRecord();

		}

	}

	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Message 10 shows start_talk and message 20 shows stop_talk, each recording in
			// currentState which was shown last.
			switch (msg.what) {
			case 10:
				img.setImageResource(R.drawable.start_talk);
				currentState = 1;
				break;

			case 20:
				img.setImageResource(R.drawable.stop_talk);
				currentState = 0;
				break;
			}
		}
	}

	class TalkRunnable implements Runnable {
		@Override
		public void run() {
			// Picks the opposite message from currentState every 10 ms, so the two images
			// alternate until talkThread is cleared.
			while (talkThread != null) {
				if (currentState == 0) {
					handler.sendEmptyMessage(10);
				} else if (currentState == 1) {
					handler.sendEmptyMessage(20);
				}
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	// TO STOP BACKGROUND PROCESS WHEN APP IS ON STOP
	@Override
	protected void onStop() {
		super.onStop();
		// mTimerTask is always scheduled here, because startRecord schedules it before it creates
		// the recorder.
		if (audioRecord != null) {
			// Ends the read loop too, so the recording thread closes the file and finishes.
			recording = false;
			audioRecord.release();
			mTimerTask.cancel();
		}
		if (audioTrack != null) {
			audioTrack.release();
			mTimerTask.cancel();
			if (timerTask != null) {
				timerTask.cancel();
			}
			talkThread = null;
		}

		Log.d("TAG", "MYonStop is called");
	}

	// TO STOP BACKGROUND PROCESS WHEN APP RESTARTS AFTER ON STOP. A pause alone, such as the
	// interstitial over the screen, leaves the session running.
	@Override
	protected void onRestart() {
		super.onRestart();
		// Drops any round left over from before the stop and makes the parrot tappable again, so a
		// fresh tap starts over.
		if (audioRecord != null) {
			audioRecord.release();
			Log.d("TAG", "in if condition of onRestart");

			mTimerTask.cancel();
			img.setClickable(true);

		}
		if (audioTrack != null) {
			audioTrack.release();

			Log.d("TAG", "in if condition of onRestart");
			mTimerTask.cancel();
			if (timerTask != null) {
				timerTask.cancel();
			}
			talkThread = null;
		}
		Log.d("TAG", " onRestart");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (audioRecord != null) {
			audioRecord.release();
			Log.d("TAG", "in if condition of onbackpressed");

			mTimerTask.cancel();

		}
		if (audioTrack != null) {

			audioTrack.release();
			Log.d("TAG", "in if condition of onbackpressed ifelse");
			mTimerTask.cancel();
			if (timerTask != null) {
				timerTask.cancel();
			}
			talkThread = null;
		}
		Log.d("TAG", " onbackpressed");
		// After the cleanup, opens MainActivity explicitly and finishes this activity.
		Intent i = new Intent(Talk_Parrot.this, MainActivity.class);
		startActivity(i);
		finish();
	}

	class ImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Recordfunction();
			// Disabled so further taps cannot start a second recording thread; only onRestart
			// enables it again.
			img.setClickable(false);
			txt.setText("");
			anim.cancel();
			showAdmobInterstitial();
		}
	}

	/**
	 * Shows the publisher interstitial as soon as one loads.
	 */
	class InterstitialListener extends AdListener {
		@Override
		public void onAdLoaded() {

			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}

	}
}
