package items;

import java.util.List;

import ua.e_2;
import ua.f_2;

public abstract class AbstractIdentifiableProcessor implements e_2 {
   @Override
   public List b(List identifiables) {
      int size = identifiables.size();

      for(int i = 0; i < size; ++i) {
         Object item = identifiables.get(i);
         assignIdIfMissing((f_2)item);
      }

      // Returns the same list, with its items updated in place.
      return identifiables;
   }

   /**
    * Only items whose c() is still -1 get an id from a(); items that already have one keep it.
    */
   public f_2 assignIdIfMissing(f_2 identifiable) {
      // -1 marks an item that has no id yet
      if (identifiable.c() == -1L) {
         long newId = a(identifiable);
         identifiable.g(newId);
      }

      return identifiable;
   }
}
