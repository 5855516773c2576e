/*
 * Shows a two-button dialog: cancel closes it, and install opens the store page for
 * PROMOTED_PACKAGE and then closes it.
 */
package mobi.alriro.myscreenrecorder.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import mobi.alriro.myscreenrecorder.R;

/**
 * Recommends the promoted video app when it is not installed: install opens its store page.
 */
public class RecommendDialog extends Dialog {
    static final String PROMOTED_PACKAGE = "mobi.alriro.mymovie";

    public RecommendDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend);
        findViewById(R.id.btn_recommend_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_recommend_install).setOnClickListener(v -> {
            openStore();
            // dismiss runs after openStore whether or not a store app was found.
            dismiss();
        });
    }

    /**
     * Does nothing on a device without a store app.
     */
    private void openStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PROMOTED_PACKAGE));
        // Needed to start an activity from a context that is not an activity, which a dialog's
        // context may be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
