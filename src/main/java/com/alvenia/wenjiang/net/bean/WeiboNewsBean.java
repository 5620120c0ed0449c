/*
 * Data holder for an official Weibo account and its latest post. The nesting runs account, to
 * content, to newest blog, to the reposted original. The original's type refers to itself, so a
 * repost chain of any depth can be held, ending where retweetWeiBo is null.
 */
package com.alvenia.wenjiang.net.bean;

import java.util.List;

/**
 * 微博新闻信息
 */
public class WeiboNewsBean {
	/*新浪官方微博账号id*/
	public String weiboId;
	/**
	 * 官方微博名称
	 */
	public String weiboName;
	/**
	 * 微博内容
	 */
	public WeiboContent weiboContent;
	
	/**
	 * Account statistics and the newest post. Counts are ints, so missing numbers read as 0.
	 */
	public static class WeiboContent {
		/**
		 * 账号昵称
		 */
		public String name;
		/**
		 * 账号ID
		 */
		public String id;
		/**
		 * 认证原因
		 */
		public String verification;
		/**
		 * 头像
		 */
		public String image_url;
		/**
		 * 微博数量
		 */
		public int blogNumber;
		/**
		 * 关注数量
		 */
		public int attactionNumber;
		/**
		 * 粉丝数量
		 */
		public int fanNumber;
		/**
		 * 最近一条数据
		 */
		public UpToDateBlog upToDateBlog;
		
		/**
		 * picUrls may be null or empty when a post has no images.
		 */
		public static class UpToDateBlog {
			/**
			 * 微博内容
			 */
			public String text;
			/**
			 * 发布时间
			 */
			public String createdTime;
			/**
			 * 图片列表
			 */
			public List<String> picUrls;
			/**
			 * 转发次数
			 */
			public int repostNumber;
			/**
			 * 评论次数
			 */
			public int commentNumber;
			/**
			 * 点赞数量
			 */
			public int attitudeNumber;
			/**
			 * 原微博内容
			 */
			public RetweetWeiBo retweetWeiBo;
			
			/**
			 * The retweetWeiBo field inside this class has this same type. Code walking the chain
			 * must stop at null, or it loops forever if a node refers back to itself.
			 */
			public static class RetweetWeiBo {
				/**
				 * 微博内容
				 */
				public String text;
				/**
				 * 创建时间
				 */
				public String createdTime;
				/**
				 * 图片列表
				 */
				public List<String> picUrls;
				/**
				 * 转发次数
				 */
				public int repostNumber;
				/**
				 * 评论数量
				 */
				public int commentNumber;
				/**
				 * 点赞数量
				 */
				public int attitudeNumber;
				/**
				 * 原始微博
				 */
				public RetweetWeiBo retweetWeiBo;
			}
		}
	}
}
