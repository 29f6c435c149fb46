// Stands in for Google Play Billing's request parameters and their builders.
package com.android.billingclient.api

/**
 * Request parameters whose builders pass their values through without the checks the real builders
 * make, and whose pending-purchase options are ignored.
 */
class PendingPurchasesParams {
    class Builder {
        fun enablePrepaidPlans() = this
        fun enableOneTimeProducts() = this
        fun build() = PendingPurchasesParams()
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class QueryProductDetailsParams(val productList: List<Product>) {
    class Product(val productId: String, val productType: String) {
        class Builder {
            private var id = ""
            private var type = ""
            fun setProductId(productId: String) = apply { id = productId }
            fun setProductType(productType: String) = apply { type = productType }
            fun build() = Product(id, type)
        }

        companion object {
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var list = emptyList<Product>()
        fun setProductList(productList: List<Product>) = apply { list = productList }
        /**
         * The real builder rejects an empty list or one that mixes product types, while this one
         * accepts either.
         */
        fun build() = QueryProductDetailsParams(list)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams(val productType: String) {
    class Builder {
        private var type = ""
        fun setProductType(productType: String) = apply { type = productType }
        fun build() = QueryPurchasesParams(type)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(
    val productDetailsParamsList: List<ProductDetailsParams>,
    val obfuscatedAccountId: String?,
    val obfuscatedProfileId: String?,
    val subscriptionUpdateParams: SubscriptionUpdateParams?,
) {
    class ProductDetailsParams(val productDetails: ProductDetails, val offerToken: String?) {
        class Builder {
            private var details: ProductDetails? = null
            private var token: String? = null
            fun setProductDetails(productDetails: ProductDetails) = apply { details = productDetails }
            fun setOfferToken(offerToken: String) = apply { token = offerToken }
            /**
             * The real builder requires an offer token for a subscription product, while this one
             * accepts none.
             */
            fun build() = ProductDetailsParams(details!!, token)
        }

        companion object {
            fun newBuilder() = Builder()
        }
    }

    class SubscriptionUpdateParams(val oldPurchaseToken: String) {
        class Builder {
            private var token = ""
            fun setOldPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
            fun build() = SubscriptionUpdateParams(token)
        }

        companion object {
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var list = emptyList<ProductDetailsParams>()
        private var accountId: String? = null
        private var profileId: String? = null
        private var update: SubscriptionUpdateParams? = null
        fun setProductDetailsParamsList(productDetailsParamsList: List<ProductDetailsParams>) = apply { list = productDetailsParamsList }
        fun setObfuscatedAccountId(obfuscatedAccountId: String) = apply { accountId = obfuscatedAccountId }
        fun setObfuscatedProfileId(obfuscatedProfileId: String) = apply { profileId = obfuscatedProfileId }
        fun setSubscriptionUpdateParams(subscriptionUpdateParams: SubscriptionUpdateParams) = apply { update = subscriptionUpdateParams }
        fun build() = BillingFlowParams(list, accountId, profileId, update)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
