/*
 * Checks CASExchange bidding under Robolectric: each test puts a bid-server response on BidLoader,
 * bids through a unit from ExchangeAdapter.initBidding, then checks the unit's result, the Prebid
 * AdUnitConfiguration it built, or its agent. Agent events land in one shared list, so assertions
 * compare the whole sequence in order.
 */
package com.velvovik.adapters

import android.app.Activity
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.velvovik.adapters.exchange.toErrorCode
import com.velvovik.mediation.*
import com.velvovik.mediation.bidding.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.prebid.mobile.TargetingParams
import org.prebid.mobile.api.data.AdFormat
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.DisplayView
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener
import org.prebid.mobile.rendering.bidding.loader.BidLoader
import org.prebid.mobile.rendering.models.*
import org.robolectric.*
import org.robolectric.annotation.Config

/**
 * Two seats: s1 holds a full 320x50 bid at 1.5, s0 a bare 0.5 price, and s1's bid is expected.
 * Failing variants come from text replacement; "50" occurs only in the height, so replacing it
 * gives 320x250.
 */
private const val RESPONSE = """{"bidid":"b1","cur":"USD","seatbid":[{"seat":"s1","bid":[{"price":1.5,"adm":"<ad/>",
"crid":"c1","w":320,"h":50,"ext":{"prebid":{"targeting":{"hb_bidder":"bidder"}}}}]},{"seat":"s0","bid":[{"price":0.5}]}]}"""

@RunWith(RobolectricTestRunner::class)
class ExchangeAdapterTest {
    private val events = mutableListOf<String>()
    private lateinit var activity: Activity

    /**
     * serverResponse is set before each unit bids; null stands for no response, which fails as a
     * network error.
     */
    private fun bid(type: Int, size: AdSize? = null, server: String? = RESPONSE): BiddingUnit {
        BidLoader.serverResponse = server
        val unit = ExchangeAdapter().initBidding(type, MediationInfo("label", "{}"), size)
        unit.bid(BidRequest(size, CAS.targetingOptions))
        return unit
    }

    private fun BiddingUnit.config() = field("adUnitConfiguration") as AdUnitConfiguration

    private fun BiddingUnit.agent(): MediationAgent = initAgent().apply { listener = { events += it } }

    @Before
    fun setUp() {
        ContextService.context = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ContextService.activity = activity
    }

    /**
     * CAS is one global object for all tests, so changed options are put back here.
     */
    @After
    fun resetHost() {
        CAS.settings.mutedAdSounds = false
        CAS.targetingOptions.appStoreUrl = null
        ContextService.activity = null
    }

    @Test
    fun adaptiveBannerBidWinsWithItsFigures() {
        assertEquals(7, ExchangeAdapter().supportBidding())
        CAS.targetingOptions.appStoreUrl = "market://app"
        // Expected sizes are the adaptive 728x100 itself plus 728x90, the largest fixed size
        // inside it: 320x50 fits but is smaller, 300x250 is too tall.
        val unit = bid(1, AdSize(728, 100, isAdaptive = true))
        assertEquals("success", unit.result)
        assertEquals(listOf(728 to 100, 728 to 90), unit.config().sizes.map { it.width to it.height })
        assertEquals("market://app", TargetingParams.getStoreUrl())
        val bid = unit.bid!!
        // The creative id comes from crid and the demand source from the hb_bidder targeting key.
        assertEquals(listOf("s1", "b1", "USD", 1.5, "<ad/>", "c1", "bidder"),
            listOf(bid.seat, bid.id, bid.currency, bid.price, bid.adm, unit.creativeIdentifier, unit.demandSource))
        // A won notice is answered with nothing, a lost one with the bid's JSON.
        assertNull(AuctionNotice(true).also(unit::sendNotice).answer)
        assertEquals(bid.json, AuctionNotice(false).also(unit::sendNotice).answer)
        unit.disposeBid()
        assertNull(unit.bid)
    }

