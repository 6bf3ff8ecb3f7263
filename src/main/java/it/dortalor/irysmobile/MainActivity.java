package it.dortalor.irysmobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.dortalor.irysmobile.Models.AddressInfo;
import it.dortalor.irysmobile.Models.ConfigurationManager;
import it.dortalor.irysmobile.Models.Constants;
import it.dortalor.translator.Translator;

import java.util.ArrayList;

/**
 * Root screen. It hosts the home and header fragments, slides a settings panel in from the right,
 * and runs the CommunicationCoordinator on its own thread. It also polls that coordinator once a
 * second on the UI thread to refresh every overlay.
 */
public class MainActivity  extends FragmentActivity
implements ErrorFragment.ErrorListener,
				HomeFragment.HomeListener,
				HeaderFragment.HeaderListener,
				SettingsFragment.SettingsListener,
				NewDeviceFragment.NewDeviceListener,
				DeviceListFragment.DeviceListListener
{

	/**
	 * Status bar heights returned by getStatusBar for each density bucket; any unlisted density
	 * gets the medium value.
	 */
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	private static final int XHIGH_DPI_STATUS_BAR_HEIGHT = 50;
	private static final int XXHIGH_DPI_STATUS_BAR_HEIGHT = 75;
	
	private ConfigurationManager config = null;
	
	private AppAnalytics analyticsService;
	
	private CommunicationCoordinator communicationCoordinator;
	private Thread communicationCoordinatorThread;
	
	private RelativeLayout blackLayout;
	private TextView errorBlackTxt; 
	private RelativeLayout errorLayout; 
	private RelativeLayout alertLayout; 
	private Button alertButton;
	private TextView alertMessageTextView;

	private HomeFragment homeFrag;
	private HeaderFragment headerFrag;
	private SettingsFragment settingsFrag;
	private ErrorFragment errorFrag;
	private RelativeLayout settingsLayout;
	private NewDeviceFragment newDeviceFragment;
	
	public int statusBarHeight;
	private int width;
	private Boolean settingsOpen;
	private FrameLayout mainLayout;

	private CommunicationCoordinator.ConnectionState connectionState;
	private boolean playNotifySound;
	private Handler coordinatorLoopHandler;
	private Runnable coordinatorLoopRunnable;
	private boolean demoEnabled;
	private WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock wakeLock;
	private final View.OnClickListener gestore = new View.OnClickListener(){

		@Override
		public void onClick(View sender) {
			// Whatever the error type, the pending connection exception is cleared after the
			// action so the next poll does not show it again.
			if(sender.getId() == R.id.alertButton)
			{
				switch(communicationCoordinator.getHyperionErrorType())
				{
				case kHyperionTokenError:
					communicationCoordinator.takeToken();
					Toast.makeText(getApplicationContext(), Translator.text("_[Please wait...]_") , Toast.LENGTH_LONG).show();
					break;
				case kHyperionStandByError:
					communicationCoordinator.wakeUp();
					Toast.makeText(getApplicationContext(), Translator.text("_[Please wait...]_"), Toast.LENGTH_LONG).show();
					break;
				case kHyperionMovingError:
					communicationCoordinator.resetAxes();
					break;
				default:
					break;
				}
				communicationCoordinator.forceHyperionConnectionException(null);
			}
		}	
	};


	/*
     * Function to set the connection state and update the connection  status lights
     */
    private void setConnectionState(CommunicationCoordinator.ConnectionState newState) {
        // Header and settings are refreshed only when the state changes, not on every one-second
        // poll.
        if (newState != connectionState) {
            connectionState = newState;
            headerFrag.setConnectionState(connectionState);
            String name = config.nameDeviceConnected();
            headerFrag.setDeviceName(name);
            settingsFrag.setDeviceName(name);
        }
    }


    /**
     * Set in onPause and read in onResume, so a connection is reopened only if it was fully
     * connected when paused.
     */
    private boolean restartConnection = false; // true if connection was established on onPause;
	/*
     * Function to set the exam group and update the exam button status
     */
    private CommunicationCoordinator.ExamGroup currentGroup = CommunicationCoordinator.ExamGroup.GROUPUNKNOWN;
    private void updateExamGroup() {
        // get the group
        CommunicationCoordinator.ExamGroup newGrp = communicationCoordinator.getCurrentGroup();
        // set it only if it has changed
        if (newGrp != currentGroup) {
            currentGroup = newGrp;
            homeFrag.setExamGroup(newGrp);
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		playNotifySound = false;

		connectionState = CommunicationCoordinator.ConnectionState.NOTCONNECTED;
		config = ConfigurationManager.getInstance();
        config.setContext(getApplicationContext());

        communicationCoordinator = new CommunicationCoordinator();
		
		//keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Computed from the display density before the layout is inflated; the value is kept in a
		// public field.
		statusBarHeight = getStatusBar();
		setContentView(R.layout.activity_main);
		
		CustomApplication application = (CustomApplication) getApplication();
		
		analyticsService = new AppAnalytics(application);
		
		TextView textView = (TextView) findViewById(R.id.textView12);
		textView.setText(Translator.text("AlertTitle_Attention"));

		FragmentManager fragmentManager = getSupportFragmentManager();
		// findFragmentById only works after setContentView, and both fragments must be declared in
		// activity_main, or the casts and listener calls fail.
		homeFrag = (HomeFragment)
                fragmentManager.findFragmentById(R.id.homeFragment);
		homeFrag.setHomeListener(this);
		
		headerFrag = (HeaderFragment)
                fragmentManager.findFragmentById(R.id.headerFragment);
		headerFrag.setHeaderListener(this);
		

		
	    blackLayout = (RelativeLayout)findViewById(R.id.blackLayout);
		errorBlackTxt = (TextView)findViewById(R.id.errorBlackText); 

		
		errorLayout = (RelativeLayout)findViewById(R.id.errorLayout); 
	    
		
		alertLayout = (RelativeLayout)findViewById(R.id.alertLayout); 
		alertButton = (Button)findViewById(R.id.alertButton);
		alertButton.setText(Translator.text("Common_Confirm"));
		alertMessageTextView = (TextView) findViewById(R.id.alertMessageTextView);
		alertMessageTextView.setText(Translator.text("AlertToken_Message"));
		alertLayout.setVisibility(View.INVISIBLE);
		
		mainLayout = (FrameLayout)findViewById(R.id.mainLayout);


        // calculate width of the screen in pixels and set an appropriate layout params to the settings layout
		settingsLayout = (RelativeLayout)findViewById(R.id.settingsLayout); 
	    // The panel starts one screen width to the right, fully off screen, and is 54dp narrower
	    // than the screen. Example: 1080px at density 3 gives a margin of 1080 and a width of 1080
	    // - 162 = 918.
	    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)settingsLayout.getLayoutParams();
	    width = getResources().getDisplayMetrics().widthPixels;
	    params.setMargins(width, 0, 0, 0);
	    params.width = width - (int)dp2px(54);
	    settingsLayout.setLayoutParams(params);
	    settingsLayout.setVisibility(View.VISIBLE);
	    
	    settingsOpen = false;
	    // A re-created activity brings back the fragments it had, so new ones are added only when
	    // there are none.
	    settingsFrag = (SettingsFragment)fragmentManager.findFragmentByTag("settingsFragment");
	    if (settingsFrag == null) {
	        settingsFrag = new SettingsFragment();
	        fragmentManager.beginTransaction().add(R.id.settingsLayout, settingsFrag, "settingsFragment").commit();
	    }
	    settingsFrag.setSettingsListener(this);

	    errorFrag = (ErrorFragment)fragmentManager.findFragmentById(R.id.errorLayout);
	    if (errorFrag == null) {
	        errorFrag = new ErrorFragment();
	        fragmentManager.beginTransaction().add(R.id.errorLayout, errorFrag).commit();
	    }
	    errorFrag.setErrorListener(this);
	    
	    demoEnabled = config.isDemoModeEnabled();
	    
        // Prevent wifi from locking up
        WifiManager wMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Both locks are kept in fields and released in onDestroy.
        wifiLock = wMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
        wifiLock.acquire();
        // Prevent device from sleeping
        PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        wakeLock.acquire();

        alertButton.setOnClickListener(gestore);

        coordinatorLoopHandler = new Handler();
        coordinatorLoopRunnable = null;

        // Deferred 100 ms so the first connection attempt, which may show a dialog, runs on the
        // main thread after onCreate has returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                startConnection();
            }
        }, 100);

        // start the runnable loop
        startCommunicationCoordinatorRunnable();
        analyticsService.trackPageView("HOME");
	}

    /**
     * Called only from onCreate. Every call adds one more pending post of the same runnable, so a
     * second call would make the loop run twice per second.
     */
    private void startCommunicationCoordinatorRunnable() {
        if (coordinatorLoopRunnable == null) {
            coordinatorLoopRunnable = new Runnable() {
                public void run() {
                    // set connection status
                    setConnectionState(communicationCoordinator.getConnectionState());
                    // update the gui
                    updateGUI(connectionState,
                            communicationCoordinator.getHyperionConnectionException(),
                            communicationCoordinator.getHyperionErrorType());

                    // repeat again (after delay)
                    coordinatorLoopHandler.postDelayed(coordinatorLoopRunnable, 1000/*ms*/);
                    
                    // update exam group
                    updateExamGroup();
                }
            };
        }
        // The first poll runs one second after start, and each run then re-posts itself.
        coordinatorLoopHandler.postDelayed(coordinatorLoopRunnable, 1000/*ms*/);
    }

	@Override
	public void onResume()
	{
		// Reconnects before super.onResume, and only when onPause saw a live connection.
		if (restartConnection)
			startConnection();
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		// A forced stop interrupts and joins the coordinator thread, so this blocks until that
		// thread ends.
		stopConnectionThread(true);
		coordinatorLoopHandler.removeCallbacks(coordinatorLoopRunnable);
		wifiLock.release();
		wakeLock.release();
		super.onDestroy();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	public void onPause()
	{
		// Recorded before stopping, since connectionState still holds the last polled value here.
		restartConnection = (connectionState==CommunicationCoordinator.ConnectionState.CONNECTED);
		
		// Forced: the thread is joined and dropped, so the next start creates a fresh one.
		stopConnection(true);
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}


	/** 
	* This method converts dp unit to equivalent pixels, depending on device density. 
	* 
	* @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	* @return A float value to represent px equivalent to dp depending on device density
	*/
	private float dp2px(float dp) 
	{
		float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest once the caller casts to int. Example: 54dp at density 1.5
		// gives 81.5, which becomes 81; at density 2 it gives 108.5, which becomes 108.
		return dp * scale + 0.5f;
	}
	
	/* this is to get the status bar height */
	private int getStatusBar() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics( dm );
		
		int statusBarHeight = 0;
		switch(dm.densityDpi) 
		{
			case DisplayMetrics.DENSITY_LOW:
				statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				statusBarHeight = XHIGH_DPI_STATUS_BAR_HEIGHT;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				statusBarHeight = XXHIGH_DPI_STATUS_BAR_HEIGHT;
				break;
			default:
				statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
		}                    
		
		return statusBarHeight;
	} 

	@Override
	public void connectClicked() {
        // Any state other than NOTCONNECTED, including one still being set up, counts as active,
        // so a click stops it.
        if (communicationCoordinator.getConnectionState() != CommunicationCoordinator.ConnectionState.NOTCONNECTED)
			stopConnection(false);
		else startConnection();
	}

	/* pressed toGear menu */
	@Override
	public void settingsClicked() {
		if(settingsOpen)
			closeSettings(false); // close without restarting the connection
		else
			openSettings();
	}

	@Override
	public void closeSettings(final boolean restartConnection) {
		if(settingsOpen)
		{
			// The connection is stopped now and restarted only when the slide-back animation ends.
			if(restartConnection)
				stopConnection(false);

			// Translation 0 returns the panel to its off-screen margin.
			ObjectAnimator animator = ObjectAnimator.ofFloat(settingsLayout, "translationX", 0);
			animator.start();
			
			animator = ObjectAnimator.ofFloat(mainLayout, "translationX", 0);
		    animator.addListener(new AnimatorListenerAdapter() {
		        @Override
		        public void onAnimationEnd(Animator animation) {
		        	headerFrag.setSettingsOpen(false);
		        	// settingsOpen changes only at the end of the animation, so a click during the
		        	// slide still sees the old value.
		        	settingsOpen = false;
		        	settingsFrag.editCompleted();
		        	if(restartConnection)
		        		startConnection();
		        }
		    });
		    animator.start();
		    
		    if(newDeviceFragment != null)
		    	newDeviceFragment.hideKeyboard();
		}
		else
		{
			// When the panel is already closed, the connection is restarted whatever the argument
			// says.
			stopConnection(false);
			startConnection();
		}
	}

	private void openSettings() {
        if(!settingsOpen)
		{
			homeFrag.closeResetClicked();
			if(settingsFrag != null)
				settingsFrag.initView();
			//return to settings view main page (not in subpage)
			int cnt = getSupportFragmentManager().getBackStackEntryCount();
			for(int i =0 ; i < cnt;i++)
			{
				int id = getSupportFragmentManager().getBackStackEntryAt(i).getId();
				getSupportFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
				
			// Shifts both layouts left by width minus 54dp, matching the panel width set in
			// onCreate, so a 54dp strip of the main layout stays visible.
			ObjectAnimator animator = ObjectAnimator.ofFloat(settingsLayout, "translationX", -width+(int)dp2px(54));
			animator.start();
			animator = ObjectAnimator.ofFloat(mainLayout, "translationX", -width+(int)dp2px(54));
		    animator.addListener(new AnimatorListenerAdapter() {
		        @Override
		        public void onAnimationEnd(Animator animation) {
		        	headerFrag.setSettingsOpen(true);
		        	settingsOpen = true;
		        }
		    });
		    animator.start();
		}
	}
	

	@Override
	public void openDeviceInput() {    // go in insert device mode

        newDeviceFragment = new NewDeviceFragment();
        newDeviceFragment.setNewDeviceListener(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // selectAddress finds this fragment again by its tag.
        fragmentTransaction.replace(R.id.settingsLayout, newDeviceFragment,"newDeviceFragment");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void enableDemoMode() {

        // disconnect from irys device
        setConnectionState(CommunicationCoordinator.ConnectionState.NOTCONNECTED);
        stopConnection(false);

        config.setDemoModeEnabled(true);
        demoEnabled = true;
        startConnection();
    }

    @Override
    public void disableDemoMode() {

        // mark as not connected
        setConnectionState(CommunicationCoordinator.ConnectionState.NOTCONNECTED);

        config.setDemoModeEnabled(false);
        demoEnabled = false;

        // While settings are open, the connection is left to closeSettings.
        if(!settingsOpen)
            startConnection();
    }

	private void openDeviceList(ArrayList<AddressInfo> list) {// show the list of found devices

		Bundle bundle = new Bundle();
		bundle.putSerializable("AddressesList", list);

		DeviceListFragment deviceListFragment = new DeviceListFragment();
		deviceListFragment.setDeviceListListener(this);
		deviceListFragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.settingsLayout, deviceListFragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}
	
	//from new device input page
	@Override
	public void addDevice() {
		settingsFrag.reload();
	}

	@Override
	public void searchDevice() {
        // A null or empty result shows the "not found" dialog instead of the list.
        ArrayList<AddressInfo> devices = communicationCoordinator.searchDevices();
        if(devices != null && devices.size() > 0)
			openDeviceList(devices);
		else {
			// tell the user that no device was found
			AlertDialog.Builder miaAlert;
			miaAlert = new AlertDialog.Builder(this);
			miaAlert.setTitle(Translator.text("AlertTitle_Attention"));
			miaAlert.setMessage(Translator.text("SearchDevicesNotFound_Text"));
			miaAlert.setPositiveButton(Translator.text("Common_Confirm"), null);
			AlertDialog alert = miaAlert.create();
			alert.show();
		}
	}

	@Override
	public void selectAddress(AddressInfo ai) {
		FragmentManager fm = getSupportFragmentManager();

        // Popping returns from the device list to the new-device form. The form is still on the
        // back stack, so the tag lookup can find it.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
		
		NewDeviceFragment f = (NewDeviceFragment) getSupportFragmentManager().findFragmentByTag("newDeviceFragment");
		f.setAddress(ai);
	}

	@Override
	public void resetClicked() {
        // track the reset command
        analyticsService.trackEvent("Reset", "", "");

        // send the reset command
        communicationCoordinator.resetAxes();
	}

	@Override
	public void moveClicked(int direction) {
        analyticsService.trackEvent("moveTheColumn", "direction", ""+direction);
		communicationCoordinator.moveColumn(direction);
	}

	private void playNotify(boolean play) {
        // The sound plays only when the flag turns from false to true. An error that persists
        // across polls does not replay it, and it sounds again only after one poll with no sound.
        if(playNotifySound != play)
		{
			playNotifySound = play;
			if(play)
			{
				try {
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
					r.play();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showCoverView(boolean show,String text) {

        // The text is cleared when hidden so stale text does not show on the next display.
        errorBlackTxt.setText(show ? text : "");
        blackLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
	
	private void showHyperionConnectionExceptionView(boolean show,String text) {
        errorLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        errorFrag.setErrorText(show ? text : "");
	}

	@Override
	public void removeErrorView() {
		showHyperionConnectionExceptionView(false, "");
        // Clears the exception so the next poll does not bring the error view back.
        communicationCoordinator.setHyperionConnectionException(null);
	}

	// stop the connection with the hyperion irys device
	private void stopConnectionThread(boolean force) {
        communicationCoordinator.stopConnection(force); // stop the communication coordinator thread

		// A non-forced stop leaves the thread running, and startConnectionThread then reuses it.
		if (force && (communicationCoordinatorThread != null) ) {
            communicationCoordinatorThread.interrupt();
            try {
                communicationCoordinatorThread.join(); // wait until task is finished
            }
            catch (InterruptedException e) {/* do nothing */}
            finally {
            	communicationCoordinatorThread = null;
            }
        }
	}

	// start the connection with the hyperion irys device
	private void startConnectionThread() {
        // Stops the current session first, then reuses the existing thread if there is one.
        stopConnectionThread(false);

        // start the communication coordinator thread
        if (communicationCoordinatorThread == null) {
        	communicationCoordinatorThread = new Thread(communicationCoordinator);
            communicationCoordinatorThread.start();
        }

        communicationCoordinator.startConnection();
	}

	/* Private class methods */
	/* connection functions */
	private void startConnection() {

        AddressInfo addr = config.addressInfoSelected();
		// With no device selected, no thread is started; the user only gets a dialog.
		if (addr == null) {
			
			// tell the user that no device is inserted and one must be added
			AlertDialog.Builder miaAlert;
			miaAlert = new AlertDialog.Builder(this);
			miaAlert.setTitle(Translator.text("NoDevice_Title"));
			miaAlert.setMessage(Translator.text("NoDevice_AddNewDevice"));
			miaAlert.setPositiveButton(Translator.text("Common_Confirm"), null);
            // track start connection failure
            analyticsService.trackEvent("startConnection", "error", "noDevice");
            AlertDialog alert = miaAlert.create();
			alert.show();
			
		} else {
            // track start connection attempt
            analyticsService.trackEvent("startConnection", "ok", "ok");
            startConnectionThread();
        }
	}
	
	@Override
	public void stopConnection() {
		stopConnection(false);
	}
	
	private void stopConnection(boolean force) {
        // track stop connection attempt
        analyticsService.trackEvent("stopConnection", "", "");
        stopConnectionThread(force);
        // Shown at once: a restart can connect again before the next poll, which would then see no
        // change and leave the old device's name on screen.
        setConnectionState(CommunicationCoordinator.ConnectionState.NOTCONNECTED);
	}

	
	private void showResetView(boolean show,String text) {
        homeFrag.setResetLayoutVisibilityAndMessage(show, show ? text : "");
	}
	
	private void showAlertView(boolean show, String title, String label) {
        alertLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        // The button label is set even when the view is hidden.
        alertButton.setText(label);
        alertMessageTextView.setText(show ? title : "");
	}
	
	// ----------------------------------------------
	// refresh GUI (with side effects of showing or not the reset message)
	// ----------------------------------------------
	private void updateGUI(CommunicationCoordinator.ConnectionState connState,
                           JNIWrapper.HyperionConnectionException myHyperionConnectionException,
                           Constants.tHyperionError errType)
	{

		// The cover is shown unless a branch below turns it off. Disconnected states and service,
		// tomosynthesis and prj errors therefore end up covered.
		boolean showCover=true;       // show the cover
		boolean showReset=false;      // show Reset
		boolean showAlert=false;      // show alertMessage
		boolean showError=false;      // show connection exception
		boolean playTheSound=false;   // sound if there's need
		String coverMessage="";   // show the cover with a message
		String resetMessage="";
		String alertTitle="";     // alert message
		String alertLabel = "";   // alert button text
		String errorMessage="";
		
		
		// In demo mode, exceptions and error types are ignored; only CONNECTED removes the cover.
		if(demoEnabled)
		{
			if(connState != CommunicationCoordinator.ConnectionState.CONNECTED)
			{
				showCover = true;
			}else{
				showCover = false;
			}
		} else 
		// first, check if there is a Hyperion connection exception
		if (myHyperionConnectionException != null) {
			JNIWrapper.HyperionConnectionException.EHypConnError errCode =
					JNIWrapper.HyperionConnectionException.EHypConnError.fromValue((myHyperionConnectionException.getErrorCode()));
			Log.wtf("WTF","Exception " + errCode);
			if (errCode == JNIWrapper.HyperionConnectionException.EHypConnError.errWrongDevice) {
				// wrong device exception occurred
				errorMessage = Translator.text("WrongDevice_Error");
				showError = true;
			}
			else if (errCode == JNIWrapper.HyperionConnectionException.EHypConnError.errNotAuthorized) {
                // device not authorized exception occurred
                errorMessage = Translator.text("Error_NotAuthorized");
                showError = true;
            }
			else if (errCode == JNIWrapper.HyperionConnectionException.EHypConnError.errServerUpDeviceDown) {
                // error server up device down occurred
                errorMessage = Translator.text("AlertSeverUpDeviceDown_Message");
                showError = true;
            }
			else if (errCode == JNIWrapper.HyperionConnectionException.EHypConnError.errNotRespondingToCommand) {
                // device not responding to the command
                alertTitle = Translator.text("Error_Command");
                showAlert = true;
                showCover = false;
            }
			else {
                // reset connection exception after having read it (to avoid sending always the error of the same connection exception)
                communicationCoordinator.forceHyperionConnectionException(null);
            }
			// Only exceptions shown in the error view play a sound; the command-not-responding
			// alert stays silent.
			playTheSound = showError;
		}
		
		else {
            // then check the connection statuses (evaluate them in order of importance)
            switch (connState) {
                case CONNECTED: {
                    // check Hyperion errorType
                    switch (errType) {
                        case kHyperionTokenError: {// token error occurred (token not positioned, current token differs from configured barcode)    (consequently, the console is moving up and down)
                            alertTitle=Translator.text("AlertToken_Message");
                            showAlert=true;
                            showCover=false;
                            playTheSound=true;
                            break;
                        }
                        case kHyperionStandByError: {// standby error occurred    (wake up)
                            alertTitle=Translator.text("AlertStandBy_Message")+"\n"+Translator.text("AlertStandBy_Message1");
                            showAlert=true;
                            showCover=false;
                            playTheSound=true;
                            break;
                        }
                        case kHyperionMovingError: {// column is moving    (consequently, collimator is moving)
                            alertTitle=Translator.text("AlertMoving_Message");
                            alertLabel =Translator.text("Stop");
                            showAlert=true;
                            showCover=false;
                            playTheSound=true;
                            break;
                        }
                        case kHyperionNoError: {// no error occurred
                            showCover=false;
                            if(!communicationCoordinator.isReset()) {
                                showReset=true; // show the Reset
                            }else{
                                showReset=false; // hide Reset
                            }
                            break;
                        }
                        case kHyperionGenericError: {// generic error occurred   (an issue has occurred ...please reboot anode or cathode, e.g. openGeneratorError, cathodeNotInPosition, anodeNotInPosition, rotationActivationError, etc. )
                            resetMessage=Translator.text(communicationCoordinator.getErrorString());
                            showReset=true; // shows the Reset
                            showCover=false;
                            break;
                        }
                        case kHyperionServiceError: {// Service mode is activated or invalid parameters have been sent
                            coverMessage=Translator.text("AlertService_Message");
                            break;
                        }
                        case kHyperionTomosynthesisError: {// tomosynthesis error occurred (data not correctly received from acquisition software)
                            coverMessage=Translator.text("AlertTomosynthesis_Message");
                            break;
                        }
                        case kHyperionPrjError: {// prj error occurred (data not correctly received from acquisition software)
                            coverMessage=Translator.text("AlertPrj_Message");
                            break;
                        }
                        default:break;
                    }
                    break;
                }
                // Any state other than CONNECTED leaves the cover up with an empty message.
                default: {Log.wtf("WTF", errType.toString()); // something is wrong
                    playTheSound=false; // no sound
                    break;
                }

            }
        }
		
		// close other views to show failed transmission or device in use
		if (showAlert  || showCover || showError)
		{
            // Any overlay closes the reset panel on the home fragment.
            homeFrag.closeResetClicked();
        }
		
		// This reference comparison holds only while alertLabel is still the "" literal it started
		// with; only the moving error replaces it.
		if(alertLabel=="")
			alertLabel=Translator.text("Common_Confirm");
		
		// show or hide the cover view with a message
		showCoverView(showCover,coverMessage); // shows the cover with a message
		showResetView(showReset,resetMessage); // shows the Reset

		// show or hide the alert view with alert message and confirm button
		showAlertView(showAlert,alertTitle,alertLabel);
		
	
		// show or hide the error view when there's a Hyperion exception and show exact error message
		showHyperionConnectionExceptionView(showError, errorMessage);
	

		// handle sound
		playNotify(playTheSound);
	}
}
