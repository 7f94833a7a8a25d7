/*
 * Shows a settings list whose rows differ for publisher and non-publisher users, and sends each
 * tap to another screen, a dialog or a sign-out flow. onCreate loads the stored AppInfo and builds
 * the array of string resource ids, then attaches SettingAdapter. The adapter uses those ids both
 * to label rows and to pick each row's action, so the array order is the display order. Both
 * sign-out paths show a loading dialog, call the server and clear cached data through
 * ErrorHandler, and only then restart at the splash screen in a fresh task. On failure they show
 * the error and stay on this screen.
 */
package com.elveria.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.feature.splashscreen.SplashScreenActivity;
import com.elveria.app.feature.privatechat.PrivateChatStore;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.LoadingDialog;
import com.elveria.app.view.SubscribePriceDialog;
import com.elveria.app.view.YesNoDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.SharedPrefs;

public class MainSettingActivity extends AppCompatActivity {

    /**
     * Holds this activity itself, set in onCreate; the click handler uses it as the Context for
     * intents and casts it to Activity for the about dialog.
     */
    private Context context;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * String resource ids of the rows; each id is the row label and also the key that chooses its
     * icon and its action.
     */
    private int[] menuItems;
    /**
     * Stored AppInfo read once in onCreate; its meta is handed to the contact info screen. A price
     * change made through the dialog is written to SharedPrefs and does not update this field.
     */
    AppInfo appInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting);
        recyclerView = findViewById(R.id.rView);
        appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
        context = this;
        // The menu must exist before the adapter is attached, because getItemCount reads
        // menuItems.length and would fail on a null array.
        initMenuItems();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Init menu items
     */
    private void initMenuItems() {
        // The menu depends on FeatureFlags.isPublisher read once at creation; a flag change while this
        // screen is open leaves the old list, and the adapter indexes into it.
        if (FeatureFlags.isPublisher) {
            menuItems = new int[]{
                    R.string.subscription_price,
                    R.string.bundles,
                    R.string.categories,
                    R.string.contact_info,
                    R.string.splashscreen,
                    R.string.reorder_story,
                    R.string.about,
                    R.string.logout
            };
        } else {
            menuItems = new int[]{
                    R.string.feedback,
                    R.string.notification,
                    R.string.about,
                    R.string.logout
            };
        }
    }

    public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHolder> {


        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_setting, parent, false);
            final SettingViewHolder holder = new SettingViewHolder(v);
            // One listener is attached per holder, and the row is looked up at click time through
            // getAdapterPosition, so a recycled holder acts on the row it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int menuItem = menuItems[holder.getAdapterPosition()];
                    // The flag is read again at click time. The publisher branch opens editing
                    // screens or logs out; the other branch opens notification settings or
                    // feedback, or deletes the account.
                    if (FeatureFlags.isPublisher) {
                        switch (menuItem) {
                            case R.string.categories:
                                Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
                                // Each editing screen is started for a result with its own request
                                // code, so the codes tell the returned results apart.
                                MainSettingActivity.this.startActivityForResult(intent, 3714);
                                break;
                            case R.string.bundles:
                                intent = new Intent(getApplicationContext(), BundlesActivity.class);
                                MainSettingActivity.this.startActivityForResult(intent, 3724);
                                break;
                            case R.string.splashscreen:
                                intent = new Intent(getApplicationContext(), AddSplashImageActivity.class);
                                MainSettingActivity.this.startActivityForResult(intent, 1028);
                                break;
                            case R.string.reorder_story:
                                intent = new Intent(context, StoryReorderActivity.class);
                                MainSettingActivity.this.startActivityForResult(intent, 2323);
                                break;
                            case R.string.logout:
                                logout();
                                break;
                            case R.string.contact_info:
                                intent = new Intent(getApplicationContext(), MetaLinksActivity.class);
                                // Passes the meta of the AppInfo loaded in onCreate under the key
                                // APPINFO_META_JSON.
                                intent.putExtra("APPINFO_META_JSON", MainSettingActivity.this.appInfo.meta);
                                MainSettingActivity.this.startActivityForResult(intent, 6128);
                                break;
                            case R.string.subscription_price:
                                // The dialog starts from the price in AppInfo.getInstance(). On
                                // update, the stored AppInfo is read again, its monthly_price is
                                // replaced and the object is written back to SharedPrefs.
                                SubscribePriceDialog.showPriceDialog(v.getContext(), AppInfo.getInstance().monthly_price, new SubscribePriceDialog.PriceListener() {
                                    @Override
                                    public void onPriceUpdated(String value) {
                                        AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
                                        appInfo.monthly_price = value;
                                        SharedPrefs.getInstance().putObject(appInfo, AppInfo.class);
                                    }
                                });
                                break;
                        }
                    } else {
                        switch (menuItem) {
                            case R.string.notification:
                                Intent intent = new Intent(getApplicationContext(), NotificationSettingActivity.class);
                                MainSettingActivity.this.startActivity(intent);
                                break;
                            case R.string.feedback:
                                intent = new Intent(context, FeedbackActivity.class);
                                MainSettingActivity.this.context.startActivity(intent);
                                break;
                            // In non-publisher mode the logout row runs deleteAccount, not logout.
                            case R.string.logout:
                                deleteAccount();
                                break;
                        }
                    }
                    // Runs after either branch, so the about row works in both modes. For example,
                    // a publisher tapping about matches no case in the first switch and gets the
                    // dialog here.
                    switch (menuItem) {
                        case R.string.about:
                            // The message is the app name in upper case followed by HTML line
                            // breaks and fixed version text, shown with the about icon and no
                            // listener.
                            String aboutMsg = context.getString(R.string.app_name).toUpperCase()
                                    + "<br/><br/>Version 2.2.29.20180611<br/>Jun 11, 2018";
                            YesNoDialog.showWithIcon((Activity) context, context.getString(R.string.about),
                                    aboutMsg, R.drawable.ic_side_menu_about, null);
                            break;
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(final SettingViewHolder holder, int position) {
            holder.nameView.setText(getString(menuItems[position]));
            // The icon is chosen by string id. An id with no case, such as reorder_story, falls
            // through to the default icon.
            switch (menuItems[position]) {
                case R.string.feedback:
                    holder.iconView.setImageResource(R.drawable.ic_side_menu_feedback);
                    break;
                case R.string.about:
                    holder.iconView.setImageResource(R.drawable.ic_side_menu_about);
                    break;
                case R.string.notification:
                    holder.iconView.setImageResource(R.drawable.ic_setting_notif);
                    break;
                case R.string.splashscreen:
                    holder.iconView.setImageResource(R.drawable.ic_setting_splash);
                    break;
                case R.string.categories:
                    holder.iconView.setImageResource(R.drawable.icon_category);
                    break;
                case R.string.bundles:
                    holder.iconView.setImageResource(R.drawable.icon_bundles);
                    break;
                case R.string.contact_info:
                    holder.iconView.setImageResource(R.drawable.ic_setting_contactinfo);
                    break;
                case R.string.subscription_price:
                    holder.iconView.setImageResource(R.drawable.ic_dollar);
                    break;
                case R.string.logout:
                    holder.iconView.setImageResource(R.drawable.ic_side_menu_logout);
                    break;
                default:
                    holder.iconView.setImageResource(R.drawable.ic_side_menu_default);
                    break;

            }
        }

        @Override
        public int getItemCount() {
            return menuItems.length;
        }

        /**
         * Caches the label and icon views once per inflated row, so binding does not search the
         * layout again.
         */
        public class SettingViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public ImageView iconView;

            public SettingViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.item_name);
                iconView = itemView.findViewById(R.id.iconImg);
            }
        }
    }

    /**
     * Signs out through ApiRepository. The loading dialog opens before the request and is closed
     * on every callback path.
     */
    public void logout() {
        LoadingDialog.open(this, false);
        ApiRepository.getInstance().logout(new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> wrapper) {
                // Local private chat data is removed only after the server accepts the logout, so
                // a failed request leaves it in place.
                PrivateChatStore.getInstance(getApplicationContext()).deleteAll();
                ErrorHandler.clearCache(new ErrorHandler.CacheCallback() {
                    @Override
                    public void onCacheCleared() {
                        // The dialog stays open until the cache-cleared callback fires, and only
                        // then does the splash screen open.
                        LoadingDialog.dismissCurrent();
                        openSplashScreen();
                    }
                });
            }

            @Override
            public void onError(String[] message, Throwable t) {
                LoadingDialog.dismissCurrent();
                ErrorHandler.showError(MainSettingActivity.this, message, t);
            }
        });
    }

    /**
     * Calls BillionsApi.logout with AppInfo.getId(). Unlike logout, it leaves PrivateChatStore
     * untouched and only clears the cache before restarting.
     */
    public void deleteAccount() {
        LoadingDialog.open(this, false);
        BillionsApi.getInstance().logout(AppInfo.getId(), new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> wrapper) {
                ErrorHandler.clearCache(new ErrorHandler.CacheCallback() {
                    @Override
                    public void onCacheCleared() {
                        LoadingDialog.dismissCurrent();
                        openSplashScreen();
                    }
                });
            }

            @Override
            public void onError(String[] message, Throwable t) {
                // On error the dialog is closed and the message shown, and the user stays on this
                // screen with nothing cleared.
                LoadingDialog.dismissCurrent();
                ErrorHandler.showError(MainSettingActivity.this, message, t);
            }
        });
    }

    private void openSplashScreen() {
        Intent intent = new Intent(MainSettingActivity.this, SplashScreenActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so the
        // splash screen starts alone with no back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
