/*
 * Groups a video URL, its title and an image URL, all mutable.
 */
package com.belvatia.activity.data.model.common

data class HtmlVideoBean(
    var videoUrl: String, var videoTitle: String, var imgUrl: String
)
