/*
 * Keeps two static lookup tables of QR layouts keyed by structure id, one for base objects and one
 * for measurement objects. populate builds both as LinkedHashMaps, so iteration follows insertion
 * order, and each getter calls it first when either map is still null. Lookups return the shared
 * QrObject or null for an unknown id. Nothing is copied, so a caller's change to a returned object
 * is seen by every later lookup. Calling populate again replaces both maps with new objects.
 */
package app.measurement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class QrObjectRegistry extends ArrayList
{
    /**
     * Raw map from boxed int structure id to QrObject; it is null until populate runs, and the
     * getters take that null as the signal to build it.
     */
    public static Map baseObjects;
    /**
     * Measurement layouts keyed the same way; id 42 here is the same instance as in baseObjects.
     */
    public static Map measurementObjects;

    /**
     * Builds new maps and fills them from fixed tables with no outside input; a repeat call drops
     * the earlier maps and objects.
     */
    public static void populate()
    {
        baseObjects = new LinkedHashMap();
        measurementObjects = new LinkedHashMap();

        // Base objects
        QrObject object1 = new QrObject(42, QrObjectType.BaseObject);
        // Each entry gives its position in the layout, a referenced id and its kind. Positions are
        // added in ascending order, so sorting leaves the list unchanged.
        object1.addTranslatorObject(new QrTranslatorObject(0, 194, QrType.Parameter));
        object1.addTranslatorObject(new QrTranslatorObject(1, 195, QrType.Parameter));
        object1.addTranslatorObject(new QrTranslatorObject(2, 212, QrType.Parameter));
        object1.addTranslatorObject(new QrTranslatorObject(3, 259, QrType.Parameter));
        object1.addTranslatorObject(new QrTranslatorObject(4, 255, QrType.Parameter));
        object1.addTranslatorObject(new QrTranslatorObject(5, 261, QrType.Parameter));
        object1.addTranslatorObject(new QrTranslatorObject(6, 215, QrType.Parameter));
        // Object 42 is also put into measurementObjects below as the same instance, so an edit
        // made through either lookup shows in both.
        baseObjects.put(object1.getStructureObjectId(), object1);

        // Object 54 repeats object 42's seven entries at positions 0 to 6 and adds positions 7 and
        // 8.
        QrObject object2 = new QrObject(54, QrObjectType.BaseObject);
        object2.addTranslatorObject(new QrTranslatorObject(0, 194, QrType.Parameter));
        object2.addTranslatorObject(new QrTranslatorObject(1, 195, QrType.Parameter));
        object2.addTranslatorObject(new QrTranslatorObject(2, 212, QrType.Parameter));
        object2.addTranslatorObject(new QrTranslatorObject(3, 259, QrType.Parameter));
        object2.addTranslatorObject(new QrTranslatorObject(4, 255, QrType.Parameter));
        object2.addTranslatorObject(new QrTranslatorObject(5, 261, QrType.Parameter));
        object2.addTranslatorObject(new QrTranslatorObject(6, 215, QrType.Parameter));
        object2.addTranslatorObject(new QrTranslatorObject(7, 308, QrType.Parameter));
        object2.addTranslatorObject(new QrTranslatorObject(8, 331, QrType.Parameter));
        baseObjects.put(object2.getStructureObjectId(), object2);

        // Measurement objects
        measurementObjects.put(object1.getStructureObjectId(), object1);

        // Measurement layouts tag their entries as MeasurementResult, MeasurementParameter or
        // MeasurementLimit; the ids are fixed values used as given.
        QrObject object3 = new QrObject(66, QrObjectType.MeasurementObject);
        object3.addTranslatorObject(new QrTranslatorObject(0, 239, QrType.MeasurementResult));

        measurementObjects.put(object3.getStructureObjectId(), object3);

        QrObject object4 = new QrObject(67, QrObjectType.MeasurementObject);
        object4.addTranslatorObject(new QrTranslatorObject(0, 240, QrType.MeasurementResult));
        object4.addTranslatorObject(new QrTranslatorObject(1, 69, QrType.MeasurementParameter));

        measurementObjects.put(object4.getStructureObjectId(), object4);

        QrObject object5 = new QrObject(68, QrObjectType.MeasurementObject);
        object5.addTranslatorObject(new QrTranslatorObject(0, 135, QrType.MeasurementResult));
        object5.addTranslatorObject(new QrTranslatorObject(1, 66, QrType.MeasurementParameter));
        object5.addTranslatorObject(new QrTranslatorObject(2, 40, QrType.MeasurementLimit));
        object5.addTranslatorObject(new QrTranslatorObject(3, 69, QrType.MeasurementParameter));

        measurementObjects.put(object5.getStructureObjectId(), object5);

        QrObject object6 = new QrObject(69, QrObjectType.MeasurementObject);
        object6.addTranslatorObject(new QrTranslatorObject(0, 139, QrType.MeasurementResult));
        // This entry shares position 0 with the one above. Sorting is stable, so the result entry
        // stays first of the pair.
        object6.addTranslatorObject(new QrTranslatorObject(0, 67, QrType.MeasurementParameter));
        object6.addTranslatorObject(new QrTranslatorObject(1, 41, QrType.MeasurementLimit));
        object6.addTranslatorObject(new QrTranslatorObject(2, 69, QrType.MeasurementParameter));

        measurementObjects.put(object6.getStructureObjectId(), object6);

        QrObject object7 = new QrObject(70, QrObjectType.MeasurementObject);
        object7.addTranslatorObject(new QrTranslatorObject(0, 236, QrType.MeasurementResult));
        object7.addTranslatorObject(new QrTranslatorObject(1, 67, QrType.MeasurementParameter));
        object7.addTranslatorObject(new QrTranslatorObject(2, 41, QrType.MeasurementLimit));
        object7.addTranslatorObject(new QrTranslatorObject(3, 69, QrType.MeasurementParameter));

        measurementObjects.put(object7.getStructureObjectId(), object7);

        QrObject object8 = new QrObject(71, QrObjectType.MeasurementObject);
        object8.addTranslatorObject(new QrTranslatorObject(0, 79, QrType.MeasurementResult));
        object8.addTranslatorObject(new QrTranslatorObject(1, 69, QrType.MeasurementParameter));

        measurementObjects.put(object8.getStructureObjectId(), object8);

        // Object 72 holds only result entries, at positions 0 to 3.
        QrObject object9 = new QrObject(72, QrObjectType.MeasurementObject);
        object9.addTranslatorObject(new QrTranslatorObject(0, 1, QrType.MeasurementResult));
        object9.addTranslatorObject(new QrTranslatorObject(1, 2, QrType.MeasurementResult));
        object9.addTranslatorObject(new QrTranslatorObject(2, 3, QrType.MeasurementResult));
        object9.addTranslatorObject(new QrTranslatorObject(3, 4, QrType.MeasurementResult));

        measurementObjects.put(object9.getStructureObjectId(), object9);

        // Object 73 holds six result entries and then four parameter entries; id 117 appears in
        // both roles, at positions 1 and 6.
        QrObject object10 = new QrObject(73, QrObjectType.MeasurementObject);
        object10.addTranslatorObject(new QrTranslatorObject(0, 116, QrType.MeasurementResult));
        object10.addTranslatorObject(new QrTranslatorObject(1, 117, QrType.MeasurementResult));
        object10.addTranslatorObject(new QrTranslatorObject(2, 120, QrType.MeasurementResult));
        object10.addTranslatorObject(new QrTranslatorObject(3, 121, QrType.MeasurementResult));
        object10.addTranslatorObject(new QrTranslatorObject(4, 122, QrType.MeasurementResult));
        object10.addTranslatorObject(new QrTranslatorObject(5, 123, QrType.MeasurementResult));
        object10.addTranslatorObject(new QrTranslatorObject(6, 117, QrType.MeasurementParameter));
        object10.addTranslatorObject(new QrTranslatorObject(7, 77, QrType.MeasurementParameter));
        object10.addTranslatorObject(new QrTranslatorObject(8, 75, QrType.MeasurementParameter));
        object10.addTranslatorObject(new QrTranslatorObject(9, 76, QrType.MeasurementParameter));

        measurementObjects.put(object10.getStructureObjectId(), object10);

        QrObject object11 = new QrObject(74, QrObjectType.MeasurementObject);
        object11.addTranslatorObject(new QrTranslatorObject(0, 150, QrType.MeasurementResult));
        object11.addTranslatorObject(new QrTranslatorObject(1, 42, QrType.MeasurementLimit));
        object11.addTranslatorObject(new QrTranslatorObject(2, 69, QrType.MeasurementParameter));

        measurementObjects.put(object11.getStructureObjectId(), object11);

        QrObject object12 = new QrObject(75, QrObjectType.MeasurementObject);
        object12.addTranslatorObject(new QrTranslatorObject(0, 149, QrType.MeasurementResult));
        object12.addTranslatorObject(new QrTranslatorObject(1, 42, QrType.MeasurementLimit));
        object12.addTranslatorObject(new QrTranslatorObject(2, 69, QrType.MeasurementParameter));

        measurementObjects.put(object12.getStructureObjectId(), object12);

        QrObject object13 = new QrObject(76, QrObjectType.MeasurementObject);
        object13.addTranslatorObject(new QrTranslatorObject(0, 148, QrType.MeasurementResult));
        object13.addTranslatorObject(new QrTranslatorObject(1, 73, QrType.MeasurementParameter));
        object13.addTranslatorObject(new QrTranslatorObject(2, 42, QrType.MeasurementLimit));
        object13.addTranslatorObject(new QrTranslatorObject(3, 69, QrType.MeasurementParameter));

        measurementObjects.put(object13.getStructureObjectId(), object13);

        QrObject object14 = new QrObject(77, QrObjectType.MeasurementObject);
        object14.addTranslatorObject(new QrTranslatorObject(0, 237, QrType.MeasurementResult));
        object14.addTranslatorObject(new QrTranslatorObject(1, 73, QrType.MeasurementParameter));
        object14.addTranslatorObject(new QrTranslatorObject(2, 42, QrType.MeasurementLimit));
        object14.addTranslatorObject(new QrTranslatorObject(3, 69, QrType.MeasurementParameter));

        measurementObjects.put(object14.getStructureObjectId(), object14);

        QrObject object15 = new QrObject(78, QrObjectType.MeasurementObject);
        object15.addTranslatorObject(new QrTranslatorObject(0, 153, QrType.MeasurementResult));
        object15.addTranslatorObject(new QrTranslatorObject(1, 42, QrType.MeasurementLimit));
        object15.addTranslatorObject(new QrTranslatorObject(2, 69, QrType.MeasurementParameter));
        object15.addTranslatorObject(new QrTranslatorObject(3, 225, QrType.MeasurementParameter));

        measurementObjects.put(object15.getStructureObjectId(), object15);

        QrObject object16 = new QrObject(79, QrObjectType.MeasurementObject);
        object16.addTranslatorObject(new QrTranslatorObject(0, 152, QrType.MeasurementResult));

        measurementObjects.put(object16.getStructureObjectId(), object16);

        QrObject object17 = new QrObject(184, QrObjectType.MeasurementObject);
        // The id argument is computed as 256 + 129, so the stored value is 385.
        object17.addTranslatorObject(new QrTranslatorObject(0, (256 + 129), QrType.MeasurementResult));
        object17.addTranslatorObject(new QrTranslatorObject(1, 115, QrType.MeasurementResult));
        object17.addTranslatorObject(new QrTranslatorObject(2, 1, QrType.MeasurementResult));
        object17.addTranslatorObject(new QrTranslatorObject(3, 3, QrType.MeasurementResult));
        object17.addTranslatorObject(new QrTranslatorObject(4, 2, QrType.MeasurementResult));
        object17.addTranslatorObject(new QrTranslatorObject(5, 124, QrType.MeasurementLimit));

        measurementObjects.put(object17.getStructureObjectId(), object17);
    }

    /**
     * Returns the base layout for an id, or null if it is absent. For example, 54 returns its
     * layout, while 66 returns null because 66 is only a measurement object.
     */
    public static QrObject getBaseObject(int key)
    {
        // The check covers either map being null, so populate rebuilds both together.
        if(baseObjects == null || measurementObjects == null)
        {
            populate();
        }

        // The int key boxes to Integer and so matches the ids that populate stored from
        // getStructureObjectId.
        if(!baseObjects.containsKey(key))
        {
            return null;
        }
        else
        {
            return (QrObject) baseObjects.get(key);
        }
    }

    /**
     * Works like getBaseObject but against the measurement map: 42 is found by both getters, 184
     * only by this one.
     */
    public static QrObject getMeasurementObject(int key)
    {
        if(baseObjects == null || measurementObjects == null)
        {
            populate();
        }

        if(!measurementObjects.containsKey(key))
        {
            return null;
        }
        else
        {
            return (QrObject) measurementObjects.get(key);
        }
    }
}
