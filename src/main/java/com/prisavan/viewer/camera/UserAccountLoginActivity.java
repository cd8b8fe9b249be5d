/*
 * Runs the account screen, which switches between three panels: email login, registration and
 * password retrieval. mLoginStatus tracks which panel is showing, and the screen also offers
 * third-party login through ShareSDK platforms. onCreate builds the views, filters the usable
 * platforms, attaches the text watcher and loads the animations, then creates a UserLoginHandler
 * that shares the preferences and the message handler. Clicks validate the input and pass a
 * request to UserLoginHandler, whose replies arrive as messages that handleMessage turns into a
 * toast or, on success, into a result, a broadcast and finish. The back button reads mLoginStatus
 * to undo whichever panel is open.
 */
package com.prisavan.viewer.camera;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.prisavan.viewer.camera.data.UserLoginHandler;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录窗口，可以通过qq微信等方式登录用户
 */
public class UserAccountLoginActivity extends BasicActivity {
	private EditText emailet;
	private EditText pwdet;
	private EditText email_getpwd;
	private EditText nickname_input;
	private UserLoginHandler userHadler;
	/**
	 * Filled by checkContent on each login or register attempt and read by autoLoginOrCreate, so
	 * they hold the last validated input rather than the live field text.
	 */
	private String nickname, email, pwd;
	private InputMethodManager imm;
	private Button server_login;
	private ImageView delete_email;
	private LinearLayout forget_pwd_btn, user_resigter_linlayout,
			userLogin_linlayout, resgiter_linlayout, getpwd_layout,
			input_linlayout;
	private TextView title_name;
	private Animation animation_alpha_in, animation_alpha_out,
			animation_slide_right_in, animation_slide_right_out;
	
	private ImageView otherLogin_weixin, otherLogin_qq, otherLogin_sina;
	/** 当前登录操作状态，默认是用户登陆 */
	private LoginStatus mLoginStatus = LoginStatus.LOGIN;

