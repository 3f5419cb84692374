package app.localization;

import table.TableModel;

/**
 * Row of `TableExportedLanguages`. Name and Code must be non-null when saved.
 */
public class ExportedLanguageModel extends TableModel {
    public Integer id;
    public String name;
    public String caption;
    public String description;
    public String code;
    public String notes;
}
