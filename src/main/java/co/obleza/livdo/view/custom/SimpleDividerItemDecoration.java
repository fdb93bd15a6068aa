/*
 * Draws the line_divider drawable below every visible row, over the rows' content, from 65dp right
 * of the list's left padding to 10dp short of its right edge.
 */
package co.obleza.livdo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.obleza.livdo.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    Context mcontext;


    public SimpleDividerItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.line_divider);
        mcontext = context;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft()+convertDpToPixels(65);
        int right = parent.getWidth() - convertDpToPixels(10);

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starts just below the child and its bottom margin and is as tall as the drawable's
            // intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }


    public int convertDpToPixels(int dp)
    {
        // Multiplies by the screen density and truncates: at density 1.5, 65dp gives 97.5 and
        // becomes 97 pixels.
        return (int) (dp * (mcontext.getResources().getDisplayMetrics().density));
    }
}
