package events;

/**
 * Posted on the EventBus when a longer operation starts or finishes. Type 2 comes from tree item
 * clicks; other types make the pager show a small progress dialog while the operation runs.
 */
public class BusMessage {
    public int type;

    private boolean starting;

    /**
     * @return true when the operation is starting, false when it has finished
     */
    public boolean isStarting() {
        return starting;
    }

    public void setEnabled(boolean starting) {
        this.starting = starting;
    }

    public void setActive(boolean starting) {
        setEnabled(starting);
    }

    @Override
    public String toString() {
        return "BusMessage{type=" + type + ", starting=" + starting + "}";
    }
}
