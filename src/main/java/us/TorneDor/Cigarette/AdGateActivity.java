/*
 * Works as a gate screen that starts several ad SDKs, preloads three AdMob interstitials and, when
 * a network is connected and the clock has passed time, downloads a house-ad description and two
 * images in the background, then opens MyHouseAdsing with them. If that download fails,
 * openBuiltInAds picks one of the three bundled promotions, probes its Play Store page in
 * CheckPackageOnline and opens the same screen with drawable ids instead of files. ads() and
 * onBackPressed try the ad sources in one fixed order. The open button goes through a rating
 * prompt before RECORD_AUDIO is requested and RecordingActivity starts.
 */
package us.TorneDor.Cigarette;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class AdGateActivity extends Activity {
	// house ads
	public static final String housePrefix = "http://ads.example/";
	// build-in ads
	public static final int[] ads_icons = { R.drawable.gwws, R.drawable.gggggt, R.drawable.gbfv};
	// houseadsing
	public static final int[] ads_promos = { R.drawable.gwdfaw, R.drawable.gew, R.drawable.ghhh };
	/**
	 * The five ads_* arrays are parallel: one offlineAdSelected index picks the matching package,
	 * title, description, icon and promo, so all must keep the same length and order.
	 */
	public static final String[] ads_packages = { "us.B3S.Thermometer", "us.FunTiming.NumberLocator", "us.remote.control.tv.television.toolmakers"};
	public static final String[] ads_titles = { "Thermometer", "Number locator", "TV remote" };
	public static final String[] ads_description = { "Measure temperature in your room using mobile phone!", "Enter phone number and locate your friends on the map" ,"Control TV using your phone as remote controller!" };

	/**
	 * Holds two flags in a private file named after the package, firstOpen (default true) and rate
	 * (default false), which decide whether the open button shows the rating prompt.
	 */
	private SharedPreferences prefs;
	private ImageView open;
	/**
	 * Dismissed both by a 5-second timer in onCreate and in ShowFullscreenHouseAds.onPostExecute;
	 * each dismiss is wrapped in its own try/catch.
	 */
	private ProgressDialog dialog;

	/**
	 * Lets anonymous listeners and dialog builders reach the activity.
	 */
	private Context context = this;
	// admob
	private InterstitialAd mInterstitialAd;
	/**
	 * Each interstitial has its own ad unit id; mInterstitialAd is tried first, then
	 * mInterstitialAd2, and mInterstitialAd3 only after the Unity video placement.
	 */
	private InterstitialAd mInterstitialAd2;
	private InterstitialAd mInterstitialAd3;
	/**
	 * Written by openBuiltInAds and read later on the UI thread by
	 * CheckPackageOnline.onPostExecute to pick the entries of the ads_* arrays.
	 */
	public int offlineAdSelected = 0;

	// AD ID
	public static final String admobID = "ca-app-pub-0000000000000000~0000000000";
	public static final String admobAdsID5Dollars = "ca-app-pub-0000000000000000/0000000001";
	public static final String admobAdsID3Dollars = "ca-app-pub-0000000000000000/0000000002";
	public static final String admobAdsID = "ca-app-pub-0000000000000000/0000000003";
	public static final String unityID = "YOUR_UNITY_GAME_ID";
	public static final String flurryID = "YOUR_FLURRY_API_KEY";
	public static final String startapp = "YOUR_STARTAPP_APP_ID";

	/**
	 * Epoch-millisecond threshold; ads(), onBackPressed and the house-ad load in onCreate do their
	 * work only once System.currentTimeMillis() exceeds it.
	 */
	public static final long time = 1591160400000L;

	/**
	 * Shows at most one ad, taking the first ready source: the first AdMob unit, the second, the
	 * Unity video placement, the third AdMob unit, and StartApp's showAd when none of those is
	 * ready.
	 */
	private void ads() {
		if(System.currentTimeMillis() > time)
		{
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else if (mInterstitialAd2.isLoaded()) {
			mInterstitialAd2.show();
		} else if (UnityMonetization.isReady("video")) {
			PlacementContent placementContent = UnityMonetization
					.getPlacementContent("video");

			// Placement content of any other type is ignored, so the chain ends here without
			// trying mInterstitialAd3 or StartApp.
			if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
				((ShowAdPlacementContent) placementContent).show(this, null);
			}
		}
		else if (mInterstitialAd3.isLoaded()) {
				mInterstitialAd3.show();
			} else {
				StartAppAd.showAd(this);

			}
		}
	}

	/**
	 * Walks the same order as ads(), but each branch attaches a listener so the activity finishes
	 * once the ad closes or the Unity video ends.
	 */
	public void onBackPressed() {
		if(System.currentTimeMillis() > time)
		{
		if (mInterstitialAd.isLoaded()) {
			// Replaces the reload listener set in onCreate, so this unit is not reloaded after
			// this close.
			mInterstitialAd.setAdListener(new AdListener() {
				public void onAdClosed() {
					super.onAdClosed();
					finish();
				}
			});
			mInterstitialAd.show();
		} else if (mInterstitialAd2.isLoaded()) {
				mInterstitialAd2.setAdListener(new AdListener() {
					public void onAdClosed() {
						super.onAdClosed();
						finish();
					}
				});
				mInterstitialAd2.show();		} else if (UnityMonetization.isReady("video")) {
			PlacementContent placementContent = UnityMonetization
					.getPlacementContent("video");

			if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
				((ShowAdPlacementContent) placementContent).show(this,
						new IShowAdListener() {

							@Override
							public void onAdStarted(String placementId) {
							}

							@Override
							public void onAdFinished(String placementId,
													 UnityAds.FinishState result) {
								// Runs for every finish state, including skipped or errored, so
								// the activity closes however the video ended.
								finish();
							}
						});
			}
		}
		else if (mInterstitialAd3.isLoaded()) {
			mInterstitialAd3.setAdListener(new AdListener() {
				public void onAdClosed() {
					super.onAdClosed();
					finish();
				}
			});
			mInterstitialAd3.show();
		} else {
			// Hands the back press to StartApp before the default handling closes the activity.
			StartAppAd.onBackPressed(this);
			super.onBackPressed();
		}
	}
}

	/**
	 * Returns true without checking below API 23 or when context or permissions is null; otherwise
	 * false at the first permission not granted, and true for an empty array.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
				&& context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * From API 23 a missing RECORD_AUDIO is requested with code 1 and RecordingActivity starts
	 * from onRequestPermissionsResult; older versions grant permissions at install, so it starts
	 * directly.
	 */
	private void clickedRunApp() {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			String[] permissions = { android.Manifest.permission.RECORD_AUDIO };
			if (!hasPermissions(this.context, permissions)) {
				requestPermissions(permissions, 1);
			} else {
				Intent open = new Intent(this.getApplicationContext(),
						RecordingActivity.class);
				startActivity(open);
			}
		} else {
			Intent open = new Intent(this.getApplicationContext(),
					RecordingActivity.class);
			startActivity(open);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		if (requestCode == 1) {
			// Rechecks the granted state instead of reading grantResults; after a denial nothing
			// starts and the button must be tapped again.
			if (hasPermissions(this.context, permissions)) {
				Intent open = new Intent(this.getApplicationContext(),
						RecordingActivity.class);
				startActivity(open);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// admob
		MobileAds.initialize(this, admobID);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd
				.setAdUnitId(admobAdsID5Dollars);
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		// Each interstitial reloads itself when closed so a fresh ad is ready for the next ads()
		// call or back press.
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
			}
		});
		
		mInterstitialAd2 = new InterstitialAd(this);
		mInterstitialAd2
				.setAdUnitId(admobAdsID3Dollars);
		mInterstitialAd2.loadAd(new AdRequest.Builder().build());
		mInterstitialAd2.setAdListener(new AdListener() {
			public void onAdClosed() {
				mInterstitialAd2.loadAd(new AdRequest.Builder().build());
			}
		});

		mInterstitialAd3 = new InterstitialAd(this);
		mInterstitialAd3
				.setAdUnitId(admobAdsID);
		mInterstitialAd3.loadAd(new AdRequest.Builder().build());
		mInterstitialAd3.setAdListener(new AdListener() {
			public void onAdClosed() {
				mInterstitialAd3.loadAd(new AdRequest.Builder().build());
			}
		});
		// VIDEO unity
		UnityMonetization.initialize(this, unityID, null,
				false);
		// FLURRY
		new FlurryAgent.Builder().withLogEnabled(true)
				.withCaptureUncaughtExceptions(true)
				.build(this, flurryID);
		StartAppSDK.init(this, startapp, false);
		StartAppAd.disableSplash();
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// requestWindowFeature must run before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.a);
		open = findViewById(R.id.gtdg);
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap after install launches directly; later taps show the rating prompt
				// until rate is true.
				if (prefs.getBoolean("firstOpen", true)) {
					clickedRunApp();
				} else {
					if (prefs.getBoolean("rate", false)) {
						clickedRunApp();
					} else {
						new AlertDialog.Builder(context)
								.setTitle("Rating request")
								.setMessage(
										"Please help us in development by rating our app")
								.setPositiveButton(android.R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Opening a market: URI throws when no app handles
												// it, and an interstitial is shown instead; either
												// way rate becomes true, and this button does not
												// start the recording screen.
												try {
													final Intent intent = new Intent(
															Intent.ACTION_VIEW);
													intent.setData(Uri
															.parse("market://details?id="
																	+ context
																			.getPackageName()));
													startActivity(intent);
												} catch (Exception e) {
													ads();
												}
												prefs.edit()
														.putBoolean("rate", true)
														.commit();
											}
										})
								.setNegativeButton(android.R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Declining starts the app but leaves rate false, so
												// the prompt returns on the next tap.
												clickedRunApp();
											}
										}).show();
					}
				}
				// Written after every tap, including the first, so the direct-launch path is taken
				// only once.
				prefs.edit().putBoolean("firstOpen", false).commit();
			}
		});
		ImageView settings = findViewById(R.id.fsef);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Opt.class);
				startActivity(i);
			}
		});
		if (isNetworkAvailable() && System.currentTimeMillis() > time) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			// The progress dialog goes away after 5 seconds even if the download has not finished.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			}, 5000);
			ShowFullscreenHouseAds s = new ShowFullscreenHouseAds();
			s.execute("");
		} else {
			Toast.makeText(context,
					"Turn on INTERNET to use all features",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Counts only an active network that reports connected; no active network gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		return ((activeNetworkInfo != null) && activeNetworkInfo.isConnected());
	}

	/**
	 * Returns the enabled flag, so an installed but disabled app counts as not installed, unlike
	 * the inner class's version, which only checks presence.
	 */
	public boolean isPackageInstalled(String packagename) {
		try {
			return this.getPackageManager().getApplicationInfo(packagename, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void openBuiltInAds() {
		Random rand = new Random();
		// Index is in [0, ads_icons.length), so with three entries it is 0, 1 or 2.
		offlineAdSelected = rand.nextInt(ads_icons.length);

		boolean installed = isPackageInstalled(ads_packages[offlineAdSelected]);
		// An app already on the device gets an interstitial instead of its own promotion.
		if (!installed) {
			CheckPackageOnline c = new CheckPackageOnline();
			c.execute(ads_packages[offlineAdSelected]);
		} else {
			ads();
		}
	}

	/**
	 * Returns the HTTP status of the app's Play Store page, or 0 on any exception, including a
	 * 15-second connect or 10-second read timeout.
	 */
	private class CheckPackageOnline extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			try {
				URL url = new URL(
						"https://play.google.com/store/apps/details?id="
								+ params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.connect();
				try {
					return urlConnection.getResponseCode();
				} finally {
					urlConnection.disconnect();
				}
			} catch (Exception exception) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only a 200 opens the promotion; any other code, including 0, shows nothing. The
			// extras carry drawable ids, which MyHouseAdsing uses instead of saved files.
			if (result == HttpURLConnection.HTTP_OK) {
				// app exists on google play
				Intent open = new Intent(getApplicationContext(),
						MyHouseAdsing.class);
				open.putExtra("package", ads_packages[offlineAdSelected]);
				open.putExtra("title", ads_titles[offlineAdSelected]);
				open.putExtra("description", ads_description[offlineAdSelected]);
				open.putExtra("icon", ads_icons[offlineAdSelected]);
				open.putExtra("promo", ads_promos[offlineAdSelected]);
				startActivity(open);
			}
		}
	}

	/**
	 * Compresses to JPEG at quality 100 and writes to the app's private files under name,
	 * returning name on success or null on any failure, including a null bitmap.
	 */
	public String createImageFromBitmap(Bitmap bitmap, String name) {
		String fileName = name;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			FileOutputStream fo = openFileOutput(fileName, Context.MODE_PRIVATE);
			fo.write(bytes.toByteArray());
			fo.close();
		} catch (Exception e) {
			fileName = null;
		}
		return fileName;
	}

	/**
	 * Downloads fullscreenad.html, holding fields split on question marks as package, title,
	 * description, then the promo and icon images; doInBackground returns true for error or skip
	 * and false for show.
	 */
	public class ShowFullscreenHouseAds extends AsyncTask<String, Void, Boolean> {
		String houseAd = null;
		private Bitmap ad_icon;
		private Bitmap promoBitmap;
		private String packageName;

		private boolean isPackageInstalled(String packagename) {
			try {
				context.getPackageManager().getPackageInfo(packagename, 0);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean error = true;
			houseAd = null;
			boolean installed = false;
			try {

				URL url = new URL(housePrefix + "fullscreenad.html");
				houseAd = downloadUrl(url);
				error = false;
			} catch (Exception e) {

			}

			try {
				// If the app named by the first field is installed, the task reports true so the
				// built-in path runs; if the download failed, houseAd is null and the split
				// throws, which the catch also turns into true.
				packageName = houseAd.split("\\?")[0];
				installed = isPackageInstalled(packageName);
				if (installed)
					return true;
				// getBitmapFromURL returns null on failure, and a null bitmap later only makes
				// createImageFromBitmap return null without stopping the launch.
				if (!isFinishing()) {
					if ((houseAd != null) && (!isFinishing())) {
						promoBitmap = getBitmapFromURL(housePrefix
								+ "fullscreenad.jpg");
						ad_icon = getBitmapFromURL(housePrefix
								+ "fullscreenad_icon_rectangle.jpg");

					}
				} else
					return error;
			} catch (Exception | Error e) {
				return true;
			}
			// False here only when the download succeeded and the package is not installed.
			return error;
		}

		@Override
		protected void onPostExecute(Boolean error) {
			super.onPostExecute(error);
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			try {
				// houseAd must hold at least three fields; with fewer, the index throws and the
				// catch shows nothing.
				if ((error) || (houseAd == null)) {
					if (!isFinishing()) {
						openBuiltInAds();
					}
				} else {
					if (!isFinishing()) {
						Intent openHouseAds = new Intent(getApplicationContext(), MyHouseAdsing.class);
						openHouseAds.putExtra("package", houseAd.split("\\?")[0]);
						openHouseAds.putExtra("title", houseAd.split("\\?")[1]);
						openHouseAds.putExtra("description", houseAd.split("\\?")[2]);
						// The files must exist before startActivity, since MyHouseAdsing reads
						// icon and promo in its onCreate when no drawable ids are passed.
						createImageFromBitmap(ad_icon, "icon");
						createImageFromBitmap(promoBitmap, "promo");
						startActivity(openHouseAds);
					}
				}
			} catch (Exception | Error e) {
			}
		}

		/**
		 * Returns null on any exception; decodeStream also yields null for data that is not an
		 * image.
		 */
		public Bitmap getBitmapFromURL(String src) {
			try {
				URL url = new URL(src);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				try {
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					Bitmap myBitmap = BitmapFactory.decodeStream(input);
					input.close();
					return myBitmap;
				} finally {
					connection.disconnect();
				}
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Joins lines without their terminators, so a multi-line response becomes one string; an
		 * empty body gives an empty string.
		 */
		private String downloadUrl(URL url) throws IOException {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					url.openStream()));

			String result = "";
			String line = "";

			try {
				while ((line = reader.readLine()) != null) {
					result += line;
				}
			} finally {
				reader.close();
			}

			return result;
		}
	}

}
