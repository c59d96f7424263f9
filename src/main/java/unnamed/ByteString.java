package unnamed;

public final class ByteString
{
  public byte[] data;

  public ByteString()
  {
  }

  public ByteString(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    this.data = new byte[paramInt2 + 1];
    System.arraycopy(paramArrayOfByte, paramInt1, this.data, 0, paramInt2);
  }

  public ByteString(byte[] paramArrayOfByte) {
    int i = 0;
    for (int j = 0; j < paramArrayOfByte.length; j++) {
      if (paramArrayOfByte[j] == 0)
        break;
      i++;
    }
    this.data = new byte[i + 1];
    System.arraycopy(paramArrayOfByte, 0, this.data, 0, i);
  }

  public ByteString(String paramString) {
    byte[] arrayOfByte;
    this.data = new byte[(arrayOfByte = paramString.getBytes()).length + 1];
    System.arraycopy(arrayOfByte, 0, this.data, 0, arrayOfByte.length);
  }

  public final void append(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
    int i;
    if ((i = indexOf(paramArrayOfByte2, 0)) != -1) {
      byte[] arrayOfByte = new byte[this.data.length - paramArrayOfByte2.length + paramArrayOfByte1.length];
      System.arraycopy(this.data, 0, arrayOfByte, 0, i);
      System.arraycopy(paramArrayOfByte1, 0, arrayOfByte, i, paramArrayOfByte1.length);
      System.arraycopy(this.data, i + paramArrayOfByte2.length, arrayOfByte, i + paramArrayOfByte1.length, arrayOfByte.length - (i + paramArrayOfByte1.length));
      this.data = arrayOfByte;
    }
  }

  public final int indexOf(byte[] paramArrayOfByte, int paramInt) {
    int i = 0;
    int j;
    for (j = paramInt; j < this.data.length; j++)
      if (this.data[j] == paramArrayOfByte[i]) {
        if (++i >= paramArrayOfByte.length)
          break;
      }
      else {
        j -= i;
        i = 0;
      }

    if (j >= this.data.length) {
      return -1;
    }
    return j - (paramArrayOfByte.length - 1);
  }

  public final void remove(int paramInt1, int paramInt2) {
    byte[] arrayOfByte = new byte[this.data.length - (paramInt2 - paramInt1)];
    System.arraycopy(this.data, 0, arrayOfByte, 0, paramInt1);
    System.arraycopy(this.data, paramInt2, arrayOfByte, paramInt1, this.data.length - paramInt2);
    this.data = arrayOfByte;
  }

  public final String toString() {
    return toText(this.data);
  }

  private static String toText(byte[] paramArrayOfByte) {
    int i = 0;
    for (i = 0; i < paramArrayOfByte.length; i++) {
      if (paramArrayOfByte[i] == 0)
        break;
    }
    char[] arrayOfChar = new char[i];
    for (int j = 0; j < arrayOfChar.length; j++)
      arrayOfChar[j] = (char)paramArrayOfByte[j];
    String str;
    return str = new String(arrayOfChar);
  }
}
