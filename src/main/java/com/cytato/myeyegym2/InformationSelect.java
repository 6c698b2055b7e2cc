/*
 * Lists the information topics and opens the information screen for the one touched, passing the
 * number in the touched view's tag as the info_type extra.
 */
package com.cytato.myeyegym2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.SoundsController;

public class InformationSelect extends BaseNavigationActivity {

	//region Base Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_select);
	}
	//endregion

	// region Button Call Backs
	public void onInformationButtonTouched(View view) {
		SoundsController.instance().play(SoundsController.Sound.BUTTON);
		// Each button's tag must hold a decimal integer; a non-numeric tag makes parseInt throw
		// NumberFormatException.
		String info_type_string = view.getTag().toString();
		int info_type_int = Integer.parseInt(info_type_string);
		Intent intent = prepareNextActivity(ActivityView.INFORMATION_VIEW);
		intent.putExtra("info_type", info_type_int);
		navigateToNextActivity(intent);
	}
	//endregion
}
