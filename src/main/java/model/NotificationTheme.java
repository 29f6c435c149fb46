/*
 * Holds one theme's resource ids as public fields with no behaviour of their own. Readers take the
 * field for the image or colour they need, as ThemeAdapter does with background and
 * volChooseSchedule.
 */
package model;

/**
 * One theme's resource ids, filled by ThemeManager. A blank theme holds 0 in every field.
 */
public class NotificationTheme {
    /**
     * Nothing here checks that two themes have different ids.
     */
    public int themeId;
    /**
     * In a blank theme this is false, as each int field is 0.
     */
    public boolean isDark;
    /**
     * ThemeAdapter shows this drawable as the theme's preview.
     */
    public int background;
    public int background2;
    public int checkButton;
    public int colorDefault;
    public int colorLight;
    public int colorNavigation;
    public int colorSubtitle;
    public int colorTitle;
    public int colorVisualizer;
    public int gradientBackground;
    public int musicBackground;
    public int musicCover;
    public int nextButton;
    public int pauseOff;
    public int pauseOn;
    public int playOff;
    public int playOn;
    public int prevButton;
    public int slidebarIcon1;
    public int slidebarIcon3;
    public int slidebarIcon4;
    public int slidebarIcon5;
    public int slidebarIcon6;
    public int slidebarIcon7;
    public int vol101On;
    public int volBottomDefault1;
    public int volBottomDefault2;
    public int volBottomDefault3;
    /**
     * ThemeAdapter shows this drawable as the button in each theme's preview.
     */
    public int volChooseDefault;
    public int volChooseSchedule;
    public int volColor;
    public int volMax;
    public int volRound;
    public int volRoundBottomDefault;
    public int volRoundBottomSchedule;
    public int volRoundBottomScheduleBase;
    public int volRoundDefault;
    public int volRoundSchedule;
    public int volSchedule;
    public int volSilentOn;
    public int widgetColor;
    public int widgetIncreaseOff;
    public int widgetIncreaseOn;
    public int widgetOffColor;
    public int widgetReduceOff;
    public int widgetReduceOn;
    public int widgetSpectrumBackground;
    public int widgetSpectrumOff;
    public int widgetSpectrumOn;
    public int widgetSwitch;
    public int widgetSwitchBackground;
}
