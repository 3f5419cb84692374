/*
 * Read-only list view over an enum constant array, which is kept as passed rather than copied.
 * Membership and index lookups use the constant's ordinal instead of scanning, so a constant
 * counts as present only when entries[ordinal] is that same instance.
 */
package enums;

import kotlin.collections.AbstractList;
import kotlin.collections.ArraysKt;
import kotlin.enums.EnumEntries;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class EnumEntriesList extends AbstractList implements EnumEntries, Serializable {
   public final Enum[] entries;

   public EnumEntriesList(Enum[] entries) {
      super();
      Intrinsics.checkNotNullParameter(entries, "entries");
      this.entries = entries;
   }

   @Override
   public int getSize() {
      return this.entries.length;
   }

   @Override
   public final boolean contains(Object element) {
      // Arguments that are not enums, including null, give false without reaching d.
      return !(element instanceof Enum) ? false : this.d((Enum)element);
   }

   public boolean d(Enum element) {
      Intrinsics.checkNotNullParameter(element, "element");
      return (Enum)ArraysKt.getOrNull(this.entries, element.ordinal()) == element;
   }

   @Override
   public Enum get(int index) {
      // Throws IndexOutOfBoundsException for an index below 0 or at or past the array length.
      AbstractList.Companion.checkElementIndex$kotlin_stdlib(index, this.entries.length);
      return this.entries[index];
   }

   /**
    * Returns the ordinal when entries[ordinal] is this element. For example, a constant with
    * ordinal 2 in a two-entry array gives -1, because getOrNull returns null.
    */
   public int g(Enum element) {
      Intrinsics.checkNotNullParameter(element, "element");
      int ordinal = element.ordinal();
      Enum entry = (Enum)ArraysKt.getOrNull(this.entries, ordinal);
      int index;
      if (entry == element) {
         index = ordinal;
      } else {
         index = -1;
      }

      return index;
   }

   public int h(Enum element) {
      Intrinsics.checkNotNullParameter(element, "element");
      return this.g(element);
   }

   @Override
   public final int indexOf(Object element) {
      return !(element instanceof Enum) ? -1 : this.g((Enum)element);
   }

   @Override
   public final int lastIndexOf(Object element) {
      // Gives the same result as indexOf, since h delegates to g.
      return !(element instanceof Enum) ? -1 : this.h((Enum)element);
   }
}
