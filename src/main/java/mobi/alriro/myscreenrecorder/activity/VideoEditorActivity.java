package mobi.alriro.myscreenrecorder.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.myscreenrecorder.view.VideoPlayView;

/**
 * The older engine's editor, as far as its callers reach it: the screen ShareActivity returns to,
 * showing the shared project (ShareActivity.videoProject) in a VideoPlayView.
 */
public class VideoEditorActivity extends FragmentActivityTemplate {

    private VideoPlayView playView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        playView = new VideoPlayView(this, null);
        root.addView(playView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        if (ShareActivity.videoProject != null)
            playView.setVideoProject(ShareActivity.videoProject);
    }

    public VideoPlayView getPlayView() {
        return playView;
    }
}
