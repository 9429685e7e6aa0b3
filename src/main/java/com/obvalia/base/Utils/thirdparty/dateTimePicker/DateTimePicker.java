/*
 * Builds and shows a dialog anchored to the bottom of the screen, with five wheels for year,
 * month, day, hour and minute, and reports the chosen values through a listener when the confirm
 * text is tapped. The setters only store fields; their values take effect when show() builds the
 * views, so they must be called before show(). makeWheels fills the year wheel and starts a
 * cascade: refreshMonths, refreshDays, refreshHours and refreshMinutes each rebuild their list
 * from the current selection and the range bounds, clamp the stored selection into it and call the
 * next one. A change on any wheel therefore rebuilds every wheel to its right. The selected*
 * fields are the shared state that the wheel listeners write, the refresh chain clamps and
 * onSubmit reads.
 */
package com.obvalia.base.Utils.thirdparty.dateTimePicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.base.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年月日时分选择器：底部弹出的对话框，五个滚轮分别选择年、月、日、时、分，点击“确定”回调选中的值。
 * <p>
 * 可选范围由 setDateRangeStart/End（年月日）和 setTimeRangeStart/End（时分）决定。
 * 联动（setCanLinkage(true)）时，时分范围只限制在起始日和结束日：起始日从起始时分开始，
 * 结束日到结束时分为止，中间的日期为全天；不联动时每一天都使用同一个时分范围。
 * 月份和日期总是随年、月变化（如 2 月的天数）。
 */
public class DateTimePicker {

    /**
     * 24 小时制，年月日时分五个滚轮
     */
    public static final int HOUR_24 = 3;

    /**
     * 确定按钮的文字颜色
     */
    private static final int ACTION_TEXT_COLOR = 0xFF0288CE;

    /**
     * Used to create every view, to read resources and strings, and for the isFinishing check in
     * show().
     */
    private final Activity activity;

    /**
     * Inclusive date bounds with 1-based months; the default endDay of 31 is capped to the real
     * month length in refreshDays.
     */
    private int startYear, startMonth, startDay;
    private int endYear, endMonth, endDay;
    /**
     * Inclusive time-of-day bounds; the defaults 00:00 to 23:59 cover the whole day.
     */
    private int startHour = 0, startMinute = 0;
    private int endHour = 23, endMinute = 59;

    /**
     * Current selection with a 1-based month; the refresh methods keep each value inside its list
     * so that indexOf finds it.
     */
    private int selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute;

    private boolean actionButtonTop = true;
    private boolean canLinkage = false;
    private boolean weightEnable = false;
    private boolean wheelModeEnable = true;
    private boolean canLoop = true;
    private LineConfig lineConfig = new LineConfig();
    private CharSequence titleText = "";
    private String yearLabel = "年", monthLabel = "月", dayLabel = "日", hourLabel = "时", minuteLabel = "分";

    private OnYearMonthDayTimePickListener onDateTimePickListener;

    private WheelView yearView, monthView, dayView, hourView, minuteView;
    /**
     * Each list holds the numeric values behind one wheel in the same order as its labels, so a
     * wheel index maps straight back to a value.
     */
    private final List<Integer> years = new ArrayList<>();
    private final List<Integer> months = new ArrayList<>();
    private final List<Integer> days = new ArrayList<>();
    private final List<Integer> hours = new ArrayList<>();
    private final List<Integer> minutes = new ArrayList<>();

    /**
     * Kept so dismiss() can close it; stays null until show() creates a dialog.
     */
    private Dialog dialog;

