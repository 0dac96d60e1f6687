/*
 * A PermissionX rationale dialog that explains blocked permissions, with a title, a message and
 * two buttons. onCreate inflates dialog_permission_explain and keeps it as rootView.
 * onAttachedToWindow then fills the four text views, and the overrides hand the buttons and
 * permission list to the library. setMessage and setPermissions must be called before the dialog
 * is attached or queried, because both fields are lateinit and reading them unset throws.
 */
package com.belvatia.activity.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belvatia.xxb.composition.R
import com.permissionx.guolindev.dialog.RationaleDialog

class PermissionExplainDialog(context: Context) : RationaleDialog(context, R.style.PermissionDialog) {
    private lateinit var the_message: String
    /**
     * No setter changes the left text, so it always keeps this default.
     */
    private var left = "取消"
    private var right = "去授权"
    private var title = "权限被禁用"
    private lateinit var permissions: List<String>
    private var rootView: View? = null

    /**
     * Does nothing while rootView is null, which is the case before onCreate has run.
     */
    private fun bindViews() {
        rootView?.let { root ->
            val tv_title = root.findViewById<View>(R.id.tv_title)
            (tv_title as TextView).setText(title)
            val tv_message = root.findViewById<View>(R.id.tv_message)
            (tv_message as TextView).setText(the_message)
            val tv_left = root.findViewById<View>(R.id.tv_left)
            (tv_left as TextView).setText(left)
            val tv_right = root.findViewById<View>(R.id.tv_right)
            (tv_right as TextView).setText(right)
        }
    }

    /**
     * Both button getters use !! on rootView, so they throw if called before onCreate.
     */
    override fun getNegativeButton(): View? {
        return rootView!!.findViewById<View>(R.id.tv_left) as TextView?
    }

    override fun getPermissionsToRequest(): List<String> {
        return permissions
    }

    override fun getPositiveButton(): View {
        return rootView!!.findViewById<View>(R.id.tv_right) as TextView
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bindViews()
    }

    protected override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // rootView must be set here, because onAttachedToWindow later reads it through bindViews.
        rootView = View.inflate(getContext(), R.layout.dialog_permission_explain, null)
        setContentView(rootView!!)
    }

    fun setMessage(message: String): PermissionExplainDialog {
        the_message = message
        return this
    }

    fun setRightText(right: String): PermissionExplainDialog {
        this.right = right
        return this
    }

    fun setTitle(title: String): PermissionExplainDialog {
        this.title = title
        return this
    }

    fun setPermissions(permissions: List<String>): PermissionExplainDialog {
        this.permissions = permissions
        return this
    }


}
