/*
 * Keeps one lazily created, process-wide list of activities so they can all be finished at once.
 * addActivity drops entries already finishing before appending, and finishAllActivity finishes the
 * rest and empties the list.
 */
package com.uber.driver.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityUtility extends ArrayList<Activity> {
	
	private static final long serialVersionUID = -979677652892013925L;
	/**
	 * Stays null until the first addActivity, so finishAllActivity before that does nothing.
	 */
	private static ActivityUtility list = null;
	private ActivityUtility(){
		
	}
	private static ActivityUtility getInstance(){
		if(list == null){
			list = new ActivityUtility();
		}
		return list;
	}
	public static void finishAllActivity(){
		if(list != null){
			Iterator<Activity> itr = list.iterator();
			while(itr.hasNext()){
				Activity act = itr.next();
				if(!act.isFinishing()){
					act.finish();
				}
			}
			list.clear();
		}
	}
	public static void addActivity(Activity act){
		Iterator<Activity> itr = getInstance().iterator();
		while(itr.hasNext()){
			if(itr.next().isFinishing()){
				// Removing through the iterator lets entries be pruned during the walk without a
				// ConcurrentModificationException.
				itr.remove();
			}
		}
		getInstance().add(act);
	}
	
}
