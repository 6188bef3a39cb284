/*
 * Shows the locally stored accounts as a horizontal strip of cards between a left and a right
 * arrow, and each card has a button that reports its account and position to an AccountListener.
 * Construction inflates the layout, wires the arrows and installs an inner adapter. setDataType
 * then loads the list from LocalDataManager and pushes it into the adapter through
 * notifyDataSetChanged. The isLogin flag set there decides in getView whether the signed-in
 * account's card is marked and which button label each card gets. Arrow visibility is recomputed
 * from the list's first and last visible positions after every layout, data change and arrow
 * scroll.
 */
package com.alritra.gamesdk.login.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.util.AsyncImageLoader;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;

public class AccountListView extends LinearLayout implements View.OnClickListener {

	private HorizontalListView listView;
	private LinearLayout left;
	private LinearLayout right;
	private AccountListener listener;
	/**
	 * When true, getView compares each account id with the SDK's current uid to mark the signed-in
	 * card; otherwise every card shows the login label.
	 */
	private boolean isLogin = false;
	/**
	 * Same list reference is handed to the adapter by notifyDataSetChanged; it is null until
	 * setDataType runs, which getItemCount treats as zero items.
	 */
	private ArrayList<LocalLoginDataWrapper> data;
	/**
	 * Static, so the item width read from resources is cached once for every instance; a value of
	 * zero or less makes getScrollWidth read it again.
	 */
	private static int SCROLL_WIDTH;
	private AccountAdapter adapter;

	public AccountListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AccountListView(Context context) {
		this(context, null);
	}

	public AccountListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Call after construction, because the list stays empty until this loads it from
	 * LocalDataManager and refreshes the adapter and arrows.
	 */
	public void setDataType(boolean isLogin) {
		this.isLogin = isLogin;

		LocalDataManager manager = LocalDataManager.getIns();

		data = manager.getLocalList();

		notifyDataSetChanged();
	}

