package mobi.alriro.myscreenrecorder.activity;

import androidx.fragment.app.Fragment;

/**
 * Page of a music list; MusicListAdapter shows its rows.
 */
public class MusicListFragment extends Fragment {

    /**
     * NATIVE lists music found on the device, ASSETS the tracks bundled with the app.
     */
    public enum MusicType {
        NATIVE, ASSETS
    }
}
