/*
 * Adds a floating plus button and a full-screen overlay that holds a two-column grid of
 * content-creation choices. Tapping the button calls setExpanded, which fades the overlay, slides
 * the grid and rotates the button, while tapping the dimmed overlay collapses it again. The grid
 * entries come from getEnabledMenu, which reads AppInfo flags from SharedPrefs. The adapter uses
 * each type's ordinal as its view type, so a cell's icon and label are filled once when its holder
 * is created. The animating flag, shared with the animator listener, makes setExpanded ignore
 * toggles while a transition runs.
 */
package com.elveria.app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.BillionsApplication;
import com.elveria.app.feature.story_maker.CreateStoryActivity;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.GridSpacingItemDecoration;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageUtils;
import com.elveria.lib.util.SharedPrefs;

public class AddMenuView extends FrameLayout {

	/**
	 * The overlay LinearLayout, parked one screen height down by its top margin and brought into
	 * view by translating it up by the same height.
	 */
	View menuContainer;
	boolean expanded = false;
	/**
	 * Set when a transition starts and cleared only in onAnimationEnd; while true, setExpanded
	 * requests focus and does nothing else.
	 */
	boolean animating = false;
	public ImageView plusButton;
	AddMenuListener clickListener;
	int buttonSizePx;
	final int buttonSizeDp = 40;
	/**
	 * Remembered so setExpanded can drop the gray tint while the menu is open and put it back on
	 * collapse.
	 */
	boolean grayed;
	/**
	 * Index 0 is used as the overlay width and index 1 as its height and as the hide and show
	 * offset.
	 */
	int[] screenSize;

	public enum AddMenuType {
		STORY, VIDEO, POLLING, CHAT, QUIZ, LIVE, EVENT
	}

	public interface AddMenuListener {
		void onClick();

		void onMenuItemSelected(AddMenuType menuItem);
	}

	public AddMenuView(Context context) {
		super(context);
		init();
	}

	public AddMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AddMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Order matters, because addPlusButton and addMenuList both read screenSize and buttonSizePx.
	 */
	void init() {
		screenSize = CommonUtils.getScreenSize(getContext());
		buttonSizePx = (int) CommonUtils.dpToPx(buttonSizeDp, getContext());
		addPlusButton();
		addMenuList();
	}

	public void setClickListener(AddMenuListener listener) {
		clickListener = listener;
	}

