// Stand-in for the mediation host, which loads the adapters by class name and drives them.
package com.velvovik.mediation

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.velvovik.mediation.bidding.BiddingUnit
import org.json.JSONObject
import kotlin.reflect.KClass

/** The context and the activity that the host hands to the adapters. */
object ContextService {
    lateinit var context: Context
    var activity: Activity? = null
}

class MediationInfo(val label: String, private val settings: String) {
    fun readSettings() = JSONObject(settings)
}

/** The privacy values that the host's app set; null is unknown. */
open class MediationPrivacy(
    var consent: Boolean? = null, var usPrivacy: String? = null, var coppa: Boolean? = null
) {
    open fun hasConsentGDPR(network: String) = consent
    open fun getUSPrivacy(network: String) = usPrivacy
    open fun isAppliesCOPPA(network: String) = coppa
}

abstract class MediationAdapter(val network: String) {
    var appID = ""
    var privacySettings = MediationPrivacy()
    var isInitialized = false
        private set
    val isDemoAdMode get() = CAS.settings.testMode
    val contextService get() = ContextService

    open val networkClass: KClass<out Any> get() = javaClass.kotlin
    open val adapterVersion = ""
    open val requiredVersion = ""
    open val versionAndVerify = ""

    open fun supportBidding() = 0
    open fun getVerifyError(): String? = null
    open fun prepareSettings(info: MediationInfo) {}
    abstract fun initMain()
    open fun onUserPrivacyChanged(privacy: MediationPrivacy) {}

    open fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent = throw NotImplementedError()
    open fun initInterstitial(info: MediationInfo): MediationAgent = throw NotImplementedError()
    open fun initRewarded(info: MediationInfo): MediationAgent = throw NotImplementedError()
    open fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit? = null

    fun onInitialized() {
        isInitialized = true
    }

    fun warning(message: String) {
        Log.w(network, message)
    }
}

/** Every event goes to [listener] as one word or phrase. */
abstract class MediationAgent(val placementId: String) {
    lateinit var networkInfo: MediationInfo
    var cpm = 0.0
    var creativeIdentifier: String? = null
    var listener: ((String) -> Unit)? = null
    private var loaded = false

    val adSettings get() = CAS.settings
    val contextService get() = ContextService
    val context: Context get() = ContextService.context
    fun findActivity() = ContextService.activity ?: error("No activity")

    abstract fun requestAd()
    open fun showAd(activity: Activity) {}
    open fun isAdCached() = loaded
    open fun disposeAd() {
        loaded = false
    }
    open fun onRequestMainThread() {}
    open fun onDestroyMainThread(target: Any) {}

    fun requestMainThread() = onMainThread { onRequestMainThread() }
    fun destroyMainThread(target: Any?) {
        if (target != null) onMainThread { onDestroyMainThread(target) }
    }

    private fun onMainThread(task: () -> Unit) {
        val run = Runnable {
            try {
                task()
            } catch (e: Throwable) {
                onAdFailedToLoad(e.toString(), 0)
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) run.run()
        else Handler(Looper.getMainLooper()).post(run)
    }

    private fun report(event: String, cached: Boolean = loaded) {
        loaded = cached
        listener?.invoke(event)
    }

    fun onAdLoaded() = report("loaded", true)
    fun onAdFailedToLoad(code: Int) = onAdFailedToLoad(null, code)
    fun onAdFailedToLoad(message: String?, code: Int) = report("failed to load: $code $message", false)
    fun onAdShown() = report("shown", false)
    fun onAdFailedToShow(error: Throwable) = report("failed to show: ${error.message}", false)
    fun onAdNotReadyToShow() = report("not ready")
    fun onAdClicked() = report("clicked")
    fun onAdClosed() = report("closed")
    fun onAdCompleted() = report("completed")
    fun onAdRevenuePaid() = report("paid")

    fun warning(message: String) {
        Log.w(placementId, message)
    }
}

abstract class MediationBannerAgent(placementId: String) : MediationAgent(placementId) {
    abstract val view: View?
    lateinit var size: AdSize
    var waitForPayments = false

    /** 0 banner, 1 leaderboard, 2 medium rectangle, -1 any other size. */
    val sizeId get() = AdSize.FIXED.indexOf(size)

    fun createAdaptiveLayout(): ViewGroup.LayoutParams {
        val density = context.resources.displayMetrics.density
        return ViewGroup.LayoutParams((size.width * density).toInt(), (size.height * density).toInt())
    }
}
