/*
 * Drop-down list for picking one of the three QualityLevel values of the current resolution
 * option. show must run before the popup is displayed: it stores the listener and option, inflates
 * the list and installs an adapter whose highlighted row starts at the option's quality. Each row
 * shows the quality name and that option's precomputed size label; a click reports the level to
 * the listener and then moves the highlight.
 */
package app.media.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import mobi.alriro.animtext.R;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;
import util.DensityUtil;

public class QualityPopup extends PopupWindow {
    private QualityPopup.QualityPopupListener listener;
    private ListView listView;
    private Context context;
    private VideoProject project;
    private ResolutionDialog.ResolutionOption selectedOption;

    public QualityPopup(Context context, VideoProject project) {
        super(context);
        this.context = context;
        this.project = project;
    }

    public void show(QualityPopup.QualityPopupListener listener, ResolutionDialog.ResolutionOption selectedOption) {
        this.listener = listener;
        this.selectedOption = selectedOption;
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.list_view, (ViewGroup)null);
        this.listView = contentView.findViewById(R.id.list_view);
        QualityPopup.QualityAdapter adapter = new QualityAdapter(this.context);
        // Rows follow QualityLevel.values() order, so the ordinal is also the row index; MEDIUM,
        // for example, highlights row 1.
        adapter.selectedIndex = selectedOption.quality.ordinal();
        this.listView.setAdapter(adapter);
        this.setWidth(DensityUtil.dpToPx(this.context, 280.0F));
        // -2 is WRAP_CONTENT, so the height follows the rows.
        this.setHeight(-2);
        this.setFocusable(true);
        this.setContentView(contentView);
        this.setBackgroundDrawable(null);
        this.setOutsideTouchable(true);
    }

    public interface QualityPopupListener {
        void onSelect(ResolutionDialog.QualityLevel qualityLevel);
    }

    /**
     * Adapter over the fixed QualityLevel constants, one row each.
     */
    private class QualityAdapter extends BaseAdapter {
        private Context context;
        private ResolutionDialog.QualityLevel[] qualities;
        /**
         * Row drawn with the highlight colour; set by show and moved on each click.
         */
        public int selectedIndex;

        public QualityAdapter(Context context) {
            this.context = context;
            this.qualities = ResolutionDialog.QualityLevel.values();
        }

        public int getCount() {
            return this.qualities.length;
        }

        public Object getItem(int position) {
            return this.qualities[position];
        }

        public long getItemId(int position) {
            return (long)position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call.
            View view = LayoutInflater.from(this.context).inflate(R.layout.resolution_item, (ViewGroup)null);
            TextView resolutionText = (TextView)view.findViewById(R.id.resolution_label);
            TextView sizeText = (TextView)view.findViewById(R.id.size_label);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The listener runs before the highlight moves; ResolutionDialog's listener
                    // dismisses this popup at that point.
                    QualityPopup.this.listener.onSelect(QualityAdapter.this.qualities[position]);
                    QualityAdapter.this.selectedIndex = position;
                    QualityAdapter.this.notifyDataSetChanged();
                }
            });
            ResolutionDialog.QualityLevel quality = this.qualities[position];
            // Size labels come from the option given to show; ResolutionDialog.computeSizes fills
            // all three in onCreate, before either popup can be opened.
            switch(quality) {
                case HIGHT:
                    resolutionText.setText(this.context.getText(R.string.advanced_quality));
                    sizeText.setText(selectedOption.highLabel);
                    break;
                case MEDIUM:
                    resolutionText.setText(this.context.getText(R.string.medium_quality));
                    sizeText.setText(selectedOption.mediumLabel);
                    break;
                case LOW:
                    resolutionText.setText(this.context.getText(R.string.low_quality));
                    sizeText.setText(selectedOption.lowLabel);
            }

            resolutionText.setTypeface(MyScreenRecorderApplication.TextFont);
            sizeText.setTypeface(MyScreenRecorderApplication.TextFont);
            // The selected row gets the highlight colour and every other row the plain one.
            if (position == this.selectedIndex) {
                resolutionText.setTextColor(Color.parseColor("#FF6E1C"));
                sizeText.setTextColor(Color.parseColor("#FF6E1C"));
            } else {
                resolutionText.setTextColor(Color.parseColor("#666666"));
                sizeText.setTextColor(Color.parseColor("#666666"));
            }

            return view;
        }
    }
}
