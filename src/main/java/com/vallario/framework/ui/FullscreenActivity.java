/*
 * Activity base that requests a fullscreen window before its content is created and adds an empty
 * click handler for subclasses to override.
 */
package com.vallario.framework.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * 全屏页面
 *
 */
public class FullscreenActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window starts fullscreen.
        toggleFullscreen(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }

    protected void toggleFullscreen(boolean fullScreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (fullScreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            // Clears only the fullscreen bit and keeps other window flags.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setAttributes(attrs);
    }
}
