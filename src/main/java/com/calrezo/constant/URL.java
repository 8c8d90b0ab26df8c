/*
 * Turns server endpoint paths into full address strings, all fixed once when the class is first
 * loaded. The server root comes from the calrezo.server system property, the context path is
 * appended to give HTTP_HEAD_ALL, and each endpoint adds its own path to that prefix, grouped by
 * user, location, question, reply, message and system areas. TRANSLATE is the only endpoint not
 * built from that prefix: it reads its own property and has its own full default. These are static
 * finals set at class load, so changing either property afterwards has no effect.
 */
package com.calrezo.constant;

/**
 * Holds only public static final strings, so nothing is created or changed and callers read the
 * fields directly.
 */
public class URL {
	/**
	 * System.getProperty returns the default only when the property is unset. The value needs a
	 * scheme and host and no trailing slash, because every later path starts with a slash and is
	 * joined by plain concatenation.
	 */
	public static final String HTTP_HEAD = System.getProperty("calrezo.server", "http://203.0.113.10:80");
	/**
	 * The context path sits between the server root and each endpoint path, so changing it moves
	 * every endpoint built from HTTP_HEAD_ALL at once.
	 */
	public static final String CALREZO = "/calrezo";
	
	
	/**
	 * Relies on HTTP_HEAD and CALREZO being set first, which their declaration order ensures. With
	 * a server root R this becomes R + "/calrezo", so USER_LOGIN becomes R/calrezo/user/login.do.
	 * If R ends in a slash, every endpoint gets a double slash.
	 */
	public static final String HTTP_HEAD_ALL = HTTP_HEAD + CALREZO;

	// 发送邮件链接
	public static final String SEND_EMAIL_LINK = HTTP_HEAD_ALL + "/user/sendEmailLink.do";

	// 注册
	public static final String USER_REGIST = HTTP_HEAD_ALL + "/user/regist.do";

	// 登陆
	public static final String USER_LOGIN = HTTP_HEAD_ALL + "/user/login.do";
	// 邮箱注册
	public static final String REGT_BY_EML = HTTP_HEAD_ALL + "/user/regtByEml.do";
	// 登录
	public static final String USER_LOGIN_EML_NAME = HTTP_HEAD_ALL + "/user/loginEmlOrName.do";


	// 登出
	public static final String USER_LOGOUT = HTTP_HEAD_ALL + "/user/logout.do";

	// 获取国家地区
	public static final String LOCATION_COUNTRY = HTTP_HEAD_ALL + "/loct/country.do";

	// 获取城市
	public static final String LOCATION_LOC = HTTP_HEAD_ALL + "/loct/location.do";

	// 发送注册验证码
	public static final String SEND_REGT_CODE = HTTP_HEAD_ALL + "/user/sendRegtCode.do";
	// 校验注册验证码
	public static final String CHECK_REGT_CODE = HTTP_HEAD_ALL + "/user/checkRegtCode.do";
	// 校验修改密码验证码
	public static final String CHECK_PSWD_CODE = HTTP_HEAD_ALL + "/user/checkPswdCode.do";

	// 上传头像
	public static final String SET_PHOTO = HTTP_HEAD_ALL + "/user/setPhoto.do";

	// 获取问题列表
	public static final String QUEST_LIST = HTTP_HEAD_ALL + "/quest/list.do";

	// 添加问题
	public static final String ADD_QUESTION = HTTP_HEAD_ALL + "/quest/add.do";
	
	// 删除问题
	public static final String DELETE_QUESTION = HTTP_HEAD_ALL + "/quest/delete.do";


	// 收藏问题
	public static final String FAVORITE_QUESTION = HTTP_HEAD_ALL + "/quest/favor.do";
	// 取消收藏问题
	public static final String NO_FAVORITE_QUESTION = HTTP_HEAD_ALL + "/quest/unfavor.do";

	// 获取回答列表
	public static final String REPLY_LIST = HTTP_HEAD_ALL + "/reply/list.do";

	// 发表想法
	public static final String REPLY_REPLY = HTTP_HEAD_ALL + "/reply/reply.do";

