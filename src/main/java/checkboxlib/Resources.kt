package checkboxlib

import volume.booster.R

/** The resources TickRadioButton reads. */
object Colors {
    val tickStartColor = R.color.tick_start
    val tickEndColor = R.color.tick_end
}

object Drawables {
    val tickIcon = R.drawable.tick_icon
}

object Styleable {
    val TickRadioButton: IntArray = R.styleable.TickRadioButton
    val TickRadioButton_icon = R.styleable.TickRadioButton_tickIcon
    val TickRadioButton_startColor = R.styleable.TickRadioButton_tickStartColor
    val TickRadioButton_endColor = R.styleable.TickRadioButton_tickEndColor
}
