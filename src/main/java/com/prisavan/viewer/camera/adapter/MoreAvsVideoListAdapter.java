/*
 * Shows one day's recorded videos as list rows, each with a thumbnail, start time, length, size,
 * type label and lock mark, and drives their deletion. Rows are filled from videolistOfDay, which
 * addData creates on first use and then appends to. Tapping a row's arrow stores its position in
 * deletePositon and opens a confirm dialog. On confirm, a loading dialog is shown and
 * RecordVideoHandler.deleteVideo is asked to remove that file, or a whole time range when the name
 * is "all". deleteRefresh removes the remembered position and deleteAllRefresh empties the list,
 * and each then redraws the rows.
 */
package com.prisavan.viewer.camera.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.viewer.camera.Record.AvsMoreVideoList;
import com.prisavan.viewer.camera.Record.business.RecordVideoHandler;
import com.prisavan.viewer.camera.Record.jsonBean.AvsVideoBean;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.DateUtil;
import com.prisavan.viewer.camera.utils.VideoListImage;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MoreAvsVideoListAdapter extends BaseAdapter 
{
	private Context context;
	private LayoutInflater mInflater;
	
	// 每天视频列表数据
	public List<AvsVideoBean> videolistOfDay;
	private VideoListImage videoListImage;
	private RecordVideoHandler recordVideoHandler;
	public ProgressDialog dialogLoading = null;
	private String avsCid;
	
	/**
	 * Range passed to deleteVideo only when everything is deleted; it is set through setDeleTime.
	 */
	private String beginTime;
	private String endTime;
	/**
	 * Position of the row whose delete arrow was tapped last; deleteRefresh removes the entry at
	 * this index.
	 */
	public int deletePositon;
	
	// 数据属性
	private String createTime;
	/**
	 * These fields and createTime hold label prefixes shared by every row, copied from the text of
	 * a freshly inflated layout.
	 */
	private String duration;
	private String size;
	
	
	private RvsRecordType recordType;
	
	public MoreAvsVideoListAdapter(Context context,RecordVideoHandler videoHandler,RvsRecordType recordType)
	{
		this.context = context;
		recordVideoHandler = videoHandler;
		this.recordType = recordType;
		mInflater = LayoutInflater.from(context);
		videoListImage = VideoListImage.getInstance(context);
	}
	
	/**
	 * Appends rather than replaces, creating the list on the first call; a null argument throws
	 * from addAll. It does not notify the view.
	 */
	public void addData(List<AvsVideoBean> tempVideoList)
	{
		if(videolistOfDay == null)
		{
			videolistOfDay = new ArrayList<AvsVideoBean>();
		}
		videolistOfDay.addAll(tempVideoList);
	}
	
	/**
	 * Empties the list but keeps the list object, and does not refresh the view.
	 */
	public void clear()
	{
		if(videolistOfDay!=null)
		{
			videolistOfDay.clear();
		}
	}
	
	public void setAvsCid(String cid){
		avsCid = cid;
	}
	
	public void  setDeleTime(String startTime,String finishTime)
	{
		this.beginTime = startTime;
		this.endTime = finishTime;
	}

	@Override
	public int getCount() 
	{
		if(videolistOfDay != null)
		{
			return videolistOfDay.size();
		}
		
		return 0;
	}
	
	@Override
	public Object getItem(int position) 
	{
		if(videolistOfDay != null)
		{
			return videolistOfDay.get(position);
		}
		
		return null;
	}

	@Override
	public long getItemId(int id) 
	{
		return id;
	}
	
	final class ViewHolder 
	{
		ImageView avs_video_thumbnail;
		TextView video_create_time_text;
		TextView video_duration_text;
		TextView video_size_text;
		ImageView avs_video_playicon;
		ImageView more_videolist_cell_arrow;
		TextView item_type_text;
		ImageView item_lock_status;
	}
	
	class DeleteVideoListener implements View.OnClickListener
	{

		/**
		 * Set on every getView call, because one listener object stays with a recycled row and
		 * must point at that row's current position.
		 */
		int positon;
		
		public void setPositon(int positon) {
			this.positon = positon;
		}
		
		
		@Override
		public void onClick(View v) 
		{
			deletePositon = positon;	
			// The position is saved before the dialog opens because deleteRefresh later removes
			// the entry at deletePositon.
			deleteVideoDig(videolistOfDay.get(positon).getFilename());
			AvsMoreVideoList.deleteMode = "single";
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		MoreAvsVideoListAdapter.ViewHolder holder;
		DeleteVideoListener deleteVideoListener;
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.avs_more_videolist_item, null);
			
			holder = new ViewHolder();
			holder.avs_video_thumbnail = (ImageView)convertView.findViewById(R.id.avs_video_thumbnail);
			holder.video_create_time_text = (TextView)convertView.findViewById(R.id.video_create_time_text);
			holder.video_duration_text = (TextView)convertView.findViewById(R.id.video_duration_text);
			holder.video_size_text = (TextView)convertView.findViewById(R.id.video_size_text);
			holder.avs_video_playicon = (ImageView)convertView.findViewById(R.id.avs_video_playicon);
			holder.more_videolist_cell_arrow = (ImageView)convertView.findViewById(R.id.more_videolist_cell_arrow);
			holder.item_type_text = (TextView)convertView.findViewById(R.id.item_type_text);
			holder.item_lock_status = (ImageView)convertView.findViewById(R.id.item_lock_status);
			deleteVideoListener = new DeleteVideoListener();
			
			convertView.setTag(holder);
			// The listener is stored under a keyed tag, with the arrow's view id as the key, so a
			// recycled row reuses its listener instead of creating a new one.
			convertView.setTag(holder.more_videolist_cell_arrow.getId(),deleteVideoListener);
			
			// 布局中的标签文字作为前缀
			createTime = holder.video_create_time_text.getText().toString();
			// The prefixes are read only on fresh inflation because a recycled view's text already
			// has a value appended, which would then be prefixed a second time.
			duration = holder.video_duration_text.getText().toString();
			size = holder.video_size_text.getText().toString();
			
		} 
		else 
		{
			holder = (MoreAvsVideoListAdapter.ViewHolder) convertView.getTag();
			deleteVideoListener = (DeleteVideoListener)convertView.getTag(holder.more_videolist_cell_arrow.getId());
		}
		
		AvsVideoBean videoBean = videolistOfDay.get(position);
		
		holder.video_create_time_text.setText(createTime + formatVideoTime(videoBean.getCreatetime()));
		// The time range is divided by 1000 with integer division, so 65432 becomes "65s".
		holder.video_duration_text.setText(duration + formatDuration(videoBean.getTimerange() / 1000));
		holder.video_size_text.setText(size + formatVideoSize(videoBean.getFilesize()));
		
		// The thumbnail name is the video name with .mp4 replaced by .jpg; it is stored as the
		// image view's tag before requestJpeg is called with it.
		String imageName = videoBean.getFilename().replace(".mp4", ".jpg");
		holder.avs_video_thumbnail.setTag(imageName);
		videoListImage.requestJpeg(imageName,holder.avs_video_thumbnail,avsCid,recordType);
		
		deleteVideoListener.setPositon(position);
		holder.more_videolist_cell_arrow.setOnClickListener(deleteVideoListener);
		
		// Types 0 and 1 show the play icon and type 2 hides it; any other value keeps the icon and
		// label that the recycled row already had.
		if(videoBean.getFiletype() == 0)
		{
			holder.avs_video_playicon.setVisibility(View.VISIBLE);
			holder.item_type_text.setText(R.string.avs_album_video_type_text_loop);
		}
		else if(videoBean.getFiletype() == 1)
		{
			holder.avs_video_playicon.setVisibility(View.VISIBLE);
			holder.item_type_text.setText(R.string.avs_album_video_type_text_touch);
		}
		else if(videoBean.getFiletype() == 2)
		{
			holder.avs_video_playicon.setVisibility(View.GONE);
			holder.item_type_text.setText(R.string.avs_album_video_type_text_parking);
		}
		
		// The lock mark depends only on the adapter's record type, so it is the same for every
		// row.
		if(recordType == Constants.LOCK)
		{
			holder.item_lock_status.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.item_lock_status.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private String formatVideoTime(String src)
	{	
		// Converts a time from yyyy-MM-dd HH:mm:ss form to hours and minutes, so a value whose
		// time part is 14:05:33 shows as 14:05.
		String result = DateUtil.dateString2dateString(src,"yyyy-MM-dd HH:mm:ss","HH:mm");
		return result;
	}
	
	private String formatDuration(int timerange)
	{
		String durationString = String.valueOf(timerange) + "s";
		return durationString;
	}
	
	private String formatVideoSize(long fileSizeByte)
	{
		// Bytes are divided by 1048576 (1024 squared) and shown with at most two decimals: 1572864
		// gives "1.5M" and 1048576 gives "1M".
		DecimalFormat df = new DecimalFormat("0.##"); 
	    String result = df.format(fileSizeByte/1048576.0); 
	    
	    result = result + "M";
		return result;
	}
	
	public void deleteRefresh() 
	{
		// Needs the list to exist; a stale deletePositon past the end of the list is caught and
		// only printed.
		if(!videolistOfDay.isEmpty())
		{
			try 
			{
				videolistOfDay.remove(deletePositon).getCreatetime();
				notifyDataSetChanged();
			} catch (IndexOutOfBoundsException e) 
			{
				e.printStackTrace();
			}
		}
		
	}
	
	public void deleteAllRefresh()
	{
		// Throws if addData was never called, since the list is created there.
		videolistOfDay.clear();
		notifyDataSetChanged();
	}
	
	public void deleteVideoDig(final String deleteFileName)
	{
		String title = context.getString(R.string.alert_title);
		
		String message = null;
		
		// The literal name "all" selects the delete-all message here and the ranged delete on
		// confirm; single-file deletes pass empty strings for the range.
		if(deleteFileName.equals("all"))
		{
			message = context.getString(R.string.warnning_delete_all_video_file);
		}
		else
		{
			message = context.getString(R.string.warnning_delete_video_file);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		
		builder.setNeutralButton(R.string.cancel_btn, 
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						builder.create().dismiss();
					}
				});
		
		builder.setPositiveButton(R.string.ok_btn, 
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						builder.create().dismiss();
						// 显示进度条
						dialogLoading = new ProgressDialog(context);
						dialogLoading.setCanceledOnTouchOutside(false);
						
						String loading_label = context.getResources().getString(R.string.loading_label); 
						dialogLoading.setMessage(loading_label);
						dialogLoading.show();
						
						if(deleteFileName.equals("all"))
						{
							recordVideoHandler.deleteVideo(deleteFileName,beginTime,endTime,recordType);
						}
						else
						{
							recordVideoHandler.deleteVideo(deleteFileName,"","",recordType);
						}
					}
				});
		
		builder.show();
	}
}
