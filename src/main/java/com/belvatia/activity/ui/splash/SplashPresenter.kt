/*
 * Drives splash-screen startup. Until the launch privacy alert has been shown, start sends the
 * view to grade choice. Otherwise it fires config and ad requests, refreshes the user and loads an
 * ad. A loaded ad is shown and counted down before main opens; without an ad, main opens after one
 * second.
 */
package com.belvatia.activity.ui.splash

import android.Manifest
import android.content.Context
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.data.store.AppVersionTracker
import com.belvatia.activity.extensions.hasAllPermissions
import com.belvatia.activity.extensions.mainScope
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.http.repository.LaunchRepository
import com.belvatia.activity.http.repository.LoginRepository
import com.belvatia.activity.http.repository.UserRepository
import com.belvatia.activity.utils.GradeManager
import com.belvatia.activity.utils.IntervalTimer
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.utils.SemesterHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashPresenter(private val context: Context, private val view: SplashView) : SplashContract {

    /**
     * Set only once an ad is shown; stop cancels and clears it.
     */
    private var countDown: AdCountDown? = null

    private fun loadAdData() {
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                // The view must be a SplashActivity or this cast throws. The launch is posted on
                // both paths: after the ad is shown on success, and before the fallback navigation
                // on failure.
                LaunchRepository.instance.checkSplashAd(
                    view as SplashActivity,
                    { path: String, url: String, contentId: String?, contentDetailId: String?, extra: String? ->
                        onAdLoadSuccess(path, url, contentId ?: "", contentDetailId ?: "", extra)
                        LaunchRepository.instance.postUserLaunch()
                    },
                    {
                        LaunchRepository.instance.postUserLaunch()
                        showAdFallback()
                    })
            }
        }
    }

    private fun showAdFallback() {
        view.mainScope().launch {
            // If the view is not a SplashActivity, nothing navigates.
            delay(1000)
            (view as? SplashActivity)?.runOnUiThread { view.navigateToMain() }
        }
    }

    /**
     * Grants no permission itself: it fires statistics and config loads, then asks for a splash
     * ad, passing whether READ_PHONE_STATE is already granted.
     */
    private fun checkPermissions() {
        LaunchRepository.instance.postUmengStatistics()
        LaunchRepository.instance.refreshSplashAdFromRemote()
        CommonRepository.instance.loadCommonConfig()
        CommonRepository.instance.getCommonBannersConfig()
        if (hasAllPermissions(view as SplashActivity, arrayListOf(Manifest.permission.READ_PHONE_STATE))) {
            LaunchRepository.instance.requestSplashAd(true)
        } else {
            LaunchRepository.instance.requestSplashAd(false)
        }
    }

    private fun checkLoginAndLoadUser() {
        // VIP is refreshed only for non-visitors whose view is a SplashActivity, but grade info is
        // fetched in every case.
        if (!AppLike.instance.isVisitor) {
            (view as? SplashActivity)?.run {
                UserRepository.instance.refreshVip(this)
            }
        }
        getChooseGradeInfo()
    }

    fun getChooseGradeInfo() {
        view.mainScope().launch {
            // Offline, the fetch is skipped silently and GradeManager keeps its current grades.
            if (!NetworkUtils.isNetworkAvailable(AppLike.instance)) {
                return@launch
            }
            val result = LoginRepository.instance.getChooseGradeInfo()
            if (result.isSuccess()) {
                result.value?.run {
                    GradeManager.setChosenGrades(data)
                }
            }
            result.exception
        }
    }

    /**
     * Runs the same three startup steps as start's second branch, after module init and analytics
     * setup.
     */
    fun init() {
        AppLike.instance.initModules()
        if (AppVersionTracker.getUpdateStatus() == 0) {
            SensorsTracker.trackFirstInstall()
        }
        SensorsTracker.enableCollection()

        checkPermissions()

        checkLoginAndLoadUser()

        loadAdData()
    }

    override fun start() {
        AppVersionTracker.checkVersionChange(context)
        AppKvStore.setTempTerm(SemesterHelper.getSemesterName())
        // No network or ad work runs before the privacy alert; grade choice is shown instead.
        if (!AppKvStore.isLaunchPrivacyAlerted()) {
            view.navigateToChooseGrade()
        } else {
            checkPermissions()
            checkLoginAndLoadUser()
            loadAdData()
        }
    }

    fun stop() {
        // With the presenter cleared, onFinish cannot navigate even if the timer still fires.
        countDown?.setPresenter(null)
        countDown?.cancel()
        countDown = null
    }

    private fun onAdLoadSuccess(
        path: String, url: String, contentId: String, contentDetailId: String, extra: String?
    ) {
        view.showAdContent(
            path, url, contentId, contentDetailId, extra
        )

        view.mainScope().launch {
            // If the timer runs its full 3000 ms, main opens about 3.5 s after the ad appears.
            delay(500)
            countDown = AdCountDown(this@SplashPresenter, view, 3000, 1000)
            countDown?.start()
        }
    }

    class AdCountDown(
        presenter: SplashPresenter?,
        private val view: SplashView,
        millisInFuture: Long,
        countDownInterval: Long
    ) : IntervalTimer(millisInFuture, countDownInterval) {

        /**
         * Mutable so stop can detach it; ticks use the directly held view instead.
         */
        private var presenter: SplashPresenter? = presenter

        fun setPresenter(presenter: SplashPresenter?) {
            this.presenter = presenter
        }

        override fun onFinish() {
            presenter?.view?.navigateToMain()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Rounds to the nearest whole second: 2960 ms gives 3, 1499 ms gives 1.
            val second = Math.round(millisUntilFinished / 1000.toDouble()).toInt()
            view.updateCountdown(second)
        }
    }
}
