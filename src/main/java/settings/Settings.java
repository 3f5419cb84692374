package settings;

/**
 * Application settings object that PatApplication creates on first use.
 */
public class Settings {
}
