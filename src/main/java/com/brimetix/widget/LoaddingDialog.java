/*
 * A progress dialog fixed to the horizontal bar style, so it can show a value such as 40.
 */
package com.brimetix.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 页面加载中显示进度的对话框
 */
public class LoaddingDialog extends ProgressDialog {
    public LoaddingDialog(Context context, int theme) {
        super(context, theme);
        setProgressStyle(STYLE_HORIZONTAL);
    }
}
