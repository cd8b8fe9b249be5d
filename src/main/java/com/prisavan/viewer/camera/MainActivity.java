/*
 * Hosts the app's three bottom tabs (find, camera list, user) in one content container and asks
 * for confirmation before quitting on the back key. A tab click maps to a page index.
 * setTabSelection then hides the shown fragments, adds or re-shows the chosen one by tag, recolors
 * the tab icons and commits. Fragments are looked up by tag rather than kept only in fields, so
 * instances the system restored after recreation are reused instead of being added twice. The
 * database helper obtained in onCreate is closed in onDestroy.
 */
package com.prisavan.viewer.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.viewer.camera.Communication.AtHomeCommunication;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.ConfigSetting;
import com.prisavan.viewer.camera.utils.Constants;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private TextView mCidListTextView, mUserTextView, mFindTextView;
	private ImageView mCidListImageView, mUserImageView, mFindImageView;

	private CIdOperationToDb cidOperation;
	private MainApplication application;

	private UserFragment myAccountFragment;
	private CidListFragment cidFragment;
	private FindFragment findFragment;
	/**
	 * Last chosen tab: 0 find, 1 camera list, 2 user. A click on any other view keeps the current
	 * value and selects that tab again.
	 */
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Keeps the screen on while this activity is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		// Config is reloaded from the configInfo preferences when the activity is being restored
		// or when ConfigSetting holds an empty market URL.
		if (savedInstanceState != null || CommonUtil.isEmpty(ConfigSetting.market_url)) {
			CommUtil.getConfig(getSharedPreferences("configInfo", Context.MODE_PRIVATE));
		}
		// Constants.setToken is set to true on every creation, before the first tab is shown.
		Constants.setToken = true;
		application = (MainApplication) getApplication();
		cidOperation = CIdOperationToDb.getInstance(this);
		initView();

		// Starts on the find tab.
		setTabSelection(0);

	}

	private void initView() {

		mCidListTextView = (TextView) findViewById(R.id.cidList_txt);
		mCidListImageView = (ImageView) findViewById(R.id.cidList_img);
		findViewById(R.id.cidList_layout).setOnClickListener(this);

		mUserTextView = (TextView) findViewById(R.id.user_txt);
		mUserImageView = (ImageView) findViewById(R.id.user_img);
		findViewById(R.id.user_layout).setOnClickListener(this);

		mFindTextView = (TextView) findViewById(R.id.find_txt);
		mFindImageView = (ImageView) findViewById(R.id.find_img);
		findViewById(R.id.find_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.find_layout) {
			currentPage = 0;
		}
		else if (id == R.id.cidList_layout) {
			currentPage = 1;
		}
		else if (id == R.id.user_layout) {
			currentPage = 2;
		}
		setTabSelection(currentPage);
	}

	/**
	 * Highlights the tab at index with the pressed color and focus icon and resets the other two;
	 * any index other than 0 or 1 highlights the user tab.
	 */
	private void changeImageView(int index) {
		if (index == 0) {
			mFindTextView.setTextColor(getResources().getColor(R.color.main_tab_text_color_press));
			mFindImageView.setImageResource(R.drawable.tab_find_focus);

			mCidListTextView.setTextColor(getResources().getColor(R.color.white));
			mCidListImageView.setImageResource(R.drawable.tab_camera);

			mUserTextView.setTextColor(getResources().getColor(R.color.white));
			mUserImageView.setImageResource(R.drawable.tab_my);
		}
		else if (index == 1) {
			mFindTextView.setTextColor(getResources().getColor(R.color.white));
			mFindImageView.setImageResource(R.drawable.tab_find);

			mCidListTextView.setTextColor(getResources().getColor(R.color.main_tab_text_color_press));
			mCidListImageView.setImageResource(R.drawable.tab_camera_focus);

			mUserTextView.setTextColor(getResources().getColor(R.color.white));
			mUserImageView.setImageResource(R.drawable.tab_my);
		}
		else {
			mFindTextView.setTextColor(getResources().getColor(R.color.white));
			mFindImageView.setImageResource(R.drawable.tab_find);

			mCidListTextView.setTextColor(getResources().getColor(R.color.white));
			mCidListImageView.setImageResource(R.drawable.tab_camera);

			mUserTextView.setTextColor(getResources().getColor(R.color.main_tab_text_color_press));
			mUserImageView.setImageResource(R.drawable.tab_my_focus);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Closes the database helper before the activity is torn down.
		cidOperation.closeDb();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * hideFragments hides only the camera list and user fragments; the find fragment is shown or
	 * hidden through its own showFragment and hideFragment calls.
	 */
	public void setTabSelection(int index) {

		// 开启一个Fragment事务
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		hideFragments(transaction);
		switch (index) {
		case 0x00:
			Fragment findList = getSupportFragmentManager().findFragmentByTag("findFragment");
			if (findList == null) {
				findFragment = new FindFragment();
				transaction.add(R.id.content, findFragment, "findFragment");
			}
			else {
				findFragment = (FindFragment) findList;
				transaction.show(findFragment);
			}
			// findFragment is assigned on both branches above, so this call always runs for tab 0.
			if (findFragment != null) {
				findFragment.showFragment();
			}
			break;
		case 0x01:
			Fragment cidList = getSupportFragmentManager().findFragmentByTag("cidListFragment");
			if (cidList == null) {
				cidFragment = new CidListFragment();
				transaction.add(R.id.content, cidFragment, "cidListFragment");
			}
			else {
				cidFragment = (CidListFragment) cidList;
				transaction.show(cidFragment);
				cidFragment.setGone();
			}
			// Leaving the find tab tells that fragment to hide itself, since hideFragments does
			// not hide it.
			if (findFragment != null) {
				findFragment.hideFragment();
			}
			break;
		case 0x02:
			Fragment aboutmenu = getSupportFragmentManager().findFragmentByTag("aboutFragment");
			if (aboutmenu == null) {
				myAccountFragment = new UserFragment();
				transaction.add(R.id.content, myAccountFragment, "aboutFragment");
			}
			else {
				myAccountFragment = (UserFragment) aboutmenu;
				transaction.show(myAccountFragment);
			}
			if (findFragment != null) {
				findFragment.hideFragment();
			}
			break;
		default:
			break;
		}
		changeImageView(index);
		// commitAllowingStateLoss lets a tab switch commit even after the activity state is saved;
		// that change is then lost if the state is restored.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (getSupportFragmentManager().findFragmentByTag("aboutFragment") != null) {
			transaction.hide(getSupportFragmentManager().findFragmentByTag("aboutFragment"));
		}
		if (getSupportFragmentManager().findFragmentByTag("cidListFragment") != null) {
			transaction.hide(getSupportFragmentManager().findFragmentByTag("cidListFragment"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed (true is returned) and replaced by a confirm dialog, so it never
		// finishes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String warning = getResources().getString(R.string.alert_title);
			String prompt = getResources().getString(R.string.quite_app);

			builder.setTitle(warning);
			builder.setMessage(prompt);
			// Add the buttons
			builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User clicked Cancel button
					builder.create().dismiss();
				}
			});
			builder.setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User clicked OK button
					builder.create().dismiss();
					// Quitting finishes this activity and each one registered with the
					// application, destroys the communication singleton, then kills the process.
					MainActivity.this.finish();
					application.exit();
					AtHomeCommunication.getInstance(MainActivity.this).destory();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			builder.show();
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
