/*
 * Holds one TableExportedLanguages row as public fields, which ExportedLanguagesAdapter reads and
 * writes.
 */
package app.localization;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class ExportedLanguageModel extends BaseModel {
    public Integer id;
    public String name;
    public String caption;
    public String description;
    public String code;
    public String notes;
}
