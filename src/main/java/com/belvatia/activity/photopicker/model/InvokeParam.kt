package com.belvatia.activity.photopicker.model

import java.lang.reflect.Method

/**
 * One call made on the picker proxy, kept so it can be made again once its permissions are
 * granted.
 */
class InvokeParam(val proxy: Any?, val method: Method?, val args: Array<Any?>?)
