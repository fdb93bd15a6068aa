/*
 * Turns swipes on list rows into calls to a listener and, while a row is swiped, moves only the
 * holder's viewForeground, leaving the views behind it in place. Every drawing, selection and
 * clearing hook casts the holder to NotificationAdapter.NotificationsHistoryHolder and hands its
 * viewForeground to getDefaultUIUtil(), so a holder of any other type makes these hooks throw
 * ClassCastException. The constructor arguments fix which directions may drag or swipe.
 */
package co.obleza.livdo.view.custom;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import co.obleza.livdo.view.adapters.NotificationAdapter;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private RecyclerItemTouchHelperListener listener;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reports every drag move as accepted without reordering any data; it only comes into play
        // when dragDirs is non-zero.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // The position is read when the swipe completes; it is RecyclerView.NO_POSITION (-1) if
        // the row's adapter position is unknown, and the listener receives that value unchanged.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // getDefaultUIUtil() - to create a swipe UI effect automatically
        final View foregroundView = ((NotificationAdapter.NotificationsHistoryHolder) viewHolder).viewForeground;
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when the gesture ends and the state returns to
        // idle, so the cast is only attempted for a real holder.
        if (viewHolder != null) {
            final View foregroundView = ((NotificationAdapter.NotificationsHistoryHolder) viewHolder).viewForeground;
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final View foregroundView = ((NotificationAdapter.NotificationsHistoryHolder) viewHolder).viewForeground;

        // Resets the foreground's translation when the swipe ends or is cancelled, so a recycled
        // holder does not keep the offset.
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
        final View foregroundView = ((NotificationAdapter.NotificationsHistoryHolder) viewHolder).viewForeground;
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
