package progresslib

import volume.booster.R

/** The resources OptimizedRoundProgressbar reads. */
object Colors {
    val progressFrontColor = R.color.progress_front
    val progressBackColor = R.color.progress_back
}

object Styleable {
    val OptimizedRoundProgressbar: IntArray = R.styleable.OptimizedRoundProgressbar
    val OptimizedRoundProgressbar_frontColor = R.styleable.OptimizedRoundProgressbar_progressFrontColor
    val OptimizedRoundProgressbar_backColor = R.styleable.OptimizedRoundProgressbar_progressBackColor
}
