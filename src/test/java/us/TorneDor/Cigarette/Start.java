/*
 * Drives the gate activity the way a device host would and reports at most two screens: the gate,
 * then the first screen it launched. For each screen it prints the visible texts, the latest toast
 * and the intent that screen started, then saves a PNG named after the activity class.
 */
package us.TorneDor.Cigarette;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import stubs.StubServer;

/**
 * The start: does the Android host's part under Robolectric, with the replacements in stubs/ for the servers.
 * It starts the manifest's MAIN/LAUNCHER activity, lets it load, then prints each screen that opened and writes
 * a PNG of it under target/. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		StubServer.start();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity gate = Robolectric.buildActivity(AdGateActivity.class, launch).setup().get();
		Intent opened = null;
		// Polls up to 150 times, 100 ms apart, so about fifteen seconds, stopping at the first
		// started intent. If none appears, only the gate is reported.
		for (int i = 0; i < 150 && opened == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			opened = shadowOf(app).getNextStartedActivity();
			Thread.sleep(100);
		}
		show(gate, opened);
		if (opened != null) {
			// The class is loaded by name from the intent's component, so whichever screen the
			// gate chose can be built with that same intent.
			Class<? extends Activity> screen = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
			show(Robolectric.buildActivity(screen, opened).setup().get(), shadowOf(app).getNextStartedActivity());
		}
	}

	private void show(Activity activity, Intent started) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + name);
		texts(activity.getWindow().getDecorView());
		// The toast is the latest one in this run, so the second screen may print the gate's toast
		// again.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("started: " + (started == null ? "nothing" : started.toUri(0)));
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's current size, and the native graphics mode lets the
		// canvas hold drawn pixels.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/" + name + ".png");
	}

	private void texts(View view) {
		// Walks the view tree depth first, printing only non-empty TextViews. Buttons extend
		// TextView, so their labels print too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
