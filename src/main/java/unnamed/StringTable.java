package unnamed;

public final class StringTable
{
  public static ByteString[] entries;

  // sizes the table of the chosen language; the loader fills it from the text resource
  public static void setIcon(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    entries = new ByteString[paramInt1];
  }
}
