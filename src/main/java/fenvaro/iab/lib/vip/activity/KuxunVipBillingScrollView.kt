/*
 * Sizes a constraint layout from its parent's measured height, and adds room when the layout holds
 * more than three offer items. The height of one offer item is found once, at construction: an
 * item layout is inflated and measured at a fixed width with unbounded height. offerItemCount is
 * read again on every measure pass.
 */
package fenvaro.iab.lib.vip.activity

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.roundToInt
import vipbilling.R

/**
 * A layout that measures itself to the height of its parent, plus extra room
 * for the offer items when there are more than three of them.
 */
class KuxunVipBillingScrollView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    internal var offerItemCount = 0
    val offerItemHeight: Int

    init {
        val item = LayoutInflater.from(context).inflate(R.layout.vip_offer_item, null)
        val wMeasureSpec = View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY)
        val hMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        item.measure(wMeasureSpec, hMeasureSpec)
        offerItemHeight = item.measuredHeight
    }

    /**
     * The parent is cast to View, so the layout has to be attached to a parent before it is
     * measured.
     */
    private val parentView get() = parent as View
    private val parentHeight get() = parentView.measuredHeight

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val hMeasureSpec = if (offerItemCount > 3) {
            // With five items and an item height of 200 px, the extra room is (5 − 2.5) × 200 =
            // 500 px added to the parent height.
            val height = parentHeight + ((offerItemCount - 2.5f) * offerItemHeight).roundToInt()
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        } else {
            View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY)
        }
        Log.d("KuxunVipBillingScrollView", "onMeasure: height=${View.MeasureSpec.getSize(hMeasureSpec)}")
        super.onMeasure(widthMeasureSpec, hMeasureSpec)
    }
}
