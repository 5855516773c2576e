/*
 * Shows a fixed list of frame rates and lets the user pick one as the recorder's output FPS. The
 * constructor builds the options once; onCreate finds the option equal to SysConfig.getOutFPS(),
 * wires the cancel button to dismiss, and passes the matching index to the adapter before
 * attaching it. Tapping a row stores that rate through SysConfig.setOutFPS, redraws so the check
 * mark moves, and then forwards the click to the listener set with setClickListener.
 */
package app.media.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.R;
import mobi.alriro.myscreenrecorder.activity.SysConfig;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

public class FpsDialog extends Dialog {
    private Context context;
    private ListView listView;
    private View.OnClickListener clickListener;
    /**
     * Raw list of FpsItem shared with the adapter; its order is the on-screen order.
     */
    private ArrayList items;


    public FpsDialog(Context context) {
        super(context, R.style.MyTransparentDialog);
        this.context = context;
        items = new ArrayList();
        // Highest rate first; each is labelled with an "FPS" suffix, so 30 shows as "30FPS".
        int[] fpss = {60, 50, 40, 30, 25, 20, 15};
        for (int i = 0; i < fpss.length; i++) {
            int fps = fpss[i];
            FpsItem fpsItem = new FpsItem();
            fpsItem.fps=fps;
            items.add(fpsItem);
        }

    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fps);
        listView = findViewById(R.id.listview);
        FpsAdapter adapter = new FpsAdapter(context, items);

        // Falls back to row 0 (60) when the stored rate matches none of the options, for example a
        // stored 24; the stored value itself is not changed here.
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (((FpsItem) items.get(i)).fps == SysConfig.getOutFPS()) {
                position = i;
                break;
            }
        }
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Assigned before setAdapter so the first draw already shows the stored rate as checked.
        adapter.selectedIndex = position;
        listView.setAdapter(adapter);
    }


    private class FpsAdapter extends BaseAdapter {
        private Context context;
        List items;
        /**
         * Index of the checked row, read by getView and overwritten by selectItem.
         */
        public int selectedIndex;

        public FpsAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View row = LayoutInflater.from(context).inflate(R.layout.cell_resolution_select, null);
            TextView tv = row.findViewById(R.id.text);
            ImageView img_select = row.findViewById(R.id.img_select);
            // The lambda keeps this row's position, so the tap selects exactly the option drawn
            // here.
            row.setOnClickListener((v) -> {
                selectItem(i, v);
            });
            tv.setText(((FpsItem) items.get(i)).fps + "FPS");
            tv.setTypeface(MyScreenRecorderApplication.TextFont);
            // The row at selectedIndex gets the accent text color and checked icon; all other rows
            // get the other color and the unchecked icon.
            if (i == selectedIndex) {
                tv.setTextColor(Color.parseColor("#FF6E1C"));
                img_select.setImageResource(R.mipmap.proportion_checked);
            } else {
                tv.setTextColor(Color.parseColor("#666666"));
                img_select.setImageResource(R.mipmap.proportion_unchecked);
            }
            return row;
        }

        /**
         * The new rate is persisted before notifyDataSetChanged triggers a redraw and before the
         * outer listener, if set, receives the row view. Selecting does not close the dialog; only
         * the cancel button or that listener can.
         */
        private void selectItem(int i, View view) {
            selectedIndex = i;
            SysConfig.setOutFPS(((FpsItem) items.get(i)).fps);
            notifyDataSetChanged();
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    }


    /**
     * One option; fps is the number shown and the value saved to SysConfig.
     */
    private class FpsItem {
        public int fps;
    }
}
