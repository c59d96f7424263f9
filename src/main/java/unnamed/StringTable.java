package unnamed;

public final class StringTable
{
  public static ByteString[] entries;

  // sizes the table of the chosen language; the loader fills it from the text resource
  public static void allocate(int count, int textId1, int textId2, int textId3) {
    // Replaces any earlier table; its entries stay null until the loader fills them.
    entries = new ByteString[count];
  }
}
