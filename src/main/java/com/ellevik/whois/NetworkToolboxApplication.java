/*
 * The application: it hands out one instance of each database table (AdStatsTable,
 * SearchHistoryTable) to whoever asks for it, made on first use with this context.
 */
package com.ellevik.whois;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class NetworkToolboxApplication extends Application {
	private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();

	public synchronized <T> T getComponent(Class<T> type) {
		Object component = components.get(type);
		if (component == null) {
			try {
				component = type.getConstructor(Context.class).newInstance(this);
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot create " + type.getName(), e);
			}
			components.put(type, component);
		}
		return type.cast(component);
	}
}
