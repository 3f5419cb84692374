package app.tree;

import si.melnerix.apat.R;

/**
 * Structure object types by base object id, with the icon shown for each. Empty is used when an
 * object's base id matches no type.
 */
public enum BaseObjectType {
    Empty(-1, R.drawable.element_unknown),
    Root(0, R.drawable.element_root),
    Appliance(35, R.drawable.ic_appliance_42),
    Project(36, R.drawable.element_project),
    Location(37, R.drawable.element_location),
    DeltaAppliance(42, R.drawable.ic_appliance_42),
    SigmaAppliance(54, R.drawable.ic_appliance54);

    private final int id;
    private final int iconResId;

    BaseObjectType(int id, int iconResId) {
        this.id = id;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }
}
