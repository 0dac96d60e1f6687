/*
 * Builds the user's "mine" page, whose content sits in a ViewStub that is inflated only on first
 * appearance. onCreate fetches the activity-scoped MainViewModel, onViewCreated creates and starts
 * MinePresenter with this fragment as its MineView, and onFirstAppear inflates the stub, wires
 * every click handler, asks the presenter to refresh user info and registers for Unicorn unread
 * counts. The MineView callbacks fill in the header, and onUnreadCountChange passes counts to the
 * service item and the view model. Several entries send visitors to one-step login instead of
 * opening their page, and a scroll listener fades in the title bar.
 */
package com.belvatia.activity.ui.main.mine

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.downloader.AppLauncher
import com.belvatia.activity.extensions.setSafeOnClickListener
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import com.belvatia.activity.ui.main.MainViewModel
import com.belvatia.activity.ui.main.MainViewModelFactory
import com.belvatia.activity.ui.main.contract.MainListener
import com.belvatia.activity.ui.message.MessageActivity
import com.belvatia.activity.ui.personal.PersonalActivity
import com.belvatia.activity.ui.service.ServiceCenterActivity
import com.belvatia.activity.ui.setting.SettingActivity
import com.belvatia.activity.ui.setting.about.AboutUsActivity
import com.belvatia.activity.utils.AppInfoUtils
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.UnreadCountChangeListener
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_mine.*
import kotlin.math.absoluteValue

class MineFragment : BaseFragment(), MineView, UnreadCountChangeListener {

