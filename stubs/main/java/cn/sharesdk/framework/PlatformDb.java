package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb: the account of one platform. Whoever plays the user (a test
 * or the host program) hands the account in with setUser.
 */
public class PlatformDb {

	private String userId;
	private String userName;
	private String userIcon;
	private String userGender;

	PlatformDb() {
	}

	/** Hands in the account the user signs in with; a null userId means no account. */
	public synchronized void setUser(String userId, String userName, String userIcon, String gender) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.userGender = gender;
	}

	public synchronized String getUserId() {
		return userId;
	}

	public synchronized String getUserName() {
		return userName;
	}

	public synchronized String getUserIcon() {
		return userIcon;
	}

	/** "m", "f" or whatever was handed in. */
	public synchronized String getUserGender() {
		return userGender;
	}
}
