/*
 * Single-method callback that hands an implementer an item position as an int.
 */
package com.belnenex.note.plus;

public interface RecyclerItemClickListener {
    void onRecyclerItemClick(int position);
}