    private var mainViewModel: MainViewModel? = null
    private var presenter: MinePresenter? = null
    private var listener: MainListener? = null
    /**
     * Scroll distance, 44dp converted to pixels, at which the title bar becomes fully opaque; half
     * of it is where the status bar style flips.
     */
    private var scrollThreshold = DimensionUtils.dpToPx(44f)
    /**
     * Records which status bar style was last applied, so ImmersionBar is reconfigured only when
     * the scroll position crosses the half threshold and not on every scroll event.
     */
    private var titleBarScrolled = false
    /**
     * Set by the coupon, service and message handlers to the item just clicked, before loading is
     * shown.
     */
    private var pendingView: View? = null
    override fun provideLayout(): Int {
        return R.layout.fragment_mine
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves listener null when the host does not implement MainListener,
        // instead of throwing.
        listener = context as? MainListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onFirstAppear() {
        // The synthetic views used below, such as clUser and iivCoupons, exist only after this
        // inflation, so every handler must be wired after this line.
        view!!.findViewById<ViewStub>(com.belvatia.activity.R.id.stub_mine).inflate()
        val statusBarHeight = ImmersionBar.getStatusBarHeight(activity!!)
        // The title bar's height is set to the status bar height only on KitKat and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mine_title_bar.layoutParams.height = statusBarHeight
        }
        clUser?.setOnClickListener {
            MobclickAgent.onEvent(context, "U_E_ShowUserInfo")
            // Visitors go to the login page; signed-in users open their personal page.
            if (AppLike.instance.isVisitor) {
                openLoginPage()
            } else {
                PersonalActivity.start(this@MineFragment.context)
            }
        }
        cl_vip?.setOnClickListener {
            SensorsTracker.track("a_click_mine_vip_center")
            BrowserActivity.start(context, WebUrls.vipCenterUrl(18), 0)
        }

        // Loading is shown before login or navigation, and onVisible and onInvisible hide it again
        // when the page is left or returned to.
        iivCoupons?.setSafeOnClickListener {
            pendingView = iivCoupons
            showLoading()
            if (AppLike.instance.isVisitor) {
                showLoading()
                ShanyanLoginHelper.instance.login(showLogo = false)
            } else {
                BrowserActivity.start(context, WebUrls.myCouponUrl, null)
            }
        }
        iivPraise?.setOnClickListener {
            MobclickAgent.onEvent(context, "U_E_ClickComment")
            AppInfoUtils.openMarket()
        }
        // The praise label is built from the app's display label.
        iivPraise?.setLeftLabel("给${AppLike.instance.appLabel}好评")
        downLoadXXB?.setOnClickListener {
            context?.let { ctx ->
                MessageDialog(ctx).apply {
                    setMessage("下载正式版\"学宝\"APP\n" + "学习可以领取奖学金哦～")
                    setLeftButton("放弃机会", null)
                    // The dialog cannot be cancelled by touching outside or by back, so it closes
                    // only through one of its two buttons.
                    setRightButton("马上下载", View.OnClickListener {
                        AppLauncher.launchApp(this@MineFragment.context!!)
                    })
                    setCanceledOnTouchOutside(false)
                    setCancelable(false)
                    show()
                }
            }
        }
        downLoadXXB?.setRightLabel("VIP权益共享，更多学习内容与工具")
        iivService?.setSafeOnClickListener {
            pendingView = iivService
            SensorsTracker.track("a_click_mine_service_center_item")
            showLoading()
            if (AppLike.instance.isVisitor) {
                showLoading()
                ShanyanLoginHelper.instance.login(showLogo = false)
            } else {
                ServiceCenterActivity.start(context, null)
            }
        }
        privacyItem?.setOnClickListener {
            BrowserActivity.start(context, WebUrls.confidentialityUrl)
        }
        childPrivacyItem?.setOnClickListener {
            BrowserActivity.start(
                context,
                WebUrls.childrensPrivacyAgreementUrl
            )
        }
        aboutUs?.setOnClickListener {
            startActivity(Intent(context, AboutUsActivity::class.java))
        }
        iivSetting?.setOnClickListener {
            SettingActivity.start(context)
        }
        // Posted to the main thread's queue, so the scroll listener is attached in a later pass
        // rather than during this setup.
        clUser?.post {
            nsvRoot?.let {
                // Fades in the title bar and switches the status bar style while scrolling
                it.setOnScrollChangeListener(object :
                    NestedScrollView.OnScrollChangeListener {
                    // Half the fade distance; for example, at 44dp and density 3 the fade distance
                    // is 132px and this threshold is 66px.
                    private val threshold = scrollThreshold * 0.5
                    override fun onScrollChange(
                        v: NestedScrollView,
                        scrollX: Int,
                        scrollY: Int,
                        oldScrollX: Int,
                        oldScrollY: Int
                    ) {
                        // Scrolling past the threshold switches to dark status bar text, and
                        // scrolling back above it restores light text; the flag stops repeated
                        // calls within either region.
                        if (!titleBarScrolled && scrollY.absoluteValue >= threshold) {
                            ImmersionBar.with(this@MineFragment)
                                .statusBarDarkFont(true, 0.2f)
                                .navigationBarColor(R.color.white)
                                .navigationBarDarkIcon(true, 0.2f)
                                .init()
                            titleBarScrolled = true
                        } else if (titleBarScrolled && scrollY.absoluteValue < threshold) {
                            ImmersionBar.with(this@MineFragment)
                                .statusBarDarkFont(false, 0.2f)
                                .navigationBarColor(R.color.white)
                                .navigationBarDarkIcon(true, 0.2f)
                                .init()
                            titleBarScrolled = false
                        }
                        // Alpha rises linearly with the scroll position: scrollY 66 out of 132
                        // gives 0.5, and from 132 on all three views are fully opaque.
                        if (scrollY < scrollThreshold) {
                            val x = scrollY.toFloat() / scrollThreshold.toFloat()
                            mine_title_bar.alpha = x
                            mine_title_bg.alpha = x
                            mine_shadow.alpha = x
                            mine_title_message_iv.isSelected = scrollY > (scrollThreshold * 0.5)
                        } else {
                            mine_title_bar.alpha = 1F
                            mine_title_bg.alpha = 1F
                            mine_shadow.alpha = 1F
                        }
                    }
                })
            }
        }
        // Follows the same pattern as coupons and service: visitors start one-step login, and
        // signed-in users open the message list.
        mine_title_message_iv.setSafeOnClickListener {
            pendingView = mine_title_message_iv
            showLoading()
            if (AppLike.instance.isVisitor) {
                showLoading()
                ShanyanLoginHelper.instance.login(showLogo = false)
            } else {
                context?.let {
                    it.startActivity(Intent(it, MessageActivity::class.java))
                }
            }
        }
        // The presenter was given this fragment as its MineView in onViewCreated.
        presenter?.refreshUserInfo()
        // The observer ignores every value; observing keeps unreadMessageCount with an active
        // observer for this fragment's lifecycle.
        mainViewModel?.unreadMessageCount?.observe(this, NoOpObserver)
        // Registers this fragment so onUnreadCountChange receives counts; it is paired with the
        // false call in onDestroyView.
        Unicorn.addUnreadCountChangeListener(this, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            val vmFactory = MainViewModelFactory(it)
            // Using the activity as owner shares one MainViewModel with the other fragments of the
            // same activity.
            mainViewModel = ViewModelProvider(it, vmFactory)
                .get(MainViewModel::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .navigationBarColor(R.color.black)
            .init()
        // A new presenter is created for each view and stopped in onDestroyView.
        presenter = MinePresenter(requireContext(), this)
        presenter?.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Passes false, pairing this with the true registration made in onFirstAppear.
        Unicorn.addUnreadCountChangeListener(this, false)
        presenter?.stop()
    }

    override fun onVisible() {
        super.onVisible()
        // Clears any spinner left by a click handler that started login or navigation.
        hideLoading()
        presenter?.checkBindStatus()
        presenter?.cancelRequests()
    }

    override fun onInvisible() {
        super.onInvisible()
        hideLoading()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .navigationBarColor(R.color.black)
            .init()
        // Unread messages are rechecked every time the page becomes visible.
        mainViewModel?.checkUnreadMessage()
        SensorsTracker.track("a_page_mine_home")
        listener?.hideLoading()
    }

    override fun showUserInfo(avatar: String?, gender: String?) {
        to_login_iv?.visibility = View.GONE
        tv_edition?.visibility = View.VISIBLE
        context?.let {
            // The gender string picks the fallback avatar, which is used when avatar is null or
            // cannot be loaded; null or any other value gives the neutral placeholder.
            val defaultImageRes = when (gender) {
                "男" -> R.mipmap.ic_user_avatar_male
                "女" -> R.mipmap.ic_user_avatar_female
                else -> R.mipmap.ic_user_avatar_holder
            }
            XXBImageLoader.instance
                .displayCircleImage(it, avatar, iv_avatar, defaultImageRes)
        }
    }

    override fun setName(name: String) {
        tv_name.text = name
    }

    override fun showGrade(grade: String?) {
        tv_edition.text = grade
    }

    override fun showGuestView() {
        // Passing nulls resets the avatar to the placeholder but also hides to_login_iv, which is
        // why the login arrow is made visible again at the end.
        showUserInfo(null, null)
        tv_name.text = "Hi，欢迎来到${AppLike.instance.appLabel}"
        tv_edition.visibility = View.GONE
        tv_name?.setCompoundDrawables(null, null, null, null)
        // With false and an empty hint this reaches the last branch, which hides the status text
        // and shows the subscribe image.
        showVipStatus(false, "")
        to_login_iv?.visibility = View.VISIBLE
    }

    private fun setNameDrawable(drawable: Drawable?) {
        drawable?.apply {
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // intrinsic minimum size first; the padding of 10 is in pixels.
            setBounds(0, 0, minimumWidth, minimumHeight)
            tv_name?.setCompoundDrawables(null, null, drawable, null)
            tv_name?.compoundDrawablePadding = 10
        }
    }

    override fun showVipStatus(hasVip: Boolean, dateHint: String) {
        // Does nothing while detached or before the stub has been inflated.
        if (context == null || mine_vip_card_status_tv == null) return
        // A VIP user gets the confirm badge beside the name plus the hint; a non-VIP user with a
        // hint sees only the hint; a non-VIP user with no hint sees the subscribe image.
        if (hasVip) {
            setNameDrawable(
                ContextCompat.getDrawable(
                    context!!,
                    R.mipmap.ic_mine_vip_confirm
                )
            )
            mine_vip_card_status_tv.visibility = View.VISIBLE
            mine_vip_card_status_tv.text = dateHint
            mine_vip_card_subscribe_iv.visibility = View.GONE
        } else if (dateHint.isNotEmpty()) {
            mine_vip_card_subscribe_iv.visibility = View.GONE
            mine_vip_card_status_tv.visibility = View.VISIBLE
            mine_vip_card_status_tv.text = dateHint
        } else {
            mine_vip_card_status_tv.visibility = View.GONE
            mine_vip_card_subscribe_iv.visibility = View.VISIBLE
        }
    }

    override fun showEnrollPartner(enroll: Boolean) {
    }

    override fun showBindStatus(bindTel: Boolean, bindWx: Boolean) {
    }

    override fun showHomeStats(scholar: String, coinNumber: Int, hasVip: Boolean) {

    }

    private object NoOpObserver : Observer<Int> {
        override fun onChanged(t: Int?) {}
    }

    /**
     * Any positive count shows a badge on the service item and zero hides it; the same count is
     * also passed to the view model as the weekly report count.
     */
    override fun onUnreadCountChange(count: Int) {
        if (count > 0) {
            iivService?.setUnreadBadge(count)
        } else {
            iivService?.hideBadge()
        }
        mainViewModel?.setWeeklyReportCount(count)
    }

}
