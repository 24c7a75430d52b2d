/*
 * Holds helpers shared by both agents. createPreferences builds a request's AdPreferences from the
 * agent's floor, ids and the global targeting options. handleLoadError first resets two SDK
 * metadata fields by reflection, then maps the SDK error text to a failure call on the agent.
 */
package startio.agents

import com.velvovik.mediation.MediationAgent
import com.cleversolutions.ads.android.CAS
import com.startapp.sdk.adsbase.model.AdPreferences
import com.startapp.sdk.adsbase.remoteconfig.MetaData

internal fun MediationAgent.createPreferences(): AdPreferences {
    val params = AdPreferences()
    // The floor is set only when positive, so a cpm of 0.0 sends no minimum.
    if (cpm > 0.0) {
        params.minCpm = cpm
    }
    // placementId goes into adTag, while the label goes into the SDK's placementId.
    params.adTag = placementId
    params.placementId = networkInfo.label
    val targeting = CAS.targetingOptions
    targeting.keywords?.let {
        // For example, keywords ["news", "sport"] become "news,sport".
        params.keywords = it.joinToString(",")
    }
    targeting.location?.let {
        params.latitude = it.latitude
        params.longitude = it.longitude
    }
    return params
}

/**
 * Each field is zeroed by reflection only when the value read by S() or T() respectively is
 * positive.
 */
internal fun MediationAgent.resetAutoLoadLimits() {
    val metaData = MetaData.y()
    val autoLoadAmount = metaData.S()
    val preCacheAmount = metaData.T()
    if (autoLoadAmount > 0) {
        zeroMetaDataField(metaData, "stopAutoLoadAmount")
    }
    if (preCacheAmount > 0) {
        zeroMetaDataField(metaData, "stopAutoLoadPreCacheAmount")
    }
}

/**
 * Every failure path runs the reset first. Examples: null gives code 0 with no message, "HTTP 204"
 * gives code 3, the exact text "serving ads disabled" gives code 6 with the message, and anything
 * else gives code 0 with the message.
 */
internal fun MediationAgent.handleLoadError(message: String?) {
    resetAutoLoadLimits()
    when {
        message == null -> onAdFailedToLoad(0)
        message.contains("204") || message.contains("Empty Response") ->
            onAdFailedToLoad(3)
        message == "serving ads disabled" ->
            onAdFailedToLoad(message, 6)
        else -> onAdFailedToLoad(message, 0)
    }
}

/**
 * A missing or inaccessible field is only logged as a warning, so load-error reporting continues.
 */
private fun MediationAgent.zeroMetaDataField(metaData: MetaData, name: String) {
    try {
        val field = metaData.javaClass.getDeclaredField(name)
        field.isAccessible = true
        field.setInt(metaData, 0)
        field.isAccessible = false
    } catch (e: Throwable) {
        warning(e.toString())
    }
}
