/*
 * Re-exports three layout resource IDs from the app's R class as constants in this package.
 */
package app.bluetooth2;

import si.melnerix.apat.R;

public abstract class DeviceIds {
    public final static int main = R.layout.main;

    public final static int device_list = R.layout.device_list;

    public final static int device_name = R.layout.device_name;
}
