package vipres

import vipbilling.R

/** The resources the VIP page's offer rows read. */
object Id {
    val offerTick = R.id.offerTick
    val offerBackground = R.id.offerBackground
    val offerNote = R.id.offerNote
    val offerTitle = R.id.offerTitle
    val offerBaseInfo = R.id.offerBaseInfo
    val offerStrikePrice = R.id.offerStrikePrice
    val offerTag = R.id.offerTag
}

object Drawables {
    val offerSelectedTagged = R.drawable.vip_offer_selected_tagged
    val offerSelected = R.drawable.vip_offer_selected
    val offerUnselected = R.drawable.vip_offer_unselected
}

object Layout {
    val offerItem = R.layout.vip_offer_item
}
