/*
 * Binds one offer to an inflated offer item view and changes its look when the offer is selected.
 * The constructor looks up the child views and fills in the title, price info, promotion tag,
 * struck-through original price and note from the offer once. After that, updateSelection switches
 * the tick, the background drawable and whether the note shows.
 */
package fenvaro.iab.lib.vip.activity

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import fenvaro.weather.lib.ui.checkbox.TickRadioButton
import offers.Offer
import vipbilling.R

@SuppressLint("SetTextI18n")
internal class OfferViewHolder(private val itemView: View, val offer: Offer, private val selected: Boolean) {
    private val tickButton: TickRadioButton = itemView.findViewById(R.id.offerTick)
    private val backgroundView: View = itemView.findViewById(R.id.offerBackground)
    private val noteView: TextView = itemView.findViewById(R.id.offerNote)
    /**
     * The note is read once and kept, because updateSelection checks it again each time the
     * selection changes.
     */
    private val note = offer.note()

    init {
        val titleView: TextView = itemView.findViewById(R.id.offerTitle)
        val baseInfoView: TextView = itemView.findViewById(R.id.offerBaseInfo)
        val strikePriceView: TextView = itemView.findViewById(R.id.offerStrikePrice)
        val tagView: TextView = itemView.findViewById(R.id.offerTag)

        titleView.text = offer.title(titleView.context)
        val baseInfo = offer.priceInfo(baseInfoView.context)
        if (baseInfo != null) {
            baseInfoView.text = "($baseInfo)"
            baseInfoView.visibility = View.VISIBLE
        } else {
            baseInfoView.visibility = View.GONE
        }
        tagView.visibility = if (offer.isPromoted()) View.VISIBLE else View.GONE
        val strikePrice = offer.originalPrice()
        // The original price is struck through only for offers that are not promoted; a promoted
        // offer shows its tag instead.
        if (strikePrice != null && !offer.isPromoted()) {
            strikePriceView.text = " $strikePrice "
            // Strike-through is added to the view's other paint flags.
            strikePriceView.paintFlags = strikePriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            strikePriceView.visibility = View.VISIBLE
        } else {
            strikePriceView.visibility = View.GONE
        }
        noteView.text = note
        if (note != null) {
            noteView.visibility = View.VISIBLE
        } else {
            noteView.visibility = View.GONE
        }
    }

    fun updateSelection(selected: Boolean) {
        tickButton.isChecked = selected
        val background = when {
            // The promoted case is checked first, so a selected promoted offer gets the tagged
            // background instead of the plain selected one.
            selected && offer.isPromoted() -> R.drawable.vip_offer_selected_tagged
            selected -> R.drawable.vip_offer_selected
            else -> R.drawable.vip_offer_unselected
        }
        backgroundView.setBackgroundResource(background)
        // The note shows only when the offer has one and is selected; any other case hides the
        // note view.
        if (note != null && selected) noteView.visibility = View.VISIBLE else noteView.visibility = View.GONE
    }
}
