/*
 * A wrong-item entry whose word is read from the JSON key hanzi.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName

data class WrongDictation(@SerializedName("hanzi") val word: String) : BaseWrongItem()
