/*
 * Shows a modal OK/Cancel dialog on the stored context. The title and message come from string
 * resources, and the user's choice is reported through an OnConfirmListener.
 */
package com.vallario.framework.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
    private Context mContext;

    public DialogHelper(Context context) {
        mContext = context;
    }

    /**
     * 显示确认对话框，确定回调onOk，取消回调onCancel
     */
    public void showConfirmDialog(int titleRes, int msgRes, final OnConfirmListener listener) {
        // The context must be able to show a window, such as an Activity. The listener must not be
        // null, since neither click handler checks it.
        new AlertDialog.Builder(mContext)
                .setTitle(titleRes)
                .setMessage(msgRes)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOk();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    public interface OnConfirmListener {
        void onOk();

        void onCancel();
    }
}
