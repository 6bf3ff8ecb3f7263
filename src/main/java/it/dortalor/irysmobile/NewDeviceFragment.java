/*
 * Form for entering one device address: a description, a read-only symbolic name, an IP address
 * and a dynamic-IP switch. A single AddressInfo, newAddress, is the model. setAddress copies
 * values into it, onResume pushes them into the widgets, and onPause pulls them back, so entered
 * text survives a pause. Done checks that the description and address are non-empty, stores
 * newAddress in the ConfigurationManager singleton, notifies the NewDeviceListener and pops the
 * back stack. Search shows a toast and asks the listener to search after a short delay.
 * setNewDeviceListener must be called before Done succeeds or Search is pressed, because both call
 * the listener without a null check.
 */
package it.dortalor.irysmobile;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import it.dortalor.irysmobile.Models.AddressInfo;
import it.dortalor.irysmobile.Models.ConfigurationManager;
import it.dortalor.translator.Translator;

public class NewDeviceFragment extends Fragment
{
    private EditText deviceDesc, address;
    private TextView symbolicName;
    private Switch enableIp;

    private NewDeviceListener newDeviceListener;

    /**
     * Created once and kept for the fragment's life. setAddress copies into it with replaceValues
     * instead of swapping the reference, and this same object is what Done hands to
     * addNewAddressInfo.
     */
    private AddressInfo newAddress = new AddressInfo();

    /**
     * The copied values reach the widgets only at the next onResume. If this is called while the
     * fragment is resumed, the widgets are not refreshed, and the next onPause overwrites the
     * copied values with the widget contents.
     */
    public void setAddress(AddressInfo address)
    {
        newAddress.replaceValues(address);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_device_input, container, false);

        ((TextView)view.findViewById(R.id.settingsTxt)).setText(Translator.text("_[Settings]_"));
        ((TextView)view.findViewById(R.id.editText)).setText(Translator.text("SectionIp_Description"));
        ((TextView)view.findViewById(R.id.textView8)).setText(Translator.text("SectionIp_IpDynamic"));
        ((TextView)view.findViewById(R.id.textView9)).setText(Translator.text("SectionIp_SymbolicName"));
        ((TextView)view.findViewById(R.id.textView10)).setText(Translator.text("SectionIp_IpAddress"));

        deviceDesc = (EditText) view.findViewById(R.id.inputDeviceDesc);
        symbolicName = (TextView) view.findViewById(R.id.symbolicNameTxt);
        address = (EditText) view.findViewById(R.id.addressETxt);
        Button search = (Button) view.findViewById(R.id.searchBtn);
        enableIp = (Switch) view.findViewById(R.id.dynamicIpSwitch);
        enableIp.setTextOn(Translator.text("Yes"));
        enableIp.setTextOff(Translator.text("No"));

        Button done = (Button) view.findViewById(R.id.doneButton);
        Button back = (Button) view.findViewById(R.id.backButton);

        deviceDesc.setEnabled(true);

