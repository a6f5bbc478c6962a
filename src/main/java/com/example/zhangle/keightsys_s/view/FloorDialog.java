/*
 * Keeps the caller's list by reference and builds the rows from it in onCreate, so the rows match
 * the list as it stands when the dialog is first shown.
 */
package com.example.zhangle.keightsys_s.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.zhangle.keightsys_s.R;

import java.util.ArrayList;

/**
 * 选择列表对话框。点中一行回调 onSelect(该行文字, 该行下标)，然后关闭。
 */
public class FloorDialog extends Dialog {
    private Context mContext;
    private ArrayList<String> list;
    private FloorDialogListener listener = null;

    public FloorDialog(Context context, int theme, ArrayList<String> list) {
        super(context, theme);
        this.mContext = context;
        this.list = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(mContext, R.layout.floor_dialog, null);
        setContentView(view);
        ListView floor_list = (ListView) view.findViewById(R.id.floor_list);
        // With only a layout id, ArrayAdapter needs floor_list_item's root to be a TextView, into
        // which each string's text is put.
        floor_list.setAdapter(new ArrayAdapter<String>(mContext, R.layout.floor_list_item, list));
        floor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSelect(list.get(position), position);
                }
                // Closes even with no listener set, so a tap always ends the dialog.
                dismiss();
            }
        });
    }

    /**
     * May be set before or after show, since the listener is read only when a row is tapped.
     */
    public void setFloorDialogListener(FloorDialogListener listener) {
        this.listener = listener;
    }

    public interface FloorDialogListener {
        /**
         * id receives the row's position, counted from 0.
         */
        void onSelect(String floor, int id);
    }
}
