/*
 * Shows the app's social links, read from the stored AppInfo's meta JSON, as a horizontal strip of
 * logos above a pager of web pages. onCreate parses meta and keeps each entry whose key contains
 * one of six service names and whose value is a JSON primitive. It maps the value, the URL, to the
 * key, the logo name. When no such entry exists, an empty-state text replaces the strip. Otherwise
 * tapping a logo moves the pager, and a page change scrolls the strip and tells the strip adapter
 * which items to re-mark. WebPagerAdapter builds one WebViewFragment per link, in the map's key
 * order.
 */
package com.elveria.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.adapter.WebViewAdapter;
import com.elveria.app.fragment.WebViewFragment;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.ImageLoader;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class WebViewActivity extends FragmentActivity {
    RecyclerView linkList;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter linkAdapter;
    private ViewPager pager;
    private PagerAdapter fragmentAdapter;
    /**
     * Index of the page last selected; onPageSelected uses it to re-mark the previously chosen
     * logo before storing the new index.
     */
    private int currentPage = 0;
    /**
     * Keyed by URL, so two matching keys with the same URL keep one entry; insertion order follows
     * the JSON, e.g. {"youtube_url":"u1","twitter":"u2"} gives page 0 → u1 and page 1 → u2.
     */
    LinkedHashMap<String, String> links = new LinkedHashMap<>();
    AppInfo appInfo;
    TextView emptyText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        linkList = (RecyclerView) findViewById(R.id.web_view_List);

        View view = findViewById(R.id.web_view_bar);

        emptyText = (TextView) findViewById(R.id.tv_empty);
        emptyText.setVisibility(View.GONE);
        // The empty-state message differs between publisher mode and the other mode, but it stays
        // hidden unless no links are found.
        emptyText.setText(FeatureFlags.isPublisher ? getString(R.string.empty_meta_links_message) : getString(R.string.empty_meta_links_message_subs));

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Cover image and meta come from this stored AppInfo object, while the displayed name
        // comes from AppInfo.getInstance().
        appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);

        ((TextView) view.findViewById(R.id.tv_profile)).setText(AppInfo.getInstance().getFullName());

        ImageView profileImage = (ImageView) view.findViewById(R.id.iv_profile);
        // The profile image URL is the API base URL, a slash and the cover path.
        ImageLoader.load((Context) this, (Object) (ApiConfig.baseUrl + "/" + appInfo.cover), profileImage);

        ((TextView) view.findViewById(R.id.tv_chat_type)).setText(R.string.Link);

        view.findViewById(R.id.pb).setVisibility(View.GONE);
        view.findViewById(R.id.btn_switch_chat).setVisibility(View.GONE);

        String meta = appInfo.meta;
        JsonObject jsonObject = null;
        // A parse failure is caught and leaves jsonObject null, which then shows the empty-state
        // text just as an empty object does.
        try {
            jsonObject = new Gson().fromJson(meta, JsonObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonObject == null || jsonObject.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            linkList.setVisibility(View.GONE);
        } else {
            links.clear();
            Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                // Matching is a case-sensitive substring test on the key, so a key such as
                // "youtube_channel" also counts.
                if (entry.getKey().contains("youtube") ||
                        entry.getKey().contains("twitter") ||
                        entry.getKey().contains("facebook") ||
                        entry.getKey().contains("instagram") ||
                        entry.getKey().contains("spotify") ||
                        entry.getKey().contains("telegram")){

                    // Matching values that are null, a JSON object or an array are skipped.
                    if (entry.getValue() == null || !entry.getValue().isJsonPrimitive()) continue;
                    String url = ((JsonElement) entry.getValue()).getAsString();
                    String logoName = entry.getKey();
                    links.put(url, logoName);
                }
            }

            if (links.isEmpty()){
                emptyText.setVisibility(View.VISIBLE);
                linkList.setVisibility(View.GONE);
            }else {

                // Horizontal and not reversed; since this constructor leaves extraSpace unset, the
                // strip lays out 600 extra pixels.
                layoutManager = new PreCachingLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                linkList.setLayoutManager(layoutManager);

                linkAdapter =
                        new WebViewAdapter(links, new WebViewAdapter.OnWebViewClickListener() {
                            @Override
                            public void onClick(int pos) {
                                // pager is assigned further down in this branch, before any tap
                                // can reach this listener.
                                pager.setCurrentItem(pos);
                            }
                        });
                linkList.setAdapter(linkAdapter);

                pager = (ViewPager) findViewById(R.id.web_view_pager);
                fragmentAdapter = new WebPagerAdapter(getSupportFragmentManager());
                pager.setAdapter(fragmentAdapter);
                // The offscreen limit equals the number of links, so every page is kept alive and
                // switching pages does not recreate them.
                pager.setOffscreenPageLimit(links.size());

                pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        linkList.scrollToPosition(position);
                        // The previously selected item gets the "Black" payload and the new one
                        // "Gray"; the adapter decides how each payload is drawn.
                        linkAdapter.notifyItemChanged(currentPage, "Black");

                        currentPage = position;
                        linkAdapter.notifyItemChanged(currentPage, "Gray");

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

            }
        }
    }

    /**
     * The state adapter may destroy and recreate fragments, so each page is rebuilt from its index
     * alone.
     */
    private class WebPagerAdapter extends FragmentStatePagerAdapter {
        WebPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            WebViewFragment fragment = new WebViewFragment();
            Bundle args = new Bundle();

            // Copies the keys into a list on each call and takes the i-th URL, so page i always
            // loads the i-th link in insertion order.
            args.putString("URL", new ArrayList<>(links.keySet()).get(i));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the strip adapter's item count rather than links.size().
            return linkList.getAdapter().getItemCount();
        }
    }

    public class PreCachingLayoutManager extends LinearLayoutManager {

        private Context context;

        /**
         * -1 means no value was given; any value that is not positive falls back to 600.
         */
        private int extraSpace = -1;

        public PreCachingLayoutManager(Context context) {
            super(context);
            this.context = context;
        }

        public PreCachingLayoutManager(Context context, int extraSpace) {
            super(context);
            this.context = context;
            this.extraSpace = extraSpace;
        }

        public PreCachingLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.context = context;
        }

        // Lays out extra space beyond the visible area so nearby items are prepared ahead.
        @Override
        protected int getExtraLayoutSpace(RecyclerView.State state) {
            // The result is in pixels; e.g. a manager built with extraSpace 300 returns 300, while
            // the default -1 returns 600.
            if (extraSpace > 0) {
                return extraSpace;
            } else {
                return 600;
            }
        }
    }
}