        back.setSoundEffectsEnabled(false);
        done.setText(Translator.text("Common_Done"));
        back.setText(Translator.text("Back"));
        done.setSoundEffectsEnabled(false);
        search.setSoundEffectsEnabled(false);
        search.setText(Translator.text("Search"));

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each button first switches both text fields off and on again (the address only
                // while dynamic IP is off), the same sequence hideKeyboard uses, and only then runs
                // its action.
                address.setEnabled(false);
                address.setEnabled(!enableIp.isChecked());
                deviceDesc.setEnabled(false);
                deviceDesc.setEnabled(true);
                backClickBtn(v);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                address.setEnabled(false);
                address.setEnabled(!enableIp.isChecked());
                deviceDesc.setEnabled(false);
                deviceDesc.setEnabled(true);
                doneClickBtn(v);
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                address.setEnabled(false);
                address.setEnabled(!enableIp.isChecked());
                deviceDesc.setEnabled(false);
                deviceDesc.setEnabled(true);
                searchClickBtn(v);
            }
        });

        // Checked disables the address field and unchecked re-enables it. The description stays
        // enabled either way.
        enableIp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    deviceDesc.setEnabled(true);
                    address.setEnabled(false);
                }
                else{
                    deviceDesc.setEnabled(true);
                    address.setEnabled(true);
                }
            }
        });

        // This covers the switch's layout default. When onResume's setChecked changes the value,
        // it fires the listener above, so the field state also follows the loaded value.
        if(enableIp.isChecked()){
            deviceDesc.setEnabled(true);
            address.setEnabled(false);
        }

        return view;
    }
    /**
     * Leaves the description enabled, and the address enabled only while dynamic IP is off. This
     * is the same state the three button handlers set before acting.
     */
    public void hideKeyboard() {
        address.setEnabled(false);
        address.setEnabled(!enableIp.isChecked());
        deviceDesc.setEnabled(false);
        deviceDesc.setEnabled(true);
    }
    @Override
    public void onResume()
    {
        super.onResume();

        // setChecked runs last, after the texts are filled. Its change listener then adjusts only
        // the enabled state and does not clear the loaded address.
        symbolicName.setText(newAddress.machineName);
        address.setText(newAddress.ipAddress, TextView.BufferType.EDITABLE);
        deviceDesc.setText(newAddress.description, TextView.BufferType.EDITABLE);
        enableIp.setChecked(newAddress.ipDynamic);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Mirrors onResume field by field, so the next onResume restores exactly what was on
        // screen.
        newAddress.machineName = symbolicName.getText().toString();
        newAddress.ipAddress =  address.getText().toString();
        newAddress.description = deviceDesc.getText().toString();
        newAddress.ipDynamic = enableIp.isChecked();
    }

    public void setNewDeviceListener(NewDeviceListener listener)
    {
        this.newDeviceListener = listener;
    }

    /**
     * Pops only when there is an entry. With an empty back stack the button does nothing.
     */
    private void backClickBtn(View v)
    {
        FragmentManager fragmentManager = getFragmentManager();

        if(fragmentManager.getBackStackEntryCount() > 0)
        {
            fragmentManager.popBackStack();
        }
    }

    private void doneClickBtn(View v)
    {
        // Only the lengths are tested. A description or address of a single space passes, and
        // nothing checks the address format.
        if(deviceDesc.getText().length() > 0 && address.getText().length() > 0) {
            newAddress.description = deviceDesc.getText().toString();
            newAddress.ipDynamic = enableIp.isChecked();
            newAddress.machineName = symbolicName.getText().toString();
            newAddress.ipAddress = address.getText().toString();

            // The configuration is updated before addDevice is called and before the fragment is
            // popped, so the listener runs after the new entry is stored.
            ConfigurationManager cm = ConfigurationManager.getInstance();
            cm.addNewAddressInfo(newAddress);

            newDeviceListener.addDevice();

            FragmentManager fragmentManager = getFragmentManager();

            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
        } else {
            // Show Warning alert
            AlertDialog.Builder miaAlert = new AlertDialog.Builder(getActivity());
            miaAlert.setTitle(Translator.text("AlertWarning_TitleInfoError"));
            miaAlert.setMessage(Translator.text("AlertWarning_MessageInfoError"));
            // A null click listener means the confirm button only dismisses the dialog, and the
            // form keeps its contents.
            miaAlert.setPositiveButton(Translator.text("Common_Confirm"), null);
            AlertDialog alert = miaAlert.create();
            alert.show();
        }
    }

    private void searchClickBtn(View v)
    {
        Toast.makeText(getActivity().getApplicationContext(), Translator.text("SearchDevicesInProgress_Text"), Toast.LENGTH_LONG).show();

        // A Handler built with no arguments posts to the calling thread's looper, here the UI
        // thread. searchDevice therefore runs on the UI thread 200 ms after the toast is queued.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                newDeviceListener.searchDevice();
            }
        }, 200);
    }

    /**
     * addDevice is called once per successful Done, after the address is saved. searchDevice is
     * called once per Search press, after the delay.
     */
    public interface NewDeviceListener
    {
        public void addDevice();
        public void searchDevice();
    }
}
