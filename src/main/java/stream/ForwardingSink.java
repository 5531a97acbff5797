/*
 * Wraps another Sink and passes write, flush, timeout and close straight to it, so a subclass
 * overrides only the calls it wants to change and gets the rest from the delegate. The constructor
 * rejects a null delegate. toString puts the runtime subclass name before the delegate's own text.
 */
package stream;

import app.strings.StringDecoder;

import java.io.IOException;

/**
 * A {@link Sink} which forwards calls to another. Useful for subclassing.
 */
public abstract class ForwardingSink implements Sink {
  private final Sink delegate;

  public ForwardingSink( Sink delegate) {
    if (delegate == null) throw new IllegalArgumentException(StringDecoder.xorToString(new byte[]{}, ""));
    this.delegate = delegate;
  }

  public final Sink delegate() {
    return delegate;
  }

  @Override
  public void write(Buffer source, long byteCount) throws IOException {
    delegate.write(source, byteCount);
  }

  @Override
  public void flush() throws IOException {
    delegate.flush();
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
