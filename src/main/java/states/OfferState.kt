package states

import android.content.Context
import offers.Offer
import offers.SubscriptionOfferItem

/** What the VIP store shows: still loading, the offers, or an error when a one-time item is owned. */
sealed interface OfferState

object LoadingState : OfferState

/** The user owns a one-time item; retry opens the store's settings for this subscription. */
class ErrorState(private val retryAction: SubscriptionOfferItem?) : OfferState {
    fun getRetryAction() = retryAction
}

/** The offers to show; a promotion has its text and ends at endTime. */
class LoadedState(
    private val offers: List<Offer>,
    regularOffers: List<Offer>,
    private val endTime: Long?,
    private val promoStringRes: Int?,
) : OfferState {
    fun getOffers() = offers
    fun getEndTimeMillis() = endTime
    fun getDescription(context: Context) = promoStringRes?.let { context.getString(it) }
}
