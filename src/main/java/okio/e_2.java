/*
 * Declares a byte source that is also a readable NIO channel. Many of its read methods, such as
 * readByte, readShort, readInt and readFully, are declared to throw EOFException, which signals
 * that too few bytes remained to complete the read.
 */
package okio;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

public interface e_2 extends Source, ReadableByteChannel {
  Buffer z();

  Buffer B();

  boolean M();

  long R() throws EOFException;

  String F() throws EOFException;

  byte readByte() throws EOFException;

  short readShort() throws EOFException;

  int readInt() throws EOFException;

  short H() throws EOFException;

  int O() throws EOFException;

  String C(long byteCount) throws EOFException;

  void I(long byteCount) throws EOFException;

  ByteString L(long byteCount) throws EOFException;

  long K(byte b);

  byte[] G(long count) throws EOFException;

  long Q(Sink sink);

  void readFully(byte[] sink) throws EOFException;

  InputStream S();

  void skip(long byteCount);
}
