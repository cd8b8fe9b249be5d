package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for ShareSDK's OnekeyShare screen: the setters keep the share's fields, and show hands
 * the title, text and URL on to Android's own share chooser (ACTION_SEND, text/plain).
 */
public class OnekeyShare {

	private String platform;
	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private boolean silent;
	private boolean ssoDisabled;

	public OnekeyShare() {
	}

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	/** The platform to share to; Android's chooser lets the user pick, so it is only kept. */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** Starts Android's share chooser with the title, text and URL. */
	public void show(Context context) {
		// Only title, text and url reach the chooser. imagePath, titleUrl, comment, site, siteUrl
		// and silent are stored but never read, whereas ShareSDK's OnekeyShare shares the image
		// too.
		String body = text == null ? "" : text;
		if (url != null && !url.isEmpty() && !body.contains(url)) {
			body = body.isEmpty() ? url : body + " " + url;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
