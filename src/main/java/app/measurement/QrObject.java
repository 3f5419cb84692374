/*
 * Describes one QR layout: a structure id, its kind and a list of translator entries. Callers fill
 * the list with addTranslatorObject and may put it into position order with sortTranslatorObjects.
 * The list is returned directly, so anyone holding the object shares and can change it.
 */
package app.measurement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QrObject
{
    public static String label = "A:";

    public int structureObjectId;
    public List<QrTranslatorObject> translatorObjects = new ArrayList<QrTranslatorObject>();
    public QrObjectType qrType;

    public QrObject(int baseObjectId, QrObjectType type)
    {
        structureObjectId = baseObjectId;
        qrType = type;
    }

    public void addTranslatorObject(QrTranslatorObject object)
    {
        translatorObjects.add(object);
    }

    public int getStructureObjectId()
    {
        return structureObjectId;
    }

    public List<QrTranslatorObject> getTranslatorObjects()
    {
        return translatorObjects;
    }

    public void sortTranslatorObjects()
    {
        // Sorting goes through QrTranslatorObject.compareTo, which orders by ascending position;
        // Collections.sort is stable, so entries with equal positions keep insertion order.
        Collections.sort(translatorObjects);
    }

    @Override
    public String toString()
    {
        return "QrObject{" +
                "structureObjectId=" + structureObjectId +
                ", translatorObjects=" + translatorObjects +
                ", qrType=" + qrType +
                '}';
    }
}
