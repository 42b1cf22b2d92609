package com.pelnenix.bearing.client.eventguide.schedule;

/**
 * One tab of the schedule: its view id, title, whether it is enabled, and the url it opens.
 */
public abstract class ScheduleTab {
    private final int tabId;
    private final int titleId;
    private final boolean enabled;
    private final String url;

    /**
     * All four values are fixed once the tab is built.
     */
    public ScheduleTab(int tabId, int titleId, boolean enabled, String url) {
        this.tabId = tabId;
        this.titleId = titleId;
        this.enabled = enabled;
        this.url = url;
    }

    public int getTabId() {
        return tabId;
    }

    public int getTitleId() {
        return titleId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    /**
     * True unless a subclass overrides it.
     */
    public boolean isAddButtonSupported() {
        return true;
    }
}
