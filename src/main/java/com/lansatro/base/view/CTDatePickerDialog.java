/*
 * Lets the user pick a date on three wheels for year, month and day, and writes the choice in a
 * configurable format to an optional target button. initDateWheel fills the year, month and day
 * string arrays and attaches them to the wheels. It also makes month and year changes rebuild the
 * day list for the selected month. The wheel positions are the shared state: getSelectedDate turns
 * them into text, setCurrentDate moves them, and show records them so that cancel can restore
 * them. The date format decides which wheels are visible.
 */
package com.lansatro.base.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.lansatro.base.util.HsitException;
import com.lansatro.tms.mobile.internal.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class CTDatePickerDialog extends Dialog {

    public interface CTDatePickerInterface {
        void onBtnCancelClicked();

        void onBtnConfirmClicked();
    }

    /**
     * Optional; when null the buttons still restore or confirm and then dismiss.
     */
    private CTDatePickerInterface dateInterface;

    /**
     * Wheel positions captured in show(); cancel moves the wheels back to them, so an abandoned
     * edit is undone.
     */
    private int yIndex, mIndex, dIndex;
    /**
     * Years are four-digit strings stored newest first, so index 0 holds the largest year; months
     * and days are two-digit, zero-padded strings.
     */
    private String[] years, months, days;
    private WheelView4Xfz yearWheel, monthWheel, dayWheel;
    private Button btnCancel, btnConfirm, btnTarget;
    /**
     * Output format for getSelectedDate and input format for setCurrentDate(String); the wheels
     * themselves are always read as yyyy-MM-dd.
     */
    private SimpleDateFormat sdf;

    /**
     * setDateFormat toggles wheel visibility, so every constructor calls it only after
     * initDateWheel has created the wheels.
     */
    public CTDatePickerDialog(Context context) {
        super(context, R.style.DialogStyle);
        setCancelable(false);

        setContentView(R.layout.base_wheel_triple);

        // cancel & confirm button
        initBtnCancel();
        initBtnConfirm();

        // set wheels
        initDateWheel();

        // set default date format
        setDateFormat("yyyy-MM-dd");
    }

    public CTDatePickerDialog(Context context, Button btnTarget) {
        super(context, R.style.DialogStyle);
        setCancelable(false);

        setContentView(R.layout.base_wheel_triple);

        // set wheels
        initDateWheel();

        // cancel & confirm button
        initBtnCancel();
        initBtnConfirm();

        this.btnTarget = btnTarget;

        // set default date format
        setDateFormat("yyyy-MM-dd");
    }

    /**
     * dateFormat is a SimpleDateFormat pattern whose letters also choose which wheels show; for
     * example, "yyyy-MM" hides the day wheel.
     */
    public CTDatePickerDialog(Context context, Button btnTarget, String dateFormat) {
        super(context, R.style.DialogStyle);
        setCancelable(false);

        setContentView(R.layout.base_wheel_triple);

        // cancel & confirm button
        initBtnCancel();
        initBtnConfirm();

        // set wheels
        initDateWheel();

        this.btnTarget = btnTarget;

        // set date format
        setDateFormat(dateFormat);
    }

    private void initBtnCancel() {
        btnCancel = (Button) findViewById(R.id.single_wheel_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positions saved in show() are restored before the callback runs, so the
                // callback sees the values from before the edit.
                yearWheel.setCurrentItem(yIndex);
                monthWheel.setCurrentItem(mIndex);
                dayWheel.setCurrentItem(dIndex);

                if (dateInterface != null) {
                    dateInterface.onBtnCancelClicked();
                }
                // The dialog closes whether or not a callback is set.
                dismiss();
            }
        });
    }

    private void initBtnConfirm() {
        btnConfirm = (Button) findViewById(R.id.single_wheel_btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // callback of confirm button clicked
                if (dateInterface != null) {
                    // The callback runs before the target's text is updated.
                    dateInterface.onBtnConfirmClicked();
                }

                // set text of target button
                if (btnTarget != null) {
                    btnTarget.setText(getSelectedDate());
                }

                dismiss();
            }
        });
    }

    private void initDateWheel() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);

        // The list reaches ten years past the current one and stops at 1901, giving maxYear - 1900
        // entries.
        int maxYear = calendar.get(Calendar.YEAR) + 10;
        year:
        {
            years = new String[maxYear - 1900];
            // Descending fill: year i goes to index maxYear - i, so index 0 is maxYear and index
            // 10 is the current year, which setCurrentItem(10) selects.
            for (int i = maxYear; i > 1900; i--) {
                years[maxYear - i] = "" + i;
            }
            yearWheel = (WheelView4Xfz) findViewById(R.id.triple_wheel_1);
            yearWheel.setAdapter(new ArrayWheelAdapter4Xfz<String>(years));
            yearWheel.setCurrentItem(10);
        }


        month:
        {
            months = new String[12];
            for (int i = 0; i < months.length; i++) {
                // The first nine values get a leading zero, so months read "01" to "12" and match
                // the MM field parsed later.
                if (i < 9) {
                    months[i] = "0" + (i + 1);
                } else {
                    months[i] = "" + (i + 1);
                }
            }

            monthWheel = (WheelView4Xfz) findViewById(R.id.triple_wheel_2);
            monthWheel.setAdapter(new ArrayWheelAdapter4Xfz<String>(months));
        }

        day:
        {
            // The starting day count is the length of the current month, which is the month
            // selected below.
            int maxDay = calendar.getActualMaximum(Calendar.DATE);
            days = new String[maxDay];
            for (int i = 0; i < days.length; i++) {
                if (i < 9) {
                    days[i] = "0" + (i + 1);
                } else {
                    days[i] = "" + (i + 1);
                }
            }

            dayWheel = (WheelView4Xfz) findViewById(R.id.triple_wheel_3);
            dayWheel.setAdapter(new ArrayWheelAdapter4Xfz<String>(days));

            // Changing the month or the year rebuilds the day list to that month's length, using the
            // year and month shown at that moment.
            OnWheelChangedListener4Xfz dayListRebuilder = new OnWheelChangedListener4Xfz() {

                @Override
                public void onChanged(WheelView4Xfz wheel, int oldValue, int newValue) {
                    try {
                        // The arrays hold the exact strings the wheels show, so a position maps
                        // straight to its text.
                        String curYear = years[yearWheel.getCurrentItem()];
                        String curMonth = months[monthWheel.getCurrentItem()];
                        Calendar c = Calendar.getInstance(Locale.CHINA);
                        // Parsing the first day of the selected month gives a calendar whose
                        // getActualMaximum(DATE) is that month's length, for example 29 for
                        // February of a leap year.
                        c.setTimeInMillis(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(curYear + "-" + curMonth + "-" + "01").getTime());
                        System.out.println();
                        int maxDay = c.getActualMaximum(Calendar.DATE);

                        days = new String[maxDay];
                        for (int j = 0; j < days.length; j++) {
                            if (j < 9) {
                                days[j] = "0" + (j + 1);
                            } else {
                                days[j] = "" + (j + 1);
                            }
                        }

                        int dayIndex = dayWheel.getCurrentItem();
                        dayWheel.setAdapter(new ArrayWheelAdapter4Xfz<String>(days));
                        // Only a position at or past the new last index is moved; a selected day
                        // 31 (index 30) becomes day 30 (index 29) when the list shrinks to 30
                        // entries.
                        if (dayIndex >= days.length - 1) {
                            dayWheel.setCurrentItem(days.length - 1);
                        }
                    } catch (ParseException e) {
                        // The days array is replaced only after the parse succeeds, so on failure
                        // the old list stays in place.
                        HsitException.dealException(e);
                    }
                }
            };
            // One listener serves both wheels, since either change can alter the month length, as
            // with February across leap years.
            monthWheel.addChangingListener(dayListRebuilder);
            yearWheel.addChangingListener(dayListRebuilder);

            // set current month & day
            monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
            // DAY_OF_MONTH is 1-based and the day list is 0-based, hence the minus one.
            dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        }
    }

    public void setBtnTarget(Button btn) {
        btnTarget = btn;
    }

    public void setDateFormat(String dateFormat) {
        sdf = new SimpleDateFormat(dateFormat, Locale.CHINA);

        // The letter checks ignore case, so a pattern without any d or D hides the day wheel.
        boolean yearEnable = dateFormat.contains("y") || dateFormat.contains("Y");
        boolean monthEnable = dateFormat.contains("M") || dateFormat.contains("m");
        boolean dayEnable = dateFormat.contains("d") || dateFormat.contains("D");
        setDateWheelEnable(yearEnable, monthEnable, dayEnable);
    }

    public String getSelectedDate() {

        // Stays empty if building, parsing or formatting the date fails.
        String s = "";
        try {
            // Builds a yyyy-MM-dd string from all three wheels, parses it and reformats it with
            // sdf; hidden wheels still contribute their positions.
            String ymd = years[yearWheel.getCurrentItem()] + "-" + months[monthWheel.getCurrentItem()] + "-" + days[dayWheel.getCurrentItem()];
            SimpleDateFormat standardFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date date = standardFmt.parse(ymd);
            s = sdf.format(date);
        } catch (Exception e) {
            // Any exception, including an index outside the arrays, is handed to
            // HsitException.dealException, and "" is returned.
            HsitException.dealException(e);
        }

        return s;
    }

    /**
     * @param year
     * @param month index start from 1
     * @param day   index start from 1
     */
    public void setCurrentDate(int year, int month, int day) {

        // years[0] is the largest allowed year and the last entry the smallest; an out-of-range
        // year is clamped before it becomes index maxYear - year.
        year:
        {
            int maxYear = Integer.parseInt(years[0]);
            int minYear = Integer.parseInt(years[years.length - 1]);
            if (year > maxYear) {
                year = maxYear;
            }
            if (year < minYear) {
                year = minYear;
            }
            yearWheel.setCurrentItem(maxYear - year);
        }

        month:
        {
            int minMonth = Integer.parseInt(months[0]);
            int maxMonth = Integer.parseInt(months[months.length - 1]);
            if (month > maxMonth) {
                month = maxMonth;
            }
            if (month < minMonth) {
                month = minMonth;
            }
            // The month is 1-based, so month 1 maps to index 0.
            monthWheel.setCurrentItem(month - 1);
        }

        day:
        {
            // The day is clamped to the currently loaded list, which matches the month set just
            // above only if a wheel listener rebuilt it.
            int minDay = Integer.parseInt(days[0]);
            int maxDay = Integer.parseInt(days[days.length - 1]);
            if (day > maxDay) {
                day = maxDay;
            }
            if (day < minDay) {
                day = minDay;
            }
            // After clamping, day - 1 is the index; a request for day 31 against a 30-entry list
            // selects index 29.
            dayWheel.setCurrentItem(day - 1);
        }

        // set text of target button
        if (btnTarget != null) {
            // A date set from code appears on the target button at once, without a confirm click.
            btnTarget.setText(getSelectedDate());
        }
    }

    /**
     * @param date the date string formatted as the format you had set
     */
    public void setCurrentDate(String date) {
        // An empty string is ignored; null throws a NullPointerException at length().
        if (date.length() != 0) {
            try {
                // Parsed with the pattern set through setDateFormat, so the text must follow that
                // pattern.
                Date d = sdf.parse(date);
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.setTimeInMillis(d.getTime());
                // Calendar.MONTH is zero-based, so one is added to match the 1-based month
                // argument.
                setCurrentDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));

            } catch (ParseException e) {
                HsitException.dealException(e);
            }
        }
    }

    /**
     * @param yearEnable  visible of year
     * @param monthEnable visible of month
     * @param dayEnable   visible of day
     */
    public void setDateWheelEnable(boolean yearEnable, boolean monthEnable, boolean dayEnable) {
        // GONE removes the wheel from the layout, but the wheel keeps its position and still feeds
        // getSelectedDate.
        if (yearEnable) {
            yearWheel.setVisibility(View.VISIBLE);
        } else {
            yearWheel.setVisibility(View.GONE);
        }
        if (monthEnable) {
            monthWheel.setVisibility(View.VISIBLE);
        } else {
            monthWheel.setVisibility(View.GONE);
        }
        if (dayEnable) {
            dayWheel.setVisibility(View.VISIBLE);
        } else {
            dayWheel.setVisibility(View.GONE);
        }
    }

    public void setCTDatePickerInterface(CTDatePickerInterface dateInterface) {
        this.dateInterface = dateInterface;
    }


    @Override
    public void show() {
        super.show();

        // Read after super.show(), so they hold the positions in place when the dialog opens;
        // cancel restores these.
        yIndex = yearWheel.getCurrentItem();
        mIndex = monthWheel.getCurrentItem();
        dIndex = dayWheel.getCurrentItem();
    }
}
