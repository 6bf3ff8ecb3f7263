/*
 * Binds each found or stored device to a two-line system list row, with the title on the first
 * line and the IP address on the second.
 */
package it.dortalor.irysmobile.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.dortalor.irysmobile.Models.AddressInfo;

import java.util.List;

/*
 Una riga per ogni dispositivo trovato: descrizione (o nome macchina) e indirizzo IP.
*/
public class DeviceListAdapter extends ArrayAdapter<AddressInfo> {

    public DeviceListAdapter(Context context, List<AddressInfo> addresses) {
        // The text1 id lets ArrayAdapter inflate or reuse the row and fill its first line with the
        // item's toString, which getView then overwrites.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, addresses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // An empty description falls back to machineName, so each row has a title.
        AddressInfo address = getItem(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(address.description.length() == 0 ? address.machineName : address.description);
        ((TextView) v.findViewById(android.R.id.text2)).setText(address.ipAddress);
        return v;
    }
}
