/*
 * Lists the screen recordings stored under SysConfig.getScreenRecorderFolder() and handles each
 * row's rename, delete, edit, play and share actions. updateVideoList queries the media store on a
 * BackgroundExecutor, replaces recorderList, then posts runnable to the handler. On the handler's
 * thread, runnable rebuilds the adapter and installs the action listener. The views and
 * videoInfoProvider must be set in onCreateView before the first refresh, which is posted to the
 * RecyclerView. From Android R on, deletes go through a system delete request, and when it closes
 * onActivityResult triggers another full refresh.
 */
package mobi.alriro.myscreenrecorder.activity;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fentalix.mediafilemanage.R;

import utils.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoInfoProvider;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;
import mobi.alriro.myscreenrecorder.widgets.adapters.VideoItemAdapter;

import app.media.ui.RenameDialog;

public class VideosFragment extends Fragment {
    private RecyclerView recyclerView;
    private View noVideoLayout;
    private VideoItemAdapter adapter;
    /**
     * Replaced wholesale by each background query and read by runnable on the handler thread;
     * clickDel removes from it before notifying the adapter.
     */
    private List<VideoItemInfo> recorderList = new ArrayList<>();
    private LinearLayoutManager manager;
    private VideoInfoProvider videoInfoProvider;
    /**
     * Extra key under which clickEdit passes the chosen item to EditVideoActivity as Gson JSON.
     */
    public static final String GALLERY_SELECT_VIDEO_INFO_KEY = "gallery_select_video_info_key";
    public static final String GALLERY_VIDEO_INFO_NUMBER_KEY = "gallery_video_info_number_key";

