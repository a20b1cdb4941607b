package com.elrovo.artist;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elrovo.artist.fragment.ArtistStudyFragment;

/**
 * What the discover tests share: the pages of the discover tab and the cells of its horizontal
 * strips.
 */
final class DiscoverFixtures {

    private DiscoverFixtures() {
    }

    /** A holder the horizontal strip's adapter makes and binds for the position (with its click listener). */
    @SuppressWarnings("unchecked")
    static View cell(RecyclerView strip, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) strip.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Opens the discover tab of the main screen as a user does (its tab button) and, for a page
     * other than the first, that page's tab (R.id.image_tv, R.id.news_tv); answers the page.
     */
    static <T extends Fragment> T discoverPage(MainActivity main, int tab, Class<T> page) {
        main.findViewById(R.id.main_discover_view).performClick();
        AppTestBase.settle();
        ArtistStudyFragment study = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArtistStudyFragment && fragment.isVisible()) {
                study = (ArtistStudyFragment) fragment;
            }
        }
        if (study == null) {
            throw new AssertionError("the discover tab shows no ArtistStudyFragment");
        }
        if (tab != 0) {
            study.getView().findViewById(tab).performClick();
            AppTestBase.settle();
        }
        for (Fragment fragment : study.getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return page.cast(fragment);
            }
        }
        throw new AssertionError("the discover tab has no " + page.getSimpleName());
    }
}
