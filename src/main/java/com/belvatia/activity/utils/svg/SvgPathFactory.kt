/*
 * Parses SVG path data into an Android Path set to the nonzero winding fill rule.
 */
package com.belvatia.activity.utils.svg

import androidx.core.graphics.PathParser

object SvgPathFactory {

    fun parseSvgPath(svgPath: String): android.graphics.Path {
        return PathParser.createPathFromPathData(svgPath).apply {
            fillType = android.graphics.Path.FillType.WINDING
        }
    }

}
