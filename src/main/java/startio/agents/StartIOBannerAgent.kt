/*
 * Loads standard or MREC banners for the mediation framework. requestAd defers to
 * requestMainThread, and onRequestMainThread sends a BannerRequest with this agent as its
 * callback. The result arrives in onFinished, which either reports the error or creates the view
 * and reports the load. Impressions are reported as paid revenue.
 */
package startio.agents

import android.view.View
import com.velvovik.mediation.MediationBannerAgent
import com.startapp.sdk.ads.banner.BannerCreator
import com.startapp.sdk.ads.banner.BannerFormat
import com.startapp.sdk.ads.banner.BannerListener
import com.startapp.sdk.ads.banner.BannerRequest
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard

internal class StartIOBannerAgent(tag: String) : MediationBannerAgent(tag),
    BannerListener, BannerRequest.Callback {

    /**
     * Stays null until a successful onFinished, and is set back to null by disposeAd.
     */
    override var view: BannerStandard? = null
        private set

    init {
        waitForPayments = true
    }

    override fun disposeAd() {
        super.disposeAd()
        view = null
    }

    override fun onClick(view: View?) {
        onAdClicked()
    }

    override fun onFailedToReceiveAd(view: View?) {
        // Load results are handled in onFinished
    }

    /**
     * A null creator counts as a failure and passes the error text to handleLoadError. Otherwise
     * the view gets adaptive layout params before the load is reported.
     */
    override fun onFinished(creator: BannerCreator?, error: String?) {
        if (creator == null) handleLoadError(error)
        else {
            view = creator.create(contextService.context, this) as BannerStandard
            view?.layoutParams = createAdaptiveLayout()
            onAdLoaded()
        }
    }

    override fun onImpression(view: View?) {
        onAdRevenuePaid()
    }

    override fun onReceiveAd(view: View?) {
        // Load results are handled in onFinished
    }

    override fun onRequestMainThread() {
        BannerRequest(contextService.context)
            .setAdFormat(if (sizeId == 2) BannerFormat.MREC else BannerFormat.BANNER)
            .setAdSize(size.width, size.height)
            .setAdPreferences(createPreferences())
            .load(this)
    }

    override fun requestAd() = requestMainThread()
}
