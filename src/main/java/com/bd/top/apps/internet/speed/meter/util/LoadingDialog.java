/*
 * Wraps a Dialog that uses the device default dialog theme and the custom progress layout; callers
 * take it through getDialog and show or dismiss it themselves.
 */
package com.bd.top.apps.internet.speed.meter.util;

import android.app.Activity;
import android.app.Dialog;

import com.bd.top.apps.internet.speed.meter.R;

public class LoadingDialog {

    private Dialog dialog;

    public LoadingDialog(Activity activity) {
        dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.setContentView(R.layout.custom_progress_dialog);
    }

    public Dialog getDialog() {
        return dialog;
    }
}
