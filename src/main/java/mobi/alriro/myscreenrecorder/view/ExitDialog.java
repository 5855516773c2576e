/*
 * A dialog with a title and OK and cancel buttons, built from a layout that is either given or a
 * built-in default. The views are looked up in onCreate, so the title and buttons exist only after
 * the dialog has been created. One click listener serves both buttons: it is set on them right
 * away if they exist and also stored for onCreate, so it can be given before or after the dialog
 * is shown. When SysConfig.isChina is set, the title is fixed at 200dp wide and centred after
 * layout.
 */
package mobi.alriro.myscreenrecorder.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import util.DensityUtil;

import mobi.alriro.animtext.R;
import mobi.alriro.myscreenrecorder.activity.SysConfig;

public class    ExitDialog extends Dialog {
    private TextView txt_exit_title;
    private TextView txt_exit_cancel;
    private TextView txt_exit_ok;
    private FrameLayout btn_exit_ok;
    private FrameLayout btn_exit_cancel;
    private View.OnClickListener clickListener;
    /**
     * Layout inflated in onCreate; the one-argument constructor supplies a fixed default resource.
     */
    private int layoutResID ;

    public ExitDialog(Context context) {
        super(context, R.style.dialog);
        layoutResID = 2131558482;
    }

    public ExitDialog(Context context, @LayoutRes int resLayout) {
        super(context, R.style.dialog);
        layoutResID = resLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResID);

        txt_exit_title = findViewById(R.id.txt_exit_title);
        txt_exit_cancel = findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = findViewById(R.id.txt_exit_ok);
        btn_exit_ok = findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = findViewById(R.id.btn_exit_cancel);

        // The width change is posted, so it runs after the view's first layout pass rather than
        // during onCreate.
        if (SysConfig.isChina) {
            txt_exit_title.post(() -> {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(getContext(), 200), LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                txt_exit_title.setLayoutParams(layoutParams);
            });
        }

        // Applies a listener that was stored before onCreate ran; if none was stored, null is set.
        btn_exit_ok.setOnClickListener(clickListener);
        btn_exit_cancel.setOnClickListener(clickListener);
    }




    /**
     * Both buttons share one listener, so it must tell them apart by the clicked view.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        if(btn_exit_ok != null) {
            btn_exit_ok.setOnClickListener(onClickListener);
        }
        if(btn_exit_cancel != null) {
            btn_exit_cancel.setOnClickListener(onClickListener);
        }
        this.clickListener = onClickListener;
    }

    /**
     * This requires onCreate to have run; before that the title view is null.
     */
    public void setTitleContext(String context) {
        txt_exit_title.setText(context);

    }

}
