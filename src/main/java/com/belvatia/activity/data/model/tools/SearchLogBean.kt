/*
 * Holds the text of one search log entry; content is nullable.
 */
package com.belvatia.activity.data.model.tools

class SearchLogBean {

   var content: String? = ""
}
