package kd.bos.form;

/**
 * Stand-in for the platform's page cache: text values kept for one open form.
 */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
