/*
 * Shows a list of found device addresses and reports the one the user picks. onCreateView labels
 * the views with translated text, reads the serializable "AddressesList" argument and hands it to
 * loadList. loadList binds a DeviceListAdapter and records each tapped position in selectRow. The
 * confirm button passes dataSource.get(selectRow) to the DeviceListListener set through
 * setDeviceListListener, so that listener must be set before the user confirms. The cancel button
 * pops the back stack.
 */
package it.dortalor.irysmobile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import it.dortalor.irysmobile.Adapter.DeviceListAdapter;
import it.dortalor.irysmobile.Models.AddressInfo;
import it.dortalor.translator.Translator;

import java.util.ArrayList;

public class DeviceListFragment extends Fragment
{
    // Member Variables
    private ListView deviceList = null;
    /**
     * Stays -1 until a row is tapped; doneClickBtn treats any negative value as no selection, so
     * confirming before a tap does nothing.
     */
    private int selectRow = -1 ;     // ListViewRow selected
    /**
     * The same list the adapter shows, so a position from the list view indexes it directly; each
     * element is cast to AddressInfo when confirmed.
     */
    private ArrayList dataSource ;
    private DeviceListListener deviceListListener;

    public interface DeviceListListener
    {
        public void selectAddress(AddressInfo _addressSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view=  inflater.inflate(R.layout.fragment_device_list, container, false);

        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(Translator.text("SearchDevicesResult_Text"));

        TextView settingsTxt = (TextView)view.findViewById(R.id.settingsTxt);
        settingsTxt.setText(Translator.text("SearchDevicesResult_Title"));

        Button backBtn =  (Button)view.findViewById(R.id.backButton );
        Button doneBtn =  (Button)view.findViewById(R.id.doneButton );
        deviceList = (ListView)view.findViewById(R.id.deviceListView );

        backBtn.setSoundEffectsEnabled(false);
        doneBtn.setSoundEffectsEnabled(false);

        doneBtn.setText(Translator.text("Common_Confirm"));   //DONE
        backBtn.setText(Translator.text("Common_Cancel"));   //BACK

        backBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                backClickBtn(v);
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                doneClickBtn(v);
            }
        });

        // load the Data in the ListView.
        dataSource = (ArrayList)getArguments().getSerializable("AddressesList");
        // The list comes from the "AddressesList" argument, so whoever creates this fragment must
        // set arguments holding that key before the view is built.
        loadList(dataSource);
        return view;
    }

    public void setDeviceListListener(DeviceListListener delegate)
    {
        deviceListListener= delegate;
    }

    @SuppressWarnings("UnusedParameters")
    private void backClickBtn(View view)
    {
        FragmentManager fragmentManager = getFragmentManager();
        // Popping only when the back stack has entries keeps cancel from doing anything when this
        // fragment is the root.
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack();
    }

    @SuppressWarnings("UnusedParameters")
    private void doneClickBtn(View _view)
    {
        if (selectRow > -1) {
            AddressInfo ai = (AddressInfo) dataSource.get(selectRow);
            deviceListListener.selectAddress(ai);
        }
    }

    private void loadList(ArrayList dataSource)
    {
        // A missing or empty list leaves the list view with no adapter and no click listener, so
        // no row can be selected and confirm stays inert.
        if ((dataSource == null)||(dataSource.size() == 0))
            return;

        final DeviceListAdapter adapter = new DeviceListAdapter(getActivity().getApplicationContext(), dataSource);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Clears the highlight from every row view the list currently holds before marking
                // the tapped one.
                for (int i=0; i < parent.getChildCount(); i++)
                    parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);

                view.setBackgroundColor(getResources().getColor(R.color.lGray));
                // position indexes the adapter data, which is dataSource; for example, tapping the
                // third row stores 2.
                selectRow = position;
            }
        });
    }

}
