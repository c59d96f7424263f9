/*
 * Holds a byte array with an offset and a size, set once at construction.
 */
package unnamed;

public final class AngleLookup
{
  public byte[] table;
  public int offset;
  public int size;

  public AngleLookup(byte[] table, int offset, int size)
  {
    this.table = table;
    this.offset = offset;
    this.size = size;
  }
}
