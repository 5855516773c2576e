package image;

/**
 * A still picture read from a file that must exist when the pool first opens it.
 */
public class ImageFileSource extends FrameSource {
}
