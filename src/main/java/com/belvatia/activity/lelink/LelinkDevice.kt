/*
 * Pairs a discovered Lelink service with a binding flag shown in the list.
 */
package com.belvatia.activity.lelink

import androidx.annotation.Keep
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo

@Keep
data class LelinkDevice(
        var binding: Boolean,
        var device: LelinkServiceInfo
)
