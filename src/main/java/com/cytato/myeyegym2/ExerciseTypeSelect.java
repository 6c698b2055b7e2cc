/*
 * Shows the six exercise types for the level passed in the intent and starts the exercise scene
 * for the type whose button is pressed. Levels above 1 replace each button's background, and every
 * level sets the level label, from drawables named after the level.
 */
package com.cytato.myeyegym2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.SoundsController;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ExerciseTypeSelect extends BaseNavigationActivity {
    /**
     * Taken from the intent extras and passed on to the exercise scene, which clamps it to 1..3.
     */
    private int m_level = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exercise_type_select);

        Bundle params = getIntent().getExtras();
        m_level = params.getInt("level");

        // Level 1 keeps the layout's own button backgrounds.
        if (m_level > 1) {
            List<Integer> btn_list = Arrays.asList(
                    R.id.type_1, R.id.type_2, R.id.type_3,
                    R.id.type_4, R.id.type_5, R.id.type_6
            );
            for(int i = 0; i < 6; ++i) {
                Button btn = findViewById(btn_list.get(i));
                // i is 0-based, so button type_1 gets the drawable whose name ends in type1_btn.
                btn.setBackgroundResource(getDrawableResource(DrawableType.BUTTON, i));
            }
        }

        ImageView level_num_img = findViewById(R.id.level_num_img);
        level_num_img.setImageResource(getDrawableResource(DrawableType.LEVEL, 0));
    }

    public void onTypeButtonTouched(View v) {
        SoundsController.instance().play(SoundsController.Sound.BUTTON);

        // Each type button's tag holds its type number as text.
        int type = Integer.parseInt(v.getTag().toString());
        Intent intent = prepareNextActivity(ActivityView.EXERCISE_SCENE);
        intent.putExtra("level", m_level);
        intent.putExtra("type", type);
        navigateToNextActivity(intent);
    }

    @Override
    public void onBackButtonTouched(View v) {
        // A back button without a tag goes to the main menu with clear-top history; one with a tag
        // uses the base class behaviour.
        if (v.getTag() == null) {
            setClearTopHistory(true);

            navigateTo(ActivityView.MAIN_MENU);
        } else {
            super.onBackButtonTouched(v);
        }
    }

    private enum DrawableType {BUTTON, LEVEL}

    private int getDrawableResource(DrawableType type, int i) {
        String name_format = "";

        if (type == DrawableType.BUTTON) {
            name_format = String.format(Locale.getDefault(), "exercise_lvl%d_type%d_btn", m_level, i + 1);
        } else if (type == DrawableType.LEVEL) {
            name_format = String.format(Locale.getDefault(), "exercise_type_level%d_lbl", m_level);
        }

        return getApplicationContext().getResources().getIdentifier(name_format, "drawable", getApplicationContext().getPackageName());
    }
}
