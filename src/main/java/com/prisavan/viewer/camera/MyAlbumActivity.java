/*
 * Runs an album screen that switches between one local album and up to seven per-device albums,
 * picked from tab labels spread over a ViewPager of up to four pages. onCreate loads the device
 * list from the database, builds the tab views and pager, then initData registers a broadcast
 * receiver and starts a status refresh through CidListHandler. The handler's message 1000 reloads
 * the list. Broadcasts update each device's status and name in avsList, which is re-sorted and
 * pushed back into the tab labels and page count by refreshTab. setTabSelection hides all
 * fragments and shows or adds the chosen one, with device fragments tagged by cid. The edit and
 * delete buttons act on whichever fragment is current.
 */
package com.prisavan.viewer.camera;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.viewer.camera.Record.AvsAlbumFragment;
import com.prisavan.viewer.camera.dao.AvsInfoCache;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.data.CidListHandler;
import com.prisavan.viewer.camera.data.MyPagerAdapter;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.NetWorkUtil;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;
import com.galdaDor.AvsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的相册
 */
public class MyAlbumActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * The four pager pages. view1 holds the local tab and device tab 1, view2 tabs 2–3, view3 tabs
	 * 4–5 and view4 tabs 6–7, as wired in initViewPager.
	 */
	private View view4;
	private View view3;
	private View view2;
	private View view1;
	private ViewPager viewPager;
	private MyPagerAdapter myPagerAdapter;
	private ArrayList<View> mViews;

	private ImageView delete_Btn;

	private RelativeLayout delete_layout;

	/**
	 * Device fragment most recently shown by setTabSelection; stays null until a device tab is
	 * opened, which is why most uses check it first.
	 */
	private AvsAlbumFragment avsAlbumFragment;
	private LocalAlbumFragment localAlbumFragment;
	/**
	 * True only while tab 0 is shown; the edit button uses it to decide which fragment enters
	 * selection mode.
	 */
	private boolean isLoacalView = false;

	private CIdOperationToDb cIdOperation;
	/**
	 * Last page index reported by onPageSelected; the arrow buttons step one page from it.
	 */
	private int currentIndex;

	private TextView local_album_text;
	private TextView avs_album_text1;
	private TextView avs_album_text2;
	private TextView avs_album_text3;
	private TextView avs_album_text4;
	private TextView avs_album_text5;
	private TextView avs_album_text6;
	private TextView avs_album_text7;

	/**
	 * Device tab labels in display order; label i shows and opens avsList.get(i), so the sort
	 * order of avsList decides which device each tab means.
	 */
	private List<TextView> textList = new ArrayList<TextView>();
	private RelativeLayout top_arrow_left_layout;
	private RelativeLayout top_arrow_right_layout;
	private SharedPreferences userInfo;
	private String sessionid;
	private CidListHandler cidListHandler;

	private TextView opt;
	/**
	 * Last network type seen, compared by the receiver so the change dialog appears only when the
	 * type actually differs.
	 */
	private int netType = 0;
	/**
	 * Replaced by a fresh list in getCidList rather than refilled, so anything holding the old
	 * list reference does not see reloads.
	 */
	public List<AvsBean> avsList = new ArrayList<AvsBean>(0);
	/**
	 * Message 1000 reloads the device list; this handler is passed to CidListHandler in initData.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				getCidList();
				break;

			default:
				break;
			}
		}
	};

	// 编辑按钮
	boolean select;

	/**
	 * Order matters. initViewPager must run before initData because getCidList → refreshTab reads
	 * textList, mViews and myPagerAdapter. setTabSelection(0) must run last so localAlbumFragment
	 * exists before any device tab is clicked.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_album);

		cIdOperation = CIdOperationToDb.getInstance(this);

		// Loaded early so hideFragments in the first setTabSelection can walk the device cids;
		// getCidList later reloads it.
		avsList = cIdOperation.addList();
		initView();
		initViewPager();
		initData();
		// 默认选中一个
		setTabSelection(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initData.
		unregisterReceiver(broadReceiver);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		opt = (TextView) findViewById(R.id.opt);
		delete_Btn = (ImageView) findViewById(R.id.delete_Btn);
		delete_layout = (RelativeLayout) findViewById(R.id.delete_layout);
		delete_Btn.setOnClickListener(this);
		findViewById(R.id.back_linlayout).setOnClickListener(this);
		findViewById(R.id.opt_linlayout).setOnClickListener(this);
		top_arrow_left_layout = (RelativeLayout) findViewById(R.id.top_arrow_left_layout);
		top_arrow_right_layout = (RelativeLayout) findViewById(R.id.top_arrow_right_layout);
		top_arrow_left_layout.setOnClickListener(this);
		top_arrow_right_layout.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("deprecation")
	private void initData() {
		userInfo = this.getSharedPreferences("", Context.MODE_PRIVATE);
		// Falls back to an empty session id when none is stored.
		sessionid = userInfo.getString("sessionId", "");

		cIdOperation = CIdOperationToDb.getInstance(this);

		cidListHandler = new CidListHandler(this, userInfo, handler);

		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		ifilter.addAction("com.taltavik.athome.camera.update.avsnInfo");
		ifilter.addAction("com.taltavik.athome.camera.cidstatus");
		ifilter.addAction("com.taltavik.athome.camera.infogetsuccess");
		ifilter.setPriority(1000);
		registerReceiver(broadReceiver, ifilter);
		// The current type is recorded here so the first connectivity broadcast prompts only on a
		// real change; starting on mobile data gives a toast instead of a dialog.
		netType = NetWorkUtil.getNetType(this);
		if (netType == ConnectivityManager.TYPE_MOBILE) {
			Toast.makeText(MyAlbumActivity.this, R.string.net_type_prompt,
					Toast.LENGTH_LONG).show();
		}

		// initFunction runs before the first getCidList, so the cidListHandler request is issued
		// before the list is reloaded.
		initFunction();
		this.getCidList();

	}

	/**
	 * Every entry is forced offline before updateCidStatus, so device tabs stay closed until a
	 * status broadcast marks them online. The list is sorted before the labels are written so
	 * labels and tab indexes agree.
	 */
	private void getCidList() {
		avsList.clear();
		avsList = cIdOperation.addList();
		for (AvsBean avs : avsList) {
			avs.setStatus(StreamerPresenceState.OFFLINE.intValue()); // 离线
		}
		sortList();
		cidListHandler.updateCidStatus(avsList);
		this.refreshTab();
	}

	// 更新avsList 后 更新tab 及viewpage
	private void refreshTab() {

		// Pages are adjusted before labels are rewritten; labels beyond the list size keep their
		// old text.
		refreshPager();
		// 更新标签
		for (int i = 0; i < avsList.size() && i < textList.size(); i++) {
			textList.get(i).setText(avsList.get(i).getDeviceName());
		}
	}

	// 根据cid个数刷新pager
	private void refreshPager() {
		// One page holds the local tab plus one device, and each later page holds two devices. So
		// 0–1 devices give 1 page, 2–3 give 2, 4–5 give 3 and 6–7 give 4. With more than 7
		// devices, all seven labels are shown and the page set is left as it was.
		if (avsList.size() > 7) {
			setGone(8);
		} else {
			int deviceCount = avsList.size();
			setGone(deviceCount);
			if (deviceCount <= 7 && deviceCount > 5) {
				mViews.clear();
				mViews.add(view1);
				mViews.add(view2);
				mViews.add(view3);
				mViews.add(view4);
				// The right arrow is shown only when there is more than one page.
				top_arrow_right_layout.setVisibility(View.VISIBLE);
			} else if (deviceCount <= 5 && deviceCount > 3) {
				mViews.clear();
				mViews.add(view1);
				mViews.add(view2);
				mViews.add(view3);
				top_arrow_right_layout.setVisibility(View.VISIBLE);

			} else if (deviceCount <= 3 && deviceCount > 1) {
				mViews.clear();
				mViews.add(view1);
				mViews.add(view2);
				top_arrow_right_layout.setVisibility(View.VISIBLE);

			} else if (deviceCount <= 1) {
				mViews.clear();
				mViews.add(view1);
				top_arrow_right_layout.setVisibility(View.GONE);
			}
			// The adapter is told of the new page list so the pager drops or adds pages
			// immediately.
			myPagerAdapter.setViews(mViews);
			myPagerAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Makes all seven labels visible, then hides only the label at index number. For 2 devices,
	 * index 2 (tab 3) is hidden, leaving the second half of page 2 empty. For 3 devices, index 3
	 * is on view3, which is not in the pager, so nothing visible changes. Indexes 7 and above hide
	 * nothing.
	 */
	private void setGone(int number) {
		for (int i = 0; i < 7; i++) {
			textList.get(i).setVisibility(View.VISIBLE);
		}
		if (number < 7) {
			textList.get(number).setVisibility(View.INVISIBLE);
		}
	}

	// 设置cid 的在线状态
	private void setCidStatus(String cid, int status) {
		// A null cid is ignored. An unknown cid changes no entry but still refreshes the tabs.
		if (cid == null) {
			return;
		}
		for (AvsBean avs : avsList) {
			if (cid.equals(avs.getCid())) {
				avs.setStatus(status);
				// A status change can reorder the list, so a tab may then point at a different
				// device; its fragment is still found by cid.
				sortList();
				break;
			}
		}
		this.refreshTab();

	}

	/**
	 * Updates the name in memory only and does not re-sort, so tab positions do not move; null
	 * arguments are ignored.
	 */
	private void setCidName(String cid, String deviceName) {
		if (cid == null || deviceName == null) {
			return;
		}
		for (AvsBean avs : avsList) {
			if (cid.equals(avs.getCid())) {
				avs.setDeviceName(deviceName);
				break;
			}
		}
		this.refreshTab();

	}

	/**
	 * Ordering is delegated to CommonUtil.compareCid on avsList itself; tab i and setTabSelection
	 * case i+1 both follow this order.
	 */
	public void sortList() {
		// 排序
		CommonUtil.compareCid(avsList);
	}

	/**
	 * Handles connectivity changes, device renames, device status changes and fetched device info,
	 * all against avsList.
	 */
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				int avaliableNetworkNumber = NetWorkUtil
						.netWorkIsAvailable(context);
				// With no network every device is marked offline, but the tabs are not refreshed
				// here; the stored type is still updated so reconnection is detected as a change.
				if (avaliableNetworkNumber == 0) {
					for (AvsBean avs : avsList) {
						avs.setStatus(StreamerPresenceState.OFFLINE.intValue());
					}
					netType = NetWorkUtil.getNetType(context);
				} else {
					int currentNetType = NetWorkUtil.getNetType(context);
					// On a change of network type to mobile or Wi-Fi a dialog is shown. connectFlag keeps a
					// second one from opening until OK is pressed.
					if (currentNetType != netType) {
						netType = currentNetType;
						// Only Wi-Fi and mobile trigger the dialog; a change to any other type
						// just updates netType.
						if (currentNetType == ConnectivityManager.TYPE_WIFI || currentNetType == ConnectivityManager.TYPE_MOBILE) {
							if (connectFlag == 0) {
								connectFlag = 1;
								AlertDialog.Builder builder;
								builder = new AlertDialog.Builder(context);
								builder.setTitle(R.string.alert_title);
								builder.setMessage(R.string.network_change);
								builder.setCancelable(false);
								builder.setPositiveButton(R.string.ok_btn,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												builder.create().dismiss();
												connectFlag = 0;
											}
										});
								builder.show();
							}
						}

					}
				}
			} else if (action
					.equals("com.taltavik.athome.camera.update.avsnInfo")) {
				// The new name is read from AvsInfoCache, written to the database with
				// editServnameByCid, then applied to the in-memory list.
				String cid = intent.getStringExtra("cid");
				String newName = AvsInfoCache.getInstance().getAvsInfo(cid)
						.getBasicInfo().getDeviceName();
				cIdOperation.editServnameByCid(cid, newName);

				setCidName(cid, newName);
			} else if (action.equals("com.taltavik.athome.camera.cidstatus")) {
				String cid = intent.getStringExtra("cid");

				// A missing status extra is treated as 0.
				int commStatus = intent.getIntExtra("status", 0);
				setCidStatus(cid, commStatus);
			} else if (action.equals("com.taltavik.athome.camera.infogetsuccess")) {
				// Unlike the rename broadcast, this only updates the in-memory name and does not
				// write it to the database.
				String cid = intent.getStringExtra("cid");

				String deviceName = intent.getStringExtra("deviceName");
				setCidName(cid, deviceName);

			}
		}
	};
	/**
	 * 1 while the network-change dialog is open; reset to 0 by its OK button.
	 */
	int connectFlag = 0;

	private void initFunction() {
		CommonUtil.notEmpty(sessionid);
		// Called once from initData, before the first getCidList.
		cidListHandler.doThing(4, true);

	}

	/**
	 * 根据传入的index参数来设置选中的tab页
	 * 
	 * @param index
	 */
	public void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Every tab switch leaves selection mode: the edit text, delete controls, select and
		// isLoacalView are all reset before the new tab is shown.
		opt.setText("选择");
		opt.setTextColor(getResources().getColor(R.color.white));
		delete_Btn.setVisibility(View.GONE);
		delete_layout.setVisibility(View.GONE);
		select = false;
		isLoacalView = false;
		// Cases 1–7 map tab n to avsList.get(n - 1) and use its cid as the fragment tag. For
		// example, tab 3 uses avsList.get(2). An existing fragment with that tag is shown again;
		// otherwise a new one is created and added, so each cid keeps a single fragment.
		switch (index) {
		case 0:
			// 本地相册
			Fragment localFragment = getSupportFragmentManager()
					.findFragmentByTag("LocalAlbumFragment");
			if (localFragment == null) {
				localAlbumFragment = new LocalAlbumFragment();
				transaction.add(R.id.content, localAlbumFragment,
						"LocalAlbumFragment");// Tag:用于事后的手动查找
			} else {
				localAlbumFragment = (LocalAlbumFragment) localFragment;
				transaction.show(localAlbumFragment);
			}
			// Set after the reset above, so only tab 0 routes the edit button to the local
			// fragment.
			isLoacalView = true;

			// The local fragment always starts out of selection mode when reopened.
			localAlbumFragment.isSelected(false);
			break;
		case 1:
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					avsList.get(index - 1).getCid());
			if (fragment == null) {
				avsAlbumFragment = new AvsAlbumFragment();
				avsAlbumFragment.setCid(avsList.get(index - 1).getCid());
				transaction.add(R.id.content, avsAlbumFragment, avsList.get(
						index - 1).getCid());
				// Tag:用于事后的手动查找
			} else {
				avsAlbumFragment = (AvsAlbumFragment) fragment;
				transaction.show(avsAlbumFragment);
			}
			break;
		case 2:
			Fragment fragment1 = getSupportFragmentManager().findFragmentByTag(
					avsList.get(index - 1).getCid());
			if (fragment1 == null) {
				avsAlbumFragment = new AvsAlbumFragment();
				avsAlbumFragment.setCid(avsList.get(index - 1).getCid());
				transaction.add(R.id.content, avsAlbumFragment, avsList.get(
						index - 1).getCid());
				// Tag:用于事后的手动查找
			} else {
				avsAlbumFragment = (AvsAlbumFragment) fragment1;
				transaction.show(avsAlbumFragment);
			}
			break;
		case 3:
			Fragment fragment2 = getSupportFragmentManager().findFragmentByTag(
					avsList.get(index - 1).getCid());
			if (fragment2 == null) {
				avsAlbumFragment = new AvsAlbumFragment();
				avsAlbumFragment.setCid(avsList.get(index - 1).getCid());
				transaction.add(R.id.content, avsAlbumFragment, avsList.get(
						index - 1).getCid());
				// Tag:用于事后的手动查找
			} else {
				avsAlbumFragment = (AvsAlbumFragment) fragment2;
				transaction.show(avsAlbumFragment);
			}
			break;
		case 4:
			Fragment fragment3 = getSupportFragmentManager().findFragmentByTag(
					avsList.get(index - 1).getCid());
			if (fragment3 == null) {
				avsAlbumFragment = new AvsAlbumFragment();
				avsAlbumFragment.setCid(avsList.get(index - 1).getCid());
				transaction.add(R.id.content, avsAlbumFragment, avsList.get(
						index - 1).getCid());
				// Tag:用于事后的手动查找
			} else {
				avsAlbumFragment = (AvsAlbumFragment) fragment3;
				transaction.show(avsAlbumFragment);
			}
			break;
		case 5:
			Fragment fragment4 = getSupportFragmentManager().findFragmentByTag(
					avsList.get(index - 1).getCid());
			if (fragment4 == null) {
				avsAlbumFragment = new AvsAlbumFragment();
				avsAlbumFragment.setCid(avsList.get(index - 1).getCid());
				transaction.add(R.id.content, avsAlbumFragment, avsList.get(
						index - 1).getCid());
				// Tag:用于事后的手动查找
			} else {
				avsAlbumFragment = (AvsAlbumFragment) fragment4;
				transaction.show(avsAlbumFragment);
			}
			break;
		case 6:
			Fragment fragment5 = getSupportFragmentManager().findFragmentByTag(
					avsList.get(index - 1).getCid());
			if (fragment5 == null) {
				avsAlbumFragment = new AvsAlbumFragment();
				avsAlbumFragment.setCid(avsList.get(index - 1).getCid());
				transaction.add(R.id.content, avsAlbumFragment, avsList.get(
						index - 1).getCid());
				// Tag:用于事后的手动查找
			} else {
				avsAlbumFragment = (AvsAlbumFragment) fragment5;
				transaction.show(avsAlbumFragment);
			}
			break;
		case 7:
			Fragment fragment6 = getSupportFragmentManager().findFragmentByTag(
					avsList.get(index - 1).getCid());
			if (fragment6 == null) {
				avsAlbumFragment = new AvsAlbumFragment();
				avsAlbumFragment.setCid(avsList.get(index - 1).getCid());
				transaction.add(R.id.content, avsAlbumFragment, avsList.get(
						index - 1).getCid());
				// Tag:用于事后的手动查找
			} else {
				avsAlbumFragment = (AvsAlbumFragment) fragment6;
				transaction.show(avsAlbumFragment);
			}
			break;
		}
		// Commits even after the activity state has been saved; the Android support library
		// accepts that such a change may be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Hides the local fragment and each device fragment whose cid is in avsList, so at most
		// the newly chosen fragment is visible afterwards.
		if (getSupportFragmentManager().findFragmentByTag("LocalAlbumFragment") != null) {
			transaction.hide(getSupportFragmentManager().findFragmentByTag(
					"LocalAlbumFragment"));
		}
		for (AvsBean avs : avsList) {
			if (getSupportFragmentManager().findFragmentByTag(avs.getCid()) != null) {
				transaction.hide(getSupportFragmentManager()
						.findFragmentByTag(avs.getCid()));
				// finishRefresh is called on the last shown device fragment, once for each device
				// fragment found, not on each hidden fragment.
				if (avsAlbumFragment != null) {
					avsAlbumFragment.finishRefresh();
				}
			}
		}

	}

	/**
	 * pager
	 */
	private void initViewPager() {
		// Inflates the four tab pages and wires every tab label to onClick; the page layouts must
		// contain the label ids looked up below.
		viewPager = (ViewPager) findViewById(R.id.my_album_pager);
		LayoutInflater mInflater = getLayoutInflater();
		mInflater = LayoutInflater.from(this);
		view1 = mInflater.inflate(R.layout.my_album_pager1, null);
		view2 = mInflater.inflate(R.layout.my_album_pager2, null);
		view3 = mInflater.inflate(R.layout.my_album_pager3, null);
		view4 = mInflater.inflate(R.layout.my_album_pager4, null);

		// The local album tab lives on the first page only.
		local_album_text = (TextView) view1
				.findViewById(R.id.local_album_text);
		local_album_text.setOnClickListener(this);
		avs_album_text1 = (TextView) view1.findViewById(R.id.avs_album_text1);
		avs_album_text2 = (TextView) view2.findViewById(R.id.avs_album_text2);
		avs_album_text3 = (TextView) view2.findViewById(R.id.avs_album_text3);
		avs_album_text4 = (TextView) view3.findViewById(R.id.avs_album_text4);
		avs_album_text5 = (TextView) view3.findViewById(R.id.avs_album_text5);
		avs_album_text6 = (TextView) view4.findViewById(R.id.avs_album_text6);
		avs_album_text7 = (TextView) view4.findViewById(R.id.avs_album_text7);

		avs_album_text1.setOnClickListener(this);
		avs_album_text2.setOnClickListener(this);
		avs_album_text3.setOnClickListener(this);
		avs_album_text4.setOnClickListener(this);
		avs_album_text5.setOnClickListener(this);
		avs_album_text6.setOnClickListener(this);
		avs_album_text7.setOnClickListener(this);

		// Insertion order defines label index i = device index i, which setGone, refreshTab and
		// onClick all rely on.
		textList.add(avs_album_text1);
		textList.add(avs_album_text2);
		textList.add(avs_album_text3);
		textList.add(avs_album_text4);
		textList.add(avs_album_text5);
		textList.add(avs_album_text6);
		textList.add(avs_album_text7);

		// The pager starts with all four pages; refreshPager trims them once the device count is
		// known.
		mViews = new ArrayList<View>();
		myPagerAdapter = new MyPagerAdapter();
		mViews.add(view1);
		mViews.add(view2);
		mViews.add(view3);
		mViews.add(view4);

		myPagerAdapter.setViews(mViews);
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The arrows step one page from currentIndex; onPageSelected hides the left arrow on the
		// first page and the right arrow on the last.
		if (id == R.id.top_arrow_left_layout) {
			viewPager.setCurrentItem(currentIndex - 1);
		} else if (id == R.id.top_arrow_right_layout) {
			viewPager.setCurrentItem(currentIndex + 1);
		} else if (id == R.id.local_album_text) { // tab 切换时 取消选择状态
			// Switching to the local tab first ends selection mode on the current device fragment.
			setTextColor(local_album_text);
			if (avsAlbumFragment != null) {
				avsAlbumFragment.isSelected(false);// 取消选择
			}
			setTabSelection(0);
		} else if (id == R.id.avs_album_text1) {
			// A device tab opens only when its entry is online. getCidList first marks every
			// entry offline, so tabs stay closed until a status update arrives. avsList.get(n)
			// throws if fewer devices are listed than the tab's position.
			if (avsList.get(0).getStatus() == StreamerPresenceState.ONLINE.intValue()) {
				setTextColor(avs_album_text1);
				// localAlbumFragment is non-null here because onCreate always selects tab 0 first.
				localAlbumFragment.isSelected(false);
				if (avsAlbumFragment != null) {
					avsAlbumFragment.isSelected(false);
				}
				setTabSelection(1);
			} else {
				Toast.makeText(this, R.string.avs_album_cid_offline,
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.avs_album_text2) {
			// Same pattern as tab 1, with list index 1 and tab 2.
			if (avsList.get(1).getStatus() == StreamerPresenceState.ONLINE.intValue()) {
				setTextColor(avs_album_text2);
				localAlbumFragment.isSelected(false);
				if (avsAlbumFragment != null) {
					avsAlbumFragment.isSelected(false);
				}
				setTabSelection(2);
			} else {
				Toast.makeText(this, R.string.avs_album_cid_offline,
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.avs_album_text3) {
			if (avsList.get(2).getStatus() == StreamerPresenceState.ONLINE.intValue()) {
				setTextColor(avs_album_text3);
				localAlbumFragment.isSelected(false);
				if (avsAlbumFragment != null) {
					avsAlbumFragment.isSelected(false);
				}
				setTabSelection(3);
			} else {
				Toast.makeText(this, R.string.avs_album_cid_offline,
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.avs_album_text4) {
			if (avsList.get(3).getStatus() == StreamerPresenceState.ONLINE.intValue()) {
				setTextColor(avs_album_text4);
				localAlbumFragment.isSelected(false);
				if (avsAlbumFragment != null) {
					avsAlbumFragment.isSelected(false);
				}
				setTabSelection(4);
			} else {
				Toast.makeText(this, R.string.avs_album_cid_offline,
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.avs_album_text5) {
			if (avsList.get(4).getStatus() == StreamerPresenceState.ONLINE.intValue()) {
				setTextColor(avs_album_text5);
				localAlbumFragment.isSelected(false);
				if (avsAlbumFragment != null) {
					avsAlbumFragment.isSelected(false);
				}
				setTabSelection(5);
			} else {
				Toast.makeText(this, R.string.avs_album_cid_offline,
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.avs_album_text6) {
			if (avsList.get(5).getStatus() == StreamerPresenceState.ONLINE.intValue()) {
				setTextColor(avs_album_text6);
				localAlbumFragment.isSelected(false);
				if (avsAlbumFragment != null) {
					avsAlbumFragment.isSelected(false);
				}
				setTabSelection(6);
			} else {
				Toast.makeText(this, R.string.avs_album_cid_offline,
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.avs_album_text7) {
			if (avsList.get(6).getStatus() == StreamerPresenceState.ONLINE.intValue()) {
				setTextColor(avs_album_text7);
				localAlbumFragment.isSelected(false);
				if (avsAlbumFragment != null) {
					avsAlbumFragment.isSelected(false);
				}
				setTabSelection(7);
			} else {
				Toast.makeText(this, R.string.avs_album_cid_offline,
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.opt_linlayout) {// 编辑按钮

			// Does nothing when the current fragment has no items, so selection mode cannot start
			// on an empty album.
			if (isLoacalView) {
				if (localAlbumFragment.getDataCount() < 1) {
					return;
				}
				localAlbumFragment.isSelected(!select);
			} else {
				if (avsAlbumFragment == null
						|| avsAlbumFragment.getDataCount() < 1) {
					return;
				}
				avsAlbumFragment.isSelected(!select);
			}
			// The flag flips only after the fragment has been toggled, so fragment and button stay
			// in step.
			select = !select;
			if (select) {
				delete_Btn.setVisibility(View.VISIBLE);
				delete_layout.setVisibility(View.VISIBLE);
				opt.setText("取消");
				opt.setTextColor(getResources().getColor(
						R.color.album_cancel_text_color));
			} else {
				delete_Btn.setVisibility(View.GONE);
				delete_layout.setVisibility(View.GONE);
				opt.setText("选择");
				opt.setTextColor(getResources().getColor(R.color.white));
			}

		} else if (id == R.id.back_linlayout) {
			finish();
		} else if (id == R.id.delete_Btn) {
			// Deletes the selection in the local fragment and, if one exists, the last shown
			// device fragment. Both are then taken out of selection mode and the controls reset,
			// matching a tab switch.
			localAlbumFragment.deleteSelectedFile();
			if (avsAlbumFragment != null) {
				avsAlbumFragment.deleteSelectedFile();
			}
			select = false;
			localAlbumFragment.isSelected(select);
			if (avsAlbumFragment != null) {
				avsAlbumFragment.isSelected(select);
			}
			delete_Btn.setVisibility(View.GONE);
			delete_layout.setVisibility(View.GONE);

			opt.setText("选择");
			opt.setTextColor(getResources().getColor(R.color.white));
			// 删除选中 重置选择状态
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Arrow visibility follows the position. For example, with 3 pages, position 1 shows both
		// arrows and position 2 shows only the left one.
		currentIndex = position;
		if (position == 0) {
			top_arrow_left_layout.setVisibility(View.GONE);
			top_arrow_right_layout.setVisibility(View.VISIBLE);

		} else if (position == (mViews.size() - 1)) {
			top_arrow_left_layout.setVisibility(View.VISIBLE);
			top_arrow_right_layout.setVisibility(View.GONE);
		} else {
			top_arrow_left_layout.setVisibility(View.VISIBLE);
			top_arrow_right_layout.setVisibility(View.VISIBLE);
		}
	}

	// 设置颜色
	private void setTextColor(TextView text) {
		// Compares by reference: the given label gets the pressed color and every other tab label,
		// including the local one, gets the normal color.
		if (text == local_album_text) {
			local_album_text.setTextColor(getResources().getColor(
					R.color.main_tab_text_color_press));
			for (TextView txt : textList) {
				txt.setTextColor(getResources().getColor(
						R.color.main_tab_text_color));
			}
		} else {
			local_album_text.setTextColor(getResources().getColor(
					R.color.main_tab_text_color));
			for (TextView txt : textList) {
				if (text == txt) {
					text.setTextColor(getResources().getColor(
							R.color.main_tab_text_color_press));
					continue;
				}
				txt.setTextColor(getResources().getColor(
						R.color.main_tab_text_color));
			}
		}
	}

}
