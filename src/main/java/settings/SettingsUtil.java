package settings;

/**
 * The app's promotion and purchase settings.
 */
public class SettingsUtil {
}
