package com.weldeno.flygonetwork.inter;

/**
 * Row clicks that a RecyclerView adapter hands to its screen, by adapter position.
 */
public interface OnReclerViewClickListener {
    void onClick(int position);

    void onLongClick(int position);
}
