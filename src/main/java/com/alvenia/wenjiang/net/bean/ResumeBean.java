/*
 * Data holder for a user's resume. birthday is a Date, while every other field except the int ids
 * is a String.
 */
package com.alvenia.wenjiang.net.bean;

import java.util.Date;

public class ResumeBean {
	/**
	 * 用户id
	 */
	public int userId;
	/**
	 * 头像
	 */
	public String avatar;
	/**
	 * 名字
	 */
	public String name;
	/**
	 * 性别
	 */
	public String sex;
	/**
	 * 生日
	 */
	public Date birthday;
	/**
	 * 手机
	 */
	public String telephone;
	/**
	 * 邮箱
	 */
	public String email;
	/**
	 * 学历
	 */
	public String education;
	/**
	 * 专业
	 */
	public String career;
	/**
	 * 求职意向
	 */
	public String intention;
	/**
	 * 工作经历
	 */
	public String workExperience;
	/**
	 * 自我简介
	 */
	public String summary;
	/**
	 * 简历id
	 */
	public int resumeId;
}
