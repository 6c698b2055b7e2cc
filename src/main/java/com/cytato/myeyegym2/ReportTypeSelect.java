/*
 * Lists exercise types on the parent's layout, but a tap opens the report for that type at the
 * level this screen was given. When started with should_back_manually, back (button or system)
 * starts the report level screen in a fresh task instead of only closing this one.
 */
package com.cytato.myeyegym2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cytato.myeyegym2.objects.SoundsController;

/**
 * Picks the exercise type whose report to show, on the exercise type screen's layout.
 */
public class ReportTypeSelect extends ExerciseTypeSelect {
    private boolean m_should_back_manually = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate; an intent without the extra gives false, so back falls
        // through to the parent's handling.
        m_should_back_manually = getIntent().getBooleanExtra("should_back_manually", false);
    }

    @Override
    public void onTypeButtonTouched(View v) {
        SoundsController.instance().play(SoundsController.Sound.BUTTON);

        Intent intent = prepareNextActivity(ActivityView.REPORT_VIEW);
        intent.putExtra("level", getIntent().getIntExtra("level", 0));
        // The button's tag holds the type number as text; a tag that is not a number makes
        // parseInt throw NumberFormatException.
        intent.putExtra("type", Integer.parseInt(v.getTag().toString()));
        navigateToNextActivity(intent);
    }

    @Override
    public void onBackButtonTouched(View v) {
        if (m_should_back_manually) {
            // Must come before prepareNextActivity, which reads this flag and then resets it, so
            // the level screen starts as the root of a new task.
            setClearHistory();
            Intent intent = prepareNextActivity(ActivityView.REPORT_LEVEL);
            intent.putExtra("should_back_manually", true);
            navigateToNextActivity(intent);
        } else {
            super.onBackButtonTouched(v);
        }
    }

    @Override
    public void onBackPressed() {
        // Passing null is fine because the manual branch of onBackButtonTouched never reads the
        // view.
        if (m_should_back_manually)
            onBackButtonTouched(null);
        else
            super.onBackPressed();
    }
}
