/*
 * Displays a paged list of messages in a RecyclerView and forwards user actions to
 * MessageViewModel, whose LiveData results drive updates to MessageAdapter. onCreate gets the view
 * model, wires the toolbar clear button and the retry, item-click and load-more listeners,
 * requests the first page, then subscribes to four streams: the full list, the clear-all result,
 * single-read positions and load-more pages. Clicks go out through the view model and come back as
 * LiveData values that the observers apply to the adapter.
 */
package com.belvatia.activity.ui.message

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.R as ActivityR
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R

class MessageActivity:BaseActivity() {

    lateinit var model: MessageViewModel

    val adapter = MessageAdapter(arrayListOf())

    override fun provideLayout(): Int = R.layout.activity_message

    override fun enableMultiStatus(): Boolean  = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before initView and loadMessages, since both reach the lateinit model.
        model = ViewModelProvider(this).get(MessageViewModel::class.java)
        initView();
        loadMessages()
        observeViewModel()
    }

    private fun observeViewModel() {
        model.getMessageListLiveData().observe(this, Observer {
            adapter.replaceData(it)
            // The clear button is shown only while the list has entries.
            getRightTv().visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
        })

        model.statusLiveData.observe(this, Observer {
            // A true result means the clear-all request succeeded, so every row is marked read in
            // place; false only shows a toast.
            if (it) {
                adapter.markAllRead()
            } else {
                toast("清除失败...")
            }
        })

        model.positionLiveData.observe(this, Observer {
            adapter.markRead(it)
        })

        model.loadMoreLiveData.observe(this, Observer {
            // Pages are applied only while the adapter is in its loading state.
            if (adapter.isLoading) {
                if (it.isNotEmpty()) {
                    adapter.appendMessages(it)
                } else {
                    adapter.setEnableLoadMore(false)
                    val messages = adapter.getData()
                    if (messages.isNotEmpty()) {
                        adapter.markLastNoMoreShown()
                    }
                }
                // Ends the loading state in both branches so the footer resets.
                adapter.loadMoreComplete()
            }
        })
    }

    private fun initRightTv() {
        val title = resources.getString(R.string.notification)
        setToolbarTitle(title)
        val rightTv = getRightTv()
        rightTv.text = getString(R.string.clear_unread)
        rightTv.textSize = 12f
        rightTv.setTextColor(Color.parseColor("#666666"))
        rightTv.setCompoundDrawablesWithIntrinsicBounds(rightTv.resources.getDrawable(R.drawable.ic_message_clear),null, null, null)
        rightTv.setOnClickListener {
            // With no unread messages the dialog is skipped and a hint toast is shown instead.
            if (model.unreadCount > 0) {
                showClearConfirmDialog()
            } else {
                toast(rightTv.resources.getString(R.string.clear_empty_message_hint))
            }
        }
    }

    private fun initView() {
        initRightTv()
        setRetryClickListener(View.OnClickListener {
            // Retry restarts at the first page and re-enables load more, which an earlier empty
            // page may have turned off.
            model.page = 1
            adapter.setEnableLoadMore(true)
            model.getMessageList(this)
        })
        val rlv = findViewById<RecyclerView>(ActivityR.id.message_rlv)
        rlv.layoutManager = LinearLayoutManager(this)
        // The adapter invokes this only for unread rows with a link; the later positionLiveData
        // value marks that row read.
        adapter.setItemClickCallback { id, position -> model.postSingleMessageStatus(this, id, position) }
        adapter.setOnLoadMoreListener({ model.loadMoreData(this) }, rlv)
        val emptyView = LayoutInflater.from(this).inflate(R.layout._loading_layout_empty, null, false)
        emptyView.findViewById<ImageView>(ActivityR.id.empty_image).setImageResource(R.mipmap.ic_empty_books)
        val emptyTv = emptyView.findViewById<TextView>(ActivityR.id.empty_text)
        emptyTv.text = "暂无内容"
        adapter.setEmptyView(emptyView)
        rlv.adapter = adapter
    }

    private fun loadMessages() {
        model.getMessageList(this)
    }

    private fun showClearConfirmDialog() {
        val dlg = MessageDialog(this)
        dlg.setMessage(getString(R.string.clear_all_message_hint))

        dlg.setLeftButton(getString(R.string.cancel),null)
        dlg.setRightButton(getString(R.string.add)){
            // Only the right button sends the clear-all request; its outcome arrives through
            // statusLiveData.
            model.postMessageStatus(this)
        }

        dlg.show()
    }
}
