/*
 * Callback for a click on a list item, receiving the clicked view and its position.
 */
package co.obleza.livdo.view.Interfaces;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
}
