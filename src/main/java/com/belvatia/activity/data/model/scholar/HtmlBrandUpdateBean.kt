/*
 * Plain holder for a brand update's title, link, description and numeric type.
 */
package com.belvatia.activity.data.model.scholar

data class HtmlBrandUpdateBean(var title: String, var url: String, var describe: String, var type: Int)
