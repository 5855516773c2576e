/*
 * Shows a row of aspect-ratio presets for a project and applies the one the user taps. The
 * constructor inflates the layout and builds a fixed list of Ratio descriptions. The first entry
 * takes its value from the first child of the main track when there is one. Each Ratio becomes a
 * RatioView appended to the list container. A tap writes the scale to the project, requests a
 * draft save, notifies the UpdateListener and leaves that item as the only selected one, while the
 * two selectARatio overloads sync the highlight without touching the project.
 */
package mobi.alriro.myscreenrecorder.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;

import util.DensityUtil;

import project.DefaultProject;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

public class ScaleView extends ConstraintLayout {

    /**
     * Project that is read and written here; when null, initView returns right after inflation and
     * no items are built.
     */
    protected DefaultProject mProjectX;
    private UpdateListener mUpdateListener;

    public ScaleView(@NonNull Context context, DefaultProject projectX) {
        super(context);
        mProjectX = projectX;
        initView();
    }

    /**
     * Filled in list order by initView, so when the project is non-null index 0 is "Original";
     * shared by the click handler and both selectARatio methods.
     */
    private final List<RatioView> ratioViews = new ArrayList<>();

    /**
     * The RatioView constructor adds the item to parent, so each call appends one item in call
     * order.
     */
    private RatioView addRatioView(Ratio ratio, ViewGroup parent) {
        return new RatioView(parent).setRatio(ratio);

    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131558558, this, true);
        //初始化比例列表
        if (mProjectX == null) {
            return;
        }
        // Falls back to the project's stored ratio; the first main-track child overrides it with
        // width/height, e.g. a 1080x1920 shape gives 0.5625, and the float cast keeps the division
        // fractional.
        float presentRatio = mProjectX.getAspectRatio();
        // Any failure while reading the track is only logged and leaves the stored ratio in place.
        try {
            CompositeMaterial mainTrack = mProjectX.getMainTrack();
            if (mainTrack.getChildSize() > 0) {
                Material child = mainTrack.getChild(0);
                presentRatio = child.getShapeWidth() / (float) child.getShapeHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewGroup parent = findViewById(R.id.list);

        List<Ratio> list = new ArrayList<>();
        // Original's thumbnail is 70dp wide for landscape and 42dp otherwise, the same widths as
        // the 16:9 and 9:16 entries.
        float baseWidth = presentRatio > 1 ? 70 : 42;
        list.add(new Ratio().setName("Original").setWidthDp(baseWidth).setScale(presentRatio).setIconId(R.drawable.bottom_scal_ratio_original));
        list.add(new Ratio().setName("1:1").setWidthDp(55).setScale(1F).setIconId(R.drawable.bottom_scal_ratio_share));
        list.add(new Ratio().setName("4:5").setWidthDp(53).setScale(0.8f).setIconId(R.drawable.bottom_scal_ratio_share));
        list.add(new Ratio().setName("9:16").setWidthDp(42).setScale(0.5625F).setIconId(R.drawable.bottom_scal_ratio_stones));
        list.add(new Ratio().setName("16:9").setWidthDp(70).setScale(1.7777778F).setIconId(R.drawable.bottom_scal_ratio_tv));
        list.add(new Ratio().setName("2:3").setWidthDp(45).setScale(0.6666667F).setIconId(R.drawable.bottom_scal_ratio_cell_phone));
        // Entries with no icon show their remind text if they have one, or else a generic centered
        // shape (see RatioView.setRatio).
        list.add(new Ratio().setName("3:2").setWidthDp(60).setScale(1.5F));
        list.add(new Ratio().setName("Facebook").setWidthDp(57).setScale(1F).setIconId(R.drawable.bottom_scal_ratio_facebook));
        list.add(new Ratio().setName("3:4").setWidthDp(45).setScale(0.75F));
        list.add(new Ratio().setName("4:3").setWidthDp(60).setScale(1.3333334F));
        list.add(new Ratio().setName("7:5").setWidthDp(60).setScale(1.4F));
        list.add(new Ratio().setName("3:5").setWidthDp(41).setScale(0.6F));
        list.add(new Ratio().setName("5:3").setWidthDp(60).setScale(1.6666666F));
        list.add(new Ratio().setName("2:1").setWidthDp(70).setScale(2F));
        list.add(new Ratio().setName("1:2").setWidthDp(35).setScale(0.5F));
        list.add(new Ratio().setName("Poster").setWidthDp(70).setScale(2F).setIconId(R.drawable.bottom_scal_ratio_prower));
        // The remind label takes the icon's place because iconId stays -1.
        list.add(new Ratio().setName("25:35").setWidthDp(41).setScale(0.71428573F).setRemind("1in"));
        list.add(new Ratio().setName("127:89").setWidthDp(60).setScale(1.4269663F).setRemind("5in"));
        list.add(new Ratio().setName("152:102").setWidthDp(60).setScale(1.4901961F).setRemind("6in"));
        list.add(new Ratio().setName("203:152").setWidthDp(60).setScale(1.3355263F).setRemind("8in"));


        for (Ratio ratio : list) {
            ratioViews.add(addRatioView(ratio, parent));
        }
        // Only the first item gets a 16dp left margin, insetting the start of the row; the params
        // are LinearLayout ones because the RatioView constructor adds items with them.
        ViewGroup.LayoutParams layoutParams = ratioViews.get(0).item.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).leftMargin = DensityUtil.dip2px(getContext(), 16);
        }
        // Every item gets bottom gravity and a 16dp bottom margin, so thumbnails of different
        // heights line up along a common bottom edge.
        for (int i = 0; i < ratioViews.size(); i++) {
            ViewGroup.LayoutParams layoutParam = ratioViews.get(i).item.getLayoutParams();
            if (layoutParam instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams ly = (LinearLayout.LayoutParams) layoutParam;
                ly.gravity = Gravity.BOTTOM;
                ly.bottomMargin = DensityUtil.dip2px(getContext(), 16);
            }
        }

