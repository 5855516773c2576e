/*
 * Declares a byte sink that is also a writable NIO channel, whose write methods return the sink so
 * calls can be chained.
 */
package okio;

import java.nio.channels.WritableByteChannel;

public interface d_2 extends Sink, WritableByteChannel {
  Buffer z();

  d_2 D(String string);

  d_2 write(byte[] source);

  d_2 write(byte[] source, int offset, int byteCount);

  d_2 P(ByteString byteString);

  d_2 J(long v);

  d_2 N(long v);

  d_2 writeByte(int b);

  d_2 writeShort(int s);

  d_2 writeInt(int i);

  @Override void flush();
}
