/*
 * Holds an update hint with the next version number, start and end times and content text, which
 * toString leaves out.
 */
package com.quavozo.app.api.impl.entity;

public class AppUpdateHintInfo {
	
	public int nextVersion;
	public String startTime;
	public String endTime;
	public String content;
	
	@Override
	public String toString() {
		return "AppUpdateHintInfo [nextVersion=" + nextVersion + ", startTime=" + startTime + ", endTime=" + endTime + "]";
	}

}
