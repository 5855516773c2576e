package biz.renvania.ffplayerlibx.mementos.medias;

/**
 * Saved state of a media part decorator; the decorated part is saved as its child.
 */
public abstract class MediaPartXDecorMeo extends MediaPartXMeo {

    private static final long serialVersionUID = 1L;
}
