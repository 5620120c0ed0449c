/*
 * Data holder for a user profile. Flags such as isVip, isResume and isAcceptPush are ints rather
 * than booleans, and registerTime is a Date. The water, electricity and gas identifiers, plate and
 * engine numbers sit alongside the profile fields.
 */
package com.alvenia.wenjiang.net.bean;

import java.util.Date;

public class User {
	/**
	 * 用户id
	 */
	public String userId;
	/**
	 * 积分
	 */
	public int score;
	/**
	 * 登录名
	 */
	public String username;
	/**
	 * 昵称
	 */
	public String nickname;
	/**
	 * 是否VIP
	 */
	public int isVip;
	/**
	 * 签到次数
	 */
	public int signinCount;
	/**
	 * 性别
	 */
	public String sex;
	/**
	 * 注册时间
	 */
	public Date registerTime;
	/**
	 * 水
	 */
	public String waterIdentification;
	/**
	 * 电
	 */
	public String electricityIdentification;
	/**
	 * 汽
	 */
	public String gasIdentification;
	/**
	 * 车牌号
	 */
	public String licensePlate;
	/**
	 * 发动机号
	 */
	public String engineNumber;
	/**
	 * 头像
	 */
	public String avatar;
	
	/**
	 * 是否简历
	 */
	public int isResume;
	/**
	 * 是否推送
	 */
	public int isAcceptPush;
}