	/**
	 * Third-party platforms kept by initPlatformList. The WeChat, QQ and Weibo buttons look up
	 * their entry here by platform name, so a platform filtered out at startup behaves as
	 * unavailable.
	 */
	private List<Platform> mPlatform = new ArrayList<Platform>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; requesting one after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_account_login);

		// initView assigns userInfo, which the UserLoginHandler built below receives, so initView
		// must run before that constructor; viewAction also needs email_getpwd and delete_email
		// from initView.
		initView();
		initPlatformList();
		viewAction();
		initAnimation();
		imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		userHadler = new UserLoginHandler(this, userInfo, handler);
	}
	
	/** 添加有效的登录方式。 */
	private void initPlatformList() {
		// A null list leaves mPlatform empty, and every third-party button then finds no match.
		Platform[] platformList = ShareSDK.getPlatformList();
		if (platformList != null) {
			for (Platform platform : platformList) {
				// Keeps only platforms whose user info can be read, and excludes CustomPlatform
				// instances.
				if (ShareLoginTool.canGetUserInfo(platform)
						&& !(platform instanceof CustomPlatform)) {
					mPlatform.add(platform);
				}
			}
		}
	}
	
	
	void initView() {		
		otherLogin_weixin = (ImageView) findViewById(R.id.otherLogin_weixin);
		otherLogin_qq = (ImageView) findViewById(R.id.otherLogin_qq);
		otherLogin_sina = (ImageView) findViewById(R.id.otherLogin_sina);
		
		
		title_name = (TextView) findViewById(R.id.title_name);
		forget_pwd_btn = (LinearLayout) findViewById(R.id.forget_pwd_btn);
		server_login = (Button) findViewById(R.id.server_login);

		emailet = (EditText) findViewById(R.id.emailaccount);
		pwdet = (EditText) findViewById(R.id.password);
		nickname_input = (EditText) findViewById(R.id.nickname_input);

		otherLogin_weixin.setOnClickListener(this);
		otherLogin_qq.setOnClickListener(this);
		otherLogin_sina.setOnClickListener(this);
		
		forget_pwd_btn.setOnClickListener(this);
		server_login.setOnClickListener(this);
		user_resigter_linlayout = (LinearLayout) findViewById(R.id.user_resigter_linlayout);
		user_resigter_linlayout.setOnClickListener(this);
		// Stored in the inherited userInfo field, which onCreate later hands to UserLoginHandler.
		userInfo = getSharedPreferences("", Context.MODE_PRIVATE);

		input_linlayout = (LinearLayout) findViewById(R.id.input_linlayout);
		userLogin_linlayout = (LinearLayout) findViewById(R.id.userLogin_linlayout);
		resgiter_linlayout = (LinearLayout) findViewById(R.id.resgiter_linlayout);
		getpwd_layout = (LinearLayout) findViewById(R.id.getpwd_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.athome_server_getpwd).setOnClickListener(this);
		delete_email = (ImageView) findViewById(R.id.delete_email);
		delete_email.setOnClickListener(this);
		findViewById(R.id.usercreate_btn).setOnClickListener(this);
		// A username passed by the caller pre-fills the email field.
		if (CommonUtil
				.notEmpty(getIntent().getStringExtra("username"))) {
			emailet.setText(getIntent().getStringExtra("username"));
		}
		email_getpwd = (EditText) findViewById(R.id.email_getpwd);
		findViewById(R.id.back_linlayout).setOnClickListener(this);

	}

	void viewAction() {
		// delete_email is shown only while the retrieval email field has text; setting the text
		// from code, as the forget-password branch does, also fires this watcher.
		email_getpwd.addTextChangedListener(new TextWatcher() { // 监听输入框变化，动态显示｜隐藏删除按钮
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (CommonUtil.notEmpty(email_getpwd.getText()
								.toString()))
							delete_email.setVisibility(View.VISIBLE);
						else
							delete_email.setVisibility(View.GONE);
					}

					@Override
					public void beforeTextChanged(CharSequence s,
							int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
		});
	}

	/**
	 * The four kept animations are loaded once and reused: alpha in/out for the panel being hidden
	 * or restored, slide right in/out for the panel entering or leaving.
	 */
	private void initAnimation() {
		animation_alpha_in = AnimationUtils.loadAnimation(this,
				R.anim.alpha_in);
		animation_slide_right_in = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_in);
		animation_alpha_out = AnimationUtils.loadAnimation(this,
				R.anim.alpha_out);
		animation_slide_right_out = AnimationUtils.loadAnimation(
				this, R.anim.slide_right_out);
		AnimationUtils.loadAnimation(
				this, R.anim.silde_up_out);
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click before the ids below are matched.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.forget_pwd_btn) {// 忘记密码 ，转入下一个界面
			// In this state the back button reverses these steps instead of finishing.
			mLoginStatus = LoginStatus.FORGETPW;
			title_name.setText(R.string.forget_title);

			input_linlayout.startAnimation(animation_alpha_in);
			input_linlayout.setVisibility(View.GONE);
			user_resigter_linlayout.setVisibility(View.GONE);
			getpwd_layout.startAnimation(animation_slide_right_in);
			getpwd_layout.setVisibility(View.VISIBLE);
			// Copies a typed login email into the retrieval field so it need not be entered twice.
			if (CommonUtil.notEmpty(emailet.getText().toString())) {
				email_getpwd.setText(emailet.getText().toString());
				delete_email.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.server_login) {// 用户登录
			autoLoginOrCreate(UserLoginHandler.USERLOGIN);
		} else if (id == R.id.user_resigter_linlayout) {// 用户注册布局
			mLoginStatus = LoginStatus.REGISTER;			
			title_name.setText(R.string.user_register);
			emailet.setText(""); // 清空输入框信息
			pwdet.setText("");
			// Registration shows the password in plain text; the back branch restores
			// PasswordTransformationMethod so the login panel masks it again.
			pwdet.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());// 显示明文
			userLogin_linlayout.startAnimation(animation_alpha_in);
			userLogin_linlayout.setVisibility(View.GONE);
			resgiter_linlayout.startAnimation(animation_slide_right_in);
			resgiter_linlayout.setVisibility(View.VISIBLE);
			forget_pwd_btn.setVisibility(View.INVISIBLE);
			user_resigter_linlayout.setVisibility(View.INVISIBLE);
		} else if (id == R.id.back_btn) {// 返回按钮
			// Each non-login branch reverses exactly the views its entry branch changed; a new
			// panel needs a state, an entry branch and a matching undo here.
			if (mLoginStatus == LoginStatus.LOGIN) {
				finish();
			} else if (mLoginStatus == LoginStatus.REGISTER) {
				title_name.setText(R.string.user_login);
				emailet.setText(""); // 清空输入框信息
				pwdet.setText("");
				pwdet.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
				userLogin_linlayout.startAnimation(animation_alpha_out);
				userLogin_linlayout.setVisibility(View.VISIBLE);
				resgiter_linlayout.startAnimation(animation_slide_right_out);
				resgiter_linlayout.setVisibility(View.GONE);
				forget_pwd_btn.setVisibility(View.VISIBLE);
				user_resigter_linlayout.setVisibility(View.VISIBLE);
			} else if (mLoginStatus == LoginStatus.FORGETPW) {
				title_name.setText(R.string.user_login);
				getpwd_layout.startAnimation(animation_slide_right_out);
				getpwd_layout.setVisibility(View.GONE);
				input_linlayout.startAnimation(animation_alpha_out);
				input_linlayout.setVisibility(View.VISIBLE);
				user_resigter_linlayout.setVisibility(View.VISIBLE);
			}
			
			// Reset after every branch so that the next back press from the login panel finishes
			// the activity.
			mLoginStatus = LoginStatus.LOGIN;
		} else if (id == R.id.usercreate_btn) {// 注册
			autoLoginOrCreate(UserLoginHandler.USERREG);
		} else if (id == R.id.athome_server_getpwd) { // 忘记密码
			// Empty input focuses the field and opens the keyboard, and a malformed address gets a
			// toast. Only a valid address is sent, with an empty password argument, and the reply
			// arrives in handler as 1007 or an error code.
			if (CommonUtil.isEmpty(email_getpwd.getText().toString())) {
				email_getpwd.setFocusableInTouchMode(true);
				email_getpwd.requestFocus();
				imm.showSoftInput(email_getpwd, 0);
			} else if (!CommonUtil
					.isEmail(email_getpwd.getText().toString())) {
				showToast(R.string.warnning_email_address_validation);
			} else {
				progressDialog(R.string.loading_label);
				userHadler.setRequestValue(email_getpwd.getText().toString(),
						"");
				userHadler.doThing(UserLoginHandler.USERRETRIEVE);
			}
		} else if (id == R.id.delete_email) { // 删除输入内容
			email_getpwd.setText("");
		} else if (id == R.id.otherLogin_weixin) {
			//微信登录
			boolean isContain = false;
			
			// Only the first platform named "Wechat" is used. If it already holds valid
			// authorization, the click logs it out with removeAccount; otherwise it starts
			// otherLogin, so repeated taps alternate between the two.
			for (Platform platform : mPlatform) {
				if ("Wechat".equals(platform.getName())) {
					Log.d("ZXH", "##### login weixin");
					isContain = true;
					if (platform.isAuthValid()) {
						showToast(R.string.root_sidebar_logout_btn);
						platform.removeAccount();
					} else {
						otherLogin(platform.getName());
					}
					break;
				}
			}
			// Reached when no kept platform has that name, for example when initPlatformList
			// filtered it out.
			if (!isContain)
			{
				showToast(R.string.device_not_install_weixin);
			}
		} else if (id == R.id.otherLogin_qq) {
			//QQ登录
			for (Platform platform : mPlatform) {
				// Same log-in/log-out toggle as the WeChat button, matched on "QQ"; with no match
				// the click does nothing.
				if ("QQ".equals(platform.getName())) {
					if (platform.isAuthValid()) {
						showToast(R.string.root_sidebar_logout_btn);
						platform.removeAccount();
					} else {
						otherLogin(platform.getName());
					}
					break;
				}
			}
		} else if (id == R.id.otherLogin_sina) {
			//新浪微博登录
			for (Platform platform : mPlatform) {
				// Same toggle, matched on "SinaWeibo"; with no match the click does nothing.
				if ("SinaWeibo".equals(platform.getName())) {
					if (platform.isAuthValid()) {
						showToast(R.string.root_sidebar_logout_btn);
						platform.removeAccount();
					} else {
						otherLogin(platform.getName());
					}
					break;
				}
			}
		}
	}

	/**
	 * Stops at the first failure. An empty email or password moves focus there and opens the
	 * keyboard, while a malformed email or a nickname rejected by CommonUtil.isLegal shows a
	 * toast. The email is trimmed but the password is kept as typed, so spaces around it count.
	 * The nickname is checked on both the login and the register path.
	 */
	private boolean checkContent() {
		boolean valid = false;
		email = emailet.getText().toString().trim(); // 去掉首尾空格
		pwd = pwdet.getText().toString();
		nickname = nickname_input.getText().toString();
		if (CommonUtil.isEmpty(email)) {// 检查邮箱
			emailet.setFocusableInTouchMode(true);
			emailet.requestFocus();
			imm.showSoftInput(emailet, 0);
		} else if (CommonUtil.isEmpty(pwd)) { // 检查密码
			pwdet.setFocusableInTouchMode(true);
			pwdet.requestFocus();
			imm.showSoftInput(pwdet, 0);
		} else if (!CommonUtil.isEmail(email)) {// 检查邮箱合法性
			showToast(R.string.warnning_email_address_validation);
		} else if (!CommonUtil.isLegal(nickname)) { // 检查昵称
			showToast(R.string.set_devicename_invalid_label);
		} else { // 数据有效
			valid = true;
		}
		return valid;
	}

	/**
	 * Called with USERLOGIN by the login button and USERREG by the register button. Validation
	 * runs first, so the progress dialog appears only when a request is sent, and handler
	 * dismisses it when the reply comes.
	 */
	private void autoLoginOrCreate(int what) {
		if (checkContent()) {
			progressDialog(R.string.loading_label);
			if (what == UserLoginHandler.USERLOGIN) {
				userHadler.setRequestValue(email, pwd);
				userHadler.doThing(UserLoginHandler.USERLOGIN);

			} else if (what == UserLoginHandler.USERREG) {
				userHadler.setRegValue(email, pwd, nickname);
				userHadler.doThing(UserLoginHandler.USERREG);
			}

		}
	}
	/**
	 * Created as a field initializer, so it exists before onCreate passes it to UserLoginHandler.
	 * The no-argument constructor binds it to the creating thread's looper, here the main thread,
	 * so the view calls below run on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismissed for every message, including codes missing from the switch, which
			// otherwise cause no visible change.
			if (dialog != null) {
				dialog.dismiss();
			}

			switch (msg.what) {
			case 0:// 登录成功
				showToast(R.string.warnning_member_login_success);
				// On success the caller gets RESULT_OK, receivers of the login broadcast are
				// notified, and the screen closes.
				setResult(Activity.RESULT_OK);
				sendBroadcast(new Intent("com.taltavik.athome.camera.login"));
				finish();
				break;
			case 1020:
				// 无效账号
				showToast(R.string.warnning_invalid_account);
				break;
			case 1005:
				// 错误密码
				showToast(R.string.member_cid_status_wrong_password);
				break;
			case 1006:
				// 已存在账号
				showToast(R.string.warnning_member_account_already_exist);
				break;
			case 1007:
				// Reply to a retrieval request; the screen stays on the retrieval panel.
				showToast(R.string.warnning_recommend_mail_result_sent);
				break;
			case 1:
				// 请求失败
				showToast(R.string.warnning_request_failed);
				break;
			case 1003:
				// 请求超时
				showToast(R.string.warnning_request_time_out);
				break;

			}

		};

	};
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the Umeng analytics agent can time this screen's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
    
    
    /**
     * Names the open panel; the back button uses it to decide between finishing and returning to
     * the login panel.
     */
    private enum LoginStatus {
    	/** 用户登陆操作 */
    	LOGIN,
    	/** 用户注册操作 */
    	REGISTER,
    	/** 忘记密码操作 */
    	FORGETPW
    }
    
    /**
     * Shows the progress dialog and starts third-party authorization. The listener then reads the
     * authorized account from the platform's stored data and sends it to UserLoginHandler as an
     * OTHERLOGIN request, whose reply reaches handler like any other login.
     */
    private void otherLogin(String platformName) {
		progressDialog(R.string.loading_label);
		OtherLoginApi api = new OtherLoginApi();
		api.setPlatform(platformName);
		api.setOnLoginListener(new OnOtherLoginListener() {

			@Override
			public boolean onLogin(String platform,
					HashMap<String, Object> res) {
				// A null platform name ends the flow here and closes the dialog without a server
				// request.
				if (platform == null) {
					if (dialog != null) {
						dialog.dismiss();
					}
					return false;
				} else {
					Platform plat = ShareSDK.getPlatform(platform);
					String returnId = plat.getDb().getUserId();
					String thirdSymbol = plat.getName();
					String snsName = plat.getDb().getUserName();
					plat.getDb().getUserIcon();
					// Gender "m" maps to 1, and any other value, including null, maps to 2.
					int sex = 1;
					if ("m".equals(plat.getDb().getUserGender())) {
						sex = 1;
					} else {
						sex = 2;
					}
					userHadler.setOtherLoginData(returnId, thirdSymbol, snsName, sex);
					// A progress dialog covers the server request, and handler dismisses the
					// dialog when the reply arrives.
					progressDialog(R.string.loading_label);
					userHadler.doThing(UserLoginHandler.OTHERLOGIN);
				}
				return false;
			}

		});
		api.login(this);
	}
    
}
