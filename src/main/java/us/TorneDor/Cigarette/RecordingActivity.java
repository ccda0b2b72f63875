/*
 * Shows the microphone's live peak level as a bar and a percentage. onResume opens a new mono
 * 16-bit recorder at 44100 Hz, starts it, and hands it to a background task on the thread pool.
 * onPause stops and releases that recorder, which ends the task's read loop. So each resume pairs
 * one recorder with one task.
 */
package us.TorneDor.Cigarette;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RecordingActivity extends Activity {
	public static final int sampleRate = 44100;

	private ProgressBar level;
	private TextView levelText;
	AudioRecord recorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recording);
		level = findViewById(R.id.level);
		levelText = findViewById(R.id.level_text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT));
		recorder.startRecording();
		new SoundLevel().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recorder);
	}

	@Override
	protected void onPause() {
		super.onPause();
		recorder.stop();
		recorder.release();
	}

	private class SoundLevel extends AsyncTask<AudioRecord, Integer, Void> {

		@Override
		protected Void doInBackground(AudioRecord... params) {
			short[] samples = new short[1024];
			int read;
			// read() fails once the recorder is stopped and released
			while ((read = params[0].read(samples, 0, samples.length)) > 0) {
				int peak = 0;
				for (int i = 0; i < read; i++) {
					peak = Math.max(peak, Math.abs(samples[i]));
				}
				// Scales the block's peak to 0–100 against 32768. A peak of 30000 gives 3000000 /
				// 32768 = 91 by integer division. The widest sample, -32768, is widened to int
				// before Math.abs, so it gives 32768 and exactly 100.
				publishProgress(peak * 100 / 32768);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			level.setProgress(values[0]);
			levelText.setText(values[0] + " %");
		}
	}
}
