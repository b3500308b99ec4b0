/*
 * Base AppCompat activity that is its own click listener with an empty handler.
 */
package com.vallario.framework.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

}
