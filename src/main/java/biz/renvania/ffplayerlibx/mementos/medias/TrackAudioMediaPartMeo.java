/*
 * Memento for an audio track part; unlike the other part mementos, it creates an AudioTrackPart
 * without passing the media path.
 */
package biz.renvania.ffplayerlibx.mementos.medias;

import biz.renvania.ffplayerlibx.medias.base.MediaPart2;

import audio.AudioTrackPart;

public class TrackAudioMediaPartMeo extends MediaPartXMeo {

    private static final long serialVersionUID = 1L;
    @Override
    public MediaPart2 instanceMediaObject() {
        return new AudioTrackPart();
    }
}
