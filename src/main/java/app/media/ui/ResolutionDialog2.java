/*
 * Lets the user pick a recording resolution from the FrameSize values that fit the device's screen
 * width. The constructor keeps the leading run of FrameSize.values() whose shortSide is no larger
 * than the width, falls back to DPI_320 if none fits, and reverses the list so the largest fitting
 * size comes first. onCreate checks the row whose shortSide equals SysConfig.getOutRecorderDPI().
 * Tapping a row saves that shortSide through SysConfig.setOutRecorderDPI, redraws, and then calls
 * the listener set with setClickListener.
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
import java.util.Collections;
import java.util.List;

import util.DensityUtil;
import mobi.alriro.animtext.R;
import mobi.alriro.ffplayerlib.core.FrameSize;
import mobi.alriro.myscreenrecorder.activity.SysConfig;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

public class ResolutionDialog2 extends Dialog {
    private Context context;
    private ListView listView;
    private View.OnClickListener clickListener;
    /**
     * Holds ResolutionDialog.ResolutionOption entries after the reverse, so index 0 is the largest
     * size that fit.
     */
    private ArrayList items;


    public ResolutionDialog2(Context context) {
        super(context, R.style.MyTransparentDialog);
        this.context = context;
        items = new ArrayList();
        int length = FrameSize.values().length;
        // This holds the screen width from DensityUtil.getScreenWidth, and each FrameSize shortSide is
        // compared against it.
        int density = DensityUtil.getScreenWidth(getContext());
        for (int i = 0; i < length; i++) {
            FrameSize resolution = FrameSize.values()[i];
            // The loop stops at the first size that does not fit instead of skipping it, so only a
            // prefix of values() is kept. With shortSides 480, 720, 1440 in that order and a width
            // of 1080, it keeps 480 and 720 and stops at 1440.
            if (density >= resolution.shortSide) {
                ResolutionDialog.ResolutionOption item = new ResolutionDialog.ResolutionOption();
                item.resolution = resolution;
                items.add(item);
            } else {
                break;
            }
        }
        // Guarantees at least one row, so the list is never empty even when the screen is narrower
        // than every size.
        if (items.size() == 0) {
            ResolutionDialog.ResolutionOption item = new ResolutionDialog.ResolutionOption();
            item.resolution = FrameSize.DPI_320;
            items.add(item);
        }

        // Puts the largest kept size at index 0; in the example above the rows become 720, then
        // 480.
        Collections.reverse(items);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_resolution);
        listView = findViewById(R.id.listview);
        ResolutionAdapter adapter = new ResolutionAdapter(context, items);

        // Stays 0, the largest fitting size, when the stored value matches no row, for instance
        // when it exceeds this screen's width.
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            // Rows are matched only by shortSide, so two FrameSize values with the same shortSide
            // would select the first one listed.
            if (((ResolutionDialog.ResolutionOption) items.get(i)).resolution.shortSide == SysConfig.getOutRecorderDPI()) {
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

        // Set before setAdapter so the initial draw shows the stored resolution as checked.
        adapter.selectedIndex = position;
        listView.setAdapter(adapter);
    }


    private class ResolutionAdapter extends BaseAdapter {
        private Context context;
        List items;
        public int selectedIndex;

        public ResolutionAdapter(Context context, List items) {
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
            row.setOnClickListener((v) -> {
                selectItem(i, v);
            });
            // The label is the short side plus "P", so a shortSide of 720 reads "720P".
            tv.setText(((ResolutionDialog.ResolutionOption) items.get(i)).resolution.shortSide + "P");
            tv.setTypeface(MyScreenRecorderApplication.TextFont);
            // The checked row gets the accent text color and checked icon, and every other row
            // gets the other color and the unchecked icon.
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
         * Writes the shortSide, not the FrameSize, to SysConfig. This is the same number onCreate
         * compares against, so reopening the dialog checks this row again. It then redraws and, if
         * a listener is set, passes it the row view. The dialog stays open.
         */
        private void selectItem(int i, View view) {
            selectedIndex = i;
            SysConfig.setOutRecorderDPI(((ResolutionDialog.ResolutionOption) items.get(i)).resolution.shortSide);
            notifyDataSetChanged();
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    }


}
