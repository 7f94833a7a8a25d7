/*
 * Shows the public answers of one chat, oldest at the top and newest at the bottom, and loads
 * older pages when the list is scrolled to the top. The first load fetches the chat stats, then a
 * page of answers, then the profiles of any authors not yet in UserCache. Each step starts only
 * after the one before it succeeds. The stats give the lowest and highest answer ids, which end
 * paging in each direction. A local broadcast named after the activity class reloads the first
 * page. onStop cancels the requests that are still running, and onStart restarts a first load that
 * was cut off.
 */
package com.elveria.app.chat.public_chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elveria.app.BillionsApplication;
import com.elveria.app.chat.adapter.AnswerAdapter;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.UserCache;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.model.Answer;
import com.elveria.lib.model.AnswerResponse;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.ChatStatResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;

public class PublicChatSubAllFragment extends Fragment {

  PublicChatSubActivity activity;
  Unbinder unbinder;

  // Views
  @BindView(R.id.rv_chat) RecyclerView mRvChat;
  @BindView(R.id.swipe) SwipeRefreshLayout mSwipeRefresh;
  // End of Views

  ChatStatResponse chatStat;
  List<Answer> answers;
  AnswerAdapter chatAdapter;
  LinearLayoutManager layoutManager;
  Call statCall;
  Call answersCall;

  Call userInfoCall;

  /**
   * The list is created once per fragment instance and handed to each adapter built in initViews,
   * so answers survive a view being recreated.
   */
  public PublicChatSubAllFragment() {
    answers = new ArrayList<>();
  }

