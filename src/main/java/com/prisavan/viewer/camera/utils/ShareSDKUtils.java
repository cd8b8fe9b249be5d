/*
 * Opens the OnekeyShare dialog with the nickname as title, the share text followed by the link, a
 * fixed logo image on external storage, the link as title, page and site URL, and the app name as
 * site. A target platform is set only when one is given, and the share is silent.
 */
package com.prisavan.viewer.camera.utils;

import android.content.Context;
import android.os.Environment;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.prisavan.viewer.camera.monitor.R;

public class ShareSDKUtils {
	public static void showShare(Context context,String nickName,String shareText,String httpShareUrl,String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setTitle(nickName);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(httpShareUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(shareText+" "+httpShareUrl);
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		oks.setImagePath(Environment.getExternalStorageDirectory() + "/prisavan_viewer/png/logo_image.jpg");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(httpShareUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("\u7784\u738b\uff0c\u6211\u7684\u5bb6\uff01");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(httpShareUrl);
		// 使用编辑页面时是否直接分享没分到的平台
		oks.setSilent(true);
		
		// 启动分享GUI
        oks.show(context);
	}
}
