/*
 * Serializable wrapper around a list of LocLogsItem; the list starts empty, not null, but the
 * setter stores whatever it is given, null included.
 */
package com.renrerex.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class LocLogs implements Serializable {
	private ArrayList<LocLogsItem> locLogsItem = new ArrayList<LocLogsItem>();

	public ArrayList<LocLogsItem> getLocLogsItem() {
		return locLogsItem;
	}

	public void setLocLogsItem(ArrayList<LocLogsItem> locLogsItem) {
		this.locLogsItem = locLogsItem;
	}

}
