/*
 * ButterKnife binding for LiveStreamingChatView: the constructor finds each required child by ID,
 * stores it in the view's fields and routes clicks on the field and three buttons to the view's
 * onClick. ButterKnife.bind finds this class by its name, and unbind undoes the work by clearing
 * the fields and detaching the click listeners.
 */
package com.elveria.app.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LiveStreamingChatView_ViewBinding implements Unbinder {
    private LiveStreamingChatView target;

    /**
     * The clickable views are kept here so that unbind can detach their listeners after it has
     * cleared the target's fields.
     */
    private View viewEtChat;
    private View viewBtnSend;
    private View viewBtnNewer;
    private View viewBtnHide;

    public LiveStreamingChatView_ViewBinding(LiveStreamingChatView target) {
        // The view binds itself, so it is both the target and the source of the lookups.
        this(target, target);
    }

    public LiveStreamingChatView_ViewBinding(final LiveStreamingChatView target, View source) {
        this.target = target;

        View view;
        // A required lookup fails with the quoted field description when the ID is missing from
        // the layout.
        target.mRootChatLayout = Utils.findRequiredViewAsType(source, R.id.root_layout_message, "field 'mRootChatLayout'", ViewGroup.class);
        target.mChatLayout = Utils.findRequiredViewAsType(source, R.id.layout_message, "field 'mChatLayout'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.btn_send, "field 'mBtnSend'");
        target.mBtnSend = view;
        viewBtnSend = view;
        // DebouncingOnClickListener ignores a click that arrives right after another until the
        // main thread resets it, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_hide, "field 'mBtnHide'");
        target.mBtnHide = view;
        viewBtnHide = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_newer, "field 'mBtnNewerChat'");
        target.mBtnNewerChat = view;
        viewBtnNewer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mRvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'mRvChat'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
        view = Utils.findRequiredView(source, R.id.et_chat, "field 'mEtChat'");
        // The field must also be an EditText, and a failed cast is reported under the same
        // description.
        target.mEtChat = Utils.castView(view, R.id.et_chat, "field 'mEtChat'", EditText.class);
        viewEtChat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        LiveStreamingChatView target = this.target;
        // unbind can run only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootChatLayout = null;
        target.mChatLayout = null;
        target.mBtnSend = null;
        target.mBtnHide = null;
        target.mBtnNewerChat = null;
        target.mRvChat = null;
        target.mProgressBar = null;
        target.mEtChat = null;

        viewBtnSend.setOnClickListener(null);
        viewBtnSend = null;
        viewBtnHide.setOnClickListener(null);
        viewBtnHide = null;
        viewBtnNewer.setOnClickListener(null);
        viewBtnNewer = null;
        viewEtChat.setOnClickListener(null);
        viewEtChat = null;
    }
}
