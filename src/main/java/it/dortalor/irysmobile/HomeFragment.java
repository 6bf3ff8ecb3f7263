/*
 * Lays out the home screen: a trackpad child fragment and a reset panel that sits mostly below the
 * screen and slides up when opened. onCreateView sizes both from the screen height, the status bar
 * height kept by MainActivity and a 64 dp strip, then makes this fragment the listener of both.
 * Trackpad moves and reset actions arrive through the TrackPadListener and ResetListener callbacks
 * and are passed on to the HomeListener, which must be set before the user acts. setExamGroup and
 * setResetLayoutVisibilityAndMessage forward to the trackpad fragment.
 */
package it.dortalor.irysmobile;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class HomeFragment extends Fragment implements ResetFragment.ResetListener,TrackPadFragment.TrackPadListener
{
    // Member Variables
    private HomeListener homeListener;
    /**
     * The reset panel fragment hosted in resetFrame; it is reused from the fragment manager when
     * one is already attached there.
     */
    private ResetFragment resetFrag;
    private TrackPadFragment trackpadFrag;
    /**
     * The reset panel's top margin in pixels, which is also the distance it slides up when opened;
     * the trackpad height is derived from it too.
     */
    private int step;   // dimension of layout that is opened
    private RelativeLayout resetFrame;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The trackpad is declared in the layout as a child fragment, so it is looked up through
        // the child fragment manager instead of being added.
        trackpadFrag = (TrackPadFragment)getChildFragmentManager().findFragmentById(R.id.trackpadFragment);
        RelativeLayout trackpadLayout =  (RelativeLayout)view.findViewById(R.id.trackpadLayout);
        trackpadFrag.setTrackPadListener(this);

        /*
        We calculate the position of the reset frame in the opposite direction to the initial position.
        The starting position varies depending on the resolution of the screen
         */
        resetFrame = (RelativeLayout) view.findViewById(R.id.resetFrame);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)resetFrame.getLayoutParams();
        DisplayMetrics metrics = this.getActivity().getApplicationContext().getResources().getDisplayMetrics();
        int height = metrics.heightPixels;

        // For example, on a screen with density 2.0, 64 dp becomes 128.5, which the int cast
        // truncates to 128 pixels.
        int hdp  = (int)dp2px(64.0f);
        // The host activity must be MainActivity, because statusBarHeight is read from it.
        MainActivity m = (MainActivity)this.getActivity();

        // Example: a 1920 px screen, a 128 px strip and a 50 px status bar give a step of 1742, so
        // only the top 128 px of the panel shows above the bottom edge.
        step =  height - hdp  - m.statusBarHeight ;
        relativeParams.setMargins(0, step, 0, 0);
        // The panel is as tall as the screen minus the status bar, so once it slides up by step it
        // fills that whole area.
        relativeParams.height = (height - m.statusBarHeight);

        resetFrame.setLayoutParams(relativeParams);

        // A re-created activity brings back the reset fragment it had, so a new one is added only
        // when there is none.
        FragmentManager fragmentManager = getFragmentManager();
        resetFrag = (ResetFragment)fragmentManager.findFragmentById(R.id.resetFrame);
        if (resetFrag == null) {
            resetFrag = new ResetFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.resetFrame, resetFrag).commit();
        }
        resetFrag.setResetListener(this);

        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)trackpadLayout.getLayoutParams();
        // With the numbers above, the trackpad gets 1742 - 128 = 1614 px, which leaves one strip
        // between it and the visible edge of the panel.
        rp.height = step -hdp;
        trackpadLayout.setLayoutParams(rp);
        return view;
    }

    private float dp2px(float dp)
    {
        float scale= getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the caller's int cast rounds to the nearest pixel rather than down.
        return (dp*scale + 0.5f);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    public void setHomeListener(HomeListener homeListener)
    {
        this.homeListener = homeListener;
    }

    public void setResetLayoutVisibilityAndMessage(boolean value, String msg)
    {
        trackpadFrag.setResetLayoutVisibilityAndMessage(value, msg);
    }


    //------------------------------------------------------------------------------------------------------------------
    public interface HomeListener
    {
        public void moveClicked(int dir);
        public void resetClicked();
    }
    //------------------------------------------------------------------------------------------------------------------



    //------------------------------- METHODS USED TO SHOW RESET LAYOUT -----------------------------------------------
    @Override
    public void resetDoubleClicked()
    {
        // A double click on the panel opens it at the fast speed.
        openResetFragment(true, false);
    }

    @Override
    public void closeResetClicked()
    {
        openResetFragment(false, false);
    }

    @Override
    public void closeAndResetClicked()
    {
        // The slow close and the reset request start together; the HomeListener is called without
        // waiting for the animation to end.
        openResetFragment(false, true);
        this.homeListener.resetClicked();
    }

    private void openResetFragment(final boolean open, boolean animationSlow)
    {
        int from = 0;
        // Opening animates translationY to -step, which cancels the top margin so the panel rises
        // to the top of its container. Closing animates back to 0, its laid-out position.
        if (open) {from= -step; }
        ObjectAnimator translateY = ObjectAnimator.ofFloat(resetFrame, "translationY", from);   //Y
        translateY.start();
        // 800 ms for the close that follows a reset, 300 ms for every other open or close.
        translateY.setDuration(animationSlow ? 800 : 300);
        translateY.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // if the reset Fragment has been closed, turn its reset switch off
                if (!open)
                    resetFrag.setResetSwitchOn(false);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
    }
    //---------------------------------------------------------------------------------------------------


    //------------------------- METHOD USED TO MOVE THE COLUMN ----------------------------------------
    @Override
    public void moveColumn(int dir)
    {
        // The direction is passed unchanged from the trackpad.
        homeListener.moveClicked(dir); // pass direction of motion
    }
    //---------------------------------------------------------------------------------------------

    public void setExamGroup(CommunicationCoordinator.ExamGroup eg)
    {
        trackpadFrag.setExamGroup(eg);
    }
}
