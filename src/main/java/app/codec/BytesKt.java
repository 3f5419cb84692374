package app.codec;

import java.util.concurrent.locks.ReentrantLock;

/** Conversions between strings and bytes with a shared charset, and lock creation. */
public abstract class BytesKt {
  public static final byte[] toByteArray(String text) {
    // Both directions use the same charset field, so the two methods stay symmetric.
    byte[] bytes = text.getBytes(kotlin.text.Charsets.UTF_8);
    return bytes;
  }

  public static final ReentrantLock newLock() {
    return new ReentrantLock();
  }

  public static final String toStringFromBytes(byte[] data) {
    return new String(data, kotlin.text.Charsets.UTF_8);
  }
}
