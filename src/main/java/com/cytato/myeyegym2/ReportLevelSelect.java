/*
 * Lets the user pick a level and opens the report type screen with that level, and can replace
 * normal back navigation with a jump to the main menu.
 */
package com.cytato.myeyegym2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.SoundsController;

public class ReportLevelSelect extends BaseNavigationActivity {

	//region Class Properties
	private boolean m_should_back_manually = false;
	//endregion

	//region Base Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_level_select);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Set by the launching intent; when true, both back paths clear history and go to the
			// main menu instead of taking the normal back behaviour.
			m_should_back_manually = extras.getBoolean("should_back_manually", false);
		} else
			m_should_back_manually = false;
	}
	//endregion

	// region Button Call Backs
	public void onLevelButtonTouched(View view) {
		SoundsController.instance().play(SoundsController.Sound.BUTTON);
		String level_string = view.getTag().toString();
		// The touched button's tag must be a decimal integer, which is passed on as the level
		// extra.
		int level_int = Integer.parseInt(level_string);
		Intent intent = prepareNextActivity(ActivityView.REPORT_TYPE);
		intent.putExtra("level", level_int);
		navigateToNextActivity(intent);
	}
	//endregion

	//region Back Button
	@Override
	public void onBackButtonTouched(View view) {
		if (m_should_back_manually) {
			setClearHistory();
			navigateTo(ActivityView.MAIN_MENU);
		} else {
			super.onBackButtonTouched(view);
		}
	}

	@Override
	public void onBackPressed() {
		if (m_should_back_manually)
			onBackButtonTouched(null);
		else
			super.onBackPressed();
	}
	//endregion
}
