/*
 * Drop-down list of the resolution options built by ResolutionDialog. show stores the listener,
 * inflates the list and installs an adapter over the given options, highlighting the row of the
 * selected option. Each row shows the option's short side with a P suffix and its size label for
 * its current quality; a click reports that option to the listener and then moves the highlight.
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

import java.util.List;

import mobi.alriro.animtext.R;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;
import util.DensityUtil;

public class ResolutionPopup extends PopupWindow {
    private ResolutionPopup.ResolutionPopupListener listener;
    private Context context;
    private ListView listView;
    private VideoProject project;

    public ResolutionPopup(Context context, VideoProject project) {
        super(context);
        this.context = context;
        this.project = project;
    }

    public void show(List data, ResolutionPopup.ResolutionPopupListener listener, ResolutionDialog.ResolutionOption selectedOption) {
        this.listener = listener;
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.list_view, (ViewGroup)null);
        this.listView = contentView.findViewById(R.id.list_view);
        ResolutionPopup.ResolutionAdapter adapter = this.new ResolutionAdapter(this.context, data);
        // indexOf compares with equals, and ResolutionOption defines no equals, so the match is by
        // identity; an option absent from the list gives -1 and no row is highlighted.
        adapter.selectedIndex = data.indexOf(selectedOption);
        this.listView.setAdapter(adapter);
        this.setWidth(DensityUtil.dpToPx(this.context, 280.0F));
        // -2 is WRAP_CONTENT, so the height follows the rows.
        this.setHeight(-2);
        this.setFocusable(true);
        this.setContentView(contentView);
        this.setBackgroundDrawable(null);
        this.setOutsideTouchable(true);
    }

    public interface ResolutionPopupListener {
        void onSelect(ResolutionDialog.ResolutionOption resolutionOption);
    }

    private class ResolutionAdapter extends BaseAdapter {
        private Context context;
        List items;
        /**
         * Highlighted row; starts at the selected option's index and follows clicks.
         */
        public int selectedIndex;

        public ResolutionAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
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
                    // ResolutionDialog's listener stores the option, refreshes its views and
                    // dismisses this popup before the highlight moves.
                    ResolutionPopup.this.listener.onSelect((ResolutionDialog.ResolutionOption) ResolutionAdapter.this.items.get(position));
                    ResolutionAdapter.this.selectedIndex = position;
                    ResolutionAdapter.this.notifyDataSetChanged();
                }
            });
            // A shortSide of 720, for example, shows as "720P".
            resolutionText.setText(((ResolutionDialog.ResolutionOption)this.items.get(position)).resolution.shortSide + "P");
            // The label follows the option's own current quality, which can differ between options
            // once the quality was changed on one of them.
            sizeText.setText(((ResolutionDialog.ResolutionOption)this.items.get(position)).getLabel());
            resolutionText.setTypeface(MyScreenRecorderApplication.TextFont);
            sizeText.setTypeface(MyScreenRecorderApplication.TextFont);
            // The selected row gets the highlight colour and the others the plain one.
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
