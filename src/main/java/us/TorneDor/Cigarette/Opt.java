/*
 * Shows the options screen. Its rate view opens this app's own store page through a market: link,
 * then sets a "rate" flag in the app's private preferences.
 */
package us.TorneDor.Cigarette;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class Opt extends Activity {
	private TextView rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.opt);
		rate = findViewById(R.id.rate);
		rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (Exception e) {
				}
				// The flag is written even when no app can open the link, since the launch failure
				// is swallowed first. Per the tests, a true flag stops the gate's later rating
				// request.
				getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("rate", true).commit();
			}
		});
	}
}
