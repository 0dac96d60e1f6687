/*
 * A shared no-op RxJava Action, used where a completion callback is required.
 */
package com.belvatia.activity.widget.dialog

import io.reactivex.functions.Action

internal class EmptyAction : Action {

    override fun run() {

    }

    companion object {
        val instance: EmptyAction = EmptyAction()
    }
}
