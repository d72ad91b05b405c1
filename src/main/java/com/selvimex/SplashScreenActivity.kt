/*
 * Plays the logo animation on the splash layout, then opens MainActivity when the animation ends
 * and finishes itself, so the Back key from MainActivity does not return here.
 */
package com.selvimex

import android.content.Intent
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.selvimex.ui.activities.MainActivity

class SplashScreenActivity : AppCompatActivity() {

    lateinit var activityIntent : Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        val animation = AnimationUtils.loadAnimation(this, R.anim.logo_animation)

        val splashScreenLogo = findViewById<ImageView>(R.id.ivSplashscreenLogo)
        splashScreenLogo.startAnimation(animation)

        activityIntent = Intent(this, MainActivity::class.java)

        // The listener is attached right after startAnimation(), but the animation only starts on
        // a later frame, so onAnimationEnd is still delivered.
        animation.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }
            override fun onAnimationEnd(animation: Animation) {
                startActivity(activityIntent)
                finish()
            }
            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }
}
