package mobi.alriro.animtext.mementos;

/**
 * The animation effect of a text, as saved.
 */
public enum AnimTextType {
    DEFAULT, FADER, FALL, HOR_TRAN, VER_TRAN, JUMP, LEFT_ENTRY, POPUP, REVEAL, SHAKE, SKEW, ZOOM, CAMERA_3D, COLOR
}
