/*
 * Builds JSON request bodies by string concatenation and sends each to one of three backends: the
 * user-auth server, the find server or the illegal-report server. getImplementInstance must run
 * before any user-auth call, because it sets the inherited user_url pattern that those calls
 * format with an endpoint path. Every string value passes through escape first, so quotes,
 * backslashes and control characters stay valid inside JSON strings. Each method returns the
 * server reply as a string, or null when the underlying request fails.
 */
package com.http;

import java.util.Locale;

import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.ConfigSetting;
import com.prisavan.viewer.camera.utils.Constants;

public class SendToServerImplement extends HttpApi {

	private static SendToServerImplement instance;

	/**
	 * Read once when the class initializes, so later changes to ConfigSetting.user_system do not
	 * affect it.
	 */
	static int user_url_type = ConfigSetting.user_system;

	/**
	 * This static method hides HttpApi.getInstance. Going through it ensures user_url is set and
	 * the subclass is returned.
	 */
	public static HttpApi getInstance() {
		return SendToServerImplement.getImplementInstance();
	}
 
	/**
	 * Creates the instance lazily, but reassigns user_url on every call. That way a changed
	 * Constants.userAuthenticationIP is picked up on the next call.
	 */
	public static SendToServerImplement getImplementInstance() {
		if (instance == null) {
			instance = new SendToServerImplement();
		}
		// Both branches build the same pattern. For any other type value, user_url keeps its
		// previous value, which is null on first use.
		if (user_url_type == 0) {
			user_url = Constants.userAuthenticationIP + "/user/{0}";
		} else if (user_url_type == 1) {
			user_url = Constants.userAuthenticationIP + "/user/{0}";
		}
		return instance;
	}

