package kd.bos.form.events;

/**
 * Stand-in for the platform's listener of link clicks in a list.
 */
public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent event);
}
