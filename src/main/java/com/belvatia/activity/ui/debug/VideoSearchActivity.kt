/*
 * Plays one video, received as the parcelable extra "videoData", in a VideoFragment added to
 * video_search_fl. The activity closes itself when setListener is called. A progress listener
 * registered on the fragment calls the fragment's finish on each tick.
 */
package com.belvatia.activity.ui.debug

import android.os.Bundle
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.CourseVideoBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.Listenable
import com.belvatia.activity.ui.base.Playable
import com.belvatia.activity.ui.video.VideoFragment

class VideoSearchActivity : BaseActivity(), Listenable {

    override fun setListener(listener: Listenable.Listener?) {
        finish()
    }

    override fun enableToolbar(): Boolean = false

    override fun provideLayout(): Int = R.layout.activity_search_video

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null when the extra is missing, and it is passed on to newInstance unchanged.
        val data = intent.getParcelableExtra<CourseVideoBean.Data>("videoData")
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = VideoFragment.newInstance(data)
        // The listener is attached before the transaction commits.
        fragment.addProgressListener(FragmentFinishListener(fragment))
        transaction.add(R.id.video_search_fl, fragment).commit()
    }

    /**
     * Holds the fragment it was built for, and onTick calls finish on it whatever the current
     * position is.
     */
    class FragmentFinishListener(
        private val fragment: VideoFragment
    ) : Playable.ProgressListener {
        override fun onTick(current: Long) {
            fragment.finish()
        }
    }
}
