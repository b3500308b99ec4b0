/*
 * Handles layout tags that name classes in the old support-library widget and view packages. It
 * builds the class with the same simple name in the matching androidx.appcompat package instead.
 * Every other tag goes to the AppCompat inflater unchanged.
 */
package com.vallario.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatViewInflater;

/** Maps the support-library widgets named by the shared abc_* layouts to their androidx twins. */
public class CordovaViewInflater extends AppCompatViewInflater {
    private static final String WIDGET = "android.support.v7.widget.";
    private static final String VIEW = "android.support.v7.view.";

    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        String target = null;
        if (name.startsWith(WIDGET)) {
            // For example, android.support.v7.widget.Toolbar becomes
            // androidx.appcompat.widget.Toolbar.
            target = "androidx.appcompat.widget." + name.substring(WIDGET.length());
        } else if (name.startsWith(VIEW)) {
            target = "androidx.appcompat.view." + name.substring(VIEW.length());
        }
        if (target == null) {
            return super.createView(context, name, attrs);
        }
        try {
            // The target class needs a public (Context, AttributeSet) constructor. Any failure,
            // such as a missing class, becomes an IllegalStateException that names the class, so
            // inflation stops instead of returning null.
            return (View) Class.forName(target).getConstructor(Context.class, AttributeSet.class)
                    .newInstance(context, attrs);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot inflate " + target, e);
        }
    }
}
