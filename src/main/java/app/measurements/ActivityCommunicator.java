/*
 * Contract a hosting activity fulfils for its fragments: sharing the selected tree element and
 * item sets, showing messages and notices, opening elements or choosers, refreshing, and saving
 * changes.
 */
package app.measurements;

import java.util.HashSet;
import java.util.LinkedHashSet;

public interface ActivityCommunicator {
    void setSelectedElement(Object element);
    Object getSelectedElement();
    void setSelectedItems(LinkedHashSet items);
    void setTitle2(String title2);
    void showMessage(String msg, String msgTitle, boolean autoDismiss);
    void openElement(String elementName);
    void openChooser(String chooser, String msgTitle, boolean recursive, int requestCode);
    void refresh();
    void showNotice(String msg, String title);
    HashSet getCheckedItems();
    void saveChanges();
}
