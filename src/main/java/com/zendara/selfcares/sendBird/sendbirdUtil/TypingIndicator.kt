package com.zendara.selfcares.sendBird.sendbirdUtil

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView

/**
 * Fades the dots in turn, each animateTime ms, while they are on screen. A dot that is not shown
 * when its cycle ends stops, so an indicator whose row is hidden or gone does not run on.
 */
class TypingIndicator(private val dots: List<ImageView>, private val animateTime: Int) {

    fun animate() {
        dots.forEachIndexed { i, dot -> fade(dot, i.toLong() * animateTime / dots.size) }
    }

    private fun fade(dot: View, delay: Long) {
        ObjectAnimator.ofFloat(dot, View.ALPHA, 1f, 0.3f).apply {
            duration = animateTime.toLong()
            startDelay = delay
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationRepeat(animation: Animator) {
                    if (!dot.isShown) animation.cancel()
                }

                override fun onAnimationCancel(animation: Animator) {
                    dot.alpha = 1f
                }
            })
            start()
        }
    }
}
