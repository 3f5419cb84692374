/*
 * Shows device names in a list, one device_name row per item, with names containing "MI" in the
 * ics_blue colour and all others in one fixed colour.
 */
package app.bluetooth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import si.melnerix.apat.R;

public class DeviceNameAdapter extends ArrayAdapter<String> {
    public final Context context;

    public DeviceNameAdapter(Context context) {
        super(context, R.layout.device_name);
        this.context = context;
    }

    public DeviceNameAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String deviceName = getItem(position);
        // A recycled row is reused as it is. Both branches below set the colour, so a reused row
        // never keeps the previous item's colour.
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.device_name, parent, false);
        }
        ((TextView) view.findViewById(R.id.device_name_item)).setText(deviceName);
        // The match is case-sensitive and counts anywhere in the name.
        if (deviceName.contains("MI")) {
            ((TextView) view.findViewById(R.id.device_name_item)).setTextColor(this.context.getResources().getColor(R.color.ics_blue));
        } else {
            ((TextView) view.findViewById(R.id.device_name_item)).setTextColor(-7829368);
        }
        return view;
    }
}
