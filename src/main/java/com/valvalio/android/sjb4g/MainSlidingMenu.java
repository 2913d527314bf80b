/*
 * Builds and drives the app's left sliding navigation menu, a list of page entries whose selected
 * row decides which page fragment the main activity shows. Construction configures the menu and
 * fills the shared static item list, and both are needed before the adapter can draw. Clicks, tag
 * lookups and rebuilds all move one selected position, keeping the item flags, the row backgrounds
 * and the activity's page in step. A message count feeds a badge on the message row.
 */
package com.valvalio.android.sjb4g;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

import unnamed.AppPreferences;

public class MainSlidingMenu extends SlidingMenu implements
		AdapterView.OnItemClickListener {

	private static final String TAG = MainSlidingMenu.class.getSimpleName();

	private ListView listView;

	/**
	 * Static, so every menu instance shares this one list, which is why each build clears it
	 * first.
	 */
	public static ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

	private MenuAdapter menuAdapter;

	/**
	 * Index into menuItems of the row whose page is showing; rows drawn at this index get the
	 * white background.
	 */
	private int selectedPosition = 0;

	private MainActivity activity;

	/**
	 * Where the message row landed in the last build, derived from how many rows came before it.
	 */
	private int messageIndex;
	private int messageCount = 0;

	public MainSlidingMenu(MainActivity context) {
		super(context);

		activity = context;
		configureMenu();
		initViews();
	}

	/**
	 * A rebuild recreates every item, keeps the page on screen selected at its row's new position
	 * (home when that row is gone) and tells the adapter that its rows changed.
	 */
	public void updateMenuItemData() {
		String currentTag = menuItems.get(selectedPosition).fragmentTag;
		menuItems.clear();
		buildMenuItems();
		// buildMenuItems always marks home selected, so that flag is cleared before the restored
		// row is marked; when the restored row is home itself the next line sets it back.
		menuItems.get(0).selected = false;
		selectedPosition = Math.max(FragmentNavigator.getFragmentPositionInMenu(currentTag), 0);
		menuItems.get(selectedPosition).selected = true;
		menuAdapter.notifyDataSetChanged();
	}

	private void configureMenu() {
		setMenu(R.layout.fragment_menu);
		setTouchModeAbove(1);
		setShadowWidthRes(R.dimen.shadow_width);
		setShadowDrawable(R.drawable.shadow);
		setBehindOffsetRes(R.dimen.slidingmenu_offset);
		setFadeDegree(0.35f);
		setMode(0);

	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listview_item);
		// Clearing keeps a second construction from appending a duplicate set of rows to the
		// shared list.
		menuItems.clear();
		buildMenuItems();
		menuAdapter = new MenuAdapter();
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(this);

	}

	private void buildMenuItems() {

		// Titles are taken by fixed index 0 to 6 whether or not the eraser row is added, so the
		// array needs at least seven entries.
		String[] itemName = getResources()
				.getStringArray(R.array.menu_item);

		MenuItem homeItem = new MenuItem("HomePageFragment");
		homeItem.iconRes = R.drawable.menubutton_home;
		homeItem.selectedIconRes = R.drawable.menubutton_home_h;
		homeItem.title = itemName[0];
		homeItem.selected = true;
		menuItems.add(homeItem);

		MenuItem eraserItem = new MenuItem("EraserTrafficFragment");
		eraserItem.iconRes = R.drawable.menubutton_eraser;
		eraserItem.selectedIconRes = R.drawable.menubutton_eraser_h;
		eraserItem.title = itemName[1];
		eraserItem.selected = false;
		// The eraser row appears only when its function switch is on, shifting every later row
		// down by one.
		if(AppPreferences.getInstance(activity).readFunctionSwitch("FLOW_ERASER")){
			menuItems.add(eraserItem);
		}

		MenuItem addItem = new MenuItem("BoltonFragment");
		addItem.iconRes = R.drawable.menubutton_add;
		addItem.selectedIconRes = R.drawable.menubutton_add_h;
		addItem.title = itemName[2];
		addItem.selected = false;
		menuItems.add(addItem);

		MenuItem userCenterItem = new MenuItem("UserCenterFrament");
		userCenterItem.iconRes = R.drawable.menubutton_usercenter;
		userCenterItem.selectedIconRes = R.drawable.menubutton_usercenter_h;
		userCenterItem.title = itemName[3];
		userCenterItem.selected = false;
		menuItems.add(userCenterItem);

		MenuItem messageItem = new MenuItem("MessageFragment");
		messageItem.iconRes = R.drawable.menubutton_message;
		messageItem.selectedIconRes = R.drawable.menubutton_message_h;
		messageItem.title = itemName[4];
		// Recorded before the add, so this is the message row's position: 4 with the eraser row
		// shown, 3 without.
		messageIndex = menuItems.size();
		messageItem.selected = false;
		menuItems.add(messageItem);

		MenuItem settingItem = new MenuItem("SettingFragment");
		settingItem.iconRes = R.drawable.menubutton_setting;
		settingItem.selectedIconRes = R.drawable.menubutton_setting_h;
		settingItem.title = itemName[5];
		settingItem.selected = false;
		menuItems.add(settingItem);

		MenuItem aboutItem = new MenuItem("AboutFragment");
		aboutItem.iconRes = R.drawable.menubutton_about;
		aboutItem.selectedIconRes = R.drawable.menubutton_about_h;
		aboutItem.title = itemName[6];
		aboutItem.selected = false;
		menuItems.add(aboutItem);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View contentView,
			final int position, long id) {
		// The selection changes right away, while the menu closes 100 ms later.
		onSelectMenuItemChange(position); // change menu's select item state
		postDelayed(new Runnable() {
			@Override
			public void run() {
				showContent();
			}
		}, 100);
	}

	public void onSelectMenuItemChange(int position) {
		// Tapping the row already selected, or a row with an empty tag, changes nothing, so the
		// click only closes the menu.
		if (selectedPosition == position
				|| TextUtils
						.isEmpty(menuItems.get(position).fragmentTag)) {
			return;
		}
		// The old row is cleared before selectedPosition moves, so only one item ever keeps its
		// selected flag here.
		menuItems.get(selectedPosition).selected = false;
		selectedPosition = position;
		MenuItem selectedItem = menuItems.get(position);
		selectedItem.selected = true;
		menuAdapter.notifyDataSetChanged();
		// The page switch comes last, after the list has been told to redraw.
		activity.switchPageFragment(selectedItem.fragmentTag);

	}

	public void selectMenuByTag(String tag) {
		int positon = FragmentNavigator.getFragmentPositionInMenu(tag);
		// A tag with no row in the menu is reported as a NullPointerException rather than ignored.
		if (positon == -1) {
			throw new NullPointerException("MainSlidingMenu menu select by tag item is null");
		}
		onSelectMenuItemChange(positon);
	}

	private class MenuAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MenuAdapter() {
			inflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return menuItems == null ? null : menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_menuitem,
						null);
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.imageview_icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.textview_name);
				holder.selectedView = (ImageView) convertView
						.findViewById(R.id.imageview_selected);
				holder.badgeView = (TextView) convertView
						.findViewById(R.id.textview_message);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MenuItem item = menuItems.get(position);
			holder.nameView.setText(item.title);

			updateItemState(item, holder.selectedView, holder.iconView);

			// The badge shows only on the message row and only for a positive count; a count of
			// 150 shows "99".
			if (position == messageIndex) {
				if (messageCount > 0) {
					holder.badgeView.setVisibility(View.VISIBLE);

					String content = messageCount > 99 ? "99"
							: String.valueOf(messageCount);
					holder.badgeView.setText(content);
				} else {
					holder.badgeView.setVisibility(View.INVISIBLE);
				}
			} else {
				// Recycled row views may carry a visible badge from the message row, so every
				// other row hides it explicitly.
				holder.badgeView.setVisibility(View.INVISIBLE);
			}
			if (position == selectedPosition) {
				convertView.setBackgroundColor(0xffffffff);
			} else {
				// Clearing the background undoes the white fill a recycled view may keep from the
				// selected row.
				convertView.setBackgroundDrawable(null);
			}
			return convertView;
		}

		private void updateItemState(MenuItem item, View selectedImageView,
				ImageView iconImageView) {
			// Selected rows swap to the highlighted icon and show the marker view tinted with the
			// menu choice colour.
			if (item.selected) {
				selectedImageView.setVisibility(View.VISIBLE);
				selectedImageView.setBackgroundColor(getResources().getColor(
						R.color.menu_item_choicebg));
				iconImageView.setBackgroundResource(item.selectedIconRes);
			} else {
				selectedImageView.setVisibility(View.INVISIBLE);
				iconImageView.setBackgroundResource(item.iconRes);
			}
		}
	}

	private class ViewHolder {

		TextView nameView;
		ImageView iconView;
		ImageView selectedView;
		TextView badgeView;
	}

	public class MenuItem {
		int iconRes;
		int selectedIconRes;
		String title;
		boolean selected;
		String fragmentTag;

		public MenuItem(String flagTag) {
			fragmentTag = flagTag;
		}

		@Override
		public boolean equals(Object o) {
			// Two items are equal when their fragment tags are equal, whatever their titles or
			// icons.
			return fragmentTag.equals(((MenuItem) o).fragmentTag);
		}
	}

	public void setMessageCount(int count) {
		this.messageCount = count;
		// The redraw is what makes getView re-evaluate the badge on the message row.
		menuAdapter.notifyDataSetChanged();
	}
}
