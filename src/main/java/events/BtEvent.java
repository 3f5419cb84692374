/*
 * Besides the data slot the event has a type, a command and two public ints; getData, getPayload
 * and getObject all return that same slot, so a receiver must tell from the type or command which
 * setter filled it.
 */
package events;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;

/**
 * Event posted on the EventBus between the screens, the tree and the Bluetooth code. It carries
 * one data slot, whichever setter fills it.
 */
public class BtEvent {
    public int argument1;
    public int position;

    private BtEventType type;
    private BtCommand command;
    private Object data;

    public BtEventType getType() {
        return type;
    }

    public void setType(BtEventType type) {
        this.type = type;
    }

    public BtCommand getCommand() {
        return command;
    }

    public void setCommand(BtCommand command) {
        this.command = command;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getPayload() {
        return data;
    }

    public Object getObject() {
        return data;
    }

    /**
     * Each of these four setters overwrites whatever setData or another setter stored before; the
     * int ids are kept boxed as Integer.
     */
    public void setObjectId(int objectId) {
        this.data = objectId;
    }

    public void setBaseObjectId(int baseObjectId) {
        this.data = baseObjectId;
    }

    public void setBaseObject(BaseObject baseObject) {
        this.data = baseObject;
    }

    public void setGuid(String guid) {
        this.data = guid;
    }
}