	void addPlusButton() {
		int padding = (int) CommonUtils.dpToPx(10, getContext());
		int margin = (int) CommonUtils.dpToPx(16, getContext());
		plusButton = new ImageView(getContext());
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(buttonSizePx, buttonSizePx,
				Gravity.BOTTOM);
		param.setMargins(margin, margin, margin, margin);
		plusButton.setLayoutParams(param);
		plusButton.setImageResource(R.drawable.button_plus);
		plusButton.setBackgroundResource(R.drawable.sh_circle_empty);
		plusButton.setPadding(padding, padding, padding, padding);
		addView(plusButton);
		// Elevation keeps the button drawn above the overlay, which is added after it and would
		// otherwise cover it.
		ViewCompat.setElevation(plusButton, CommonUtils.dpToPx(8, getContext()));
		plusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is notified even when setExpanded then ignores the toggle because a
				// transition is running.
				if (clickListener != null) clickListener.onClick();
				setExpanded(!expanded);
				BillionsApplication.getInstance().sendEvent(AnalyticsEvents.SCREEN_ADD_MENU, "Press button Add menu", null, null);
			}
		});
	}

	void addMenuList() {
		LinearLayout menuListOverlay = new LinearLayout(getContext());
		LayoutParams rc = new LayoutParams(screenSize[0], screenSize[1]);
		// A top margin of one screen height keeps the overlay off screen until setExpanded
		// translates it back by minus that height.
		rc.topMargin = screenSize[1];
		menuListOverlay.setLayoutParams(rc);
		menuListOverlay.setGravity(Gravity.CENTER);
		menuListOverlay.setBackgroundResource(R.color.black_semi_opaque);
		addView(menuListOverlay);

		RecyclerView menuList = new RecyclerView(getContext());
		menuList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			// With an odd item count the last item spans both columns
			@Override
			public int getSpanSize(int position) {
				// getEnabledMenu is re-read on every call. With 5 items, position 4 spans both
				// columns, so the last entry is centred. With 4 or 6 items, every cell spans one
				// column.
				return getEnabledMenu().length % 2 == 1 && position == getEnabledMenu().length - 1 ? 2 : 1;
			}
		});
		menuList.setLayoutManager(layoutManager);
		menuList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		menuList.setAdapter(new AddMenuAdapter(getEnabledMenu()));
		int spacing = (int) CommonUtils.dpToPx(50, getContext());
		menuList.addItemDecoration(new GridSpacingItemDecoration(1, 2, spacing, false, 0));
		menuListOverlay.addView(menuList);
		menuContainer = menuListOverlay;
		// Taps on the dimmed area around the grid land here and collapse the menu.
		menuContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(false);
			}
		});
	}

	/**
	 * STORY, VIDEO, EVENT and POLLING are always present, in that order. CHAT is appended unless
	 * both public and private chat are disabled, and LIVE is appended unless live streaming is
	 * disabled. The result therefore has 4, 5 or 6 entries.
	 */
	AddMenuType[] getEnabledMenu() {
		AppInfo info = SharedPrefs.getInstance().getObject(AppInfo.class);
		if (info.disable_public_chat && info.disable_private_chat && info.disable_live_stream) {
			return new AddMenuType[]{
					AddMenuType.STORY,
					AddMenuType.VIDEO,
					AddMenuType.EVENT,
					AddMenuType.POLLING};
		} else if (info.disable_public_chat && info.disable_private_chat) {
			return new AddMenuType[]{
					AddMenuType.STORY,
					AddMenuType.VIDEO,
					AddMenuType.EVENT,
					AddMenuType.POLLING,
					AddMenuType.LIVE};
		} else if (info.disable_live_stream) {
			return new AddMenuType[]{AddMenuType.STORY,
					AddMenuType.VIDEO,
					AddMenuType.EVENT,
					AddMenuType.POLLING,
					AddMenuType.CHAT};
		} else {
			return new AddMenuType[]{
					AddMenuType.STORY,
					AddMenuType.VIDEO,
					AddMenuType.EVENT,
					AddMenuType.POLLING,
					AddMenuType.CHAT,
					AddMenuType.LIVE};
		}
	}

	/**
	 * Inside the animator listener below, expanded refers to this parameter rather than the field,
	 * so onAnimationEnd acts on the requested state.
	 */
	public void setExpanded(boolean expanded) {
		requestFocus();
		if (!animating) {
			animating = true;
			if (expanded) {
				// The screen is captured and darkened before the overlay becomes visible, so the
				// capture shows the content underneath.
				setBackground(getContext());
				// Cancels the one-screen top margin so the overlay sits at the top of the view.
				menuContainer.setTranslationY(-screenSize[1]);
				if (grayed) {
					plusButton.setColorFilter(null);
					plusButton.setBackgroundResource(R.drawable.sh_circle_empty);
				}
			} else {
				// Restores the gray tint that the expand branch removed.
				if (grayed) setGrayColor(grayed);
			}

			float fromAlpha = expanded ? 0f : 1f;
			float toAlpha = expanded ? 1f : 0f;
			// The grid slides 100 px up into place while the overlay fades from 0 to 1 on opening.
			// Closing runs the same values in reverse.
			float subFormY = expanded ? 100f : 0f;
			float toY = expanded ? 0f : 100f;
			// ofFloat with a single value animates from the current rotation, so a toggle starts
			// from wherever the button is.
			float buttonAngle = expanded ? 225 : 0;
			ObjectAnimator overlayAnimator = ObjectAnimator.ofFloat(menuContainer, View.ALPHA, fromAlpha, toAlpha);
			overlayAnimator.setDuration(200);
			// Child 0 is the RecyclerView added in addMenuList.
			View v = ((ViewGroup) menuContainer).getChildAt(0);
			ObjectAnimator subAnimator = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, subFormY, toY);
			subAnimator.setDuration(200);
			AnimatorSet set = new AnimatorSet();
			if (expanded) {
				set.setInterpolator(new DecelerateInterpolator(1.5F));
			} else {
				set.setInterpolator(new AccelerateInterpolator(1.5F));
			}
			set.playTogether(subAnimator, overlayAnimator);
			set.start();
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// After the fade-out, the transparent overlay is moved off screen again so it
					// stops catching taps.
					if (!expanded) menuContainer.setTranslationY(screenSize[1]);
					animating = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			ObjectAnimator buttonAnimator = ObjectAnimator.ofFloat(plusButton, View.ROTATION, buttonAngle);
			buttonAnimator.setInterpolator(new DecelerateInterpolator(1.5F));
			// The button turns for 400 ms while the overlay set lasts 200 ms, so animating is
			// cleared and a new toggle is accepted before the rotation ends.
			buttonAnimator.setDuration(400);
			buttonAnimator.start();
			this.expanded = expanded;
			if (this.expanded)
				BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.SCREEN_ADD_MENU);
		}
	}

	/**
	 * Only the plus button's clickability changes; the overlay and this layout keep their own.
	 */
	@Override
	public void setClickable(boolean clickable) {
		plusButton.setClickable(clickable);
	}

	/**
	 * This overload is separate from View.setBackground(Drawable). If captureScreen returns null,
	 * the overlay keeps its previous background, which starts out as black_semi_opaque.
	 */
	public void setBackground(Context context) {
		Bitmap bg = ImageUtils.captureScreen(context);
		if (bg != null) {
			menuContainer.setBackground(new BitmapDrawable(ImageUtils.darken(bg)));
		}
	}

	/**
	 * Applies at once and also records the state that setExpanded reads on each open and close.
	 */
	public void setGrayColor(boolean gray) {
		this.grayed = gray;
		if (gray) {
			plusButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_999999));
			plusButton.setBackgroundResource(R.drawable.sh_circle_empty_gray);
		} else {
			plusButton.setColorFilter(null);
			plusButton.setBackgroundResource(R.drawable.sh_circle_empty);
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Holds the array given at construction; later changes to the AppInfo flags are not reflected
	 * here.
	 */
	private class AddMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		AddMenuType[] menuTypes;

		AddMenuAdapter(AddMenuType[] menuTypes) {
			this.menuTypes = menuTypes;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_menu, parent, false);
			holderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setExpanded(false);
				}
			});
			// The view type fixes the content, so the holder is filled here and onBindViewHolder
			// has nothing to do.
			final MenuItemHolder holder = bindMenuItem(new MenuItemHolder(holderView), viewType);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter position indexes menuTypes to report which choice was tapped.
					if (clickListener != null) clickListener.onMenuItemSelected(menuTypes[holder.getAdapterPosition()]);
				}
			});
			// A long press on a story, video or poll opens the one-screen editor for that kind.
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AddMenuType type = menuTypes[holder.getAdapterPosition()];
					// Returning false leaves the long press unconsumed for other types.
					if (type != AddMenuType.STORY && type != AddMenuType.VIDEO && type != AddMenuType.POLLING) return false;
					setExpanded(false);
					// The enum is passed as a Serializable extra under the key feed_type.
					getContext().startActivity(new Intent(getContext(), CreateStoryActivity.class).putExtra("feed_type", type));
					return true;
				}
			});
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		}

		@Override
		public int getItemViewType(int position) {
			// Each type gets its own view type, so a recycled holder is only reused for the same
			// type and keeps its icon and label.
			return menuTypes[position].ordinal();
		}

		@Override
		public int getItemCount() {
			return menuTypes.length;
		}

		class MenuItemHolder extends RecyclerView.ViewHolder {
			ImageView icon;
			TextView label;

			public MenuItemHolder(View itemView) {
				super(itemView);
				icon = (ImageView) itemView.findViewById(R.id.im_add_menu_item);
				label = (TextView) itemView.findViewById(R.id.tv_add_menu_item);
				// White text stays readable over the darkened overlay.
				label.setTextColor(Color.WHITE);
			}
		}

		MenuItemHolder bindMenuItem(MenuItemHolder holder, int viewType) {
			if (viewType == AddMenuType.STORY.ordinal()) {
				holder.icon.setImageResource(R.drawable.button_story);
				holder.label.setText(getContext().getString(R.string.story));
			} else if (viewType == AddMenuType.VIDEO.ordinal()) {
				holder.icon.setImageResource(R.drawable.button_add_video);
				holder.label.setText(getContext().getString(R.string.video));
			} else if (viewType == AddMenuType.CHAT.ordinal()) {
				holder.icon.setImageResource(R.drawable.button_add_chat);
				holder.label.setText(getContext().getString(R.string.chat));
			} else if (viewType == AddMenuType.LIVE.ordinal()) {
				holder.icon.setImageResource(R.drawable.button_start_live2);
				holder.label.setText(getContext().getString(R.string.live_streaming));
			} else if (viewType == AddMenuType.POLLING.ordinal()) {
				holder.icon.setImageResource(R.drawable.button_add_polling);
				holder.label.setText(getContext().getString(R.string.polling));
			} else if (viewType == AddMenuType.EVENT.ordinal()) {
				holder.icon.setImageResource(R.drawable.button_add_event);
				holder.label.setText(getContext().getString(R.string.event));
			}
			return holder;
		}
	}
}
