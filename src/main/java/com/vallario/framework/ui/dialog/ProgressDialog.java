/*
 * A centred loading dialog showing a spinning image, a tip line and a progress line. The
 * constructor inflates and sets the layout, and onCreate sizes the window from dimension resources
 * and restarts the spin every time the dialog is shown. setMessage keeps the loading icon and
 * changes the tip, while setFinish switches to the done icon, stops the spin, blanks the progress
 * and dismisses one second later through mHandler. Back must be pressed twice within two seconds
 * to close it, and touches outside are ignored.
 */
package com.vallario.framework.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallario.framework.R;

public class ProgressDialog extends Dialog {
    /**
     * The owning Activity supplies strings, dimensions and the rotate animation for the dialog's
     * whole life.
     */
    private Activity context;
    private View contentView;

    private ImageView imageView;
    private TextView tv_progress;
    private TextView tv_tip;

    /**
     * Picks the icon and whether the spin is stopped in setLoadingType.
     */
    private enum LoadingType {
        loading, finish
    }

    /**
     * Message codes for mHandler: WHAT_FINISH dismisses the dialog and WHAT_PLAYER restarts the
     * rotation.
     */
    private final int WHAT_PLAYER = 1;
    private final int WHAT_FINISH = 2;

    public ProgressDialog(Activity context) {
        this(context, R.style.dialog_progress);
    }

    /**
     * The views are found and the content set here, before onCreate, so the setters work even
     * before the dialog is first shown.
     */
    private ProgressDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
        setCanceledOnTouchOutside(false);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);

        imageView = (ImageView) contentView.findViewById(R.id.img);
        tv_progress = (TextView) contentView.findViewById(R.id.tv_progress);
        tv_tip = (TextView) contentView.findViewById(R.id.tv_tip);
        setContentView(contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dimension values come back in pixels as floats, and the int cast truncates them.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) context.getResources().getDimension(R.dimen.dialog_progress_width);
        lp.height = (int) context.getResources().getDimension(R.dimen.dialog_progress_height);
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
        // Starting the spin on each show means it runs again after an earlier setFinish cleared
        // it.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_rotate));
            }
        });
    }

    public void setProgress(String progress) {
        tv_progress.setText(progress);
    }

    public void setMessage(int msg) {
        setMessage(context.getString(msg));
    }

    public void setMessage(String msg) {
        setLoadingType(LoadingType.loading, msg);
    }

    public void setFinish(int msg) {
        setFinish(context.getString(msg));
    }

    public void setFinish(String msg) {
        setLoadingType(LoadingType.finish, msg);
        // The 1000 ms delay keeps the done icon and message on screen; calling setFinish twice
        // queues two dismiss messages.
        mHandler.sendEmptyMessageDelayed(WHAT_FINISH, 1000);
    }

    private void setLoadingType(LoadingType type, String msg) {
        if (type == LoadingType.finish) {
            imageView.setImageResource(R.mipmap.ic_loading_ok);
            // The finish branch stops the spin and blanks the progress; the loading branch only
            // swaps icon and tip and neither restarts the animation nor touches the progress.
            imageView.clearAnimation();
            tv_tip.setText(msg);
            tv_progress.setText("");
        } else {
            imageView.setImageResource(R.mipmap.ic_loading_pro);
            tv_tip.setText(msg);
        }
        contentView.invalidate();
    }

    /**
     * 设置对话框响应
     */
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms is recorded, a second at 11500 ms (1500 ms later)
            // dismisses, but one at 12500 ms only records again; both paths return true, so the
            // dialog's default back cancel never runs.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                mExitTime = System.currentTimeMillis();
            } else {
                dismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created as a field, so it uses the looper of the thread that builds the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_FINISH) {
                dismiss();
            } else if (msg.what == WHAT_PLAYER) {
                imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_rotate));
            }
        }
    };
}
