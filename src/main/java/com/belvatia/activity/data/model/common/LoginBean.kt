/*
 * BaseBean response whose LoginData payload stays null unless one is supplied.
 */
package com.belvatia.activity.data.model.common

import com.belvatia.activity.data.model.BaseBean

data class LoginBean(var data: LoginData? = null): BaseBean()
