/*
 * Lets the user pick a year and a Monday-first week number on two wheels. It shows that week's
 * start and end dates in a reminder line and writes the choice to an optional target button.
 * initWeekWheel fills the year and week string arrays and registers the listeners. A year change
 * rebuilds the week list for that year, and any change recomputes the date range. That range is
 * stored in startDate and endDate, which the getters expose, and show records wheel positions so
 * that cancel can restore them.
 */
package com.lansatro.base.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansatro.base.util.HsitException;
import com.lansatro.tms.mobile.internal.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class CTWeekPickerDialog extends Dialog {

    public interface CTWeekPickerInterface {
        void onBtnCancelClicked();

        void onBtnConfirmClicked();
    }

    /**
     * Positions captured in show() and restored by cancel.
     */
    private int yIndex, wIndex;
    private String[] years, weeks;
    /**
     * The Monday and Sunday of the selected week, set only in onDateChanged.
     */
    private Date startDate, endDate;

    private WheelView4Xfz yearWheel, weekWheel;
    private Button btnCancel, btnConfirm, btnTarget;
    private TextView txtRemind;

    private CTWeekPickerInterface weekInterface;

    public CTWeekPickerDialog(Context context) {
        super(context, R.style.DialogStyle);
        setCancelable(false);

        setContentView(R.layout.base_wheel_double);

        // cancel & confirm button
        initBtnCancel();
        initBtnConfirm();

        initWeekWheel();
    }

    public CTWeekPickerDialog(Context context, Button btnTarget) {
        super(context, R.style.DialogStyle);
        setCancelable(false);

        setContentView(R.layout.base_wheel_double);

        this.btnTarget = btnTarget;

        // cancel & confirm button
        initBtnCancel();
        initBtnConfirm();


        initWeekWheel();
    }

    private void initBtnCancel() {
        btnCancel = (Button) findViewById(R.id.single_wheel_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The wheels are restored before dismissing, and the callback runs only after the
                // dialog is dismissed.
                yearWheel.setCurrentItem(yIndex);
                weekWheel.setCurrentItem(wIndex);

                dismiss();

                if (weekInterface != null) {
                    weekInterface.onBtnCancelClicked();
                }
            }
        });
    }

    private void initBtnConfirm() {
        btnConfirm = (Button) findViewById(R.id.single_wheel_btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set text of target button
                if (btnTarget != null) {
                    // The target text is the year plus two-digit week from getSelectedYearWeek,
                    // followed by the week wheel's label character.
                    btnTarget.setText(getSelectedYearWeek() + "周");
                }

                // Dismissal happens before the confirm callback, so the callback runs with the
                // dialog already closed.
                dismiss();

                if (weekInterface != null) {
                    weekInterface.onBtnConfirmClicked();
                }
            }
        });
    }


    private void initWeekWheel() {
        // remind
        txtRemind = (TextView) findViewById(R.id.double_wheel_remind);
        // Made visible here; onDateChanged fills it with the week's date range.
        txtRemind.setVisibility(View.VISIBLE);

        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // 与周的起止日期一致，每周从周一开始
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        year:
        {
            int maxYear = calendar.get(Calendar.YEAR) + 10;
            // maxYear - 1900 entries, newest first, so index 10 is the current year.
            years = new String[maxYear - 1900];
            for (int i = maxYear; i > 1900; i--) {
                years[maxYear - i] = "" + i;
            }
            yearWheel = (WheelView4Xfz) findViewById(R.id.double_wheel_1);
            yearWheel.setAdapter(new ArrayWheelAdapter4Xfz<String>(years));
            yearWheel.setLabel("年");
        }

        week:
        {
            // getMaximum is the calendar's overall week bound; the year listener below rebuilds the
            // list with the chosen year's own week count.
            int maxWeek = calendar.getMaximum(Calendar.WEEK_OF_YEAR);
            weeks = new String[maxWeek];
            for (int i = 0; i < weeks.length; i++) {
                if (i < 9) {
                    weeks[i] = "0" + (i + 1);
                } else {
                    weeks[i] = "" + (i + 1);
                }
            }
            weekWheel = (WheelView4Xfz) findViewById(R.id.double_wheel_2);
            weekWheel.setAdapter(new ArrayWheelAdapter4Xfz<String>(weeks));
            weekWheel.setLabel("周");
        }

        // Rebuilds the week list from the first day of the new year, then refreshes the date
        // range.
        yearWheel.addChangingListener(new OnWheelChangedListener4Xfz() {

            @Override
            public void onChanged(WheelView4Xfz wheel, int oldValue, int newValue) {

                try {
                    String currentYear = years[yearWheel.getCurrentItem()];

                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    calendar.setFirstDayOfWeek(Calendar.MONDAY);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    // Anchoring on the first day of the chosen year lets getActualMaximum give
                    // that year's week count under Monday-first weeks.
                    calendar.setTimeInMillis(sdf.parse(currentYear + "-01-01").getTime());

                    int maxWeek = calendar.getActualMaximum(Calendar.WEEK_OF_YEAR);
                    weeks = new String[maxWeek];
                    for (int i = 0; i < weeks.length; i++) {
                        if (i < 9) {
                            weeks[i] = "0" + (i + 1);
                        } else {
                            weeks[i] = "" + (i + 1);
                        }
                    }

                    int weekIndex = weekWheel.getCurrentItem();
                    weekWheel.setAdapter(new ArrayWheelAdapter4Xfz<String>(weeks));
                    // 所选周超出该年周数时，改为该年最后一周
                    if (weekIndex >= weeks.length) {
                        // For example, if week 53 (index 52) was selected and the new year has 52
                        // weeks, index 51 is selected.
                        weekWheel.setCurrentItem(weeks.length - 1);
                    }
                } catch (ParseException e) {
                    HsitException.dealException(e);
                }

                // Runs even when parsing failed, using the previous week list.
                onDateChanged();
            }
        });

        // Week changes only refresh the range; the week list depends on the year alone.
        weekWheel.addChangingListener(new OnWheelChangedListener4Xfz() {

            @Override
            public void onChanged(WheelView4Xfz wheel, int oldValue, int newValue) {
                onDateChanged();
            }
        });

        // set current week
        yearWheel.setCurrentItem(10);
        // WEEK_OF_YEAR is 1-based and the list is 0-based, hence the minus one.
        weekWheel.setCurrentItem(calendar.get(Calendar.WEEK_OF_YEAR) - 1);
    }

    private void onDateChanged() {

        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // Weeks start on Monday here, as in the week list.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        // Both values come from the displayed strings, so "05" parses to 5.
        int numWeekofYear = Integer.parseInt(weeks[weekWheel.getCurrentItem()]);
        int year = Integer.parseInt(years[yearWheel.getCurrentItem()]);

        calendar.set(Calendar.YEAR, year);
        // The step below moves back (DAY_OF_WEEK + 5) % 7 days: DAY_OF_WEEK runs from 1 for Sunday
        // to 7 for Saturday, so the offset is 0 on Monday, 2 on Wednesday and 6 on Sunday.
        calendar.set(Calendar.WEEK_OF_YEAR, numWeekofYear);
        // move back to the Monday of the selected week (Sunday is its last day)
        calendar.add(Calendar.DAY_OF_WEEK, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        startDate = calendar.getTime();

        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        // Month and day are padded to two digits, so month 3 and day 7 give "03" and "07", each
        // followed by its unit character.
        String mStart = (month < 10 ? "0" + month : "" + month) + "月" + (day < 10 ? "0" + day : "" + day) + "日";

        // Six days after the Monday is the Sunday that ends the week, which becomes endDate.
        calendar.add(Calendar.DAY_OF_WEEK, 6);
        endDate = calendar.getTime();

        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);
        String mEnd = (month < 10 ? "0" + month : "" + month) + "月" + (day < 10 ? "0" + day : "" + day) + "日";

        txtRemind.setText(mStart + " - " + mEnd);
    }

    public void setCTWeekPickerInterface(CTWeekPickerInterface weekInterface) {
        this.weekInterface = weekInterface;
    }

    public void setBtnTarget(Button btnTarget) {
        this.btnTarget = btnTarget;
    }

    /**
     * The year and the two-digit week run together, so week 5 gives the year followed by "05", six
     * characters in all; setCurrentYearWeek accepts this form.
     */
    public String getSelectedYearWeek() {
        return "" + years[yearWheel.getCurrentItem()] + weeks[weekWheel.getCurrentItem()];
    }

    /**
     * The same values with a "W" between year and week.
     */
    public String getSelectedYearWeekWithW() {
        return "" + years[yearWheel.getCurrentItem()] + "W" + weeks[weekWheel.getCurrentItem()];
    }


    public void setCurrentYearWeek(String yearWeek) {

        // Text of any other length is ignored without notice.
        if (yearWeek.length() == 6) {
            try {
                String year = yearWeek.substring(0, 4);
                String week = yearWeek.substring(4, 6);


                // Plain string comparison orders the years correctly because every entry has four
                // digits; the year is clamped to the list's range.
                if (year.compareTo(years[0]) > 0) {
                    year = years[0];
                }
                if (year.compareTo(years[years.length - 1]) < 0) {
                    year = years[years.length - 1];
                }
                // years[0] is the largest year, so the index is its difference from the chosen
                // year.
                yearWheel.setCurrentItem(Integer.parseInt(years[0]) - Integer.parseInt(year));

                // The week is clamped against the week list loaded now, which matches the year
                // selected when the list was last rebuilt.
                if (week.compareTo(weeks[0]) < 0) {
                    week = weeks[0];
                }
                if (week.compareTo(weeks[weeks.length - 1]) > 0) {
                    week = weeks[weeks.length - 1];
                }
                weekWheel.setCurrentItem(Integer.parseInt(week) - 1);
            } catch (Exception e) {
                // Exceptions such as a non-numeric part go to HsitException.dealException, and the
                // wheels stay wherever the earlier steps put them.
                HsitException.dealException(e);
            }
        }
    }


    @Override
    public void show() {
        super.show();

        // Taken after super.show(), so cancel returns to the positions in place when the dialog
        // opened.
        yIndex = yearWheel.getCurrentItem();
        wIndex = weekWheel.getCurrentItem();
    }

    /**
     * Null until onDateChanged has run at least once.
     */
    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
