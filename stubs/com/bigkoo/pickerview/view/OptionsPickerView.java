// Stand-in for the picker library com.bigkoo.pickerview (not served): one to three linked wheels.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setVisibility(View.GONE);
            content.addView(wheels[i], new LinearLayout.LayoutParams(0, -2, 1));
        }
        wheels[0].setOnValueChangedListener((p, o, n) -> fill(1));
        wheels[1].setOnValueChangedListener((p, o, n) -> fill(2));
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        fill(0);
    }

    /** Fills the wheel at level and those below it from the choices above. */
    private void fill(int level) {
        for (int i = level; i < 3; i++) {
            List<?> items = i == 0 ? options1
                    : i == 1 ? (options2 == null ? null : at(options2, wheels[0].getValue()))
                    : (options3 == null ? null : at(at(options3, wheels[0].getValue()), wheels[1].getValue()));
            NumberPicker w = wheels[i];
            if (items == null || items.isEmpty()) {
                w.setVisibility(View.GONE);
                w.setValue(0);
                continue;
            }
            String[] labels = new String[items.size()];
            // Labels always come from String.valueOf, whereas the library shows
            // getPickerViewText() for items that implement its IPickerViewData.
            for (int k = 0; k < labels.length; k++) labels[k] = String.valueOf(items.get(k));
            w.setDisplayedValues(null);
            w.setMinValue(0);
            w.setMaxValue(labels.length - 1);
            w.setDisplayedValues(labels);
            w.setValue(0);
            w.setVisibility(View.VISIBLE);
        }
    }

    private static <E> E at(List<E> list, int i) {
        return list == null || i >= list.size() ? null : list.get(i);
    }

    @Override
    protected void returnData(View v) {
        listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
    }
}
