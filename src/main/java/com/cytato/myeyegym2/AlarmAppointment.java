/*
 * Contact screen for appointments, with buttons that each play the button sound first. One button
 * opens the appointment-reminder editor. One opens an email app through a chooser. One places a
 * phone call that depends on the CALL_PHONE runtime permission: onCallButtonTouched either calls
 * phoneCall directly or requests the permission, and onRequestPermissionsResult calls phoneCall
 * once access is granted. phoneCall checks the permission again itself, so it can be reached from
 * either path.
 */
package com.cytato.myeyegym2;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.SoundsController;

public class AlarmAppointment extends BaseNavigationActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_appointment);
		
		// The font is loaded from the app's assets on each create and is applied only to the phone
		// and email labels.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ArialRoundedMTBold.ttf");
		TextView label1 = findViewById(R.id.phone_label);
		label1.setTypeface(font);
		TextView label2 = findViewById(R.id.email_label);
		label2.setTypeface(font);
	}

	public void onSetAppointmentButtonTouched(View sender) {

		SoundsController.instance().play(SoundsController.Sound.BUTTON);
		navigateTo(ActivityView.ALARM_APPOINTMENT_SET);
		
	}

	public void onCallButtonTouched(View sender) {

		SoundsController.instance().play(SoundsController.Sound.BUTTON);
        /* First check if can call */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            phoneCall();
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {

                phoneCall();

            } else {
                // The request runs asynchronously. Its request code 9 must match the value tested
                // in onRequestPermissionsResult, or the call is never placed after the user grants
                // access.
                final String[] PERMISSIONS_STORAGE = {Manifest.permission.CALL_PHONE};
                //Asking request Permissions
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 9);
            }
        }
		
	}

	public void onEmailButtonTouched(View sender) {

		SoundsController.instance().play(SoundsController.Sound.BUTTON);
		
		// ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the chooser lets
		// the user pick one of them.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:feedback@clinic.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on MyEyeGym app");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		
		// startActivity throws ActivityNotFoundException when no app can handle the intent, so the
		// exception is caught and a toast is shown instead of the activity crashing.
		try {
		    startActivity(Intent.createChooser(intent, "Send Email"));			
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
		
		
	}

    /**
     * ACTION_CALL dials immediately without a confirmation screen and needs CALL_PHONE, so the
     * permission is checked again before the intent is sent; without it the user only gets a
     * toast.
     */
    private void phoneCall(){
        if (ActivityCompat.checkSelfPermission(AlarmAppointment.this,
                android.Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {

            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:+6500000000"));
            startActivity(callIntent);

        } else {
            Toast.makeText(AlarmAppointment.this, "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Only request code 9 with a granted first result leads to the call; any other outcome shows
     * the same toast that phoneCall shows.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request was cancelled
        boolean isPermitted = requestCode == 9 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (isPermitted) {
            phoneCall();

        } else {
            Toast.makeText(AlarmAppointment.this, "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }
    }
}
