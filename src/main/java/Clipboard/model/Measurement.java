/*
 * Holds one stored measurement record: a numeric id plus three text fields, a guid, XML content
 * and instrument XML, which the ObjectBox store persists through MeasurementCursor and
 * MeasurementEntityInfo. Equality and hashing cover all four fields, so two records with the same
 * id but different text are unequal. Only id and instrumentXml have setters, so guid and
 * xmlContetnt can only be set through a constructor.
 */
package Clipboard.model;

import io.objectbox.annotation.Entity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

@Entity
public final class Measurement {
    private String guid;
    private long id;
    private String instrumentXml;
    private String xmlContetnt;

    public final String getGuid() {
        return this.guid;
    }

    public final long getId() {
        return this.id;
    }

    public final String getInstrumentXml() {
        return this.instrumentXml;
    }

    public final String getXmlContetnt() {
        return this.xmlContetnt;
    }

    public final void setId(long value) {
        this.id = value;
    }

    public final void setInstrumentXml(String value) {
        this.instrumentXml = value;
    }

    public Measurement(long id, String guid, String xmlContetnt, String instrumentXml) {
        this.id = id;
        this.guid = guid;
        this.xmlContetnt = xmlContetnt;
        this.instrumentXml = instrumentXml;
    }

    // Each bit set in the mask replaces the matching argument with its default value
    public Measurement(long id, String guid, String xmlContetnt, String instrumentXml, int mask, DefaultConstructorMarker marker) {
        // Example: mask 6 (bits 2 and 4) keeps the given id and instrumentXml but sets guid and
        // xmlContetnt to empty strings. The marker argument is never read.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? "" : guid, (mask & 4) != 0 ? "" : xmlContetnt, (mask & 8) != 0 ? "" : instrumentXml);
    }

    public Measurement() {
        // Mask 15 sets all four bits, so every argument passed here is ignored. The record starts
        // with id 0 and three empty strings rather than nulls.
        this(0, null, null, null, 15, null);
    }

    @Override
    public String toString() {
        return "Measurement(id=" + this.id + ", guid=" + this.guid + ", xmlContetnt=" + this.xmlContetnt + ", instrumentXml=" + this.instrumentXml + ")";
    }

    @Override
    public int hashCode() {
        // Combines the four fields in order with multiplier 31, and Objects.hashCode turns a null
        // string into 0. This uses the same fields as equals.
        int hash = Long.hashCode(this.id);
        int result = (hash * 31 + Objects.hashCode(this.guid)) * 31;
        hash = Objects.hashCode(this.xmlContetnt);
        return (result + hash) * 31 + Objects.hashCode(this.instrumentXml);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Measurement) {
                Measurement measurement = (Measurement)other;
                if (this.id == measurement.id && Intrinsics.areEqual(this.guid, measurement.guid) && Intrinsics.areEqual(this.xmlContetnt, measurement.xmlContetnt) && Intrinsics.areEqual(this.instrumentXml, measurement.instrumentXml)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
