package com.lee.pullrefresh.ui;

/**
 * Description：刷新头部和底部的布局接口
 * <p/>
 * What the pull-to-refresh view asks of its header and footer: the state they show, how tall
 * their content is and how far they are pulled out.
 */
public interface ILoadingLayout {

    /**
     * The states a header or footer shows.
     */
    public enum State {
        /**
         * Nothing has happened yet. For a footer it also means there is more data to load.
         */
        NONE,
        /**
         * Back at rest after a pull or a finished refresh.
         */
        RESET,
        /**
         * Pulled out, but not far enough: releasing now does not refresh.
         */
        PULL_TO_REFRESH,
        /**
         * Pulled out past its full height: releasing now refreshes.
         */
        RELEASE_TO_REFRESH,
        /**
         * A refresh (header) or a load of more data (footer) is running.
         */
        REFRESHING,
        /**
         * Footer only: the data has run out, so no more loads start.
         */
        NO_MORE_DATA,
    }

    public void setState(State state);

    public State getState();

    /**
     * The full height of the layout in pixels, its top and bottom padding included. Pulling it
     * out further than this arms the refresh.
     */
    public int getContentSize();

    /**
     * Called while the layout is pulled out. scale is the pulled distance over getContentSize(),
     * so 1 means fully out.
     */
    public void onPull(float scale);
}
