/*
 * Holds text as a byte array with one extra trailing zero byte; it can be built from a byte slice,
 * a zero-terminated buffer or a String, and it supports search, replacing the first match and
 * removing a range. toString stops at the first zero byte, so the terminator keeps the conversion
 * bounded.
 */
package unnamed;

public final class ByteString
{
  public byte[] data;

  public ByteString()
  {
  }

  public ByteString(byte[] source, int offset, int length)
  {
    this.data = new byte[length + 1];
    System.arraycopy(source, offset, this.data, 0, length);
  }

  /**
   * Copies bytes up to the first zero, or all of them when there is none, so the buffer
   * {65,66,0,67} yields data {65,66,0}.
   */
  public ByteString(byte[] text) {
    int length = 0;
    for (int j = 0; j < text.length; j++) {
      if (text[j] == 0)
        break;
      length++;
    }
    this.data = new byte[length + 1];
    System.arraycopy(text, 0, this.data, 0, length);
  }

  public ByteString(String text) {
    byte[] bytes = text.getBytes();
    this.data = new byte[bytes.length + 1];
    System.arraycopy(bytes, 0, this.data, 0, bytes.length);
  }

  /**
   * Replaces only the first occurrence of marker with value, and does nothing when marker is
   * absent.
   */
  public final void append(byte[] value, byte[] marker) {
    int i;
    if ((i = indexOf(marker, 0)) != -1) {
      byte[] result = new byte[this.data.length - marker.length + value.length];
      System.arraycopy(this.data, 0, result, 0, i);
      System.arraycopy(value, 0, result, i, value.length);
      System.arraycopy(this.data, i + marker.length, result, i + value.length, result.length - (i + value.length));
      this.data = result;
    }
  }

  /**
   * On a mismatch j steps back by the matched count, so the scan retries from the next start
   * position. The result is the last matched index minus the pattern length plus one, or -1 when
   * the scan runs past the end.
   */
  public final int indexOf(byte[] pattern, int start) {
    int i = 0;
    int j;
    for (j = start; j < this.data.length; j++)
      if (this.data[j] == pattern[i]) {
        if (++i >= pattern.length)
          break;
      }
      else {
        j -= i;
        i = 0;
      }

    if (j >= this.data.length) {
      return -1;
    }
    return j - (pattern.length - 1);
  }

  public final void remove(int start, int end) {
    byte[] result = new byte[this.data.length - (end - start)];
    System.arraycopy(this.data, 0, result, 0, start);
    System.arraycopy(this.data, end, result, start, this.data.length - end);
    this.data = result;
  }

  public final String toString() {
    return toText(this.data);
  }

  private static String toText(byte[] text) {
    int i = 0;
    for (i = 0; i < text.length; i++) {
      if (text[i] == 0)
        break;
    }
    char[] chars = new char[i];
    for (int j = 0; j < chars.length; j++)
      chars[j] = (char)text[j];
    return new String(chars);
  }
}
