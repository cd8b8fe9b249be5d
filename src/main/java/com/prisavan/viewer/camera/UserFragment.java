/*
 * Builds the account tab of the camera viewer: a header showing login state, nickname and avatar,
 * and a column of menu entries that each open another screen or an outside app. Stored preferences
 * drive the state. onAttach caches the session id, onActivityCreated picks the logged-in or
 * logged-out layout from it and registers a receiver for login and logout broadcasts, and onResume
 * reloads the nickname and avatar file. The receiver updates the same views in place, onDestroy
 * unregisters it, and every click goes through one onClick that dispatches on view id.
 */
package com.prisavan.viewer.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.ConfigSetting;
import com.prisavan.viewer.camera.utils.FileUtil;
import com.prisavan.viewer.camera.utils.ImageLoader;
import com.prisavan.viewer.camera.utils.SHAEncrypt;
import com.prisavan.viewer.camera.utils.SettingsMenuConfigUtil;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.util.Locale;

public class UserFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private TextView version;
	private TextView username;
	private RelativeLayout my_shared;
	private RelativeLayout my_collection;
	private RelativeLayout common_settings, my_album, store_layout,
			cloud_service, my_report, help_layout, rating_layout,
			feedback_layout;
	private ImageView user_img;

	private SharedPreferences userInfo;

	private LinearLayout not_login_layout;
	private Context context;

	/**
	 * Cached session id; a non-empty value counts as logged in. It is re-read from preferences on
	 * header clicks and on each login or logout broadcast.
	 */
	private String sessionid;
	private RelativeLayout top_layout;

	// 屏幕旋转，Fragment销毁后，FragmentManager保存Fragment时，不能保存的实例包括：1.正在后台运行的线程；2.Listener；3.BroadcastReceiver.这些需要在页面重建后重新绑定

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.context = activity;
		// The attaching activity is kept as context so later callbacks use it instead of
		// getActivity(); preferences and the session id are read here, before any view exists.
		userInfo = context.getSharedPreferences("", Context.MODE_PRIVATE);
		sessionid = userInfo.getString("sessionId", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.user, container, false);
		not_login_layout = (LinearLayout) view
				.findViewById(R.id.not_login_layout);
		not_login_layout.setOnClickListener(this);

		username = (TextView) view.findViewById(R.id.username);

		version = (TextView) view.findViewById(R.id.version);

		view.findViewById(R.id.my_album).setOnClickListener(this);

		view.findViewById(R.id.store_layout).setOnClickListener(this);
		view.findViewById(R.id.illegal_report_layout).setOnClickListener(this);

		view.findViewById(R.id.cloud_service).setOnClickListener(this);

		view.findViewById(R.id.feedback_layout).setOnClickListener(this);
		view.findViewById(R.id.rating_layout).setOnClickListener(this);
		view.findViewById(R.id.help_layout).setOnClickListener(this);

		my_shared = (RelativeLayout) view.findViewById(R.id.my_shared);
		my_collection = (RelativeLayout) view.findViewById(R.id.my_collection);
		common_settings = (RelativeLayout) view
				.findViewById(R.id.common_settings);

		my_shared.setOnClickListener(this);
		my_collection.setOnClickListener(this);
		common_settings.setOnClickListener(this);

		// These repeat lookups already done above for click wiring; the typed references are kept
		// because checkMenuItemVisiable and the login-state code change their visibility later.
		my_album = (RelativeLayout) view.findViewById(R.id.my_album);
		store_layout = (RelativeLayout) view.findViewById(R.id.store_layout);
		cloud_service = (RelativeLayout) view.findViewById(R.id.cloud_service);
		my_report = (RelativeLayout) view
				.findViewById(R.id.illegal_report_layout);
		help_layout = (RelativeLayout) view.findViewById(R.id.help_layout);
		rating_layout = (RelativeLayout) view.findViewById(R.id.rating_layout);
		feedback_layout = (RelativeLayout) view
				.findViewById(R.id.feedback_layout);

		top_layout = (RelativeLayout) view.findViewById(R.id.top_layout);
		top_layout.setOnClickListener(this);

		user_img = (ImageView) view.findViewById(R.id.user_img);

		// 平板适配
		if (CommUtil.isTablet(context))
		{
			// On tablets the header is made 250dp tall and the avatar pushed 80dp down, both
			// converted to pixels for the screen density; phones keep the layout's own sizes.
			ViewGroup.MarginLayoutParams top_layout_params = (ViewGroup.MarginLayoutParams) top_layout
					.getLayoutParams();
			top_layout_params.height = CommUtil.dip2px(context, 250);
			top_layout.setLayoutParams(top_layout_params);

			ViewGroup.MarginLayoutParams user_img_params = (ViewGroup.MarginLayoutParams) user_img
					.getLayoutParams();
			user_img_params.topMargin = CommUtil.dip2px(context, 80);
			user_img.setLayoutParams(user_img_params);
		}

		return view;
	}

	/**
	 * Hands each of the seven optional menu entries to SettingsMenuConfigUtil together with its
	 * own boolean resource, so each entry is paired with a flag defined in resources.
	 */
	private void checkMenuItemVisiable(){
		SettingsMenuConfigUtil.CheckMenuItemStatus(my_album,getActivity(), R.bool.my_album_visibility);
		SettingsMenuConfigUtil.CheckMenuItemStatus(store_layout,getActivity(), R.bool.store_layout_visibility);
		SettingsMenuConfigUtil.CheckMenuItemStatus(my_report,getActivity(), R.bool.my_report_visibility);
		SettingsMenuConfigUtil.CheckMenuItemStatus(cloud_service,getActivity(), R.bool.cloud_service_visibility);
		SettingsMenuConfigUtil.CheckMenuItemStatus(help_layout,getActivity(), R.bool.help_layout_visibility);
		SettingsMenuConfigUtil.CheckMenuItemStatus(rating_layout,getActivity(), R.bool.rating_layout_visibility);
		SettingsMenuConfigUtil.CheckMenuItemStatus(feedback_layout,getActivity(), R.bool.feedback_layout_visibility);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// 检测是否登录
		if (CommonUtil.notEmpty(sessionid))
		{
			// Logged in: the login prompt is hidden and the stored nickname shown. In both
			// branches the shared, collection and common-settings entries end up hidden.
			not_login_layout.setVisibility(View.GONE);
			username.setText(userInfo.getString("nickName", ""));
			my_shared.setVisibility(View.GONE);
			my_collection.setVisibility(View.GONE);
			common_settings.setVisibility(View.GONE);
		}
		else
		{
			not_login_layout.setVisibility(View.VISIBLE);
			username.setVisibility(View.GONE);
			my_shared.setVisibility(View.GONE);
			my_collection.setVisibility(View.GONE);
			common_settings.setVisibility(View.GONE);
		}
		// Fills the version format string with the version name that CommUtil reports for this
		// context.
		version.setText(String.format(
				getString(R.string.about_controller_version_num),
				CommUtil.getVersionName(context)));
		// 广播注册
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.taltavik.athome.camera.login");
		filter.addAction("com.taltavik.athome.camera.logout");
		// Priority only affects the order among receivers of ordered broadcasts; a normal
		// broadcast reaches every registered receiver anyway.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		// Registered on the activity context; onDestroy unregisters it on the same context, so
		// this must have run before the fragment is destroyed.
		context.registerReceiver(broadReceiver, filter);
		//处理主界面隐藏
		checkMenuItemVisiable();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every return to this screen, so a nickname or avatar changed in another activity
		// shows without waiting for a broadcast.
		username.setText(userInfo.getString("nickName", ""));
		updateUserPhoto();
	}

	// 更新头像
	private void updateUserPhoto()
	{
		// The avatar path comes from the stored uid: it is decrypted, passed through
		// SHAEncrypt.bin2hex, and used as the file name with a .png suffix inside the directory
		// FileUtil.createFile returns for ConfigSetting.local_png_url.
		String uid = CommUtil
				.blowfishDecrypt(userInfo.getString("uid", ""));
		File userPhotoFile = new File(FileUtil
				.createFile(ConfigSetting.local_png_url)
				+ "/"
				+ SHAEncrypt.bin2hex(uid) + ".png");
		// Without the file the image view keeps whatever it already shows; only logoutToRefreshUI
		// puts the default picture back.
		if (userPhotoFile.exists())
		{
			ImageLoader.getInstance(getActivity()).loadImageFromPngToImageView(
					user_img, userPhotoFile);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		context.unregisterReceiver(broadReceiver);
	}

	// Click
	@Override
	public void onClick(View v)
	{
		// Dispatches on view id; ids not listed, such as the login prompt and the shared and
		// collection entries, do nothing.
		int id = v.getId();
		if (id == R.id.my_album)
		{
			startActivity(new Intent(getActivity(), MyAlbumActivity.class));
		}
		else if (id == R.id.store_layout)
		{
			startActivity(new Intent(getActivity(), MallActivity.class));
		}
		else if (id == R.id.illegal_report_layout)
		{
			startActivity(new Intent(getActivity(), IllegalReportActivity.class));
		}
		else if (id == R.id.feedback_layout)
		{
			// 反馈
			if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage()))
			{
				// When the default locale's language is Chinese the feedback library's own screen
				// opens; every other locale gets a plain-text email instead.
				FeedbackAgent agent = new FeedbackAgent(context);
				agent.startFeedbackActivity();
			}
			else
			{
				// The email body carries device model, Android release and app version joined by
				// slashes, so support can see the device setup without asking.
				Intent intent = new Intent(Intent.ACTION_SEND);
				// 调用系统发邮件
				intent.putExtra(
						android.content.Intent.EXTRA_EMAIL,
						new String[] {"support@mail.example"});// 对方邮箱
				intent.putExtra(Intent.EXTRA_SUBJECT, ""); // 主题
				intent.putExtra(
						Intent.EXTRA_TEXT,
						Build.MODEL + "/" + Build.VERSION.RELEASE + "/"
								+ CommUtil.getVersionName(context));
				intent.setType("text/plain");
				startActivity(intent);
			}
		}
		else if (id == R.id.rating_layout)
		{
			// 跳转到应用市场
			try
			{
				// Opening the market link throws when no installed app handles the URI; the catch
				// turns that into a short toast instead of a crash.
				startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigSetting.market_url)));
			}
			catch (Exception e)
			{
				Toast.makeText(context, R.string.noappstore, Toast.LENGTH_SHORT)
						.show();
			}
		}
		else if (id == R.id.help_layout)
		{
			startActivity(new Intent(context, NoviceGuideActivity.class));
		}
		else if (id == R.id.common_settings)
		{
			// 常用设置
			startActivity(new Intent(context, UserCommonSettingsActivity.class));
		}
		else if (id == R.id.top_layout)
		{
			// The session id is re-read because a login or logout may have happened since it was
			// cached. Non-empty opens the profile; empty opens login for a result with request
			// code 6000.
			sessionid = userInfo.getString("sessionId", "");
			if (CommonUtil.notEmpty(sessionid))
			{
				startActivity(new Intent(context, UserInformationActivity.class));
			}
			else
			{
				startActivityForResult(new Intent(context,
						UserAccountLoginActivity.class),
						6000);
			}
		}
		else if (id == R.id.cloud_service)
		{
			// 云服务
			startActivity(new Intent(context, CloudServiceActivity.class));
		}
	}

	// 广播接收者
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the two registered actions are acted on; each refresh reads the session id and
			// nickname from preferences at the moment the broadcast arrives.
			if (intent.getAction().equals("com.taltavik.athome.camera.login"))
			{
				loginToRefreshUI();
			}
			else if (intent.getAction().equals(
					"com.taltavik.athome.camera.logout"))
			{
				logoutToRefreshUI();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	// 显示用户已登录后的界面
	private void loginToRefreshUI()
	{
		// Unlike onActivityCreated, this also makes the name view visible again, because a logout
		// earlier in this fragment's life hides it.
		sessionid = userInfo.getString("sessionId", "");
		not_login_layout.setVisibility(View.GONE);
		username.setVisibility(View.VISIBLE);
		username.setText(userInfo.getString("nickName", ""));
		common_settings.setVisibility(View.GONE);
	}

	// 显示用户退出登录界面
	private void logoutToRefreshUI()
	{
		sessionid = userInfo.getString("sessionId", "");
		not_login_layout.setVisibility(View.VISIBLE);
		username.setVisibility(View.GONE);
		my_shared.setVisibility(View.GONE);
		my_collection.setVisibility(View.GONE);
		common_settings.setVisibility(View.GONE);
		// The avatar goes back to the default drawable here because updateUserPhoto never clears
		// it when no photo file exists.
		user_img.setImageResource(R.drawable.list_head_bg);
	}

    String param;
    int request;
}
