/*
 * Backs an Android list of recorded camera videos grouped by day. Each row is one day with up to
 * four video slots. The adapter keeps two day lists, unlocked and locked, and recordType picks
 * which one every count, bind, select and delete step uses. setData fills the chosen list, and
 * getView binds a row through setMax4VideoView and the four slot binders, which attach listeners
 * that play a video, request a picture file, open the full day list, toggle a delete selection or,
 * on long press, ask to lock or unlock a file. A confirmed lock or unlock sends a command through
 * cmdSetHandler and stores the filename, and lockFile or unlockFile later uses that name to move
 * the bean between the lists and keep both in date order.
 */
package com.prisavan.viewer.camera.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.viewer.camera.PlayRtspVideoViewActivity;
import com.prisavan.viewer.camera.Record.AvsMoreVideoList;
import com.prisavan.viewer.camera.Record.business.RecordVideoHandler;
import com.prisavan.viewer.camera.Record.jsonBean.AvsOneDayVideoBean;
import com.prisavan.viewer.camera.Record.jsonBean.AvsVideoBean;
import com.prisavan.viewer.camera.command.CmdSetHandler;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.DateUtil;
import com.prisavan.viewer.camera.utils.PngListImage;
import com.prisavan.viewer.camera.utils.VideoListImage;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter positions are day indexes into whichever of the two day lists recordType selects, so
 * changing recordType without notifyDataSetChanged leaves the view showing counts from the other
 * list.
 */
public class AvsAlbumAdapter extends BaseAdapter
{
	private static final String TAG = "AvsAlbumAdapter";
	private static final String PLAY_VIEW_TAG = "play_view";
	/**
	 * Kept as an Activity because it is also the parent for the progress and alert dialogs and the
	 * starter of the play and day-list activities.
	 */
	private Activity mContext;
	/**
	 * Camera id passed unchanged to image requests and play intents; LongClickListener parses it
	 * with Long.valueOf, so a non-numeric value throws NumberFormatException while a row is being
	 * bound.
	 */
	private String avsCid;
	/**
	 * Days of unlocked videos; setData replaces this reference with the caller's list rather than
	 * copying it, so later removals here also change the caller's list.
	 */
	public List<AvsOneDayVideoBean> unlockVideoList = new ArrayList<AvsOneDayVideoBean>(0);
	/**
	 * Days of locked videos, handled the same way as unlockVideoList but used whenever recordType
	 * is not Constants.UNLOCK.
	 */
	public List<AvsOneDayVideoBean> lockVideoList = new ArrayList<AvsOneDayVideoBean>(0);
	
	/**
	 * Read at bind time: when true every shown slot displays its delete overlay with a
	 * SelectClickListener. The isNeedDelete(boolean) method also clears selections on exit, which
	 * a direct field write does not.
	 */
	public boolean isNeedDelete;
	/**
	 * When true, every shown slot displays its lock badge; it is not taken from the video itself,
	 * so it must match the list currently shown.
	 */
	public boolean isLocked;
	
	/**
	 * Filenames picked in delete mode, in tap order. It is cleared when delete mode ends or new
	 * data is set.
	 */
	public List<String> mSelectedImage = new LinkedList<String>();
	
	/**
	 * Thumbnail loader fetched per context through getInstance and used by all four slot binders.
	 */
	private VideoListImage videoListImage;
	/**
	 * Picture loader for type-2 files; it is given the same handler as cmdSetHandler, so its
	 * results arrive on that handler too.
	 */
	private PngListImage pngListImage;
	
	private CmdSetHandler cmdSetHandler;
	private RecordVideoHandler recordVideoHandler;
	private Handler handler;
	
	/**
	 * Null until setRecordType runs; it is compared by reference with Constants.UNLOCK, so null or
	 * any other value selects the lock list.
	 */
	private RvsRecordType recordType;
	
	/**
	 * Wires in the command and record handlers that the long-press and delete paths use;
	 * recordType still has to be set before data is loaded or rows are bound.
	 */
	public AvsAlbumAdapter(Activity context, String avsCid, CmdSetHandler cmdSetHandler, RecordVideoHandler recordVideoHandler, Handler handler)
	{
		this.mContext = context;
		this.avsCid = avsCid;
		videoListImage = VideoListImage.getInstance(mContext);
		pngListImage = PngListImage.getInstance(mContext);
		pngListImage.setHandler(handler);
		this.cmdSetHandler = cmdSetHandler;
		this.recordVideoHandler = recordVideoHandler;
		this.handler = handler;
	}

	public void setRecordType(RvsRecordType recordType) 
	{
		this.recordType = recordType;
	}
	
