package it.dortalor.irysmobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.dortalor.irysmobile.Models.AddressInfo;
import it.dortalor.irysmobile.Models.ConfigurationManager;
import it.dortalor.irysmobile.R;

import java.util.List;

/*
 Questa classe utilizza un ArrayList di AddressInfo per creare una lista .
*/

public class SettingsDeviceAdapter extends BaseAdapter {
    // Il contesto applicativo
    private Context context = null;

    private SettingsDeviceAdapterListener settingsDeviceAdapterListener;

    /*
     Qua ci andranno i riferimenti agli addressInfo. Ossia avra un mapping fisso di numero riga -> indirizzo
     */
    private List<AddressInfo> addresses = null;

    /**
     * Shows or hides the delete button on every row. It only takes effect when rows are rebound by
     * getView.
     */
    public boolean delete = false;

    public SettingsDeviceAdapter(Context context, List<AddressInfo> address){
        // Setta gli indirizzi da visualizzare
        this.addresses = address;
        // The list is kept as given, not copied, so changes to it show up on the next redraw.
        this.context = context;
    }

    public interface SettingsDeviceAdapterListener{
        void deleteAddress(int position);
    }

    public void setSettingsDeviceAdapterListener(SettingsDeviceAdapterListener listener){
        this.settingsDeviceAdapterListener = listener;
    }


    /*
     OVERRIDES
     */

    /*
     Restituisce il numero degli elementi presentati nella lista
     */
    @Override
    public int getCount() {
        return this.addresses.size();
    }

    /*
     Restituisce l'oggetto relativo ad un certo indirizzo
     */
    @Override
    public Object getItem(int position) {
        return this.addresses.get(position);
    }

    /**
     * Only swaps the list. Rows change once the adapter is redrawn.
     */
    public void setDataSource(List<AddressInfo> addresses) {
        this.addresses = addresses;
    }

    /*
     Restituisce l'id legato ad un certo indirizzo (il .hashCode)
     */
    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so two addresses with equal hashCodes share an id.
        return getItem(position).hashCode();
    }

    /*
     Riempe i vari campi della visualizzazione con tutti gli elementi
     */
    @Override
    public View getView(int position, View v, ViewGroup vg) {
        // Recycled row views are reused. Every field below is set again on each call, so no value
        // carries over from an earlier row.
        if (v == null) {
            // Crea la vista della riga se non ce n'e' una da riutilizzare
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.list_row_settings_device, vg, false);
        }

        // Per ogni riga prende l'indirizzo da visualizzare
        final AddressInfo address = (AddressInfo) getItem(position);

        // Con findViewById recupero gli oggetti della riga
        ImageView staticImgView = (ImageView) v.findViewById(R.id.staticImgView);
        ImageView checkImgView = (ImageView) v.findViewById(R.id.checkImgView);

        Button deleteButton = (Button) v.findViewById(R.id.deleteButton);
        // The tag is rewritten on each bind, so a recycled button reports its current row
        // position.
        deleteButton.setTag(position);
        // One listener instance serves every row. The row is told apart by the tag alone.
        deleteButton.setOnClickListener(gestore);
        deleteButton.setSoundEffectsEnabled(false); // No rumole durante clic

        TextView deviceName = (TextView) v.findViewById(R.id.deviceName);
        TextView deviceAddress = (TextView) v.findViewById(R.id.deviceAddrSettings);

        // Ora questi oggetti in memoria nella lista vengono modificati
        deviceName.setText(address.description);
        deviceAddress.setText(textDetailAddress(address));

        // Se ip statica o no
        if (!address.ipDynamic){
            // E' un IP statico
            staticImgView.setImageResource(R.drawable.static_ip);
        }
        else {
            staticImgView.setImageResource(R.drawable.dynamic_ip);
        }

        checkImgView.setImageResource(R.drawable.check);

        // Mostra la spunta solo sulla riga dell'indirizzo selezionato in configurazione
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        // The check mark follows the row position. Deleting or reordering rows must update
        // indexIpSelected, or the mark lands on another address.
        if (position != configurationManager.indexIpSelected) {
            // Ricorda INVISIBLE è INVISIBILE ma occupa spazio ad altri oggetti della listView
            checkImgView.setVisibility(View.INVISIBLE);
        }
        else
            checkImgView.setVisibility(View.VISIBLE);

        if (delete) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    private void deleteRow(final Object tag) {
        // The tag is the Integer set in getView, unboxed here.
        final int position = (int) tag;

        // Call the delegate for change the values
        settingsDeviceAdapterListener.deleteAddress(position);
    }

    private final View.OnClickListener gestore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.deleteButton) {
                deleteRow(v.getTag());
            }
        }
    };

    // Utility
    private String textDetailAddress(AddressInfo addr) {
        String res = "";
        // A null address gives an empty string.
        if (addr != null){
            res = addr.ipAddress;
            // machineName must not be null. With ipAddress "A" and machineName "B" the text is "A
            // (B)". An empty name gives just "A".
            if (addr.machineName.length() != 0)
                res += " (" + addr.machineName + ")";
        }
        return res;
    }
}
