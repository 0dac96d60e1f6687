package com.belvatia.activity.widget.voicewave.util

import android.content.Context

/**
 * Set-up of the speech evaluation engine: the app registers its engine app id once
 * (AppLike.initModules), and the speaking pages ask isInitialized before they evaluate.
 */
class AnalyticsInitializer {

    companion object {

        @Volatile
        private var appId: String? = null

        fun init(context: Context, appId: String) {
            this.appId = appId
        }

        /**
         * False until init has run with a non-empty app id.
         */
        fun isInitialized(): Boolean = !appId.isNullOrEmpty()
    }
}
