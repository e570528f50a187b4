/*
 * Turns the touches a RecyclerView passes to its item-touch listeners into row clicks and long
 * clicks. A GestureDetector classifies the events, and for each hit the child view under the touch
 * point and its adapter position go to the listener. Touches are only watched, never taken, so
 * scrolling keeps working.
 */
package obdelor.info.hiddenchatfrwp;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on a RecyclerView's rows, with the row's view and position.
 */
public class ItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final ChatRecyclerAdapter.OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public ItemTouchListener(Context context, final RecyclerView recyclerView, final ChatRecyclerAdapter.OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes the detector's onTouchEvent return true for the
                // lifting event of a tap, and that is what fires onItemClick below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Events over empty space never reach the detector, so a gesture is classified only from
        // the events that land on a row.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
