/*
 * Serializable link between two ItemModel cells, with a right flag that starts false.
 */
package com.belvatia.activity.widget.linklineview

import com.google.gson.annotations.Expose
import java.io.Serializable

class ItemModelPair(start: ItemModel, end: ItemModel): Serializable {
    @Expose
    var start: ItemModel = start
    @Expose
    var end: ItemModel = end
    @Expose
    var right: Boolean = false
}
