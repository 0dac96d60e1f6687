package com.belvatia.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvatia.activity.ui.login.LoginActivity
import com.belvatia.activity.ui.splash.SplashActivity
import com.belvatia.xxb.composition.R
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the backend stand-in and the app under Robolectric. AppLike comes from the
 * manifest, SplashActivity starts, the privacy terms are agreed to as a user would, the guest skips the login
 * page, and MainActivity shows. Prints the texts on the screen and writes target/start-screen.png.
 * Not part of the test suite (its name matches no test pattern): run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private fun texts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    @Test
    fun start() {
        TestBackend.point()
        println("backend: ${TestBackend.url}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("splash: " + mutableListOf<String>().also { texts(splash.window.decorView, it) })
        splash.findViewById<TextView>(R.id.confirm_tv).performClick()
        val login = Robolectric.buildActivity(LoginActivity::class.java, nextStarted(splash)).setup().get()
        println("login: " + mutableListOf<String>().also { texts(login.window.decorView, it) })
        login.findViewById<View>(R.id.skip_tv).performClick()
        val main = Robolectric.buildActivity(Class.forName(nextStarted(login).component!!.className) as Class<Activity>).setup().get()
        idle(3000)
        val root = main.window.decorView
        println("main (${main.javaClass.simpleName}): " + mutableListOf<String>().also { texts(root, it) })
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${png.absolutePath}")
    }
}
