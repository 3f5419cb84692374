package enums;

import sd.l_2;

public abstract class EnumEntriesKt {
   /**
    * Wraps the given array without copying it; later writes to the array show through the list.
    */
   public static final EnumEntries enumEntries(Enum[] entries) {
      l_2.f(entries, "entries");
      return new EnumEntriesList(entries);
   }
}
