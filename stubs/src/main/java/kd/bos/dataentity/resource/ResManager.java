package kd.bos.dataentity.resource;

/**
 * Stand-in for the platform's resource lookup. No resource files exist here, so the default text
 * is returned as given.
 */
public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
