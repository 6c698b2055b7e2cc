/*
 * Robolectric tests of the report screens. The level and type select screens lead to
 * ReportResultView, which draws seven chart columns for a daily, weekly or monthly period. Each
 * column shows a "complete/incomplete" value and two bars whose heights are constraint
 * percentages. The tests store runs through record, open the result screen with level and type
 * extras, and then move between periods with the < and > buttons. They compare labels, values and
 * bar heights against dates built with Calendar in the default locale.
 */
package com.cytato.myeyegym2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportTest extends AppTestBase {

    /**
     * Fraction of the chart height per y-axis step; on the default axis one step is one run, so 2
     * completions give a green bar of 0.185.
     */
    private static final float STEP = 0.0925f;

    /**
     * Resolves views by resource name because the chart uses numbered ids such as value1 to value7
     * and x_lbl1 to x_lbl7.
     */
    private static View view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    private static float bar(Activity activity, String name) {
        // A bar's height is its matchConstraintPercentHeight, the share of the parent's height.
        return ((ConstraintLayout.LayoutParams) view(activity, name).getLayoutParams()).matchConstraintPercentHeight;
    }

    private static ReportResultView report(int level, int type) {
        return start(ReportResultView.class, new Intent(RuntimeEnvironment.getApplication(), ReportResultView.class).putExtra("level", level).putExtra("type", type));
    }

    /**
     * Shifts the month before setting the day, keeping the current time of day; for example,
     * day(0, 1) is the 1st of this month.
     */
    private static Date day(int months_from_now, int day_of_month) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, months_from_now);
        cal.set(Calendar.DAY_OF_MONTH, day_of_month);
        return cal.getTime();
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    @Test
    public void levelAndTypeScreensOpenTheReport() {
        ReportLevelSelect levels = start(ReportLevelSelect.class);
        click(levels, "2");
        ReportTypeSelect types = follow(levels, ReportTypeSelect.class);
        assertEquals(R.drawable.exercise_lvl2_type5_btn, shadowOf(types.findViewById(R.id.type_5).getBackground()).getCreatedFromResId());
        click(types, R.id.type_5);
        ReportResultView report = follow(types, ReportResultView.class);
        assertEquals("EXERCISE SUMMARY (LEVEL 2): ROCKET", text(report, "title_label"));
        assertEquals(R.drawable.ex_icon_lvl2_type5, shadowOf(((ImageView) report.findViewById(R.id.exercise_icon)).getDrawable()).getCreatedFromResId());

        click(types, "back");
        assertTrue(types.isFinishing());
    }

    @Test
    public void dailyShowsTheSevenDaysOfTheWeekAndMovesByWeeks() {
        Date today = new Date();
        // Stores 2 completed and 1 incomplete run for level 1, type 1 today, which the chart shows
        // as "2/1".
        record(today, 1, 1, 2, 1);
        ReportResultView report = report(1, 1);
        Calendar cal = Calendar.getInstance();
        // Daily columns follow Calendar.DAY_OF_WEEK, so Sunday (1) is column 1 and Saturday (7) is
        // column 7.
        int column = cal.get(Calendar.DAY_OF_WEEK);
        assertEquals("Daily Record", text(report, "period_label"));
        assertEquals(cal.get(Calendar.DAY_OF_MONTH) + " " + format("EE", today), text(report, "x_lbl" + column));
        assertEquals("2/1", text(report, "value" + column));
        assertEquals(2 * STEP, bar(report, "green" + column), 1e-6);
        assertEquals(STEP, bar(report, "red" + column), 1e-6);
        for (int i = 1; i <= 7; i++) {
            if (i != column) assertEquals("0/0", text(report, "value" + i));
            // With counts this small the y labels run 0 to 6, one run per step.
            assertEquals(String.valueOf(i - 1), text(report, "y_lbl" + i));
        }
        // Moves cal back to the column-1 day of this week, whose month names the label. For
        // example, if today is Wednesday the 2nd (column 4), cal lands on Sunday of the previous
        // month.
        cal.add(Calendar.DAY_OF_MONTH, 1 - column);
        assertEquals(format("LLLL y", cal.getTime()), text(report, "date_label"));

        click(report, "<");
        // Starting from the week's first day, adding column - 8 days reaches the same weekday as
        // today one week earlier; for column 4 that is -4 days from Sunday, which is today minus 7
        // days.
        cal.add(Calendar.DAY_OF_MONTH, column - 1 - 7);
        assertEquals(cal.get(Calendar.DAY_OF_MONTH) + " " + format("EE", cal.getTime()), text(report, "x_lbl" + column));
        assertEquals("0/0", text(report, "value" + column));
        assertEquals(0f, bar(report, "green" + column), 0);
        click(report, ">");
        assertEquals("2/1", text(report, "value" + column));
    }

    @Test
    public void weeklySumsTheWeeksOfTheMonth() {
        // The first and last days of the current month make a week 1 record and a last-week
        // record.
        Date first = day(0, 1);
        Date last = day(0, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        record(first, 3, 2, 1, 2);
        record(last, 3, 2, 4, 0);
        ReportResultView report = report(3, 2);
        click(report, R.id.period_week_btn);
        assertEquals("Weekly Record", text(report, "period_label"));
        assertEquals("wk1", text(report, "x_lbl1"));
        // A month spans at most six weeks, so the seventh column has no label or value.
        assertEquals("", text(report, "x_lbl7"));
        assertEquals("", text(report, "value7"));
        assertEquals("1/2", text(report, "value1"));
        Calendar cal = Calendar.getInstance();
        // With a minimal first week of one day, the week holding the 1st is week 1, so cal finds
        // the column of the last day in that same numbering.
        cal.setMinimalDaysInFirstWeek(1);
        cal.setTime(last);
        assertEquals("4/0", text(report, "value" + cal.get(Calendar.WEEK_OF_MONTH)));
        assertEquals(format("LLLL y", first), text(report, "date_label"));
    }

    @Test
    public void weeklyPutsTheFirstOfTheMonthInWeekOneWhereWeeksStartOnMonday() {
        Locale locale = Locale.getDefault();
        // German weeks start on Monday and need four days in the first week, so Calendar itself
        // would place a 1st that falls on a Friday, Saturday or Sunday in week 0.
        Locale.setDefault(Locale.GERMANY);
        try {
            // A month whose 1st falls on a weekend or Friday, outside a four-day first week.
            int months_back = 0;
            while (true) {
                Calendar first = Calendar.getInstance();
                first.setTime(day(-months_back, 1));
                int week_day = first.get(Calendar.DAY_OF_WEEK);
                if (week_day == Calendar.FRIDAY || week_day == Calendar.SATURDAY || week_day == Calendar.SUNDAY) break;
                months_back++;
            }
            record(day(-months_back, 1), 2, 3, 1, 1);
            ReportResultView report = report(2, 3);
            click(report, R.id.period_week_btn);
            // The weekly view opens on the current month, so one < per month back reaches the
            // found month.
            for (int i = 0; i < months_back; i++) click(report, "<");
            assertEquals("1/1", text(report, "value1"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void monthlyShowsThreeMonthsAroundTheChosenOne() {
        // Records fall on the 15th of last month, this month, next month and the month after next.
        record(day(-1, 15), 1, 4, 1, 0);
        record(day(0, 15), 1, 4, 4, 0);
        record(day(1, 15), 1, 4, 0, 5);
        record(day(2, 15), 1, 4, 9, 9);
        ReportResultView report = report(1, 4);
        click(report, R.id.period_month_btn);
        assertEquals(View.VISIBLE, report.findViewById(R.id.three_month_lbl).getVisibility());
        assertEquals("Monthly Record", text(report, "period_label"));
        assertEquals(format("LLLL y", day(0, 15)), text(report, "date_label"));
        // Columns show the previous, chosen and next month; the fourth is blank, and the "9/9"
        // month stays out of view.
        String[] values = {"1/0", "4/0", "0/5", ""};
        for (int i = 0; i < 4; i++) {
            assertEquals(values[i], text(report, "value" + (i + 1)));
            assertEquals(i < 3 ? format("MMM", day(i - 1, 1)) : "", text(report, "x_lbl" + (i + 1)));
        }
        // > moves the window one month, so column 1 now shows this month and column 3 the month
        // after next.
        click(report, ">");
        assertEquals("4/0", text(report, "value1"));
        assertEquals("9/9", text(report, "value3"));
        click(report, R.id.period_day_btn);
        assertEquals(View.INVISIBLE, report.findViewById(R.id.three_month_lbl).getVisibility());
    }

    @Test
    public void yAxisScalesToTheLargestCount() {
        // 59 completions push the axis to ten runs per step: the labels reach 60 and the green bar
        // is 59 * STEP / 10, about 0.546.
        record(new Date(), 1, 1, 59, 1);
        ReportResultView report = report(1, 1);
        int column = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertEquals("60", text(report, "y_lbl7"));
        assertEquals("10", text(report, "y_lbl2"));
        assertEquals(59 * STEP / 10, bar(report, "green" + column), 1e-6);
        // A single incomplete run stays visible at the smallest height.
        assertEquals(0.01f, bar(report, "red" + column), 1e-6);
    }
}
