package base;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Home-screen widget base: builds getLayoutId()'s views, lets updateViews fill them and shows them
 * on every widget of the class.
 */
public abstract class BaseWidget extends AppWidgetProvider {

    protected abstract int getLayoutId();

    protected abstract void updateViews(Context context, RemoteViews views);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context);
    }

    public void update(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        updateViews(context, views);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, getClass())), views);
    }
}