    /**
     * Created on the first updateVideoList call and reused for every later refresh.
     */
    private BackgroundExecutor disposeTack;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_videos_layout,container,false);

        recyclerView=view.findViewById(R.id.recycler_view);
        noVideoLayout=view.findViewById(R.id.no_video_layout);
        TextView noVideoText= view.findViewById(R.id.no_video_text);
        noVideoText.setTypeface(MyScreenRecorderApplication.TextFont);
        manager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        // The provider must exist before the first refresh runs, because the background task
        // returns early while it is null; posting to the RecyclerView runs that first refresh
        // after the view is returned.
        videoInfoProvider=new VideoInfoProvider(getContext());
        recyclerView.post(this::updateVideoList);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The system delete request has closed: the list is read again, so the row of a request
        // the user cancelled comes back.
        updateVideoList();
    }

    /**
     * Each call re-reads the whole folder and rebuilds the adapter from scratch; it runs at first
     * display and after every system delete request closes.
     */
    public void updateVideoList() {
        if (disposeTack == null) {
            disposeTack = new BackgroundExecutor();
        }
        disposeTack.execute(()->{
            if (videoInfoProvider==null) {
                return;
            }

            String filePath = SysConfig.getScreenRecorderFolder();

            // Example with folder "/s/X/ScreenRecorder": "/s/X/ScreenRecorder/a.mp4" matches on
            // every version, while "/s/X/ScreenRecorder/sub/b.mp4" matches only from R on, because
            // the older selection also rejects any path with a further slash.
            String selection;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                selection = MediaStore.MediaColumns.DATA + " LIKE '" + filePath + "/%'";
            } else {
                selection = MediaStore.MediaColumns.DATA +
                        " LIKE '" + filePath + "/%'" +
                        " AND " + MediaStore.MediaColumns.DATA + " NOT LIKE '" + filePath + "/%/%'";
            }

            List<VideoItemInfo> videos = videoInfoProvider.queryVideos(selection);
            // A null result is treated as an empty folder, so runnable shows the no-video layout
            // instead of failing on size().
            if (videos==null) {
                videos=new ArrayList<>();
            }
            recorderList = videos;

            // Views may only be touched on the handler's thread, so the UI update is posted rather
            // than run here on the executor.
            handler.post(runnable);
        });
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The old adapter is detached and told to refresh before a new one is built over the
            // latest list.
            if (adapter != null) {
                recyclerView.setAdapter(null);
                adapter.refresh();
            }
            // The RecyclerView gets a new adapter whether or not the list is empty; only the
            // empty-state layout toggles.
            if (recorderList.size() == 0) {
                //没有视频
                noVideoLayout.setVisibility(View.VISIBLE);
            } else {
                //有视频
                noVideoLayout.setVisibility(View.GONE);
            }
            adapter = new VideoItemAdapter(getContext(), recorderList, manager);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemActionListener(new VideoItemAdapter.OnItemActionListener() {
                @Override
                public void clickChangeName(VideoItemInfo itemInfo,int pos) {
                    // Selection is cleared with -1 before acting, as in clickDel, clickEdit and
                    // clickShare, but not in clickPlay.
                    adapter.setSelectPos(-1);
                    final RenameDialog operateDialog = new RenameDialog(getContext());
                    operateDialog.show();
                    operateDialog.setTitleText(R.string.dialog_title_change_name, MyScreenRecorderApplication.TextFont);
                    // This local list shadows the field and holds only the clicked item, for the
                    // dialog.
                    List<VideoItemInfo> recorderList = new ArrayList<>();
                    recorderList.add(itemInfo);
                    operateDialog.setupVideo(recorderList,itemInfo);
                    operateDialog.setRightButton(R.string.dialog_ok, MyScreenRecorderApplication.TextFont, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(itemInfo.getPath());
                            final String fullPath = operateDialog.getFullPath();
                            // For fullPath "/x/rec/new.mp4", lastIndexOf("/") is 6 and result is
                            // "new.mp4"; a path with no slash gives -1 and the whole string.
                            int index = fullPath.lastIndexOf("/");
                            final String result = fullPath.substring(index + 1, fullPath.length());
                            // If the rename fails, the method returns with the dialog still open
                            // and the item unchanged.
                            if (!file.renameTo(new File(fullPath))) {
                                return;
                            }
                            itemInfo.setPath(fullPath);
                            itemInfo.setName(result);
                            itemInfo.setDisplayName(result);

                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            // file still holds the old path, so the scan broadcast names the path
                            // before the rename.
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            getContext().sendBroadcast(mediaScanIntent);
                            // The new path is inserted as a fresh video row with the item's
                            // duration and an mp4 MIME type; a failure is only printed, so the
                            // dialog still closes and the row is still redrawn.
                            try {
                                ContentValues v1 = new ContentValues();
                                v1.put(MediaStore.Video.Media.DATA, fullPath);
                                v1.put(MediaStore.Video.Media.DURATION,itemInfo.getDuration());
                                v1.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            operateDialog.dismiss();
                            // Only the renamed position is redrawn; the list is not queried again.
                            adapter.notifyItemChanged(pos);
                        }
                    });
                    operateDialog.setLeftButton(R.string.dialog_cancel, MyScreenRecorderApplication.TextFont, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            operateDialog.dismiss();
                        }
                    });
                }

                @Override
                public void clickDel(VideoItemInfo info) {
                    adapter.setSelectPos(-1);
                    final RenameDialog delDialog = new RenameDialog(getContext());
                    delDialog.show();
                    delDialog.setTitleText(R.string.dialog_title_del_file, MyScreenRecorderApplication.TextFont);
                    delDialog.setRightButton(R.string.dialog_ok, MyScreenRecorderApplication.TextFont, v -> {
                        // When isDeleteBlocked returns true, deleteFlag starts true, no system
                        // request is made and the item is only removed from the list.
                        boolean deleleBlocked = videoInfoProvider.isDeleteBlocked(info);
                        boolean deleteFlag = deleleBlocked;
                        // Fall back to a system delete request
                        if (!deleteFlag) {
                            // True here means the request was launched. It does not mean the
                            // user confirmed: onActivityResult reads the list again.
                            deleteFlag = deleteVideoOnAndroid12(info);
                        }
                        // From R on, a launched request removes the row at once; below R
                        // deleteVideoOnAndroid12 returns false, so the item stays and a failure
                        // toast shows. The adapter is notified in both cases.
                        if (deleteFlag) {
                            recorderList.remove(info);
                        } else {
                            Toast.makeText(getContext(), R.string.dialog_del_fail, Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();
                        delDialog.dismiss();
                    });
                    delDialog.setLeftButton(R.string.dialog_cancel, MyScreenRecorderApplication.TextFont, v -> {
                        delDialog.dismiss();
                    });
                }

                @Override
                public void clickEdit(VideoItemInfo info) {
                    Gson gson = new Gson();
                    Intent intent = new Intent(getActivity(), EditVideoActivity.class);
                    intent.putExtra(GALLERY_SELECT_VIDEO_INFO_KEY, gson.toJson(info));
                    startActivity(intent);
                    adapter.setSelectPos(-1);

                }

                @Override
                public void clickPlay(VideoItemInfo info) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    final File file = new File(info.getPath());
                    try {
                        // The FileProvider authority is the package name; an exception, such as a
                        // file outside the provider's paths or no app to open it, is printed and
                        // nothing opens.
                        final Uri videoURI = FileProvider.getUriForFile(getContext(), getContext().getPackageName(), file);

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(videoURI, "video/*");
                        startActivity(intent);
                        // Reached only when startActivity returns without throwing.
                        TemplateActivity.closeAd = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void clickShare(VideoItemInfo info) {
                    adapter.setSelectPos(-1);
                    final File file = new File(info.getPath());
                    // Unlike clickPlay, this is not wrapped in try, so a FileProvider or
                    // startActivity failure propagates out of the click.
                    final Uri videoURI = FileProvider.getUriForFile(getContext(), getContext().getPackageName(), file);
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    // setFlags replaces all flags with read permission alone, which the receiving
                    // app needs to open the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, videoURI);
                    startActivity(intent);
                }
            });
        }
    };

    /**
     * From R on, finds the row by file path and asks the system to delete it, with request code
     * 0. Returns false only when an exception is caught. Below R or with no context it returns
     * true and does nothing.
     */
    private boolean deleteVideoOnAndroid12(VideoItemInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)  {
            if (getContext()!=null) {
                try {
                    ContentResolver msoc = getContext().getContentResolver();

                    // Matches on the full file path, so only this recording's row is used.
                    Cursor cursor = msoc.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            null, MediaStore.Video.Media.DATA + "=?",
                            new String[]{info.getPath()}, null);
                    // Stays null when no row has this path.
                    Uri deleteUri = null;
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            long id = cursor.getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                            deleteUri = ContentUris.withAppendedId(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                        }
                    } finally {
                        // Closing in finally releases the cursor even when getColumnIndexOrThrow
                        // throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    List<Uri> uriList = new ArrayList<>();
                    uriList.add(deleteUri);
                    PendingIntent deleteRequest =
                            MediaStore.createDeleteRequest(msoc, uriList);
                    // The result comes back to onActivityResult with request code 0, which
                    // re-reads the list whether or not the user approved.
                    startIntentSenderForResult(deleteRequest.getIntentSender(), 0,
                            new Intent(), 0, 0, 0, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        // Below R nothing was attempted, so the file is still there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
