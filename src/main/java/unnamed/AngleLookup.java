package unnamed;

public final class AngleLookup
{
  public byte[] table;
  public int offset;
  public int size;

  public AngleLookup(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    this.table = paramArrayOfByte;
    this.offset = paramInt1;
    this.size = paramInt2;
  }
}
