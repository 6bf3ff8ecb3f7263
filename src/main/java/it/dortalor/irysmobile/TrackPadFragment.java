/*
 * Turns swipes on a background image, or taps on four buttons, into column-move requests for a
 * listener, and lights and dims arrow images to show direction and limits. Every input goes
 * through didSwipe, which lights the arrow if JNIWrapper reports no limit in that direction,
 * vibrates, notifies the listener and schedules turnOffArrow one second later. A Timer started in
 * onCreateView re-runs controlState every second on the UI thread, and onDestroyView cancels it
 * through stopTimer. setExamGroup picks the background and hides or shows the left and right
 * arrows, which also decides whether sideways moves are forwarded. setTrackPadListener must be
 * called before the first swipe or tap, because didSwipe calls the listener directly.
 */
package it.dortalor.irysmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.dortalor.irysmobile.Models.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class TrackPadFragment extends Fragment {
    public interface TrackPadListener {
        public void moveColumn(int direction);
    }

    private TrackPadListener tpListener;
    private RelativeLayout resetLayout;
    private TextView messageTextView;
    /**
     * Counts swipes whose one-second turn-off has not run yet. For example, two swipes 0.5 s apart
     * raise it to 2; the first timeout brings it to 1 and the arrow stays lit, and only the second
     * brings it to 0 and resets the arrows.
     */
    private int swipeNum;
    private ImageView bgImage;

    // Fotogrammi di frecce
    private ImageView upImgView;
    private ImageView downImgView;
    private ImageView leftImgView;
    private ImageView rightImgView;

    private Canvas canvas;
    private Paint paint;
    private Timer timer;

    /**
     * Restituze il giusto layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate il  layout
        View view = inflater.inflate(R.layout.fragment_trackpad, container, false);

        bgImage = (ImageView) view.findViewById(R.id.tpBgImage);
        Button buttonUp = (Button) view.findViewById(R.id.buttonUp);
        Button buttonDown = (Button) view.findViewById(R.id.buttonDown);
        Button buttonRight = (Button) view.findViewById(R.id.buttonRight);
        Button buttonLeft = (Button) view.findViewById(R.id.buttonLeft);

        // Le frecce attive
        upImgView = (ImageView) view.findViewById(R.id.upImageView);
        downImgView = (ImageView) view.findViewById(R.id.downImageView);
        leftImgView = (ImageView) view.findViewById(R.id.leftImageView);
        rightImgView = (ImageView) view.findViewById(R.id.rightImageView);

        resetLayout = (RelativeLayout) view.findViewById(R.id.resetLayout);
        messageTextView = (TextView) view.findViewById(R.id.messageTextView);

        swipeNum = 0;
        Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        // this creates a MUTABLE bitmap

        canvas = new Canvas(bitmap);
        paint = new Paint();
        paint.setColor(Color.GREEN);

        // Each of the four swipe directions goes through didSwipe, exactly as the matching button
        // does, so swipes and taps behave the same.
        bgImage.setOnTouchListener(new OnSwipeTouchListener(getActivity().getApplicationContext()){
            @Override
            public void onSwipeTop(){
                didSwipe(Constants.ColumnDirection.kUp);
            }

            @Override
            public void onSwipeRight(){
                didSwipe(Constants.ColumnDirection.kRight);
            }

            @Override
            public void onSwipeLeft(){
                didSwipe(Constants.ColumnDirection.kLeft);
            }

            @Override
            public void onSwipeBottom(){
                didSwipe(Constants.ColumnDirection.kDown);
            }

            // Draws a green line from where the gesture started to the current touch point onto
            // the canvas backed by the 500x500 bitmap.
            public void onActionMove(float startX,float startY, float x, float y){
                canvas.drawLine(startX, startY, x, y, paint);
            }
        });

        buttonUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didSwipe(Constants.ColumnDirection.kUp);
            }
        });

        buttonDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didSwipe(Constants.ColumnDirection.kDown);
            }
        });

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didSwipe(Constants.ColumnDirection.kRight);
            }
        });

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didSwipe(Constants.ColumnDirection.kLeft);
            }
        });

        // Starts the periodic limit check so arrows are dimmed even when the user does nothing.
        refreshArrow();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the timer so no more controlState posts arrive once the views are gone.
        stopTimer();
    }

    /**
     * Permette di associare i listener in activity
     * @param listener un istanza di TPListener
     */
    public void setTrackPadListener(TrackPadListener listener){
        tpListener = listener;
    }

    /**
     * Metostra il layout messaggio, se visible a true
     */
    public void setResetLayoutVisibilityAndMessage(boolean visible, String message){
        if (visible) { // Mostro il layout di caricamento
            messageTextView.setText(message);
            resetLayout.setVisibility(View.VISIBLE);
        }
        else { // Nascondo il layout di caricamento
            messageTextView.setText("");
            resetLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Accende la freccia relativa alla direzione e notifica il listener
     */
    private void didSwipe(Constants.ColumnDirection index) {
        // Clears any previously lit arrow first, so only the direction of the latest swipe is
        // shown as active.
        resetArrow();
        // Per ogni direzione devo andare ad accendere una certa freccia
        if (index == Constants.ColumnDirection.kUp) {
            // The arrow lights and the phone vibrates for 400 ms only when the column is not at
            // its limit; the move request below is sent either way.
            if (JNIWrapper.isColumnPosUpMax() == false) {
                upImgView.setImageResource(R.drawable.up_active);
                Vibrator v = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(400);
            }
        }
        else if (index == Constants.ColumnDirection.kLeft) {
            // Left and right also require the arrow not to be GONE, so nothing lights while
            // setExamGroup has hidden the side arrows.
            if (JNIWrapper.isYPosNegativeMax() == false && leftImgView.getVisibility() != View.GONE) {
                leftImgView.setImageResource(R.drawable.backward_active);
                Vibrator v = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(400);
            }
        }
        else if (index == Constants.ColumnDirection.kRight) {
            if (JNIWrapper.isYPosPositiveMax() == false && rightImgView.getVisibility() != View.GONE){
                rightImgView.setImageResource(R.drawable.forward_active);
                Vibrator v = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(400);
            }
        }
        else if (index == Constants.ColumnDirection.kDown) {
            if (JNIWrapper.isColumnPosDownMax() == false) {
                downImgView.setImageResource(R.drawable.down_active);
                Vibrator v = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(400);
            }
        }

        // Sideways requests are dropped when either side arrow is GONE, as after
        // setExamGroup(GROUPCBCT); up and down requests are always forwarded.
        Boolean send = true;
        if (index == Constants.ColumnDirection.kLeft || index == Constants.ColumnDirection.kRight){
            if (leftImgView.getVisibility() == View.GONE || rightImgView.getVisibility() == View.GONE)
                send = false;
        }

        // The listener receives the integer from getValue, not the enum itself.
        if (send)
            // Chiede al listener di spostare la colonna
            tpListener.moveColumn(index.getValue());

        // The counter is raised before controlState so the pending turn-off below is matched;
        // controlState then dims any arrow whose limit this move may have reached.
        swipeNum++;
        controlState();

        // Spegnimento di tutte le frecce!
        Handler handler = new Handler();
        // The Handler is built on the thread that runs didSwipe, the UI thread for touches and
        // clicks, so turnOffArrow also runs there after 1000 ms.
        handler.postDelayed(new Runnable() {
            public void run() {
                turnOffArrow();
            }
        }, 1000);
    }

    private void turnOffArrow() {
        // Each scheduled turn-off removes one pending swipe; the arrows are reset only by the one
        // that brings the count to zero or below.
        swipeNum--;
        if (swipeNum <= 0){
            resetArrow(); // Disattiva tutte le frecce
            controlState(); // Aggiorna lo stato delle frecce
        }
    }

    /**
     * Disattiva tutte le fraccie
     */
    private void resetArrow() {
        // Disiattivo tutte le fraccie
        upImgView.setImageResource(R.drawable.up);
        downImgView.setImageResource(R.drawable.down);
        leftImgView.setImageResource(R.drawable.backward);
        rightImgView.setImageResource(R.drawable.forward);
    }

    /**
     * First restores full opacity on all four arrows, then, for each direction JNIWrapper reports
     * at its limit, sets alpha 0.2 and the inactive image, which also switches off an arrow lit by
     * a recent swipe. It runs after every swipe, after the last turn-off and every second from the
     * timer.
     */
    private void controlState() {
        leftImgView.setAlpha(1.0f);
        rightImgView.setAlpha(1.0f);

        upImgView.setAlpha(1.0f);
        downImgView.setAlpha(1.0f);

        // Le frecce al limite vengono attenuate
        if (JNIWrapper.isYPosNegativeMax() == true) {
            leftImgView.setAlpha(0.2f);
            leftImgView.setImageResource(R.drawable.backward);
        }

        if (JNIWrapper.isYPosPositiveMax() == true) {
            rightImgView.setAlpha(0.2f);
            rightImgView.setImageResource(R.drawable.forward);
        }

        if (JNIWrapper.isColumnPosUpMax() == true) {
            upImgView.setAlpha(0.2f);
            upImgView.setImageResource(R.drawable.up);
        }

        if (JNIWrapper.isColumnPosDownMax() == true) {
            downImgView.setAlpha(0.2f);
            downImgView.setImageResource(R.drawable.down);
        }
    }

    /**
     * Calling this twice does no harm; resetting the field to null lets refreshArrow create a new
     * timer later.
     */
    public void stopTimer() {
        if(timer != null){
            timer.cancel();
        }
        timer = null;
    }

    private void refreshArrow() {
        // The null check keeps a second call from starting another timer alongside the running
        // one.
        if (timer == null) {
            timer = new Timer();
            // The first run starts at once and later runs follow every 1000 ms on the Timer's own
            // background thread, so the work is posted to the UI thread because controlState
            // changes views.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controlState();
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * GONE takes the arrows out of the layout entirely, and didSwipe reads that state to suppress
     * both the lit arrow and the sideways request.
     */
    public void enableArrows(Boolean enable) {
        if (enable == false){
            // Disattiviamo solo le fraccie left e right
            leftImgView.setVisibility(View.GONE);
            rightImgView.setVisibility(View.GONE);
        }
        else {
            // Riattiva le fraccie left e right
            leftImgView.setVisibility(View.VISIBLE);
            rightImgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The default branch covers every group except the two named ones, showing the pan image with
     * the side arrows enabled; GROUPTMJ keeps them enabled with its own image, while GROUPCBCT
     * hides them.
     */
    public void setExamGroup(CommunicationCoordinator.ExamGroup value) {
        switch (value){
            default:
                bgImage.setImageResource(R.drawable.pan);
                // Attiva le fraccie left e right
                enableArrows(true);
                break;
            case GROUPTMJ:
                // Attiva left e right
                enableArrows(true);
                bgImage.setImageResource(R.drawable.tmj);
                break ;
            case GROUPCBCT:
                bgImage.setImageResource(R.drawable.cbct);
                // Disattiva left e right
                enableArrows(false);
                break;
        }
    }
}
