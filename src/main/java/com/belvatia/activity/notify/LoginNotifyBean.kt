package com.belvatia.activity.notify

/**
 * status 1: logged in (LoginRepository, posted sticky); 2: logged out (AppLike.logout).
 */
data class LoginNotifyBean(var status: Int)
