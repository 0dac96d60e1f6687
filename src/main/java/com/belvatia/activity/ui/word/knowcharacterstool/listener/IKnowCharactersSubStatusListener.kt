/*
 * Supplies a callback base for the know-characters tool's status, loading, log-update, title,
 * lock, cancel, completion and progress events. Every handler is an empty no-op, so a caller
 * overrides only the events it needs. It is Parcelable, so it can be put into a Parcel or Bundle.
 */
package com.belvatia.activity.ui.word.knowcharacterstool.listener

import android.os.Parcel
import android.os.Parcelable
import com.belvatia.activity.data.model.course.KnowCharactersListBean
import com.belvatia.activity.data.model.course.UpdateCharactersLogResultBean

open class IKnowCharactersSubStatusListener() : Parcelable {
    open fun onStatusChanged(status: Int) {
    }

    open fun onCharactersLoaded(charactersInfo: KnowCharactersListBean.Data) {
    }

    open fun onCharactersLogUpdated(
        resultData: UpdateCharactersLogResultBean.Data,
        charactersList: MutableList<KnowCharactersListBean.ItemDetailBean>
    ) {
    }

    open fun onTitleChanged(title: String) {
    }

    open fun onStatusToggled(locked: Boolean) {
    }

    open fun onCancelled() {
    }

    open fun onCompleted() {
    }

    open fun onProgressChanged(progress: Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes only a marker int of 1, so no listener state or subclass field is stored.
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IKnowCharactersSubStatusListener> {
        override fun createFromParcel(parcel: Parcel): IKnowCharactersSubStatusListener? {
            // A marker of 0 yields null and any other value yields a new base instance. A restored
            // listener therefore has only the default no-op handlers.
            return if (parcel.readInt() == 0) null else IKnowCharactersSubStatusListener()
        }

        override fun newArray(size: Int): Array<IKnowCharactersSubStatusListener?> {
            return arrayOfNulls(size)
        }
    }
}
