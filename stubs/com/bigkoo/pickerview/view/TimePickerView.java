// Stand-in for the picker library com.bigkoo.pickerview (not served): a date wheel within a range.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener listener;
    private final DatePicker datePicker;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar start, Calendar end) {
        super(context);
        this.listener = listener;
        datePicker = new DatePicker(context);
        if (start != null) datePicker.setMinDate(start.getTimeInMillis());
        if (end != null) datePicker.setMaxDate(end.getTimeInMillis());
        content.addView(datePicker);
    }

    @Override
    protected void returnData(View v) {
        // Gives midnight of the chosen day; this stub has no hour or minute wheels, unlike the
        // library.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        listener.onTimeSelect(c.getTime(), v);
    }
}
