/*
 * Offers CASExchange to the mediation host for bidding: each bid request becomes a
 * PrebidBiddingUnit under the info's label, and initMain reports readiness at once.
 */
package com.velvovik.adapters

import com.velvovik.adapters.exchange.PrebidBiddingUnit
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.BiddingUnit
import com.cleversolutions.ads.AdSize

@Suppress("unused")
class ExchangeAdapter : MediationAdapter("CASExchange") {

    // Banner, interstitial and rewarded
    override fun supportBidding(): Int = 1 or 2 or 4

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit {
        return PrebidBiddingUnit(type, info, info.label)
    }

    override fun initMain() {
        onInitialized()
    }
}
