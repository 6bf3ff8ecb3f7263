/*
 * Reset confirmation panel with a double-tap area, a close area and a switch. Touches on the two
 * layouts go to GestureDetectors built in onCreate. A double tap reports resetDoubleClicked, and a
 * single tap on the close area reports closeResetClicked. Turning the switch on reports
 * closeAndResetClicked, and turning it off reports closeResetClicked. setResetListener must be
 * called before any of these can fire, since every path calls the listener without a null check.
 */
package it.dortalor.irysmobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import it.dortalor.translator.Translator;

public class ResetFragment extends Fragment
{
    /**
     * Null until onCreateView runs, which is why setResetSwitchOn checks it.
     */
    private Switch switchEnable ;
    private ResetListener resetListener;
    private GestureDetector doubleTapGestureDetector;
    private GestureDetector closeGestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Built in onCreate, which runs before onCreateView, so the touch listeners set there
        // always find both detectors.
        doubleTapGestureDetector = new GestureDetector(getActivity(),new ResetFragment.DoubleTapGestureListener());
        closeGestureDetector = new GestureDetector(getActivity(),new ResetFragment.CloseGestureListener());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_reset, container, false);
        LinearLayout doubleLayout = (LinearLayout)view.findViewById(R.id.doubleLayout);
        doubleLayout.setClickable(true);
        doubleLayout.setFocusable(true);
        doubleLayout.setFocusableInTouchMode(true);

        ((TextView)view.findViewById(R.id.textView2)).setText(Translator.text("Double"));
        ((TextView)view.findViewById(R.id.textView3)).setText(Translator.text("Reset"));

        ((TextView)view.findViewById(R.id.textView5)).setText(Translator.text("_[Reset]_?").toUpperCase());
        ((TextView)view.findViewById(R.id.textView4)).setText(Translator.text("Back"));
        ((TextView)view.findViewById(R.id.textView6)).setText(Translator.text("Yes"));
        ((TextView)view.findViewById(R.id.textView7)).setText(Translator.text("No"));


        switchEnable = (Switch) view.findViewById(R.id.switchEnable);
        // Empty texts leave the switch with no on or off label.
        switchEnable.setTextOn("");
        switchEnable.setTextOff("");
        // setChecked called from setResetSwitchOn also fires this listener when the value changes,
        // so changes made in code reach resetListener too. That listener must be set beforehand.
        switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                if(isChecked)
                {
                    resetListener.closeAndResetClicked();
                }
                else
                {
                    resetListener.closeResetClicked();
                }
            }
        });
        // Every event goes to the detector, and returning true consumes it. The layout's own click
        // and focus handling therefore never sees these touches, and only the gesture callbacks
        // act on them.
        doubleLayout.setOnTouchListener(new View.OnTouchListener()
        {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				doubleTapGestureDetector.onTouchEvent(event);
				return true;
			}
		});
        
        LinearLayout closeLayout = (LinearLayout)view.findViewById(R.id.closeResetLayout);
        closeLayout.setOnTouchListener(new View.OnTouchListener()
        {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				closeGestureDetector.onTouchEvent(event);
				return true;
			}
		});

        return view;
    }
    /**
     * Before onCreateView the switch does not exist and the call is ignored. Otherwise a change of
     * value reaches resetListener through the change listener.
     */
    public void setResetSwitchOn(boolean value)
    {
    	if(switchEnable != null)
    	{
    		switchEnable.setChecked(value);
    	}
    }

    public void setResetListener(ResetListener listener){
        resetListener = listener;
    }
    private class CloseGestureListener extends GestureDetector.SimpleOnGestureListener 
    {
    	  /**
    	   * The detector returns this value as its result for the down event. The touch listeners
    	   * ignore that result and return true anyway.
    	   */
    	  @Override
    	  public boolean onDown(MotionEvent e) 
    	  {
    	    return true;
    	  }

    	/**
    	 * onSingleTapUp fires on release without waiting to rule out a double tap, so a quick
    	 * double tap here reports closeResetClicked twice.
    	 */
    	@Override
    	public boolean onSingleTapUp(MotionEvent e) {
    		resetListener.closeResetClicked();
    		return true;
    	}
    }
    private class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener 
    {
  	  @Override
  	  public boolean onDown(MotionEvent e) 
  	  {
  	    return true;
  	  }

  	@Override
  	public boolean onDoubleTap(MotionEvent e) 
  	{
  		resetListener.resetDoubleClicked();
  		return true;
  	}
    }
    	


    /**
     * resetDoubleClicked comes from the double-tap area only. closeResetClicked comes from both
     * the close area and switching off.
     */
    public interface ResetListener
    {
         void resetDoubleClicked();
         void closeAndResetClicked();
         void closeResetClicked();
    }
}