	// Escapes a value for use inside a JSON string literal
	private static String escape(String value) {
		// A null value becomes the text null. Because callers wrap the result in quotes, the
		// server receives the four-letter string "null", not a JSON null.
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"') {
				sb.append("\\\"");
			} else if (c == '\\') {
				sb.append("\\\\");
			} else if (c < 0x20) {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Any language value other than 2 is sent as 1. For example, 0 or 3 both give "1".
	 */
	private String  getLanguage(){
		int  languageid = CommonUtil.getLanguageValue();
		if(languageid != 2 ){
			languageid = 1;
		}
		return String.valueOf(languageid);
		
	}
	
	/**
	 * Here service is written as an unquoted JSON number, while login and loginWithOther send it
	 * as a quoted string. Despite throws Exception, failures come back as null.
	 */
	public String  reg(String email , String pwd , String nickname , String cid , String userkey , int service ) throws Exception {

		String content = "{" + "\"account\":" + "\"" + escape(email) + "\"" + ","
				+ "\"password\":" + "\"" + escape(pwd) + "\"" + "," + "\"nickname\":"
				+ "\"" + escape(nickname) + "\"" + "," + "\"language\":" + "\""
				+  getLanguage()  + "\"" + "," + "\"cid\":" + "\"" + escape(cid) + "\"" + ","
				+ "\"userkey\":" + "\"" + escape(userkey)+ "\"" + ","
				+ "\"service\":" + service 
				+ "}";
		return doRequestForEncryptOnUserAuthServer(content, "reg");
	}


	/**
	 * Posts to the login path. Here service is quoted, so 3 becomes "3".
	 */
	public String  login(String email , String pwd , String cid , int service  , String appid ) throws Exception{
		 
		String content = "{" + "\"account\":" + "\"" + escape(email) + "\"" + ","
				+ "\"password\":" + "\"" + escape(pwd) + "\"" + "," 
				+ "\"cid\":" + "\"" + escape(cid) + "\"" + ","
				+ "\"service\":" + "\"" + service+ "\"" + ","
				+ "\"appid\":" + "\"" + escape(appid)+ "\""  
				+ "}";

		return doRequestForEncryptOnUserAuthServer(content, "login");

	}
	/**
	 * Posts to loginthird. Both sex and service are written as quoted strings.
	 */
	public String  loginWithOther(String account , String  token, String thirdSymbol,
			String nickName, int sex, String cid, int service  ,String appid ) throws Exception{
		 
		String content = "{" + "\"account\":" + "\"" + escape(account) + "\"" + ","
				+ "\"token\":" + "\"" + escape(token)+ "\"" + "," 
				+ "\"third_symbol\":" + "\"" + escape(thirdSymbol) + "\"" + ","
				+ "\"nickname\":" + "\"" + escape(nickName)+ "\"" +"," 
				+ "\"sex\":" + "\"" +sex+ "\"" + ","
				+ "\"cid\":" + "\"" + escape(cid)+ "\"" +","
				+ "\"service\":" + "\"" + service+ "\"" +","
				+ "\"appid\":" + "\"" + escape(appid)+ "\"" 
				+ "}"; 

		return doRequestForEncryptOnUserAuthServer(content, "loginthird");

	}
	/**
	 * Sends only the session id to the logout path.
	 */
	public String logout(String sessionid) throws Exception {

		String content = "{" 
				+ "\"sessionid\":" + "\"" + escape(sessionid) + "\"" 
				+ "}";

		return doRequestForEncryptOnUserAuthServer(content, "logout");

	}

	/**
	 * Sends the account together with the language code from getLanguage.
	 */
	public String retrieve(String email) throws Exception {

		String content = "{"
				+ "\"account\":" + "\"" + escape(email) + "\""+ ","
				+ "\"language\":" + "\"" + getLanguage() + "\"" 
				+ "}";
		return doRequestForEncryptOnUserAuthServer(content, "retrieve");
	}

	/**
	 * Sends ts as a string exactly as the caller gives it.
	 */
	public String synccid(String sessionid, String ts) throws Exception {

		String content = "{" + "\"sessionid\":" + "\"" + escape(sessionid) + "\""
				+ "," + "\"ts\":" + "\"" + escape(ts) + "\"" + "}";
		return doRequestForEncryptOnUserAuthServer(content, "synccid");
	}

	/**
	 * In this body cpasswd comes before cuser, while cidUpdate uses the opposite order. JSON field
	 * order does not change the meaning.
	 */
	public String addCid(String sessionid, String cid, String cuser,
			String pwd) throws Exception {

		String content = "{" + "\"sessionid\":" + "\"" + escape(sessionid) + "\"" + ","
				+ "\"cid\":" + "\"" + escape(cid) + "\"" + "," + "\"cpasswd\":" + "\""
				+ escape(pwd) + "\"" + ","+ "\"cuser\":" + "\"" + escape(cuser)
				+ "\"" + "}";
		return doRequestForEncryptOnUserAuthServer(content, "cid_add");
	}

	public String cidUpdate(String sessionId, String cid, String cuser,
			String cpasswd) throws Exception {

		String content = "{" + "\"sessionid\":" + "\"" + escape(sessionId) + "\""
				+ "," + "\"cid\":" + "\"" + escape(cid) + "\"" + "," + "\"cuser\":"
				+ "\"" + escape(cuser) + "\"" + "," + "\"cpasswd\":" + "\"" + escape(cpasswd)
				+ "\"" + "}";
		return doRequestForEncryptOnUserAuthServer(content, "updatecid");

	}

	/**
	 * The parameter order is (cid, sessionid), which is the reverse of most methods here.
	 */
	public String delCid(String cid, String sessionid) throws Exception {

		String content = "{" + "\"sessionid\":" + "\"" + escape(sessionid) + "\""
				+ "," + "\"cid\":" + "\"" + escape(cid) + "\"" + "}";
		return doRequestForEncryptOnUserAuthServer(content, "cid_del");
	}

	public String checkProVersion(String sessionid) throws Exception {

		String content = "{" + "\"sessionid\":" + "\"" + escape(sessionid) + "\"" + "}";
		return doRequestForEncryptOnUserAuthServer(content, "isprouser");
	}

	 
	/**
	 * Uses only a license code, with no session id.
	 */
	public String getCidByCode(String licensecode) throws Exception {
		String content = "{" + "\"licensecode\":" + "\"" + escape(licensecode) + "\""
				+ "}";
		return doRequestForEncryptOnUserAuthServer(content, "getcidbycode");
	}

	/**
	 * Sends sex and married as quoted strings. The key is spelled provice as given.
	 */
	public String updateNickname(String sessionid, String nickname,
			String birthday, String country, int sex, String provice, String city,
			String address, int married ) {
		String content = "{" + "\"sessionid\":" + "\"" + escape(sessionid) + "\""
				+ ","+"\"nickname\":" + "\"" + escape(nickname) + "\""
				+ ","+"\"birthday\":" + "\"" + escape(birthday) + "\""
				+ ","+"\"country\":" + "\"" + escape(country) + "\""
				+ ","+"\"sex\":" + "\"" + sex + "\""
				+ ","+"\"provice\":" + "\"" + escape(provice) + "\""
				+ ","+"\"city\":" + "\"" + escape(city) + "\""
				+ ","+"\"address\":" + "\"" + escape(address) + "\""
				+ ","+"\"married\":" + "\"" + married + "\""
				+ "}";
		return doRequestForEncryptOnUserAuthServer(content, "updatememberexinfo");
	}
	
	
	/**
	 * <p>Title: uploadVideoAndPngInfoToFindServer</p>
	 * <p>Description: post url to server</p>
	 * @param videoFile 视频录像文件
	 * @param screenShotPngFile 图形录像文件
	 * @param nickName 昵称
	 * @param alarmType 告警类型
	 * @param location 位置
	 * @param title 标题
	 * @param cid 告警摄像头cid
	 * @param uid 用户id
	 * @return 返回服务器结果
	 */
	public String uploadVideoAndPngInfoToFindServer(String videoFile,
			String screenShotPngFile,String nickName,String alarmType,String location,
			String title,String cid,String uid) {
		
		// The nested alarm_info object is inserted unquoted, so the server receives a JSON object
		// rather than a string.
		String alarmInfoContent =  "{" + "\"video_url\":" + "\"" + escape(videoFile) + "\"" + "," +
										 "\"image_url\":" + "\"" + escape(screenShotPngFile) + "\"" + "," +
										 "\"nickname\":" + "\""  +escape(nickName) + "\"" +"}";
		
		
		String content = "{" + "\"alarm_type\":" + "\"" + escape(alarmType) + "\""  + "," +
							    "\"alarm_info\":" + alarmInfoContent  + "," +
							    "\"location\":" + "\"" + escape(location) + "\""  + ","  +
							    "\"title\":" + "\"" + escape(title) + "\""  + "," + 
								"\"cid\":" + "\"" + escape(cid) + "\""  + "," +
							    "\"uid\":" + "\"" + escape(uid) + "\""  
							  + "}";
		// Uses a full find-server URL and a plaintext body, so the request and response are logged
		// in clear text.
		String  url  = Constants.findServerIP+"/alarm/v2/restapi/postAlarmInfo";
		return doRequestNoEncryptOnFindServer(content, url);
	}
	
	/**
	 * <p>Title: sendCommentToFindServer</p>
	 * <p>Description: 上传消息到发现服务器</p>
	 * @param comment 评论
	 * @param alarmId 消息ID
	 * @param uid 用户ID 
	 * @param nickName 昵称
	 * @return  返回结果：表示成功或者失败
	 */
	public String sendCommentToFindServer(String comment,String alarmId,String uid,String nickName) {
		
		
		String content = "{" + "\"comment\":" + "\"" + escape(comment) + "\""  + "," +
							    "\"alarm_id\":" + "\"" + escape(alarmId) + "\""  + ","  +
							    "\"uid\":" + "\"" + escape(uid) + "\""  + "," + 
							    "\"nickname\":" +"\""+escape(nickName)+"\""
							  + "}";
		// Plaintext POST. The result is null on any failure or non-200 status.
		String  url  = Constants.findServerIP+"/alarm/v2/restapi/postComment";
		return doRequestNoEncryptOnFindServer(content, url);
	}
	
	
	/**
	 * <p>Title: bindCidForIllegalReport</p>
	 * <p>Description: 绑定cid到用户</p>
	 * @param cid 账号cid
	 * @param uid 用户ID 
	 * @param identityno 身份证号
	 * @param name 姓名
	 * @param phonenumber 电话号码
	 * @param licenseno 证件号
	 * @param email 邮箱
	 * @param account 账号
	 * @return  返回结果：表示成功或者失败
	 */
	public String bindCidForIllegalReport(String cid,String uid,String identityno,
			String name,String phonenumber,String licenseno,
			String email,String account) {
		

		String content = "{" + "\"cid\":" + "\"" + escape(cid) + "\""  + "," +
							    "\"uid\":" + "\"" + escape(uid) + "\""  + "," +
							    "\"identityno\":" + "\"" + escape(identityno) + "\""  + "," +
								"\"name\":" + "\"" + escape(name) + "\""  + "," +
								"\"phonenumber\":" + "\"" + escape(phonenumber) + "\""  + "," +
								"\"licenseno\":" + "\"" + escape(licenseno) + "\""  + "," +
								"\"email\":" + "\"" + escape(email) + "\""  + "," +
								"\"account\":" + "\"" + escape(account) + "\""  
							  + "}";
		// The identity fields are encrypted through the illegal-report helper before posting.
		String  url  = Constants.illegalReportServerIP+"/illegalreport/restapi/cidbinduser";
		return doRequestForEncryptOnIllegalReportServer(content, url);
	}
	
	
	/**
	 * <p>Title: unBindCidForIllegalReport</p>
	 * <p>Description: 解除cid与用户的绑定</p>
	 * @param cid 账号cid
	 * @param uid 用户ID 
	 * @param identityno 身份证号
	 * @return  返回结果：表示成功或者失败
	 */
	public String unBindCidForIllegalReport(String cid,String uid,String identityno) {
		

		String content = "{" + "\"cid\":" + "\"" + escape(cid) + "\""  + "," +
							    "\"uid\":" + "\"" + escape(uid) + "\""  + "," +
							    "\"identityno\":" + "\"" + escape(identityno) + "\""  
							  + "}";
		// Encrypted request carrying cid, uid and identityno only.
		String  url  = Constants.illegalReportServerIP+"/illegalreport/restapi/cidunbinduser";
		return doRequestForEncryptOnIllegalReportServer(content, url);
	}
	
	
	/**
	 * <p>Title: queryBindCidInfoFromIllegalReportServer</p>
	 * <p>Description: 检查cid是否被其他用户捆绑</p>
	 * @param cid 账号cid
	 * @param uid 用户ID 
	 * @return  返回结果：表示成功或者失败
	 */
	public String queryBindCidInfoFromIllegalReportServer(String cid,String uid) {
		
		// 用户绑定结果查询 
		String content = "{" + "\"cid\":" + "\"" + escape(cid) + "\""  + "," +
							    "\"uid\":" + "\"" + escape(uid) + "\""   
							  + "}";
		// Encrypted query of the bind state for a cid and uid.
		String  url  = Constants.illegalReportServerIP+"/illegalreport/restapi/checkCidBindState";
		return doRequestForEncryptOnIllegalReportServer(content, url);
	}
	
	
	/**
	 * <p>Title: getIntegralDetails</p>
	 * <p>Description: 积分查询</p>
	 * @param cid 账号cid
	 * @param uid 用户ID 
	 * @param number 查询数量
	 * @param order 升序或者降序
	 * @param  order_by_col  积分字段
	 * @param  page_number  页号
	 * 
	 * @return  返回结果：表示成功或者失败
	 */
	public String getIntegralDetails(String uid,String cid,String number,String order,
			String order_by_col,String page_number) {
		
		// All paging values are sent as strings exactly as passed, including number and
		// page_number.
		String content = "{" + "\"uid\":" + "\"" + escape(uid) + "\""  + "," +
							    "\"cid\":" + "\"" + escape(cid) + "\""  + "," +
							    "\"number\":" + "\"" + escape(number) + "\""  + "," +
							    "\"order\":" + "\"" + escape(order) + "\""  + "," +
							    "\"order_by_col\":" + "\"" + escape(order_by_col) + "\""  + "," +
							    "\"page_number\":" + "\"" + escape(page_number) + "\""   
							  + "}";
		String  url  = Constants.illegalReportServerIP+"/illegalreport/restapi/getPointsDetails";
		return doRequestForEncryptOnIllegalReportServer(content, url);
	}
	
	/**
	 * <p>Title: sendUserHeadPhotoInfoToUserAuthServer</p>
	 * <p>Description: 发送头像地址到认证服务器</p>
	 * @param uid 用户ID 
	 * 
	 * @return  返回结果 
	 */
	public String sendUserHeadPhotoInfoToUserAuthServer(String uid) {
		
		// Sends only uid. The endpoint path postUserPhoto is filled into user_url, so
		// getImplementInstance must already have run.
		String content = "{" + "\"uid\":" + "\"" + escape(uid) + "\""   
							  + "}";
		return doRequestForEncryptOnUserAuthServer(content, "postUserPhoto"); 
	}

}
