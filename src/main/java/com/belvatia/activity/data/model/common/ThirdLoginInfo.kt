/*
 * Mutable holder for a third-party login's uid, name, portrait and type.
 */
package com.belvatia.activity.data.model.common

class ThirdLoginInfo {
    var thirdUid: String = ""
    var thirdName: String? = null
    var thirdPortrait: String? = null
    var thirdLoginType: String = ""
    var wxUnionId: String? = null
}
