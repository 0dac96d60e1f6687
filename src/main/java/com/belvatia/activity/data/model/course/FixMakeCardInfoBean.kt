/*
 * BaseBean response carrying a nullable FixMakeCardInfoData payload under data.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

data class FixMakeCardInfoBean(
    var data: FixMakeCardInfoData?
) : BaseBean()
