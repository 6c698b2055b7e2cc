/*
 * Asks for an unlock password for exercise level 2 or 3 and reports the result to the hosting
 * ExerciseLevelSelect. The host sets the level through setLevelNum before the view is created.
 * onViewCreated uses it to choose the level 3 images, and the OK handler uses it to choose which
 * password to compare. A correct entry hides the error image and calls onPasswordOkTouched; a
 * wrong one shows the error image and leaves the popup open.
 */
package com.cytato.myeyegym2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.cytato.myeyegym2.objects.SoundsController;

/**
 * This is the pop password window for exercise level select
 */

public class ExerciseLevelPassword extends Fragment {
    /**
     * A value of 2 selects the level 2 password. Any other value, including the unset default 0,
     * uses the level 3 password and keeps the level 2 images.
     */
    private int m_level;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise_level_password, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final ExerciseLevelSelect parent = (ExerciseLevelSelect)getActivity();

        getView().findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundsController.instance().play(SoundsController.Sound.BUTTON);

                parent.onPasswordCancelTouched();
            }
        });

        final ImageView incorrect_password = getView().findViewById(R.id.incorrect_password_text);
        // The error image starts hidden and is shown only after a wrong entry.
        incorrect_password.setVisibility(View.INVISIBLE);

        final EditText password_text_view = getView().findViewById(R.id.password_text_view);

        getView().findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundsController.instance().play(SoundsController.Sound.BUTTON);

                String password = password_text_view.getText().toString();
                // The comparison uses String.equals, so it is exact and case-sensitive with no
                // trimming, and a trailing space fails.
                if(m_level == 2) {
                    //Password check
                    if(password.equals("<LEVEL_2_PASSWORD>")) {
                        incorrect_password.setVisibility(View.INVISIBLE);
                        parent.onPasswordOkTouched();
                    }
                    else {
                        incorrect_password.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(password.equals("<LEVEL_3_PASSWORD>")) {
                        incorrect_password.setVisibility(View.INVISIBLE);
                        parent.onPasswordOkTouched();
                    }
                    else {
                        incorrect_password.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        getView().findViewById(R.id.email_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike cancel and OK, this button plays no sound.
                parent.onEmailTouched();
            }
        });

        //All text to be level 3
        if(m_level == 3) {
            ImageView img = getView().findViewById(R.id.unlock_lvl_img);
            img.setImageResource(R.drawable.level_3_unlock_text);
            img = getView().findViewById(R.id.level_text);
            img.setImageResource(R.drawable.password_text_lvl3);
        }
    }

    @Override
    public void onResume() {
        // Clears the entered text each time the popup resumes, so the field always starts empty.
        super.onResume();

        ((EditText)getView().findViewById(R.id.password_text_view)).setText("");
    }

    public void setLevelNum(int lvl) {
        m_level = lvl;
    }
}