	public void setOnItemClickListener(AccountListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing in the layout editor, where init returns before the adapter is created.
	 */
	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			hideOrShowBtns();
		}
	}

	/**
	 * With fewer than four accounts both arrows stay hidden. Otherwise the left arrow shows unless
	 * the first visible card is position 0, and the right arrow shows unless the last visible card
	 * is the final one. For example, with 6 accounts and positions 2 to 4 visible, both arrows
	 * show. If the list has no children yet, visibility is left as it was.
	 */
	private void hideOrShowBtns() {

		SDKLog.d("hideOrShowBtns");
		int count = getItemCount();

		if (count < 4) {
			hideLeft(true);
			hideRight(true);
		} else {
			// start
			if (listView != null && listView.getChildCount() > 0) {
				int first = listView.getFirstVisiblePosition();
				int last = listView.getLastVisiblePosition();

				SDKLog.i("hideOrShowBtns", "first:[" + first + "]\tlast:["
						+ last + "]");
				if (first == 0) {
					hideLeft(true);
				} else if (first > 0 && first < count) {
					hideLeft(false);
				}

				// end
				if (last == count - 1) {
					hideRight(true);
				} else if (last > 0 && last < count - 1) {
					hideRight(false);
				}
			}

		}
	}

	public int getItemCount() {
		return data != null ? data.size() : 0;
	}

	/**
	 * Runs after each layout pass, because the list only knows its visible positions once it has
	 * laid out its children.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		hideOrShowBtns();
	}

	private void hideRight(boolean hide) {
		if (right != null) {
			right.setVisibility(hide ? INVISIBLE : VISIBLE);
		}
	}

	private void hideLeft(boolean hide) {
		if (left != null) {
			left.setVisibility(hide ? INVISIBLE : VISIBLE);
		}
	}

	private static int getId(Context context, String name) {
		return ResourceUtil.getId(context, name);
	}

	/**
	 * Reached from every constructor; in edit mode nothing is inflated, so listView, left, right
	 * and adapter stay null.
	 */
	private void init() {

		if (isInEditMode())
			return;

		Context context = getContext();

		View centerLayout = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "sdk_accounts_list"), null);
		addView(centerLayout);

		listView = (HorizontalListView) centerLayout.findViewById(getId(
				context, "account_list"));
		left = (LinearLayout) centerLayout.findViewById(getId(context, "left"));
		right = (LinearLayout) centerLayout
				.findViewById(getId(context, "right"));

		// The result is ignored; the call only fills the static SCROLL_WIDTH cache before the
		// first arrow click.
		getScrollWidth();
		refreshLayout();
		left.setOnClickListener(this);
		right.setOnClickListener(this);

		adapter = new AccountAdapter();
		listView.setAdapter(adapter);
		notifyDataSetChanged();
	}

	/**
	 * Width 0 with weight 1 makes the list fill the horizontal space left between the arrow
	 * containers, at the fixed item height. The cast requires the list's parent to be a
	 * LinearLayout.
	 */
	private void refreshLayout() {
		Context context = getContext();
		LayoutParams layoutParams = (LayoutParams) listView.getLayoutParams();
		int h = ResourceUtil.getDimens(context, "sdk_local_account_item_height");
		if (layoutParams == null) {
			layoutParams = new LayoutParams(0, h);
		}
		layoutParams.height = h;
		layoutParams.width = 0;
		layoutParams.weight = 1.0f;
		layoutParams.gravity = Gravity.CENTER_VERTICAL
				| Gravity.LEFT;
		listView.setLayoutParams(layoutParams);
	}

	/**
	 * Each arrow scrolls by one card width. With the first visible position 3 and card width w,
	 * the left arrow scrolls to 2w; with the last visible position 2 among 5 accounts, the right
	 * arrow scrolls to 3w. Arrow visibility is recomputed afterwards.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == getId(getContext(), "left")) {
			if (listView != null) {
				int first = listView.getFirstVisiblePosition();

				if (first > 0 && first < getItemCount()) {
					listView.scrollTo((--first) * getScrollWidth());
					hideOrShowBtns();
				}

			}
		} else if (v.getId() == getId(getContext(), "right")) {
			if (listView != null) {
				int last = listView.getLastVisiblePosition();

				if (last > 0 && last < getItemCount() - 1) {
					listView.scrollTo((++last) * getScrollWidth());
					hideOrShowBtns();
				}

			}
		}
	}

	/**
	 * Keeps its own data field, which the outer view sets through setData, and also handles clicks
	 * on each card's button.
	 */
	private class AccountAdapter extends BaseAdapter implements OnClickListener {

		private ArrayList<LocalLoginDataWrapper> data;

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public LocalLoginDataWrapper getItem(int position) {
			if (data != null && data.size() > 0 && position >= 0) {
				return data.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are inflated once and then recycled; the holder stored in the view's tag avoids
			// repeated view lookups.
			AccountHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						ResourceUtil.getLayoutId(getContext(),
								"sdk_accounts_item"), null);
				holder = new AccountHolder(getContext(), convertView);
				convertView.setTag(holder);
			} else {
				holder = (AccountHolder) convertView.getTag();
			}

			LocalLoginDataWrapper ad = getItem(position);

			holder.id.setText("账号:" + ad.getId());

			if (!TextUtils.isEmpty(ad.getName())) {
				holder.name.setText("昵称:" + ad.getName());

				holder.name.setVisibility(VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the card's layout the same whether or not the
				// field has a value.
				holder.name.setVisibility(INVISIBLE);
			}

			if (!TextUtils.isEmpty(ad.getCoins())) {
				holder.coins.setText("金币:" + ad.getCoins());
				holder.coins.setVisibility(VISIBLE);
			} else {
				holder.coins.setText("");
				holder.coins.setVisibility(INVISIBLE);
			}

			// The voucher line needs both a value and the lotteries flag from the login config the
			// holder captured when it was created.
			if (!TextUtils.isEmpty(ad.getJuan()) && holder.loginConfig.lotteries) {
				holder.juan.setText("奖劵:" + ad.getJuan());
				holder.juan.setVisibility(VISIBLE);
			} else {
				holder.juan.setVisibility(INVISIBLE);
			}

			AsyncImageLoader.getInstance().load(holder.header, ad.getPicUrl());

			// The position stored on the button lets onClick find which account was tapped, even
			// after the row view is recycled.
			holder.btn.setTag(position);
			holder.btn.setOnClickListener(this);

			// In login mode, the card that matches the SDK uid is selected and marked current. Its
			// button offers a password change when a phone is on record, or account binding
			// otherwise. All other cards offer login.
			if (isLogin) {
				String uid = SDKWrapper.getInstance().getUid();
				boolean current = ad.getId().equals(uid);
				if (current) {
					holder.item.setSelected(true);
					holder.currentAccount.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(ad.getPhone())){
						holder.btn.setText(ResourceUtil.getStringId(getContext(), "sdk_change_password"));
					} else {
						holder.btn.setText(ResourceUtil.getStringId(getContext(), "sdk_bind_acc"));
					}
				} else {
					holder.item.setSelected(false);
					holder.currentAccount.setVisibility(View.GONE);
					holder.btn.setText(ResourceUtil.getStringId(getContext(), "sdk_login"));
				}
			} else {
				holder.item.setSelected(false);
				holder.currentAccount.setVisibility(View.GONE);
				holder.btn.setText(ResourceUtil.getStringId(getContext(), "sdk_login"));
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Reads back the position set in getView and passes it along with the item; nothing
			// happens when no listener is set.
			int pos = (int) v.getTag();
			LocalLoginDataWrapper ad = getItem(pos);
			if (listener != null) {
				listener.onItemClick(ad, pos);
			}
		}

		public void setData(ArrayList<LocalLoginDataWrapper> data) {
			this.data = data;
		}
	}

	/**
	 * Holds the views of one card, looked up once by resource name.
	 */
	static class AccountHolder {
		public LinearLayout item;
		public ImageView header;
		public TextView currentAccount;
		public TextView id;
		public TextView name;
		public TextView coins;
		public TextView juan;
		public Button btn;
		public LoginConfig loginConfig = SDKWrapper.getInstance().getLoginConfig();

		public AccountHolder(Context context, View v) {

			item = (LinearLayout) v.findViewById(getId(context, "item"));
			header = (ImageView) v.findViewById(getId(context, "header"));
			currentAccount = (TextView) v.findViewById(getId(context,
					"current_account"));
			id = (TextView) v.findViewById(getId(context, "id"));
			name = (TextView) v.findViewById(getId(context, "name"));
			coins = (TextView) v.findViewById(getId(context, "coins"));
			juan = (TextView) v.findViewById(getId(context, "juan"));
			btn = (Button) v.findViewById(getId(context, "btn"));
		}

	}

	public interface AccountListener {
		public void onItemClick(LocalLoginDataWrapper item, int pos);
	}

	/**
	 * Reads the item width dimension only while the cached value is zero or less.
	 */
	private int getScrollWidth() {
		if (SCROLL_WIDTH <= 0) {
			SCROLL_WIDTH = ResourceUtil.getDimens(getContext(),
					"sdk_local_account_item_width");
		}
		return SCROLL_WIDTH;
	}
}
