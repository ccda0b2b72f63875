package us.TorneDor.Cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdGateActivityTest {
	private static final String[] recordAudio = { Manifest.permission.RECORD_AUDIO };
	private final Application app = RuntimeEnvironment.getApplication();

	@Before // not @BeforeClass: the TLS replacement needs the security providers of a running test
	public void servers() throws Exception {
		StubServer.start();
	}

	/**
	 * Offline is simulated by clearing the active network before setup() takes the gate through
	 * create, start and resume.
	 */
	private AdGateActivity gate(boolean online) {
		if (!online) {
			shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(AdGateActivity.class, launch).setup().get();
	}

	/** Lets the main looper and the background tasks run until a screen is started. */
	private Intent started() throws InterruptedException {
		// Polls up to 200 times, 50 ms apart, so background tasks get about ten seconds to start a
		// screen before null is returned.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Idling the main looper after the click lets posted work run, so any activity it starts is
	 * already queued. Null means nothing was started.
	 */
	private Intent click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static void assertStarted(Class<?> activity, Intent intent) {
		assertEquals(activity.getName(), intent.getComponent().getClassName());
	}

	private static void assertMarketView(String packageName, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + packageName, intent.getDataString());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void gateOpensFullScreenAndAsksForInternetOffline() {
		AdGateActivity gate = gate(false);
		assertTrue((gate.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(gate.findViewById(R.id.gtdg).isShown() && gate.findViewById(R.id.fsef).isShown());
		assertEquals("Turn on INTERNET to use all features", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backWithNoAdLoadedLeaves() {
		AdGateActivity gate = gate(false);
		gate.onBackPressed();
		assertTrue(gate.isFinishing());
	}

	@Test
	public void houseAdIsShownWithSavedImages() throws Exception {
		gate(true);
		MyHouseAdsing screen = Robolectric.buildActivity(MyHouseAdsing.class, started()).setup().get();
		assertEquals("Sample app", text(screen, R.id.title));
		assertEquals(96, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.htffyy)).getDrawable()).getBitmap().getWidth());
		assertEquals(320, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.jguuu)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void installedHouseAdLeadsToBuiltInPromoOnItsScreen() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "us.example.sampleapp";
		shadowOf(app.getPackageManager()).installPackage(installed);
		gate(true);
		MyHouseAdsing screen = Robolectric.buildActivity(MyHouseAdsing.class, started()).setup().get();
		// With the advertised package installed, the gate falls back to a built-in ad. The test
		// finds which one by its title and checks the parallel arrays at that same index.
		int ad = Arrays.asList(AdGateActivity.ads_titles).indexOf(text(screen, R.id.title));
		assertEquals(AdGateActivity.ads_description[ad], text(screen, R.id.thtdtht));
		assertEquals(AdGateActivity.ads_icons[ad], shadowOf(((ImageView) screen.findViewById(R.id.htffyy)).getDrawable()).getCreatedFromResId());
		assertEquals(AdGateActivity.ads_promos[ad], shadowOf(((ImageView) screen.findViewById(R.id.jguuu)).getDrawable()).getCreatedFromResId());
		assertMarketView(AdGateActivity.ads_packages[ad], click(screen.findViewById(R.id.bbb)));
		click(screen.findViewById(R.id.werweerw));
		assertTrue(screen.isFinishing());
		// A house-ad screen built without the gate's intent finishes at once.
		assertTrue(Robolectric.buildActivity(MyHouseAdsing.class).setup().get().isFinishing());
	}

	@Test
	public void firstOpenAsksForAudioAndStartsRecordingOnceGranted() throws Exception {
		AdGateActivity gate = gate(false);
		click(gate.findViewById(R.id.gtdg)); // the system's permission dialog
		// Request code 1 must match the code passed back to onRequestPermissionsResult below.
		assertEquals(1, shadowOf(gate).getLastRequestedPermission().requestCode);
		assertEquals(Arrays.asList(recordAudio), Arrays.asList(shadowOf(gate).getLastRequestedPermission().requestedPermissions));
		// A denial starts nothing. Only after the permission is granted does the same callback
		// open the recording screen.
		gate.onRequestPermissionsResult(1, recordAudio, new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(app).grantPermissions(recordAudio);
		gate.onRequestPermissionsResult(1, recordAudio, new int[] { PackageManager.PERMISSION_GRANTED });
		assertStarted(RecordingActivity.class, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void laterOpenOfUnratedAppAsksForRating() throws Exception {
		shadowOf(app).grantPermissions(recordAudio);
		AdGateActivity gate = gate(false);
		assertStarted(RecordingActivity.class, click(gate.findViewById(R.id.gtdg)));
		// On the second tap, with the app unrated, the gate shows a rating dialog instead of
		// starting anything.
		assertNull(click(gate.findViewById(R.id.gtdg)));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rating request", shadowOf(dialog).getTitle());
		// Declining still opens the recording screen. Accepting on the next tap opens the store
		// page instead.
		assertStarted(RecordingActivity.class, click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)));
		click(gate.findViewById(R.id.gtdg));
		assertMarketView(app.getPackageName(), click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE)));
		// Clearing the old dialog proves that, once the user has accepted, later taps show no
		// dialog and go straight to recording.
		ShadowAlertDialog.reset();
		assertStarted(RecordingActivity.class, click(gate.findViewById(R.id.gtdg)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Makes every read return a buffer full of one sample, sleeping 5 ms per read. After 300 ms of
	 * recording, idling the looper applies the published levels. Pausing must leave the recorder
	 * uninitialized, meaning released. Returns the number before " %".
	 */
	private int level(final short sample, ActivityController<RecordingActivity> recording) throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] samples, int offset, int size, boolean isBlocking) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
				Arrays.fill(samples, offset, offset + size, sample);
				return size;
			}
		});
		recording.resume();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		recording.pause();
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recording.get().recorder.getState());
		return Integer.parseInt(text(recording.get(), R.id.level_text).split(" ")[0]);
	}

	@Test
	public void recordingShowsSoundLevelAndReleasesRecorderWhenPaused() throws Exception {
		shadowOf(app).grantPermissions(recordAudio);
		Intent intent = click(gate(false).findViewById(R.id.gtdg));
		ActivityController<RecordingActivity> recording = Robolectric.buildActivity(RecordingActivity.class, intent).create().start();
		// -30000 gives 30000 * 100 / 32768 = 91, and 3000 gives 300000 / 32768 = 9. The second
		// call resumes the same controller, so a new recorder replaces the released one.
		assertEquals(91, level((short) -30000, recording));
		assertEquals(9, level((short) 3000, recording));
	}

	@Test
	public void ratingInOptionsEndsTheRatingRequest() throws Exception {
		shadowOf(app).grantPermissions(recordAudio);
		AdGateActivity gate = gate(false);
		click(gate.findViewById(R.id.gtdg));
		Intent options = click(gate.findViewById(R.id.fsef));
		assertStarted(Opt.class, options);
		// Rating from the options screen sets the flag, so the next tap on the gate skips the
		// dialog.
		assertMarketView(app.getPackageName(), click(Robolectric.buildActivity(Opt.class, options).setup().get().findViewById(R.id.rate)));
		assertStarted(RecordingActivity.class, click(gate.findViewById(R.id.gtdg)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
