/*
 * Routes each click to BuyFragment.handleClick along with the fragment and the selection and price
 * holders captured at construction.
 */
package com.weldeno.flygonetwork.ui.fragment

import android.view.View
import kotlin.jvm.internal.Ref

class BuyFragmentClickListener(
    private val fragment: BuyFragment,
    private val indexTemp: Ref.IntRef,
    private val lastChoice: Ref.IntRef,
    private val indexTempPrice: FloatArray,
    private val activityChoice: Ref.IntRef,
    private val activityPrice: FloatArray
) : View.OnClickListener {
    override fun onClick(view: View) {
        // IntRef and FloatArray are mutable holders shared by reference, so any change handleClick
        // makes reaches every other holder of the same objects.
        BuyFragment.handleClick(
            fragment,
            indexTemp,
            lastChoice,
            indexTempPrice,
            activityChoice,
            activityPrice,
            view
        )
    }
}
