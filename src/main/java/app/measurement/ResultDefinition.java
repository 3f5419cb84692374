/*
 * Mutable bean of string attributes that describe a result: identity (id, group, source), display
 * text (display name, label, tag, note, hint, comment, description), a format and unit, and a
 * default value with low and high limits. Every value, numbers included, is kept as a String
 * exactly as set; nothing is parsed or checked.
 */
package app.measurement;

public class ResultDefinition
{
	public String id;
	public String group;
	public String source;
	public String displayName;
	public String tag;
	public String unit;
	public String note;
	public String description;
	public String format;
	public String  label;
	public String comment;
	/**
	 * The default and both limits stay null until they are set, so readers must treat null as not
	 * given.
	 */
	public String defaultValue=null;
	public String lowLimit=null;
	public String hint;
	public String highLimit=null;
	public ResultDefinition(){}
	
	public void setGroup(String group) {
		this.group = group;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getHighLimit() {
		return highLimit;
	}
	public String getLabel() {
		return label;
	}
	public String getTag() {
		return tag;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public String getLowLimit() {
		return lowLimit;
	}
	public String getHint() {
		return hint;
	}
	public String getFormat() {
		return format;
	}
	public String getUnit() {
		return unit;
	}
	public  String getId() {
		return id;
	}
	public String getComment() {
		return comment;
	}
	
	public String getNote() {
			return note;
	}
	public String getGroup() {
		return group;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setHighLimit(String highLimit) {
		this.highLimit = highLimit;
	}
	public void setLabel(String label) {
		this.label = label;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public void setLowLimit(String lowLimit) {
		this.lowLimit = lowLimit;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * description and source have setters but no getters here; they can be read only through the
	 * public fields.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	public void setSource(String source) {
		this.source = source;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	
	public void setNote(String note) {
		this.note = note;
	}	 
	
	 
	
	}
