package com.belvatia.activity.notify

/**
 * A payment went through; MainActivity refreshes the login and VIP state on it.
 */
class PaySuccessNotify
