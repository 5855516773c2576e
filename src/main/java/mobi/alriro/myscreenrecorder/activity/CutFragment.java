/*
 * Offers two entry points: one button opens the gallery screen so a picked video goes on to the
 * editor, and also loads an interstitial ad if none is ready; the other opens a companion app's
 * home screen when that app is installed, or shows a recommendation dialog otherwise.
 */
package mobi.alriro.myscreenrecorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ads.AdManager;

import com.fentalix.mediafilemanage.VideoManageActivity;

import launcher.AppLauncher;

import mobi.alriro.myscreenrecorder.R;

public class CutFragment extends Fragment {

    private View videoEdit;
    private View promotion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit, container, false);
        videoEdit = view.findViewById(R.id.cut_video);
        promotion = view.findViewById(R.id.promotion);
        videoEdit.setOnClickListener(view1 -> {
            // The gallery screen is given the class to start once a video is picked, and mode 0,
            // the gallery mode that saves the selection and starts that class.
            Intent intent = new Intent(getActivity(), VideoManageActivity.class);
            intent.putExtra("gallery_next_activity", EditVideoActivity.class);
            intent.putExtra("gallery_type_key", 0);
            startActivity(intent);
            // The ad is loaded after the gallery starts so that one can be ready when the editor
            // calls showInterstitial in its onCreate; nothing is loaded when an ad is already
            // ready or there is no AdManager instance.
            AdManager adManager = AdManager.getInstance();
            if (adManager != null && !adManager.isInterstitialReady()) {
                adManager.loadInterstitial(getActivity());
            }
        });
        promotion.setOnClickListener(view1 -> {
            // The installed check and the launch use the same package name; the launch names that
            // package's home activity class explicitly.
            if (AppLauncher.isAppInstalled(getContext(), "mobi.alriro.mymovie")) {
                AppLauncher.launchActivity(getContext(), "mobi.alriro.mymovie", "mobi.alriro.mymovie.activity.HomeActivity");
            } else {
                new RecommendDialog(getContext()).show();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
