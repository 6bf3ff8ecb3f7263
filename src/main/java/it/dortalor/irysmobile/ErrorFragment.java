/*
 * Shows an error message that the user dismisses with a tap. setErrorText writes into the TextView
 * found in onCreateView, so it works only after the view is created. Every touch on the root view
 * goes through a GestureDetector, and a single tap calls removeErrorView on the listener set by
 * setErrorListener, which must be set by then.
 */
package it.dortalor.irysmobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ErrorFragment extends Fragment
{

    private GestureDetector gestureDetector;

    @SuppressWarnings("UnusedDeclaration")
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning true from onDown lets the detector go on to report the single tap; with
            // false it would ignore the rest of the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            errorListener.removeErrorView();
            return true;
        }
    }

    private ErrorListener errorListener;

    public interface ErrorListener
    {
        public  void removeErrorView();
    }

    public void setErrorListener(ErrorListener errorListener)
    {
        this.errorListener = errorListener;
    }

    private TextView errorTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_error, container, false);

        /// Gesture detection
        gestureDetector = new GestureDetector(getActivity(), new GestureListener());

        errorTxt =  (TextView)v.findViewById(R.id.errorViewTxt);
        v.setClickable(true);
        v.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                gestureDetector.onTouchEvent(event);
                // Consuming every touch keeps taps from reaching the views behind the error view.
                return true;
            }
        });
        return v;
    }

    public void setErrorText(String s)
    {
        errorTxt.setText(s);
    }

}
