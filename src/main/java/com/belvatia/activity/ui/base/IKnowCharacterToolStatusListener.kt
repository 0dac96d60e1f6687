/*
 * Open listener for a character-recognition tool; its callbacks do nothing until a subclass
 * overrides them. By default, onCharactersLogUpdated forwards to onCharactersLoaded with the list
 * size as finished, so a list of 12 gives onCharactersLoaded(12, list). The class is Parcelable
 * only as a marker: writeToParcel stores the int 1, and the creator builds a fresh base instance,
 * so a subclass's overrides are not carried through a parcel.
 */
package com.belvatia.activity.ui.base

import android.os.Parcel
import android.os.Parcelable
import com.belvatia.activity.data.model.course.KnowCharactersListBean
import com.belvatia.activity.data.model.course.UpdateCharactersLogResultBean

open class IKnowCharacterToolStatusListener(): Parcelable {

    open fun onReset() {}
    open fun onProgressChanged(finished: Int, total: Int) {}
    open fun onCharactersLoaded(finished: Int, charactersList: List<KnowCharactersListBean.ItemDetailBean>) {}
    /** The last character's record answered: resultData holds the content's score and stars. */
    open fun onCharactersLogUpdated(resultData: UpdateCharactersLogResultBean.Data, charactersList: List<KnowCharactersListBean.ItemDetailBean>) =
        onCharactersLoaded(charactersList.size, charactersList)
    open fun onTitleChanged(title: String) {}
    open fun onStateChanged(selected: Boolean) {}
    open fun onFinished() {}
    open fun onVisibilityChanged(visible: Boolean) {}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // flags are ignored; only the int 1 is written.
        parcel.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR = IKnowCharacterCreator()
    }

    class IKnowCharacterCreator : Parcelable.Creator<IKnowCharacterToolStatusListener> {
        override fun createFromParcel(`in`: Parcel): IKnowCharacterToolStatusListener? {
            // A 0 gives null; any other value gives a new instance with no-op callbacks.
            return if (`in`.readInt() == 0) null else IKnowCharacterToolStatusListener()
        }

        override fun newArray(size: Int): Array<IKnowCharacterToolStatusListener?> {
            return arrayOfNulls(size)
        }
    }
}
