/*
 * A video source that decodes nothing: it reports itself prepared as soon as a source is set and
 * returns each requested play time as the frame time.
 */
package app.media.pool;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

public class PlaceholderSource extends DecodingVideoSource {
    protected PlaceholderSource(int w,int h){
        super(w,h);
    }

    @Override
    protected void onSourceChanged(MediaPath mediaPath){
        setPrepared(true);
    }

    @Override
    protected synchronized long computeFrameTime(PlayOptions playOptions){
        return playOptions.getPlayTime();
    }

    @Override
    protected synchronized long computeFrameTimeLoose(PlayOptions playOptions){
        return playOptions.getPlayTime();
    }
}
