package com.lantalix.zm.common.ap;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * description:浮动提示
 */

public class ProgressBarUtil {

    private ProgressDialog mProgressDialog;

    /**
     * Each call builds a new dialog. The user cannot dismiss it, so it stays until
     * closeProgressBar.
     */
    public void showProgressBar(Context context, String message) {
        // A dialog still showing from an earlier call is closed first, or nothing could close it.
        closeProgressBar();
        mProgressDialog = new ProgressDialog(context);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing if no dialog was shown or it is already dismissed.
     */
    public void closeProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
