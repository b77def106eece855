package kd.bos.dataentity.entity;

/**
 * Stand-in for the platform's localized text; its text is the one given.
 */
public class LocaleString {
    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
