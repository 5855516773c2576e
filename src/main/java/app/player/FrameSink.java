package app.player;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Receives frame data.
 */
public interface FrameSink {

    /**
     * Receives a frame as an array of byte buffers.
     */
    void writeFrame(ByteBuffer[] byteBuffers, int index, int size, int bufferFlag);

    /**
     * Receives a frame as a bitmap.
     */
    void drawFrame(Bitmap bitmap);

    /**
     * Update the visual content.
     */
    void update();
}
