package com.belvatia.activity.widget.bottombar

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One tab of a BottomBar: its icon, its title and the colour (a selector) of the title.
 */
class BottomBarItem(
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    @ColorRes val titleColorRes: Int
)
