/*
 * Shows a modal message dialog whose text comes from the constructor; its retry button calls an
 * optional ClickListener and then closes the dialog, and the listener is read at click time, so it
 * can be set any time before.
 */
package com.example.zhangle.keightsys_s.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;

public class AlterDialog extends Dialog {
    private Context mContext;
    private String data;
    private LinearLayout layout_buttom;
    private TextView the_notice_value, try_again;
    private TextView exit_program;
    private ClickListener click = null;

    public AlterDialog(Context context, int theme, String data) {
        super(context, theme);
        this.data = data;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(mContext, R.layout.alter_dialog, null);
        setContentView(view);
        layout_buttom = (LinearLayout) view.findViewById(R.id.layout_buttom);
        the_notice_value = (TextView) view.findViewById(R.id.the_notice_value);
        try_again = (TextView) view.findViewById(R.id.try_again);

        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the dialog closes whether or not one is set.
                if (click != null) {
                    click.tryAgain();
                }
                dismiss();
            }
        });
        the_notice_value.setText(data);
        // When the text contains this marker, the retry button and its bar are disabled, so the
        // dialog cannot close itself and must be dismissed by the code that showed it. data must
        // not be null, since both setText and contains use it.
        if (data.contains("加载数据")) {
            try_again.setEnabled(false);
            layout_buttom.setEnabled(false);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setClickListener(ClickListener clickListener) {
        this.click = clickListener;
    }

    public interface ClickListener {
        void tryAgain();
    }
}
