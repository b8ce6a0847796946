package com.talbemex.capture.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talbemex.dms.R;

/**
 * Shows a camera error when the helper has no error listener. The intent extra "ErrorCode" holds
 * the CameraHelper.CameraError ordinal; confirming closes the activity.
 */
public class AlertDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CameraHelper.CameraError[] errors = CameraHelper.CameraError.values();
        int code = getIntent().getIntExtra("ErrorCode", 0);
        // An unknown code is shown with the text for an unknown error.
        CameraHelper.CameraError error = code >= 0 && code < errors.length ? errors[code] : null;
        String text = error != null ? CameraHelper.getDescriptionForErrorCode(error)
                : getString(R.string.error_camera_text_unknown);

        new AlertDialog.Builder(this)
                .setTitle(R.string.error_dis_title_camera_exception)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }
}
