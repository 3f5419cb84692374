package events;

/**
 * Command for the navigation drawer; action 1 opens it.
 */
public class DrawerCommandEvent {
    public int action;
}
