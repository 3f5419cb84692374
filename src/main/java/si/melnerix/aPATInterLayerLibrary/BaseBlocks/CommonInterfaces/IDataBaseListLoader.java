package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces;

import android.content.Context;

/**
 * IDatabaseLoader interface for BaseObjects
 * It implements method LoadFromDb which loads simple
 * data object from DB
 */
public interface IDataBaseListLoader {

    /**
     * Reports whether rows from TableName, narrowed by Filter, loaded without error.
     */
    Boolean LoadFromDb(Context context, String dbName, String TableName, String Filter);

}
