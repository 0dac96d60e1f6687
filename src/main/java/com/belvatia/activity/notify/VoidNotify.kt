package com.belvatia.activity.notify

/**
 * Carries nothing: the answer presenters post it once their first answer log is saved.
 */
class VoidNotify
