package media;

/**
 * A material made from a media file that may come onto the timeline without fading in.
 */
public interface MediaMaterial {

    /**
     * True when the track of a newly added material shows at once instead of fading in.
     */
    boolean isSkipFadeIn();
}