    /**
     * @param activity 所在界面
     * @param timeMode 时间模式，目前为 HOUR_24
     */
    public DateTimePicker(Activity activity, int timeMode) {
        // Any mode other than HOUR_24 throws before any field is set.
        if (timeMode != HOUR_24) {
            throw new IllegalArgumentException("unsupported time mode: " + timeMode);
        }
        this.activity = activity;
        // 默认范围：前后十年，默认选中当前时间
        Calendar now = Calendar.getInstance();
        // If the current year is Y, the default range runs from January 1 of Y-10 to December 31
        // of Y+10.
        startYear = now.get(Calendar.YEAR) - 10;
        startMonth = 1;
        startDay = 1;
        endYear = now.get(Calendar.YEAR) + 10;
        endMonth = 12;
        endDay = 31;
        selectedYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based months used everywhere
        // else here.
        selectedMonth = now.get(Calendar.MONTH) + 1;
        selectedDay = now.get(Calendar.DAY_OF_MONTH);
        selectedHour = now.get(Calendar.HOUR_OF_DAY);
        selectedMinute = now.get(Calendar.MINUTE);
    }

    /**
     * true：取消/确定按钮在顶部标题栏两侧；false：标题在顶部，按钮在底部
     */
    public void setActionButtonTop(boolean actionButtonTop) {
        this.actionButtonTop = actionButtonTop;
    }

    public void setDateRangeStart(int year, int month, int day) {
        this.startYear = year;
        this.startMonth = month;
        this.startDay = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        this.endYear = year;
        this.endMonth = month;
        this.endDay = day;
    }

    public void setTimeRangeStart(int hour, int minute) {
        this.startHour = hour;
        this.startMinute = minute;
    }

    public void setTimeRangeEnd(int hour, int minute) {
        this.endHour = hour;
        this.endMinute = minute;
    }

