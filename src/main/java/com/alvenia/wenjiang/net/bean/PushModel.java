/*
 * Holds a push payload: a list of cmd strings plus uuid, aps and data as plain strings.
 */
package com.alvenia.wenjiang.net.bean;

import java.util.List;

public class PushModel {
	public List<String> cmd;
	public String uuid;
	public String aps;
	public String data;
}
