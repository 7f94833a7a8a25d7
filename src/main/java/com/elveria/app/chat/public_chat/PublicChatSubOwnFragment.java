/*
 * Shows the user's own answers in a chat and lets them send a new message. Each load fetches the
 * whole list with one request, sorts it by creation time and replaces what is shown. A sent
 * message appears at once as a local answer and is removed again if the post fails. A successful
 * post leaves the local copy in place until the next load. A local broadcast named after the
 * activity class reloads the list with a smooth scroll. A load that onStop interrupts is run again
 * in the next onStart.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elveria.app.BillionsApplication;
import com.elveria.app.chat.adapter.PublicChatSubOwnAdapter;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.model.Answer;
import com.elveria.lib.model.AnswerResponse;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;

public class PublicChatSubOwnFragment extends Fragment {

  PublicChatSubActivity activity;
  Unbinder unbinder;

  // Views
  @BindView(R.id.et_message) EditText mEtSendMessage;
  @BindView(R.id.btn_send_message) TextView mBtnSendMessage;

  @BindView(R.id.chat_input) View mMessage;
  @BindView(R.id.rv_chat) RecyclerView mRvChat;
  @BindView(R.id.swipe) SwipeRefreshLayout mSwipeRefresh;
  // End of Views

  List<Answer> answers;
  PublicChatSubOwnAdapter chatAdapter;
  LinearLayoutManager layoutManager;

  Call answersCall;
  /**
   * True from the start of a load until either of its callbacks runs.
   */
  boolean answersPending;
  /**
   * Set in onStop from answersPending and read in onStart, so only a load that was interrupted is
   * repeated.
   */
  boolean reloadAnswers;

  public PublicChatSubOwnFragment() {
    answers = new ArrayList<>();
  }

  @Override
  public void onResume() {
    super.onResume();
    BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.publicChatOwnScreen(activity.chatId));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = (PublicChatSubActivity) getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_public_chat_sub_own,
        container, false);
    unbinder = ButterKnife.bind(this, rootView);
    setupInput();
    setupRecycler();
    return rootView;
  }

  @Override
  public void onViewCreated(View rootView, Bundle savedInstanceState) {
    super.onViewCreated(rootView, savedInstanceState);
    loadAnswers(false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public void onStart() {
    super.onStart();
    IntentFilter intentFilter = new IntentFilter(PublicChatSubActivity.class.getName());
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, intentFilter);
    if (reloadAnswers) {
      reloadAnswers = false;
      loadAnswers(false);
    }
  }

  @Override
  public void onStop() {
    if (refreshReceiver != null) {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }
    // Read before the cancel below, so the flag reflects the load that stopping cuts off.
    reloadAnswers = answersPending;
    if (answersCall != null) {
      answersCall.cancel();
    }
    super.onStop();
  }

  private void setupInput() {
      mMessage.setBackgroundResource(R.color.lightGrey);
    mBtnSendMessage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When the user is not logged in, pressing Send does nothing except send the analytics
            // event below.
            if (activity.loggedIn) {
                sendMessage();
            }

            // Runs on every press, including blank messages and logged-out users.
            BillionsApplication.getInstance()
                    .sendEvent(AnalyticsEvents.publicChatOwnScreen(activity.chatId), "Press button Send", null, null);
        }
    });
  }

  private void setupRecycler() {
    // Pull-to-refresh is off, yet the load callbacks still call setRefreshing(false).
    mSwipeRefresh.setEnabled(false);

    // The adapter shares the answers list, so the list changes made in loadAnswers and sendMessage
    // appear after notifyDataSetChanged.
    chatAdapter = new PublicChatSubOwnAdapter(answers);

    layoutManager = new LinearLayoutManager(activity,
        LinearLayoutManager.VERTICAL, false);

    mRvChat.setLayoutManager(layoutManager);
    mRvChat.setAdapter(chatAdapter);
  }

  private void loadAnswers(final boolean smooth) {
    activity.progressBar.setVisibility(View.VISIBLE);
    if (answersCall != null) {
      answersCall.cancel();
    }
    answersPending = true;
    answersCall = BillionsApi.getInstance().getOwnForm(AppInfo.getId(),
        activity.chatId, new ApiCallback<AnswerResponse>() {

          @Override
          public void onSuccess(ResultWrapper<AnswerResponse> result) {
            answersPending = false;
            activity.progressBar.setVisibility(View.GONE);
            mSwipeRefresh.setRefreshing(false);
            ArrayList<Answer> addedAnswers = result.value.answers;
            Collections.sort(addedAnswers, new Comparator<Answer>() {

              @Override
              public int compare(Answer left, Answer right) {
                // Oldest first, so the latest answer is at the bottom where the list is scrolled.
                return Double.compare(left.created_at, right.created_at);
              }
            });

            answers.clear();
            answers.addAll(addedAnswers);
            chatAdapter.notifyDataSetChanged();
            if (smooth) {
              // Broadcast refreshes scroll smoothly to the last row; the first load and the reload
              // from onStart jump there at once.
              mRvChat.smoothScrollToPosition(answers.size() - 1);
            } else {
              mRvChat.scrollToPosition(answers.size() - 1);
            }
          }

          @Override
          public void onError(String[] errors, Throwable error) {
            answersPending = false;
            activity.progressBar.setVisibility(View.GONE);
            mSwipeRefresh.setRefreshing(false);
            ErrorHandler.showError(getActivity(), errors, error);
          }
        });
  }

  private void sendMessage() {
    String message = mEtSendMessage.getText().toString();
    // Whitespace-only text is ignored and left in the input box.
    if (message.trim().length() == 0) {
      return;
    }
    activity.progressBar.setVisibility(View.VISIBLE);

    // The input is cleared before the request and is not restored if sending fails.
    mEtSendMessage.setText("");
    // Show the message right away; it is removed again if sending fails
    final Answer answer = new Answer();
    answer.question = message;
    // The local answer gets the current time in Unix seconds and is appended at the end without a
    // re-sort.
    answer.created_at = CommonUtils.toUnixSeconds(Calendar.getInstance().getTime());
    answers.add(answer);
    chatAdapter.notifyDataSetChanged();
    mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);

    BillionsApi.getInstance().postAction(AppInfo.getId(),
        String.valueOf(activity.chatId), message, "send",
        new ApiCallback<CommonResponse>() {

            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                try {
                    // On success only the progress bar is hidden; the local answer stays until a
                    // later load replaces the list.
                    activity.progressBar.setVisibility(View.GONE);
                } catch (NullPointerException ignored) {
                }
            }

            @Override
            public void onError(String[] errors, Throwable error) {
              ErrorHandler.showError(activity, errors, error);
              // Removes the local answer itself; nothing is removed if the list has been reloaded.
              answers.remove(answer);
              try {
                  chatAdapter.notifyDataSetChanged();
                  activity.progressBar.setVisibility(View.GONE);
              } catch (NullPointerException ignored) {
              }
            }
          }
    );
  }

  BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      loadAnswers(true);
    }
  };

}
