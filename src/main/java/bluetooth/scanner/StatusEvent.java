/*
 * Carries a numeric kind and optional text between the scan dialog and its background task.
 */
package bluetooth.scanner;

// type 1: cancel request, 2: status message, 3: error
public class StatusEvent {
    public int type;
    public String message;


    public StatusEvent(int type){
        this.type = type;
    }

    public StatusEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }
}
