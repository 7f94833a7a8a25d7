/*
 * Connects a link icon holder to its image and selection border views by id. unbind clears both
 * and throws if called a second time.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ImageView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WebViewAdapter$ViewHolder_ViewBinding implements Unbinder {
    private WebViewAdapter.ViewHolder target;

    public WebViewAdapter$ViewHolder_ViewBinding(WebViewAdapter.ViewHolder target, View source) {
        this.target = target;

        target.IV = Utils.findRequiredViewAsType(source, R.id.webview_list_object_image, "field 'IV'", ImageView.class);
        // The border image comes from the webview_selector id.
        target.mIvBorder = Utils.findRequiredViewAsType(source, R.id.webview_selector, "field 'mIvBorder'", ImageView.class);
    }

    @Override
    public void unbind() {
        WebViewAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.IV = null;
        target.mIvBorder = null;
    }
}
