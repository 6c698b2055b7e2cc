/*
 * Shows a bar chart of exercise results for one level and type, with one green bar for completed
 * runs and one red bar for incomplete runs per cell. onCreate reads the level, type and
 * back-navigation flag from the intent extras and binds seven x labels, y labels, value labels and
 * bar pairs by id. Every redraw runs in the same order: defineDateIntervals turns the period and
 * offset into begin and end dates, buildChart loads daily stats for that range and sizes the bars,
 * and refreshDateLabels updates the captions. The period buttons and the left and right arrows
 * change the shared period and offset state and then repeat that sequence.
 */
package com.cytato.myeyegym2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.DateManager;
import com.cytato.myeyegym2.objects.SoundsController;
import com.cytato.myeyegym2.objects.StaticData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ReportResultView extends BaseNavigationActivity {

    /**
     * Caption for the period: daily, weekly or monthly record.
     */
    private TextView m_period_label;
    /**
     * Month and year caption; for the month view it names the middle month of the three shown.
     */
    private TextView m_date_label;
    /**
     * Shown only while the month view is active.
     */
    private TextView m_three_month_label;


    /**
     * Seven views per row, filled in order from ids with suffixes 1 to 7, so index i in one list
     * is the same chart column in all the others.
     */
    private ArrayList<TextView> m_x_axis_labels_list;
    private ArrayList<TextView> m_y_axis_labels_list;
    private ArrayList<TextView> m_bar_value_labels_list;


    private ArrayList<View>   m_red_bars_list;
    private ArrayList<View>   m_green_bars_list;

    /**
     * Chart mode: seven days of one week, the weeks of one month, or three months.
     */
    private ReportPeriod   m_period;
    private Date           m_period_begin_date;
    private Date           m_period_end_date;
    /**
     * Distance from the current period in whole periods: weeks for DAY, months for WEEK and MONTH;
     * negative values go back in time, and it is reset to 0 when the mode changes.
     */
    private int            m_period_offset;

    /**
     * Level and type select which counters are read from each daily stat, as well as the title,
     * icon and extras passed back.
     */
    private int m_level;
    private int m_type;
    /**
     * When set, back navigation opens the report type screen explicitly instead of using the
     * default behaviour.
     */
    private boolean        m_should_back_manually;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_result_view);

        m_period = ReportPeriod.DAY;
        m_period_offset = 0;

        // getExtras is used without a null check, so the activity expects to be started with
        // extras; a missing level or type reads as 0.
        Bundle extras = getIntent().getExtras();
        m_level = extras.getInt("level");
        m_type = extras.getInt("type");
        m_should_back_manually = extras.getBoolean("should_back_manually",false);


        ImageView exercise_icon_image_view = findViewById(R.id.exercise_icon);
        exercise_icon_image_view.setImageResource(getDrawableResource(DrawableType.EXERCISE_ICON, 0));

        Typeface color_code_font = Typeface.createFromAsset(getAssets(), "fonts/ArialRoundedMTBold.ttf");

        m_x_axis_labels_list = new ArrayList<TextView>();
        // Each of the seven ids must exist in the layout; getIdentifier returns 0 for an unknown
        // name, and findViewById then returns null.
        for (int i=0; i<7; i++) {
           TextView text_label = findViewById(getLayoutIDByString("x_lbl" + (i+1)));
           text_label.setTypeface(color_code_font);
           m_x_axis_labels_list.add(text_label);
        }

        m_y_axis_labels_list = new ArrayList<TextView>();
        for (int i=0; i<7; i++) {
            TextView text_label = findViewById(getLayoutIDByString("y_lbl" + (i+1)));
            text_label.setTypeface(color_code_font);
            m_y_axis_labels_list.add(text_label);
        }

        m_bar_value_labels_list = new ArrayList<TextView>();
        for (int i=0; i<7; i++) {
            TextView text_label = findViewById(getLayoutIDByString("value" + (i+1)));
            text_label.setTypeface(color_code_font);
            m_bar_value_labels_list.add(text_label);
        }

        m_green_bars_list = new ArrayList<View>();
        for (int i=0; i<7; i++) {
            View bar = findViewById(getLayoutIDByString("green" + (i+1)));
            m_green_bars_list.add(bar);
        }

        m_red_bars_list = new ArrayList<View>();
        for (int i=0; i<7; i++) {
            View bar = findViewById(getLayoutIDByString("red" + (i+1)));
            m_red_bars_list.add(bar);
        }

        m_period_label = findViewById(R.id.period_label);
        m_period_label.setTypeface(color_code_font);
        m_date_label = findViewById(R.id.date_label);
        m_date_label.setTypeface(color_code_font);

        Button btn = findViewById(R.id.period_day_btn);
        btn.setTypeface(color_code_font);
        btn = findViewById(R.id.period_week_btn);
        btn.setTypeface(color_code_font);
        btn = findViewById(R.id.period_month_btn);
        btn.setTypeface(color_code_font);


        findViewById(R.id.base_view).setVisibility(View.INVISIBLE);

        TextView title_label = findViewById(R.id.title_label);
        title_label.setTypeface(color_code_font);
        title_label.setText("EXERCISE SUMMARY (LEVEL " + m_level + "): " + getCurrentExerciseName());


        m_three_month_label = findViewById(R.id.three_month_lbl);
        m_three_month_label.setTypeface(color_code_font);
        m_three_month_label.setVisibility(View.INVISIBLE);


        // Dates must be set before buildChart and refreshDateLabels, because both read
        // m_period_begin_date and m_period_end_date.
        defineDateIntervals();

        buildChart();
        refreshDateLabels();
    }


    /**
     * Draws the current period in two passes: the first finds the largest cell total (completed
     * plus incomplete) to scale the y axis, and the second sets each column's bar heights, value
     * text and x label.
     */
    private void buildChart () {

        ArrayList<StaticData.ExerciseDailyStats> stats_list = StaticData.sharedData().getExerciseDailyStats(m_period_begin_date, m_period_end_date);

        // the maximal report value
        int max_value = 0;
        int min_value = 100000;

        if (m_period == ReportPeriod.DAY) {

            // Day mode: each stat is one column, so its own total is compared with the maximum.
            for (int i=0; i<stats_list.size(); i++) {
                StaticData.ExerciseDailyStats stat = stats_list.get(i);
                int counter = stat.getExerciseCompleteNumber(m_level, m_type) + stat.getExerciseIncompletionNumber(m_level, m_type);
                if (counter > max_value) max_value = counter;
                if (counter < min_value) min_value = counter;
            }

        }
        else if (m_period == ReportPeriod.WEEK) {
            // Week totals are binned by week of month relative to the week number returned for
            // this fixed timestamp; six cells cover a month that touches six weeks.
            int first_month_week = DateManager.getMonthWeek(new Date(1580562000000L));
            ArrayList<Integer> month_stats_list = new ArrayList<Integer>();
            for (int i=0; i<6; i++) {
                month_stats_list.add(0);
            }
            for (int i=0; i<stats_list.size(); i++) {
                StaticData.ExerciseDailyStats stat = stats_list.get(i);
                int week_id = DateManager.getMonthWeek(stat.getDate()) - first_month_week;
                month_stats_list.set(week_id, month_stats_list.get(week_id) + (stat.getExerciseCompleteNumber(m_level, m_type) + stat.getExerciseIncompletionNumber(m_level, m_type)));
                if (month_stats_list.get(week_id) > max_value) max_value = month_stats_list.get(week_id);
                if (month_stats_list.get(week_id) < min_value) min_value = month_stats_list.get(week_id);
            }
        }
        else if (m_period == ReportPeriod.MONTH) {
            ArrayList<Integer> month_stats_list = new ArrayList<Integer>();
            for (int i=0; i<3; i++) {
                month_stats_list.add(0);
            }
            // begin is the first day of the earlier month of the three-month window, so adding 45
            // days always lands inside the middle month; for example, 1 January plus 45 days is 15
            // February.
            Date first_record_date = DateManager.addDaysToDate(m_period_begin_date, 45);
            // month + 100 * year gives one number that orders months across years, so months in
            // the next year still compare as later.
            int first_month_number = DateManager.getMonthNumber(first_record_date) + 100 * DateManager.getYearNumber(first_record_date);
            for (int i=0; i<stats_list.size(); i++) {
                StaticData.ExerciseDailyStats stat = stats_list.get(i);
                int stat_month_number = DateManager.getMonthNumber(stat.getDate()) + 100 * DateManager.getYearNumber(stat.getDate());
                int cell_id;
                // Stats before the middle month go to cell 0, stats in it go to cell 1, and stats
                // after it go to cell 2.
                if (stat_month_number > first_month_number) {
                    cell_id = 2;
                }
                else if (stat_month_number < first_month_number) {
                    cell_id = 0;
                }
                else {
                    cell_id = 1;
                }

                month_stats_list.set(cell_id, month_stats_list.get(cell_id) + (stat.getExerciseCompleteNumber(m_level, m_type) + stat.getExerciseIncompletionNumber(m_level, m_type)));
                if (month_stats_list.get(cell_id) > max_value) max_value = month_stats_list.get(cell_id);
                if (month_stats_list.get(cell_id) < min_value) min_value = month_stats_list.get(cell_id);
            }
        }

        // With no stats the axis is fixed at 0 to 6 instead of being computed from a zero maximum.
        if (stats_list.size() == 0) {
            max_value = 6;
        }

        // the y axis has 6 steps above zero
        int y_scale_step = (int) Math.ceil(max_value/6.0);
        // Small maxima still need a step of 1 so the labels read 0 to 6 instead of collapsing to
        // zeros.
        if (max_value < 6) {
            y_scale_step = 1;
        }


        // One y step maps to 9.25% of the parent height, so six steps take 55.5%; for example, max
        // 20 gives step ceil(20/6) = 4, and a value of 10 gives 10 * 0.0925 / 4 = 0.23125.
        float vertical_chart_scale = 0.0925f / (float) y_scale_step;
        SimpleDateFormat day_of_week_formater = new SimpleDateFormat("EE", Locale.getDefault());


        if (m_period == ReportPeriod.DAY) {
            int stat_iterator = 0;

            // Stats are matched to days in one forward pass, so a day is filled only when the next
            // unused stat's date equals that day's start exactly; this depends on the list being
            // in date order.
            for (int i=0; i<m_x_axis_labels_list.size(); i++) {

                Date display_date = DateManager.startOfDay(DateManager.addDaysToDate(m_period_begin_date, i));
                int display_date_day_of_month = DateManager.getMonthDay(display_date);
                String display_date_day_of_week = day_of_week_formater.format(display_date);

                TextView x_axis_label = m_x_axis_labels_list.get(i);
                int color_chart_dark_green = getResources().getColor(R.color.color_chart_dark_green);
                applyAttributedText("" + display_date_day_of_month + " ", color_chart_dark_green, display_date_day_of_week, Color.RED, x_axis_label);

                // Each column is first reset to zero height and a 0/0 label, so days without a
                // stat don't keep values from an earlier redraw.
                setHeightForBar(0, m_green_bars_list.get(i));
                setHeightForBar(0, m_red_bars_list.get(i));

                applyAttributedText("0/", color_chart_dark_green, "0", Color.RED, m_bar_value_labels_list.get(i));

                if (stat_iterator < stats_list.size()) {
                    StaticData.ExerciseDailyStats stat = stats_list.get(stat_iterator);
                    if (stat.getDate().compareTo(display_date) == 0) {
                        stat_iterator++;

                        int red_value = stat.getExerciseIncompletionNumber(m_level, m_type);
                        float red_height_scale = red_value * vertical_chart_scale;
                        // Any nonzero count gets at least 1% of the height so that a small value
                        // next to a large maximum stays visible.
                        if (red_value > 0) {
                            if (red_height_scale < 0.01f) red_height_scale = 0.01f;
                        }
                        setHeightForBar(red_height_scale, m_red_bars_list.get(i));

                        int green_value = stat.getExerciseCompleteNumber(m_level, m_type);
                        float green_height_scale = green_value * vertical_chart_scale;
                        if (green_value > 0) {
                            if (green_height_scale < 0.01f) green_height_scale = 0.01f;
                        }
                        setHeightForBar(green_height_scale, m_green_bars_list.get(i));

                        applyAttributedText("" + green_value + "/", color_chart_dark_green, "" + red_value, Color.RED, m_bar_value_labels_list.get(i));

                    }
                }

            }

        }
        else if (m_period == ReportPeriod.WEEK) {

            ArrayList<Integer> red_values_list = new ArrayList<Integer>();
            ArrayList<Integer> green_values_list = new ArrayList<Integer>();
            for (int i=0; i<6; i++) {
                red_values_list.add(0);
                green_values_list.add(0);
            }
            for (int i=0; i<stats_list.size(); i++) {
                StaticData.ExerciseDailyStats stat = stats_list.get(i);
                // In this pass each week cell is addressed as week of month minus 1, so week 1
                // maps to index 0.
                int week_id = DateManager.getMonthWeek(stat.getDate()) - 1;

                int red_value = stat.getExerciseIncompletionNumber(m_level, m_type);
                int green_value = stat.getExerciseCompleteNumber(m_level, m_type);


                red_values_list.set(week_id, red_values_list.get(week_id) + red_value);
                green_values_list.set(week_id, green_values_list.get(week_id) + green_value);
            }


            for (int i=0; i<m_x_axis_labels_list.size(); i++) {
                TextView x_axis_label = m_x_axis_labels_list.get(i);
                // Weeks are labelled wk1 to wk7 in red; the seventh column is cleared below
                // because only six week cells exist.
                applyAttributedText("wk" + (i + 1), Color.RED, "", Color.RED, x_axis_label);

                setHeightForBar(0, m_green_bars_list.get(i));
                setHeightForBar(0, m_red_bars_list.get(i));

                int color_chart_dark_green = getResources().getColor(R.color.color_chart_dark_green);
                applyAttributedText("0/", color_chart_dark_green, "0", Color.RED, m_bar_value_labels_list.get(i));


                // Columns without a week cell (index 6) get empty labels and keep the zero height
                // set above.
                if (i < green_values_list.size()) {
                    float red_height_scale = red_values_list.get(i) * vertical_chart_scale;
                    if (red_values_list.get(i) > 0) {
                        if (red_height_scale < 0.01f) red_height_scale = 0.01f;
                    }
                    setHeightForBar(red_height_scale, m_red_bars_list.get(i));

                    float green_height_scale = green_values_list.get(i) * vertical_chart_scale;
                    if (green_values_list.get(i) > 0) {
                        if (green_height_scale < 0.01f) green_height_scale = 0.01f;
                    }
                    setHeightForBar(green_height_scale, m_green_bars_list.get(i));

                    applyAttributedText("" + green_values_list.get(i) + "/", color_chart_dark_green, "" + red_values_list.get(i), Color.RED, m_bar_value_labels_list.get(i));

                }
                else {
                    m_bar_value_labels_list.get(i).setText("");
                    x_axis_label.setText("");
                }

            }


        }

        // Month mode repeats the earlier binning, keyed to the month that holds begin plus 45
        // days.
        if (m_period == ReportPeriod.MONTH) {

            Date first_record_date = DateManager.addDaysToDate(m_period_begin_date, 45);
            int first_month_number = DateManager.getMonthNumber(first_record_date) + 100 * DateManager.getYearNumber(first_record_date);

            ArrayList<Integer> red_values_list = new ArrayList<Integer>();
            ArrayList<Integer> green_values_list = new ArrayList<Integer>();
            for (int i=0; i<3; i++) {
                red_values_list.add(0);
                green_values_list.add(0);
            }

            for (int i=0; i<stats_list.size(); i++) {
                StaticData.ExerciseDailyStats stat = stats_list.get(i);
                int stat_month_number = DateManager.getMonthNumber(stat.getDate()) + 100 * DateManager.getYearNumber(stat.getDate());

                int month_id;
                if (stat_month_number > first_month_number) {
                    month_id = 2;
                }
                else if (stat_month_number < first_month_number) {
                    month_id = 0;
                }
                else {
                    month_id = 1;
                }


                int red_value = stat.getExerciseIncompletionNumber(m_level, m_type);
                int green_value = stat.getExerciseCompleteNumber(m_level, m_type);


                red_values_list.set(month_id, red_values_list.get(month_id) + red_value);
                green_values_list.set(month_id, green_values_list.get(month_id) + green_value);

            }


            for (int i=0; i<m_x_axis_labels_list.size(); i++) {
                // Each label is begin advanced by i months; only the first three columns keep
                // their label, and columns 3 to 6 are cleared below.
                String month_string = (new SimpleDateFormat("MMM", Locale.getDefault())).format(DateManager.addMonthToDate(m_period_begin_date, i));
                TextView x_axis_label = m_x_axis_labels_list.get(i);
                applyAttributedText(month_string, Color.RED, "", Color.RED, x_axis_label);

                setHeightForBar(0, m_green_bars_list.get(i));
                setHeightForBar(0, m_red_bars_list.get(i));

                int color_chart_dark_green = getResources().getColor(R.color.color_chart_dark_green);
                applyAttributedText("0/", color_chart_dark_green, "0", Color.RED, m_bar_value_labels_list.get(i));


                if (i < green_values_list.size()) {
                    float red_height_scale = red_values_list.get(i) * vertical_chart_scale;
                    if (red_values_list.get(i) > 0) {
                        if (red_height_scale < 0.01f) red_height_scale = 0.01f;
                    }
                    setHeightForBar(red_height_scale, m_red_bars_list.get(i));

                    float green_height_scale = green_values_list.get(i) * vertical_chart_scale;
                    if (green_values_list.get(i) > 0) {
                        if (green_height_scale < 0.01f) green_height_scale = 0.01f;
                    }
                    setHeightForBar(green_height_scale, m_green_bars_list.get(i));

                    applyAttributedText("" + green_values_list.get(i) + "/", color_chart_dark_green, "" + red_values_list.get(i), Color.RED, m_bar_value_labels_list.get(i));

                }
                else {
                    m_bar_value_labels_list.get(i).setText("");
                    x_axis_label.setText("");
                }

            }

        }



        // The y labels read 0, step, 2*step and so on up to 6*step; for example, step 4 gives 0,
        // 4, 8, 12, 16, 20, 24.
        for (int i=0; i<m_y_axis_labels_list.size(); i++) {
            TextView y_axis_label = m_y_axis_labels_list.get(i);
            y_axis_label.setText("" + (i * y_scale_step));
        }

    }


    /**
     * Computes the date range of the current mode and offset; DateManager does the calendar
     * arithmetic.
     */
    private void defineDateIntervals () {

        Date current_date = new Date();
        GregorianCalendar date_calendar = new GregorianCalendar();
        date_calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (m_period == ReportPeriod.DAY) {
            // Day mode moves 7 days per offset, then extends to the whole week around that day:
            // with weekday w, begin is w - 1 days back and end is the end of day 7 - w days ahead,
            // so w = 3 gives two days back and four days ahead.
            Date start_of_day_date = DateManager.startOfDay(DateManager.addDaysToDate(current_date, m_period_offset * 7));
            int week_day_number = DateManager.getWeekDay(start_of_day_date);
            m_period_begin_date = DateManager.addDaysToDate(start_of_day_date, -(week_day_number - 1));
            m_period_end_date = DateManager.endOfDay(DateManager.addDaysToDate(start_of_day_date, 7 - week_day_number));

        }
        else if (m_period == ReportPeriod.WEEK) {

            // Week mode covers a single calendar month: from the first of the month at zero time
            // to the end of the day before the first of the next month.
            Date day_date =  DateManager.startOfDay(DateManager.addMonthToDate(current_date, m_period_offset));
            m_period_begin_date = DateManager.dateBySettingDayWithZeroTimeForDate(1, day_date);
            m_period_end_date =  DateManager.endOfDay(DateManager.addDaysToDate(DateManager.addMonthToDate(m_period_begin_date, 1), -1));

        }
        else if (m_period == ReportPeriod.MONTH) {
            Date day_date =  DateManager.startOfDay(DateManager.addMonthToDate(current_date, m_period_offset));
            m_period_begin_date = DateManager.dateBySettingDayWithZeroTimeForDate(1, day_date);
            // Month mode starts one month before the offset month and runs three months, so the
            // offset month is in the middle.
            m_period_begin_date = DateManager.addMonthToDate(m_period_begin_date, -1);
            m_period_end_date = DateManager.endOfDay(DateManager.addDaysToDate(DateManager.addMonthToDate(m_period_begin_date, 3), -1));
        }

    }

    private void refreshDateLabels () {

        if (m_period == ReportPeriod.DAY) {
            m_period_label.setText("Daily Record");
        }
        else  if (m_period == ReportPeriod.WEEK) {
            m_period_label.setText("Weekly Record");
        }
        else  {
            m_period_label.setText("Monthly Record");
        }

        // "LLLL y" formats the stand-alone month name followed by the year.
        SimpleDateFormat date_formater = new SimpleDateFormat("LLLL y", Locale.getDefault());
        Date date_to_show = m_period_begin_date;
        if (m_period == ReportPeriod.MONTH) {
            date_to_show = DateManager.addDaysToDate(m_period_begin_date, 45);
        }
        String date_to_show_string = date_formater.format(date_to_show);
        m_date_label.setText("" + date_to_show_string);
    }

    /**
     * The sender's tag selects the mode: 2 is WEEK, 3 is MONTH and any other number is DAY; a tag
     * that is not an integer string makes parseInt throw.
     */
    public void onPeriodButtonTouched(View sender) {
        SoundsController.instance().play(SoundsController.Sound.BUTTON);

        ReportPeriod period = ReportPeriod.DAY;
        if (Integer.parseInt(sender.getTag().toString()) == 2) {
            period = ReportPeriod.WEEK;
        }
        else if (Integer.parseInt(sender.getTag().toString()) == 3) {
            period = ReportPeriod.MONTH;
        }

        // Touching the active mode again does not redraw or change the offset, so the shown period
        // stays the same.
        if (m_period != period) {

            m_period_offset = 0;
            m_period = period;

            defineDateIntervals();
            buildChart();
            refreshDateLabels();
        }


        // The three-month caption is updated on every touch, even when the mode did not change.
        if (period == ReportPeriod.MONTH) {
            m_three_month_label.setVisibility(View.VISIBLE);
        }
        else {
            m_three_month_label.setVisibility(View.INVISIBLE);
        }

    }

    //
    //  previous period
    //
    public void onLeftButtonTouched(View sender) {
        SoundsController.instance().play(SoundsController.Sound.BUTTON);

        // One step back in the current mode's unit, then the same date, chart, caption sequence as
        // onCreate.
        m_period_offset--;

        defineDateIntervals();
        buildChart();
        refreshDateLabels();
    }

    //
    //  next period
    //
    public void onRightButtonTouched(View sender) {
        SoundsController.instance().play(SoundsController.Sound.BUTTON);

        // One step forward; nothing limits the offset, so future periods with no stats can be
        // shown.
        m_period_offset++;

        defineDateIntervals();
        buildChart();
        refreshDateLabels();
    }


    @Override
    public void onBackButtonTouched(View view) {
        // set report type view
        if (m_should_back_manually) {
            setClearHistory();
            Intent nextIntent = prepareNextActivity(ActivityView.REPORT_TYPE);
            nextIntent.putExtra("level", m_level);
            nextIntent.putExtra("should_back_manually", true);
            navigateToNextActivity(nextIntent);
        }
        else {
            super.onBackButtonTouched(view);
        }
    }

    /**
     * Handles the back button action.
     */
    @Override
    public void onBackPressed ()
    {
        if (m_should_back_manually) {
            // The system back key goes through the same route as the on-screen button; the view
            // argument is null, and that branch doesn't read it.
            onBackButtonTouched(null);
        }
        else {
            super.onBackPressed();
        }
    }

    //=============================================================================================
    // HELPERS
    //=============================================================================================

    private void setHeightForBar(float height_coeff, View bar_view) {
        // The bar must sit in a ConstraintLayout, because its params are cast to
        // ConstraintLayout.LayoutParams.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bar_view.getLayoutParams();
        // The height is a fraction of the parent (0 to 1) and only takes effect for a
        // match-constraint height; setLayoutParams below makes the change take effect.
        layoutParams.matchConstraintPercentHeight = height_coeff;
        bar_view.setLayoutParams(layoutParams);

    }

    /**
     * Writes two parts with their own colours into one label; for example, "3/" in dark green and
     * "1" in red read as 3/1, and an empty right part leaves only the left text.
     */
    private void applyAttributedText(String left_part, int left_color, String right_part, int right_color, TextView label) {

        SpannableString span_string = new SpannableString(left_part);
        span_string.setSpan(new ForegroundColorSpan(left_color), 0, span_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setText(span_string);

        SpannableString span_string2 = new SpannableString(right_part);
        span_string2.setSpan(new ForegroundColorSpan(right_color),  0, span_string2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.append(span_string2);
    }



    private enum ReportPeriod {
        DAY,
        WEEK,
        MONTH
    }

    private enum DrawableType {
        EXERCISE_ICON
    }

    /**
     * Maps levels 1 to 3 and types 1 to 6 to display names; any other pair gives "SOME".
     */
    private String getCurrentExerciseName() {
        String exercise_name = "SOME";
        if (m_level == 1) {
            if (m_type == 1) {
                exercise_name = "FACE";
            }
            else if (m_type == 2) {
                exercise_name = "CAKE";
            }
            else if (m_type == 3) {
                exercise_name = "BUCKET";
            }
            else if (m_type == 4) {
                exercise_name = "SHIP";
            }
            else if (m_type == 5) {
                exercise_name = "SUSHI";
            }
            else if (m_type == 6) {
                exercise_name = "HOUSE";
            }
        }
        else if (m_level == 2) {
            if (m_type == 1) {
                exercise_name = "DOG";
            }
            else if (m_type == 2) {
                exercise_name = "BALLOON";
            }
            else if (m_type == 3) {
                exercise_name = "JACK IN BOX";
            }
            else if (m_type == 4) {
                exercise_name = "TREE";
            }
            else if (m_type == 5) {
                exercise_name = "ROCKET";
            }
            else if (m_type == 6) {
                exercise_name = "WINDMILL";
            }
        }
        else if (m_level == 3) {
            if (m_type == 1) {
                exercise_name = "BALL";
            }
            else if (m_type == 2) {
                exercise_name = "BEAR";
            }
            else if (m_type == 3) {
                exercise_name = "BUTTERFLY";
            }
            else if (m_type == 4) {
                exercise_name = "CATERPILLAR";
            }
            else if (m_type == 5) {
                exercise_name = "DIAMOND";
            }
            else if (m_type == 6) {
                exercise_name = "SNOWMAN";
            }
        }
        return exercise_name;
    }

    /*
     *  Generate Drawable resource ID by resource name and attribute name.
     */
    private int getDrawableResource( DrawableType type, int state ) {
        String res_name = "";
        if (type == DrawableType.EXERCISE_ICON) {
            res_name = String.format(Locale.getDefault(),"ex_icon_lvl%d_type%d", m_level, m_type);
        }

        Context ct = getApplicationContext();
        int res_id =  ct.getResources().getIdentifier(res_name, "drawable", ct.getPackageName());
        return  res_id;
    }

    /**
     * Generate layout ID by using string name and resource type.
     * Example: getLayoutIDByString("bRP") returns R.id.bRP.
     */
    private int getLayoutIDByString (String name) {
        // Looks up a view id by name at runtime so the numbered ids can be built in loops; it
        // returns 0 when the name is unknown.
        return getResources().getIdentifier(name, "id", getPackageName());
    }
}
