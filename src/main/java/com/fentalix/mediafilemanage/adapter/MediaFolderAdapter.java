/*
 * Lists media folders with their name and a video or image count, and marks one selected folder
 * with a colored dot. The selected index is kept in two static fields, one for video mode and one
 * for image mode. Every adapter instance in the same mode therefore shares it, and it outlives any
 * single adapter. A click stores the tapped position, reports the folder to OnMediaFolderListener
 * and rebinds all rows. selectFolder sets the same index from a folder path.
 */
package com.fentalix.mediafilemanage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.mediafilemanage.MediaFileConfig;
import com.fentalix.mediafilemanage.R;
import com.fentalix.mediafilemanage.bean.MediaFolderBean;

import java.util.List;

/**
 * 媒体文件文件夹Adapter
 */

public class MediaFolderAdapter extends RecyclerView.Adapter<MediaFolderAdapter.MediaHolder> {

    private List<MediaFolderBean> folders;
    private Context context;
    private boolean isVideo;
    private OnMediaFolderListener onMediaFolderListener;

    /**
     * Static and 0 by default, so the first folder shows as selected until something else is
     * chosen.
     */
    public static int vSelectPosition;
    public static int aSelectPosition;

    public MediaFolderAdapter(Context context, List<MediaFolderBean> folders, boolean isVideo) {
        this.context = context;
        this.folders = folders;
        this.isVideo = isVideo;
    }

    public List<MediaFolderBean> getFolders() {
        return folders;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the row index and not the folder itself.
        return position;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public OnMediaFolderListener getOnMediaFolderListener() {
        return onMediaFolderListener;
    }

    public int getSelectPosition()  {
        return isVideo ? vSelectPosition : aSelectPosition;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * An empty path resets the index to 0 and returns before notifying, so the dot moves only at
     * the next rebind. A path that matches nothing leaves the old index. If several folders share
     * a path, the loop does not stop, so the last match wins.
     */
    public void selectFolder(String path) {
        if (folders == null) return;
        if (TextUtils.isEmpty(path)) {
            if (isVideo()) {
                vSelectPosition = 0;
            } else {
                aSelectPosition = 0;
            }
            return;
        }
        for (int i = 0; i < folders.size(); i++) {
            if (TextUtils.equals(path, folders.get(i).getPath())) {
                if (isVideo()) {
                    vSelectPosition = i;
                } else {
                    aSelectPosition = i;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * No notify happens here, so the caller must refresh after swapping the list.
     */
    public void setFolders(List<MediaFolderBean> folders) {
        this.folders = folders;
    }

    public void setOnMediaFolderListener(OnMediaFolderListener onMediaFolderListener) {
        this.onMediaFolderListener = onMediaFolderListener;
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {

        // The click listener is attached once per holder, so the current position is stored as a
        // tag at each bind for the listener to read back.
        holder.itemView.setTag(R.id.tag_first_id, position);
        MediaFolderBean folder = folders.get(position);
        // A null entry returns early and leaves whatever text the reused holder showed before.
        if (folder == null) return;
        holder.tvName.setText(folder.getName());
        if (isVideo) {
            // Shows the count for the current mode in the form "( 12 )".
            holder.tvNumber.setText("( " + folder.getVideoNumber() + " )");
        } else {
            holder.tvNumber.setText("( " + folder.getImageNumber() + " )");
        }
        int selectPosition = isVideo ? vSelectPosition : aSelectPosition;

        if (selectPosition == position) {
            holder.vDot.setVisibility(View.VISIBLE);
        } else {
            holder.vDot.setVisibility(View.GONE);
        }
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_folder, parent, false);
        MediaHolder mediaHolder = new MediaHolder(v);
        return mediaHolder;
    }

    public class MediaHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public TextView tvNumber;
        public View vDot;

        public MediaHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_folder_name);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_folder_number);
            vDot = itemView.findViewById(R.id.v_dot);

            if (MediaFileConfig.IS_MY_MOVIE_STYLE){
                tvName.setTextSize(15);
                tvName.setTypeface(MediaFileConfig.TextFont);
                tvNumber.setTypeface(MediaFileConfig.TextFont);
            }else {
                tvName.setTypeface(MediaFileConfig.ThemeFont);
                tvNumber.setTypeface(MediaFileConfig.ThemeFont);
            }

            // COLOR has no '#', so it is added here before parsing.
            int color = Color.parseColor("#" + MediaFileConfig.COLOR);

            // The cast requires bg_red_dot to be a shape drawable, and reading it uses the
            // adapter's context, so that context must not be null.
            GradientDrawable drawable = (GradientDrawable)context.getResources().getDrawable(R.drawable.bg_red_dot);
            drawable.setColor(color);
            vDot.setBackground(drawable);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position stored by the latest bind, so a reused holder reports its
                    // current row.
                    int position = (int) v.getTag(R.id.tag_first_id);
                    if (isVideo()) {
                        vSelectPosition = position;
                    } else {
                        aSelectPosition = position;
                    }

                    if (onMediaFolderListener != null) {
                        onMediaFolderListener.onItemClick(v, folders.get(position));
                    }

                    // A full rebind hides the dot on the previously selected row and shows it on
                    // the new one.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public interface OnMediaFolderListener {
        void onItemClick(View view, MediaFolderBean folderBean);
    }

}
