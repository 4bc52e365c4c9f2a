package unnamed;

/**
 * Logging switch of the speech SDK: when set, log messages carry no class prefix.
 */
public final class LogSettings {
	public static boolean noClassPrefix;
}
