package com.belvatia.activity.ui.main.mine

import com.belvatia.activity.ui.base.Startable

/**
 * Presenter contract for the mine screen; it adds nothing to Startable.
 */
interface MinePresenterApi: Startable
