package com.teldemex.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

/**
 * Stand-in for the home screen's widget host: an update sent for a provider's ComponentName
 * reaches every widget of that provider, as the launcher shows it (Robolectric's own shadow takes
 * updates by widget id only). Use with @Config(shadows = ShadowWidgetManager.class).
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
