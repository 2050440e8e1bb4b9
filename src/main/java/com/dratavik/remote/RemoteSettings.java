/*
 * Serializable holder for three remote switches, filled by Gson from settings.json and given
 * defaults in the application's onCreate.
 */
package com.dratavik.remote;

import java.io.Serializable;

public class RemoteSettings implements Serializable {

	private static final long serialVersionUID = -3011547733296596806L;
	
	public boolean is_important_holiday;
	
	public int admob_percent;
	
	public boolean always_show_bar_ad;
	
	@Override
	public String toString(){		
		return "is_important_holiday:" + is_important_holiday + " ,admob_percent:" + admob_percent + " ,always_show_bar_ad:" + always_show_bar_ad;		
	}

}
