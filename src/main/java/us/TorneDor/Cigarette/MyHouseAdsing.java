/*
 * Shows one app promotion built from intent extras: title, description, two images and an install
 * button that opens the package's store page. The images come from drawable ids when both icon and
 * promo extras are non-zero, as CheckPackageOnline passes, and otherwise from the private files
 * icon and promo that ShowFullscreenHouseAds writes.
 */
package us.TorneDor.Cigarette;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

public class MyHouseAdsing extends Activity {
	private ImageView icon;
	private ImageView promo;
	private ImageView close;
	private TextView title;
	private TextView description;
	private TextView install;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.houseadsing);
		close = findViewById(R.id.werweerw);
		icon = findViewById(R.id.htffyy);
		title = findViewById(R.id.title);
		description = findViewById(R.id.thtdtht);
		promo = findViewById(R.id.jguuu);
		install = findViewById(R.id.bbb);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			final String package_ = bundle.getString("package");
			final String title_ = bundle.getString("title");
			final String description_ = bundle.getString("description");
			int icon_ = bundle.getInt("icon", 0);
			int promo_ = bundle.getInt("promo", 0);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			title.setText(title_);
			description.setText(description_);
			install.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The market: scheme needs a store app; without one startActivity throws
						// and the https page opens in whatever handles web links.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_));
						startActivity(intent);
					} catch (Exception e) {
						Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_));
						startActivity(intent2);
					}
				}
			});
			// Both ids must be non-zero; if only one is set, both images are read from files.
			if ((icon_ != 0) && (promo_ != 0)) {
				icon.setImageResource(icon_);
				promo.setImageResource(promo_);
			} else {

				// If either file is missing or unreadable, the screen closes, even when the icon
				// was already set.
				try {
					InputStream iconInput = openFileInput("icon");
					icon.setImageBitmap(BitmapFactory
							.decodeStream(iconInput));
					iconInput.close();
					InputStream promoInput = openFileInput("promo");
					promo.setImageBitmap(BitmapFactory
							.decodeStream(promoInput));
					promoInput.close();
				} catch (Exception e) {
					finish();
				}
			}
		} else {
			// Without extras there is nothing to show, so the screen closes at once.
			finish();
		}
	}
}
