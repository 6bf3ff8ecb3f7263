/*
 * Drives the header bar: a settings button, a connection button and the connected device name.
 * Clicks on both buttons go through one shared listener to the HeaderListener, which must be set
 * before either button is pressed. setConnectionState maps CommunicationCoordinator states onto
 * the connection button. INPROGRESS starts a Timer that toggles the button's selected state every
 * 300 ms on the UI thread, CONNECTED leaves it selected, and any other state leaves it unselected.
 * The timer is stopped when the state leaves INPROGRESS and in onDestroy.
 */
package it.dortalor.irysmobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.dortalor.irysmobile.Models.ConfigurationManager;

import java.util.Timer;
import java.util.TimerTask;

public class HeaderFragment extends Fragment
{
    // Member Variables
    private HeaderListener headerListener ;
    private Timer timer;
    private Button connectionBtn;
    private Button settingBtn;
    private TextView deviceNameTxt;
    /**
     * Read by each tick posted to the UI thread: while true the tick toggles the button, otherwise
     * it cancels the timer.
     */
    private boolean run ;

    public interface HeaderListener
    {
        public void connectClicked();
        public void settingsClicked();
    }

    //Connection State
    private CommunicationCoordinator.ConnectionState connectionState = CommunicationCoordinator.ConnectionState.NOTCONNECTED;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_header, container, false);
        settingBtn = (Button)view.findViewById(R.id.settingsButton);
        connectionBtn = (Button)view.findViewById(R.id.connectionButton);
        settingBtn.setOnClickListener(gestore);
        connectionBtn.setOnClickListener(gestore);
        settingBtn.setSoundEffectsEnabled(false);
        settingBtn.setSelected(false);
        connectionBtn.setSoundEffectsEnabled(false);

        run = false;

        deviceNameTxt = (TextView)view.findViewById(R.id.deviceName);
        deviceNameTxt.setText(ConfigurationManager.getInstance().nameDeviceConnected());
        return view;
    }

    @Override
    public void onDestroy()
    {
        // The blinking timer would otherwise keep ticking with no activity to post to.
        stopConnectionBlinking();
        super.onDestroy();
    }

    /**
     * Both buttons share this listener; the view's resource id picks the HeaderListener callback,
     * and clicks from any other view are ignored.
     */
    private final View.OnClickListener gestore = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            int id = v.getId();  // resource ID del button
            switch(id)
            {
                case R.id.settingsButton:
                    settingsClicked();
                    break;
                case R.id.connectionButton:
                    connectClicked();
                    break;
            }
        }
    };

    public void setHeaderListener(HeaderListener headerListener)
    {
        this.headerListener = headerListener;
    }

    private void settingsClicked()
    {
        headerListener.settingsClicked();
    }

    public void setSettingsOpen(boolean value)
    {
        // true shows the back drawable, false the normal settings drawable.
        settingBtn.setBackgroundResource((value)?   R.drawable.settings_button_back : R.drawable.settings_button);
    }

    private void connectClicked()
    {
        headerListener.connectClicked() ;
    }

    public void setConnectionState(CommunicationCoordinator.ConnectionState value)
    {
        // Repeated calls with the same state return early, so a running blink is not restarted.
        // Because the field starts as NOTCONNECTED, a first call with that state leaves the button
        // as laid out.
        if (this.connectionState == value) return;

        this.connectionState = value;

        if (this.connectionState == CommunicationCoordinator.ConnectionState.INPROGRESS)
            startConnectionBlinking();
        else
        {
            stopConnectionBlinking();
            // Selected means connected; every state other than CONNECTED and INPROGRESS clears it.
            this.connectionBtn.setSelected((this.connectionState == CommunicationCoordinator.ConnectionState.CONNECTED));
        }
    }

    private void startConnectionBlinking()
    {
        // Stopping any earlier timer first means only one timer toggles the button at a time.
        stopConnectionBlinking();
        this.connectionBtn.setSelected(false);
        this.timer = new Timer();
        run = true;
        TimerTask doAsynchronousTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // A TimerTask runs on the timer's own thread, so the toggle is posted to the UI
                // thread, where views may be changed; getActivity() must still return the activity
                // at each tick.
                getActivity().runOnUiThread(new Runnable()
                {
                    @SuppressWarnings("UnusedDeclaration")
                    public void run()
                    {
                        if(timer != null)
                        {
                            if (run)
                                connectionBtn.setSelected(!connectionBtn.isSelected());
                            else
                                timer.cancel();
                        }
                    }
                });
            }
        };
        // A delay of 0 makes the first toggle immediate; at 300 ms per toggle, one on/off cycle
        // takes 600 ms.
        timer.scheduleAtFixedRate(doAsynchronousTask, 0, 300);    //execute every 300 ms
    }

    private void stopConnectionBlinking()
    {
        if(timer != null)
        {
            this.timer.cancel();
            this.timer.purge();
            run = false;
        }
        // Set to null even when no timer was running, so ticks already posted find it null and
        // skip the toggle.
        this.timer =null;
    }

    public void setDeviceName(String deviceName)
    {
        deviceNameTxt.setText(deviceName);
    }
}
