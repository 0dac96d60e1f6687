/*
 * Wraps the wish-list response in BaseBean, with the gift in a nullable Data that can be parcelled
 * on its own.
 */
package com.belvatia.activity.data.model.common

import android.os.Parcelable
import com.belvatia.activity.data.model.BaseBean
import kotlinx.android.parcel.Parcelize

data class WishListBean(
        var data: Data?
) : BaseBean() {

    /**
     * The wished-for gift; WishlistPreventDialog shows its image.
     */
    @Parcelize
    data class Data(
            var image: String?
    ) : Parcelable
}
