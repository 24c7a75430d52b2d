/*
 * Tests StartIOAdapter against the Start.io SDK classes under Robolectric. The adapter's effect on
 * the SDK is read back from the extras SharedPreferences and the test-ads flag, and agents are
 * checked through the ordered events their listener records and through private fields read by
 * field(). CAS options and the test-ads flag are global, so resetHost restores them after each
 * test.
 */
package com.velvovik.adapters

import android.app.Activity
import android.location.Location
import android.os.Looper
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.startapp.sdk.ads.banner.BannerFormat
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard
import com.startapp.sdk.ads.interstitials.OverlayActivity
import com.startapp.sdk.adsbase.*
import com.startapp.sdk.adsbase.remoteconfig.MetaData
import com.velvovik.mediation.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import startio.agents.*

/** Reads a private field of the code under test. */
internal fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

/**
 * Runs every task queued on the main looper so posted work has finished before assertions.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

@RunWith(RobolectricTestRunner::class)
class StartIOAdapterTest {
    private val adapter = StartIOAdapter()
    private val info = MediationInfo("label", """{"appId":"app","banner_Id":"b","inter_Id":"i","reward_Id":"r"}""")
    private val events = mutableListOf<String>()
    private val extras get() = StartAppSDK.getExtras(ContextService.context)
    private lateinit var activity: Activity

    private fun <T : MediationAgent> T.host() = apply {
        networkInfo = info
        listener = { events += it }
    }

    @Before
    fun setUp() {
        ContextService.context = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun resetHost() {
        CAS.targetingOptions.apply { age = 0; gender = 0; keywords = null; location = null }
        CAS.settings.testMode = false
        StartAppSDK.setTestAdsEnabled(false)
    }

    @Test
    fun settingsFillAnEmptyAppIdOnly() {
        assertEquals("App Id is empty", adapter.getVerifyError())
        adapter.prepareSettings(info)
        // The second settings, with appId "other", leave the first id, so only an empty id is
        // filled.
        adapter.prepareSettings(MediationInfo("label", """{"appId":"other"}"""))
        assertEquals("app", adapter.appID)
        assertNull(adapter.getVerifyError())
        // The adapter version is the required SDK version 5.0.1 plus .0.
        assertEquals(listOf("5.0.1.0", "5.0.1", StartAppSDK.getVersion()),
            listOf(adapter.adapterVersion, adapter.requiredVersion, adapter.versionAndVerify))
        assertEquals(OverlayActivity::class, adapter.networkClass)
    }

    @Test
    fun initMainTellsTheSdkAndSurvivesAPrivacyFailure() {
        CAS.targetingOptions.apply { age = 30; gender = 1 }
        CAS.settings.testMode = true
        adapter.appID = "app"
        // A throwing getUSPrivacy must not keep initMain from finishing and passing on the
        // targeting.
        adapter.privacySettings = object : MediationPrivacy() {
            override fun getUSPrivacy(network: String) = error("no privacy")
        }
        adapter.initMain()
        assertTrue(adapter.isInitialized)
        assertEquals("app", extras.getString("appId", null))
        // Gender 1 is written as MALE, and the mediation entry is the name CAS with the adapter
        // version.
        assertEquals(30, extras.getInt("age", 0))
        assertEquals("MALE", extras.getString("gender", null))
        assertEquals("CAS 5.0.1.0", extras.getString("mediation", null))
        assertTrue(StartAppSDK.testAdsEnabled)
    }

    @Test
    fun unsetAgeAndGenderAreNotPassed() {
        // Gender 3 and age 0 are unset values, so neither is written, and test mode off leaves
        // test ads off.
        CAS.targetingOptions.gender = 3
        adapter.initMain()
        assertFalse(extras.contains("age") || extras.contains("gender") || StartAppSDK.testAdsEnabled)
        CAS.targetingOptions.gender = 2
        adapter.initMain()
        assertEquals("FEMALE", extras.getString("gender", null))
    }

    @Test
    fun privacyWritesUsStringAlwaysAndTheRestWhenKnown() {
        adapter.onUserPrivacyChanged(MediationPrivacy(true, "1YNN", true))
        assertEquals("1YNN", extras.getString("IABUSPrivacy_String", null))
        // With every value unknown the US string is removed, while pas and medAgeRestrict keep the
        // true set before.
        adapter.onUserPrivacyChanged(MediationPrivacy())
        assertFalse(extras.contains("IABUSPrivacy_String"))
        assertTrue(extras.getBoolean("pas", false) && extras.getBoolean("medAgeRestrict", false))
    }

    @Test
    fun bannerLoadsPaysClicksAndFails() {
        // A medium rectangle is expected as MREC at 300x250, tagged with banner_Id b.
        val agent = adapter.initBanner(info, AdSize.MEDIUM_RECTANGLE).host() as StartIOBannerAgent
        agent.size = AdSize.MEDIUM_RECTANGLE
        agent.requestAd()
        val view = agent.view as BannerStandard
        assertEquals(listOf(BannerFormat.MREC, 300, 250, "b"),
            listOf(view.request.format, view.request.width, view.request.height, view.request.preferences!!.adTag))
        assertEquals(agent.createAdaptiveLayout().height, view.layoutParams.height)
        // Attaching the view fires its impression, reported as paid; a later "204" finish reports
        // code 3 with no message.
        activity.setContentView(view)
        idle()
        view.performClick()
        agent.onFinished(null, "204")
        assertEquals(listOf("loaded", "paid", "clicked", "failed to load: 3 null"), events)
        agent.disposeAd()
        assertNull(agent.view)
    }

    @Test
    fun placementsFallBackToTheLabelAndLowBannersDecline() {
        val bare = MediationInfo("label", "{}")
        assertEquals(listOf("label", "label", "label"), listOf(adapter.initInterstitial(bare),
            adapter.initRewarded(bare), adapter.initBanner(bare, AdSize.BANNER)).map { it.placementId })
        // 320x49 holds no fixed size, since every fixed height is at least 50, and such a banner
        // throws NotImplementedError.
        assertThrows(NotImplementedError::class.java) { adapter.initBanner(info, AdSize(320, 49)) }
    }

    @Test
    fun interstitialLoadsShowsAndReportsFailures() {
        val agent = adapter.initInterstitial(info).host() as FullscreenAgent
        agent.showAd(activity)
        agent.requestAd()
        val ad = agent.field("ad") as StartAppAd
        assertEquals(listOf(StartAppAd.AdMode.AUTOMATIC, ad.adId), listOf(ad.mode, agent.creativeIdentifier))
        agent.showAd(activity)
        // A click, then failures with no ad, reported as Internal, and with the ad's own
        // errorMessage.
        agent.adClicked(null)
        agent.adNotDisplayed(null)
        agent.adNotDisplayed(Ad().apply { errorMessage = "expired" })
        // The shown ad is no longer ready, so this show gives not ready.
        agent.showAd(activity)
        assertEquals(listOf("not ready", "loaded", "shown", "closed", "clicked", "failed to show: Internal",
            "failed to show: expired", "not ready"), events)
        assertEquals("i", agent.placementId)
    }

    @Test
    fun rewardedCompletesItsVideo() {
        val agent = adapter.initRewarded(info).host() as FullscreenAgent
        agent.requestAd()
        val ad = agent.field("ad") as StartAppAd
        assertEquals(StartAppAd.AdMode.REWARDED_VIDEO, ad.mode)
        assertEquals(Ad.AdType.REWARDED_VIDEO, ad.preferences!!.type)
        agent.showAd(activity)
        // completed falls between shown and closed because StartAppAd.showAd completes the video
        // between adDisplayed and adHidden.
        assertEquals(listOf("loaded", "shown", "completed", "closed"), events)
        assertEquals("r", agent.placementId)
    }

    @Test
    fun loadErrorsMapAfterAutoLoadStopsAreZeroed() {
        val agent = adapter.initInterstitial(info).host()
        // "code 204" and "Empty Response" map to code 3 with the message dropped, "serving ads
        // disabled" to 6 keeping it, anything else, null included, to 0.
        listOf("code 204", "Empty Response", "serving ads disabled", "timeout", null).forEach(agent::handleLoadError)
        assertEquals(listOf("failed to load: 3 null", "failed to load: 3 null",
            "failed to load: 6 serving ads disabled", "failed to load: 0 timeout", "failed to load: 0 null"), events)
        // Handling a load error leaves both MetaData stop-auto-load amounts at 0 instead of the 3
        // they start with.
        assertEquals(listOf(0, 0), listOf(MetaData.y().S(), MetaData.y().T()))
    }

    @Test
    fun preferencesCarryCpmTagPlacementAndTargeting() {
        val agent = adapter.initInterstitial(info).host()
        CAS.targetingOptions.keywords = linkedSetOf("a", "b")
        CAS.targetingOptions.location = Location("").apply { latitude = 1.0; longitude = 2.0 }
        agent.cpm = 1.5
        val prefs = agent.createPreferences()
        // cpm becomes minCpm, inter_Id the ad tag, the label the placement id, and the ordered
        // keywords join as "a,b"; a cpm of 0 leaves minCpm unset.
        assertEquals(listOf(1.5, "i", "label", "a,b", 1.0, 2.0),
            listOf(prefs.minCpm, prefs.adTag, prefs.placementId, prefs.keywords, prefs.latitude, prefs.longitude))
        agent.cpm = 0.0
        assertNull(agent.createPreferences().minCpm)
    }
}
