/*
 * Runs the book-switching screen: it sets up the loading layout's retry handler, empty image and
 * empty text, then creates the presenter and calls start before loadBooks. start reads the launch
 * intent, sets the title and the tab, and creates the list adapter, so the first request already
 * has its grade, volume and type. The presenter calls back through the SwitchBookView methods to
 * fill the list or show an empty message. Tab changes and row clicks go back to the presenter, and
 * picking a book closes the screen with RESULT_OK.
 */
package com.belvatia.activity.ui.switchbook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvatia.activity.data.model.tools.SwitchBookData
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.activity.widget.SwitchBookTab
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_switch_book.*

class SwitchBookActivity : BaseActivity(),SwitchBookView {

    companion object{

    }

    // Assigned in onCreate, so callbacks that arrive before that do nothing because of the safe
    // calls.
    private var presenter: SwitchBookPresenter? = null

    private var adapter: SwitchBookAdapter? = null


    override fun provideLayout(): Int =R.layout.activity_switch_book

    override fun enableShadow(): Boolean =false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("切换课本页")
        // Retry calls loadBooks, which shows the loading page again and can show the error page on
        // failure.
        getLoadingLayout()?.setRetryClickListener(View.OnClickListener {
            presenter?.loadBooks()
        })
        getLoadingLayout()?.setEmptyImageRes(R.mipmap.ic_empty_books)
        getLoadingLayout()?.setEmptyText("暂无课本")

        // Order matters: start must run before loadBooks so the intent extras are stored and the
        // adapter exists when results arrive.
        presenter=SwitchBookPresenterImpl(this,this)
        presenter?.start()
        presenter?.loadBooks()
    }

    override fun setupTab(type: Int?, grade: Int, term: Int) {
        // The presenter passes a null type. Only the grade and term from the listener are used,
        // because updateSelection ignores its type argument.
        switchTab.restoreSelection(type,grade,term, object : SwitchBookTab.BookChangeListener {
            override fun onBookChanged(type: Int, grade: Int, term: Int) {
                presenter?.updateSelection(type, grade, term)
            }
        })
    }

    override fun initRecyclerView() {
        adapter=SwitchBookAdapter(arrayListOf())
        // Maps the clicked position to its item. selectBook does nothing with a null item.
        adapter?.onItemClickListener=BaseQuickAdapter.OnItemClickListener { _, _, position ->
            presenter?.selectBook(adapter?.getItem(position))
        }
        rv_book.layoutManager=LinearLayoutManager(this)
        rv_book.adapter=adapter

    }

    override fun showBooks(bookList: List<SwitchBookData>?) {
        // The presenter only sends non-empty lists here, but a null or empty list still clears the
        // rows and refreshes the list.
        if (bookList.isNullOrEmpty()) {
            adapter?.data?.clear()
            adapter?.notifyDataSetChanged()
        } else {
            adapter?.replaceData(bookList)
        }
    }

    // Used for any grade except 7 when the list is empty or the server returns code 20001.
    override fun showNoBooksForGrade() {
        // grade=7 显示"学龄前暂无统一课本"，其他年级显示通用文案
        getLoadingLayout()?.setEmptyText("暂无该年级课本")
        showEmpty()
    }

    override fun showNoUnifiedBooks() {
        getLoadingLayout()?.setEmptyText("学龄前暂无统一课本\n建议您预习一年级内容")
        showEmpty()
    }

    // Looked up on every call and null if the layout has no view with this id, so each use goes
    // through a safe call.
    override fun getLoadingLayout(): LoadingLayout? {
        return findViewById(R.id.loadingLayout)
    }

    // resultData holds the grade, edition, term and id extras built by selectBook.
    override fun finishWithResult(resultData: Intent) {
        setResult(Activity.RESULT_OK, resultData)
        finish()
    }
}
