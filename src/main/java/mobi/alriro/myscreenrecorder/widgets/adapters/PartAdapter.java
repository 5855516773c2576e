/*
 * Binds a horizontal row of video parts for editing: a blank leading pad, one card per part, an
 * add button, then a blank trailing pad. Each part card is sized from its VideoStripBuilder, shows
 * its strip image and its mm:ss length, and reports clicks and long clicks through
 * PartActionListener. Selection and playback state live in selectedPosition, playingPosition and
 * selectedHolder. selectHolder, a click or a long click must set selectedHolder before
 * markPlaying, highlightSelected or clearPlaying is called. Every created part holder is kept in
 * holders so release can recycle their thumbnails.
 */
package mobi.alriro.myscreenrecorder.widgets.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.myscreenrecorder.R;

import image.ImageRecycler;

import app.media.picker.VideoStripBuilder;

public class PartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private PartActionListener listener;
    private Context context;
    /**
     * Elements are VideoStripBuilder instances, which the cast in onBindViewHolder relies on. Part
     * i sits at adapter position i + 1.
     */
    private List parts;
    private SimpleDateFormat timeFormat;
    /**
     * Holds every PartHolder in creation order, for selectHolder and release. Add and fill holders
     * are not kept.
     */
    private List holders;
    private int fillWidth;
    private int endFillWidth;
    /**
     * Card last chosen by selectHolder, a click or a long click. It is null until one of those
     * runs.
     */
    private PartHolder selectedHolder;
    /**
     * A value of -1 means none. It is compared with the part index, which is the adapter position
     * minus one, not with the adapter position.
     */
    private int selectedPosition = -1;
    private int playingPosition = -1;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static int partType = 1;
    private static int addType = 2;
    private static int fillType = 4;
    private Handler handler=new Handler();

    public PartAdapter(Context context, List parts) {
        this.context = context;
        int screenWidth = DensityUtil.getScreenWidth(context);
        // The leading pad is half the screen wide, so the first card starts half a screen in. The
        // trailing pad is 50dp narrower, the size of the add button. For example, a 1080px screen
        // at 3x density gives 540px for the leading pad and 540 - 150 = 390px for the trailing
        // pad.
        fillWidth = screenWidth / 2;
        int w = fillWidth - DensityUtil.dp2px(context, 50);
        endFillWidth = w;
        this.parts = parts;
        // The UTC zone keeps a millisecond duration from picking up the local offset, so 75000 ms
        // formats as 01:15. Minutes wrap after 59.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        holders = new ArrayList();
    }

    /**
     * Looks up holders by creation order, not by adapter position, and highlights that card. It
     * returns null and leaves the selection unchanged when the position is out of range or release
     * has emptied the list.
     */
    public PartHolder selectHolder(int position) {
        if (holders != null && holders.size() > 0 && position < holders.size() && position >= 0) {
            selectedHolder = (PartHolder) holders.get(position);
            selectedPosition = position;
            selectedHolder.cardView.setBackgroundResource(R.drawable.mrec_border_box);
            selectedHolder.selectBorder.setBackgroundResource(R.drawable.mrec_border_box);
            return selectedHolder;
        } else {
            return null;
        }
    }

    /**
     * Needs selectedHolder to be set, or it throws NullPointerException. It clears the playing
     * state and the highlight on that one card.
     */
    public void clearPlaying() {
        playingPosition = -1;
        selectedHolder.playingMarker.setVisibility(View.GONE);
        selectedHolder.cardView.setBackground(null);
        selectedHolder.selectBorder.setBackgroundResource(R.drawable.mrec_border);
        selectedHolder.playingBar.setVisibility(View.GONE);
    }

    /**
     * Works with no selection: when selectedHolder is null, only the index is reset.
     */
    public void clearSelection() {
        selectedPosition = -1;
        if (selectedHolder != null) {
            selectedHolder.cardView.setBackground(null);
            selectedHolder.selectBorder.setBackgroundResource(R.drawable.mrec_border);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the parts plus two pads and the add button. With 2 parts there are 5 items: 0 is
        // a pad, 1 and 2 are parts, 3 is the add button and 4 is a pad. An empty list still gives
        // 3.
        return parts.size() + 2 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == (getItemCount() - 1)) {
            return fillType;
        } else if (position == getItemCount() - 2) {
            return addType;
        } else {
            return partType;
        }
    }

    /**
     * The removed part was at adapter position partIndex + 1 because of the leading pad.
     */
    public void removePart(int partIndex) {
        parts.remove(partIndex);
        notifyItemRemoved(partIndex + 1);
    }

    /**
     * Takes adapter positions and only animates, so the caller must already have reordered parts.
     * Click listeners and holder.position keep the part index captured at bind time. The full
     * refresh one second later rebinds every card with its new index.
     */
    public void movePart(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
        // delay and refresh views
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        },1000);
    }

    public void setListener(PartActionListener listener) {
        this.listener = listener;
    }

    /**
     * Copies selectedPosition, so a selection must exist first. It shows the playing bar, while
     * playingMarker appears only when onBindViewHolder next binds this card.
     */
    public void markPlaying() {
        playingPosition = selectedPosition;
        selectedHolder.cardView.setBackgroundResource(R.drawable.mrec_border_box);
        selectedHolder.selectBorder.setBackgroundResource(R.drawable.mrec_border_box);
        selectedHolder.playingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Requires selectedHolder to be non-null and touches only that card.
     */
    public void highlightSelected() {
        selectedHolder.cardView.setBackgroundResource(R.drawable.mrec_border_box);
        selectedHolder.selectBorder.setBackgroundResource(R.drawable.mrec_border_box);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PartHolder) {
            PartHolder partHolder = (PartHolder) holder;
            // Skips the leading pad, so adapter position 1 is part 0.
            final int partIndex = position - 1;
            partHolder.position = partIndex;
            final VideoStripBuilder strip = (VideoStripBuilder) parts.get(partIndex);
            // Bound views are reused, so both branches set the backgrounds explicitly instead of
            // relying on the view's previous state.
            if (selectedPosition == partIndex) {
                partHolder.cardView.setBackgroundResource(R.drawable.mrec_border_box);
                partHolder.selectBorder.setBackgroundResource(R.drawable.mrec_border_box);
            } else {
                partHolder.cardView.setBackground(null);
                partHolder.selectBorder.setBackgroundResource(R.drawable.mrec_border);
            }
            // Runs after the selection block; a playing row always shows the highlight, and a
            // non-playing row keeps the selection backgrounds set above.
            if (playingPosition == partIndex) {
                partHolder.playingMarker.setVisibility(View.VISIBLE);
                partHolder.cardView.setBackgroundResource(R.drawable.mrec_border_box);
                partHolder.selectBorder.setBackgroundResource(R.drawable.mrec_border_box);
                partHolder.playingBar.setVisibility(View.VISIBLE);
            } else {
                partHolder.playingMarker.setVisibility(View.GONE);
                if (selectedPosition != partIndex) {
                    partHolder.cardView.setBackground(null);
                    partHolder.selectBorder.setBackgroundResource(R.drawable.mrec_border);
                }
                partHolder.playingBar.setVisibility(View.GONE);
            }
            VideoPart part = strip.getVideoPart();
            // The badge needs both the part's alone-filter flag and a non-null video filter.
            if (part.isAloneFilter() && part.getVideoPartFilters().getVideoFilter() != null) {
                partHolder.filterBadge.setVisibility(View.VISIBLE);
            } else {
                partHolder.filterBadge.setVisibility(View.GONE);
            }

            // Recycles the bitmap the reused view held before assigning the freshly loaded strip.
            ImageRecycler.recycle(partHolder.thumb);
            partHolder.thumb.setImageBitmap(strip.loadStrip());
            partHolder.durationText.setText(timeFormat.format(strip.getLengthInTime()));
            // Adds 3dp of border on each side, so the card is the strip's width and height plus
            // 6dp, which is 18px at 3x density.
            int p = DensityUtil.dp2px(context, 3 * 2);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(strip.getTotalWidth() + p, strip.getScaledHeight() + p);
            partHolder.itemView.setLayoutParams(params);
            // Records the selection before calling the listener, so the listener already sees
            // selectedHolder and selectedPosition updated. highlightSelected then marks this card.
            partHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedHolder = partHolder;
                    selectedPosition = partIndex;
                    if (listener != null) {
                        listener.onItemClick(partHolder, strip.getVideoPart(), partIndex);
                    }
                    highlightSelected();
                }
            });
            // Sets selectedHolder but not selectedPosition, vibrates for 100 ms and returns false.
            // Because the long press is not consumed, Android can still deliver a click when the
            // finger lifts.
            partHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    selectedHolder = partHolder;
                    if (listener != null) {
                        listener.onItemLongClick(partHolder, strip.getVideoPart(), partIndex);
                    }
					((Vibrator) (context.getSystemService(context.VIBRATOR_SERVICE))).vibrate(100);
                    return false;
                }
            });
        } else if (holder instanceof AddPartHolder) {
            // The add button is a fixed 50dp square, the same 50dp that endFillWidth subtracts.
            int s = DensityUtil.dp2px(context, 50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(s, s);
            holder.itemView.setLayoutParams(params);
            ((AddPartHolder) holder).addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAddVideoClick();
                    }
                }
            });
        } else if (holder instanceof FillHolder) {
            // Position 0 is the leading pad. The only other FillHolder position is the last item,
            // which gets the narrower trailing width.
            int s = DensityUtil.dp2px(context, 50f);
            if (position == 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fillWidth, s);
                holder.itemView.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(endFillWidth, s);
                holder.itemView.setLayoutParams(params);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Part holders are recorded in holders, while add and fill holders are returned directly.
        RecyclerView.ViewHolder result = null;
        if (viewType == partType) {
            View v = View.inflate(context, R.layout.mrec_part_item_view, null);
            PartHolder s = new PartHolder(v);
            holders.add(s);
            result = s;
        } else if (viewType == addType) {
            View v = View.inflate(context, R.layout.mrec_part_add_view, null);
            AddPartHolder s = new AddPartHolder(v);
            return s;
        } else if (viewType == fillType) {
            View v = new View(context);
            FillHolder s = new FillHolder(v);
            return s;
        }
        return result;
    }

    /**
     * Synchronized on the adapter. Afterwards selectHolder returns null until new part holders are
     * created.
     */
    public synchronized void release() {
        for (PartHolder holder : (List<PartHolder>) holders) {
            ImageRecycler.recycle(holder.thumb);
        }
        holders.clear();
    }

    public static class AddPartHolder extends RecyclerView.ViewHolder {
        private ImageView addButton;

        public AddPartHolder(View itemView) {
            super(itemView);
            addButton = (ImageView) itemView.findViewById(R.id.add_part);
        }
    }

    public static class PartHolder extends RecyclerView.ViewHolder {
        public View cardView;
        public ImageView thumb;
        public TextView durationText;
        public View selectBorder;
        public View playingMarker;
        public View filterBadge;
        public View playingBar;
        /**
         * Holds the part index assigned on each bind, not the adapter position.
         */
        public int position;

        public PartHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.part_thumb);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            cardView = itemView.findViewById(R.id.card_view);
            selectBorder = itemView.findViewById(R.id.select_border);
            playingMarker = itemView.findViewById(R.id.playing);
            filterBadge = itemView.findViewById(R.id.filter_part_badge);
            playingBar = itemView.findViewById(R.id.playing_bar);
        }
    }

    /**
     * Every callback that takes an index receives the part index, which is the adapter position
     * minus one.
     */
    public interface PartActionListener {
        void onItemClick(PartHolder holder, VideoPart part, int partIndex);
        void onItemLongClick(PartHolder holder, VideoPart part, int partIndex);
        void onAddVideoClick();
    }

    public static class FillHolder extends RecyclerView.ViewHolder {
        public FillHolder(View itemView) {
            super(itemView);
        }
    }
}
