/*
 * Shows the splash layout for a fixed delay, then opens FeedActivity and finishes itself. Two
 * flags are shared between the lifecycle callbacks and the delayed runnable, so the launch happens
 * only while the activity is resumed. onResume either launches at once, if the delay already ran
 * out, or schedules the launch.
 */
package com.evneza.app.agakat2.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.evneza.app.agakat2.R

class SplashActivity : Activity() {

    private var resumed = false
    private var timeoutElapsed = false
    /**
     * The delay is 2500 ms, that is 2.5 seconds, before the feed opens.
     */
    private val splashDelayMs = 2500L

    override fun onCreate( savedInstanceState: Bundle? ) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        if (timeoutElapsed) {
            launchRunnable.run()
        } else {
            Handler().postDelayed(launchRunnable, splashDelayMs)
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    // If the delay ends while paused, the feed is opened on the next resume
    private val launchRunnable: Runnable = object : Runnable {
        override fun run() {
            if(resumed) {
                startActivity(Intent(this@SplashActivity, FeedActivity::class.java).apply {
                    action = Intent.ACTION_MAIN
                    // The tutorial flag from the intent that started the splash is passed on, and
                    // it is false when absent.
                    putExtra("tutorial_param", intent.getBooleanExtra("tutorial_param", false))
                })
                finish()
            } else {
                timeoutElapsed = true
            }
        }
    }
}
