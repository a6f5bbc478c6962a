/*
 * Wraps the loading_dialog layout in a Dialog built with a caller-chosen theme; the outside-touch
 * setting is applied in onCreate, so it takes effect when the dialog is first shown.
 */
package com.example.zhangle.keightsys_s.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.example.zhangle.keightsys_s.R;

/**
 * 加载中对话框：一个转圈的 ProgressBar 和"加载中..."文字，由代码 dismiss 关闭。
 */
public class MyLoadingDialog extends Dialog {

    public MyLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}
