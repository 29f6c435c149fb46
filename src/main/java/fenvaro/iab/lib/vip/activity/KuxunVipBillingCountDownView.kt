/*
 * Shows a running countdown of hours, minutes and seconds in a text view. startCountDown cancels
 * any timer already running, then starts a new CountDownTimer that ticks once a second. Each tick
 * rewrites the text from the milliseconds that remain, and the finish callback sets a zeroed
 * display. stopCountDown cancels the timer and drops it.
 */
package fenvaro.iab.lib.vip.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

class KuxunVipBillingCountDownView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var countDown: CountDown? = null

    fun startCountDown(millis: Long) {
        stopCountDown()
        countDown = CountDown(millis).apply { start() }
    }

    fun stopCountDown() {
        countDown?.cancel()
        countDown = null
    }

    inner class CountDown(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000L) {
        private val millisPerSecond = 1000
        private val millisPerMinute = millisPerSecond * 60
        private val millisPerHour = millisPerMinute * 60

        @SuppressLint("SetTextI18n")
        override fun onFinish() {
            text = "00:00:00"
        }

        override fun onTick(millisUntilFinished: Long) {
            val hours = millisUntilFinished / millisPerHour
            val minutes = (millisUntilFinished - hours * millisPerHour) / millisPerMinute
            // For 3,725,000 ms: hours is 1, minutes is (3,725,000 − 3,600,000) / 60,000 = 2, and
            // seconds is 5,000 / 1,000 = 5, so the text reads 01 : 02 : 05.
            val seconds = (millisUntilFinished - hours * millisPerHour - minutes * millisPerMinute) / millisPerSecond
            text = String.format(Locale.US, "%02d : %02d : %02d", hours, minutes, seconds)
        }
    }
}
