/*
 * Re-exports six view IDs from the app's R class as constants in this package, under the same
 * names they have in R.
 */
package app.bluetooth2;

import si.melnerix.apat.R;

public abstract class ScanIds {
    public final static int button_scan = R.id.button_scan;

    public final static int progressSpin = R.id.progressSpin;

    public final static int paired_devices = R.id.paired_devices;

    public final static int new_devices = R.id.new_devices;

    public final static int title_paired_devices = R.id.title_paired_devices;

    public final static int title_new_devices = R.id.title_new_devices;
}
