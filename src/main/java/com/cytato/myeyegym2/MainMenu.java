/*
 * Runs the main menu, where five buttons play the click sound and fade to another screen, and a
 * sound button toggles and saves the shared sounds-disabled flag. On creation, the frame
 * animations of two monster images are slowed to half speed. Two endlessly repeating animators
 * also shift the monsters' margins to make them bob. The animators are kept in fields so onDestroy
 * can cancel them.
 */
package com.cytato.myeyegym2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.ConversionHub;
import com.cytato.myeyegym2.objects.SoundsController;
import com.cytato.myeyegym2.objects.StaticData;

public class MainMenu extends BaseNavigationActivity {

	//region Class Properties
	private Button m_sound_button = null;
	/**
	 * Both monsters and both animators are filled in during onCreate and are read by the animator
	 * listeners and by onDestroy.
	 */
	private ImageView m_orange_monster = null;
	private ImageView m_purple_monster = null;
	private Context m_context = null;
	private ValueAnimator m_orange_animator = null;
	private ValueAnimator m_purple_animator = null;
	//endregion

	//region Base Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);

		m_context = getApplicationContext();

		m_sound_button = findViewById(R.id.sound_btn);
		// Only the disabled state changes the background at start; otherwise the layout's own
		// button image is kept.
		if (StaticData.sharedData().getIsSoundsDisabled())
			m_sound_button.setBackgroundResource(R.drawable.sounds_off_btn);

		m_orange_monster = findViewById(R.id.orange_monster_img);
		// A ratio of 2 doubles every frame duration, so a 100 ms frame becomes 200 ms and playback
		// runs at half speed.
		final AnimationDrawable orange_monster_animation = resampleAnimation((AnimationDrawable) m_orange_monster.getBackground(), 2);
		// Important: re-assign the drawable
		m_orange_monster.setBackground(orange_monster_animation);
		// Started only after being set as the background, because the resampled copy is a new
		// drawable that no view shows until then.
		orange_monster_animation.start();

		m_purple_monster = findViewById(R.id.purple_monster_img);
		final AnimationDrawable purple_monster_animation = resampleAnimation((AnimationDrawable) m_purple_monster.getBackground(), 2);
		// Important: re-assign the drawable
		m_purple_monster.setBackground(purple_monster_animation);
		purple_monster_animation.start();

		animateMovement();
	}

	@Override
	protected void onDestroy() {
		// The movement repeats forever, so it is cancelled here to stop it holding this screen.
		m_orange_animator.cancel();
		m_purple_animator.cancel();
		super.onDestroy();
	}
	//endregion

	// region Button Call Backs
	public void onExercisesButtonTouched(View view) {
		SoundsController.instance().play(SoundsController.Sound.BUTTON);
		navigateTo(ActivityView.EXERCISE_LEVEL, ActivityTransitionType.TRANSITION_FADE_IN_OUT);
	}

	public void onReportsButtonTouched(View view) {
		SoundsController.instance().play(SoundsController.Sound.BUTTON);
		//reports level
		navigateTo(ActivityView.REPORT_LEVEL, ActivityTransitionType.TRANSITION_FADE_IN_OUT);
	}

	public void onAlarmsButtonTouched(View view) {
		SoundsController.instance().play(SoundsController.Sound.BUTTON);
		navigateTo(ActivityView.ALARM_SELECT, ActivityTransitionType.TRANSITION_FADE_IN_OUT);
	}

	public void onInformationButtonTouched(View view) {
		SoundsController.instance().play(SoundsController.Sound.BUTTON);
		//information selection
		navigateTo(ActivityView.INFORMATION_SELECT, ActivityTransitionType.TRANSITION_FADE_IN_OUT);
	}

	public void onContactsButtonTouched(View view) {
		SoundsController.instance().play(SoundsController.Sound.BUTTON);
		navigateTo(ActivityView.CONTACTS_LINKS, ActivityTransitionType.TRANSITION_FADE_IN_OUT);
	}

	public void onSoundButtonTouched(View view) {
		// The click plays only on the turn-on path, after the flag is cleared, so switching sound
		// off makes no click.
		if (StaticData.sharedData().getIsSoundsDisabled()) {
			m_sound_button.setBackgroundResource(R.drawable.sounds_on_btn);
			StaticData.sharedData().setIsSoundsDisabled(false);
			SoundsController.instance().play(SoundsController.Sound.BUTTON);
		} else {
			m_sound_button.setBackgroundResource(R.drawable.sounds_off_btn);
			StaticData.sharedData().setIsSoundsDisabled(true);
		}

		// Writes the toggled flag out through the shared data's save, whichever branch ran.
		StaticData.sharedData().save();
	}
	//endregion

	//region Helpers
	private void animateMovement() {
		// Orange monster: its start margin swings from 0 to 10 dp over 500 ms and back, so one
		// full sway takes 1 s and repeats until cancelled.
		ValueAnimator animator = ValueAnimator.ofInt(0, 10);
		animator.setDuration(500);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) m_orange_monster.getLayoutParams();
				// The params are set back with setLayoutParams so that each frame's changed margin
				// triggers a new layout pass.
				params.setMarginStart(ConversionHub.dpToPx((int) animation.getAnimatedValue(), m_context));
				m_orange_monster.setLayoutParams(params);
			}
		});
		animator.start();
		m_orange_animator = animator;

		// Purple monster: its bottom margin swings from 0 to 45 dp over 600 ms and back, a 1.2 s
		// cycle; setMargins also zeroes its other three margins on every frame.
		animator = ValueAnimator.ofInt(0, 45);
		animator.setDuration(600);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) m_purple_monster.getLayoutParams();
				params.setMargins(0, 0, 0, ConversionHub.dpToPx((int) animation.getAnimatedValue(), m_context));
				m_purple_monster.setLayoutParams(params);
			}
		});
		animator.start();
		m_purple_animator = animator;
	}

	/**
	 * Builds a new AnimationDrawable with the same frames, order and one-shot setting, scaling
	 * each frame's duration by ratio and truncating to whole milliseconds; for example, 33 ms at
	 * ratio 1.5 gives 49.5, which becomes 49.
	 */
	private AnimationDrawable resampleAnimation(AnimationDrawable inAnim, float ratio) {
		AnimationDrawable outAnim = new AnimationDrawable();
		for (int i = 0; i < inAnim.getNumberOfFrames(); i++) {
			final int duration = inAnim.getDuration(i);
			final float x = duration * ratio;
			final Drawable frame = inAnim.getFrame(i);
			outAnim.addFrame(frame, (int) x);
		}
		outAnim.setOneShot(inAnim.isOneShot());
		return outAnim;
	}
	//endregion
}
