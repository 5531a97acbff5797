/*
 * Wraps another Source and passes read, timeout and close straight to it, returning whatever count
 * the delegate's read gives, so a subclass overrides only the calls it needs. The constructor
 * rejects a null delegate, and toString puts the subclass name before the delegate's text.
 */
package stream;

import app.strings.StringDecoder;

import java.io.IOException;

/**
 * A {@link Source} which forwards calls to another. Useful for subclassing.
 */
public abstract class ForwardingSource implements Source {
  private final Source delegate;

  public ForwardingSource( Source delegate) {
    if (delegate == null) throw new IllegalArgumentException(StringDecoder.xorToString(new byte[]{}, ""));
    this.delegate = delegate;
  }

  public final Source delegate() {
    return delegate;
  }

  @Override
  public long read(Buffer sink, long byteCount) throws IOException {
    return delegate.read(sink, byteCount);
  }

  @Override
  public Timeout timeout() {
    return delegate.timeout();
  }

  @Override
  public void close() throws IOException {
    delegate.close();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + StringDecoder.xorToString(new byte[]{}, "") + delegate.toString()
            + StringDecoder.xorToString(new byte[]{}, "");
  }
}
