/*
 * Non-cancelable dialog shown for one saved video, with a delayed thumbnail and buttons to finish,
 * open, share, delete and edit it. setPath must be called before the dialog is first shown, since
 * onCreate builds the video info from it. The thumbnail loads one second after each start through
 * the handler, and stop clears pending loads, recycles the image and calls the listener's onQuit.
 * The delete button reuses RenameDialog as a confirmation box.
 */
package app.media.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;

import mobi.alriro.animtext.R;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.myscreenrecorder.activity.EditVideoActivity;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

import thumbnail.ThumbnailUtil;
import image.ImageRecycler;

public class VideoOptionsDialog extends Dialog {
    private VideoOptionsDialog.VideoOptionsListener listener;
    private Handler handler = new Handler();
    private VideoItemInfo videoInfo;
    private ImageView thumbnail;
    /**
     * Video file path from setPath, read by thumbnail loading, sharing and deleting, and through
     * videoInfo by opening and editing.
     */
    String path;


    public VideoOptionsDialog(Context context) {
        super(context, R.style.dialog);
    }

    public void setListener(VideoOptionsDialog.VideoOptionsListener listener) {
        this.listener = listener;
    }

    public void setPath(String path) {
        this.path = path;
    }

    private void openVideo() {
        Intent intent=new Intent("android.intent.action.VIEW");
        if(videoInfo!=null) {
            try {
                File file=new File(videoInfo.getPath());
                // The provider authority is the app's package name; getUriForFile throws if the
                // file lies outside the provider's configured paths, and that lands in the catch.
                Uri contentUri= FileProvider.getUriForFile(getContext(),getContext().getPackageName(),file);
                // Lets the chosen viewer read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri,"video/*");
                getContext().startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    private void initVideo() {
        videoInfo=new VideoItemInfo();
        videoInfo.setVideo(true);
        videoInfo.setPath(path);
        //延迟一秒获取缩略图
        handler.postDelayed(() -> loadThumbnail(), 1000);

    }
    private void loadThumbnail() {
        try {
            Bitmap thumbnailBitmap = ThumbnailUtil.createThumbnail(path, 400, 400);
            thumbnail.setImageBitmap(thumbnailBitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Dismissing triggers onStop, which also calls onQuit.
     */
    private void onConfirmClicked(View view) {
        if (this.listener != null) {
            this.listener.onFinish();
        }

        this.dismiss();
    }

    private void shareVideo(View view) {
        try {
            File file = new File(this.path);
            Uri contentUri = FileProvider.getUriForFile(this.getContext(), this.getContext().getPackageName(), file);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("video/*");
            // setFlags replaces any other flags with only the read grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("android.intent.extra.STREAM", contentUri);
            this.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showRenameDialog(View view) {
        final RenameDialog renameDialog = new RenameDialog(this.getContext());
        // Shown before the setters because RenameDialog binds its views in onCreate, which show
        // triggers.
        renameDialog.show();
        // The box is titled with the delete string, and its name field stays empty because
        // setupVideo is not called here.
        renameDialog.setTitleText(R.string.delete, MyScreenRecorderApplication.TextFont);
        renameDialog.setRightButton(R.string.ok, MyScreenRecorderApplication.TextFont, new android.view.View.OnClickListener() {
            public void onClick(View view) {
                // With a null path the tap does nothing and both dialogs stay open.
                if (VideoOptionsDialog.this.path != null) {
                    File closeVideo = new File(VideoOptionsDialog.this.path);
                    if (closeVideo.exists()){
                        // The delete result is ignored; the scan broadcast below goes out either
                        // way so the media index can drop the file.
                        closeVideo.delete();

                    }
                    Intent videoIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    videoIntent.setData(Uri.fromFile(closeVideo));
                    VideoOptionsDialog.this.getContext().sendBroadcast(videoIntent);
                    renameDialog.dismiss();
                    // Dismissing this dialog runs onStop, which calls onQuit.
                    VideoOptionsDialog.this.dismiss();
                }

            }
        });
        renameDialog.setLeftButton(com.fentalix.mediafilemanage.R.string.dialog_cancel, MyScreenRecorderApplication.TextFont, new android.view.View.OnClickListener() {
            public void onClick(View view) {
                renameDialog.dismiss();
            }
        });
    }

    private void openEditor(View view) {
        Gson gson=new Gson();
        // videoInfo holds only the video flag and path set in initVideo.
        String str=gson.toJson(videoInfo);
        Intent intent=new Intent(getContext(), EditVideoActivity.class);
        intent.putExtra("gallery_select_video_info_key",str);
        getContext().startActivity(intent);
        this.dismiss();
    }

    private void onOpenClicked(View view) {
        this.openVideo();
    }

    private void applyFont(int viewId) {
        TextView textView = this.findViewById(viewId);
        textView.setTypeface(MyScreenRecorderApplication.TextFont);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_options);
        this.findViewById(R.id.finish).setOnClickListener(v->this.onConfirmClicked(v));
        // The back key and outside taps do not close it; only the buttons do.
        this.setCancelable(false);
        thumbnail=findViewById(R.id.video_thumb);
        this.applyFont(R.id.finish_text);
        this.applyFont(R.id.open_text);
        this.applyFont(R.id.video_edit_text);
        this.applyFont(R.id.delete_text);
        this.findViewById(R.id.video_share).setOnClickListener(v->this.shareVideo(v));
        this.findViewById(R.id.delete).setOnClickListener(v -> this.showRenameDialog(v));
        this.findViewById(R.id.video_edit).setOnClickListener(v -> this.openEditor(v));
        this.findViewById(R.id.open).setOnClickListener(v -> this.onOpenClicked(v));
        // Runs after the thumbnail view is found, since the delayed load draws into it.
        initVideo();
    }

    protected void onStart() {
        super.onStart();
        // onStart follows onCreate when the dialog is shown, so this drops the load queued by
        // initVideo and leaves one pending.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> loadThumbnail(), 1000);
    }

    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
        // Called without a null check, so a listener must be set before the dialog stops.
        this.listener.onQuit();
        // The next onStart queues a fresh thumbnail load.
        ImageRecycler.recycle(thumbnail);
    }

    public interface VideoOptionsListener {
        void onFinish();

        void onQuit();
    }
}
