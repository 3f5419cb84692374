/*
 * Records one save failure: the class name, the parent's name and id, a SavableErrorEnum kind and
 * a free-text note. All are set only in the constructor and read back through getters.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.Errors;

public class SavableError {
    private String _className;
    private String _note;
    private SavableErrorEnum _savError;
    private int _parrentId;
    private String _parrent;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public SavableError(String className, String parrentName, int parrentId, SavableErrorEnum error, String note) {
        _className = className;
        _savError = error;
        _note = note;
        _parrent = parrentName;
        _parrentId = parrentId;
    }
    public SavableErrorEnum getSavableError(){
        return _savError;
    }
    public String getParrent(){return _parrent;}
    public int getParrentId(){return _parrentId;}

    public String getNote(){
        return  _note;
    }
    public String getClassName(){
        return _className;
    }


}
