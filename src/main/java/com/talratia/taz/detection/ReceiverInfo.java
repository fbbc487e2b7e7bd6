package com.talratia.taz.detection;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

/**
 * Copies the package, activity and process names and the priority out of a ResolveInfo.
 */
public final class ReceiverInfo {
	
	public ResolveInfo resolveInfo = null;
	
	public String packageName;
	public String activityName;
	public String processName;
	public int priority;

	
	/**
	 * c'tor
	 * 
	 * @param resolveInfo Android API
	 */
	public ReceiverInfo(ResolveInfo resolveInfo) {
		// A null ResolveInfo is rejected here, before any field is set.
		if (resolveInfo == null) {
			throw new NullPointerException();
		}
		
		// This keeps a reference to the caller's ResolveInfo.
		this.resolveInfo = resolveInfo;
		ActivityInfo activityInfo = resolveInfo.activityInfo;
		// The names stay null when activityInfo is absent. The priority is always copied.
		if (activityInfo != null) {
			activityName = activityInfo.name;
		}
		ActivityInfo packageActivityInfo = resolveInfo.activityInfo;
		if (packageActivityInfo != null) {
			packageName = packageActivityInfo.packageName;
		}
		ActivityInfo processActivityInfo = resolveInfo.activityInfo;
		if (processActivityInfo != null) {
			processName = processActivityInfo.processName;
		}
		priority = resolveInfo.priority;
	}
	
	/**
	 * Leaves every name null and the priority at 0 until the setters fill them.
	 */
	public ReceiverInfo() {
		
	}
	
	/**
	 * @return ResolveInfo instance
	 */
	private ResolveInfo getResolveInfo() {
		return resolveInfo;
	}
	
	/**
	 * Extract the activity name from the receiver info
	 * 
	 * @param info
	 */
	private void extractActivityName(ResolveInfo info) {
		if (info != null && info.activityInfo != null) {
			activityName = info.activityInfo.name;
		}
	}
	
	/**
	 * @return Activity name
	 */
	private String getActivityName() {
		return activityName;
	}
	
	/**
	 * Extract the package name from the receiver info
	 * 
	 * @param info
	 */
	private void extractPackageName(ResolveInfo info) {
		if (info != null && info.activityInfo != null) {
			packageName = info.activityInfo.packageName;
		}
	}
	
	/**
	 * Set activity name
	 * 
	 * @param activityName
	 */
	private void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	
	/**
	 * @return Package name
	 */
	private String getPackageName() {
		return packageName;
	}
	
	/**
	 * Extract process name from the receiver info
	 * 
	 * @param info
	 */
	private void extractProcessName(ResolveInfo info) {
		if (info != null && info.activityInfo != null) {
			processName = info.activityInfo.processName;
		}
	}
	
	/**
	 * Set process name
	 * 
	 * @param processName
	 */
	private void setProcessName(String processName) {
		this.processName = processName;
	}
	
	/**
	 * @return Process name
	 */
	private String getProcessName() {
		return processName;
	}
	
	/**
	 * Extract priority from the receiver info
	 * 
	 * @param info
	 */
	private void extractPriority(ResolveInfo info) {
		if (info != null) {
			priority = info.priority;
		}
	}
	
	/**
	 * @return Receiver priority
	 */
	private int getPriority() {
		return priority;
	}
	
	/**
	 * Set the receiver priority
	 * 
	 * @param priority
	 */
	public final void setPriority(int priority) {
		this.priority = priority;
	}
	
	/**
	 * Set receiver package name
	 * 
	 * @param packageName
	 */
	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
