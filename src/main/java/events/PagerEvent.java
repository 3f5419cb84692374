package events;

/**
 * Asks the pager to change page; SHOW_ELEMENT opens the page of the selected element.
 */
public class PagerEvent {
    public static final int SHOW_ELEMENT = 1;

    public int type;
}
