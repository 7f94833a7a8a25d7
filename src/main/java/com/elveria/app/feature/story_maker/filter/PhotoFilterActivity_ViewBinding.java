/*
 * Connects PhotoFilterActivity to its layout: it assigns the required filter RecyclerView and, for
 * each of the left and right buttons present, installs a click listener that calls actionClick.
 * Buttons are looked up with plain findViewById, so a layout without them still binds. unbind
 * clears the activity's field and removes the listeners, and a second call throws.
 */
package com.elveria.app.feature.story_maker.filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PhotoFilterActivity_ViewBinding
        implements Unbinder
{
    private PhotoFilterActivity activity;
    private View leftButton;
    private View rightButton;

    public PhotoFilterActivity_ViewBinding(PhotoFilterActivity activity)
    {
        // The window's decor view serves as the root, so every view set by setContentView is
        // searched.
        this(activity, activity.getWindow().getDecorView());
    }

    public PhotoFilterActivity_ViewBinding(final PhotoFilterActivity source, View root)
    {
        activity = source;

        source.mRvPhotoFilter = Utils.findRequiredViewAsType(root, R.id.rv_filter, "field 'mRvPhotoFilter'", RecyclerView.class);
        View view = root.findViewById(R.id.btn_left);
        if (view != null)
        {
            leftButton = view;
            // ButterKnife's DebouncingOnClickListener ignores a rapid repeat click and forwards
            // the rest through doClick to actionClick.
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View onclick)
                {
                    source.actionClick(onclick);
                }
            });
        }
        view = root.findViewById(R.id.btn_right);
        if (view != null)
        {
            rightButton = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View onclick)
                {
                    source.actionClick(onclick);
                }
            });
        }
    }

    @Override
    public void unbind()
    {
        PhotoFilterActivity target = activity;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        activity = null;

        target.mRvPhotoFilter = null;
        // A button field stays null when that button was absent, so only listeners actually set
        // are removed.
        if (leftButton != null)
        {
            leftButton.setOnClickListener(null);
            leftButton = null;
        }
        if (rightButton != null)
        {
            rightButton.setOnClickListener(null);
            rightButton = null;
        }
    }
}
