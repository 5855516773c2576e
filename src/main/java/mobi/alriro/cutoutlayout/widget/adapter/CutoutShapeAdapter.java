/*
 * Shows each shape resource from the TalbeTiaManager for the context as an icon cell in a
 * RecyclerView. The item count and each bound cell both read the same manager, so list order
 * follows the manager's resource index order. Each bound cell stores its WBRes as the view tag, so
 * code that holds only the item view can find out which resource it shows.
 */
package mobi.alriro.cutoutlayout.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import talbetia.TalbeTiaManager;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.lib.resource.WBRes;

/**
 * One item per shape resource in TalbeTiaManager; an adapter position is used directly as the
 * resource index.
 */
public class CutoutShapeAdapter extends RecyclerView.Adapter<CutoutShapeAdapter.ShapeViewHolder> {
    private int selectedPosition = 0;
    private Context context;
    private TalbeTiaManager resources;

    public CutoutShapeAdapter(Context context) {
        this.context = context;
        // The manager is fetched once here, and getItemCount and onBindViewHolder both read
        // through this one reference.
        this.resources = TalbeTiaManager.getInstance(context);
    }

    @Override
    public void onBindViewHolder(final ShapeViewHolder holder, final int position) {
        // The position is used directly as the index, so every index from 0 to getCount()-1 must
        // resolve to a resource.
        WBRes item = resources.getRes(position);
        holder.iconView.setImageBitmap(item.getIconBitmap());

        // Tagging the item view with its resource lets code that holds only the view recover the
        // WBRes behind it.
        holder.itemView.setTag(item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no ShapeCallback is ever registered, so the click is not reported
            }
        });
    }

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.item_shape, null, true);
        return new ShapeViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        // The count is read from the manager on every call and is not cached in the adapter.
        return resources.getCount();
    }

    class ShapeViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView selectView;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            // Both image views are looked up once per holder and are reused each time the holder
            // is rebound.
            iconView = itemView.findViewById(R.id.img_res);
            selectView = itemView.findViewById(R.id.img_select);
        }
    }

    public interface ShapeCallback {
    }
}
