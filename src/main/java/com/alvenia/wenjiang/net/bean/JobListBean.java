/*
 * Data holder for a company and a short list of its jobs.
 */
package com.alvenia.wenjiang.net.bean;

import java.util.List;

public class JobListBean {
	/**
	 * 公司ID 
	 */
	public int companyId;
	/**
	 * 公司名
	 */
	public String companyName;
	/**
	 * 职位列表
	 */
	public List<Job> jobs;

	public static class Job {
		/**
		 * 职位名称
		 */
		public String position;
		/**
		 * 招聘人数
		 */
		public int jobAccount;
		/**
		 * 性别要求
		 */
		public String sex;
		
		/**
		 * Numeric job id, left uncommented among the documented fields.
		 */
		public int jobId;
	}

}
