/*
 * Acts as a mediation host for both adapters and prints each event instead of asserting. Start.io
 * goes through settings, verification, initialisation and one agent of each format; CASExchange
 * gets a bid-server response, then a banner and an interstitial bid, each noticed as won before
 * its agent is driven.
 */
package com.velvovik.adapters

import android.app.Activity
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.velvovik.mediation.*
import com.velvovik.mediation.bidding.*
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.rendering.bidding.loader.BidLoader
import org.robolectric.*

/** Plays the mediation host: loads both adapters by class name and prints what happens. */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    // Loads the agent and flushes the main looper; a banner is then set as the activity's content,
    // which attaches it to a window, and clicked, while other agents are shown.
    private fun <T : MediationAgent> T.drive(name: String, info: MediationInfo) = apply {
        networkInfo = info
        listener = { println("$name: $it") }
        requestAd()
        idle()
        if (this is MediationBannerAgent) {
            activity.setContentView(view)
            idle()
            view?.performClick()
        } else showAd(activity)
    }

    // Needs a public no-argument constructor; an unknown name throws ClassNotFoundException and a
    // class of another type fails the cast.
    private fun load(name: String) =
        Class.forName("com.velvovik.adapters.$name").getDeclaredConstructor().newInstance() as MediationAdapter

    @Test
    fun run() {
        ContextService.context = RuntimeEnvironment.getApplication()
        ContextService.activity = activity

        val startIO = load("StartIOAdapter")
        println("Start.io adapter ${startIO.adapterVersion}, needs SDK ${startIO.requiredVersion}, " +
            "has ${startIO.versionAndVerify}; verify error: ${startIO.getVerifyError()}")
        val info = MediationInfo("StartIO",
            """{"appId":"example-app","banner_Id":"banner","inter_Id":"inter","reward_Id":"reward"}""")
        startIO.prepareSettings(info)
        println("verify error after settings: ${startIO.getVerifyError()}")
        startIO.initMain()
        println("initialized: ${startIO.isInitialized}")
        // Banner agents keep size in a lateinit field, so it is set before the request.
        startIO.initBanner(info, AdSize.BANNER).apply { size = AdSize.BANNER }.drive("Start.io banner", info)
        startIO.initInterstitial(info).drive("Start.io interstitial", info)
        startIO.initRewarded(info).drive("Start.io rewarded", info)

        BidLoader.serverResponse = """{"bidid":"bid-1","cur":"USD","seatbid":[{"seat":"seat-1","bid":[{"price":2.5,
            "adm":"<div>ad</div>","crid":"creative-1","w":320,"h":50,
            "ext":{"prebid":{"targeting":{"hb_bidder":"bidder-1"}}}}]}]}"""
        val exchange = load("ExchangeAdapter")
        exchange.initMain()
        for ((type, size) in listOf(1 to AdSize.BANNER, 2 to null)) {
            val exchangeInfo = MediationInfo("exchange-$type", "{}")
            val unit = exchange.initBidding(type, exchangeInfo, size)!!
            unit.bid(BidRequest(size, CAS.targetingOptions))
            // return leaves run at the first failed bid, so later types are skipped.
            val bid = unit.bid ?: return println("exchange bid $type: ${unit.result}")
            println("exchange bid $type: price ${bid.price}, seat ${bid.seat}, " +
                "demand source ${unit.demandSource}, creative ${unit.creativeIdentifier}")
            unit.sendNotice(AuctionNotice(true))
            unit.initAgent().drive("exchange agent $type", exchangeInfo)
        }
    }
}
