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

/**
 * Reset confirmation screen. A double tap on doubleLayout requests a reset, a single tap on
 * closeResetLayout closes, and the switch reports whether to reset on close.
 */
public class ResetFragment extends Fragment
{
    private Switch switchEnable ;
    private ResetListener doubleListener;
    private GestureDetector gestureDetector;
    private GestureDetector gestureDetector2;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The detectors are built in onCreate because the touch listeners set up in onCreateView
        // use them.
        gestureDetector = new GestureDetector(getActivity(),new ResetFragment.GestureListener());
        gestureDetector2 = new GestureDetector(getActivity(),new ResetFragment.GestureListener2());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_reset, container, false);
        LinearLayout dubleLayout = (LinearLayout)view.findViewById(R.id.doubleLayout);
        dubleLayout.setClickable(true);
        dubleLayout.setFocusable(true);
        dubleLayout.setFocusableInTouchMode(true);

        ((TextView)view.findViewById(R.id.textView2)).setText(Translator.text("Double"));
        ((TextView)view.findViewById(R.id.textView3)).setText(Translator.text("Reset"));

        ((TextView)view.findViewById(R.id.textView5)).setText(Translator.text("_[Reset]_?").toUpperCase());
        ((TextView)view.findViewById(R.id.textView4)).setText(Translator.text("Back"));
        ((TextView)view.findViewById(R.id.textView6)).setText(Translator.text("Yes"));
        ((TextView)view.findViewById(R.id.textView7)).setText(Translator.text("No"));


        switchEnable = (Switch) view.findViewById(R.id.switchEnable);
        switchEnable.setTextOn("");
        switchEnable.setTextOff("");
        // setChecked called from setResetSwitchOn also fires this listener when the value changes,
        // so changes made in code reach doubleListener too. That listener must be set beforehand.
        switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                if(isChecked)
                {
                    doubleListener.closeAndResetClicked();
                }
                else
                {
                    doubleListener.closeResetClicked();
                }
            }
        });
        dubleLayout.setOnTouchListener(new View.OnTouchListener()
        {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				gestureDetector.onTouchEvent(event);
				// Returning true keeps this view receiving the rest of the touch stream. The
				// detector needs the later up and down events to recognise the second tap.
				return true;
			}
		});
        
        LinearLayout closeLayout = (LinearLayout)view.findViewById(R.id.closeResetLayout);
        closeLayout.setOnTouchListener(new View.OnTouchListener()
        {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				gestureDetector2.onTouchEvent(event);
				return true;
			}
		});

        return view;
    }
    public void setResetSwitchOn(boolean value)
    {
    	// Before onCreateView has run, switchEnable is null and the call does nothing.
    	if(switchEnable != null)
    	{
    		switchEnable.setChecked(value);
    	}
    }

    public void setResetListener(ResetListener listener){
        doubleListener = listener;
    }
    private class GestureListener2 extends GestureDetector.SimpleOnGestureListener 
    {
    	  @Override
    	  public boolean onDown(MotionEvent e) 
    	  {
    	    return true;
    	  }

    	@Override
    	public boolean onSingleTapUp(MotionEvent e) {
    		doubleListener.closeResetClicked();
    		return true;
    	}
    }
    private class GestureListener extends GestureDetector.SimpleOnGestureListener 
    {
  	  @Override
  	  public boolean onDown(MotionEvent e) 
  	  {
  	    return true;
  	  }

  	/**
  	 * Only a double tap triggers the reset. A single tap on this area is ignored.
  	 */
  	@Override
  	public boolean onDoubleTap(MotionEvent e) 
  	{
  		doubleListener.resetDoubleClicked();
  		return true;
  	}
    }
    	


    public interface ResetListener
    {
         void resetDoubleClicked();
         void closeAndResetClicked();
         void closeResetClicked();
    }
}
