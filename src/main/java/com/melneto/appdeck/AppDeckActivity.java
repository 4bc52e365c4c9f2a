/*
 * Starts with a single page in a full-size page container and a full-size banner container laid
 * over it. It keeps the open pages in a list whose last element is the page on top. pushPage
 * deactivates the top page, adds the new one and slides it in from the right. popPage drops the
 * top page and slides back in from the left to the one below. Back presses pop pages until one is
 * left, then fall through to the default behavior.
 */
package com.melneto.appdeck;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bellemex.AdSpace;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's start: a page container with a stack of pages, pushed and popped through the
 * transitions, and a banner container over it whose banner slot shows an AdSpace.
 */
public class AppDeckActivity extends FragmentActivity {

    FrameLayout pageContainer;
    FrameLayout bannerContainer;
    ArrayList<PageFragment> pages = new ArrayList<PageFragment>();
    AdNetworkBanner banner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        pageContainer = new FrameLayout(this);
        // The fragment transactions in showPage target this container by its id, so it needs one.
        pageContainer.setId(View.generateViewId());
        bannerContainer = new FrameLayout(this);
        root.addView(pageContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after pageContainer, so it draws on top of the pages.
        root.addView(bannerContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        showPage(new PageFragment());

        // Given an empty config, the banner falls back to this host's default refresh interval.
        banner = new AdNetworkBanner(new BannerHost(this, 30000), new JSONObject());
        banner.displayView(new AdSpace(this, "banner", true, true));
    }

    public FrameLayout getBannerContainer()
    {
        return (bannerContainer);
    }

    void showPage(PageFragment page)
    {
        getFragmentManager().beginTransaction().add(pageContainer.getId(), page).commit();
        // Runs the add right away, so the page's view exists before a transition starts moving it.
        getFragmentManager().executePendingTransactions();
        page.setActive(true);
        pages.add(page);
    }

    public void pushPage(PageFragment page)
    {
        PageFragment fromPage = pages.get(pages.size() - 1);
        fromPage.setActive(false);
        showPage(page);
        new SlideInFromRight(fromPage, page).runTransition();
    }

    public void popPage()
    {
        // Removed before the transition, so the element now last is the page being returned to.
        // This needs at least two pages, which onBackPressed checks.
        PageFragment fromPage = pages.remove(pages.size() - 1);
        fromPage.setActive(false);
        new SlideInFromLeft(fromPage, pages.get(pages.size() - 1)).runTransition();
    }

    @Override
    public void onBackPressed()
    {
        if (pages.size() > 1)
            popPage();
        else
            super.onBackPressed();
    }
}
