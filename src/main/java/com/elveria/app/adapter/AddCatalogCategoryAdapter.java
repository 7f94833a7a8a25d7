/*
 * Shows a list of category names with a delete icon on each row. The adapter reads the list it was
 * given directly. Tapping a row's icon opens a yes/no dialog on the passed activity, and only a
 * YES hands the row's current position to the listener. The adapter never removes anything from
 * the list itself, so the listener is left to delete the entry and refresh the view.
 */
package com.elveria.app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.view.YesNoDialog;

import java.util.ArrayList;

public class AddCatalogCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<String> categories = new ArrayList<>();
     /**
      * Receives the position of a row whose deletion the user confirmed.
      */
     private CategoryDeleteListener listener;

    public interface CategoryDeleteListener{
        void onDelete(int position);
    }

    public AddCatalogCategoryAdapter(ArrayList<String> categories, CategoryDeleteListener listener, Activity activity) {
        // The list is kept by reference, so a change made by the caller appears on the next bind
        // once the adapter is notified.
        this.categories = categories;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from((parent.getContext()));
        View view = layoutInflater.inflate(R.layout.component_category, parent, false);
        return new CatalogCategoryVH(view);
    }

    /**
     * Only the first letter is upper-cased for display, so "shoes" shows as "Shoes", and the
     * stored list keeps its original text.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CatalogCategoryVH) holder).mCatTitle.setText(categories.get(position).substring(0, 1).toUpperCase() + categories.get(position).substring(1));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CatalogCategoryVH extends RecyclerView.ViewHolder{

        @BindView(R.id.btn_category_add_subs)
        ImageView mDeleteButton;

        @BindView(R.id.tv_category_title)
        TextView mCatTitle;

        CatalogCategoryVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The row layout's button is given the delete drawable with zero rotation for this
            // list.
            mDeleteButton.setImageResource(R.drawable.button_delete);
            mDeleteButton.setRotation(0);

            mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YesNoDialog.showDialog(activity, "Delete Category", "Are you sure to delete this category?", new YesNoDialog.YesNoListener() {
                        @Override
                        public void onClick(YesNoDialog.ButtonResult result) {
                            // getAdapterPosition is read when YES is tapped, not when the icon was
                            // pressed, so it reflects any row moves made while the dialog was
                            // open.
                            if (result==YesNoDialog.ButtonResult.YES)
                            listener.onDelete(getAdapterPosition());
                        }
                    });
                }
            });
        }
    }

}
