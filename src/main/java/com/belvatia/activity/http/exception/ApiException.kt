/*
 * Exception carrying a numeric error code and a message that defaults to empty.
 */
package com.belvatia.activity.http.exception

data class ApiException(var code: Int, var msg: String = ""): Exception()
