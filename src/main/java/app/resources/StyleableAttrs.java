package app.resources;

import volume.booster.R;

/**
 * The styleable attribute arrays that the app's custom views read.
 */
public class StyleableAttrs {
    /** Index 0 is showIcon, index 1 is text. */
    public static final int[] levelButton = R.styleable.LevelButton;
}
