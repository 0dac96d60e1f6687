/*
 * Holds six string fields describing one story; data-class equality compares all six.
 */
package com.belvatia.activity.data.model.tools

data class StoryData(var url: String, var content: String, var id: String, var sid: String, var category: String, var title: String)
