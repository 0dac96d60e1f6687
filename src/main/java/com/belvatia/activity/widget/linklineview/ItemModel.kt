/*
 * Serializable grid cell record; when Gson honours @Expose it writes row, column, position and
 * inViewGroupLocation, but not point.
 */
package com.belvatia.activity.widget.linklineview

import android.graphics.Point
import com.google.gson.annotations.Expose
import java.io.Serializable

class ItemModel : Serializable {
    var point: Point = Point()
    @Expose
    var row: Int = 0
    @Expose
    var column: Int = 0
    @Expose
    var position: Int = 0
    @Expose
    var inViewGroupLocation = -1
}
