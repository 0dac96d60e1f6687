/*
 * Wraps a single MaterialDetail under data and, unlike its sibling beans, does not extend
 * BaseBean.
 */
package com.belvatia.activity.data.model.tools

data class MaterialCompositionDetail(
        var data: MaterialDetail
)
