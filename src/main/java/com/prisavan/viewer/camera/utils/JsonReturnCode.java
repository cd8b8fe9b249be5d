/*
 * Integer result codes carried in JSON responses, with 1000 marking success and the other values
 * marking errors or particular outcomes; the values are not in numeric order (1050 comes before
 * 1020), so new codes must be checked against all existing ones to avoid duplicates.
 */
package com.prisavan.viewer.camera.utils;

//json返回结果代码类
public class JsonReturnCode {

	public static final int code_succ = 1000;// 成功
	public static final int code_invaid = 1001;// 服务出错
	public static final int code_fail = 1002;// 失败
	public static final int not_login = 1003;// 没登录
	public static final int nothing = 1004;// 无
	public static final int account_nothing = 1005;// 帐号不存在
	public static final int account_exist = 1006;// 帐号已存在
	public static final int url_expired = 1007;// 短信验证token超时
	public static final int url_userd = 1008;// 短信验证token已使用过
	public static final int ts_nochange = 1009;// 服务器时间前后没有变化
	public static final int delete_userd = 1010;// 该用户已被删除
	public static final int not_authority = 1011;// 没有权限
	public static final int cid_num_invalid = 1050;// 该cid号无效
	public static final int not_username = 1020;//无法获取设备名
	public static final int not_cidinfo = 1021;//获取设备信息失败
	public static final int already_signed= 1030;//已签到
	public static final int singlecidinfo = 1027;// 返回单个设备信息
}
