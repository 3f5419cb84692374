/*
 * Encodes bytes as Base64 text. The main loop turns each full 3-byte group into four alphabet
 * characters. A tail of one or two bytes is then written with two or one '=' pad. encode$default
 * swaps in the standard alphabet when bit 0 of its mask is set.
 */
package app.codec;

public abstract class Base642 {

  public static final byte[] standardMap = okio.ByteString.Companion.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").internalArray$okio();

  public static final byte[] urlSafeMap = okio.ByteString.Companion.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_").internalArray$okio();

  // Encodes the bytes as Base64 with the given 64-character alphabet, padding with '='.
  public static final String encode(byte[] data, byte[] map) {
    // Output length rounds up to whole 4-character groups: 5 input bytes give (5+2)/3*4 = 8.
    byte[] dst = new byte[(((data.length + 2) / 3) * 4)];
    int len = data.length;
    // stop marks the end of the last full 3-byte group; for 5 bytes it is 3, leaving 2 tail bytes.
    int stop = len - (len % 3);
    int i = 0;
    int di = 0;
    while (i < stop) {
      int si = i + 1;
      byte b0 = data[i];
      int si2 = si + 1;
      byte b1 = data[si];
      int si3 = si2 + 1;
      byte b2 = data[si2];
      // Masking with 255 drops sign extension so the shifts see 0..255.
      int b02 = b0 & 255;
      dst[di] = (byte) map[b02 >> 2];
      int b12 = b1 & 255;
      dst[di + 1] = (byte) map[(b12 >> 4) | ((b0 & 3) << 4)];
      dst[di + 2] = (byte) map[(((b2 & 255) >> 6) | ((b1 & 15) << 2))];
      dst[di + 3] = (byte) map[(b2 & 63)];
      di += 4;
      i = si3;
    }
    int i2 = data.length - stop;
    if (i2 == 1) {
      byte b03 = data[i];
      int b4 = b03 & 255;
      dst[di] = (byte) map[b4 >> 2];
      dst[di + 1] = (byte) map[(b4 << 4) & 63];
      int di2 = di + 2;
      dst[di2] = (byte) 61;
      dst[di2 + 1] = (byte) 61;
    } else if (i2 == 2) {
      int si4 = i + 1;
      byte b04 = data[i];
      byte b13 = data[si4];
      int b05 = b04 & 255;
      dst[di] = (byte) map[b05 >> 2];
      int b14 = b13 & 255;
      dst[di + 1] = (byte) map[(b14 >> 4) | ((b04 & 3) << 4)];
      dst[di + 2] = (byte) map[(b14 << 2) & 63];
      dst[di + 3] = (byte) 61;
    }
    return BytesKt.toStringFromBytes(dst);
  }

  public static String encode$default(byte[] data, byte[] map, int i, Object obj) {
    if ((i & 1) != 0) {
      map = standardMap;
    }
    return encode(data, map);
  }
}