	// 重置密码发送邮件
	public static final String RESET_PWD_ONLY = HTTP_HEAD_ALL + "/user/resetPwdOnly.do";
	// 重置密码验证
	public static final String RESET_PWD_BEFORE = HTTP_HEAD_ALL + "/user/resetPwdBefore.do";
	// 重置密码
	public static final String RESET_PWD = HTTP_HEAD_ALL + "/user/resetPwd.do";

	// 密码设置
	public static final String PRL_SETTING = HTTP_HEAD_ALL + "/user/prlSetting.do";

	// 获取系统消息未读列表
	public static final String NUREAD_MSG = HTTP_HEAD_ALL + "/msg/unReadMsg.do";
	// 修改消息状态
	public static final String CHG_MSG_STATUS = HTTP_HEAD_ALL + "/msg/chgMsgStatus.do";
	// 清除分页中的第一页内容
	public static final String CLEAR_MSG = HTTP_HEAD_ALL + "/msg/clearPgMsg.do";
	// 获取未读情况
	public static final String NUREAD_MSG_NUM = HTTP_HEAD_ALL + "/msg/unReadMsgNum.do";

	// 修改邮箱
	public static final String CHANGE_EMAIL = HTTP_HEAD_ALL + "/user/changeEmail.do";

	// 绑定手机号码
	public static final String BIND_PHONE = HTTP_HEAD_ALL + "/user/bindPhone.do";
	// 修改手机号码
	public static final String CHANGE_PHONE = HTTP_HEAD_ALL + "/user/changePhone.do";
	// 收藏列表
	public static final String MY_FAVORITE_LIST = HTTP_HEAD_ALL + "/quest/listFavor.do";

	// 判断对方是谁
	public static final String IS_UPER2USER_RP = HTTP_HEAD_ALL + "/reply/isUper2userRP.do";

	// 点赞
	public static final String REPLY_UPVOTE = HTTP_HEAD_ALL + "/reply/upvote.do";
	
	//隐私政策
    public static final String POLICY = HTTP_HEAD_ALL+"/sys/priPolicy.do";
    
    //服务条款
    public static final String TERMSSERVICE = HTTP_HEAD_ALL+"/sys/termsService.do";
    
    // 陌生人
    public static final String STRANGER_USER_LIST = HTTP_HEAD_ALL+"/user/userList.do";
	// 获取用户信息和添加好友
	public static final String GET_USERINFO_ADD_FRIEND = HTTP_HEAD_ALL+"/user/addFriend.do";
	// 删除好友
	public static final String DELETE_FRIEND = HTTP_HEAD_ALL+"/user/delFriend.do";
	// 通过好友申请
	public static final String ACCEPT_FRIEND = HTTP_HEAD_ALL+"/user/acceptFriend.do";
	// 获取好友申请列表
	public static final String USER_APPLY_FRIENDS_LIST = HTTP_HEAD_ALL+"/user/applyFriends.do";
	// 举报好友
	public static final String REPORT_FRIEND = HTTP_HEAD_ALL+"/sys/report.do";
	// 采纳回答
	public static final String ACCEPT_REPLY = HTTP_HEAD_ALL +"/reply/accept.do";
	// 是否是好友
	public static final String IS_FRIEND = HTTP_HEAD_ALL + "/user/isFriend.do";
	// 获取好友列表
	public static final String GET_FRIEND_LIST = HTTP_HEAD_ALL + "/user/listFriends.do";
	// 查看用户信息
	public static final String GET_USERINFO_DETAILS = HTTP_HEAD_ALL + "/user/info.do";
	// 删除好友申请
	public static final String DELETE_FRIEND_APPLY = HTTP_HEAD_ALL + "/user/rmFridApply.do";
	// 比较旧密码
	public static final String CMP_PSWD = HTTP_HEAD_ALL + "/user/cmppswd.do";
	// 发送修改密码验证码
	public static final String SEND_PSWD_CODE = HTTP_HEAD_ALL + "/user/sendPswdCode.do";
	// 翻译
	public static final String TRANSLATE = System.getProperty("calrezo.translate", "http://openapi.baidu.com/public/2.0/bmt/translate?client_id=YOUR_CLIENT_ID");
	
	
	
	
}
