// Stand-in for the Start.io SDK's remote configuration. y(), S() and T() are the SDK's own names.
package com.startapp.sdk.adsbase.remoteconfig

class MetaData private constructor() {
    /** How many failed automatic loads stop auto-loading, and pre-caching. */
    private var stopAutoLoadAmount = 3
    private var stopAutoLoadPreCacheAmount = 3

    fun S() = stopAutoLoadAmount
    fun T() = stopAutoLoadPreCacheAmount

    companion object {
        private val instance = MetaData()

        fun y() = instance
    }
}