        // Layout params were edited after addView, so a layout pass is requested, posted to run
        // after the current work.
        post(parent::requestLayout);
        // Highlights the match for the stored project ratio rather than presentRatio; the first
        // match wins, so a stored 1.0 selects "1:1" and not "Facebook".
        selectARatio(mProjectX.getAspectRatio());
    }

    /**
     * A non-positive scale is neither written nor saved, but the listener is still notified.
     */
    private void setProjectAspectRatio(Ratio ratio) {
        if (ratio.scale > 0) {
            mProjectX.setAspectRatio(ratio.scale);
            mProjectX.notifyProjectEvent(ProjectX.ProjectEvent.SAVE_TO_DRAFT);
        }
        if (mUpdateListener != null) {
            mUpdateListener.update();
        }
    }

    /**
     * Builder-style preset: scale is width divided by height, and iconId -1 means no icon.
     */
    private class Ratio {
        int iconId = -1;
        float widthDp;
        String name;
        String remind;
        float scale;

        public Ratio setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Ratio setWidthDp(float widthDp) {
            this.widthDp = widthDp;
            return this;
        }

        public Ratio setName(String name) {
            this.name = name;
            return this;
        }

        public Ratio setRemind(String remind) {
            this.remind = remind;
            return this;
        }

        public Ratio setScale(float scale) {
            this.scale = scale;
            return this;
        }
    }

    /**
     * One inflated list item bound to a Ratio, which also tracks whether it is selected.
     */
    private class RatioView {
        boolean selected;
        View item;
        View bg;
        TextView remind;
        TextView name;
        ImageView icon;
        Ratio ratio;

        public RatioView setRatio(Ratio ratio) {
            this.ratio = ratio;
            // Height is width / scale, so the box has the preset's shape; e.g. at density 2, 42dp
            // gives 84px wide and 84 / 0.5625 gives 149px tall after truncation.
            float width = (int) (DensityUtil.dip2px(getContext(), ratio.widthDp));
            float height = width / ratio.scale;
            FrameLayout.LayoutParams bgParam = new FrameLayout.LayoutParams((int) width, (int) height);
            bg.setLayoutParams(bgParam);
            name.setText(ratio.name);
            // Priority order: icon resource, then remind text, then a side drawable sized to 35%
            // of the box and centered.
            if (ratio.iconId != -1) {
                icon.setImageResource(ratio.iconId);
            } else {
                if (ratio.remind != null) {
                    remind.setText(ratio.remind);
                } else {
                    icon.setBackgroundResource(R.drawable.bottom_scal_ratio_side);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (width * 0.35F), (int) (height * 0.35F));
                    layoutParams.gravity = Gravity.CENTER;
                    icon.setLayoutParams(layoutParams);
                }
            }
            // Applies the ratio first, then clears every other item in ratioViews, so all items
            // act as one exclusive group.
            item.setOnClickListener(v -> {
                setProjectAspectRatio(ratio);
                for (RatioView ratioView : ratioViews) {
                    if (ratioView != this) {
                        ratioView.setSelected(false);
                    }
                }
                setSelected(true);
            });
            return this;
        }

        /**
         * item.setSelected drives state-based drawables; text turns white when selected and orange
         * otherwise.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            item.setSelected(selected);
            remind.setTextColor(Color.parseColor(selected ? "#FFFFFF" : "#FF6C16"));
            name.setTextColor(Color.parseColor(selected ? "#FFFFFF" : "#FF6C16"));

        }

        RatioView(ViewGroup parent) {
            // Inflated without a parent, so the item's params are the LinearLayout ones passed to
            // addView below, which initView later adjusts.
            item = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_scal_view, null, false);
            bg = item.findViewById(R.id.bg);
            icon = item.findViewById(R.id.icon);
            remind = item.findViewById(R.id.text);
            name = item.findViewById(com.fentalix.mediafilemanage.R.id.name);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.gravity = Gravity.BOTTOM;
            linearLayoutParams.leftMargin = DensityUtil.dip2px(getContext(), 6);
            linearLayoutParams.rightMargin = DensityUtil.dip2px(getContext(), 6);
            linearLayoutParams.topMargin = DensityUtil.dip2px(getContext(), 6);
            remind.setTypeface(MyScreenRecorderApplication.TextFont);
            name.setTypeface(MyScreenRecorderApplication.TextFont);
            parent.addView(item, linearLayoutParams);
        }

    }

    /**
     * Matches within a 0.001 tolerance, and the first match wins; with no match, every item is
     * deselected.
     */
    public void selectARatio(float ratio) {
        RatioView ratioView = null;
        for (RatioView ratioView1 : ratioViews) {
            if (Math.abs(ratioView1.ratio.scale - ratio) < 0.001F) {
                ratioView = ratioView1;
                break;
            }
        }
        for (RatioView ratioView2 : ratioViews) {
            ratioView2.setSelected(ratioView2 == ratioView);
        }
    }

    public void setUpdateListener(UpdateListener updateListener) {
        mUpdateListener = updateListener;
    }

    /**
     * Called after each tap, once the ratio has been applied.
     */
    public interface UpdateListener {
        void update();
    }

    /**
     * Exact name match; an unknown name deselects every item.
     */
    public void selectARatio(String name) {
        RatioView ratioView = null;
        for (RatioView ratioView1 : ratioViews) {
            if (ratioView1.ratio.name.equals(name)) {
                ratioView = ratioView1;
                break;
            }
        }
        for (RatioView ratioView2 : ratioViews) {
            ratioView2.setSelected(ratioView2 == ratioView);
        }
    }
}
