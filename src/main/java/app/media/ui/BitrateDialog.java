/*
 * Shows a fixed list of output bitrates in megabits per second and lets the user pick one as the
 * recorder's output quality. The constructor builds the option list once. onCreate looks up the
 * option equal to SysConfig.getOutQuality() and gives its index to the adapter, which draws that
 * row as checked. Tapping a row saves that bitrate through SysConfig.setOutQuality, redraws the
 * list and then calls the listener set with setClickListener, while the cancel button only
 * dismisses.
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

public class BitrateDialog extends Dialog {
    private Context context;
    private ListView listView;
    private View.OnClickListener clickListener;
    /**
     * Raw list of BitrateItem built in the constructor and handed to the adapter, which reads it
     * by position, so list order is display order.
     */
    private ArrayList items;


    public BitrateDialog(Context context) {
        super(context, R.style.MyTransparentDialog);
        this.context = context;
        items = new ArrayList();
        // Options run from highest to lowest, and each is shown with an "Mbps" suffix, so 35 is
        // drawn as "35Mbps".
        int[] bittates = {35, 25, 20, 15, 10, 8, 5, 4, 3,2, 1};
        for (int i = 0; i < bittates.length; i++) {
            int bittate = bittates[i];
            BitrateItem bitrateItem = new BitrateItem();
            bitrateItem.bitrate = bittate;
            items.add(bitrateItem);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bitrate_layout);
        listView = findViewById(R.id.listview);
        BitrateAdapter adapter = new BitrateAdapter(context, items);

        // Stays 0 when the stored quality matches no option, so a stored value such as 12 shows
        // the first row (35) as checked without changing the setting.
        int selectIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (((BitrateItem) items.get(i)).bitrate == SysConfig.getOutQuality()) {
                selectIndex = i;
                break;
            }
        }
        // Set before setAdapter so the first layout pass already marks the stored quality.
        adapter.selectedIndex = selectIndex;
        listView.setAdapter(adapter);

        //设置取消按钮点击监听
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    private class BitrateAdapter extends BaseAdapter {
        private Context context;
        List items;
        /**
         * Position of the checked row; getView compares each position with it and selectItem
         * replaces it.
         */
        public int selectedIndex;

        public BitrateAdapter(Context context, List items) {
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
            // The handler captures this row's position i, so selectItem gets the index the row was
            // drawn for.
            row.setOnClickListener((v) -> {
                selectItem(i, v);
            });
            tv.setText(((BitrateItem) items.get(i)).bitrate + "Mbps");
            tv.setTypeface(MyScreenRecorderApplication.TextFont);
            // Only the row at selectedIndex gets the accent text color and the checked icon; every
            // other row gets the other color and the unchecked icon.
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
         * Saves first, then redraws, then notifies: the setting is written through SysConfig,
         * notifyDataSetChanged makes the list call getView again so the check mark moves, and only
         * then is the outer listener, if one was set, given the tapped row view. The dialog stays
         * open unless that listener closes it.
         */
        private void selectItem(int i, View view) {
            selectedIndex = i;
            SysConfig.setOutQuality(((BitrateItem) items.get(i)).bitrate);
            notifyDataSetChanged();
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    }


    /**
     * One option; bitrate is both the number shown and the value saved to SysConfig.
     */
    private class BitrateItem {
        public int bitrate;
    }
}
