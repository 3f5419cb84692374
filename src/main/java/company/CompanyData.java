/*
 * Holds one company record: a name, a user, a location, a Selected flag and a database id. The
 * adapter and the repository read and write it through its public fields and its getters and
 * setters. Equality and hashing cover the four content fields but leave out id, so a saved copy
 * and an unsaved copy with the same contents compare equal.
 */
package company;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

public final class CompanyData {
    public String CompanyName;

    public String User;

    public String Location;

    public int Selected;

    /**
     * The main constructor starts id at -1, and the adapter treats any id of 0 or below as not
     * stored.
     */
    public long id;

    public CompanyData() {
        // The mask 15 sets bits 1, 2, 4 and 8, so every argument is replaced by its default: three
        // empty strings and Selected 0.
        this(null, null, null, 0, 15, null);
    }

    public CompanyData(String CompanyName, String User, String Location, int Selected) {
        this.CompanyName = CompanyName;
        this.User = User;
        this.Location = Location;
        this.Selected = Selected;
        // -1 marks a record that has not been saved yet; existsRecord only runs its query for ids
        // above 0.
        this.id = -1;
    }

    // Only for constructor with default arguments
    public CompanyData(String CompanyName, String User, String Location, int Selected, int defaultsMask, DefaultConstructorMarker constructorMarker) {
        // Each set bit of defaultsMask swaps the matching argument for its default. For example,
        // mask 5 (bits 1 and 4) gives CompanyName "" and Location "", but User and Selected keep
        // the values passed in.
        this((defaultsMask & 1) != 0 ? "" : CompanyName, (defaultsMask & 2) != 0 ? "" : User, (defaultsMask & 4) != 0 ? "" : Location, (defaultsMask & 8) != 0 ? 0 : Selected);
    }


    public final String getCompanyName() {
        return CompanyName;
    }

    public final long getId() {
        return id;
    }

    public final String getLocation() {
        return Location;
    }

    public final int getSelected() {
        return Selected;
    }

    public final String getUser() {
        return User;
    }


    /**
     * Fields compare null-to-null as equal, and id is ignored, which matches hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompanyData)) {
            return false;
        }
        CompanyData other = (CompanyData)obj;
        if (!Intrinsics.areEqual(this.CompanyName, other.CompanyName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.User, other.User)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.Location, other.Location)) {
            return false;
        }
        if (this.Selected != other.Selected) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String name = this.CompanyName;
        // Folds the fields in with the multiplier 31, a null counting as 0. For example, all three
        // strings null and Selected 2 give ((0*31 + 0)*31 + 0)*31 + 2 = 2.
        int combined = 0;
        int result;
        if (name == null) {
            result = 0;
        } else {
            result = name.hashCode();
        }

        result *= 31;
        String value = this.User;
        int hash;
        if (value == null) {
            hash = 0;
        } else {
            hash = value.hashCode();
        }

        combined = (result + hash) * 31;
        value = this.Location;
        if (value != null) {
            hash = value.hashCode();
        } else {
            hash = 0;
        }

        return (combined + hash) * 31 + this.Selected;
    }

    public final void setCompanyName(String value) {
        this.CompanyName = value;
    }

    public final void setId(long value) {
        this.id = value;
    }

    public final void setLocation(String value) {
        this.Location = value;
    }

    public final void setSelected(int value) {
        this.Selected = value;
    }

    public final void setUser(String value) {
        this.User = value;
    }

    @Override
    public String toString() {
        return "CompanyData(CompanyName=" + this.CompanyName + ", User=" + this.User + ", Location=" + this.Location + ", Selected=" + this.Selected + ")";
    }


}
