package com.calrezo.constant;

/**
 * 常量
 *
 */
public class Constant {

	// 获取验证码使用时间(s)
	public static final int verificationTime = 60;
	// 是否是跳过验证
	public static final boolean isSkipVerification = false;
	
	
	
	// 分享图片的标识
	public static final String SHARE_IMAGE = "share_image";
}
