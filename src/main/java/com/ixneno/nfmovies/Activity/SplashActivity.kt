/*
 * Shows a spinning logo for two seconds and then opens MainActivity, while a background thread
 * re-checks any stored login against the site. The two run independently. The Handler fires on the
 * main looper after 2000 ms. The worker thread posts its result back through runOnUiThread, so the
 * Toasts and clearUser run on the main thread. Pressing back sets cancelled, so the pending launch
 * does nothing.
 */
package com.ixneno.nfmovies.Activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixneno.nfmovies.Activity.data.LoginDataSource
import com.ixneno.nfmovies.NFMoviesApplication
import com.ixneno.nfmovies.R
import kotlin.concurrent.thread

class SplashActivity : AppCompatActivity() {
    private var cancelled = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the activity is not the root of its task, it finishes at once, so no splash screen or
        // second MainActivity is stacked onto a task that already exists.
        if (!isTaskRoot) {
            finish()
            return
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)

        val splashOView = findViewById<ImageView>(R.id.splash_o)
        // Pivots of 0.5 relative to self make the image spin about its own centre.
        val rotateAnimation =
            RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        rotateAnimation.interpolator = LinearInterpolator()
        // With a linear interpolator, 1000 ms per 0–360 turn gives a constant speed of one
        // revolution per second.
        rotateAnimation.duration = 1000
        //表示动画无限循环
        rotateAnimation.repeatCount = Animation.INFINITE
        //动画完成后保持完成的状态
        rotateAnimation.fillAfter = true
        //动画延迟
        rotateAnimation.startOffset = 0
        splashOView.animation = rotateAnimation

        // The no-argument Handler binds to the current thread's looper, here the main one;
        // cancelled is read when the runnable fires, not when it is posted.
        Handler().postDelayed({
            if (!cancelled) {
                val intent = Intent()
                intent.setClass(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        }, 2000)

        thread {
            val app = application as NFMoviesApplication
            // With no stored user there is nothing to verify, so the thread ends without a network
            // call.
            if (!app.userSet()) {
                return@thread
            }

            // The Toasts are shown on the main thread, whose Looper delivers them. A check that
            // couldn't be made (null: the site out of reach) keeps the user.
            val valid = LoginDataSource().checkLoginCred(app.getLoginUser(), app.getLoginCred())
            runOnUiThread {
                if (valid == true) {
                    Toast.makeText(applicationContext, getString(R.string.login_welcome, app.getLoginUser()), Toast.LENGTH_SHORT).show()
                } else if (valid == false) {
                    app.clearUser()
                    Toast.makeText(applicationContext, R.string.login_expired, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Without this flag, MainActivity would still open after the user backed out of the
        // splash.
        cancelled = true
        super.onBackPressed()
    }
}
