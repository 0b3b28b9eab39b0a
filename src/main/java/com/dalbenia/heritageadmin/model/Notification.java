/*
 * Holds a message, type, path and datetime as strings, all null until set.
 */
package com.dalbenia.heritageadmin.model;

public class Notification {

	String message;
	String type;
	String path;
	String datetime;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getPath() {
		return path;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	/**
	 * Prints the NotificationsModel prefix rather than the class name, with each field shown raw,
	 * null included, and no quoting.
	 */
	@Override
	public String toString() {
		return "NotificationsModel [message=" + message + ", type=" + type
				+ ", path=" + path + ", datetime=" + datetime + "]";
	}


}
