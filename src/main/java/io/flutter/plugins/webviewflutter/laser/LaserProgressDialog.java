/*
 * Spinner-style progress dialog showing indeterminate progress; touches outside it do not dismiss
 * it.
 */
package io.flutter.plugins.webviewflutter.laser;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 处理文件时显示的转圈等待框
 */
public class LaserProgressDialog extends ProgressDialog {

    public LaserProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_SPINNER);
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }
}
