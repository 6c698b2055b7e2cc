/*
 * Schedules and cancels local notifications through AlarmManager, and registers their channels.
 * scheduleNotification builds the Notification up front and packs it into a broadcast Intent for
 * NotificationPublisher, which posts it when the alarm fires. Each alarm is keyed by its
 * notification id. A tap opens ExerciseLevelSelect for the exercise channel and MainMenu for any
 * other channel. cancelScheduledNotification rebuilds the same broadcast PendingIntent so
 * AlarmManager can match and remove the alarm. On Android 8 and later, createChannels must have
 * run, or notifications on these channels are not shown.
 */
package com.cytato.myeyegym2.objects;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cytato.myeyegym2.ExerciseLevelSelect;
import com.cytato.myeyegym2.MainMenu;
import com.cytato.myeyegym2.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class NotificationController {

    /**
     * Channel ids; scheduleNotification also compares against EXERCISE_CHANNEL_ID to pick what a
     * tap opens.
     */
    public static final String APPOINTMENT_CHANNEL_ID = "com.cytato.myeyegym2.APPOINTMENT_CHANNEL";
    public static final String EXERCISE_CHANNEL_ID = "com.cytato.myeyegym2.EXERCISE_CHANNEL";

    /**
     * NONE fires once; EVERY_DAY and EVERY_WEEK repeat from the first given time.
     */
    public enum RepeatType { NONE, EVERY_DAY, EVERY_WEEK }

    private Context m_context;

    public NotificationController(Context context) {
        m_context = context;
    }

    public void createChannels() {
        // Channels exist only from Android 8 (API 26); on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }
    }

    public void scheduleNotification(int notification_id, String notification_channel_id,
                                     Date notification_date,
                                     String title, String message, RepeatType repeat) {


        // create intent to open new activity when notification fires
        Intent notification_intent;
        if (EXERCISE_CHANNEL_ID.equals(notification_channel_id)) {
            // notification is for stating a new exercise
            notification_intent = new Intent(m_context, ExerciseLevelSelect.class);
            notification_intent.putExtra("notification_start" , true);
        } else {
            // notification is for visiting the doctor
            notification_intent = new Intent(m_context, MainMenu.class);
        }
        notification_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared, so taps that open the same activity share one PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes its extras in place.
        PendingIntent pending_intent = PendingIntent.getActivity(m_context, 0, notification_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // create the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context, notification_channel_id);
        builder.setSmallIcon(R.drawable.icon_100);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pending_intent);

        Notification notification = builder.build();

        // Auto cancel removes the notification from the shade once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // create intent for action
        Intent notificationIntent = new Intent(m_context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notification_id);
        // The whole built Notification travels as a parcelable extra, so the receiver posts it
        // without rebuilding anything.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // create pending intent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(m_context, notification_id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar cal = new GregorianCalendar();
        cal.setTime(notification_date);

        AlarmManager alarmManager = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
        // Every type starts at the given date. A null repeat, or a value outside the three,
        // schedules nothing. The weekly interval is INTERVAL_DAY times 7, which is 604,800,000 ms.
        if (repeat == RepeatType.NONE) {
            // display just once
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // setExact exists only from API 19, so older versions fall back to set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                }
            } else {
                // from Marshmallow on the alarm has to be allowed while idle
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
            }
        } else if (repeat == RepeatType.EVERY_DAY) {
            // display notification daily at the same time
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else if (repeat == RepeatType.EVERY_WEEK) {
            // display notification weekly at the same time
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        }
    }


    /**
     * AlarmManager matches alarms by the intent's target, action and data plus the request code,
     * not by extras. Cancelling therefore depends on notification_id and the NotificationPublisher
     * target, while title and message only fill extras that play no part in the match.
     */
    public void cancelScheduledNotification(int notification_id, String notification_channel_id,
                                            String title, String message) {

        // create intent to open new activity when notification fires
        Intent notification_intent;

        // Chooses the tap target the same way scheduleNotification does.
        if (EXERCISE_CHANNEL_ID.equals(notification_channel_id)) {
            // notification is for stating a new exercise
            notification_intent = new Intent(m_context, ExerciseLevelSelect.class);
        } else {
            // notification is for visiting the doctor
            notification_intent = new Intent(m_context, MainMenu.class);
        }

        notification_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending_intent = PendingIntent.getActivity(m_context, 0, notification_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // create the message
        NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context, notification_channel_id);
        builder.setSmallIcon(R.drawable.icon_100);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pending_intent);

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // create intent for action
        Intent notificationIntent = new Intent(m_context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notification_id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // create pending intent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(m_context, notification_id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel createAppNotificationChannel(String channel_id, String name, String description, int importance) {

        NotificationChannel new_channel = new NotificationChannel(channel_id, name, importance);
        new_channel.setDescription(description);

        return new_channel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannels() {

        List<NotificationChannel> channel_list = new ArrayList<>();

        channel_list.add( createAppNotificationChannel(APPOINTMENT_CHANNEL_ID,
                "Appointment Reminder",
                "Reminder to visit a doctor",
                NotificationManager.IMPORTANCE_HIGH ) );

        channel_list.add( createAppNotificationChannel(EXERCISE_CHANNEL_ID,
                "Exercise Schedule",
                "Reminder to do an exercise",
                NotificationManager.IMPORTANCE_DEFAULT ) );

        NotificationManager manager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, in which case no channels are created.
        if (manager != null) {
            manager.createNotificationChannels(channel_list);
        }
    }
}
