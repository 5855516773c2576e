package mobi.alriro.lib.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import mobi.alriro.lib.sysutillib.R;

/**
 * A spinner with the message given under the argument "text". The user cannot cancel it; the
 * activity dismisses it.
 */
public class ProcessDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_process, container, false);
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.process_text)).setText(getArguments().getString("text"));
        }
        return view;
    }
}
