package in.seldafen.gpstrackingwale.Interface;

import android.view.View;

/**
 * Callback that reports a clicked list item's view and its adapter position.
 */
public interface RecyclerViewClickListener {
    public void onClick(View view, int position);
}
