package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces;

/**
 * This is generic list class definition.
 * from childhoilds of this class we can
 * created object which must have ID
 *
 * @param <T> Class type
 */
public interface IBaseGenericList<T> {

    /**
     * Implementations look elements up by their integer id, not list position.
     */
    T getById(int Id);
    boolean isInListById(int Id);
}
