/*
 * Data holder for one message-board entry and its reply, which can be duplicated with clone.
 */
package com.alvenia.wenjiang.net.bean;

public class LyMessageBean implements Cloneable {
	
	  /**
	   * super.clone makes a shallow copy. Its String fields are immutable, so a copy never shares
	   * editable state with the original.
	   */
	  @Override
	  public LyMessageBean clone()  {  
	        LyMessageBean o = null;   
	        try {   
	            // LyMessageBean implements Cloneable, so Object.clone cannot throw here, and null
	            // is never returned in practice.
	            o = (LyMessageBean) super.clone();   
	        } catch (CloneNotSupportedException e) {   
	            e.printStackTrace();   
	        }   
	        return o;   
	    }   
  
	/**
	 * id
	 */
	public String id;
	/**
	 * 用户id
	 */
	public String userId;
	/**
	 * 手机
	 */
	public String telephone;
	/**
	 * 内容
	 */
	public String content;
	/**
	 * 创建时间
	 */
	public String createTime;
	/**
	 * 回复内容
	 */
	public String reply;
	/**
	 * 状态
	 */
	public int status;
	/**
	 * 是否反馈
	 */
	public int isFeedback;
	/**
	 * 回复时间
	 */
	public String replyTime;
	/**
	 * 回复人
	 */
	public String replier;
	
	public int messageBoardId;
}
