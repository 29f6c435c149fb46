/*
 * Builds the app's six fixed themes and tracks which one is selected. Each theme is a
 * NotificationTheme whose fields hold Android drawable and color resource ids. There is one shared
 * instance, reached through getInstance. initialize must run before the themes can be used: it
 * reads the saved selection index through PrefsHelper, then fills the list by calling the six
 * private factory methods in a fixed order. getCurrentTheme maps the index to a list entry.
 * setCurrentIndex changes the index and writes it under the same key that initialize reads. Until
 * initialize runs, or while the index is outside the list, callers get a blank NotificationTheme
 * rather than null.
 */
package app.theme;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import prefs.PrefsHelper;

import model.NotificationTheme;

import volume.booster.R;

public class ThemeManager {

    /**
     * Assigned only by initialize, so it is null before the first call. currentIndex is a position
     * in this list, not a themeId value, and the two differ for most entries.
     */
    private List<NotificationTheme> themes;
    /**
     * Position of the selected theme in themes. -1 means nothing is selected, and initialize
     * passes it as the default when reading the stored value. Any value outside 0 to themes.size()
     * minus 1 makes getCurrentTheme fall back to a blank theme.
     */
    private int currentIndex = -1;

    /**
     * Declared volatile so that a thread which sees a non-null reference in the unlocked first
     * check also sees a fully constructed object. Double-checked locking in getInstance relies on
     * this.
     */
    private static volatile ThemeManager instance;

