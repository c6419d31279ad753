/*
 * Mutable holder for one message: id, content, time text, a new-message flag and a link, each
 * stored and returned unchanged.
 */
package com.alnerio.aclient.smart.sync.syncadapter;

/**
 * 消息中心的一条消息 (MyMsg)
 */
public class MsgItem {

	private String id;
	private String content;
	private String time;
	/**
	 * False until setNewMsg is called.
	 */
	private boolean newMsg;
	private String msgUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean getNewMsg() {
		return newMsg;
	}

	public void setNewMsg(boolean newMsg) {
		this.newMsg = newMsg;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}
}
