/*
 * Wraps an activity's content in a frame that can scale the content aside to reveal a left or
 * right menu panel. attachToActivity must run first, because openMenu, closeMenu and the touch
 * handling all work on the content view it moves in. Touches reach handleTouch from both
 * onInterceptTouchEvent and onTouchEvent. A down records the start point and whether it hit an
 * ignored view. A move past the touch slop that is more horizontal than vertical opens the menu,
 * and a down on the scaled content while open closes it. The opened flag, the disabled directions
 * and the ignored views are the state these paths share.
 */
package com.bravanor.thumb.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravanor.thumb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu. attachToActivity moves the activity's content into this layout; openMenu scales the
 * content towards one side and shows the menu panel (profile header, cost line, items) beside it.
 * A horizontal swipe on the content opens the menu of an enabled direction unless it starts on an
 * ignored view; a tap on the scaled content closes it.
 */
public class ResideMenu extends FrameLayout {
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private ImageView ivBackground;
	private View scrollViewLeft;
	private View scrollViewRight;
	private LinearLayout layoutInfo;
	private LinearLayout layoutCost;
	private LinearLayout layoutLeftMenu;
	private LinearLayout layoutRightMenu;
	private View viewActivity;
	/**
	 * Factor the content is scaled to when open; the panel gets the remaining share of the width,
	 * so 0.5 gives a panel half the content width.
	 */
	private float scaleValue = 0.5f;
	private boolean opened;
	/**
	 * Directions held here are refused by the swipe gesture only; a direct openMenu call does not
	 * check them.
	 */
	private List<Integer> disabledDirections = new ArrayList<Integer>();
	private List<View> ignoredViews = new ArrayList<View>();
	private float downX, downY;
	/**
	 * Set on each down while closed; when true, the moves that follow cannot open the menu.
	 */
	private boolean downOnIgnoredView;
	/**
	 * Minimum horizontal travel in pixels before a move counts as a swipe, taken from the device's
	 * view configuration.
	 */
	private int touchSlop;

	public ResideMenu(Context context) {
		super(context);
		// Inflating with this view as root adds the menu layout as children first, so the content
		// added later in attachToActivity is drawn above the panels.
		LayoutInflater.from(context).inflate(R.layout.residemenu, this);
		ivBackground = (ImageView) findViewById(R.id.iv_background);
		scrollViewLeft = findViewById(R.id.layout_left_ScrollView);
		scrollViewRight = findViewById(R.id.rl_right_menu);
		layoutInfo = (LinearLayout) findViewById(R.id.layout_info);
		layoutCost = (LinearLayout) findViewById(R.id.layout_cost);
		layoutLeftMenu = (LinearLayout) findViewById(R.id.layout_left_menu);
		layoutRightMenu = (LinearLayout) findViewById(R.id.layout_right_menu);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's first child is the activity's whole content tree; it is detached and
		// re-added inside this frame, and this frame then takes its place at index 0.
		viewActivity = decor.getChildAt(0);
		decor.removeViewAt(0);
		addView(viewActivity);
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBackground(int imageResource) {
		ivBackground.setImageResource(imageResource);
	}

	/**
	 * Takes effect at the next openMenu; a menu that is already open keeps its current scale.
	 */
	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void setDirectionDisable(int direction) {
		if (!disabledDirections.contains(direction)) {
			disabledDirections.add(direction);
		}
	}

	/**
	 * Re-enables a direction; removing by Integer object matters, since remove(int) would treat
	 * the value as an index.
	 */
	public void setcandirectiondisable(int direction) {
		disabledDirections.remove(Integer.valueOf(direction));
	}

	/**
	 * Any direction other than DIRECTION_LEFT goes to the right menu.
	 */
	public void addMenuItem(ResideMenuItem menuItem, int direction) {
		if (direction == DIRECTION_LEFT) {
			layoutLeftMenu.addView(menuItem);
		} else {
			layoutRightMenu.addView(menuItem);
		}
	}

	public void addMenuCost(ResideMenuCost cost) {
		layoutCost.addView(cost);
	}

	/** info is null for a logged-out user: then there is no header. */
	public void addMenuInfo(ResideMenuInfo info) {
		if (info != null) {
			layoutInfo.addView(info);
		}
	}

	public void deleteMenuInfo(ResideMenuInfo info) {
		layoutInfo.removeView(info);
	}

	/** Home_Activity adds the same pagers on every resume: each is kept once. */
	public void addIgnoredView(View v) {
		if (!ignoredViews.contains(v)) {
			ignoredViews.add(v);
		}
	}

	public void openMenu(int direction) {
		int width = viewActivity.getWidth();
		// Only one panel shows at a time; the other is hidden so that switching sides never leaves
		// both visible.
		View panel = direction == DIRECTION_LEFT ? scrollViewLeft : scrollViewRight;
		View other = direction == DIRECTION_LEFT ? scrollViewRight : scrollViewLeft;
		// Example: content 1080 px wide with scale 0.5 gives a panel 540 px wide.
		panel.getLayoutParams().width = (int) (width * (1 - scaleValue));
		panel.setVisibility(View.VISIBLE);
		other.setVisibility(View.GONE);
		ivBackground.setVisibility(View.VISIBLE);
		// For a left menu the pivot is the right edge, so the content shrinks towards the right
		// and frees the left side; a right menu does the reverse. Vertically the content shrinks
		// towards its middle.
		viewActivity.setPivotX(direction == DIRECTION_LEFT ? width : 0);
		viewActivity.setPivotY(viewActivity.getHeight() / 2f);
		viewActivity.setScaleX(scaleValue);
		viewActivity.setScaleY(scaleValue);
		// Needed because the width was changed directly on the layout params, which alone does not
		// re-measure the panel.
		panel.requestLayout();
		opened = true;
	}

	public void closeMenu() {
		viewActivity.setScaleX(1f);
		viewActivity.setScaleY(1f);
		scrollViewLeft.setVisibility(View.GONE);
		scrollViewRight.setVisibility(View.GONE);
		ivBackground.setVisibility(View.GONE);
		opened = false;
	}

	/**
	 * Returning true here takes the rest of the gesture away from the content's children; this
	 * happens only when handleTouch opens or closes the menu.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		// Always consuming the event keeps move events arriving here after a down that no child
		// took.
		return true;
	}

	/** Returns true when the gesture is taken from the content (to close or open the menu). */
	private boolean handleTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			if (opened) {
				Rect content = new Rect();
				viewActivity.getHitRect(content);
				// The hit rect includes the scale transform; a down on the menu panel outside the
				// scaled content returns false so the menu items get the tap.
				if (content.contains((int) downX, (int) downY)) {
					closeMenu();
					return true;
				}
				return false;
			}
			// The result holds for the whole gesture, so a swipe that starts on an ignored view
			// never opens the menu, even after the finger leaves that view.
			downOnIgnoredView = isOnIgnoredView((int) downX, (int) downY);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!opened && !downOnIgnoredView && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				// A rightward swipe (dx > 0) opens the left menu and a leftward one opens the
				// right menu. Example: a move 40 px right and 10 px down with a slop of 24 opens
				// the left menu.
				int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
				if (!disabledDirections.contains(direction)) {
					openMenu(direction);
					return true;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	private boolean isOnIgnoredView(int x, int y) {
		Rect rect = new Rect();
		for (View v : ignoredViews) {
			// Null entries, and views that have no visible rect on screen, are skipped.
			if (v != null && v.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
				return true;
			}
		}
		return false;
	}
}