	/**
	 * True when the unlocked list is null or has no days, meaning the caller should fetch it from
	 * the camera again.
	 */
	public boolean needQueryUnlockVideo()
	{
		if (unlockVideoList == null || unlockVideoList.size() <= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same test as needQueryUnlockVideo, applied to the locked list.
	 */
	public boolean needQueryLockVideo()
	{
		if (lockVideoList == null || lockVideoList.size() <= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Empties only the list of the current record type; the other list and the selection stay as
	 * they are, and no refresh is triggered here.
	 */
	public void clear()
	{
		if (recordType == Constants.UNLOCK) {
			if (unlockVideoList != null) {
				unlockVideoList.clear();
			}
		} else {
			if (lockVideoList != null) {
				lockVideoList.clear();
			}
		}
		
	}
	
	/**
	 * Installs a new day list for the current record type and resets selection. A list whose first
	 * day has no videos is ignored, but focus and selection are still cleared.
	 */
	public void setData(List<AvsOneDayVideoBean> list)
	{
		try 
		{
			// A null or empty list throws here; the catch below logs it and skips both freeFocus
			// and the selection clear, leaving the old data in place.
			int firstDayCount = list.get(0).getVideoList().size();
			if(firstDayCount > 0) {
				if (recordType == Constants.UNLOCK) {
					unlockVideoList = list;
				} else {
					lockVideoList = list;
				}
				notifyDataSetChanged();
			}
			// Runs after the swap, so it clears focus flags on the newly installed list; old beans
			// in a replaced list keep theirs.
			freeFocus();
			mSelectedImage.clear();
		} catch (Exception e) {
			Log.e("getVideo", e.toString());
		}
	}
	
	/**
	 * Sets every video's focus flag to false in the current list only, which hides all selection
	 * ticks on the next bind.
	 */
	public void freeFocus()
	{
		if (recordType == Constants.UNLOCK) {
			for (AvsOneDayVideoBean oneDayBean : unlockVideoList) {
				for (AvsVideoBean bean : oneDayBean.getVideoList()) {
					bean.setFocusStatus(false);
				}
			}
		} else {
			for (AvsOneDayVideoBean oneDayBean : lockVideoList) {
				for (AvsVideoBean bean : oneDayBean.getVideoList()) {
					bean.setFocusStatus(false);
				}
			}
		}
	}
	
	/**
	 * Toggles delete mode. Leaving it clears both focus flags and mSelectedImage so the two
	 * selection records stay in step; entering it keeps any earlier selection. The caller must
	 * refresh the list for the overlays to change.
	 */
	public void isNeedDelete(boolean flag)
	{
		this.isNeedDelete = flag;
		if(!isNeedDelete) {
			freeFocus();
			if (mSelectedImage != null) {
				mSelectedImage.clear();
			}
		}
	}
	
	/**
	 * One list row per day, not per video.
	 */
	public int getCount()
	{
		return recordType == Constants.UNLOCK ? unlockVideoList.size() : lockVideoList.size();
	}

	public Object getItem(int position)
	{
		return recordType == Constants.UNLOCK ? unlockVideoList.get(position) : lockVideoList.get(position);
	}

	/**
	 * Positions double as ids, so ids shift whenever a day is removed.
	 */
	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * Binds one day row: it reuses or inflates the row, shows the more icon for days with over
	 * four videos, formats the day heading, then fills the four slots.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			// Inflated without a parent, so the list view applies its own layout params to the new
			// row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_album_utem_layout, null);
			holder = new ViewHolder();

			holder.album_4item_layout = (RelativeLayout)convertView.findViewById(R.id.album_4item_layout);
			holder.item_video_more_icon = (RelativeLayout)convertView.findViewById(R.id.item_video_more_icon);
			
			holder.album_item_date_text = (TextView)convertView.findViewById(R.id.album_item_date_text);
			
			holder.album_4item_1 = (RelativeLayout)convertView.findViewById(R.id.album_4item_1);
			holder.album_4item_1_newIcon = (ImageView) convertView.findViewById(R.id.album_4item_1_newIcon);
			holder.album_4item_1_playicon = (LinearLayout) convertView.findViewById(R.id.album_4item_1_playicon);
			holder.album_4item_1_thumbnail = (ImageView) convertView.findViewById(R.id.album_4item_1_thumbnail);
			holder.album_4item_1_video_startTime_text = (TextView) convertView.findViewById(R.id.album_4item_1_video_startTime_text);
			
			holder.album_4item_2 = (RelativeLayout) convertView.findViewById(R.id.album_4item_2);
			holder.album_4item_2_newIcon = (ImageView) convertView.findViewById(R.id.album_4item_2_newIcon);
			holder.album_4item_2_playicon = (LinearLayout) convertView.findViewById(R.id.album_4item_2_playicon);
			holder.album_4item_2_thumbnail = (ImageView) convertView.findViewById(R.id.album_4item_2_thumbnail);
			holder.album_4item_2_video_startTime_text = (TextView)convertView.findViewById(R.id.album_4item_2_video_startTime_text);
			
			holder.album_4item_3 = (RelativeLayout) convertView.findViewById(R.id.album_4item_3);
			holder.album_4item_3_newIcon = (ImageView) convertView.findViewById(R.id.album_4item_3_newIcon);
			holder.album_4item_3_playicon = (LinearLayout) convertView.findViewById(R.id.album_4item_3_playicon);
			holder.album_4item_3_thumbnail = (ImageView) convertView.findViewById(R.id.album_4item_3_thumbnail);
			holder.album_4item_3_video_startTime_text = (TextView) convertView.findViewById(R.id.album_4item_3_video_startTime_text);

			holder.album_4item_4 = (RelativeLayout) convertView.findViewById(R.id.album_4item_4);
			holder.album_4item_4_newIcon = (ImageView) convertView.findViewById(R.id.album_4item_4_newIcon);
			holder.album_4item_4_playicon = (LinearLayout) convertView.findViewById(R.id.album_4item_4_playicon);
			holder.album_4item_4_thumbnail = (ImageView) convertView.findViewById(R.id.album_4item_4_thumbnail);
			holder.album_4item_4_video_startTime_text = (TextView) convertView.findViewById(R.id.album_4item_4_video_startTime_text);
			
			holder.album_4item_1_video_startTime_linear = (LinearLayout)convertView.findViewById(R.id.album_4item_1_video_startTime_linear);
			holder.album_4item_2_video_startTime_linear = (LinearLayout)convertView.findViewById(R.id.album_4item_2_video_startTime_linear);
			holder.album_4item_3_video_startTime_linear = (LinearLayout)convertView.findViewById(R.id.album_4item_3_video_startTime_linear);
			holder.album_4item_4_video_startTime_linear = (LinearLayout)convertView.findViewById(R.id.album_4item_4_video_startTime_linear);
			
			holder.album_4item_delete_1 = (RelativeLayout)convertView.findViewById(R.id.album_4item_delete_1);
			holder.album_4item_delete_2 = (RelativeLayout)convertView.findViewById(R.id.album_4item_delete_2);
			holder.album_4item_delete_3 = (RelativeLayout)convertView.findViewById(R.id.album_4item_delete_3);
			holder.album_4item_delete_4 = (RelativeLayout)convertView.findViewById(R.id.album_4item_delete_4);
			
			holder.item_select_img_1 = (ImageView)convertView.findViewById(R.id.item_select_img_1);
			holder.item_select_img_2 = (ImageView)convertView.findViewById(R.id.item_select_img_2);
			holder.item_select_img_3 = (ImageView)convertView.findViewById(R.id.item_select_img_3);
			holder.item_select_img_4 = (ImageView)convertView.findViewById(R.id.item_select_img_4);
			
			holder.item_type_text_1 = (TextView)convertView.findViewById(R.id.item_type_text_1);
			holder.item_type_text_2 = (TextView)convertView.findViewById(R.id.item_type_text_2);
			holder.item_type_text_3 = (TextView)convertView.findViewById(R.id.item_type_text_3);
			holder.item_type_text_4 = (TextView)convertView.findViewById(R.id.item_type_text_4);
			
			holder.item_lock_status_1 = (ImageView)convertView.findViewById(R.id.item_lock_status_1);
			holder.item_lock_status_2 = (ImageView)convertView.findViewById(R.id.item_lock_status_2);
			holder.item_lock_status_3 = (ImageView)convertView.findViewById(R.id.item_lock_status_3);
			holder.item_lock_status_4 = (ImageView)convertView.findViewById(R.id.item_lock_status_4);
			
			// The holder is stored on the row so a recycled convertView skips every findViewById
			// call.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		try {
			String tmpDate = null;
			if (recordType == Constants.UNLOCK) {
				tmpDate = unlockVideoList.get(position).getDate();
				// Only four slots fit in a row; a day with five or more videos gets the more icon,
				// whose listener opens the full list for that date.
				if(unlockVideoList.get(position).getVideoList().size() > 4){
					holder.item_video_more_icon.setVisibility(View.VISIBLE);
					holder.item_video_more_icon.setOnClickListener(new MoreIconClickListener(mContext, avsCid, unlockVideoList.get(position).getDate()));
				} else {
					holder.item_video_more_icon.setVisibility(View.GONE);
				}
			} else {
				tmpDate = lockVideoList.get(position).getDate();
				if(lockVideoList.get(position).getVideoList().size() > 4){
					holder.item_video_more_icon.setVisibility(View.VISIBLE);
					holder.item_video_more_icon.setOnClickListener(new MoreIconClickListener(mContext, avsCid, lockVideoList.get(position).getDate()));
				} else {
					holder.item_video_more_icon.setVisibility(View.GONE);
				}
			}
			// The day key is read by position: characters 0 to 3 as the year, 4 and 5 as the
			// month, and 6 onward as the day. Chinese locales get year, month, day with the
			// calender_y, calender_m and calender_sun suffixes; for example, a key of the form
			// YYYYMMDD becomes YYYY, suffix, MM, suffix, DD, suffix.
			if("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())){
				holder.album_item_date_text.setText(
						new StringBuilder(tmpDate.substring(0, 4)).append(mContext.getResources().getString(R.string.calender_y))
							.append(tmpDate.substring(4,6)).append(mContext.getResources().getString(R.string.calender_m))
							.append(tmpDate.substring(6)).append(mContext.getResources().getString(R.string.calender_sun)).toString());
			} else {
				// Other locales show month, space, day, comma, year, so a key of the form YYYYMMDD
				// becomes "MM DD, YYYY".
				holder.album_item_date_text.setText(
						new StringBuilder(tmpDate.substring(4,6)).append(" ").append(
								tmpDate.substring(6)).append(", ").append(tmpDate.substring(0,4)).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Kept outside the try, so an exception while binding the slots reaches the list view.
		if (recordType == Constants.UNLOCK) {
			setMax4VideoView(unlockVideoList.get(position), holder);
		} else {
			setMax4VideoView(lockVideoList.get(position), holder);
		}
		
		return convertView;
	}
	
	/**
	 * Shows the first four videos of the day in slots one to four and hides each unused slot,
	 * because a recycled row may still show slots from an earlier, longer day. For example, with
	 * two videos, slots one and two are bound and slots three and four are set to GONE. With none,
	 * all slots and the more icon are hidden.
	 */
	private void setMax4VideoView(AvsOneDayVideoBean onedayVideoBean, ViewHolder holder)
	{
		List<AvsVideoBean> videolistOfDay = onedayVideoBean.getVideoList();
		if(videolistOfDay == null || videolistOfDay.isEmpty()){
			holder.album_4item_1.setVisibility(View.GONE);
			holder.album_4item_2.setVisibility(View.GONE);
			holder.album_4item_3.setVisibility(View.GONE);
			holder.album_4item_4.setVisibility(View.GONE);
			holder.item_video_more_icon.setVisibility(View.GONE);
		}else{
			// Countdown of unbound videos; each bound slot decrements it, so a later slot is
			// filled only while a video remains for it.
			int i = videolistOfDay.size();
			if(i > 0){
				setVideoViewOne(videolistOfDay.get(0), holder);
				i--;
			} 
			
			if(i > 0) {
				setVideoViewTwo(videolistOfDay.get(1), holder);
				i--;
			} else {
				holder.album_4item_2.setVisibility(View.GONE);
			}
			
			if(i > 0) {
				setVideoViewThree(videolistOfDay.get(2), holder);
				i--;
			} else {
				holder.album_4item_3.setVisibility(View.GONE);
			}
			
			if(i > 0) {
				setVideoViewFour(videolistOfDay.get(3), holder);
				i--;
			} else {
				holder.album_4item_4.setVisibility(View.GONE);
			}
		}		
	}
	
	/**
	 * Fills slot one from a video: start time, type label, thumbnail, play, long-press and delete
	 * listeners, selection tick and lock badge. Every visibility and listener is set on both
	 * branches because the row may be recycled.
	 */
	private void setVideoViewOne(AvsVideoBean video, ViewHolder holder)
	{
		holder.album_4item_1.setVisibility(View.VISIBLE);
		// New listener objects are built on every bind so each one holds this slot's current video
		// rather than the one a recycled row had.
		VideoPlayViewClickListener listener = new VideoPlayViewClickListener(mContext, video, avsCid);
		SelectClickListener deleteListener = new SelectClickListener(mContext, video, holder.item_select_img_1);
		LongClickListener  longClickListener = new LongClickListener(mContext,video, avsCid);
		// Shows only the time-of-day part of the creation time; the day itself is in the row
		// heading.
		holder.album_4item_1_video_startTime_text.setText(formatVideoTime(video.getCreatetime()));
		holder.album_4item_1_playicon.setTag(PLAY_VIEW_TAG);
		holder.album_4item_1_playicon.setOnClickListener(listener);
		
		holder.item_type_text_1.setVisibility(View.VISIBLE);
		// Cleared first because only type-2 videos get a thumbnail click, and a recycled row may
		// still carry one from an earlier type-2 video.
		holder.album_4item_1_thumbnail.setOnClickListener(null);
		// Types 0 and 1 show the loop or touch label and a play icon. Type 2 shows the parking
		// label, hides the play icon and makes the thumbnail itself clickable, and the listener
		// then requests a picture file instead of playing.
		if (video.getFiletype() == 0)
		{
			holder.item_type_text_1.setText(R.string.avs_album_video_type_text_loop);
			holder.album_4item_1_playicon.setVisibility(View.VISIBLE);
		}
		else if(video.getFiletype() == 1)
		{
			holder.item_type_text_1.setText(R.string.avs_album_video_type_text_touch);
			holder.album_4item_1_playicon.setVisibility(View.VISIBLE);
		}
		else if (video.getFiletype() == 2)
		{
			holder.item_type_text_1.setText(R.string.avs_album_video_type_text_parking);
			holder.album_4item_1_playicon.setVisibility(View.GONE);
			holder.album_4item_1_thumbnail.setOnClickListener(listener);
		}

		// The thumbnail name is the video name with ".mp4" replaced by ".jpg", for example "a.mp4"
		// becoming "a.jpg"; replace changes every occurrence of the text, not just the suffix.
		String jpgFile = video.getFilename().replace(".mp4", ".jpg");
		holder.album_4item_1_thumbnail.setTag(jpgFile);
		// The request carries the camera id and record type along with the name; the image arrives
		// later through the loader, not in this call.
		videoListImage.requestJpeg(jpgFile, holder.album_4item_1_thumbnail, avsCid, recordType);
		// The long press opens the lock or unlock dialog on both the thumbnail and the play icon.
		holder.album_4item_1_thumbnail.setOnLongClickListener(longClickListener);
		holder.album_4item_1_playicon.setOnLongClickListener(longClickListener);
		
		// The delete overlay takes the tap in delete mode; outside it the overlay is hidden, and
		// its old listener is simply left in place.
		if(isNeedDelete)
		{
			holder.album_4item_delete_1.setVisibility(View.VISIBLE);
			holder.album_4item_delete_1.setOnClickListener(deleteListener);
		}
		else{
			holder.album_4item_delete_1.setVisibility(View.GONE);
		}

		// The tick follows the bean's focus flag, which SelectClickListener sets and freeFocus
		// clears, so selections survive scrolling.
		if (video.getFocusStatus()) {
			holder.item_select_img_1.setVisibility(View.VISIBLE);
		} else {
			holder.item_select_img_1.setVisibility(View.GONE);
		}
		
		// The badge depends on the adapter-wide isLocked flag, so every shown slot gets the same
		// state.
		if (isLocked) {
			holder.item_lock_status_1.setVisibility(View.VISIBLE);
		}else{
			holder.item_lock_status_1.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Slot two counterpart of setVideoViewOne, with the same order of steps and the same reasons
	 * for resetting every view state.
	 */
	private void setVideoViewTwo(AvsVideoBean video, ViewHolder holder)
	{
		holder.album_4item_2.setVisibility(View.VISIBLE);
		VideoPlayViewClickListener listener = new VideoPlayViewClickListener(mContext, video,avsCid);
		SelectClickListener deleteListener = new SelectClickListener(mContext, video, holder.item_select_img_2);
		LongClickListener  longClickListener = new LongClickListener(mContext,video, avsCid);
		holder.album_4item_2_video_startTime_text.setText(formatVideoTime(video.getCreatetime()));
		holder.album_4item_2_playicon.setTag(PLAY_VIEW_TAG);
		holder.album_4item_2_playicon.setOnClickListener(listener);
		
		holder.item_type_text_2.setVisibility(View.VISIBLE);
		holder.album_4item_2_thumbnail.setOnClickListener(null);
		if (video.getFiletype() == 0) {
			holder.item_type_text_2.setText(R.string.avs_album_video_type_text_loop);
			holder.album_4item_2_playicon.setVisibility(View.VISIBLE);
		}
		else if (video.getFiletype() == 1) {
			holder.item_type_text_2.setText(R.string.avs_album_video_type_text_touch);
			holder.album_4item_2_playicon.setVisibility(View.VISIBLE);
		}
		else if (video.getFiletype() == 2) {
			holder.item_type_text_2.setText(R.string.avs_album_video_type_text_parking);
			holder.album_4item_2_playicon.setVisibility(View.GONE);
			holder.album_4item_2_thumbnail.setOnClickListener(listener);
		}

		String jpgFile = video.getFilename().replace(".mp4", ".jpg");
		holder.album_4item_2_thumbnail.setTag(jpgFile);
		videoListImage.requestJpeg(jpgFile , holder.album_4item_2_thumbnail, avsCid, recordType);
		holder.album_4item_2_thumbnail.setOnLongClickListener(longClickListener);
		holder.album_4item_2_playicon.setOnLongClickListener(longClickListener);
		
		if(isNeedDelete)
		{
			holder.album_4item_delete_2.setVisibility(View.VISIBLE);
			holder.album_4item_delete_2.setOnClickListener(deleteListener);
		}
		else{
			holder.album_4item_delete_2.setVisibility(View.GONE);
		}
		
		if (video.getFocusStatus()) {
			holder.item_select_img_2.setVisibility(View.VISIBLE);
		} else {
			holder.item_select_img_2.setVisibility(View.GONE);
		}
		
		if (isLocked) {
			holder.item_lock_status_2.setVisibility(View.VISIBLE);
		}else{
			holder.item_lock_status_2.setVisibility(View.GONE);
		}
	}

	/**
	 * Slot three counterpart of setVideoViewOne, with the same steps and reasons.
	 */
	private void setVideoViewThree(AvsVideoBean video, ViewHolder holder)
	{
		holder.album_4item_3.setVisibility(View.VISIBLE);
		VideoPlayViewClickListener listener = new VideoPlayViewClickListener(mContext, video, avsCid);
		SelectClickListener deleteListener = new SelectClickListener(mContext, video, holder.item_select_img_3);
		LongClickListener  longClickListener = new LongClickListener(mContext,video, avsCid);
		holder.album_4item_3_video_startTime_text.setText(formatVideoTime(video.getCreatetime()));
		holder.album_4item_3_playicon.setTag(PLAY_VIEW_TAG);
		holder.album_4item_3_playicon.setOnClickListener(listener);
		
		holder.item_type_text_3.setVisibility(View.VISIBLE);
		holder.album_4item_3_thumbnail.setOnClickListener(null);
		if (video.getFiletype() == 0) {
			holder.item_type_text_3.setText(R.string.avs_album_video_type_text_loop);
			holder.album_4item_3_playicon.setVisibility(View.VISIBLE);
		} 
		else if (video.getFiletype() == 1) {
			holder.item_type_text_3.setText(R.string.avs_album_video_type_text_touch);
			holder.album_4item_3_playicon.setVisibility(View.VISIBLE);
		}
		else if (video.getFiletype() == 2) {
			holder.item_type_text_3.setText(R.string.avs_album_video_type_text_parking);
			holder.album_4item_3_playicon.setVisibility(View.GONE);
			holder.album_4item_3_thumbnail.setOnClickListener(listener);
		}
		
		String jpgFile = video.getFilename().replace(".mp4", ".jpg");
		holder.album_4item_3_thumbnail.setTag(jpgFile);
		videoListImage.requestJpeg(jpgFile, holder.album_4item_3_thumbnail, avsCid, recordType);
		holder.album_4item_3_thumbnail.setOnLongClickListener(longClickListener);
		holder.album_4item_3_playicon.setOnLongClickListener(longClickListener);
		
		if(isNeedDelete)
		{
			holder.album_4item_delete_3.setVisibility(View.VISIBLE);
			holder.album_4item_delete_3.setOnClickListener(deleteListener);
		}
		else{
			holder.album_4item_delete_3.setVisibility(View.GONE);
		}
		
		if (video.getFocusStatus()) {
			holder.item_select_img_3.setVisibility(View.VISIBLE);
		} else {
			holder.item_select_img_3.setVisibility(View.GONE);
		}
		
		if (isLocked) {
			holder.item_lock_status_3.setVisibility(View.VISIBLE);
		}else{
			holder.item_lock_status_3.setVisibility(View.GONE);
		}
	}

	/**
	 * Slot four counterpart of setVideoViewOne, with the same steps and reasons.
	 */
	private void setVideoViewFour(AvsVideoBean video, ViewHolder holder)
	{
		holder.album_4item_4.setVisibility(View.VISIBLE);
		VideoPlayViewClickListener listener = new VideoPlayViewClickListener(mContext, video, avsCid);
		SelectClickListener deleteListener = new SelectClickListener(mContext, video, holder.item_select_img_4);
		LongClickListener  longClickListener = new LongClickListener(mContext,video, avsCid);
		holder.album_4item_4_video_startTime_text.setText(formatVideoTime(video.getCreatetime()));
		holder.album_4item_4_playicon.setTag(PLAY_VIEW_TAG);
		holder.album_4item_4_playicon.setOnClickListener(listener);

		holder.item_type_text_4.setVisibility(View.VISIBLE);
		holder.album_4item_4_thumbnail.setOnClickListener(null);
		if (video.getFiletype() == 0)
		{
			holder.item_type_text_4.setText(R.string.avs_album_video_type_text_loop);
			holder.album_4item_4_playicon.setVisibility(View.VISIBLE);
		}else if (video.getFiletype() == 1){
			holder.item_type_text_4.setText(R.string.avs_album_video_type_text_touch);
			holder.album_4item_4_playicon.setVisibility(View.VISIBLE);
		}else if (video.getFiletype() == 2){
			holder.item_type_text_4.setText(R.string.avs_album_video_type_text_parking);
			holder.album_4item_4_playicon.setVisibility(View.GONE);
			holder.album_4item_4_thumbnail.setOnClickListener(listener);
		}
		
		String jpgFile = video.getFilename().replace(".mp4", ".jpg");
		holder.album_4item_4_thumbnail.setTag(jpgFile);
		videoListImage.requestJpeg(jpgFile, holder.album_4item_4_thumbnail, avsCid, recordType);
		holder.album_4item_4_thumbnail.setOnLongClickListener(longClickListener);
		holder.album_4item_4_playicon.setOnLongClickListener(longClickListener);
		
		if(isNeedDelete){
			holder.album_4item_delete_4.setVisibility(View.VISIBLE);
			holder.album_4item_delete_4.setOnClickListener(deleteListener);
		}else{
			holder.album_4item_delete_4.setVisibility(View.GONE);
		}
		if (video.getFocusStatus()) {
			holder.item_select_img_4.setVisibility(View.VISIBLE);
		} else {
			holder.item_select_img_4.setVisibility(View.GONE);
		}
		
		if (isLocked) {
			holder.item_lock_status_4.setVisibility(View.VISIBLE);
		} else {
			holder.item_lock_status_4.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Converts a "yyyy-MM-dd HH:mm:ss" timestamp to its "HH:mm:ss" part through DateUtil, for
	 * example "YYYY-MM-DD 08:05:30" becoming "08:05:30".
	 */
	private String formatVideoTime(String date)
	{
		return DateUtil.dateString2dateString(date, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
	}
	
	/**
	 * Caches the views of one inflated row. The slot fields are numbered 1 to 4 to match the four
	 * binders, which index them directly.
	 */
	final class ViewHolder
	{
		public RelativeLayout  album_4item_layout;
		public TextView         album_item_date_text;
		public RelativeLayout	item_video_more_icon;
		
		public RelativeLayout album_4item_1;
		public ImageView album_4item_1_newIcon;
		public LinearLayout album_4item_1_playicon;
		public ImageView album_4item_1_thumbnail;
		public TextView album_4item_1_video_startTime_text;
		
		public RelativeLayout album_4item_2;
		public ImageView album_4item_2_newIcon;
		public LinearLayout album_4item_2_playicon;
		public ImageView album_4item_2_thumbnail;
		public TextView album_4item_2_video_startTime_text;
		
		public RelativeLayout album_4item_3;
		public ImageView album_4item_3_newIcon;
		public LinearLayout album_4item_3_playicon;
		public ImageView album_4item_3_thumbnail;
		public TextView album_4item_3_video_startTime_text;

		public RelativeLayout album_4item_4;
		public ImageView album_4item_4_newIcon;
		public LinearLayout album_4item_4_playicon;
		public ImageView album_4item_4_thumbnail;
		public TextView album_4item_4_video_startTime_text;
		
		public LinearLayout album_4item_1_video_startTime_linear;
		public LinearLayout album_4item_2_video_startTime_linear;
		public LinearLayout album_4item_3_video_startTime_linear;
		public LinearLayout album_4item_4_video_startTime_linear;
		
		public RelativeLayout album_4item_delete_1;
		public RelativeLayout album_4item_delete_2;
		public RelativeLayout album_4item_delete_3;
		public RelativeLayout album_4item_delete_4;
		
		public ImageView item_select_img_1;
		public ImageView item_select_img_2;
		public ImageView item_select_img_3;
		public ImageView item_select_img_4;
		
		public TextView item_type_text_1;
		public TextView item_type_text_2;
		public TextView item_type_text_3;
		public TextView item_type_text_4;
		
		public ImageView item_lock_status_1;
		public ImageView item_lock_status_2;
		public ImageView item_lock_status_3;
		public ImageView item_lock_status_4;
		
	}
	/**
	 * Click handler for one video: a type-2 file is sent to the picture loader, and any other type
	 * starts the streaming player activity with the file's details.
	 */
	class VideoPlayViewClickListener implements View.OnClickListener
	{  
		private Context context;
		private AvsVideoBean video;
		private String avsCid;
		
		public VideoPlayViewClickListener(Context context, AvsVideoBean video, String avsCid)
		{
			this.context = context;
			this.video = video;
			this.avsCid = avsCid;
		}
		
		public void onClick(View v) 
		{
			// Type 2 has no playable stream here; the request goes to pngListImage, whose results
			// arrive through the handler it was given in the constructor.
			if (video.getFiletype() == 2) {
				pngListImage.requestPngFile(video.getFilename(), avsCid, recordType);
			} else {
				// The player reads the camera id, creation time, time range and filename from
				// these extras.
				Intent it = new Intent(context, PlayRtspVideoViewActivity.class);
				
				it.putExtra("avsCid", avsCid);
				it.putExtra("videodate", video.getCreatetime());
				it.putExtra("filetime", video.getTimerange());
				it.putExtra("filename", video.getFilename());
				
				// The record type is passed to the player as the string "unlock" or "lock", not as
				// the enum that MoreIconClickListener sends.
				if (recordType == Constants.UNLOCK) {
					it.putExtra("recordType", "unlock");
				} else {
					it.putExtra("recordType", "lock");
				}
				
				// The new-task flag lets startActivity run from a plain Context as well as from an
				// Activity.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
				
			}
		}
	}
	
	/**
	 * Toggles one video's selection in delete mode, keeping its focus flag, its tick image and its
	 * entry in mSelectedImage in step.
	 */
	class SelectClickListener implements View.OnClickListener
	{
		private AvsVideoBean bean;
		private ImageView image;
		public SelectClickListener(Activity context, AvsVideoBean bean, ImageView image){
			this.bean = bean;
			this.image = image;
		}
		
		public void onClick(View v) 
		{
			// The focus flag decides the direction of the toggle; remove drops the first matching
			// name, and a name is added only while unfocused, so each name appears at most once.
			if (bean.getFocusStatus()) {
				mSelectedImage.remove(bean.getFilename());
				image.setVisibility(View.GONE);
				bean.setFocusStatus(false);
			} else {
				mSelectedImage.add(bean.getFilename());
				image.setVisibility(View.VISIBLE);
				bean.setFocusStatus(true);
			}
		}
	}
	
	/**
	 * Sends a delete command for each selected filename and removes the matching bean from the
	 * current day list, dropping a day that becomes empty. It does not clear mSelectedImage or
	 * call notifyDataSetChanged.
	 */
	public void deleteSelectedFile()
	{
		for (String deleteFileName : mSelectedImage) {
			// The command is sent for every selected name even when no bean in the list matches
			// it.
			recordVideoHandler.deleteVideo(deleteFileName, "", "", recordType);
			boolean isDelete = false;
			if (recordType == Constants.UNLOCK) {
				for (AvsOneDayVideoBean oneDayBean : unlockVideoList) {
					for (AvsVideoBean bean : oneDayBean.getVideoList()) {
						if (deleteFileName.equals(bean.getFilename())) {
							isDelete = true;
							// The break right after the removal ends the loop before its iterator
							// is used again, which keeps the list change from raising
							// ConcurrentModificationException; the outer break does the same for
							// removing the day.
							oneDayBean.getVideoList().remove(bean);
							break;
						}
					}
					if (isDelete) {
						if (oneDayBean.getVideoList().size() <= 0) {
							unlockVideoList.remove(oneDayBean);
						}
						break;
					}
				}
			} else {
				for (AvsOneDayVideoBean oneDayBean : lockVideoList) {
					for (AvsVideoBean bean : oneDayBean.getVideoList()) {
						if (deleteFileName.equals(bean.getFilename())) {
							isDelete = true;
							oneDayBean.getVideoList().remove(bean);
							break;
						}
					}
					if (isDelete) {
						if (oneDayBean.getVideoList().size() <= 0) {
							lockVideoList.remove(oneDayBean);
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Applies a deletion made elsewhere to the local lists without sending any command. "single"
	 * removes one file by name, "all" removes the whole day whose date matches, and any other
	 * deleType changes nothing; fileType "unlock" selects the unlocked list and any other value
	 * the locked one.
	 */
	public void deleteMoreFile(String deleType, String date, String deleteFileName, String fileType)
	{
		if (deleType.equals("single")) {
			boolean isDelete = false;
			if (fileType.equals("unlock")) {
				for (AvsOneDayVideoBean oneDayBean : unlockVideoList) {
					for (AvsVideoBean bean : oneDayBean.getVideoList()) {
						if (deleteFileName.equals(bean.getFilename())) {
							isDelete = true;
							oneDayBean.getVideoList().remove(bean);
							break;
						}
					}
					if (isDelete) {
						if (oneDayBean.getVideoList().size() <= 0) {
							unlockVideoList.remove(oneDayBean);
						}
						break;
					}
				}
			} else {
				for (AvsOneDayVideoBean oneDayBean : lockVideoList) {
					for (AvsVideoBean bean : oneDayBean.getVideoList()) {
						if (deleteFileName.equals(bean.getFilename())) {
							isDelete = true;
							oneDayBean.getVideoList().remove(bean);
							break;
						}
					}
					if (isDelete) {
						if (oneDayBean.getVideoList().size() <= 0) {
							lockVideoList.remove(oneDayBean);
						}
						break;
					}
				}
			}
		}else if(deleType.equals("all")){
			boolean isDelete = false;
			if (fileType.equals("unlock")) {
				// Only the first day whose date equals the given date is removed, and the break
				// stops the loop at once after the removal.
				for (AvsOneDayVideoBean oneDayBean : unlockVideoList) {
					if (oneDayBean.getDate().equals(date)) {
						unlockVideoList.remove(oneDayBean);
						break;
					}
					if (isDelete) {
						if (unlockVideoList.size() <= 0) {
							unlockVideoList.clear();
						}
						break;
					}
				}
			} else {
				for (AvsOneDayVideoBean oneDayBean : lockVideoList) {
					if (oneDayBean.getDate().equals(date)) {
						lockVideoList.remove(oneDayBean);
						break;
					}
					if (isDelete) {
						if (lockVideoList.size() <= 0) {
							lockVideoList.clear();
						}
						break;
					}
				}
			}
		}
	}
	/**
	 * Opens the full video list for one day, passing the camera id, the day key and the current
	 * record type.
	 */
	class MoreIconClickListener implements View.OnClickListener
	{
		private Activity context;
		private String avsCid;
		private String avsDate;
		
		public MoreIconClickListener(Activity context, String avsCid, String avsDate)
		{
			this.context = context;
			this.avsCid = avsCid;
			this.avsDate = avsDate;
		}
		
		public void onClick(View v) 
		{
			Intent it = new Intent(context, AvsMoreVideoList.class);
			it.putExtra("cid", avsCid);
			it.putExtra("date", avsDate);
			// Unlike the player intent, this extra carries the RvsRecordType value itself rather
			// than a string.
			it.putExtra("recordType", recordType);
			
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}
	}
	
	
	/**
	 * One progress dialog is created lazily and reused for every lock or unlock request.
	 */
	protected ProgressDialog dialog = null;
	/**
	 * Shows the shared loading dialog; the message is set on each call, and tapping outside does
	 * not close it.
	 */
	public void progressDialog()
	{
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(mContext.getString(R.string.loading_label));
		dialog.show();
	}
	
	/**
	 * Does nothing if progressDialog has never run.
	 */
	public void dismissDialog()
	{
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Filename of the last video the user confirmed to lock; lockFile reads it, so it must be set
	 * before that call.
	 */
	private String needLockFilename;
	/**
	 * Long-press handler for one video that asks the user to lock it on the unlocked tab or unlock
	 * it on the locked tab.
	 */
	class LongClickListener implements View.OnLongClickListener{

		private Context context;
		private AvsVideoBean bean;
		public LongClickListener(Context context, AvsVideoBean bean, String cid){
			this.context = context;
			this.bean = bean;
			// Built once per slot per bind, so every bind also sets the command handler's camera
			// id; this runs before any long press happens.
			cmdSetHandler.setAvsCid(Long.valueOf(cid));
		}
		/**
		 * Picks the dialog from the current record type: on the unlocked tab the question is
		 * whether to lock the file, otherwise whether to unlock it.
		 */
		public boolean onLongClick(View v) {
			Log.e(TAG, "recordType:" + recordType);
			if (recordType == Constants.UNLOCK) {
				openDialogMessage("unlock");
			} else {
				openDialogMessage("lock");
			}
			
			// Returning false reports the long click as unconsumed to the view.
			return false;
		}
		
		/**
		 * Builds the confirm dialog; status "unlock" names the file's current state, so the
		 * message warns about locking, and any other status warns about unlocking.
		 */
		public void openDialogMessage(final String status){
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			builder.setTitle(R.string.alert_title);
			if(status.equals("unlock")){
				builder.setMessage(R.string.warnning_lock_video_file);
			}else{
				builder.setMessage(R.string.warnning_unlock_video_file);
			}
			
			builder.setCancelable(true);
			builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					builder.create().dismiss();
				}
			});
			builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// On confirm: show the loading dialog, route command replies to the adapter's
					// handler, send the state change, and remember the filename for the later list
					// move.
					progressDialog();
					cmdSetHandler.setHandler(handler);
					if(status.equals("unlock")) {
						// The two strings give the file's current state and then the state it
						// should take.
						cmdSetHandler.setFileStatus(bean.getFilename(), "unlock", "lock");
						needLockFilename = bean.getFilename();
						Log.d(TAG, "needLockFilename:" + needLockFilename);
					} else{
						cmdSetHandler.setFileStatus(bean.getFilename(), "lock", "unlock");
						needUnlockFilename = bean.getFilename();
						Log.d(TAG, "needUnlockFilename:" + needUnlockFilename);
					}
					builder.create().dismiss();
				}
			});
			builder.show();
		}
	}

	/**
	 * Filename of the last video the user confirmed to unlock; unlockFile reads it.
	 */
	private String needUnlockFilename;
	/**
	 * Moves the bean named by needLockFilename from the unlocked list to the locked list, then
	 * refreshes the view. A day left empty is dropped from the unlocked list. If the name is not
	 * found, only the refresh happens.
	 */
	public void lockFile()
	{
		AvsVideoBean movedBean = null;
		for (AvsOneDayVideoBean oneDayUnlockBean : unlockVideoList) {
			boolean isDelete = false;
			for (AvsVideoBean bean : oneDayUnlockBean.getVideoList()) {
				// needLockFilename must already be set by a confirmed lock; with it null this
				// throws as soon as any bean is checked.
				if(needLockFilename.equals(bean.getFilename())){
					isDelete = true;
					oneDayUnlockBean.getVideoList().remove(bean);
					movedBean = bean;
					break;
				}
			}
			if (isDelete) {
				if (oneDayUnlockBean.getVideoList().size() <= 0) {
					unlockVideoList.remove(oneDayUnlockBean);
				}
				break;
			}
		}
		if (movedBean != null) {
			// An empty lock list is left empty: the locked tab then asks the camera again.
			boolean isAdded = lockVideoList.isEmpty();
			for (AvsOneDayVideoBean oneDayLockBean : lockVideoList) {
				// If a day matches, the bean joins it and that day is re-sorted. Otherwise a new
				// one-video day is appended and the whole list is re-sorted so the new day lands
				// in date order.
				if(oneDayLockBean.getDate().equals(needLockFilename.substring(0, 8))){
					oneDayLockBean.getVideoList().add(movedBean);
					oneDayLockBean.sortList();
					isAdded = true;
					break;
				}
			}
			if (!isAdded) {
					AvsOneDayVideoBean tmpBean = new AvsOneDayVideoBean();
					List<AvsVideoBean> videoList = new ArrayList<AvsVideoBean>();
					videoList.add(movedBean);
					// The day key for the new entry is the first eight characters of the filename,
					// the same slice used to find a matching day above, so the filename must start
					// with the day key.
					tmpBean.setDate(needLockFilename.substring(0, 8));
					tmpBean.setVideoList(videoList);
					lockVideoList.add(tmpBean);
					sortList(lockVideoList);
			}
		}
		// Called on every path, so the view is refreshed even when nothing moved.
		notifyDataSetChanged();
	}
	
	/**
	 * Mirror of lockFile: moves the bean named by needUnlockFilename from the locked list to the
	 * unlocked list with the same day matching, sorting and empty-list rules.
	 */
	public void unlockFile()
	{
		AvsVideoBean movedBean = null;
		for (AvsOneDayVideoBean oneDayLockBean : lockVideoList) {
			boolean isDelete = false;
			for(AvsVideoBean bean : oneDayLockBean.getVideoList()) {
				if(needUnlockFilename.equals(bean.getFilename())){
					isDelete = true;
					oneDayLockBean.getVideoList().remove(bean);
					movedBean = bean;
					break;
				}
			}
			if (isDelete) {
				if (oneDayLockBean.getVideoList().size() <= 0) {
					lockVideoList.remove(oneDayLockBean);
				}
				break;
			}
		}
		if (movedBean != null) {
			// An empty unlock list is left empty: the unlocked tab then asks the camera again.
			boolean isAdded = unlockVideoList.isEmpty();
			for (AvsOneDayVideoBean oneDayUnlockBean : unlockVideoList) {
				// A day matches when its key equals the first eight characters of the filename;
				// with no match a new day is added and the whole list re-sorted.
				if (oneDayUnlockBean.getDate().equals(needUnlockFilename.substring(0, 8))) {
					oneDayUnlockBean.getVideoList().add(movedBean);
					oneDayUnlockBean.sortList();
					isAdded = true;
					break;
				}
			}
			if (!isAdded) {
					AvsOneDayVideoBean tmpBean = new AvsOneDayVideoBean();
					List<AvsVideoBean> videoList = new ArrayList<AvsVideoBean>();
					videoList.add(movedBean);
					tmpBean.setDate(needUnlockFilename.substring(0, 8));
					tmpBean.setVideoList(videoList);
					unlockVideoList.add(tmpBean);
					sortList(unlockVideoList);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Sorts days in place by comparing their date strings.
	 */
	private void sortList(List<AvsOneDayVideoBean> list)
	{
		// newest date first
		Collections.sort(list, new Comparator<AvsOneDayVideoBean>()
		{
			public int compare(AvsOneDayVideoBean bean1, AvsOneDayVideoBean bean2)
			{
				// Arguments are swapped to give descending order. String order equals date order
				// only while every key has the same length and field order, as with keys of the
				// form YYYYMMDD.
				return bean2.getDate().compareTo(bean1.getDate());
			}
		});
	}
}
