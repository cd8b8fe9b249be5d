/*
 * Backs a list where each row is one day of local recordings and pictures, showing a date header,
 * up to four tiles and a "more" icon that opens the whole day in LocalVideoListActivity. Tapping a
 * tile plays a video in VideoDetailsActivity or shows a picture through an image viewer. A delete
 * mode, switched by isNeedDelete, shows a selection overlay on each tile. Tapping it keeps each
 * bean's focus flag and the path list mSelectedImage in step, and deleteSelectedFile then works
 * through that list. The deletion methods change the day list in place and send empty message 3 to
 * the handler rather than refreshing the rows themselves.
 */
package com.prisavan.viewer.camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.viewer.camera.LocalVideoListActivity;
import com.prisavan.viewer.camera.VideoDetailsActivity;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.DateUtil;
import com.galdaDor.LocalOneDayVideoBean;
import com.galdaDor.LocalVideoBean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MyAlbumAdapter extends BaseAdapter{
	
	/**
	 * Used both to inflate rows and as the Activity that the "more" and play listeners start
	 * screens from.
	 */
	private Activity mContext;
	
	/**
	 * One entry per row; after setData this is the caller's own list, so the removals below also
	 * change the caller's data.
	 */
	private List<LocalOneDayVideoBean> localvideoList = new ArrayList<LocalOneDayVideoBean>(0);
	private Handler handler;
	/**
	 * Paths of the tiles ticked in delete mode, in the order they were ticked; SelectClickListener
	 * adds and removes them, and deleteSelectedFile reads them.
	 */
	public List<String> mSelectedImage = new LinkedList<String>();
	/**
	 * Read while tiles are bound, so a change shows only on rows that getView binds again.
	 */
	private boolean isNeedDelete;
	public MyAlbumAdapter(Activity context,Handler handler){
		this.mContext = context;
		this.handler = handler;
	}
	
	/**
     *更新数据集 
     */
    public void setData(List<LocalOneDayVideoBean> dataList) {
        // Guards against the field being null before the list is swapped.
        if(localvideoList==null){
        	localvideoList = new ArrayList<LocalOneDayVideoBean>();
        }
        if(dataList!=null){
        	// The same list handed in again keeps its entries.
        	if(localvideoList!=dataList){
        		localvideoList.clear();
        	}
        	// Keeps a reference, not a copy.
        	localvideoList = dataList;
        	// Drops every tick on the new data and empties the path list, so no path from the
        	// previous data is left selected; a null argument leaves data and selection untouched.
        	freeFocus();
        	mSelectedImage.clear();
        }
    }
    
    public void freeFocus(){
    	// Clears only the beans' flags; callers must clear mSelectedImage as well to keep the two
    	// in step.
    	for(LocalOneDayVideoBean oneDayBean :localvideoList){
    		for(LocalVideoBean bean:oneDayBean.getVideolistOfOneDay()){
    			bean.setFocusStatus(false);
    		}
    	}
    }
    
    public void isNeedDelete(boolean isDelete){
    	this.isNeedDelete = isDelete;
    	// Entering delete mode only sets the flag, while leaving it also drops all ticks and
    	// selected paths.
    	if(!isNeedDelete){
    		freeFocus();
    		if(mSelectedImage!=null){
    			mSelectedImage.clear();
    		}
    	}
    }
    
	@Override
	public int getCount() {
		return localvideoList.size();
	}

	@Override
	public Object getItem(int position) {
		LocalOneDayVideoBean video = localvideoList.get(position);
		return video;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift after a day is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Inflates a row and caches its views in a ViewHolder tag only for a new row; recycled
		// rows reuse the holder, so every bind below must set each view's visibility and listeners
		// again.
		if (convertView == null) {  
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_album_utem_layout, null); 
			holder = new ViewHolder();
			holder.album_4item_layout = (RelativeLayout) convertView.findViewById(R.id.album_4item_layout);
			holder.item_video_more_icon = (RelativeLayout) convertView.findViewById(R.id.item_video_more_icon);
			holder.album_item_date_text = (TextView) convertView.findViewById(R.id.album_item_date_text);
			
			holder.album_4item_1 = (RelativeLayout) convertView.findViewById(R.id.album_4item_1);
			holder.album_4item_1_newIcon = (ImageView) convertView.findViewById(R.id.album_4item_1_newIcon);
			holder.album_4item_1_playicon = (LinearLayout) convertView.findViewById(R.id.album_4item_1_playicon);
			holder.album_4item_1_thumbnail = (ImageView) convertView.findViewById(R.id.album_4item_1_thumbnail);
			holder.album_4item_1_video_startTime_text = (TextView) convertView.findViewById(R.id.album_4item_1_video_startTime_text);
			
			holder.album_4item_2 = (RelativeLayout) convertView.findViewById(R.id.album_4item_2);
			holder.album_4item_2_newIcon = (ImageView) convertView.findViewById(R.id.album_4item_2_newIcon);
			holder.album_4item_2_playicon = (LinearLayout) convertView.findViewById(R.id.album_4item_2_playicon);
			holder.album_4item_2_thumbnail = (ImageView) convertView.findViewById(R.id.album_4item_2_thumbnail);
			holder.album_4item_2_video_startTime_text = (TextView) convertView.findViewById(R.id.album_4item_2_video_startTime_text);
			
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
			
			holder.album_4item_1_video_startTime_linear = (LinearLayout) convertView.findViewById(R.id.album_4item_1_video_startTime_linear);
			holder.album_4item_2_video_startTime_linear = (LinearLayout) convertView.findViewById(R.id.album_4item_2_video_startTime_linear);
			holder.album_4item_3_video_startTime_linear = (LinearLayout) convertView.findViewById(R.id.album_4item_3_video_startTime_linear);
			holder.album_4item_4_video_startTime_linear = (LinearLayout) convertView.findViewById(R.id.album_4item_4_video_startTime_linear);
			
			holder.album_4item_delete_1 = (RelativeLayout) convertView.findViewById(R.id.album_4item_delete_1);
			holder.album_4item_delete_2 = (RelativeLayout) convertView.findViewById(R.id.album_4item_delete_2);
			holder.album_4item_delete_3 = (RelativeLayout) convertView.findViewById(R.id.album_4item_delete_3);
			holder.album_4item_delete_4 = (RelativeLayout) convertView.findViewById(R.id.album_4item_delete_4);
			
			holder.item_select_img_1 = (ImageView) convertView.findViewById(R.id.item_select_img_1);
			holder.item_select_img_2 = (ImageView) convertView.findViewById(R.id.item_select_img_2);
			holder.item_select_img_3 = (ImageView) convertView.findViewById(R.id.item_select_img_3);
			holder.item_select_img_4 = (ImageView) convertView.findViewById(R.id.item_select_img_4);
			
			convertView.setTag(holder);  
        } else {  
        	holder = (ViewHolder) convertView.getTag();  
        }  
		String tmpDate = localvideoList.get(position).getVideoDate();
		// The listener is built on each bind and copies the day's beans at that moment.
		if(localvideoList.get(position).isMoreVideo()){
			holder.item_video_more_icon.setVisibility(View.VISIBLE);
			holder.item_video_more_icon.setOnClickListener(new MoreIconClickListener(mContext,localvideoList.get(position).getVideolistOfOneDay(),tmpDate));
		}else{
			holder.item_video_more_icon.setVisibility(View.GONE);
		}
		try{
			// Expects the date as yyyyMMdd: characters 0 to 3 are the year, 4 to 5 the month and 6
			// onward the day. Chinese locales get year, month and day suffixes from resources, and
			// other locales get "MM dd, yyyy".
			if("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())){
				holder.album_item_date_text.setText(tmpDate.substring(0, 4)+mContext.getResources().getString(R.string.calender_y)+tmpDate.substring(4, 6)+mContext.getResources().getString(R.string.calender_m)+tmpDate.substring(6)+mContext.getResources().getString(R.string.calender_sun));
			}else{
				holder.album_item_date_text.setText(tmpDate.substring(4, 6)+" "+tmpDate.substring(6)+", "+tmpDate.substring(0, 4));
			}
		}catch(Exception e){
			// A null or too short date ends here, and the header keeps whatever text the recycled
			// row last showed.
			e.printStackTrace();
		}
		setMax4VideoView(localvideoList.get(position),holder);
		return convertView;
	}
	
	/**
	 * Numbered fields 1 to 4 belong to the tile slot that shows the video at index 0 to 3 of the
	 * day's list.
	 */
	final class ViewHolder{
		
		public RelativeLayout album_4item_layout;
		
		public RelativeLayout item_video_more_icon;
		
		public TextView album_item_date_text;
		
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
	}

	/**
	 * i counts the videos still to place, and each slot binds the next one or hides itself; with
	 * two videos, slots 1 and 2 are bound and 3 and 4 set GONE. Videos past the fourth are reached
	 * only through the "more" icon.
	 */
	private void setMax4VideoView(LocalOneDayVideoBean onedayVideoBean,ViewHolder holder){
		List<LocalVideoBean> videolistOfDay = onedayVideoBean.getVideolistOfOneDay();
		if(videolistOfDay!=null&&!videolistOfDay.isEmpty()){
			int i = videolistOfDay.size();
			if(i > 0){
				setVideoViewOne(videolistOfDay.get(0),holder);
				i--;
			}
			if(i > 0){
				setVideoViewTwo(videolistOfDay.get(1),holder);
				i--;
			}else{
				holder.album_4item_2.setVisibility(View.GONE);
			}
			
			if(i > 0){
				setVideoViewThree(videolistOfDay.get(2),holder);
				i--;
			}else{
				holder.album_4item_3.setVisibility(View.GONE);
			}
			
			if(i > 0){
				setVideoViewFour(videolistOfDay.get(3),holder);
				i--;
			}else{
				holder.album_4item_4.setVisibility(View.GONE);
			}

		}else{
			// An empty or null day hides all four slots and also the "more" icon that getView may
			// have just shown.
			holder.album_4item_1.setVisibility(View.GONE);
			holder.album_4item_2.setVisibility(View.GONE);
			holder.album_4item_3.setVisibility(View.GONE);
			holder.album_4item_4.setVisibility(View.GONE);
			holder.item_video_more_icon.setVisibility(View.GONE);
		}

	}
	
	/**
	 * New listeners are made per bind so each one holds the bean this slot shows now.
	 */
	private void setVideoViewOne(LocalVideoBean video,ViewHolder holder){
		holder.album_4item_1.setVisibility(View.VISIBLE);
		VideoPlayViewClickListener listener = new VideoPlayViewClickListener(mContext,video);
		SelectClickListener deleteListener = new SelectClickListener(video,holder.item_select_img_1);
		// Needs a file name of at least 14 characters, read as yyyyMMddHHmmss; a shorter name
		// throws out of getView.
		holder.album_4item_1_video_startTime_text.setText(formatVideoTime(video.getFileName().substring(0, 14)));
		// A recycled thumbnail may still hold a listener from an earlier picture; clearing it
		// means a video tile reacts only on its play icon.
		holder.album_4item_1_thumbnail.setOnClickListener(null);
		// Type 1 is routed like a video here and in VideoPlayViewClickListener; any other type
		// opens from a tap on the thumbnail.
		if(video.getFileType()==1){
			holder.album_4item_1_playicon.setVisibility(View.VISIBLE);
			holder.album_4item_1_playicon.setOnClickListener(listener);
		}else{
			holder.album_4item_1_playicon.setVisibility(View.GONE);
			holder.album_4item_1_thumbnail.setOnClickListener(listener);
		}
		holder.album_4item_1_thumbnail.setImageBitmap(video.getBitMap());
		// The overlay listener is set only in delete mode; when hidden the overlay is GONE, so it
		// takes no taps.
		if(isNeedDelete){
			holder.album_4item_delete_1.setVisibility(View.VISIBLE);
			holder.album_4item_delete_1.setOnClickListener(deleteListener);
		}else{
			holder.album_4item_delete_1.setVisibility(View.GONE);
		}
		
		// The tick comes from the bean, not the view, so it survives scrolling and view reuse.
		if(video.getFocusStatus()){
			holder.item_select_img_1.setVisibility(View.VISIBLE);
		}else{
			holder.item_select_img_1.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same binding as slot 1, for the second video of the day.
	 */
	private void setVideoViewTwo(LocalVideoBean video,ViewHolder holder){
		holder.album_4item_2.setVisibility(View.VISIBLE);
		VideoPlayViewClickListener listener = new VideoPlayViewClickListener(mContext,video);
		SelectClickListener deleteListener = new SelectClickListener(video,holder.item_select_img_2);
		// Same 14-character file name rule as slot 1.
		holder.album_4item_2_video_startTime_text.setText(formatVideoTime(video.getFileName().substring(0, 14)));
		// Cleared for the same reuse reason as slot 1.
		holder.album_4item_2_thumbnail.setOnClickListener(null);
		if(video.getFileType()==1){
			holder.album_4item_2_playicon.setVisibility(View.VISIBLE);
			holder.album_4item_2_playicon.setOnClickListener(listener);
		}else{
			holder.album_4item_2_playicon.setVisibility(View.GONE);
			holder.album_4item_2_thumbnail.setOnClickListener(listener);
		}
		holder.album_4item_2_thumbnail.setImageBitmap(video.getBitMap());
		if(isNeedDelete){
			holder.album_4item_delete_2.setVisibility(View.VISIBLE);
			holder.album_4item_delete_2.setOnClickListener(deleteListener);
		}else{
			holder.album_4item_delete_2.setVisibility(View.GONE);
		}
		if(video.getFocusStatus()){
			holder.item_select_img_2.setVisibility(View.VISIBLE);
		}else{
			holder.item_select_img_2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same binding as slot 1, for the third video of the day.
	 */
	private void setVideoViewThree(LocalVideoBean video,ViewHolder holder){
		holder.album_4item_3.setVisibility(View.VISIBLE);
		VideoPlayViewClickListener listener = new VideoPlayViewClickListener(mContext,video);
		SelectClickListener deleteListener = new SelectClickListener(video,holder.item_select_img_3);
		// Same 14-character file name rule as slot 1.
		holder.album_4item_3_video_startTime_text.setText(formatVideoTime(video.getFileName().substring(0, 14)));
		// Cleared for the same reuse reason as slot 1.
		holder.album_4item_3_thumbnail.setOnClickListener(null);
		if(video.getFileType()==1){
			holder.album_4item_3_playicon.setVisibility(View.VISIBLE);
			holder.album_4item_3_playicon.setOnClickListener(listener);
		}else{
			holder.album_4item_3_playicon.setVisibility(View.GONE);
			holder.album_4item_3_thumbnail.setOnClickListener(listener);
		}
		holder.album_4item_3_thumbnail.setImageBitmap(video.getBitMap());
		if(isNeedDelete){
			holder.album_4item_delete_3.setVisibility(View.VISIBLE);
			holder.album_4item_delete_3.setOnClickListener(deleteListener);
		}else{
			holder.album_4item_delete_3.setVisibility(View.GONE);
		}
		if(video.getFocusStatus()){
			holder.item_select_img_3.setVisibility(View.VISIBLE);
		}else{
			holder.item_select_img_3.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same binding as slot 1, for the fourth video; later videos are not shown in the row.
	 */
	private void setVideoViewFour(LocalVideoBean video,ViewHolder holder){
		holder.album_4item_4.setVisibility(View.VISIBLE);
		VideoPlayViewClickListener listener = new VideoPlayViewClickListener(mContext,video);
		SelectClickListener deleteListener = new SelectClickListener(video,holder.item_select_img_4);
		// Same 14-character file name rule as slot 1.
		holder.album_4item_4_video_startTime_text.setText(formatVideoTime(video.getFileName().substring(0, 14)));
		// Cleared for the same reuse reason as slot 1.
		holder.album_4item_4_thumbnail.setOnClickListener(null);
		if(video.getFileType()==1){
			holder.album_4item_4_playicon.setVisibility(View.VISIBLE);
			holder.album_4item_4_playicon.setOnClickListener(listener);
		}else{
			holder.album_4item_4_playicon.setVisibility(View.GONE);
			holder.album_4item_4_thumbnail.setOnClickListener(listener);
		}
		holder.album_4item_4_thumbnail.setImageBitmap(video.getBitMap());
		if(isNeedDelete){
			holder.album_4item_delete_4.setVisibility(View.VISIBLE);
			holder.album_4item_delete_4.setOnClickListener(deleteListener);
		}else{
			holder.album_4item_delete_4.setVisibility(View.GONE);
		}
		if(video.getFocusStatus()){
			holder.item_select_img_4.setVisibility(View.VISIBLE);
		}else{
			holder.item_select_img_4.setVisibility(View.GONE);
		}
	}
	
	private String formatVideoTime(String date){
		// Keeps only the clock part of the 14-digit stamp, turning yyyyMMddHHmmss into HH:mm:ss.
		return DateUtil.dateString2dateString(date, "yyyyMMddHHmmss", "HH:mm:ss");
	}
	
	/**
	 * 视频播放功能
	 *
	 */
	class VideoPlayViewClickListener implements View.OnClickListener{
		private LocalVideoBean video;
		private Context context;
		public VideoPlayViewClickListener(Context context,LocalVideoBean video){
			this.context = context;
			this.video = video;
		}

		@Override
		public void onClick(View view) {
			SharedPreferences userInfo = context.getSharedPreferences("", Activity.MODE_PRIVATE);

			Intent it = new Intent( Intent.ACTION_VIEW );  
	        // Built from the file path and used only for non-video files.
	        Uri uri = Uri.parse( "file:///"+video.getFilePath() );

			if(video.getFileType()==1){
				String videoName = video.getFileName();
				String videoPath = video.getFilePath();
				// Takes the text between the first underscore and the last dot, so "rec_ab12.mp4"
				// gives "ab12". With no underscore it starts at 0, and a name without a dot throws
				// here.
				String cid = videoName.substring(videoName.indexOf("_") + 1, videoName.lastIndexOf(".")); 
				// Falls back to the given default when the key was never stored.
				String nickName = userInfo.getString("nickName", "");
				Intent intentForVideoDetailsActivity = new Intent();
				intentForVideoDetailsActivity.putExtra("cid", cid);
				intentForVideoDetailsActivity.putExtra("nickName", nickName);
				intentForVideoDetailsActivity.putExtra("videoPath", videoPath);
				// Passes the name without its extension, so "rec_ab12.mp4" gives "rec_ab12".
				intentForVideoDetailsActivity.putExtra("videoName",videoName.substring(0, videoName.lastIndexOf(".")));
				
				intentForVideoDetailsActivity.setClass(context, VideoDetailsActivity.class);
				context.startActivity(intentForVideoDetailsActivity);
			}else {
				it.setDataAndType( uri, "image/*" );
				context.startActivity(it);
			}
		}
	}
	
	/**
	 * 删除功能
	 */
	class SelectClickListener implements View.OnClickListener{
		
		private LocalVideoBean bean;
		private ImageView image;
		public SelectClickListener(LocalVideoBean bean,ImageView image){
			this.bean = bean;
			this.image = image;
		}

		@Override
		public void onClick(View view) {
			// Toggles both sides together, so the path list and the bean flag agree; the path is
			// the key, and remove drops its first occurrence.
			if(bean.getFocusStatus()){
				mSelectedImage.remove(bean.getFilePath());
				image.setVisibility(View.GONE);
				bean.setFocusStatus(false);
			}else{
				mSelectedImage.add(bean.getFilePath());
				image.setVisibility(View.VISIBLE);
				bean.setFocusStatus(true);
			}
		}
		
	}
	
	/**
	 * 执行删除动作
	 */
	public void deleteSelectedFile(){
		// For each ticked path, removes the file from storage and then the matching bean; the list
		// entry is removed whatever File.delete returns.
		for(String path:mSelectedImage){
			File file = new File(path);
			file.delete();
			boolean isDelete = false;
			// Finds the day that holds the path. Breaking out right after the remove keeps either
			// loop from going on over a list that was just changed, which would throw
			// ConcurrentModificationException.
			for(LocalOneDayVideoBean oneDayBean:localvideoList){
				for(LocalVideoBean bean:oneDayBean.getVideolistOfOneDay()){
					if(path.equals(bean.getFilePath())){
						isDelete = true;
						oneDayBean.getVideolistOfOneDay().remove(bean);
						break;
					}
				}
				if(isDelete){
					// A day left with no videos is removed, so no empty row stays.
					if(oneDayBean.getVideolistOfOneDay().size()<=0){
						localvideoList.remove(oneDayBean);
					}
					break;
				}
			}
			// Sent once for each path handled.
			handler.sendEmptyMessage(3);
		}
	}
	
	// deleType "single" removes the entry with the given path, "all" removes the whole day with the given date
	public void deleteMoreFile(String deleType,String date,String path){
		// A null type throws here; a "single" deletion only edits the list and leaves the file on
		// disk.
		if(deleType.equals("single")){
			boolean isDelete = false;
			for(LocalOneDayVideoBean oneDayBean:localvideoList){
				for(LocalVideoBean bean:oneDayBean.getVideolistOfOneDay()){
					if(path.equals(bean.getFilePath())){
						isDelete = true;
						oneDayBean.getVideolistOfOneDay().remove(bean);
						break;
					}
				}
				if(isDelete){
					if(oneDayBean.getVideolistOfOneDay().size()<=0){
						localvideoList.remove(oneDayBean);
					}
					break;
				}
			}
		}else if(deleType.equals("all")){
			boolean isDelete = false;
			// Removes only the first day whose date matches, then sends the message and returns at
			// once, so the message is not sent twice.
			for(LocalOneDayVideoBean oneDayBean:localvideoList){
				if(oneDayBean.getVideoDate().equals(date)){
					localvideoList.remove(oneDayBean);
					handler.sendEmptyMessage(3);
					return;
				}
				if(isDelete){
					if(localvideoList.size()<=0){
						localvideoList.clear();
					}
					break;
				}
			}
		}
		// Reached for "single", for "all" with no matching day and for any other type.
		handler.sendEmptyMessage(3);
	}
	
	class MoreIconClickListener implements View.OnClickListener{
		private Activity context;
		/**
		 * Holds copies, so later removals from the adapter's list do not change what this listener
		 * sends.
		 */
		private List<LocalVideoBean> videoList = new ArrayList<LocalVideoBean>();
		private String date;
		
		public MoreIconClickListener(Activity context,List<LocalVideoBean> list,String date){
			this.context = context;
			this.date = date;
			sortList(list);
		}

		/**
		 * Copies each bean in order into a new LocalVideoBean with name, path, size, time and type
		 * only; the bitmap and focus flag are not copied.
		 */
		private void sortList(List<LocalVideoBean> list){
			for(int i=0;i<list.size();i++){
				LocalVideoBean bean = new LocalVideoBean();
				bean.setFileName(list.get(i).getFileName());
				bean.setFilePath(list.get(i).getFilePath());
				bean.setFileSize(list.get(i).getFileSize());
				bean.setFileTime(list.get(i).getFileTime());
				bean.setFileType(list.get(i).getFileType());
				videoList.add(bean);
			}
		}
		
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(context,LocalVideoListActivity.class);
			// An extra needs a Serializable value, so the copied beans must be serializable for
			// the list to reach the next screen.
			intent.putExtra("videolist", (Serializable)videoList);
			intent.putExtra("date", date);
			context.startActivity(intent);
		}
		
	}
}
