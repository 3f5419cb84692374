/*
 * A mutable data holder for one test record, with public fields and matching getters and setters.
 * Most fields are plain strings stored as given, with no parsing or checks. result and target use
 * the SigmaCodec enums, and getTargetName turns target into its display name through
 * SigmaCodec.targetName.
 */
package sigma;

public class TestRecord {

    public String alias;
    public String label;
    public String rawValue;
    /**
     * TestResult's toString is its numeric code, so printing this field shows 0 to 3.
     */
    public SigmaCodec.TestResult result;
    public String source;
    /**
     * This stays null until setTarget is called, and getTargetName then throws.
     */
    public SigmaCodec.TestTarget target;

    public String tag;
    public String memo;
    /**
     * lowerLimit and limit are separate fields with separate setters; setting one does not change
     * the other.
     */
    public String lowerLimit;

    public String timestamp;
    public String extra;
    public String description;

    public String limit;

    public String kind;
    public String location;

    public String uid;
    public String note;
    public String version;

    public String owner;
    public String comment;
    public String serial;
    public String model;
    public String category;

    public void setLowerLimit(String limit) {
        lowerLimit = limit;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setLimit(String value) {
        limit = value;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * The timestamp is kept as text, and its format is not checked.
     */
    public void setTimestamp(String tst) {
        timestamp = tst;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAlias() {
        return alias;
    }

    public String getLabel() {
        return label;
    }

    public String getRawValue() {
        return rawValue;
    }

    public SigmaCodec.TestResult getResult() {
        return result;
    }

    public String getSource() {
        return source;
    }

    public String getLowerLimit() {
        return lowerLimit;
    }

    public String getDescription() {
        return description;
    }

    public String getLimit() {
        return limit;
    }

    public String getKind() {
        return kind;
    }

    public String getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Derived on each call, not stored. ONSIGMA gives "Sigma", and a null target throws
     * NullPointerException from the switch in targetName.
     */
    public String getTargetName() {
        return SigmaCodec.targetName(target);
    }

    public String getSerial() {
        return serial;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getOwner() {
        return owner;
    }

    public String getCategory() {
        return category;
    }

    public String getNote() {
        return note;
    }

    public String getTag() {
        return tag;
    }

    public String getComment() {
        return comment;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The raw value is kept as given and is not parsed.
     */
    public void setRawValue(String rawValue) {
        this.rawValue = rawValue;
    }

    public void setTarget(SigmaCodec.TestTarget target) {
        this.target = target;
    }

    public void setResult(SigmaCodec.TestResult result) {
        this.result = result;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
