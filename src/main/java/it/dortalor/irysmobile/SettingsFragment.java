/*
 * Settings screen listing the configured device addresses. loadList copies the addresses from the
 * ConfigurationManager singleton into fresh AddressInfo objects, hands them to a
 * SettingsDeviceAdapter and sizes the ListView to its rows. Tapping a row makes that index the
 * selected one and asks the listener to close settings. The menu button opens a popup that toggles
 * edit mode through the adapter's delete flag, or starts DemoModeActivity with request code 90;
 * that activity's result switches demo mode on or off. The adapter calls back deleteAddress, which
 * rewrites the configured list and shifts the selected index.
 */
package it.dortalor.irysmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import it.dortalor.irysmobile.Adapter.SettingsDeviceAdapter;
import it.dortalor.irysmobile.Models.AddressInfo;
import it.dortalor.irysmobile.Models.ConfigurationManager;
import it.dortalor.translator.Translator;

import java.util.ArrayList;

public class SettingsFragment extends Fragment implements SettingsDeviceAdapter.SettingsDeviceAdapterListener
{
    /**
     * Tracks whether delete mode is shown. editList flips it, and editCompleted and onCreateView
     * reset it to false.
     */
    private boolean editMode;
    private ConfigurationManager config;
    private TextView deviceNameTxt;

    /**
     * Null until loadList finds at least one address. initView and editCompleted check for this.
     */
    private SettingsDeviceAdapter adapter;
    private ListView deviceList;

    private SettingsListener settingsListener;


    public interface SettingsListener {
        public void openDeviceInput();
        public void closeSettings(boolean backClick);
        public void stopConnection();
        void enableDemoMode();
        void disableDemoMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }
  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        ((TextView)view.findViewById(R.id.settingsTxt)).setText(Translator.text("_[Settings]_"));
        ((TextView)view.findViewById(R.id.editText)).setText(Translator.text("SectionIp_DeviceName"));
        ((TextView)view.findViewById(R.id.editText3)).setText(Translator.text("SectionIp_DeviceActiveFooter"));

        final Button addBtn = (Button) view.findViewById(R.id.addDeviceBtn);
        ImageButton menuBtn = (ImageButton) view.findViewById(R.id.menuBtn);
        deviceNameTxt = (TextView) view.findViewById(R.id.deviceConnectNameTxt);
        deviceList = (ListView) view.findViewById(R.id.deviceConList);
        
        addBtn.setText(Translator.text("NoDevice_AddNewDevice"));
        addBtn.setOnClickListener(gestore);
        addBtn.setSoundEffectsEnabled(false);

        config = ConfigurationManager.getInstance();

        menuBtn.setSoundEffectsEnabled(false);
        menuBtn.setOnClickListener(this.gestore);

        deviceNameTxt.setText(config.nameDeviceConnected());

