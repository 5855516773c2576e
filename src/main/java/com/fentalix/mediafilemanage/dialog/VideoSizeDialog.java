/*
 * A dialog for choosing one of five video size entries, which it reports as a string through
 * getSelect. onCreate inflates the layout and fills parallel lists of labels, icons and clickable
 * rows that share one index order. Every row click goes through onClick, which sets select and
 * repaints all five entries. The confirm listener can only be attached after onCreate has run,
 * because btnConfrim is assigned in initLayout.
 */
package com.fentalix.mediafilemanage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fentalix.mediafilemanage.MediaFileConfig;
import com.fentalix.mediafilemanage.R;

import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：视频宽高比选择对话框
 */

public class VideoSizeDialog extends Dialog implements View.OnClickListener {

    /**
     * All five lists are indexed alike from 0 to 4, and that index is what onClick maps to a
     * value, so new entries must be added to every list at the same position.
     */
    private List<TextView> tvList;
    private List<LinearLayout> btnList;
    private List<ImageView> imgList;
    private List<Integer> uncheckedRes;
    private List<Integer> selectRes;

    private Button btnCancel;
    private Button btnConfrim;
    private Context context;

    /**
     * Holds "0" for the first entry; otherwise it holds String.valueOf of a float ratio, such as
     * "0.8".
     */
    private String select = "0";

    /**
     * When true, the first row is disabled and the initial highlight starts at index 1 instead of
     * 0.
     */
    private boolean isOneUnavailable;

    public VideoSizeDialog(Context context, int themeResId, boolean isOneBtnUnavailable) {
        super(context, themeResId);

        this.context = context;
        this.isOneUnavailable = isOneBtnUnavailable;
        tvList = new ArrayList<>();
        imgList = new ArrayList<>();
        btnList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }


    private void initLayout() {
        View _view = LayoutInflater.from(context).inflate(R.layout.dialog_video_size, null);
        // Adds 20dp of side padding, and the content is fixed at 350dp wide with its height set by
        // its content.
        _view.setPadding(DensityUtil.dp2px(context, 20.0F), 0, DensityUtil.dp2px(context, 20.0F), 0);
        addContentView(_view, new ViewGroup.LayoutParams(DensityUtil.dp2px(context, 350.0F), ViewGroup.LayoutParams.WRAP_CONTENT));

        ((TextView) findViewById(R.id.tv_dialog_video_size)).setTypeface(MediaFileConfig.TextFont);
        ((Button) findViewById(R.id.btn_video_size_confirm)).setTypeface(MediaFileConfig.TextFont);
        ((Button) findViewById(R.id.btn_video_size_cancel)).setTypeface(MediaFileConfig.TextFont);

        tvList.add((TextView) findViewById(R.id.tv_video_size_original_size));
        tvList.add((TextView) findViewById(R.id.tv_video_size_1b1));
        tvList.add((TextView) findViewById(R.id.tv_video_size_4b5));
        tvList.add((TextView) findViewById(R.id.tv_video_size_16b9));
        tvList.add((TextView) findViewById(R.id.tv_video_size_9b16));
        for (int i = 0; i < tvList.size(); i++) {
            tvList.get(i).setTypeface(MediaFileConfig.ThemeFont);
        }
        imgList.add((ImageView) findViewById(R.id.img_video_size_original_size));
        imgList.add((ImageView) findViewById(R.id.img_video_size_1b1));
        imgList.add((ImageView) findViewById(R.id.img_video_size_4b5));
        imgList.add((ImageView) findViewById(R.id.img_video_size_16b9));
        imgList.add((ImageView) findViewById(R.id.img_video_size_9b16));

        btnList.add((LinearLayout) findViewById(R.id.btn_video_size_original_size));
        btnList.add((LinearLayout) findViewById(R.id.btn_video_size_1b1));
        btnList.add((LinearLayout) findViewById(R.id.btn_video_size_4b5));
        btnList.add((LinearLayout) findViewById(R.id.btn_video_size_16b9));
        btnList.add((LinearLayout) findViewById(R.id.btn_video_size_9b16));

        // selectRes and uncheckedRes hold the highlighted and plain icon for each index, and
        // onClick picks one of the two per row.
        selectRes = new ArrayList<>();
        selectRes.add(R.mipmap.img_size_original);
        selectRes.add(R.mipmap.img_size_ins_select);
        selectRes.add(R.mipmap.img_size_insl);
        selectRes.add(R.mipmap.img_size_youtobe);
        selectRes.add(R.mipmap.img_size_douyin);

        uncheckedRes = new ArrayList<>();
        uncheckedRes.add(R.mipmap.img_size_original_not);
        uncheckedRes.add(R.mipmap.img_size_ins);
        uncheckedRes.add(R.mipmap.img_size_insl_not);
        uncheckedRes.add(R.mipmap.img_size_youtobe_not);
        uncheckedRes.add(R.mipmap.img_size_douyin_not);

        btnCancel = (Button) findViewById(R.id.btn_video_size_cancel);
        btnConfrim = (Button) findViewById(R.id.btn_video_size_confirm);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        for (int i = 0; i < btnList.size(); i++) {
            btnList.get(i).setOnClickListener(this);
        }

        // select already starts as "0" from its field initializer, so this branch only matters if
        // initLayout runs again.
        if (!isOneUnavailable) {
            select = "0";
        } else {
            btnList.get(0).setEnabled(false);
        }

        // Runs the click path for the first available entry so the highlight matches select when
        // the dialog opens.
        onClick(btnList.get(isOneUnavailable ? 1 : 0));
    }

    /**
     * Returns the value from the last row clicked; cancelling does not reset it, so a caller
     * should read it from the confirm path.
     */
    public String getSelect() {
        return select;
    }


    @Override
    public void onClick(View v) {
        // Walks every row so exactly one entry is highlighted when v is a known row. A view
        // outside btnList changes no value and greys out all five entries.
        for (int i = 0; i < btnList.size(); i++) {
            if (v == btnList.get(i)) {
                if (i == 0) {
                    // The values below are width divided by height as floats. For example, index 2
                    // gives 0.8 (4/5) and index 3 gives 16/9, which prints as "1.7777778".
                    this.select = "0";
                } else if (i == 1) {
                    this.select = String.valueOf(1f);
                } else if (i == 2) {
                    this.select = String.valueOf(0.8f);
                } else if (i == 3) {
                    this.select = String.valueOf(1.7777778f);
                } else if (i == 4) {
                    this.select = String.valueOf(0.5625f);
                }

                // Uses a blue ARGB color for the chosen entry and grey for the rest.
                tvList.get(i).setTextColor(0xFF4A90E2);
                imgList.get(i).setImageResource(selectRes.get(i));
            } else {
                tvList.get(i).setTextColor(0xFF999999);
                imgList.get(i).setImageResource(uncheckedRes.get(i));
            }
        }
    }

    @Override
    public void setOnDismissListener(@Nullable final OnDismissListener listener) {
        // Wraps the listener so that passing null simply leaves dismissal with no callback.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null)
                    listener.onDismiss(dialog);
            }
        });
    }

    //选择后的处理
    public void setOnConfirmClikListener(View.OnClickListener listener) {
        // Must be called after the dialog has been created (for example, after show), because
        // btnConfrim is null until initLayout runs.
        btnConfrim.setOnClickListener(listener);
    }

}
