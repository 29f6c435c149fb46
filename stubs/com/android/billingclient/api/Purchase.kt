// Stands in for Google Play Billing's Purchase and AccountIdentifiers: a bought product, held in
// the stand-in's purchase list.
package com.android.billingclient.api

class Purchase(
    val products: List<String>,
    val purchaseToken: String,
    val purchaseTime: Long,
    val accountIdentifiers: AccountIdentifiers?,
) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    val purchaseState = PurchaseState.PURCHASED
    var isAcknowledged = false
        internal set
}

class AccountIdentifiers(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?)
