/*
 * Collects the outcome of an export: an overall OK flag, a headline message, and a list of error
 * entries that addMsg appends to while setting the warning flag. getMsg joins the headline and the
 * text of each entry, one per line. exportFile can record where the output was written.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter;

import util.ErrorEntry;

import java.io.File;
import java.util.ArrayList;

public class MesmExportStatus
{
    boolean status=true;
    String msg;
    boolean errorsWarning=false;
    ArrayList<ErrorEntry> errorList;
    File exportFile;


    public MesmExportStatus(boolean status, String msg){
        this.status=status;
        this.msg=msg;
    }
    public void setStatus(boolean state) {
        status=state;
    }

    public boolean isStatusOk() {
        return status;
    }
    public void addMsg(ErrorCode code,String message){
        errorsWarning=true;
        // The list is created only when the first message arrives, so a status without messages
        // keeps it null and getMsg must check for that.
        if(errorList==null){
            errorList=new ArrayList<ErrorEntry>(5);
        }
        errorList.add(new ErrorEntry(code, message));
    }
    public boolean getErrorWarning(){
        return errorsWarning;
    }
    public void setErrorsWarning(boolean state){
        errorsWarning=state;

    }
    public File getExportFile(){
        return exportFile;
    }

    public void setExportFile(File exportFile) {
        this.exportFile = exportFile;
    }

    public String getMsg(){
        StringBuilder sb= new StringBuilder();
        // A null headline is printed as the text "null", because StringBuilder.append writes null
        // that way, and the headline always gets a trailing newline.
        sb.append(msg).append("\n");

        if(errorList!=null){
            for(ErrorEntry ee:errorList){
                sb.append((String) ee.text).append("\n");
            }
        }

        return sb.toString();

    }
}
