package items;

import java.util.List;

import com.mikepenz.fastadapter.IIdDistributor;
import com.mikepenz.fastadapter.IIdentifyable;

public abstract class AbstractIdentifiableProcessor implements IIdDistributor {
   @Override
   public List checkIds(List identifiables) {
      int size = identifiables.size();

      for(int i = 0; i < size; ++i) {
         Object item = identifiables.get(i);
         checkId((IIdentifyable)item);
      }

      // Returns the same list, with its items updated in place.
      return identifiables;
   }

   @Override
   public IIdentifyable[] checkIds(IIdentifyable... identifiables) {
      for(int i = 0; i < identifiables.length; ++i) {
         checkId(identifiables[i]);
      }

      return identifiables;
   }

   /**
    * Only items whose getIdentifier() is still -1 get an id from nextId(); items that already have one keep it.
    */
   public IIdentifyable checkId(IIdentifyable identifiable) {
      // -1 marks an item that has no id yet
      if (identifiable.getIdentifier() == -1L) {
         long newId = nextId(identifiable);
         identifiable.setIdentifier(newId);
      }

      return identifiable;
   }
}