  @Override
  public void onResume() {
    super.onResume();
    BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.publicChatAllScreen(activity.chatId));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = (PublicChatSubActivity) getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_public_chat_sub_all,
        container, false);
    unbinder = ButterKnife.bind(this, rootView);
    initViews();
    return rootView;
  }

  @Override
  public void onViewCreated(View rootView, Bundle savedInstanceState) {
    super.onViewCreated(rootView, savedInstanceState);
    loadStats(0);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The action string is the activity's class name, so only broadcasts sent with that action
    // trigger refreshReceiver.
    IntentFilter intentFilter = new IntentFilter(PublicChatSubActivity.class.getName());
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, intentFilter);
    // A first load cancelled in onStop is started again so the chat is not left empty.
    if (answers.isEmpty() && statCall != null && statCall.isCanceled()) {
      loadStats(0);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public void onStop() {
    if (refreshReceiver != null) {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }
    if (statCall != null) {
      statCall.cancel();
    }
    if (answersCall != null) {
      answersCall.cancel();
    }
    if (userInfoCall != null) {
      userInfoCall.cancel();
    }
    super.onStop();
  }

  private void initViews() {
    // Pull-to-refresh is off; loading is driven only by scrolling, the first load and the refresh
    // broadcast.
    mSwipeRefresh.setEnabled(false);

    // The adapter holds the same list object, so each change to answers must be followed by a
    // notify call before the rows update.
    chatAdapter = new AnswerAdapter(answers);

    layoutManager = new LinearLayoutManager(activity,
        LinearLayoutManager.VERTICAL, false);

    mRvChat.setLayoutManager(layoutManager);
    mRvChat.setAdapter(chatAdapter);
    mRvChat.addOnScrollListener(scrollListener);
  }

  /**
   * The mode is passed through unchanged to loadAnswers once the stats arrive; on a stats error
   * nothing further loads.
   */
  private void loadStats(final int mode) {
    activity.progressBar.setVisibility(View.VISIBLE);
    if (statCall != null) {
      statCall.cancel();
    }
    statCall = BillionsApi.getInstance().getChatStat(AppInfo.getId(), activity.chatId,
        new ApiCallback<ChatStatResponse>() {

          @Override
          public void onSuccess(ResultWrapper<ChatStatResponse> result) {
            activity.progressBar.setVisibility(View.GONE);
            chatStat = result.value;
            // Answers are filled only from this path, so chatStat is already set whenever a scroll
            // load compares a cursor with min_id or max_id.
            loadAnswers(mode);
          }

          @Override
          public void onError(String[] errors, Throwable error) {
            activity.progressBar.setVisibility(View.GONE);
          }
        });
  }

  /**
   * 
   * @param mode 0 is first load, -1 is scroll up, 1 is scroll down
   */
  private void loadAnswers(final int mode) {
    boolean initial = false;
    String cursorId = null;
    activity.progressBar.setVisibility(View.VISIBLE);

    if (mode == 0) {
      initial = true;
    } else if (mode == 1) {
      // Bottom
      cursorId = answers.get(answers.size() - 1).answer_id;
      // The newest known id equals the chat's max_id, so there is nothing below to fetch and no
      // request is made.
      if (cursorId.equals(chatStat.max_id)) {
        activity.progressBar.setVisibility(View.GONE);
        return;
      }
    } else if (mode == -1) {
      // Top
      if (answers.size() == 0) {
        activity.progressBar.setVisibility(View.GONE);
        return;
      }
      cursorId = answers.get(0).answer_id;
      // The oldest shown answer is already the chat's min_id, so the top has been reached; the
      // analytics event is sent only when a real older page is requested.
      if (cursorId.equals(chatStat.min_id)) {
        activity.progressBar.setVisibility(View.GONE);
        return;
      } else {
        BillionsApplication.getInstance()
            .sendEvent(AnalyticsEvents.publicChatAllScreen(activity.chatId), "Load older data", null, null);
      }
    }
    // A scroll can call this several times in a row; cancelling the earlier request keeps pages
    // from being added twice.
    if (answersCall != null) {
      answersCall.cancel();
    }
    // Asks for 20 answers next to cursorId; on the first load the cursor is null and initial is
    // true.
    answersCall = BillionsApi.getInstance().getFormLimit(AppInfo.getId(),
        activity.chatId, cursorId, 20, false, initial, new ApiCallback<AnswerResponse>() {

          @Override
          public void onSuccess(ResultWrapper<AnswerResponse> result) {
            activity.progressBar.setVisibility(View.GONE);
            ArrayList<Answer> addedAnswers = result.value.answers;
            Collections.sort(addedAnswers, new Comparator<Answer>() {

              @Override
              public int compare(Answer left, Answer right) {
                // Ascending by replied_at, so the oldest answer is first and the newest ends up at
                // the bottom of the list.
                return Double.compare(left.replied_at, right.replied_at);
              }
            });

            // Mode 0 also falls into the following if/else chain, but neither branch matches, so
            // the list is replaced only once.
            if (mode == 0) {
              answers.clear();
              answers.addAll(addedAnswers);
              chatAdapter.notifyDataSetChanged();
              mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
            if (mode == 1) {
              answers.addAll(addedAnswers);
              chatAdapter.notifyDataSetChanged();
              mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
            } else if (mode == -1) {
              answers.addAll(0, addedAnswers);
              chatAdapter.notifyDataSetChanged();
              // Keeps the view near the answers that were already shown; for example, 6 older
              // answers scroll to position 6, the previous first row, while 20 scroll to position
              // 13.
              mRvChat.scrollToPosition(addedAnswers.size() < 10 ? addedAnswers.size() : 13);
            }
            // Only the page just received is checked for unknown authors.
            fetchUserInfo(addedAnswers);
          }

          @Override
          public void onError(String[] errors, Throwable error) {
            activity.progressBar.setVisibility(View.GONE);
            ErrorHandler.showError(getActivity(), errors, error);
          }
        });
  }

  BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      loadAnswers(0);
    }
  };

  /**
   * onScrolled is left empty; all paging is decided in onScrollStateChanged.
   */
  RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
    }

    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
      // Reaching the top loads older messages
      if (layoutManager.findFirstVisibleItemPosition() == 0) {
        loadAnswers(-1);
      }
    }
  };

  private void fetchUserInfo(ArrayList<Answer> newAnswers) {
    JsonObject userCache = UserCache.getSubscriberList();
    JsonArray userIds = new JsonArray();
    for (Answer answer : newAnswers) {
      String uid = answer.created_by;
      if (!TextUtils.isEmpty(uid)) {
        // With no cache at all, every non-empty author id is requested; an id that appears in
        // several answers is added once per answer.
        if (userCache == null || userCache.get(uid) == null) {
          userIds.add(uid);
        }
      }
    }
    if (userIds.size() > 0) {
      if (userInfoCall != null) {
        userInfoCall.cancel();
      }
      // The ids are sent as the JSON array text, for example ["u1","u2"]; a newer lookup cancels
      // one still running.
      userInfoCall = BillionsApi.getInstance().listSubscriptionsIn(AppInfo.getId(), userIds.toString(),
          new ApiCallback<JsonObject>() {

            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
              // Stores the "result" object in UserCache, then redraws the rows; a failed lookup is
              // ignored and the rows stay as they are.
              UserCache.saveSubscriberList(result.value.get("result").getAsJsonObject());
              chatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String[] errors, Throwable error) {
            }
          });
    }
  }
}
