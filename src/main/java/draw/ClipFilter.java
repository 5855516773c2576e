/*
 * Declares a drawing surface that can be cleared to a colour, have frames and filters drawn on it
 * with optional DrawOptions, draw a transition between two frames through a filter, report its
 * size and be destroyed.
 */
package draw;

/**
 * A canvas that frames, filters and transitions are drawn onto.
 */
public interface ClipFilter {

    void clear(float red, float green, float blue, float alpha);

    void drawFrame(FrameSource frameSource);

    void drawFrame(FrameSource frameSource, DrawOptions drawOptions);

    void drawFilter(FilterSource filterSource);

    void drawFilter(FilterSource filterSource, DrawOptions drawOptions);

    void drawTransition(FrameSource frameSource1, FrameSource frameSource2, FilterSource filterSource);

    void destroy();

    float getAspectRatio();

    int getWidth();

    int getHeight();
}