    /**
     * Lazily creates the single shared instance. The outer null check avoids taking the lock once
     * the instance exists. The inner check, made under the class lock, stops two threads that both
     * passed the outer check from each creating an object. The instance returned here has no
     * themes until initialize is called on it.
     */
    public static ThemeManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ThemeManager.class)
            {
                if (instance == null)
                {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the light theme with themeId 1 from the resources numbered 01; initialize puts it at
     * index 1. It differs from the other five in three ways: background2 reuses the same bg_01
     * drawable as background, widgetColor uses colorDefault01 instead of the light color, and
     * widgetOffColor has its own colorWidgetOff01 entry.
     */
    private NotificationTheme createThemeOne() {
        NotificationTheme theme = new NotificationTheme();

        theme.themeId = 1;
        // isDark is false only here and in theme 4; themes 2, 3, 5 and 6 set it true.
        theme.isDark = false;

        // The seven color and gradient fields follow the same per-theme numbering in every
        // factory, so a new theme needs a matching set of colorDefault, colorLight, colorTitle,
        // colorSubtitle, colorNavigation and colorVisualizer resources.
        theme.gradientBackground = R.drawable.bg_gradient_01;
        theme.colorDefault = R.color.colorDefault01;
        theme.colorLight = R.color.colorLight01;
        theme.colorTitle = R.color.colorTitle01;
        theme.colorSubtitle = R.color.colorSubtitle01;
        theme.colorNavigation = R.color.colorNavigation01;
        theme.colorVisualizer = R.color.colorVisualizer01;


        // Icons 1 and 3 to 7 are set in every factory, each from that theme's own numbered icon
        // set.
        theme.slidebarIcon1 = R.drawable.icon_slidebar_01_white01;
        theme.slidebarIcon3 = R.drawable.icon_slidebar_01_white03;
        theme.slidebarIcon4 = R.drawable.icon_slidebar_01_white04;
        theme.slidebarIcon5 = R.drawable.icon_slidebar_01_white05;
        theme.slidebarIcon6 = R.drawable.icon_slidebar_01_white06;
        theme.slidebarIcon7 = R.drawable.icon_slidebar_01_white07;
        theme.checkButton = R.drawable.btn_check_01;

        // The music screen resources cover both states of play and pause, so a theme needs an on
        // and an off drawable for each.
        theme.musicBackground = R.drawable.bg_music_01;
        theme.musicCover = R.drawable.bg_music_cover_01;
        theme.pauseOff = R.drawable.btn_pause_off_01;
        theme.pauseOn = R.drawable.btn_pause_on_01;
        theme.playOff = R.drawable.btn_play_off_01;
        theme.playOn = R.drawable.btn_play_on_01;
        theme.prevButton = R.drawable.btn_prev_01;
        theme.nextButton = R.drawable.btn_next_01;

        theme.background = R.drawable.bg_01;
        theme.volBottomDefault2 = R.drawable.bg_vol_01_bottom_default2;
        theme.volBottomDefault1 = R.drawable.bg_vol_01_bottom_default1;
        theme.volBottomDefault3 = R.drawable.bg_vol_01_bottom_default3;

        theme.volSchedule = R.drawable.btn_vol_schedule_01;
        theme.vol101On = R.drawable.btn_vol_101_on_01;

        // Uses the off-state max button, as themes 3 and 4 do; themes 2, 5 and 6 use the on-state
        // drawable. volColor is colorDefault here and in theme 4, and the light color in the rest.
        theme.volMax = R.drawable.btn_vol_max_off_01;
        theme.volColor = R.color.colorDefault01;
        theme.volChooseDefault = R.drawable.btn_vol_choose_default_01;
        theme.volChooseSchedule = R.drawable.btn_vol_choose_schedule_01;
        theme.volSilentOn = R.drawable.btn_vol_silent_on_01;

        // Widget resources here carry the theme's own number 01, as in themes 3, 5 and 6. Themes 2
        // and 4 take each other's sets.
        theme.widgetSwitchBackground = R.drawable.bg_widget_switch_01;
        theme.widgetSpectrumBackground = R.drawable.bg_widget_spectrum_01;
        theme.widgetSwitch = R.drawable.btn_widget_switch_01;
        theme.widgetReduceOff = R.drawable.btn_widget_reduce_off_01;
        theme.widgetReduceOn = R.drawable.btn_widget_reduce_on_01;
        theme.widgetIncreaseOff = R.drawable.btn_widget_increase_off_01;
        theme.widgetIncreaseOn = R.drawable.btn_widget_increase_on_01;
        theme.widgetSpectrumOff = R.drawable.ic_widget_spectrum_off_01;
        theme.widgetSpectrumOn = R.drawable.ic_widget_spectrum_on_01;
        // Only themes 1 and 2 use dedicated colorWidgetOff entries; themes 3 to 6 reuse their
        // colorDefault as the off color.
        theme.widgetOffColor = R.color.colorWidgetOff01;
        theme.widgetColor = R.color.colorDefault01;

        // Same drawable as background; every other theme points background2 at a separate bg_0N_2
        // resource.
        theme.background2 = R.drawable.bg_01;
        theme.volRoundBottomDefault = R.drawable.bg_vol_01_round_bottom_default;
        theme.volRoundBottomScheduleBase = R.drawable.bg_vol_01_round_bottom_schedule_col_base;
        theme.volRoundDefault = R.drawable.bg_vol_01_round_default;
        theme.volRound = R.drawable.bg_vol_01_round;
        theme.volRoundSchedule = R.drawable.bg_vol_01_round_schedule;
        theme.volRoundBottomSchedule = R.drawable.bg_vol_01_round_bottom_schedule_col;

        return theme;
    }

    /**
     * Builds the dark theme with themeId 2. initialize adds it first, so index 0 selects it, and a
     * freshly saved index of 0 means this theme, not theme 1.
     */
    private NotificationTheme createThemeTwo() {
        NotificationTheme theme = new NotificationTheme();

        theme.themeId = 2;
        theme.isDark = true;

        theme.gradientBackground = R.drawable.bg_gradient_02;
        theme.colorDefault = R.color.colorDefault02;
        theme.colorLight = R.color.colorLight02;
        theme.colorTitle = R.color.colorTitle02;
        theme.colorSubtitle = R.color.colorSubtitle02;
        theme.colorNavigation = R.color.colorNavigation02;
        theme.colorVisualizer = R.color.colorVisualizer02;

        theme.slidebarIcon1 = R.drawable.icon_slidebar_02_black01;
        theme.slidebarIcon3 = R.drawable.icon_slidebar_02_black03;
        theme.slidebarIcon4 = R.drawable.icon_slidebar_02_black04;
        theme.slidebarIcon5 = R.drawable.icon_slidebar_02_black05;
        theme.slidebarIcon6 = R.drawable.icon_slidebar_02_black06;
        theme.slidebarIcon7 = R.drawable.icon_slidebar_02_black07;
        theme.checkButton = R.drawable.btn_check_02;

        theme.musicBackground = R.drawable.bg_music_02;
        theme.musicCover = R.drawable.bg_music_cover_02;
        theme.pauseOff = R.drawable.btn_pause_off_02;
        theme.pauseOn = R.drawable.btn_pause_on_02;
        theme.playOff = R.drawable.btn_play_off_02;
        theme.playOn = R.drawable.btn_play_on_02;
        theme.prevButton = R.drawable.btn_prev_02;
        theme.nextButton = R.drawable.btn_next_02;

        theme.background = R.drawable.bg_02;

        theme.volBottomDefault2 = R.drawable.bg_vol_02_bottom_default2;
        theme.volBottomDefault1 = R.drawable.bg_vol_02_bottom_default1;
        theme.volBottomDefault3 = R.drawable.bg_vol_02_bottom_default3;

        theme.volSchedule = R.drawable.btn_vol_schedule_02;
        theme.vol101On = R.drawable.btn_vol_101_on_02;

        // On-state max button and light volColor, unlike themes 1, 3 and 4.
        theme.volMax = R.drawable.btn_vol_max_on_02;
        theme.volColor = R.color.colorLight02;

        theme.volChooseDefault = R.drawable.btn_vol_choose_default_02;
        theme.volChooseSchedule = R.drawable.btn_vol_choose_schedule_02;
        theme.volSilentOn = R.drawable.btn_vol_silent_on_02;

        // These widget drawables come from the 04 set, while createThemeFour takes the 02 set.
        // Editing either block therefore changes the widget look of the other theme's number.
        theme.widgetSwitchBackground = R.drawable.bg_widget_switch_04;
        theme.widgetSpectrumBackground = R.drawable.bg_widget_spectrum_04;
        theme.widgetSwitch = R.drawable.btn_widget_switch_04;
        theme.widgetReduceOff = R.drawable.btn_widget_reduce_off_04;
        theme.widgetReduceOn = R.drawable.btn_widget_reduce_on_04;
        theme.widgetIncreaseOff = R.drawable.btn_widget_increase_off_04;
        theme.widgetIncreaseOn = R.drawable.btn_widget_increase_on_04;
        theme.widgetSpectrumOff = R.drawable.ic_widget_spectrum_off_04;
        theme.widgetSpectrumOn = R.drawable.ic_widget_spectrum_on_04;
        // Dedicated widget-off color, shared in kind only with theme 1; themes 3 to 6 use their
        // default color here.
        theme.widgetOffColor = R.color.colorWidgetOff02;
        theme.widgetColor = R.color.colorLight02;

        // A separate second background, unlike theme 1, where background2 equals background.
        theme.background2 = R.drawable.bg_02_2;
        theme.volRoundBottomDefault = R.drawable.bg_vol_02_round_bottom_default;
        theme.volRoundBottomScheduleBase = R.drawable.bg_vol_02_round_bottom_schedule_col_base;
        theme.volRoundDefault = R.drawable.bg_vol_02_round_default;
        theme.volRound = R.drawable.bg_vol_02_round;
        theme.volRoundSchedule = R.drawable.bg_vol_02_round_schedule;
        theme.volRoundBottomSchedule = R.drawable.bg_vol_02_round_bottom_schedule_col;

        return theme;
    }

    /**
     * Builds the dark theme with themeId 3. It is added fifth, so it sits at index 4, an example
     * of why currentIndex and themeId cannot be swapped for each other.
     */
    private NotificationTheme createThemeThree() {
        NotificationTheme theme = new NotificationTheme();

        theme.themeId = 3;
        theme.isDark = true;

        theme.gradientBackground = R.drawable.bg_gradient_03;
        theme.colorDefault = R.color.colorDefault03;
        theme.colorLight = R.color.colorLight03;
        theme.colorTitle = R.color.colorTitle03;
        theme.colorSubtitle = R.color.colorSubtitle03;
        theme.colorNavigation = R.color.colorNavigation03;
        theme.colorVisualizer = R.color.colorVisualizer03;

        theme.slidebarIcon1 = R.drawable.icon_slidebar_03_purple01;
        theme.slidebarIcon3 = R.drawable.icon_slidebar_03_purple03;
        theme.slidebarIcon4 = R.drawable.icon_slidebar_03_purple04;
        theme.slidebarIcon5 = R.drawable.icon_slidebar_03_purple05;
        theme.slidebarIcon6 = R.drawable.icon_slidebar_03_purple06;
        theme.slidebarIcon7 = R.drawable.icon_slidebar_03_purple07;
        theme.checkButton = R.drawable.btn_check_03;

        theme.musicBackground = R.drawable.bg_music_03;
        theme.musicCover = R.drawable.bg_music_cover_03;
        theme.pauseOff = R.drawable.btn_pause_off_03;
        theme.pauseOn = R.drawable.btn_pause_on_03;
        theme.playOff = R.drawable.btn_play_off_03;
        theme.playOn = R.drawable.btn_play_on_03;
        theme.prevButton = R.drawable.btn_prev_03;
        theme.nextButton = R.drawable.btn_next_03;
        
        theme.background = R.drawable.bg_03;

        theme.volBottomDefault2 = R.drawable.bg_vol_03_bottom_default2;
        theme.volBottomDefault1 = R.drawable.bg_vol_03_bottom_default1;
        theme.volBottomDefault3 = R.drawable.bg_vol_03_bottom_default3;

        theme.volSchedule = R.drawable.btn_vol_schedule_03;
        theme.vol101On = R.drawable.btn_vol_101_on_03;

        // Off-state max button as in theme 1, but volColor takes the light color, as in themes 2,
        // 5 and 6.
        theme.volMax = R.drawable.btn_vol_max_off_03;
        theme.volColor = R.color.colorLight03;

        theme.volChooseDefault = R.drawable.btn_vol_choose_default_03;
        theme.volChooseSchedule = R.drawable.btn_vol_choose_schedule_03;
        theme.volSilentOn = R.drawable.btn_vol_silent_on_03;

        // Widget resources keep this theme's own number, 03.
        theme.widgetSwitchBackground = R.drawable.bg_widget_switch_03;
        theme.widgetSpectrumBackground = R.drawable.bg_widget_spectrum_03;
        theme.widgetSwitch = R.drawable.btn_widget_switch_03;
        theme.widgetReduceOff = R.drawable.btn_widget_reduce_off_03;
        theme.widgetReduceOn = R.drawable.btn_widget_reduce_on_03;
        theme.widgetIncreaseOff = R.drawable.btn_widget_increase_off_03;
        theme.widgetIncreaseOn = R.drawable.btn_widget_increase_on_03;
        theme.widgetSpectrumOff = R.drawable.ic_widget_spectrum_off_03;
        theme.widgetSpectrumOn = R.drawable.ic_widget_spectrum_on_03;
        // The default color doubles as the widget-off color, while widgetColor uses the light one.
        theme.widgetOffColor = R.color.colorDefault03;
        theme.widgetColor = R.color.colorLight03;

        theme.background2 = R.drawable.bg_03_2;
        theme.volRoundBottomDefault = R.drawable.bg_vol_03_round_bottom_default;
        theme.volRoundBottomScheduleBase = R.drawable.bg_vol_03_round_bottom_schedule_col_base;
        theme.volRoundDefault = R.drawable.bg_vol_03_round_default;
        theme.volRound = R.drawable.bg_vol_03_round;
        theme.volRoundSchedule = R.drawable.bg_vol_03_round_schedule;
        theme.volRoundBottomSchedule = R.drawable.bg_vol_03_round_bottom_schedule_col;

        return theme;
    }

    /**
     * Builds the light theme with themeId 4, placed at index 2 by initialize; with theme 1 it is
     * one of the two themes whose isDark is false.
     */
    private NotificationTheme createThemeFour() {
        NotificationTheme theme = new NotificationTheme();

        theme.themeId = 4;
        theme.isDark = false;

        theme.gradientBackground = R.drawable.bg_gradient_04;
        theme.colorDefault = R.color.colorDefault04;
        theme.colorLight = R.color.colorLight04;
        theme.colorTitle = R.color.colorTitle04;
        theme.colorSubtitle = R.color.colorSubtitle04;
        theme.colorNavigation = R.color.colorNavigation04;
        theme.colorVisualizer = R.color.colorVisualizer04;

        theme.slidebarIcon1 = R.drawable.icon_slidebar_04_pink01;
        theme.slidebarIcon3 = R.drawable.icon_slidebar_04_pink03;
        theme.slidebarIcon4 = R.drawable.icon_slidebar_04_pink04;
        theme.slidebarIcon5 = R.drawable.icon_slidebar_04_pink05;
        theme.slidebarIcon6 = R.drawable.icon_slidebar_04_pink06;
        theme.slidebarIcon7 = R.drawable.icon_slidebar_04_pink07;
        theme.checkButton = R.drawable.btn_check_04;

        theme.musicBackground = R.drawable.bg_music_04;
        theme.musicCover = R.drawable.bg_music_cover_04;
        theme.pauseOff = R.drawable.btn_pause_off_04;
        theme.pauseOn = R.drawable.btn_pause_on_04;
        theme.playOff = R.drawable.btn_play_off_04;
        theme.playOn = R.drawable.btn_play_on_04;
        theme.prevButton = R.drawable.btn_prev_04;
        theme.nextButton = R.drawable.btn_next_04;

        theme.background = R.drawable.bg_04;

        theme.volBottomDefault2 = R.drawable.bg_vol_04_bottom_default2;
        theme.volBottomDefault1 = R.drawable.bg_vol_04_bottom_default1;
        theme.volBottomDefault3 = R.drawable.bg_vol_04_bottom_default3;

        theme.volSchedule = R.drawable.btn_vol_schedule_04;
        theme.vol101On = R.drawable.btn_vol_101_on_04;

        // Off-state max button with the default color as volColor, the same pairing as theme 1.
        theme.volMax = R.drawable.btn_vol_max_off_04;
        theme.volColor = R.color.colorDefault04;

        theme.volChooseDefault = R.drawable.btn_vol_choose_default_04;
        theme.volChooseSchedule = R.drawable.btn_vol_choose_schedule_04;
        theme.volSilentOn = R.drawable.btn_vol_silent_on_04;

        // Takes the 02 widget set that theme 2 does not use, mirroring theme 2's use of the 04
        // set.
        theme.widgetSwitchBackground = R.drawable.bg_widget_switch_02;
        theme.widgetSpectrumBackground = R.drawable.bg_widget_spectrum_02;
        theme.widgetSwitch = R.drawable.btn_widget_switch_02;
        theme.widgetReduceOff = R.drawable.btn_widget_reduce_off_02;
        theme.widgetReduceOn = R.drawable.btn_widget_reduce_on_02;
        theme.widgetIncreaseOff = R.drawable.btn_widget_increase_off_02;
        theme.widgetIncreaseOn = R.drawable.btn_widget_increase_on_02;
        theme.widgetSpectrumOff = R.drawable.ic_widget_spectrum_off_02;
        theme.widgetSpectrumOn = R.drawable.ic_widget_spectrum_on_02;
        theme.widgetOffColor = R.color.colorDefault04;
        theme.widgetColor = R.color.colorLight04;

        theme.background2 = R.drawable.bg_04_2;
        theme.volRoundBottomDefault = R.drawable.bg_vol_04_round_bottom_default;
        theme.volRoundBottomScheduleBase = R.drawable.bg_vol_04_round_bottom_schedule_col_base;
        theme.volRoundDefault = R.drawable.bg_vol_04_round_default;
        theme.volRound = R.drawable.bg_vol_04_round;
        theme.volRoundSchedule = R.drawable.bg_vol_04_round_schedule;
        theme.volRoundBottomSchedule = R.drawable.bg_vol_04_round_bottom_schedule_col;

        return theme;
    }

    /**
     * Builds the dark theme with themeId 5, placed at index 3.
     */
    private NotificationTheme createThemeFive() {
        NotificationTheme theme = new NotificationTheme();

        theme.themeId = 5;
        theme.isDark = true;

        theme.gradientBackground = R.drawable.bg_gradient_05;
        theme.colorDefault = R.color.colorDefault05;
        theme.colorLight = R.color.colorLight05;
        theme.colorTitle = R.color.colorTitle05;
        theme.colorSubtitle = R.color.colorSubtitle05;
        theme.colorNavigation = R.color.colorNavigation05;
        theme.colorVisualizer = R.color.colorVisualizer05;

        theme.slidebarIcon1 = R.drawable.icon_slidebar_05_blue01;
        theme.slidebarIcon3 = R.drawable.icon_slidebar_05_blue03;
        theme.slidebarIcon4 = R.drawable.icon_slidebar_05_blue04;
        theme.slidebarIcon5 = R.drawable.icon_slidebar_05_blue05;
        theme.slidebarIcon6 = R.drawable.icon_slidebar_05_blue06;
        theme.slidebarIcon7 = R.drawable.icon_slidebar_05_blue07;
        theme.checkButton = R.drawable.btn_check_05;

        theme.musicBackground = R.drawable.bg_music_05;
        theme.musicCover = R.drawable.bg_music_cover_05;
        theme.pauseOff = R.drawable.btn_pause_off_05;
        theme.pauseOn = R.drawable.btn_pause_on_05;
        theme.playOff = R.drawable.btn_play_off_05;
        theme.playOn = R.drawable.btn_play_on_05;
        theme.prevButton = R.drawable.btn_prev_05;
        theme.nextButton = R.drawable.btn_next_05;

        theme.background = R.drawable.bg_05;

        theme.volBottomDefault2 = R.drawable.bg_vol_05_bottom_default2;
        theme.volBottomDefault1 = R.drawable.bg_vol_05_bottom_default1;
        theme.volBottomDefault3 = R.drawable.bg_vol_05_bottom_default3;

        theme.volSchedule = R.drawable.btn_vol_schedule_05;
        theme.vol101On = R.drawable.btn_vol_101_on_05;

        // On-state max button with light volColor, as in themes 2 and 6.
        theme.volMax = R.drawable.btn_vol_max_on_05;
        theme.volColor = R.color.colorLight05;

        theme.volChooseDefault = R.drawable.btn_vol_choose_default_05;
        theme.volChooseSchedule = R.drawable.btn_vol_choose_schedule_05;
        theme.volSilentOn = R.drawable.btn_vol_silent_on_05;

        // Widget resources use this theme's own number, 05.
        theme.widgetSwitchBackground = R.drawable.bg_widget_switch_05;
        theme.widgetSpectrumBackground = R.drawable.bg_widget_spectrum_05;
        theme.widgetSwitch = R.drawable.btn_widget_switch_05;
        theme.widgetReduceOff = R.drawable.btn_widget_reduce_off_05;
        theme.widgetReduceOn = R.drawable.btn_widget_reduce_on_05;
        theme.widgetIncreaseOff = R.drawable.btn_widget_increase_off_05;
        theme.widgetIncreaseOn = R.drawable.btn_widget_increase_on_05;
        theme.widgetSpectrumOff = R.drawable.ic_widget_spectrum_off_05;
        theme.widgetSpectrumOn = R.drawable.ic_widget_spectrum_on_05;
        theme.widgetOffColor = R.color.colorDefault05;
        theme.widgetColor = R.color.colorLight05;

        theme.background2 = R.drawable.bg_05_2;
        theme.volRoundBottomDefault = R.drawable.bg_vol_05_round_bottom_default;
        theme.volRoundBottomScheduleBase = R.drawable.bg_vol_05_round_bottom_schedule_col_base;
        theme.volRoundDefault = R.drawable.bg_vol_05_round_default;
        theme.volRound = R.drawable.bg_vol_05_round;
        theme.volRoundSchedule = R.drawable.bg_vol_05_round_schedule;
        theme.volRoundBottomSchedule = R.drawable.bg_vol_05_round_bottom_schedule_col;

        return theme;
    }

    /**
     * Builds the dark theme with themeId 6. It is added last at index 5, which is also the highest
     * index getCurrentTheme accepts after initialize.
     */
    private NotificationTheme createThemeSix() {
        NotificationTheme theme = new NotificationTheme();

        theme.themeId = 6;
        theme.isDark = true;

        theme.gradientBackground = R.drawable.bg_gradient_06;
        theme.colorDefault = R.color.colorDefault06;
        theme.colorLight = R.color.colorLight06;
        theme.colorTitle = R.color.colorTitle06;
        theme.colorSubtitle = R.color.colorSubtitle06;
        theme.colorNavigation = R.color.colorNavigation06;
        theme.colorVisualizer = R.color.colorVisualizer06;

        theme.slidebarIcon1 = R.drawable.icon_slidebar_06_green01;
        theme.slidebarIcon3 = R.drawable.icon_slidebar_06_green03;
        theme.slidebarIcon4 = R.drawable.icon_slidebar_06_green04;
        theme.slidebarIcon5 = R.drawable.icon_slidebar_06_green05;
        theme.slidebarIcon6 = R.drawable.icon_slidebar_06_green06;
        theme.slidebarIcon7 = R.drawable.icon_slidebar_06_green07;
        theme.checkButton = R.drawable.btn_check_06;

        theme.musicBackground = R.drawable.bg_music_06;
        theme.musicCover = R.drawable.bg_music_cover_06;
        theme.pauseOff = R.drawable.btn_pause_off_06;
        theme.pauseOn = R.drawable.btn_pause_on_06;
        theme.playOff = R.drawable.btn_play_off_06;
        theme.playOn = R.drawable.btn_play_on_06;
        theme.prevButton = R.drawable.btn_prev_06;
        theme.nextButton = R.drawable.btn_next_06;

        theme.background = R.drawable.bg_06;

        theme.volBottomDefault2 = R.drawable.bg_vol_06_bottom_default2;
        theme.volBottomDefault1 = R.drawable.bg_vol_06_bottom_default1;
        theme.volBottomDefault3 = R.drawable.bg_vol_06_bottom_default3;

        theme.volSchedule = R.drawable.btn_vol_schedule_06;
        theme.vol101On = R.drawable.btn_vol_101_on_06;

        // On-state max button with light volColor, matching themes 2 and 5.
        theme.volMax = R.drawable.btn_vol_max_on_06;
        theme.volColor = R.color.colorLight06;

        theme.volChooseDefault = R.drawable.btn_vol_choose_default_06;
        theme.volChooseSchedule = R.drawable.btn_vol_choose_schedule_06;
        theme.volSilentOn = R.drawable.btn_vol_silent_on_06;

        // Widget resources use this theme's own number, 06.
        theme.widgetSwitchBackground = R.drawable.bg_widget_switch_06;
        theme.widgetSpectrumBackground = R.drawable.bg_widget_spectrum_06;
        theme.widgetSwitch = R.drawable.btn_widget_switch_06;
        theme.widgetReduceOff = R.drawable.btn_widget_reduce_off_06;
        theme.widgetReduceOn = R.drawable.btn_widget_reduce_on_06;
        theme.widgetIncreaseOff = R.drawable.btn_widget_increase_off_06;
        theme.widgetIncreaseOn = R.drawable.btn_widget_increase_on_06;
        theme.widgetSpectrumOff = R.drawable.ic_widget_spectrum_off_06;
        theme.widgetSpectrumOn = R.drawable.ic_widget_spectrum_on_06;
        theme.widgetOffColor = R.color.colorDefault06;
        theme.widgetColor = R.color.colorLight06;

        theme.background2 = R.drawable.bg_06_2;
        theme.volRoundBottomDefault = R.drawable.bg_vol_06_round_bottom_default;
        theme.volRoundBottomScheduleBase = R.drawable.bg_vol_06_round_bottom_schedule_col_base;
        theme.volRoundDefault = R.drawable.bg_vol_06_round_default;
        theme.volRound = R.drawable.bg_vol_06_round;
        theme.volRoundSchedule = R.drawable.bg_vol_06_round_schedule;
        theme.volRoundBottomSchedule = R.drawable.bg_vol_06_round_bottom_schedule_col;

        return theme;
    }

    /**
     * Returns the list entry at currentIndex only when initialize has run and the index lies
     * within the list. Otherwise it builds a new NotificationTheme with the no-argument
     * constructor on every call, so two fallback results are never the same object and are not any
     * of the six built here. Example: after setCurrentIndex(context, 4) it returns the themeId 3
     * theme; with the default -1 it returns a fresh blank one.
     */
    public NotificationTheme getCurrentTheme() {
        return themes != null && currentIndex >= 0 && currentIndex < themes.size()
                ? themes.get(currentIndex)
                : new NotificationTheme();
    }

    /**
     * The six themes in their stored order, or null before initialize.
     */
    public List<NotificationTheme> getThemes() {
        // The field itself is returned, not a copy, so any change a caller makes to this list also
        // changes what getCurrentTheme indexes into.
        return themes;
    }

    /**
     * This is the raw value, possibly -1 or out of range. Only getCurrentTheme checks the bounds,
     * so a caller indexing getThemes directly must check them too.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Must run before getCurrentTheme can return a real theme. Each call builds six new theme
     * objects and a new list, so theme or list references taken before a repeat call keep pointing
     * at the old objects.
     */
    public void initialize(Context context) {
        // The stored position is read before the list exists and is not checked against its size.
        // A saved value outside 0 to 5 therefore leaves getCurrentTheme returning the blank
        // fallback until setCurrentIndex stores a valid index.
        currentIndex = (int) PrefsHelper.get(context, "key_current_theme", -1);
        // The add order fixes what each index means: 0 is themeId 2, 1 is 1, 2 is 4, 3 is 5, 4 is
        // 3 and 5 is 6. Reordering these lines silently changes which theme a previously saved
        // index selects.
        themes = new ArrayList<>();
        themes.add(createThemeTwo());       // чёрная
        themes.add(createThemeOne());       // белая
        themes.add(createThemeFour());      // розовая
        themes.add(createThemeFive());      // синия
        themes.add(createThemeThree());     // фиалетовая
        themes.add(createThemeSix());       // зелёнаая
    }

    /**
     * Updates the in-memory index first, then stores it under the key initialize reads, so the
     * next initialize picks up the same position. There is no range check: a value such as 6 or -1
     * is kept and stored as given, and getCurrentTheme returns the blank fallback until a valid
     * index is set.
     */
    public void setCurrentIndex(Context context, int index) {
        currentIndex = index;
        PrefsHelper.put(context, "key_current_theme", index);
    }
}