        editMode = false;
        loadList();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only request code 90, the one used for DemoModeActivity, is handled, and only on
		// RESULT_OK. Any "result" extra other than the two known strings is ignored.
		switch (requestCode) 
		{
			case 90:
				if (resultCode == Activity.RESULT_OK)
				{
                    String result=data.getStringExtra("result");
                    if(result.equals("closeAndEnableDemoView")){
                        settingsListener.enableDemoMode();
                    }else
                    if(result.equals("closeAndDisableDemoView")){
                        settingsListener.disableDemoMode();
                    }
				}
	    		break;
    		default: 
	    		break;
    	}
	}
	public void setSettingsListener(SettingsListener listener)
    {
        this.settingsListener = listener;
    }

    /**
     * Clears the adapter's delete flag but leaves editMode unchanged, unlike editCompleted.
     */
    public void initView(){
        if(adapter != null) {
            adapter.delete = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the connected device's name again and rebuilds the adapter from the current
     * configuration.
     */
    public void reload(){
        deviceNameTxt.setText(config.nameDeviceConnected());
        loadList();
    }

    public void setDeviceName(String name)
    {
        deviceNameTxt.setText(name);
    }

    /**
     * A new adapter is made only when there is at least one address. An empty list keeps whatever
     * adapter the ListView already had. The row click listener is replaced on every call.
     */
    private void loadList() {
        ArrayList listIp =  this.ipDataSources();
        if(listIp!=null && listIp.size()>0)
        {
            adapter = new SettingsDeviceAdapter(getActivity().getApplicationContext(), listIp);
            adapter.setSettingsDeviceAdapterListener(this);
            adapter.delete = false;
            deviceList.setAdapter(adapter);
        }

        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adattatore, View componente, int pos, long id) {
                config.setIndexIpSelected(pos);
                adapter.notifyDataSetChanged();
                settingsListener.closeSettings(true);
            }
        });

        // Height is 51 dp per row, capped at 357 dp. For example, at density 2 eight rows would
        // need 8 × 102 = 816 px, so the cap of 714 px applies. An empty list gives height 0.
        ViewGroup.LayoutParams params = deviceList.getLayoutParams();
        int max = (int)dp2px(357);
        int h = (int) dp2px(51) * listIp.size();
        params.height = Math.min(max, h);
        deviceList.setLayoutParams(params);
        deviceList.requestLayout();
    }

    /**
     * The added 0.5 makes the callers' int cast round to the nearest pixel instead of truncating.
     * For example, 51 dp at density 1.5 is 76.5 + 0.5 = 77.0, which casts to 77.
     */
    private float dp2px(float dip){
        float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
        return (dip*scale+0.5f);
    }

    /**
     * Never returns null. With no addresses it returns an empty list. Each entry is a new
     * AddressInfo built from the six fields, so removing from the result leaves config.addresses
     * as it is until replaceAddressesWithAddresses is called.
     */
    private ArrayList ipDataSources() {
        ArrayList listIp = new ArrayList();
        if(config.addresses!=null) {
            if (config.addresses.size() > 0) {
                for (Object ai : config.addresses) {
                    AddressInfo a = (AddressInfo) ai;
                    AddressInfo addr = new AddressInfo(a.ipAddress, a.serverName, a.macAddress,  a.machineName, a.description,a.ipDynamic);
                    listIp.add(addr);
                }
            }
        }
        return listIp;
    }

    private void openDeviceInput() {

        settingsListener.openDeviceInput();
    }

    /**
     * One listener serves both the add button and the menu button, dispatching on the view id.
     * Other ids do nothing.
     */
    private final View.OnClickListener gestore = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            switch(id)
            {
                case R.id.addDeviceBtn:
                    openDeviceInput();
                    break;

                case R.id.menuBtn:
                    // Crea un'istanza del menu a comparsa
                    PopupMenu popup = new PopupMenu(getActivity(), v);
                    // Imposta la risorsa del menu
                    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                    // Edit is enabled only when addresses exist. Its title shows the action the
                    // next tap performs, based on the current editMode.
                    popup.getMenu().findItem(R.id.edit).setEnabled(ipDataSources().size() > 0);
                    popup.getMenu().findItem(R.id.edit).setTitle(editMode ? Translator.text("editOff") :  Translator.text("editOn"));
                    popup.getMenu().findItem(R.id.demo).setTitle(Translator.text("DemoMode"));

                    // Imposta un listener per la selezione di un elemento nel menu
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            // Reporting false for unknown items lets the menu pass them on to
                            // other handlers.
                            boolean consumed = true;

                            switch(item.getItemId())
                            {
                                case R.id.edit:
                                    editList();
                                    break;
                                case R.id.demo:
                                    Intent demo=new Intent(getActivity(),DemoModeActivity.class);
                                    // Request code 90 must match the case in onActivityResult, or
                                    // the demo result is dropped.
                                    startActivityForResult(demo, 90);
                                    break;

                                default:
                                    consumed = false;
                                    break;
                            }

                            return consumed;
                        }
                    });

                    // Mostra il menu a comparsa
                    popup.show();

                    break;
            }
        }
    };

    /**
     * Keeps adapter.delete equal to editMode and redraws, so the rows show or hide their delete
     * controls.
     */
    private void editList() {
        editMode = !editMode;

        if(editMode == true){
            adapter.delete = true;
            adapter.notifyDataSetChanged();
        }
        else{
            adapter.delete = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Used when editing has to end from code, as after the last row is deleted. The null check
     * allows it before any adapter exists.
     */
    public void editCompleted()
    {
        editMode = false;
        if(adapter != null) {
            adapter.delete = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deleteAddress(int pos)
    {
        // The connection is stopped before the list changes, and only when the active entry is the
        // one being deleted.
        if(config.indexIpSelected == pos)
        {
            settingsListener.stopConnection();
        }

        ArrayList listIp = this.ipDataSources();
        listIp.remove(pos);
        // The active entry stays active, one place up when an entry above it goes. Only deleting
        // the active one makes the first entry active.
        int selected = (config.indexIpSelected == pos) ? 0 : config.indexIpSelected - ((pos < config.indexIpSelected) ? 1 : 0);
        // For example, with index 3 active, deleting index 1 makes index 2 active, deleting index
        // 5 keeps 3, and deleting index 3 makes index 0 active.
        config.replaceAddressesWithAddresses(listIp,selected);
        adapter.setDataSource(listIp);
        adapter.notifyDataSetChanged();
        ViewGroup.LayoutParams params = deviceList.getLayoutParams();
        // After a delete, the height is recomputed as in loadList: 51 dp per row, capped at 357 dp.
        // For example, at density 2 two remaining rows give 2 × 102 = 204 px.
        int max = (int)dp2px(357);
        int h = (int) dp2px(51) * listIp.size();
        params.height = Math.min(max, h);
        deviceList.setLayoutParams(params);
        deviceList.requestLayout();

        // Dopo aver eliminato l'ultima riga si chiude il menu edit
        if(listIp.size() == 0)
        {
            this.editCompleted();
        }
    }
}
