/*
 * setChecked animates from the current progress rather than from 0 or 1, so flipping the state
 * mid-animation reverses from where it is. The subclass redraws in setProgress on each frame.
 */
package checkboxlib

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

/** A checkable view whose look follows a progress that animates to 1 when checked and to 0 when not. */
abstract class AnimatedCheckableView(context: Context?, attrs: AttributeSet?) : View(context, attrs), Checkable {
    private var checked = false
    private var progress = 0f
    private var animator: ValueAnimator? = null

    abstract fun setProgress(value: Float)

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        // Setting the same state does nothing, so no animation restarts.
        if (checked == this.checked) return
        this.checked = checked
        // The running animator is cancelled, so two animators never write progress at once.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(progress, if (checked) 1f else 0f).apply {
            addUpdateListener {
                progress = it.animatedValue as Float
                setProgress(progress)
            }
            start()
        }
    }

    override fun toggle() {
        // Goes through setChecked, so a toggle animates too.
        isChecked = !checked
    }
}
