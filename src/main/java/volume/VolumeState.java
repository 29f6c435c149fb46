package volume;

import application.BaseApplication;

import com.fenvaro.volumebooster3.service.VbService;

import prefs.PrefsHelper;

/**
 * The booster's state for the notification and the widgets: read from the running service, or the
 * saved level when none runs.
 */
public class VolumeState {

    public static boolean isEnabled() {
        VbService service = VbService.getInstance();
        return service != null && service.isLoudnessEnabled();
    }

    public static int getLevel() {
        VbService service = VbService.getInstance();
        return service != null ? service.getBoostLevel()
                : (Integer) PrefsHelper.get(BaseApplication.getInstance(), "boost_level", 30);
    }
}
