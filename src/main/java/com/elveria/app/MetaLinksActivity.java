package com.elveria.app;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elveria.app.adapter.MetaLinksAdapter;
import com.elveria.app.util.DividerItemDecoration;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Screen for editing the app's meta links. Links load from the locally stored AppInfo and are
 * saved remotely on demand.
 */
public class MetaLinksActivity extends AppCompatActivity {
  @BindView(R.id.tv_meta_empty) TextView tvMetaEmpty;
  @BindView(R.id.rv_meta_links) RecyclerView rvMetaLinks;
  @BindView(R.id.btn_meta_add) View btnMetaAdd;
  @BindView(R.id.btn_meta_save) View btnMetaSave;
  @BindView(R.id.ll_parent_meta) View llParentMeta;
  AppInfo appInfo;
  MetaLinksAdapter metaAdapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_meta);
    ButterKnife.bind(this);

    // setupMetaList reads appInfo.meta, so this load must run before it.
    appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);

    setupMetaList();
    hideKeyboard();
  }

  /**
   * All three controls start hidden and only the checks below reveal them, so the early return
   * leaves every one hidden.
   */
  void setupMetaList() {
    tvMetaEmpty.setVisibility(View.GONE);
    btnMetaSave.setVisibility(View.GONE);
    btnMetaAdd.setVisibility(View.GONE);

    String metaJson = appInfo.meta;

    // Once meta links exist, hide the entire section unless the flag forces it to be shown
    if (!TextUtils.isEmpty(metaJson) && !FeatureFlags.alwaysShowMeta) {
      llParentMeta.setVisibility(View.GONE);
      return;
    }

    rvMetaLinks.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    // The adapter is built from the stored JSON string, which is empty here unless the flag forced
    // the section to show.
    metaAdapter = new MetaLinksAdapter(metaJson);
    metaAdapter.setListener(new MetaLinksAdapter.LinkChangeListener() {

      // Show Save button whenever content of RecyclerView is changed
      @Override public void onChanged() {
        // The visibility check limits the fade and slide to the first change after load, or after
        // a successful save hides the button again.
        if (btnMetaSave.getVisibility() != View.VISIBLE) {
          ObjectAnimator.ofFloat(btnMetaSave, View.ALPHA, 0f, 1f).setDuration(300).start();
          ObjectAnimator.ofFloat(btnMetaSave, View.TRANSLATION_X, 30f, 0f)
              .setDuration(300)
              .start();
          btnMetaSave.setVisibility(View.VISIBLE);
        }

        // A change that removes the last link brings the empty message back. Adding a link hides
        // it in the menu click handler.
        if (metaAdapter.getItemCount() == 0) {
          tvMetaEmpty.setVisibility(View.VISIBLE);
        }
      }
    });

    rvMetaLinks.addItemDecoration(
        new DividerItemDecoration(this, 1, 0, 0, 0, 150));
    rvMetaLinks.setAdapter(metaAdapter);
    rvMetaLinks.setOverScrollMode(View.OVER_SCROLL_NEVER);
    if (metaAdapter.getItemCount() == 0) {
      tvMetaEmpty.setVisibility(View.VISIBLE);
    }
    // The Add button shows only while some link type is still unused.
    if (metaAdapter.getUnusedTypeNames().length == 0) {
      btnMetaAdd.setVisibility(View.GONE);
    } else {
      btnMetaAdd.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shared handler for the back, add, save and list views wired in the view binding. Any other id
   * only hides the keyboard.
   */
  @OnClick({R.id.rv_meta_links, R.id.btn_meta_add, R.id.btn_meta_save, R.id.btn_back}) void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        onBackPressed();
        break;
      case R.id.btn_meta_add:
        // Enables the keyboard hiding while user is clicking 'Add link'
        hideKeyboard();

        // Show a menu that contains list of unused links
        PopupMenu popup = new PopupMenu(this, v);
        // Menu titles are the type names themselves, and the click handler passes the title back
        // to addLinkByName, so a title must stay exactly the type name.
        for (String typeName : metaAdapter.getUnusedTypeNames()) {
          int icon =
              MetaLinksAdapter.getIconResource(MetaLinksAdapter.parseType(typeName)); // Icon of the link type
          popup.getMenu().add(typeName).setIcon(icon); // type name as a menu item
        }
        // In order to force the icon to be shown
        try {
          // Reflection on a private field. If the field or method is absent, the exception is
          // caught and the menu still opens, just without icons.
          for (Field field : popup.getClass().getDeclaredFields()) {
            if ("mPopup".equals(field.getName())) {
              field.setAccessible(true);
              Object menuPopupHelper = field.get(popup);
              Class<?> classPopupHelper =
                  Class.forName(menuPopupHelper.getClass().getName());
              Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
              setForceIcons.invoke(menuPopupHelper, true);
              break;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // When user clicks an item, add a link of that menu name (i.e. type name)
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override public boolean onMenuItemClick(MenuItem item) {
            // The index returned by the adapter is used to bring the new link into view.
            int index = metaAdapter.addLinkByName(item.getTitle().toString());
            rvMetaLinks.smoothScrollToPosition(index);

            // If Empty View is shown, hide it
            if (tvMetaEmpty.isShown()) {
              tvMetaEmpty.setVisibility(View.GONE);
            }

            // If all of the link types are used, hide the Add link button
            if (metaAdapter.getUnusedTypeNames().length == 0) {
              btnMetaAdd.setVisibility(View.GONE);
            }

            return true;
          }
        });
        popup.show();
        break;
      case R.id.btn_meta_save:
        // Notify the adapter that user clicked Save button
        metaAdapter.onSaveClicked();

        // Check for completeness before calling API
        if (metaAdapter.isComplete()) {
          // Save them links remotely
          final String json = metaAdapter.toJson();
          // json is captured as final so the exact string sent is the one stored on success.
          ApiRepository.getInstance().saveMeta(AppInfo.getId(), json, new ApiCallback<JsonObject>() {

            @Override public void onSuccess(ResultWrapper<JsonObject> jsonObject) {
              // Memory and preferences change only in onSuccess, so a request that does not
              // succeed leaves the previous meta in place and Save visible.
              appInfo.meta = json; // Update in-memory object
              SharedPrefs.getInstance().putObject(appInfo, AppInfo.class); // Update local data store
              btnMetaSave.setVisibility(View.GONE);

              // Scroll to top of list
              rvMetaLinks.smoothScrollToPosition(0);
              CommonUtils.showToast(MetaLinksActivity.this, "Saved");
            }
          });
        } else {
          // Shows the alpha animation on top of RecyclerView if the item is invalid
          ObjectAnimator.ofFloat(rvMetaLinks, View.ALPHA, 0f, 1f).setDuration(500).start();

          // Show error message
          CommonUtils.showToast(this,
              "Previously saved link cannot be empty. Fill them up and try again.");
        }
        break;
      default:
        hideKeyboard(); // Enables the keyboard hidden behavior
    }
  }

  // Manually hide the keyboard
  void hideKeyboard() {
    // Focus is cleared first, so the input method call below runs only if some view still holds
    // focus afterwards.
    getWindow().getDecorView().clearFocus();
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    if (getCurrentFocus() != null) {
      InputMethodManager inputMethodManager =
          (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }
}
