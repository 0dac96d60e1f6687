/*
 * Holds today's and total learning time against a target that defaults to 600.
 */
package com.belvatia.activity.data.model.tools

data class ToolsLearnTimeItem(var today:Long, var total:Long, var target:Long=600, var hasScholar: Boolean =true)
