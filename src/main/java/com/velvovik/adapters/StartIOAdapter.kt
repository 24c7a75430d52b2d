/*
 * Connects the mediation framework to the StartApp SDK. prepareSettings fills appID from the
 * network settings, and getVerifyError reports it if it is still empty. initMain then starts the
 * SDK with targeting preferences, applies privacy and calls onInitialized. The three init methods
 * build agents tagged with a format-specific id from the settings, falling back to info.label when
 * the key is absent. onUserPrivacyChanged passes GDPR consent, the US privacy string and the COPPA
 * flag on to the SDK, both during initMain and on later changes.
 */
package com.velvovik.adapters

import startio.agents.FullscreenAgent
import startio.agents.StartIOBannerAgent
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.MediationPrivacy
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.startapp.sdk.ads.interstitials.OverlayActivity
import com.startapp.sdk.adsbase.SDKAdPreferences
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import kotlin.reflect.KClass

@Suppress("unused")
class StartIOAdapter : MediationAdapter("StartIO") {

    override val networkClass: KClass<out Any>
        get() = OverlayActivity::class

    /**
     * Also passed to StartAppSDK.enableMediationMode in initMain, so the SDK sees the same adapter
     * version reported here.
     */
    override val adapterVersion: String
        get() = "5.0.1.0"
    override val requiredVersion: String
        get() = "5.0.1"

    override val versionAndVerify: String
        get() = StartAppSDK.getVersion()

    override fun supportBidding(): Int = 0

    override fun getVerifyError(): String? {
        if (appID.isEmpty()) return "App Id is empty"
        return null
    }

    /**
     * Sizes shorter than 50 are handed to the base implementation, so only sizes 50 or more high
     * get a StartIOBannerAgent, tagged with banner_Id or else info.label.
     */
    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        if (size.height < 50) return super.initBanner(info, size)
        return StartIOBannerAgent(info.readSettings().optString("banner_Id", info.label))
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return FullscreenAgent(
            mode = StartAppAd.AdMode.AUTOMATIC,
            tag = info.readSettings().optString("inter_Id", info.label)
        )
    }

    /**
     * Same agent type as interstitial; only the REWARDED_VIDEO mode and the reward_Id key differ.
     */
    override fun initRewarded(info: MediationInfo): MediationAgent {
        return FullscreenAgent(
            mode = StartAppAd.AdMode.REWARDED_VIDEO,
            tag = info.readSettings().optString("reward_Id", info.label)
        )
    }

    override fun prepareSettings(info: MediationInfo) {
        // Only fills an empty appID, so the first non-empty value read is kept across later calls.
        if (appID.isEmpty()) appID = info.readSettings().optString("appId")
    }

    /**
     * Mediation mode is enabled before init, and test ads are switched on only after init.
     */
    override fun initMain() {
        val context = contextService.context
        val targeting = CAS.targetingOptions
        val preferences = SDKAdPreferences()
        // An age of 0 is treated as unset and is left out of the preferences.
        if (targeting.age != 0) preferences.setAge(targeting.age)
        // Gender codes: 1 is male, 2 is female
        if (targeting.gender == 1) preferences.gender = SDKAdPreferences.Gender.MALE
        else if (targeting.gender == 2) preferences.gender = SDKAdPreferences.Gender.FEMALE

        StartAppSDK.enableMediationMode(context, "CAS", adapterVersion)
        StartAppSDK.init(context, appID, preferences, false)
        if (isDemoAdMode) StartAppSDK.setTestAdsEnabled(true)

        // A failure while applying privacy is only logged, so onInitialized is still reached.
        try {
            onUserPrivacyChanged(privacySettings)
        } catch (e: Throwable) {
            warning(e.toString())
        }
        onInitialized()
    }

    override fun onUserPrivacyChanged(privacy: MediationPrivacy) {
        // Consent is written only when known; a null result leaves any earlier consent in the SDK
        // unchanged.
        val userConsent = privacy.hasConsentGDPR("StartIO")
        if (userConsent != null) {
            StartAppSDK.setUserConsent(
                contextService.context, "pas", System.currentTimeMillis(), userConsent
            )
        }
        val extras = StartAppSDK.getExtras(contextService.context).edit()

        // Written on every call, while medAgeRestrict is written only when COPPA status is known;
        // apply() commits the edits asynchronously.
        extras.putString("IABUSPrivacy_String", privacy.getUSPrivacy("StartIO"))

        val coppa = privacy.isAppliesCOPPA("StartIO")
        if (coppa != null) extras.putBoolean("medAgeRestrict", coppa)
        extras.apply()
    }
}
