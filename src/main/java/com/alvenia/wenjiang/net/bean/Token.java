/*
 * Holds a token with its id, owner, device and expiry, all as strings.
 */
package com.alvenia.wenjiang.net.bean;

public class Token {
	/**
	 * id
	 */
	public String tokenId;
	/**
	 * token
	 */
	public String token;
	/**
	 * 过期时间
	 */
	public String expiryTime;
	/**
	 * 用户Id
	 */
	public String userId;
	/**
	 * 设备Id
	 */
	public String deviceId;
}
