package com.dratavik.remote;

import java.util.ArrayList;

/**
 * Gson fills t_pushApp from the settings JSON array wrapped as {"t_pushApp": ...}.
 */
public class RemoteSettingsList {
	public ArrayList<RemoteSettings> t_pushApp;
}