    @Test
    fun fullscreenBidsAskForMutedVast() {
        CAS.settings.mutedAdSounds = true
        val interstitial = bid(2).config()
        val rewarded = bid(4).config()
        for (config in listOf(interstitial, rewarded)) {
            assertEquals(listOf(AdPosition.FULLSCREEN, PlacementType.INTERSTITIAL, true),
                listOf(config.position, config.placement, config.isMuted))
        }
        assertEquals(listOf(setOf(AdFormat.INTERSTITIAL, AdFormat.VAST), setOf(AdFormat.VAST)),
            listOf(interstitial.formats, rewarded.formats))
        assertEquals(listOf(false, true), listOf(interstitial.isRewarded, rewarded.isRewarded))
        // A banner with no size throws NullPointerException; type 3, not one of the 1, 2, 4 flags,
        // throws NotImplementedError.
        assertThrows(NullPointerException::class.java) { bid(1) }
        assertThrows(NotImplementedError::class.java) { bid(3) }
    }

    @Test
    fun responsesWithoutAFitBidFail() {
        val results = listOf(
            bid(2, server = "{}"), bid(2, server = """{"nbr":2}"""), bid(2, server = "not json"),
            bid(2, server = RESPONSE.replace("USD", "EUR")), bid(1, AdSize.BANNER, RESPONSE.replace("50", "250")),
            bid(2, server = null)
        ).map { it.result!! }
        // Empty responses fail with code 3, a no-bid reason being appended; unparseable text, a
        // wrong currency or size give code 0; no response gives code 2.
        assertEquals(listOf("failed 3: No bid", "failed 3: No bid: 2"), results.take(2))
        assertTrue(results[2].startsWith("failed 0: ") && results[2].length > 10)
        assertEquals(listOf("failed 0: Invalid Bid currency: EUR", "failed 0: Invalid Bid Size: (320,250)"),
            results.subList(3, 5))
        assertTrue(results[5].startsWith("failed 2: Network Error"))
        // A bid with only a price still wins, with an empty seat and the network name as demand
        // source.
        val plain = bid(2, server = """{"seatbid":[{"bid":[{"price":1}]}]}""")
        assertEquals(listOf("success", "", "CASExchange"), listOf(plain.result, plain.bid!!.seat, plain.demandSource))
    }

    @Test
    fun errorMessagesMapToCodes() {
        assertEquals(listOf(3, 2, 0, 0),
            listOf("No bids", "Network Error", "Timeout", null).map { AdException(it).toErrorCode() })
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun bannerAgentShowsItsDisplayViewInPixels() {
        val agent = bid(1, AdSize.BANNER).agent() as MediationBannerAgent
        agent.requestAd()
        // A second banner with empty markup fails with code 3; idle then runs the posted work
        // before events is checked.
        bid(1, AdSize.BANNER, RESPONSE.replace("\"<ad/>\"", "\"\"")).agent().requestAd()
        idle()
        assertEquals(listOf("loaded", "failed to load: 3 No bids to show"), events)
        assertTrue(agent.view is DisplayView)
        assertEquals(listOf(640, 100), agent.view!!.layoutParams.let { listOf(it.width, it.height) })
        agent.disposeAd()
        assertNull(agent.view)
    }

    @Test
    fun rewardedAgentLoadsShowsAndCompletesBeforeClosing() {
        val agent = bid(4).agent()
        agent.requestAd()
        agent.showAd(activity)
        (agent as InterstitialControllerListener).onInterstitialClicked()
        agent.disposeAd()
        idle()
        agent.showAd(activity)
        assertEquals(listOf("loaded", "shown", "completed", "closed", "clicked", "not ready"), events)
    }

    @Test
    fun interstitialAgentNeedsAnActivityAndAMarkup() {
        val agent = bid(2).agent()
        agent.showAd(activity)
        ContextService.activity = null
        // findActivity throws IllegalStateException, and the host's main-thread wrapper reports it
        // as a load failure with code 0 and the exception's text.
        agent.requestAd()
        ContextService.activity = activity
        agent.requestAd()
        agent.showAd(activity)
        bid(2, server = RESPONSE.replace("\"<ad/>\"", "\"\"")).agent().requestAd()
        assertEquals(listOf("not ready", "failed to load: 0 java.lang.IllegalStateException: No activity",
            "loaded", "shown", "closed", "failed to load: 3 No bids to show"), events)
    }
}