    /**
     * 默认选中的时间（月份从 1 开始）；超出可选范围时选中最近的值
     */
    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        this.selectedYear = year;
        this.selectedMonth = month;
        this.selectedDay = day;
        this.selectedHour = hour;
        this.selectedMinute = minute;
    }

    public void setCanLinkage(boolean canLinkage) {
        this.canLinkage = canLinkage;
    }

    public void setTitleText(int titleResId) {
        // Resolves the text at once, so titleResId must be a valid string resource of the
        // activity.
        this.titleText = activity.getText(titleResId);
    }

    /**
     * true：五个滚轮平分宽度；false：滚轮按内容宽度居中排列
     */
    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    /**
     * true：滚轮效果（离选中行越远的条目越小越淡）；false：所有条目同样大小
     */
    public void setWheelModeEnable(boolean wheelModeEnable) {
        this.wheelModeEnable = wheelModeEnable;
    }

    /**
     * 滚轮是否可以循环滚动
     */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setLineConfig(LineConfig lineConfig) {
        // A null argument keeps the previous config; the single config object is handed to all
        // five wheels in makeWheel.
        if (lineConfig != null) {
            this.lineConfig = lineConfig;
        }
    }

    /**
     * 各滚轮条目后的单位文字，传 null 不显示单位
     */
    public void setLabel(String yearLabel, String monthLabel, String dayLabel, String hourLabel, String minuteLabel) {
        // labels() appends each label after the number, and a null label leaves the number on its
        // own.
        this.yearLabel = yearLabel;
        this.monthLabel = monthLabel;
        this.dayLabel = dayLabel;
        this.hourLabel = hourLabel;
        this.minuteLabel = minuteLabel;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.onDateTimePickListener = listener;
    }

    public void show() {
        // Returns without creating a dialog when the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        // Each call builds a new dialog and new wheels, so settings changed between two show()
        // calls apply to the second one.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(makeContentView());
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // getWindow() can return null, in which case the background, gravity and size are left as
        // they are.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            // Full screen width, with height following the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        // Does nothing when show() has not created a dialog or the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private View makeContentView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // The same cancel and confirm views are placed either in the header or in the footer,
        // depending on actionButtonTop.
        TextView titleView = makeText(titleText, Color.BLACK);
        TextView cancelView = makeText(activity.getText(R.string.cancel), Color.DKGRAY);
        TextView submitView = makeText(activity.getText(R.string.confirm), ACTION_TEXT_COLOR);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does not touch the selected* fields, so onSubmit still reports the
                // values that were last settled on.
                dismiss();
                onSubmit();
            }
        });

        // Header row 44dp high: cancel and confirm take their text width, and the title takes all
        // the remaining width through weight 1.
        if (actionButtonTop) {
            LinearLayout header = new LinearLayout(activity);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
            header.addView(titleView, new LinearLayout.LayoutParams(0, dp(44), 1));
            header.addView(submitView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
            root.addView(header);
        } else {
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        }
        root.addView(makeDivider());
        root.addView(makeWheels());

        // Footer layout: cancel and confirm share the width equally at 48dp high, below a second
        // divider.
        if (!actionButtonTop) {
            root.addView(makeDivider());
            LinearLayout footer = new LinearLayout(activity);
            footer.setOrientation(LinearLayout.HORIZONTAL);
            footer.addView(cancelView, new LinearLayout.LayoutParams(0, dp(48), 1));
            footer.addView(submitView, new LinearLayout.LayoutParams(0, dp(48), 1));
            root.addView(footer);
        }
        return root;
    }

    private View makeWheels() {
        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        int pad = dp(8);
        wheels.setPadding(pad, pad, pad, pad);

        // The order of the addView calls inside makeWheel sets the left-to-right order of the
        // columns.
        yearView = makeWheel(wheels);
        monthView = makeWheel(wheels);
        dayView = makeWheel(wheels);
        hourView = makeWheel(wheels);
        minuteView = makeWheel(wheels);

        // 初始数据：选中值超出范围时取最近的值
        selectedYear = clamp(selectedYear, startYear, endYear);
        fillRange(years, startYear, endYear);
        yearView.setItems(labels(years, yearLabel, false), years.indexOf(selectedYear));
        refreshMonths();

        // Each listener stores the value behind the chosen index and then refreshes the wheels to
        // its right; the minute listener has nothing to refresh.
        yearView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                selectedYear = years.get(index);
                refreshMonths();
            }
        });
        monthView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                selectedMonth = months.get(index);
                refreshDays();
            }
        });
        dayView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                selectedDay = days.get(index);
                refreshHours();
            }
        });
        hourView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                selectedHour = hours.get(index);
                refreshMinutes();
            }
        });
        minuteView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                selectedMinute = minutes.get(index);
            }
        });
        return wheels;
    }

    private WheelView makeWheel(LinearLayout parent) {
        WheelView wheel = new WheelView(activity);
        wheel.setCanLoop(canLoop);
        wheel.setWheelMode(wheelModeEnable);
        wheel.setLineConfig(lineConfig);
        wheel.setTextColor(Color.GRAY, Color.BLACK);
        // With weight enabled, width 0 plus weight 1 splits the row evenly among the five wheels.
        LinearLayout.LayoutParams params = weightEnable
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(wheel, params);
        return wheel;
    }

    private void refreshMonths() {
        // Months are narrowed only in the boundary years; for example, with startMonth 3 the start
        // year offers 3 to 12, middle years offer 1 to 12, and when startYear equals endYear both
        // limits apply.
        int from = selectedYear == startYear ? startMonth : 1;
        int to = selectedYear == endYear ? endMonth : 12;
        fillRange(months, from, to);
        // Moving into a narrower year pulls the month inside the range; for example, month 1
        // becomes 3 when the start year begins in March.
        selectedMonth = clamp(selectedMonth, months.get(0), months.get(months.size() - 1));
        monthView.setItems(labels(months, monthLabel, true), months.indexOf(selectedMonth));
        refreshDays();
    }

    private void refreshDays() {
        // clear() removes the current time fields, and day 1 is set, so getActualMaximum reports
        // the length of the selected month, such as 28 or 29 for February.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selectedYear, selectedMonth - 1, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int from = isStartMonth() ? startDay : 1;
        // Capping endDay at maxDay keeps the default end day of 31 from adding days that a shorter
        // month does not have.
        int to = isEndMonth() ? Math.min(endDay, maxDay) : maxDay;
        fillRange(days, from, to);
        selectedDay = clamp(selectedDay, days.get(0), days.get(days.size() - 1));
        dayView.setItems(labels(days, dayLabel, true), days.indexOf(selectedDay));
        refreshHours();
    }

    private void refreshHours() {
        int from;
        int to;
        // Example with a range from 09:30 to 18:00: with linkage the start day offers hours 9 to
        // 23, the end day 0 to 18 and the days between 0 to 23; without linkage every day offers 9
        // to 18.
        if (canLinkage) {
            from = isStartDay() ? startHour : 0;
            to = isEndDay() ? endHour : 23;
        } else {
            from = startHour;
            to = endHour;
        }
        fillRange(hours, from, to);
        selectedHour = clamp(selectedHour, hours.get(0), hours.get(hours.size() - 1));
        hourView.setItems(labels(hours, hourLabel, true), hours.indexOf(selectedHour));
        refreshMinutes();
    }

    private void refreshMinutes() {
        // Minute bounds apply only on the bound hour, and with linkage only on the start or end
        // day. With a start of 09:30, hour 9 offers minutes 30 to 59 and hour 10 offers 0 to 59.
        boolean atStart = selectedHour == startHour && (!canLinkage || isStartDay());
        boolean atEnd = selectedHour == endHour && (!canLinkage || isEndDay());
        int from = atStart ? startMinute : 0;
        int to = atEnd ? endMinute : 59;
        fillRange(minutes, from, to);
        selectedMinute = clamp(selectedMinute, minutes.get(0), minutes.get(minutes.size() - 1));
        minuteView.setItems(labels(minutes, minuteLabel, true), minutes.indexOf(selectedMinute));
    }

    /**
     * These helpers compare the current selection with the range bounds; the day checks need year,
     * month and day all to match.
     */
    private boolean isStartMonth() {
        return selectedYear == startYear && selectedMonth == startMonth;
    }

    private boolean isEndMonth() {
        return selectedYear == endYear && selectedMonth == endMonth;
    }

    private boolean isStartDay() {
        return isStartMonth() && selectedDay == startDay;
    }

    private boolean isEndDay() {
        return isEndMonth() && selectedDay == endDay;
    }

    private void onSubmit() {
        if (onDateTimePickListener != null) {
            // The year is passed unpadded and the other four fields are padded by fillZero; for
            // example, month 5 becomes "05".
            onDateTimePickListener.onDateTimePicked(String.valueOf(selectedYear), fillZero(selectedMonth),
                    fillZero(selectedDay), fillZero(selectedHour), fillZero(selectedMinute));
        }
    }

    /**
     * 填入 from 到 to 的整数；to 小于 from 时只有 from 一项
     */
    private static void fillRange(List<Integer> list, int from, int to) {
        // The list is cleared and reused in place. Because the result always holds at least one
        // value, the get(0) and get(size - 1) calls in the refresh methods stay in bounds.
        list.clear();
        for (int i = from; i <= Math.max(from, to); i++) {
            list.add(i);
        }
    }

    /**
     * Only the year list is built with twoDigits false, so years show without padding.
     */
    private static List<String> labels(List<Integer> values, String label, boolean twoDigits) {
        List<String> result = new ArrayList<>();
        for (Integer value : values) {
            String text = twoDigits ? fillZero(value) : String.valueOf(value);
            result.add(label == null ? text : text + label);
        }
        return result;
    }

    private static String fillZero(int value) {
        // For example, 7 becomes "07" and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private static int clamp(int value, int min, int max) {
        // Limits value to the range from min to max; for example, clamp(15, 1, 12) gives 12 and
        // clamp(0, 1, 12) gives 1.
        return Math.max(min, Math.min(max, value));
    }

    private TextView makeText(CharSequence text, int color) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        int pad = dp(16);
        textView.setPadding(pad, 0, pad, 0);
        return textView;
    }

    private View makeDivider() {
        View divider = new View(activity);
        divider.setBackgroundColor(Color.LTGRAY);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return divider;
    }

    private int dp(float value) {
        // Converts dp to pixels and rounds to the nearest whole pixel; for example, 44dp at
        // density 2.0 gives 88px.
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 选择完成的回调，月、日、时、分为两位数字（如 "05"）
     */
    public interface OnYearMonthDayTimePickListener {
        /**
         * Called after the dialog is dismissed, with the values that were selected when confirm
         * was tapped.
         */
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }
}
