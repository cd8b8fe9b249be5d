/*
 * Backs a ListView of saved camera devices with one row per AvsBean in the shared static avsList,
 * plus a trailing "add recorder" row. getCidList reloads the list from the database helper, sorts
 * it with CommonUtil.compareCid and redraws. setStatus and setAvsInfo patch single entries as
 * presence or device info arrives, and status changes are batched by delayedNotify on the handler
 * given to setHandler. Each row can expand an action panel, and DisplayListener keeps at most one
 * open by tracking the open row's cid in tag. Panel clicks go to EditCidServerListener, which
 * opens the edit, settings or integral screens, or starts a bind query thread that reports back
 * through the same handler.
 */
package com.prisavan.viewer.camera.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.http.SendToServerImplement;
import com.prisavan.viewer.camera.CidAllSettingMenuActivity;
import com.prisavan.viewer.camera.CidEditAvsInfoActivity;
import com.prisavan.viewer.camera.IntegralActivity;
import com.prisavan.viewer.camera.dao.AvsInfoCache;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.SHAEncrypt;
import com.prisavan.viewer.camera.viewtools.BitmapCache;
import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;
import com.galdaDor.AvsBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CidListViewAdapter extends BaseAdapter {
	/**
	 * Presence codes from the streamer enum, compared against AvsBean.getStatus() to pick each
	 * row's text and icon; any other value renders as no status.
	 */
	public static final int CID_STATUS_ONLINE = StreamerPresenceState.ONLINE.intValue();
	public static final int CID_STATUS_OFF = StreamerPresenceState.OFFLINE.intValue();
	public static final int CID_STATUS_PWDERROR = StreamerPresenceState.USRNAME_PWD_ERR.intValue();

	/**
	 * View holder stored as the row's default tag so recycled rows skip findViewById; the params
	 * fields are only filled on tablets.
	 */
	class ListContent {
		ImageView cell_camera;
		TextView text;
		RelativeLayout edit_avs_layout;
		TextView avs_status_txt;
		ImageView avs_status_icon;
		ImageView edit_avs_arrow_btn;
		View edit_layout;
		RelativeLayout server_cell_server_staus;
		LinearLayout camera_layout;
		LinearLayout setting_layout;
		LinearLayout integral_layout;
		LinearLayout bind_layout;
		TextView setting_textview;
		ViewGroup.MarginLayoutParams camera_layout_params;
		ViewGroup.MarginLayoutParams setting_layout_params;
		ViewGroup.MarginLayoutParams integral_layout_params;
		ViewGroup.MarginLayoutParams bind_layout_params;
	};

	/**
	 * The fragment launches child screens so their results return to it, and listview is kept for
	 * findViewWithTag when another row's panel must be collapsed; userInfo supplies the uid read
	 * by the bind query thread.
	 */
	public CidListViewAdapter(Fragment fragment, Activity activity, CIdOperationToDb cIdOperationToDb, ListView listview) {
		this.mFragment = fragment;
		this.context = activity;
		this.mInflater = LayoutInflater.from(context);
		this.cIdOperation = cIdOperationToDb;
		this.bitmapCache = BitmapCache.getInstance();
		this.listview = listview;
		userInfo = context.getSharedPreferences("", Context.MODE_PRIVATE);
	}

	/**
	 * Must be set before setStatus(cid, flag) is called or a bind query runs, since both post to
	 * this handler.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Linear scan of the global Constants.pushList for an equal cid, returning false for an empty
	 * list; cid must be non-null because equals is called on it.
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
	 * Returns the first entry whose cid equals the argument, or null when none matches; each
	 * entry's cid must be non-null.
	 */
	public AvsBean getAvsBean(String cid) {
		AvsBean tempAvsBean = null;
		for (AvsBean avsBeanInList : avsList) {
			if (avsBeanInList.getCid().equals(cid)) {
				tempAvsBean = avsBeanInList;
				break;
			}
		}
		return tempAvsBean;
	}
	/**
	 * Clears the old list object, replaces avsList with the list returned by
	 * cIdOperation.addList(), then sorts and redraws.
	 */
	public void getCidList() {
		avsList.clear();
		avsList = cIdOperation.addList();
		updateCidList();
	}

	/**
	 * Sorting comes before notifyDataSetChanged so the positions used by getView and the click
	 * listeners follow the sorted order.
	 */
	public void updateCidList() {
		sortList();
		notifyDataSetChanged();
	}

	public void sortList() {
		CommonUtil.compareCid(avsList);
	}

	/**
	 * Updates the first entry with a matching cid and schedules one deferred redraw; an unknown
	 * cid changes nothing but still schedules the redraw.
	 */
	public void setStatus(String cid, int flag) {
		for (int i = 0; i < avsList.size(); i++) {
			if (cid.equals(avsList.get(i).getCid())) {
				avsList.get(i).setStatus(flag);
				break;
			}
		}
		delayedNotify();
	}
	
	/**
	 * notifytype gates redraws: 1 means idle and 2 means one is already queued. Calls arriving
	 * inside the one-second window are absorbed, so a burst of ten status updates yields one sort
	 * and one notify. The runnable runs on the handler's thread, which ListView requires to be the
	 * UI thread.
	 */
	public void delayedNotify() {
		if (notifytype == 1) {
			notifytype = 2;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sortList();
					notifyDataSetChanged();
					notifytype = 1;
				}
			}, 1000);
		}
	}

	/**
	 * Sets every entry's status to 2 and redraws at once, bypassing both the sort and the delayed
	 * gate.
	 */
	public void setStatus() {
		for (int i = 0; i < avsList.size(); i++) {
			avsList.get(i).setStatus(2);
		}
		notifyDataSetChanged();
	}

	/**
	 * Only non-empty names and non-zero streamer types overwrite stored values, so partial info
	 * keeps earlier fields; nothing is redrawn here.
	 */
	public void setAvsInfo(String cid, String deviceName, int streamerType) {
		for (int i = 0; i < avsList.size(); i++) {
			if (cid.equals(avsList.get(i).getCid())) {
				if (CommonUtil.notEmpty(deviceName)) {
					avsList.get(i).setDeviceName(deviceName);
				}
				if (streamerType != 0) {
					avsList.get(i).setStreamerType(streamerType);
				}
				break;
			}
		}
	}

	// one extra row at the end for the "add device" cell
	@Override
	public int getCount() {
		return avsList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The trailing add row has position avsList.size() and yields null.
		Object obj = null;
		if (position < avsList.size()) {
			obj = avsList.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListContent holder = null;
		EditCidServerListener button_listener;
		DisplayListener displayListener;
		// A new row gets its holder and both listeners attached once; recycled rows fetch them
		// back from the view's tags.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.athome_camera_server_mid_cell, null);
			holder = new ListContent();
			holder.cell_camera = (ImageView) convertView.findViewById(R.id.cell_camera);
			holder.text = (TextView) convertView.findViewById(R.id.server_cell_server_name);
			holder.avs_status_txt = (TextView) convertView.findViewById(R.id.avs_status_txt);
			holder.avs_status_icon = (ImageView) convertView.findViewById(R.id.avs_status_icon);
			holder.edit_avs_arrow_btn = (ImageView) convertView.findViewById(R.id.edit_avs_arrow_btn);
			holder.edit_layout = convertView.findViewById(R.id.edit_layout);
			holder.edit_avs_layout = (RelativeLayout) convertView.findViewById(R.id.edit_avs_layout);

			holder.server_cell_server_staus = (RelativeLayout) convertView.findViewById(R.id.server_cell_server_staus);

			holder.camera_layout = (LinearLayout) convertView.findViewById(R.id.camera_layout);
			holder.setting_layout = (LinearLayout) convertView.findViewById(R.id.setting_layout);
			holder.integral_layout = (LinearLayout) convertView.findViewById(R.id.integral_layout);
			holder.bind_layout = (LinearLayout) convertView.findViewById(R.id.bind_layout);
			holder.setting_textview = (TextView) convertView.findViewById(R.id.setting_textview);

			// On tablets each of the four action buttons is fixed at 180dp wide.
			boolean isTablet = CommUtil.isTablet(context);
			if (isTablet) {
				holder.camera_layout_params = (ViewGroup.MarginLayoutParams) holder.camera_layout.getLayoutParams();
				holder.camera_layout_params.width = CommUtil.dip2px(context, 180);
				holder.camera_layout.setLayoutParams(holder.camera_layout_params);

				holder.setting_layout_params = (ViewGroup.MarginLayoutParams) holder.setting_layout.getLayoutParams();
				holder.setting_layout_params.width = CommUtil.dip2px(context, 180);
				holder.setting_layout.setLayoutParams(holder.setting_layout_params);

				holder.integral_layout_params = (ViewGroup.MarginLayoutParams) holder.integral_layout.getLayoutParams();
				holder.integral_layout_params.width = CommUtil.dip2px(context, 180);
				holder.integral_layout.setLayoutParams(holder.integral_layout_params);

				holder.bind_layout_params = (ViewGroup.MarginLayoutParams) holder.bind_layout.getLayoutParams();
				holder.bind_layout_params.width = CommUtil.dip2px(context, 180);
				holder.bind_layout.setLayoutParams(holder.bind_layout_params);
			}
			convertView.setTag(holder);

			button_listener = new EditCidServerListener();
			holder.edit_layout.setOnClickListener(button_listener);
			holder.camera_layout.setOnClickListener(button_listener);
			holder.setting_layout.setOnClickListener(button_listener);
			holder.integral_layout.setOnClickListener(button_listener);
			holder.bind_layout.setOnClickListener(button_listener);

			// The setting_layout and edit_layout ids serve only as unique keys for setTag(int,
			// Object), holding the click listener and the display listener respectively.
			convertView.setTag(holder.setting_layout.getId(), button_listener);

			displayListener = new DisplayListener();
			holder.edit_avs_layout.setOnClickListener(displayListener);
			convertView.setTag(holder.edit_layout.getId(), displayListener);
		} else {
			holder = (ListContent) convertView.getTag();
			button_listener = (EditCidServerListener) convertView.getTag(holder.setting_layout.getId());
			displayListener = (DisplayListener) convertView.getTag(holder.edit_layout.getId());
		}
		// The add row hides the status, panel and expand area, so the device branch must show them
		// again, because a recycled view may previously have been the add row.
		if (position == avsList.size()) {
			holder.cell_camera.setImageBitmap(bitmapCache.getBitmap(R.drawable.camera_add, context));
			holder.edit_avs_layout.setVisibility(View.GONE);
			holder.server_cell_server_staus.setVisibility(View.GONE);
			holder.edit_layout.setVisibility(View.GONE);
			holder.text.setText(R.string.add_recorder);
		} else {
			holder.cell_camera.setImageBitmap(bitmapCache.getBitmap(R.drawable.camera_icon, context));
			holder.edit_avs_layout.setVisibility(View.VISIBLE);
			holder.server_cell_server_staus.setVisibility(View.VISIBLE);
			avsBean = avsList.get(position);
			// The "name", "view" and "btn" prefixes plus the cid let DisplayListener find this
			// row's panel and arrow by cid through listview.findViewWithTag.
			holder.text.setTag("name" + avsBean.getCid());
			holder.text.setText("");

			holder.edit_layout.setTag("view" + avsBean.getCid());
			holder.edit_avs_arrow_btn.setTag("btn" + avsBean.getCid());

			int status = avsBean.getStatus();
			if (status == CID_STATUS_ONLINE) {
				holder.avs_status_txt.setText(context.getString(R.string.member_cid_status_isonline));
				holder.avs_status_icon.setImageBitmap(bitmapCache.getBitmap(R.drawable.avs_status_connected, context));
			} else if (status == CID_STATUS_OFF) {
				holder.avs_status_txt.setText(context.getString(R.string.member_cid_status_isoffline));
				holder.avs_status_icon.setImageBitmap(bitmapCache.getBitmap(R.drawable.avs_status_unknow, context));
			} else if (status == CID_STATUS_PWDERROR) {
				holder.avs_status_txt.setText(context.getString(R.string.member_cid_status_wrong_password));
				holder.avs_status_icon.setImageBitmap(bitmapCache.getBitmap(R.drawable.avs_status_pwderror, context));
			} else {
				holder.avs_status_txt.setText(context.getString(R.string.member_cid_no_status));
				holder.avs_status_icon.setImageBitmap(bitmapCache.getBitmap(R.drawable.avs_status_unknow, context));
			}

			String servname = avsBean.getDeviceName();
			if (CommonUtil.isEmpty(servname)) {
				servname = context.getString(R.string.default_new_device_name);
			}
			holder.text.setText(servname);

			// Rebound on every call because recycled views move to new positions.
			button_listener.setPosition(position, holder);
			displayListener.setView(holder.edit_layout, holder, position);
			// typeCheck keeps the expanded state across redraws: 0 means collapsed, and any other
			// value means expanded.
			if (avsBean.getTypeCheck() == 0) {
				holder.edit_layout.setVisibility(View.GONE);
				holder.edit_avs_arrow_btn.setImageResource(R.drawable.camera_icon_arrow_down);
			} else {
				holder.edit_layout.setVisibility(View.VISIBLE);
				holder.edit_avs_arrow_btn.setImageResource(R.drawable.camera_icon_arrow_up);
				showListContent(holder, avsBean);
			}

		}
		return convertView;
	}

	/**
	 * Does nothing without a session id. With one, the settings button is hidden but keeps its
	 * space for streamer type 0. For an online device with cached info, the detect set flag is
	 * read and, if non-zero, the detect flag is requested. The cid is parsed as a long, so a
	 * non-numeric cid throws NumberFormatException.
	 */
	private void showListContent(ListContent holder, AvsBean avsBean) {
		if (!CommonUtil.isEmpty(sessionid)) {
			if (avsBean.getStreamerType() == 0) {
				holder.setting_layout.setVisibility(View.INVISIBLE);
			} else {
				holder.setting_layout.setVisibility(View.VISIBLE);
				if (avsBean.getStatus() == CID_STATUS_ONLINE && AvsInfoCache.getInstance().getAvsInfo(avsBean.getCid()) != null) {
					int nativeConfigNum = NativeConfig.getInstance().getStreamerDetectSetFlag(Long.valueOf(avsBean.getCid()).longValue());
					if (nativeConfigNum != 0) {
						NativeConfig.getInstance().getStreamerDetectFlag(Long.valueOf(avsBean.getCid()));
					}
				}
			}
		}

	}

	/**
	 * Reuses a single dialog created on the first call; message is a string resource id.
	 */
	public void progressDialog(int message) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(context.getString(message));
		dialog.show();
	}

	/**
	 * One instance per row view, whose position and holder are refreshed by getView before any
	 * click.
	 */
	class EditCidServerListener implements View.OnClickListener {
		int position;
		ListContent holder;

		public void setPosition(int position, ListContent holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Kept in a field so the bind query thread can read the clicked device after onClick
			// returns.
			currentOnClickAvsBean = avsList.get(position);

			if (v == holder.camera_layout) {
				Intent cid_edit_intent = new Intent(context, CidEditAvsInfoActivity.class);

				cid_edit_intent.putExtra("serv_cid", currentOnClickAvsBean.getCid());
				cid_edit_intent.putExtra("serv_type", currentOnClickAvsBean.getStreamerType());
				cid_edit_intent.putExtra("serv_user", currentOnClickAvsBean.getCuser());
				cid_edit_intent.putExtra("avsBean", currentOnClickAvsBean);
				// Request code 4 routes the edit screen's result back to the fragment.
				mFragment.startActivityForResult(cid_edit_intent, 4);
			} else if (v == holder.setting_layout) {
				// Settings, integral and bind all require an online device; otherwise a
				// wrong-password or offline toast is shown instead.
				if (currentOnClickAvsBean.getStatus() == CID_STATUS_ONLINE) {
					Intent it = new Intent(context, CidAllSettingMenuActivity.class);
					it.putExtra("serv_cid", currentOnClickAvsBean.getCid());
					it.putExtra("serv_type", currentOnClickAvsBean.getStreamerType());
					mFragment.startActivity(it);
				} else if (currentOnClickAvsBean.getStatus() == CID_STATUS_PWDERROR) {
					Toast.makeText(context, R.string.member_cid_status_wrong_password, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.warnning_streamer_offline, Toast.LENGTH_SHORT).show();
				}
			} else if (v == holder.integral_layout) {
				if (currentOnClickAvsBean.getStatus() == CID_STATUS_ONLINE) {
					Intent it = new Intent(context, IntegralActivity.class);
					it.putExtra("cid", currentOnClickAvsBean.getCid());
					mFragment.startActivity(it);
				} else if (currentOnClickAvsBean.getStatus() == CID_STATUS_PWDERROR) {
					Toast.makeText(context, R.string.member_cid_status_wrong_password, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.warnning_streamer_offline, Toast.LENGTH_SHORT).show();
				}
			} else if (v == holder.bind_layout) {
				if (currentOnClickAvsBean.getStatus() == CID_STATUS_ONLINE) {
					 new QueryBindCidInfoFromIllegalReportServerThread().start();
				} else if (currentOnClickAvsBean.getStatus() == CID_STATUS_PWDERROR) {
					Toast.makeText(context, R.string.member_cid_status_wrong_password, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.warnning_streamer_offline, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Toggles one row's action panel and collapses the previously opened row.
	 */
	class DisplayListener implements View.OnClickListener {
		View view;
		ListContent holder;
		int position;

		public void setView(View view, ListContent holder, int position) {
			this.view = view;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			AvsBean clickedBean = avsList.get(position);
			if (view.getVisibility() == View.GONE) {
				holder.edit_avs_arrow_btn.setImageResource(R.drawable.camera_icon_arrow_up);
				view.setVisibility(View.VISIBLE);

				// Marks this row expanded and the others collapsed, so redraws keep a single open
				// panel.
				avsList.get(position).setTypeCheck(1);
				for (int i = 0; i < avsList.size(); i++) {
					if (avsList.get(i).getCid() != avsList.get(position).getCid()) {
						avsList.get(i).setTypeCheck(0);
					}
				}

				// tag holds the cid of the last opened row. When it differs from this one, that
				// row's panel and arrow are collapsed if they are still on screen, and tag then
				// moves to this cid.
				if (!clickedBean.getCid().equals(tag)) {
					if (CommonUtil.notEmpty(tag)) {
						View nowView = listview.findViewWithTag("view" + tag);
						ImageView nowImg = (ImageView) listview.findViewWithTag("btn" + tag);
						// findViewWithTag returns null once the earlier row has scrolled away; its
						// typeCheck of 0 keeps it collapsed when it is redrawn.
						if (nowView != null) {
							nowView.setVisibility(View.GONE);
							nowImg.setImageResource(R.drawable.camera_icon_arrow_down);
						}
					}
					tag = clickedBean.getCid();
				}				
				
				showListContent(holder, clickedBean);
			} else {
				view.setVisibility(View.GONE);
				holder.edit_avs_arrow_btn.setImageResource(R.drawable.camera_icon_arrow_down);
				avsList.get(position).setTypeCheck(0);
			}

		}

	}

	public void clearCache() {
		bitmapCache.clearCache();
	}

	private Handler handler;
	/**
	 * Static and public so EditCidHandler can edit it directly; it is shared by all adapter
	 * instances.
	 */
	public static List<AvsBean> avsList = new ArrayList<AvsBean>(0);

	private LayoutInflater mInflater;
	/**
	 * Set by the caller; when it is empty, showListContent leaves the panel buttons as they were
	 * last set.
	 */
	public String sessionid;
	protected ProgressDialog dialog = null;
	private CIdOperationToDb cIdOperation;
	private BitmapCache bitmapCache;
	private String tag;
	private ListView listview;
	/**
	 * 1 means idle and 2 means a redraw is pending, as used by delayedNotify.
	 */
	int notifytype = 1;
	private Fragment mFragment;
	private Activity context;
	private AvsBean currentOnClickAvsBean, avsBean;

	private SharedPreferences userInfo;

	/**
	 * Runs the bind lookup off the UI thread and reports the outcome through handler.
	 */
	public class QueryBindCidInfoFromIllegalReportServerThread extends Thread {
		@Override
		public void run() {
			String cid = currentOnClickAvsBean.getCid(); 
			// The stored uid is decrypted and hex-encoded before being sent along with the cid.
			String uid = SHAEncrypt.bin2hex(CommUtil.blowfishDecrypt(userInfo.getString("uid", ""))); 
			String jsonString = SendToServerImplement.getImplementInstance().queryBindCidInfoFromIllegalReportServer(cid, uid);
			try {
				if (jsonString != null) {
					JSONObject jsonObj = new JSONObject(jsonString);
					Message msg = new Message();
					// A bindresult of "0" or "1" maps to what 103 or 104 carrying the cid, and "2"
					// maps to 105 without it. Any other value leaves what at 0, so nothing is
					// sent. A missing key throws JSONException, which is only logged.
					if ("0".equals(jsonObj.getString("bindresult"))) { 
						msg.what = 103;
						msg.obj = cid;
					} else if ("1".equals(jsonObj.getString("bindresult"))) { 
						msg.what = 104;
						msg.obj = cid;
					} else if ("2".equals(jsonObj.getString("bindresult"))) { 
						msg.what = 105;
					}
					if (msg.what != 0) {
						handler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
