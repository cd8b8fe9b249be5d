/*
 * Shows the user's camera list and routes each tap to login, password edit or the add-camera
 * screens. Work runs through one main-thread Handler: CidListHandler, the adapter and the two
 * bind/unbind worker threads post numbered messages to it, and it refreshes views, shows toasts
 * and dialogs or forces a new login. A BroadcastReceiver registered in onActivityCreated and
 * removed in onDestroy applies connectivity, login, logout and per-camera status updates to the
 * list. The list itself is the static CidListViewAdapter.avsList, which is shared with the adapter
 * and cleared when the fragment is destroyed.
 */
package com.prisavan.viewer.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.http.SendToServerImplement;
import com.prisavan.viewer.camera.Communication.AtHomeCommunication;
import com.prisavan.viewer.camera.Communication.ConnectSdkCallback;
import com.prisavan.viewer.camera.dao.AvsInfoCache;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.data.CidListHandler;
import com.prisavan.viewer.camera.data.CidListViewAdapter;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.NetWorkUtil;
import com.prisavan.viewer.camera.utils.SHAEncrypt;
import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.galdaDor.AvsBean;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives connection progress through ConnectSdkCallback.onLoginResult and pull-to-refresh
 * gestures through onRefresh.
 */
public class CidListFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, ConnectSdkCallback,
		PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Used as the log tag in onDetach.
	 */
	public static final String TAG = "AtHomeCamera";
	/**
	 * Request code for all three add paths and the tap layout; onActivityResult treats it the same
	 * as the two edit codes.
	 */
	public static final int SERVER_ADD_ACTIVITY = 2;
	public static final int SERVER_EDIT_ACTIVITY = 3;
	public static final int SERVER_EDIT_AVS_ACTIVITY = 4;
	public static final int EDIT_ERROR = 5;
	private PullToRefreshListView mServerRefreshListView;
	private SharedPreferences userInfo;
	private CIdOperationToDb cIdOperation;
	private RelativeLayout refresh_relayout;
	private ImageView mImgAddImageView;
	private LinearLayout mNetworkInfoLinearLayout, mTapLinearLayout,
			mAddLinearLayout;
	private Animation silde_up_out, silde_up_in;
	private Context context;
	private CidListViewAdapter cidListAdapter;
	private CidListHandler cidListHandler;
	private AtHomeCommunication atHomeCommunication;
	private String sessionid;
	/**
	 * Last network type seen, compared on each connectivity broadcast to detect a switch; 0 until
	 * setShowContent reads it.
	 */
	private int netType = 0;
	private TextView mProgressbarTextView;
	private View mView;

	/**
	 * Builds the collaborators before any view exists, so later lifecycle methods can use them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		userInfo = context.getSharedPreferences("", Context.MODE_PRIVATE);
		// The session id decides whether the list syncs with the server (non-empty) or stays local
		// (empty).
		sessionid = userInfo.getString("sessionId", "");
		cIdOperation = CIdOperationToDb.getInstance(activity);
		// CidListHandler gets this fragment's handler, so its results come back as numbered
		// messages handled below.
		cidListHandler = new CidListHandler(activity, userInfo, handler);
		atHomeCommunication = AtHomeCommunication.getInstance(context);
		// Registers this fragment as the callback, so connection progress arrives in
		// onLoginResult.
		atHomeCommunication.setCallback(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(context, "Enter_CID_list_page");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.athome_camera_main_page, container,
				false);
		mServerRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.athome_server_list_view);
		mServerRefreshListView.setOnRefreshListener(this);
		mNetworkInfoLinearLayout = (LinearLayout) mView
				.findViewById(R.id.network_info);
		mServerRefreshListView.setOnItemClickListener(this);
		// Blank 25 dp footer; because it is added without data, clicks on it reach onItemClick
		// with a null item, which toggles the add panel.
		TextView textViewFooter = new TextView(context);
		AbsListView.LayoutParams lparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
				CommUtil.dip2px(context, 25));
		textViewFooter.setLayoutParams(lparams);
		mServerRefreshListView.getRefreshableView().addFooterView(
				textViewFooter);
		mImgAddImageView = (ImageView) mView.findViewById(R.id.img_add);
		mImgAddImageView.setOnClickListener(this);
		cidListAdapter = new CidListViewAdapter(this, getActivity(),
				cIdOperation, mServerRefreshListView.getRefreshableView());
		cidListAdapter.setHandler(handler);
		// The adapter keeps its own copy of the session id, so the login broadcast must update
		// both fields.
		cidListAdapter.sessionid = sessionid;
		mServerRefreshListView.setAdapter(cidListAdapter);
		mTapLinearLayout = (LinearLayout) mView
				.findViewById(R.id.tap_relaLayout);
		mTapLinearLayout.setOnClickListener(this);
		mView.findViewById(R.id.tap_icon).setOnClickListener(this);
		refresh_relayout = (RelativeLayout) mView
				.findViewById(R.id.refresh_relayout);
		mProgressbarTextView = (TextView) mView
				.findViewById(R.id.progressbar_txt);
		mAddLinearLayout = (LinearLayout) mView.findViewById(R.id.add_layout);
		mView.findViewById(R.id.add_cid_layout).setOnClickListener(this);
		mView.findViewById(R.id.add_qr_layout).setOnClickListener(this);
		mView.findViewById(R.id.add_network_layout).setOnClickListener(this);
		silde_up_in = AnimationUtils
				.loadAnimation(context, R.anim.silde_up_in);
		silde_up_out = AnimationUtils.loadAnimation(context,
				R.anim.silde_up_out);
		// Kept for the dialogs, which use it to raise the keyboard on the first empty field.
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return mView;
	}

	/**
	 * Runs after the views exist: sets the banner and pull mode from the connection state,
	 * registers the receiver, starts the sync, then loads the stored list and asks for each
	 * camera's status.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only checked when already connected; when not connected the banner stays as laid out
		// until onLoginResult changes it.
		if (AtHomeCommunication.connectStatus == LoginState.CONNECTED
				.intValue()) {
			if (CommonUtil.notEmpty(sessionid)) {
				mProgressbarTextView.setText(R.string.refreshing_label);
			} else {
				// With no session there is nothing to pull from the server, so the banner is
				// hidden and pull-to-refresh disabled.
				refresh_relayout.setVisibility(View.GONE);
				mServerRefreshListView
						.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
		setShowContent();
		initFunction();
		cidListAdapter.getCidList();
		cidListHandler.updateCidStatus(CidListViewAdapter.avsList);
	}

	/**
	 * With a session, asks CidListHandler to sync; without one it sends 7000, which the handler
	 * accepts without acting.
	 */
	private void initFunction() {
		FeedbackAgent agent = new FeedbackAgent(context);
		agent.sync();
		if (CommonUtil.notEmpty(sessionid)) {
			cidListHandler.doThing(4, true);
		} else {
			handler.sendEmptyMessage(7000);
		}
	}

	/**
	 * Registers the receiver with a priority of 1000 and warns once when the current connection is
	 * mobile data.
	 */
	private void setShowContent() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.taltavik.athome.camera.login");
		filter.addAction("com.taltavik.athome.camera.update.avsnInfo");
		filter.addAction("com.taltavik.athome.camera.cidstatus");
		filter.addAction("com.taltavik.athome.camera.infogetsuccess");
		filter.addAction("com.taltavik.athome.camera.update_alarm_status");
		filter.addAction("com.taltavik.athome.camera.logout");
		filter.setPriority(1000);
		// Paired with unregisterReceiver in onDestroy; a second onActivityCreated without
		// onDestroy would register the same receiver twice.
		context.registerReceiver(broadReceiver, filter);
		netType = NetWorkUtil.getNetType(context);
		if (netType == ConnectivityManager.TYPE_MOBILE) {
			Toast.makeText(context, R.string.net_type_prompt,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The three add entries share one rule: tryToAddCid must allow another camera, the panel is
	 * hidden, and the result comes back under SERVER_ADD_ACTIVITY.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_cid_layout:
			if (tryToAddCid()) {
				setGone();
				Intent cidIntent = new Intent(context,
						AddCameraByCIDActivity.class);
				startActivityForResult(cidIntent, SERVER_ADD_ACTIVITY);
			} else {
				Toast
						.makeText(context, R.string.warnning_can_not_add_cid,
								Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add_network_layout:
			if (tryToAddCid()) {
				setGone();
				Intent wlanIntent = new Intent(context,
						WlanAddCidActivity.class);
				startActivityForResult(wlanIntent, SERVER_ADD_ACTIVITY);
			} else {
				Toast
						.makeText(context, R.string.warnning_can_not_add_cid,
								Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add_qr_layout:
			if (tryToAddCid()) {
				setGone();
				Intent qrIntent = new Intent(context,
						CaptureActivity.class);
				startActivityForResult(qrIntent, SERVER_ADD_ACTIVITY);
			} else {
				Toast
						.makeText(context, R.string.warnning_can_not_add_cid,
								Toast.LENGTH_SHORT).show();
			}
			break;
		// Closes the add panel with the slide-out animation.
		case R.id.img_add:
			mImgAddImageView.setVisibility(View.GONE);
			mAddLinearLayout.startAnimation(silde_up_out);
			mAddLinearLayout.setVisibility(View.GONE);
			break;
		// Opens the scan screen directly, without the tryToAddCid check the add entries use.
		case R.id.tap_relaLayout:
			Intent tapIntent = new Intent(context,
					CaptureActivity.class);
			startActivityForResult(tapIntent, SERVER_ADD_ACTIVITY);
			break;
		}
	}

	/**
	 * Allows adding while the list holds at most 6 cameras: size 6 gives true, size 7 gives false.
	 * A null list also gives true.
	 */
	private boolean tryToAddCid() {
		return !(CidListViewAdapter.avsList != null && CidListViewAdapter.avsList
				.size() > 6);
	}

	/**
	 * Checks only mAddLinearLayout for null; both views are set together in onCreateView.
	 */
	void setGone() {
		if (mAddLinearLayout != null) {
			mAddLinearLayout.setVisibility(View.GONE);
			mImgAddImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaced each time a bind or unbind dialog is built; the submit listeners read their inputs
	 * from whichever view is current.
	 */
	private View mBindCidOnIllegalReportView;
	private View mUnBindCidOnIllegalReportView;
	/**
	 * Filled by the bind dialog on the UI thread and read later by the worker threads, so they
	 * must be set before a thread starts.
	 */
	private String idCard, name, phoneNumber, carNumber, eMail, account;
	private InputMethodManager imm;
	/**
	 * Set from msg.obj by handler messages 103 and 104 and sent to the server by both worker
	 * threads.
	 */
	private String cid;

	/**
	 * The builder must run before the buttons are looked up, because it inflates the view they
	 * live in.
	 */
	private void showCidBindDialog() {
		AlertDialog.Builder builder = bindIllegalReportBuilder((Activity) context);
		final AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
		Button cancelBtn = (Button) mBindCidOnIllegalReportView
				.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button submitBtn = (Button) mBindCidOnIllegalReportView
				.findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText id_card_et = (EditText) mBindCidOnIllegalReportView
						.findViewById(R.id.id_card_et);
				idCard = id_card_et.getText().toString().trim();
				EditText name_et = (EditText) mBindCidOnIllegalReportView
						.findViewById(R.id.name_et);
				name = name_et.getText().toString().trim();
				EditText phone_number_et = (EditText) mBindCidOnIllegalReportView
						.findViewById(R.id.phone_number_et);
				phoneNumber = phone_number_et.getText().toString().trim();
				EditText car_number_et = (EditText) mBindCidOnIllegalReportView
						.findViewById(R.id.car_number_et);
				carNumber = car_number_et.getText().toString().trim();
				EditText email_et = (EditText) mBindCidOnIllegalReportView
						.findViewById(R.id.email_et);
				eMail = email_et.getText().toString().trim();
				EditText account_et = (EditText) mBindCidOnIllegalReportView
						.findViewById(R.id.account_et);
				account = account_et.getText().toString().trim();
				// Fields are checked in form order. The first empty one gets focus and the
				// keyboard, and the dialog stays open until every field is filled.
				if (CommonUtil.isEmpty(idCard)) {
					id_card_et.setFocusableInTouchMode(true);
					id_card_et.requestFocus();
					imm.showSoftInput(id_card_et, 0);
				} else if (CommonUtil.isEmpty(name)) {
					name_et.setFocusableInTouchMode(true);
					name_et.requestFocus();
					imm.showSoftInput(name_et, 0);
				} else if (CommonUtil.isEmpty(phoneNumber)) {
					phone_number_et.setFocusableInTouchMode(true);
					phone_number_et.requestFocus();
					imm.showSoftInput(phone_number_et, 0);
				} else if (CommonUtil.isEmpty(carNumber)) {
					car_number_et.setFocusableInTouchMode(true);
					car_number_et.requestFocus();
					imm.showSoftInput(car_number_et, 0);
				} else if (CommonUtil.isEmpty(eMail)) {
					email_et.setFocusableInTouchMode(true);
					email_et.requestFocus();
					imm.showSoftInput(email_et, 0);
				} else if (CommonUtil.isEmpty(account)) {
					account_et.setFocusableInTouchMode(true);
					account_et.requestFocus();
					imm.showSoftInput(account_et, 0);
				} else if(!CommonUtil.isEmail(eMail)){
					Toast.makeText(context, R.string.warnning_email_address_validation,
							Toast.LENGTH_SHORT).show();
				}else {
					// The thread reads the fields just stored above; the dialog closes at once and
					// the result arrives later as message 100, 101 or 102.
					new BindCidToIllegalReportServerThread().start();
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Same pattern as the bind dialog, but it needs only the id card field.
	 */
	private void showCidUnBindDialog() {
		AlertDialog.Builder builder = unBindIllegalReportBuilder((Activity) context);
		final AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
		Button cancelBtn = (Button) mUnBindCidOnIllegalReportView
				.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button submitBtn = (Button) mUnBindCidOnIllegalReportView
				.findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText id_card_et = (EditText) mUnBindCidOnIllegalReportView
						.findViewById(R.id.id_card_et);
				idCard = id_card_et.getText().toString().trim();
				if (CommonUtil.isEmpty(idCard)) {
					id_card_et.setFocusableInTouchMode(true);
					id_card_et.requestFocus();
					imm.showSoftInput(id_card_et, 0);
				} else {
					new UnBindCidToIllegalReportServerThread().start();
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Inflates a fresh form on every call and stores it in the field, so each dialog starts empty.
	 */
	protected AlertDialog.Builder bindIllegalReportBuilder(
			Activity dialogWindows) {

		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogWindows);

		mBindCidOnIllegalReportView = inflater.inflate(
				R.layout.bind_illegal_report_people_view, null);

		return builder.setView(mBindCidOnIllegalReportView);
	}

	protected AlertDialog.Builder unBindIllegalReportBuilder(
			Activity dialogWindows) {

		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogWindows);

		mUnBindCidOnIllegalReportView = inflater.inflate(
				R.layout.unbind_illegal_report_people_view, null);

		return builder.setView(mUnBindCidOnIllegalReportView);
	}

	/**
	 * Shows the stored account name, decrypted, in a dialog the user cannot cancel; OK sends 8000,
	 * which logs the user out.
	 */
	private void ToLogin() {
		String message = String.format(getResources().getString(
				R.string.warnning_member_sessionid_invalid), CommUtil
				.blowfishDecrypt(
						userInfo.getString("useraccount",
								"")).trim());
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setCancelable(false);
		tDialog.setMessage(message);
		tDialog.setPositiveButton(R.string.ok_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(8000);
					}
				});
		tDialog.create().show();
	}

	/**
	 * Created when the fragment is constructed, so it runs on that thread's looper; worker threads
	 * and CidListHandler post to it so their results touch views only there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1000: reloads the list, hides the banner, asks for statuses if there are cameras,
			// and tells other receivers that the list changed.
			if (msg.what == 1000) {
				cidListAdapter.getCidList();
				refresh_relayout.setVisibility(View.GONE);
				if (CidListViewAdapter.avsList.size() != 0) {
					mServerRefreshListView.setVisibility(View.VISIBLE);
					cidListHandler
							.updateCidStatus(CidListViewAdapter.avsList);
				}
				Intent changedIntent = new Intent();
				changedIntent.setAction("cn.taltavik.action.cidlist_changed");
				context.sendBroadcast(changedIntent);
			} else if (msg.what == 2000) {
				ToLogin();
			} else if (msg.what == 3000) {
				mTapLinearLayout.setVisibility(View.VISIBLE);
			} else if (msg.what == 4000
					|| msg.what == 5000
					|| msg.what == 7000) {
			} else if (msg.what == 8000) {
				// Clears stored cameras and session keys but keeps useraccount, so the login
				// screen can be prefilled with the decrypted name.
				cIdOperation.deleteAllCid();
				userInfo.edit().remove("sessionId").remove("synccidts")
						.remove("hasUserAccount").commit();
				Intent intent = new Intent();
				intent.setClass(context, UserAccountLoginActivity.class);
				intent.putExtra("username", CommUtil.blowfishDecrypt(userInfo
						.getString("useraccount", "")));
				startActivity(intent);
				getActivity().finish();
			} else if (msg.what == 0 || msg.what == 1) {
				userInfo.edit().putString("synccidts", "").commit();
				cIdOperation.deleteAllCid();
				cidListHandler.doThing(4,
						true);
			}else if(msg.what == 100){
				Toast.makeText(context, context.getString(R.string.cid_cell_bind_success), Toast.LENGTH_LONG).show();
			}else if(msg.what == 101){
				Toast.makeText(context, context.getString(R.string.cid_cell_bind_fail_for_already_bind), Toast.LENGTH_LONG).show();
			}else if(msg.what == 102){
				Toast.makeText(context, context.getString(R.string.cid_cell_bind_fail_for_database_error), Toast.LENGTH_LONG).show();
			}else if(msg.what == 103){
				cid = (String)msg.obj;
				showCidBindDialog();
			}else if(msg.what == 104){
				cid = (String)msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.title_tip_on_bind)
						.setMessage(R.string.cid_cell_bind_on_current_user)
						.setNeutralButton(R.string.cancle_lable,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										dialoginterface.dismiss();
									}
								}).setPositiveButton(R.string.cid_cell_unbind_label,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialoginterface,
											int i) {
										showCidUnBindDialog();
									}

								}).show();
			}else if(msg.what == 105){
				Toast.makeText(context, context.getString(R.string.cid_cell_bind_on_other_user), Toast.LENGTH_LONG).show();
			}else if(msg.what == 109){
				Toast.makeText(context, context.getString(R.string.cid_cell_unbind_success), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * A null item toggles the add panel. Otherwise, with no network a toast is shown; an online
	 * camera opens CameraLoginActivity; a password error opens the edit screen; any other status
	 * shows an offline toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// netWorkIsAvailable returns an int, turned into a string here, so "0" means no connected
		// network.
		String NetWorkType = NetWorkUtil.netWorkIsAvailable(context) + "";
		AvsBean avsBean = (AvsBean) parent.getAdapter().getItem(position);
		if (avsBean == null) {
			if (mAddLinearLayout.getVisibility() == View.GONE) {
				mAddLinearLayout.startAnimation(silde_up_in);
				mAddLinearLayout.setVisibility(View.VISIBLE);
				mImgAddImageView.setVisibility(View.VISIBLE);
			} else {
				mAddLinearLayout.startAnimation(silde_up_out);
				setGone();
			}

		} else {
			int status = avsBean.getStatus();
			if (NetWorkType.equals("0")) {
				Toast.makeText(context, R.string.warnning_no_internet_connection,
						Toast.LENGTH_SHORT).show();
			} else if (CidListViewAdapter.CID_STATUS_ONLINE == status) {
				Bundle loginBundle = new Bundle();
				loginBundle.putString("serv_cid", avsBean.getCid());
				loginBundle.putString("servname", avsBean
						.getDeviceName());
				loginBundle.putString("username", avsBean.getCuser());
				loginBundle.putString("password", avsBean
						.getCpasswd());
				Intent intent = new Intent(context, CameraLoginActivity.class);
				intent.putExtras(loginBundle);
				startActivity(intent);
				// Opening a camera clears its pending push entry, so it is no longer flagged in
				// Constants.pushList.
				if (getPushStatus(avsBean.getCid())) {
					Constants.pushList.remove(avsBean.getCid());
				}
			} else if (CidListViewAdapter.CID_STATUS_PWDERROR == status) {
				startActivityForResult(
						new Intent(context, EditCameraByCIDActivity.class)
								.putExtra("avsbean", avsBean),
						SERVER_EDIT_ACTIVITY);
			} else {
				Toast.makeText(context, R.string.warnning_streamer_offline,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends the bind form to the server off the UI thread and maps the JSON "result" to a handler
	 * message: "2" to 100, "1" to 102, "0" to 101.
	 */
	public class BindCidToIllegalReportServerThread extends Thread {

		@Override
		public void run() {

			String struid;
			// The stored uid is decrypted, then passed through SHAEncrypt.bin2hex before it is
			// sent.
			struid = CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));
			struid = SHAEncrypt.bin2hex(struid);

			String jsonStr = SendToServerImplement.getImplementInstance()
					.bindCidForIllegalReport(cid, struid, idCard, name, phoneNumber, carNumber, eMail, account);
			try {
				// A null reply or a missing "result" key posts nothing; a missing key throws
				// JSONException, which is only printed.
				if (jsonStr != null) {
					JSONObject json = new JSONObject(jsonStr);

					Message message = new Message();
					if ("2".equals(json.getString("result"))) {
						message.what = 100;
					} else if ("1".equals(json.getString("result"))) {
						message.what = 102;
					} else if ("0".equals(json.getString("result"))) {
						message.what = 101;
					}
					// A new Message has what 0, so an unknown result leaves it at 0 and nothing is
					// sent; posting it would trigger the handler's resync branch for code 0.
					if (message.what != 0) {
						handler.sendMessage(message);
					}
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * Same flow as the bind thread, with only the id card: "0" to 106, "1" to 107, "3" to 108, "4"
	 * to 109.
	 */
	public class UnBindCidToIllegalReportServerThread extends Thread {

		@Override
		public void run() {
			String struid;
			struid = CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));
			struid = SHAEncrypt.bin2hex(struid);

			String jsonStr = SendToServerImplement.getImplementInstance()
					.unBindCidForIllegalReport(cid, struid, idCard);
			try {
				if (jsonStr != null) {
					JSONObject json = new JSONObject(jsonStr);
					Message message = new Message();
					if ("0".equals(json.getString("result"))) {
						message.what = 106;
					} else if ("1".equals(json.getString("result"))) {
						message.what = 107;
					} else if ("3".equals(json.getString("result"))) {
						message.what = 108;
					} else if ("4".equals(json.getString("result"))) {
						message.what = 109;
					}
					if (message.what != 0) {
						handler.sendMessage(message);
					}
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.e(TAG, "onDetach");
		super.onDetach();
	}

	/**
	 * Unregisters the receiver added in setShowContent and empties the shared static list, so a
	 * new fragment starts with an empty list until getCidList fills it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(broadReceiver);
		CidListViewAdapter.avsList.clear();

		super.onDestroy();
	}

	protected ProgressDialog dialog = null;
	boolean hasAccount = false;

	/**
	 * Starts at -1, so until the first connectivity broadcast onLoginResult and onRefresh treat
	 * the network as present.
	 */
	int connectedNetworks = -1;
	/**
	 * 1 while a network-change dialog is showing, so repeated broadcasts do not stack dialogs; OK
	 * sets it back to 0.
	 */
	int connectFlag = 0;
	/**
	 * Runs on the main thread and touches the list views directly, so every branch assumes
	 * onCreateView has already run.
	 */
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectedNetworks = NetWorkUtil.netWorkIsAvailable(context);
				// No connected network: shows the offline bar, hides the progress banner and
				// updates the adapter's statuses.
				if (connectedNetworks == 0) {
					mNetworkInfoLinearLayout.setVisibility(View.VISIBLE);
					refresh_relayout.setVisibility(View.GONE);
					netType = NetWorkUtil.getNetType(context);
					cidListAdapter.setStatus();
				} else {
					mNetworkInfoLinearLayout.setVisibility(View.GONE);
					int currentNetType = NetWorkUtil.getNetType(context);
					// Only a real change of type, for example mobile to wifi, raises the dialog;
					// reconnecting on the same type does not.
					if (currentNetType != netType) {
						netType = currentNetType;
						if (currentNetType == ConnectivityManager.TYPE_WIFI
								|| currentNetType == ConnectivityManager.TYPE_MOBILE) {
							if (connectFlag == 0) {
								connectFlag = 1;
								final AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setTitle(R.string.alert_title);
								builder.setMessage(R.string.network_change);
								builder.setCancelable(false);
								builder.setPositiveButton(R.string.ok_btn,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												builder.create().dismiss();
												connectFlag = 0;
											}
										});
								builder.show();
							}
						}
					}
				}
			} else if (action.equals("com.taltavik.athome.camera.login")) {
				// After login: reloads the session, turns pull-to-refresh back on, clears the sync
				// timestamp and stored cameras, then runs a full sync.
				sessionid = userInfo.getString("sessionId",
						"");
				cidListAdapter.sessionid = sessionid;
				mServerRefreshListView
						.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				userInfo.edit().putString("synccidts", "").commit();
				cIdOperation.deleteAllCid();
				cidListHandler.doThing(
						4, true);
			} else if (action.equals("com.taltavik.athome.camera.update.avsnInfo")) {
				try {
					String cid = intent.getStringExtra("cid");
					boolean setName = intent.getBooleanExtra("setName", false);
					// Row views are found by tag ("name", "alarm" or "txt" plus the cid), so they
					// are found only for rows currently in the list view.
					TextView tv = (TextView) mServerRefreshListView
							.findViewWithTag("name" + cid);
					ToggleButton toggleButton = (ToggleButton) mServerRefreshListView
							.findViewWithTag("alarm" + cid);
					TextView textView = (TextView) mServerRefreshListView
							.findViewWithTag("txt" + cid);
					// When the row is on screen the name is written to the database, the adapter
					// and the view, and the alarm toggle is refreshed. Otherwise only the adapter
					// is updated, and only when setName is true.
					if (tv != null) {
						String name = AvsInfoCache.getInstance().getAvsInfo(
								cid).getBasicInfo().getDeviceName();
						cIdOperation.editServnameByCid(cid, name);
						cidListAdapter.setAvsInfo(cid, name,
								0);
						if (CommonUtil.notEmpty(name)) {
							tv.setText(name);
						}
						// A detect-set flag of 0 shows the text label in place of the toggle.
						// Otherwise the toggle shows, checked only when the detect flag is 1.
						if (NativeConfig.getInstance()
								.getStreamerDetectSetFlag(
										Long.valueOf(cid).longValue()) == 0) {
							if (toggleButton != null) {
								textView.setVisibility(View.VISIBLE);
								toggleButton.setVisibility(View.GONE);
							}
						} else {
							if (toggleButton != null) {
								toggleButton.setVisibility(View.VISIBLE);
								textView.setVisibility(View.GONE);
								if (NativeConfig
										.getInstance()
										.getStreamerDetectFlag(
												Long.valueOf(cid).longValue()) == 1) {
									toggleButton.setChecked(true);
								} else {
									toggleButton.setChecked(false);
								}
							}
						}
					} else {
						if (setName) {
							String deviceName = AvsInfoCache.getInstance()
									.getAvsInfo(cid).getBasicInfo()
									.getDeviceName();
							cidListAdapter
									.setAvsInfo(
											cid,
											deviceName,
											0);
							cidListAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
				}
			} else if (action.equals("com.taltavik.athome.camera.cidstatus")) {
				// A status update also ends a pull-to-refresh in progress.
				cidListAdapter.setStatus(intent.getStringExtra("cid"),
						intent.getIntExtra("status", 0));
				mServerRefreshListView.onRefreshComplete();
			} else if (action.equals("com.taltavik.athome.camera.infogetsuccess")) {
				cidListAdapter.setAvsInfo(intent.getStringExtra("cid"),
						intent.getStringExtra("deviceName"),
						intent.getIntExtra("streamerType", 0));
			} else if (action.equals("com.taltavik.athome.camera.update_alarm_status")) {
				// Same toggle rule as the avsnInfo branch. The cid must parse as a long, and the
				// text view is assumed to exist whenever the toggle does.
				String cid = intent.getStringExtra("cid");
				ToggleButton toggleButton = (ToggleButton) mServerRefreshListView
						.findViewWithTag("alarm" + cid);
				TextView textView = (TextView) mServerRefreshListView
						.findViewWithTag("txt" + cid);
				if (toggleButton != null) {
					if (NativeConfig.getInstance().getStreamerDetectSetFlag(
							Long.valueOf(cid).longValue()) == 0) {
						textView.setVisibility(View.VISIBLE);
						toggleButton.setVisibility(View.GONE);
					} else {
						toggleButton.setVisibility(View.VISIBLE);
						textView.setVisibility(View.GONE);
						if (NativeConfig.getInstance().getStreamerDetectFlag(
								Long.valueOf(cid).longValue()) == 1) {
							toggleButton.setChecked(true);
						} else {
							toggleButton.setChecked(false);
						}
					}

				}
			} else if (action.equals("com.taltavik.athome.camera.logout")) {
				// On logout: turns off pull-to-refresh, rereads the session id, deletes stored
				// cameras and reloads the list from the emptied store.
				mServerRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				sessionid = userInfo.getString("sessionId",
						"");
				cIdOperation.deleteAllCid();
				cidListAdapter.getCidList();
				cidListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Linear scan of Constants.pushList by string equality; an empty list returns false.
	 */
	public boolean getPushStatus(String cid) {
		if (Constants.pushList.size() > 0) {
			for (int i = 0; i < Constants.pushList.size(); i++) {
				if (cid.equals(Constants.pushList.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Every known request code, including 10, reloads the list on RESULT_OK and broadcasts the
	 * change; other results do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case SERVER_ADD_ACTIVITY:
			if (resultCode == Activity.RESULT_OK) {
				cidListAdapter.updateCidList();
				Intent changedIntent = new Intent();
				changedIntent.setAction("cn.taltavik.action.cidlist_changed");
				context.sendBroadcast(changedIntent);
			}
			break;
		case SERVER_EDIT_ACTIVITY:
			if (resultCode == Activity.RESULT_OK) {
				cidListAdapter.updateCidList();
				Intent changedIntent = new Intent();
				changedIntent.setAction("cn.taltavik.action.cidlist_changed");
				context.sendBroadcast(changedIntent);
			}
			break;
		case SERVER_EDIT_AVS_ACTIVITY:
			if (resultCode == Activity.RESULT_OK) {
				cidListAdapter.updateCidList();
				Intent changedIntent = new Intent();
				changedIntent.setAction("cn.taltavik.action.cidlist_changed");
				context.sendBroadcast(changedIntent);
			}
			break;
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				cidListAdapter.updateCidList();
				Intent changedIntent = new Intent();
				changedIntent.setAction("cn.taltavik.action.cidlist_changed");
				context.sendBroadcast(changedIntent);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Constants.connectCid = "1000";
		WindowManager.LayoutParams attr = getActivity().getWindow()
				.getAttributes();
		// Clears the fullscreen and no-limits flags, which another screen may have set, so this
		// list is laid out normally again.
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().setAttributes(attr);
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Hides the banner once connected. Otherwise it shows "connecting" unless the last
	 * connectivity broadcast found no network.
	 */
	@Override
	public void onLoginResult(LoginState loginState, int progressRate,
			LoginError errorCode) {
		if (loginState == LoginState.CONNECTED) {
			refresh_relayout.setVisibility(View.GONE);
		} else if (connectedNetworks != 0) {
			refresh_relayout.setVisibility(View.VISIBLE);
			mProgressbarTextView.setText(R.string.connecting_label);
		}
	}

	/**
	 * Offline, it stops the spinner after 1 s. Online, it syncs after 2 s, and the spinner then
	 * stops on the next cidstatus broadcast.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (connectedNetworks == 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mServerRefreshListView.onRefreshComplete();
				}
			}, 1000);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					cidListHandler
							.doThing(
									4,
									false);
					atHomeCommunication.setLocalIp();
				}
			}, 2000);
		}
	}
}
