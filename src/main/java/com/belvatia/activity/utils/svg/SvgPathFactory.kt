package com.belvatia.activity.utils.svg

object SvgPathFactory {

    /**
     * Applies WINDING, the nonzero fill rule, to the parsed path.
     */
    fun parseSvgPath(svgPath: String): android.graphics.Path {
        return PathParser.toPath(svgPath).apply {
            fillType = android.graphics.Path.FillType.WINDING
        }
    }

}
