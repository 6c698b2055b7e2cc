/*
 * Shows one of several bundled HTML pages, chosen by the integer info_type extra sent by
 * InformationSelect or by this screen's own paediatric button. onCreate first hides the paediatric
 * button, the external-link button and the web view. For a recognised info_type it then hides the
 * scroll view, shows the web view and loads the matching asset page. Types 2 and 4 also reveal the
 * paediatric button, which reopens this same screen with type 6.
 */
package com.cytato.myeyegym2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.SoundsController;

public class InformationScene extends BaseNavigationActivity {

	//region Base Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_scene);

		// Requires the launching intent to carry extras; a missing info_type key reads as 0, which
		// matches no branch, so the scroll view stays shown and the web view stays hidden.
		int info_view = getIntent().getExtras().getInt("info_type");

		Button paediatric_button = findViewById(R.id.paediatric_button);
		paediatric_button.setVisibility(View.GONE);

		Button link = findViewById(R.id.paediatric_link);
		link.setVisibility(View.GONE);

		ScrollView scroll_view = findViewById(R.id.scroll_view);
		WebView web_view = findViewById(R.id.web_view);
		// Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
		web_view.getSettings().setBuiltInZoomControls(true);
		web_view.getSettings().setDisplayZoomControls(false);
		web_view.setVisibility(View.GONE);

		ImageView content_image = findViewById(R.id.content_img);

		if (info_view == 1) {
			scroll_view.setVisibility(View.GONE);
			web_view.setVisibility(View.VISIBLE);
			web_view.loadUrl("file:///android_asset/about_this_app.html");

		} if (info_view == 2) {
			scroll_view.setVisibility(View.GONE);
			web_view.setVisibility(View.VISIBLE);
			web_view.loadUrl("file:///android_asset/squint.html");

			paediatric_button.setVisibility(View.VISIBLE);
		}
		else if (info_view == 3) {
			scroll_view.setVisibility(View.GONE);
			web_view.setVisibility(View.VISIBLE);
			web_view.loadUrl("file:///android_asset/disclaimer.html");

		}else if (info_view == 4) {
			scroll_view.setVisibility(View.GONE);
			web_view.setVisibility(View.VISIBLE);
			web_view.loadUrl("file:///android_asset/about_snec.html");

			paediatric_button.setVisibility(View.VISIBLE);
		} else if (info_view == 5) {
			scroll_view.setVisibility(View.GONE);
			web_view.setVisibility(View.VISIBLE);
			web_view.loadUrl("file:///android_asset/contact_us.html");

		} else if (info_view == 6) {
			scroll_view.setVisibility(View.GONE);
			web_view.setVisibility(View.VISIBLE);
			web_view.loadUrl("file:///android_asset/paediatric_ophth.html");

		}
	}
	//endregion

	// region Button Call Backs
	public void onPaediatricOphthTouched(View v) {
		SoundsController.instance().play(SoundsController.Sound.BUTTON);

		// Type 6 selects the paediatric ophthalmology page in onCreate, so this starts a fresh
		// copy of this screen showing that page.
		int data = 6;

		Intent intent = prepareNextActivity(ActivityView.INFORMATION_VIEW);
		intent.putExtra("info_type", data);

		navigateToNextActivity(intent);
	}
	public void onPaediatricLinkTouched(View view) {
		// Hands the address to whichever app handles ACTION_VIEW, normally a browser, instead of
		// loading it in this screen's web view.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.eyecentre.example/patient-care/specialties-and-services/clinical-subspecialties/paediatric-ophthalmology-what-we-do"));
		startActivity(browserIntent);
	}

	//endregion

	//region Helpers
	//set the aspect ratio of an imageview to that of a drawable.
	private void applyDrawableToImageAspectRatio(int drawable_id, ImageView image_view) {

		// The size is decoded from the same drawable id that is then set, so the ratio string
		// matches the image shown; for example, a 300 by 200 decode produces "300:200".
		Point image_size = getImageSize(drawable_id);
		image_view.setImageResource(drawable_id);

		ConstraintLayout.LayoutParams newParams = (ConstraintLayout.LayoutParams) image_view.getLayoutParams();
		newParams.dimensionRatio = "" + image_size.x + ":" + image_size.y;
	}

	//get the size of a drawable.
	private Point getImageSize(int drawable_id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding toward the default 160 dpi density scales both sides by the same factor, so the
		// width-to-height ratio holds whatever density bucket the resource comes from.
		options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable_id, options);
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();

		Point point = new Point(imageWidth, imageHeight);
		return point;
	}
	//endregion
}
