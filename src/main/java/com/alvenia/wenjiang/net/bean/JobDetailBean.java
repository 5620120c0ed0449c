/*
 * Data holder for a company with contact details and its job list. viewCount is a String here.
 */
package com.alvenia.wenjiang.net.bean;

import java.util.List;

public class JobDetailBean {
	/**
	 * 公司id
	 */
	public int companyId;
	/**
	 * 公司名
	 */
	public String companyName;
	
	/**
	 * 查看个数
	 */
	public String viewCount;
	/**
	 * 电话
	 */
	public String telephone;
	/**
	 * 邮箱
	 */
	public String email;
	/**
	 * 工作列表
	 */
	public List<Job> jobs;
	
	/**
	 * Separate from JobListBean.Job: here jobAccount is a String and salaries and duties are
	 * added, so the two types cannot be assigned to each other.
	 */
	public static class Job {
		/**
		 * 职位名称
		 */
		public String position;
		/**
		 * 招聘人数
		 */
		public String jobAccount;
		/**
		 * 性别要求
		 */
		public String sex;
		/**
		 * 工作id
		 */
		public int jobId;
		/**
		 * 试用工资
		 */
		public String probationSalary;
		/**
		 * 正式工资
		 */
		public String officialSalary;
		/**
		 * 工作内容
		 */
		public String responsibility;
	}
	
}
