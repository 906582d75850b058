/*
 * Same single-dialog logic as ProgressDialogUtils but with its own static field, so one of each
 * can be on screen at once and closing one leaves the other open.
 */
package com.melmetec.musicdownloader.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melmetec.musicdownloader.R;

import org.xutils.common.util.LogUtil;

/**
 * 进度条
 */
public class ProgressView extends Dialog {

    /**
     * Keeps the current dialog, and its context, until closeProgressDialog clears it.
     */
    private static ProgressView sDialog;

    public ProgressView(Context context, int theme) {
        super(context, theme);

    }

    public static ProgressView show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        closeProgressDialog();
        if (context == null) {
            return null;
        }
        sDialog = new ProgressView(context, R.style.progress_circle);
        sDialog.setTitle("");
        sDialog.setContentView(R.layout.progress_dialog_layout);
        // With no message text, the text view is hidden rather than shown empty.
        if (message == null || message.length() == 0) {
            sDialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) sDialog.findViewById(R.id.message);
            txt.setText(message);
        }
        sDialog.setCancelable(cancelable);
        sDialog.setOnCancelListener(cancelListener);
        // Cancelling by back key follows the cancelable argument; tapping outside never cancels.
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = sDialog.getWindow().getAttributes();
        // Dim factor between 0 (none) and 1 (fully dark).
        lp.dimAmount = 0.2f;
        sDialog.getWindow().setAttributes(lp);
        if (!sDialog.isShowing()) {
            sDialog.show();
        }
        return sDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public static boolean closeProgressDialog() {
        // True only if a showing dialog was dismissed. The finally block clears the field even
        // when dismiss throws, while a dialog that is not showing is left in place.
        if (sDialog != null && sDialog.isShowing()) {
            try {
                sDialog.dismiss();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            } finally {
                sDialog = null;
            }
            return true;
        }
        return false;
    }

}
