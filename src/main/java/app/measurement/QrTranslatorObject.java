/*
 * One entry in a QR layout, holding its position, a referenced id and its kind. Entries compare by
 * position, so a list of them sorts into layout order.
 */
package app.measurement;

public class QrTranslatorObject implements Comparable
{
    public int position;
    public QrType type;
    public int baseObjectId;

    /**
     * The arguments come in the order position, id, kind, and each is stored through its setter.
     */
    public QrTranslatorObject(int qRposition, int baseObjectId, QrType type)
    {
        setPosition(qRposition);
        setBaseObjectId(baseObjectId);
        setType(type);
    }

    public int getBaseObjectId()
    {
        return baseObjectId;
    }

    public QrType getType()
    {
        return type;
    }

    /**
     * Compares positions only, so entries with equal positions give 0 whatever their id or kind;
     * for example, 3 against 1 returns 1. A non-QrTranslatorObject argument fails the cast with
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o)
    {
        QrTranslatorObject translatorObject = (QrTranslatorObject) o;

        if (this.getPosition() > translatorObject.getPosition())
        {
            return 1;
        }
        else if (this.getPosition() < translatorObject.getPosition())
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }

    public int getPosition()
    {
        return position;
    }

    public void setBaseObjectId(int baseObjectId)
    {
        this.baseObjectId = baseObjectId;
    }

    public void setType(QrType type)
    {
        this.type = type;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    @Override
    public String toString()
    {
        return "QrTranslatorObject{" +
                "qRpossition=" + position +
                ", QrType=" + type +
                ", baseObjectId=" + baseObjectId +
                '}';
    }
}
