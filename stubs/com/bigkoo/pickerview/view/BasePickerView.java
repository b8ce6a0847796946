// Stand-in for the picker library com.bigkoo.pickerview (not served): a dialog with a top bar
// (rv_topbar holding btnCancel and btnSubmit, ids the app's resources declare) above the wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class BasePickerView {
    protected final Context context;
    protected final Dialog dialog;
    protected final LinearLayout content;
    protected final Button btnSubmit;

    protected BasePickerView(Context context) {
        this.context = context;
        RelativeLayout topBar = new RelativeLayout(context);
        topBar.setId(id("rv_topbar"));
        Button btnCancel = new Button(context);
        btnCancel.setId(id("btnCancel"));
        btnCancel.setText(android.R.string.cancel);
        btnSubmit = new Button(context);
        btnSubmit.setId(id("btnSubmit"));
        btnSubmit.setText(android.R.string.ok);
        RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(-2, -2);
        right.addRule(RelativeLayout.ALIGN_PARENT_END);
        topBar.addView(btnCancel);
        topBar.addView(btnSubmit, right);
        content = new LinearLayout(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(topBar);
        root.addView(content);
        // The picker is always shown in a Dialog, whereas the library by default attaches it to
        // the activity's decor view and uses a dialog only when asked to.
        dialog = new Dialog(context);
        dialog.setContentView(root);
        btnCancel.setOnClickListener(v -> dismiss());
        btnSubmit.setOnClickListener(v -> {
            returnData(v);
            dismiss();
        });
    }

    private int id(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    protected abstract void returnData(View v);

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
