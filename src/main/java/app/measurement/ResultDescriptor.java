/*
 * Holds descriptive strings for a result through accessor pairs. Each pair writes and reads one
 * fixed field, but not always the field with the same name.
 */
package app.measurement;

public class ResultDescriptor 
{
	public String title;
	public String type;
	public String key;
	public String label;
	public String description;  
	public String summary;
	public String hint2;
	public String note;
	public String tag;
	public String comment;
	public String hint;
	
	public ResultDescriptor(){}
	
	/**
	 * getTitle and setTitle both use hint, getKey and setKey use title, getType and setType use
	 * key, getHint and setHint use hint2, and getValue and setValue use label. Reading the public
	 * fields directly therefore gives other values than the getters.
	 */
	public String getTitle() {
		return hint;
	}

	public String getType() {
		return key;
	}

	public String getKey() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getSummary() {
		return summary;
	}

	public String getHint() {
		return hint2;
	}

	public String getValue() {
		return label;
	}

	public void setTitle(String title) {
		this.hint = title;
	}

	public void setType(String type) {
		this.key = type;
	}

	public void setLabel(String label) {
		this.type = label;
	}

	public void setKey(String key) {
		this.title = key;
	}

	public void setDescription(String description) {
		this.description = description;		
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setHint(String hint) {
		this.hint2 = hint;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setValue(String value) {
		this.label = value;
	}
	
	public void setExtra(String value) {
		this.comment = value;
	}	
}
