package loader;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.material.TextureMaterial;
import app.media.VideoMediaPart;
import audio.AudioMediaPart;
import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import geometry.RectShape;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import project.BaseProject;
import project.DefaultProject;
import util.PreferenceUtil;

/**
 * Builds the editor's project from the hand-off that opened it: the extra
 * "gallery_select_video_info_key" (one VideoItemInfo as JSON, from the Videos tab), or
 * "project_type_key" 5 with the selection saved in preferences "Tag" (from the media picker).
 * Each video or picture becomes a clip on the main track, in the order given.
 */
public class ProjectLoader {
    public static final String SELECT_VIDEO_INFO_KEY = "gallery_select_video_info_key";
    public static final String VIDEO_INFO_NUMBER_KEY = "gallery_video_info_number_key";
    public static final String PROJECT_TYPE_KEY = "project_type_key";
    public static final int PROJECT_TYPE_SELECTION = 5;
    /** How long a picture stays on the timeline, in ms. */
    public static final long IMAGE_DURATION = 3000;

    protected Activity activity;
    protected Intent intent;
    protected BooleanSupplier cancelCheck = () -> false;
    private final List<MediaItemInfo> items = new ArrayList<>();

    /**
     * Reads the hand-off into the list of items; an unknown hand-off leaves it empty.
     */
    public ProjectLoader prepare() {
        items.clear();
        Gson gson = new Gson();
        String json = intent == null ? null : intent.getStringExtra(SELECT_VIDEO_INFO_KEY);
        if (json != null) {
            items.add(gson.fromJson(json, VideoItemInfo.class));
        } else if (intent != null && intent.getIntExtra(PROJECT_TYPE_KEY, 0) == PROJECT_TYPE_SELECTION) {
            int n = PreferenceUtil.getInt(activity, "Tag", VIDEO_INFO_NUMBER_KEY);
            for (int i = 0; i < n; i++) {
                String s = PreferenceUtil.getString(activity, "Tag", SELECT_VIDEO_INFO_KEY + i);
                MediaItemInfo info = s == null ? null : gson.fromJson(s, MediaItemInfo.class);
                if (info != null) {
                    // Videos (type 2) are read again for their duration.
                    items.add(info.getType() == 2 ? gson.fromJson(s, VideoItemInfo.class) : info);
                }
            }
        }
        return this;
    }

    /**
     * The project with one clip per item, or null when there is none or the check cancels the
     * build. Each clip's shape is its media's size (turned with a rotated video), and the project
     * takes the first clip's aspect ratio.
     */
    public BaseProject build() {
        DefaultProject project = new DefaultProject();
        long start = 0;
        for (MediaItemInfo info : items) {
            if (cancelCheck.getAsBoolean()) {
                project.destroy();
                return null;
            }
            TextureMaterial clip = createClip(info);
            if (clip == null) {
                continue;
            }
            long duration = clip.getMediaPart().getEndSourceTime() - clip.getMediaPart().getStartSourceTime();
            GlMediaSource source = clip.getTexturePart().getMediaSource();
            boolean turned = source.getRotation() == 90 || source.getRotation() == 270;
            float w = turned ? source.getHeight() : source.getWidth();
            float h = turned ? source.getWidth() : source.getHeight();
            if (w > 0 && h > 0) {
                clip.setShape(new RectShape(w, h));
            }
            project.getMainTrack().addChild(clip);
            clip.setStartTime(start);
            clip.setEndTime(start + duration);
            if (project.getMainTrack().getChildSize() == 1 && w > 0 && h > 0) {
                project.setAspectRatio(w / h);
            }
            start = clip.getEndTime() + 1;
        }
        if (project.getMainTrack().getChildSize() == 0) {
            project.destroy();
            return null;
        }
        return project;
    }

    /**
     * A TextureMaterial over the item's picture part (a VideoMediaPart, whose media type picks
     * the source: video, or image, gif, webp by the file's extension): a video for its whole
     * length, a picture for IMAGE_DURATION. A video with sound gets it as an AudioMediaPart child
     * of its picture part, which plays it into the mix on each audio time. Null when the file is
     * not there or has no length.
     */
    protected TextureMaterial createClip(MediaItemInfo info) {
        String path = info.getPath();
        if (path == null) {
            return null;
        }
        String lower = path.toLowerCase(Locale.US);
        MediaPath.MediaType type = info.getType() == 2 ? MediaPath.MediaType.VIDEO
                : lower.endsWith(".gif") ? MediaPath.MediaType.GIF
                : lower.endsWith(".webp") ? MediaPath.MediaType.WEBP : MediaPath.MediaType.IMAGE;
        VideoMediaPart part = new VideoMediaPart(new MediaPath(path, type));
        long duration = IMAGE_DURATION;
        if (type == MediaPath.MediaType.VIDEO) {
            duration = part.getMediaSource() == null ? 0 : part.getMediaSource().getSourceTime();
            if (duration <= 0 && info instanceof VideoItemInfo) {
                duration = ((VideoItemInfo) info).getDuration();
            }
        }
        part.setSourceTimes(0, duration);
        if (type == MediaPath.MediaType.VIDEO) {
            AudioMediaPart sound = new AudioMediaPart(new MediaPath(path, type));
            if (sound.getMediaSource() != null && sound.getMediaSource().getSourceTime() > 0) {
                sound.setSourceTimes(0, duration);
                part.addChild(sound);
            } else {
                sound.release();
            }
        }
        TextureMaterial clip = new TextureMaterial();
        clip.setMediaPart(part);
        if (clip.getMediaPart() == null || duration <= 0) {
            part.release();
            return null;
        }
        return clip;
    }
}
