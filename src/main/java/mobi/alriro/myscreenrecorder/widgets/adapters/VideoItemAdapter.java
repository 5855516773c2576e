/*
 * Binds a list of VideoItemInfo entries to RecyclerView rows that show a thumbnail, name, duration
 * and size, and turns taps on a row's buttons into calls on the OnItemActionListener. Each row
 * switches between an info panel and a menu panel. selectPos remembers the one row showing its
 * info panel, and binding a row reapplies that state. Every holder made in onCreateViewHolder is
 * kept in viewHolders, so a thumbnail that arrives later can be matched to the holder whose view
 * the layout manager currently shows at that position.
 */
package mobi.alriro.myscreenrecorder.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.myscreenrecorder.widgets.CircleImageView;
import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

import app.player.GlobalConfig;

import thumbnail.ThumbnailLoader;

public class VideoItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Raw list read by position; onBindViewHolder casts each element to VideoItemInfo, so an
     * element of any other type fails at bind time.
     */
    private List items;
    private SimpleDateFormat timeFormat;
    /**
     * Grows by one entry per created holder and is searched under its own lock when a loaded
     * thumbnail looks for its target row.
     */
    private List viewHolders;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Position of the row showing its info panel, or -1 when none does; the click handlers and
     * setSelectPos change it.
     */
    private int selectPos = -1;
    private OnItemActionListener listener;

    public VideoItemAdapter(Context context, List items, RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        this.items = items;
        this.layoutManager = layoutManager;

        // A number given to this format counts as milliseconds, and with GMT there is no zone
        // offset, so 95000 prints 01:35; any hour part is not shown.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        viewHolders = new ArrayList();
    }

    /**
     * Picks the first unit the size stays below, divides by it and keeps two decimals: 1536 gives
     * 1.50K, 512 gives 512.00B and 5242880 gives 5.00M.
     */
    private String formatSize(long size) {
        NumberFormat nf = new DecimalFormat("#.00");
        if (size < 1024) {
            return nf.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return nf.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return nf.format(size / 1048576.0) + "M";
        } else {
            return nf.format(size / 1073741824.0) + "G";
        }

    }



    public void refresh() {
    }

    /**
     * These handlers only forward the row's item to the listener and do nothing while none is set;
     * the clicked view is not used.
     */
    private void onPlayClicked(VideoItemInfo item, View v) {
        if (listener != null) {
            listener.clickPlay(item);
        }
    }

    private void onEditClicked(VideoItemInfo item, View v){
        if (listener != null) {
            listener.clickEdit(item);
        }
    }

    private void onChangeNameClicked(VideoItemInfo item, int pos, View v) {
        if (listener != null) {
            listener.clickChangeName(item, pos);
        }
    }

    private void onDelClicked(VideoItemInfo item, View v) {
        if (listener != null) {
            listener.clickDel(item);
        }
    }

    private void onShareClicked(VideoItemInfo item, View v) {
        if (listener != null) {
            listener.clickShare(item);
        }
    }

    /**
     * Shows the info panel and hides the menu panel, each with its vertical animation;
     * collapseItem does the reverse.
     */
    private void expandItem(ItemViewHolder itemViewHolder) {
        Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.expand_vertical_in);
        Animation hideAnimation = AnimationUtils.loadAnimation(context, R.anim.expand_vertical_out);

        itemViewHolder.menuPanel.setAnimation(hideAnimation);
        itemViewHolder.infoPanel.setAnimation(showAnimation);
        itemViewHolder.infoPanel.setVisibility(View.VISIBLE);
        itemViewHolder.menuPanel.setVisibility(View.GONE);
    }

    private void collapseItem(ItemViewHolder itemViewHolder) {
        Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.expand_vertical_in);
        Animation hideAnimation = AnimationUtils.loadAnimation(context, R.anim.expand_vertical_out);

        itemViewHolder.menuPanel.setAnimation(showAnimation);
        itemViewHolder.infoPanel.setAnimation(hideAnimation);
        itemViewHolder.menuPanel.setVisibility(View.VISIBLE);
        itemViewHolder.infoPanel.setVisibility(View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the params set below decide the row's size: full width and
        // 100 high, with 4 above and below and 15 at the sides, each passed through
        // DensityUtil.dip2px.
        View view = View.inflate(context, R.layout.item_videos, null);

        final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 100));
        layoutParams.topMargin = DensityUtil.dip2px(context, 4);
        layoutParams.leftMargin = DensityUtil.dip2px(context, 15);
        layoutParams.rightMargin = DensityUtil.dip2px(context, 15);
        layoutParams.bottomMargin = DensityUtil.dip2px(context, 4);
        view.setLayoutParams(layoutParams);

        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        // Recorded so the thumbnail callback can map a laid-out view back to its holder.
        viewHolders.add(itemViewHolder);
        return itemViewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder _holder, int position) {

        if (_holder instanceof ItemViewHolder){
            final ItemViewHolder itemViewHolder = (ItemViewHolder)_holder;

            final VideoItemInfo itemInfo = (VideoItemInfo) items.get(position);

            if (itemInfo != null) {
                // Cleared first so a recycled holder does not show the previous row's thumbnail
                // while this one loads.
                itemViewHolder.thumbView.setImageBitmap(null);
                ThumbnailLoader.getInstance().loadThumbnail(GlobalConfig.context, itemInfo.getPath(), new ThumbnailLoader.ThumbnailListener() {
                    @Override
                    public void onThumbnailLoaded(Bitmap bitmap, boolean fromMemory) {
                        if (bitmap==null || bitmap.isRecycled()){
                            return;
                        }

                        // A hit from memory is set on the holder this bind used, with no further
                        // checks.
                        if (fromMemory){
                            itemViewHolder.thumbView.setImageBitmap(bitmap);
                            return;
                        }

                        // Otherwise the bound holder may have been recycled by now. The holder
                        // whose view the layout manager shows at this position wins, and the bound
                        // holder is the fallback while it is still bound to this position.
                        ItemViewHolder holder = findItemViewHolder();
                        if (holder != null) {
                            holder.thumbView.setImageBitmap(bitmap);
                        }else if (itemViewHolder.getAdapterPosition() == position) {
                            itemViewHolder.thumbView.setImageBitmap(bitmap);
                        }
                    }

                    @Nullable
                    private ItemViewHolder findItemViewHolder() {
                        // Asks the layout manager for the view now at the bound position and
                        // returns the stored holder that owns that view; if no view is laid out
                        // there, or no stored holder matches, it returns null.
                        ItemViewHolder holder = null;
                        if (layoutManager != null) {
                            View item = layoutManager.findViewByPosition(position);

                            synchronized (viewHolders) {
                                for (ItemViewHolder viewHolder : (List<ItemViewHolder>)viewHolders) {
                                    View holderItem = viewHolder.itemView;
                                    if (holderItem == item){
                                        holder = viewHolder;
                                        break;
                                    }
                                }
                            }
                        }
                        return holder;
                    }
                });

                // A missing name is written as an empty string so a reused row does not keep the
                // previous row's text.
                if (itemInfo.getName() != null) {
                    itemViewHolder.nameView.setText(itemInfo.getName());
                } else {
                    itemViewHolder.nameView.setText("");
                }

                // Size text is the label followed by formatSize, e.g. size:1.50K for 1536 bytes.
                itemViewHolder.durationView.setText(timeFormat.format(itemInfo.getDuration()));
                itemViewHolder.sizeView.setText("size:" + formatSize(itemInfo.getSize()));

                // All listeners below capture this bind's position and item, so they stay as they
                // are until the row is bound again.
                itemViewHolder.thumbView.setOnClickListener(v -> onPlayClicked(itemInfo, v));
                itemViewHolder.editButton.setOnClickListener(v -> onEditClicked(itemInfo,v));
                // Tapping the row body only closes the info panel of the selected row; it never
                // opens one.
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == selectPos) {
                            collapseItem(itemViewHolder);
                            selectPos = -1;
                        }
                    }
                });
                // Toggles this row. If it is the selected one, its info panel closes and nothing
                // is selected. Otherwise this row opens and the previously selected row is
                // notified, so its rebind closes it. Example: with row 2 open, tapping row 5 sets
                // selectPos to 5 and rebinds row 2, which then takes the collapse branch.
                itemViewHolder.toggleArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == selectPos) {
                            collapseItem(itemViewHolder);
                            selectPos = -1;
                        } else {
                            expandItem(itemViewHolder);
                            int oldSelectPos = selectPos;
                            selectPos = position;
                            notifyItemChanged(oldSelectPos);
                        }
                    }
                });
                itemViewHolder.changeNameButton.setOnClickListener(v -> onChangeNameClicked(itemInfo, position, v));
                itemViewHolder.deleteButton.setOnClickListener(v -> onDelClicked(itemInfo, v));
                itemViewHolder.shareButton.setOnClickListener(v -> onShareClicked(itemInfo, v));
                // Reapplies the stored selection on every bind; this is how a recycled or notified
                // row ends up in the right state.
                if (position == selectPos) {
                    expandItem(itemViewHolder);
                } else {
                    collapseItem(itemViewHolder);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each row's child views once, applies the item font to the three text views and
     * clips the thumbnail with a radius of DensityUtil.dip2px(context, 2).
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        CircleImageView thumbView;
        TextView nameView;
        View editButton;
        TextView sizeView;
        TextView durationView;

        View toggleArea;
        View infoPanel;
        View menuPanel;

        View changeNameButton;
        View shareButton;
        View deleteButton;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_name);
            thumbView = itemView.findViewById(R.id.thumb_view);
            editButton = itemView.findViewById(R.id.edit_button);
            sizeView = itemView.findViewById(R.id.item_size);
            durationView = itemView.findViewById(R.id.item_duration);

            nameView.setTypeface(MyScreenRecorderApplication.ItemTextFont);
            sizeView.setTypeface(MyScreenRecorderApplication.ItemTextFont);
            durationView.setTypeface(MyScreenRecorderApplication.ItemTextFont);

            menuPanel = itemView.findViewById(R.id.item_menu);
            toggleArea = itemView.findViewById(R.id.item_toggle_area);
            infoPanel = itemView.findViewById(R.id.item_info);

            changeNameButton = itemView.findViewById(R.id.change_name_button);
            shareButton = itemView.findViewById(R.id.share_button);
            deleteButton = itemView.findViewById(R.id.del_button);

            thumbView.setClipOutLines(true);
            thumbView.setClipRadius(DensityUtil.dip2px(context, 2));
        }
    }

    /**
     * Only stores the position; rows already on screen change when they are next bound.
     */
    public void setSelectPos(int pos) {
        this.selectPos = pos;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives each row action with that row's item; clickChangeName also gets the position the
     * row was bound at.
     */
    public interface OnItemActionListener {
        void clickPlay(VideoItemInfo item);

        void clickEdit(VideoItemInfo item);

        void clickChangeName(VideoItemInfo item, int pos);

        void clickDel(VideoItemInfo item);

        void clickShare(VideoItemInfo item);
    }
}
