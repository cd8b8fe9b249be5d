package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform: one sign-in platform. showUser and authorize sign the user in
 * with the account handed in through getDb().setUser, or fail when there is none; the listener is
 * called on a worker thread, as the real SDK does.
 */
public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private volatile boolean authValid;
	private volatile PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isAuthValid() {
		return authValid;
	}

	/** Drops the authorisation; the handed-in account stays. */
	public void removeAccount() {
		authValid = false;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Single sign-on through the platform's own app; there is none here, so it is ignored. */
	public void SSOSetting(boolean disable) {
	}

	/** Signs in and reads the user's info; account null means the signed-in user. */
	public void showUser(String account) {
		// The account argument is ignored, so every call reads the handed-in user, whereas
		// ShareSDK's showUser reads the named account's info, null meaning the signed-in one.
		signIn(ACTION_USER_INFOR);
	}

	/** Signs in; it also answers with the user's info. */
	public void authorize() {
		signIn(ACTION_AUTHORIZING);
	}

	private void signIn(final int action) {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			public void run() {
				String id;
				HashMap<String, Object> res = new HashMap<String, Object>();
				synchronized (db) {
					id = db.getUserId();
					res.put("id", id);
					res.put("nickname", db.getUserName());
					res.put("icon", db.getUserIcon());
					res.put("gender", db.getUserGender());
				}
				if (id == null) {
					if (l != null) {
						l.onError(Platform.this, action, new Throwable(name + ": the user is not signed in"));
					}
					return;
				}
				authValid = true;
				if (l != null) {
					// onComplete always gets ACTION_USER_INFOR, even after authorize, where
					// ShareSDK reports ACTION_AUTHORIZING.
					l.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		}, "ShareSDK-" + name).start();
	}
}
