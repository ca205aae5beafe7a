/*
 * Keeps a home-screen widget showing pressure, temperature and alarm state for four tyre sensors.
 * Sensor records are loaded from the database into four static slots when the widget is first
 * enabled or when the data-change broadcast arrives. updateAppWidget reads those slots to build
 * each widget's views. onReceive handles the broadcast by reloading and redrawing, setting a flag
 * so onUpdate skips its service check during that redraw. Otherwise onUpdate also starts
 * MainService and opens the main screen when the service is not among the running services.
 */
package zalvotia.net.cn.itpms.view;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.act.ChooseDeviceActivity;
import zalvotia.net.cn.itpms.act.TpmsMainActivity;
import zalvotia.net.cn.itpms.base.InitApplication;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.service.MainService;
import zalvotia.net.cn.itpms.utils.L;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

public class TpmsWidget extends AppWidgetProvider {

    private ArrayList<tpms> tpmsList = new ArrayList<>();
    /**
     * Static, so sensors loaded by one instance of this provider are visible to any other instance
     * that later builds the views.
     */
    private static tpms tpms_lf, tpms_lr, tpms_rf, tpms_rr;
    private static InitApplication application;
    /**
     * True only while onReceive is redrawing after a data-change broadcast; onUpdate then returns
     * right after redrawing, without the service check or activity launch.
     */
    private boolean mInitiativeReceive = false;
    /**
     * Builds one widget's views from the four static slots, then pushes them for the given id.
     * Each wheel is handled the same way: a loaded sensor shows styled values and opens the main
     * screen on tap. An empty slot shows the bind prompt and opens device selection, unless
     * application.serviceIsOver is set; in that case none of that wheel's views are set in this
     * update.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // Assigned here too because the static field is otherwise set only in onEnabled, and this
        // method reads serviceIsOver from it.
        application = (InitApplication) context.getApplicationContext();
        Intent bindIntent = new Intent(context, ChooseDeviceActivity.class);
        // Both PendingIntents use request code 0 but target different activities, so they stay
        // distinct; FLAG_UPDATE_CURRENT replaces extras on an existing match.
        PendingIntent bindPendingIntent = PendingIntent.getActivity(context, 0, bindIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent mainIntent = new Intent(context, TpmsMainActivity.class);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.tpms_widget);
        if (tpms_lf != null) {
            // Clears the bind prompt that an earlier update may have shown for this wheel.
            views.setTextViewText(R.id.tv_no_device_lf, "");
            views.setTextViewText(R.id.tv_pressure_lf, setValue(tpms_lf.getPressure(), tpms_lf.getPressureUnit()));
            views.setTextViewText(R.id.tv_temp_lf, setValue(tpms_lf.getTemp(), tpms_lf.getTempUnit()));
            // The normal drawable is used only when all six alarm flags are 0; any nonzero flag,
            // such as a leak flag of 1, selects the warning drawable.
            if (tpms_lf.getIsHighPressure() == 0 && tpms_lf.getIsHighTemp() == 0 && tpms_lf.getIsLeak() == 0
                    && tpms_lf.getIsLowPressure() == 0 && tpms_lf.getIsLowVoltage() == 0 && tpms_lf.getIsNoSignal() == 0) {
                views.setImageViewResource(R.id.iv_left_front, R.drawable.iv_widget_lf);
            } else {
                views.setImageViewResource(R.id.iv_left_front, R.drawable.iv_widget_wrong_lf);
            }
            views.setOnClickPendingIntent(R.id.iv_left_front, mainPendingIntent);
        } else if (tpms_lf == null && !application.serviceIsOver) {
            views.setImageViewResource(R.id.iv_left_front, R.drawable.iv_widget_lf);
            views.setTextViewText(R.id.tv_pressure_lf, "");
            views.setTextViewText(R.id.tv_temp_lf, "");
            views.setTextViewText(R.id.tv_no_device_lf, context.getResources().getText(R.string.pls_bind_device));
            views.setOnClickPendingIntent(R.id.iv_left_front, bindPendingIntent);
        }
        if (tpms_lr != null) {
            views.setTextViewText(R.id.tv_no_device_lr, "");
            views.setTextViewText(R.id.tv_pressure_lr, setValue(tpms_lr.getPressure(), tpms_lr.getPressureUnit()));
            views.setTextViewText(R.id.tv_temp_lr, setValue(tpms_lr.getTemp(), tpms_lr.getTempUnit()));
            if (tpms_lr.getIsHighPressure() == 0 && tpms_lr.getIsHighTemp() == 0 && tpms_lr.getIsLeak() == 0
                    && tpms_lr.getIsLowPressure() == 0 && tpms_lr.getIsLowVoltage() == 0 && tpms_lr.getIsNoSignal() == 0) {
                views.setImageViewResource(R.id.iv_left_rear, R.drawable.iv_widget_lr);
            } else {
                views.setImageViewResource(R.id.iv_left_rear, R.drawable.iv_widget_wrong_lr);
            }
            views.setOnClickPendingIntent(R.id.iv_left_rear, mainPendingIntent);
        } else if (tpms_lr == null && !application.serviceIsOver) {
            views.setImageViewResource(R.id.iv_left_rear, R.drawable.iv_widget_lr);
            views.setTextViewText(R.id.tv_pressure_lr, "");
            views.setTextViewText(R.id.tv_temp_lr, "");
            views.setTextViewText(R.id.tv_no_device_lr, context.getResources().getText(R.string.pls_bind_device));
            views.setOnClickPendingIntent(R.id.iv_left_rear, bindPendingIntent);
        }
        if (tpms_rf != null) {
            views.setTextViewText(R.id.tv_no_device_rf, "");
            views.setTextViewText(R.id.tv_pressure_rf, setValue(tpms_rf.getPressure(), tpms_rf.getPressureUnit()));
            views.setTextViewText(R.id.tv_temp_rf, setValue(tpms_rf.getTemp(), tpms_rf.getTempUnit()));
            if (tpms_rf.getIsHighPressure() == 0 && tpms_rf.getIsHighTemp() == 0 && tpms_rf.getIsLeak() == 0
                    && tpms_rf.getIsLowPressure() == 0 && tpms_rf.getIsLowVoltage() == 0 && tpms_rf.getIsNoSignal() == 0) {
                views.setImageViewResource(R.id.iv_right_front, R.drawable.iv_widget_rf);
            } else {
                views.setImageViewResource(R.id.iv_right_front, R.drawable.iv_widget_wrong_rf);
            }
            views.setOnClickPendingIntent(R.id.iv_right_front, mainPendingIntent);
        } else if (tpms_rf == null && !application.serviceIsOver) {
            views.setImageViewResource(R.id.iv_right_front, R.drawable.iv_widget_rf);
            views.setTextViewText(R.id.tv_pressure_rf, "");
            views.setTextViewText(R.id.tv_temp_rf, "");
            views.setTextViewText(R.id.tv_no_device_rf, context.getResources().getText(R.string.pls_bind_device));
            views.setOnClickPendingIntent(R.id.iv_right_front, bindPendingIntent);
        }
        if (tpms_rr != null) {
            views.setTextViewText(R.id.tv_no_device_rr, "");
            views.setTextViewText(R.id.tv_pressure_rr, setValue(tpms_rr.getPressure(), tpms_rr.getPressureUnit()));
            views.setTextViewText(R.id.tv_temp_rr, setValue(tpms_rr.getTemp(), tpms_rr.getTempUnit()));
            if (tpms_rr.getIsHighPressure() == 0 && tpms_rr.getIsHighTemp() == 0 && tpms_rr.getIsLeak() == 0
                    && tpms_rr.getIsLowPressure() == 0 && tpms_rr.getIsLowVoltage() == 0 && tpms_rr.getIsNoSignal() == 0) {
                views.setImageViewResource(R.id.iv_right_rear, R.drawable.iv_widget_rr);
            } else {
                views.setImageViewResource(R.id.iv_right_rear, R.drawable.iv_widget_wrong_rr);
            }
            views.setOnClickPendingIntent(R.id.iv_right_rear, mainPendingIntent);
        } else if (tpms_rr == null && !application.serviceIsOver) {
            views.setImageViewResource(R.id.iv_right_rear, R.drawable.iv_widget_rr);
            views.setTextViewText(R.id.tv_pressure_rr, "");
            views.setTextViewText(R.id.tv_temp_rr, "");
            views.setTextViewText(R.id.tv_no_device_rr, context.getResources().getText(R.string.pls_bind_device));
            views.setOnClickPendingIntent(R.id.iv_right_rear, bindPendingIntent);
        }
        // Replaces this widget's content with the views built above.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Redraws every requested widget first, so the display is updated even when the early
        // return or an exception below happens.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        try {
            if (mInitiativeReceive){
                return;
            }

            // The service is looked up by its fully qualified class name.
            if (isServiceRunning(context, MainService.class.getName())) {
                L.i("服务正常运行中.");
            } else {
                try {
                    // A failure to start the service is logged and does not stop the main activity
                    // from being launched next.
                    context.startService(new Intent(context, MainService.class));
                } catch (Exception e) {
                    L.e("启动服务异常1:" + e.toString());
                    e.printStackTrace();
                }
                Intent intent = new Intent(context, TpmsMainActivity.class);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);

                L.i("启动服务成功.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e("启动服务异常2:" + e.toString());
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Loads the sensor slots when the first widget is added; onUpdate itself never reloads
        // them.
        application = (InitApplication) context.getApplicationContext();
        query(context);
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * 获取所有绑定的胎压计
     *
     */
    private void query(Context context) {
        // The result is treated as possibly null or empty below.
        tpmsList = getDBHelper(context).loadAllTpms();
        // All four slots are cleared first so that a wheel whose sensor is no longer in the list
        // shows the bind prompt again.
        tpms_lf = null;
        tpms_lr = null;
        tpms_rf = null;
        tpms_rr = null;
        if (tpmsList != null && tpmsList.size() > 0) {
            for (int i = 0; i < tpmsList.size(); i++) {
                // Ids 1 to 4 map to left front, left rear, right front and right rear; other ids
                // are ignored, and if two records share an id the later one wins.
                if (tpmsList.get(i).getId() == 1) {
                    tpms_lf = tpmsList.get(i);
                }
                if (tpmsList.get(i).getId() == 2) {
                    tpms_lr = tpmsList.get(i);
                }
                if (tpmsList.get(i).getId() == 3) {
                    tpms_rf = tpmsList.get(i);
                }
                if (tpmsList.get(i).getId() == 4) {
                    tpms_rr = tpmsList.get(i);
                }
            }
        }
    }

    /**
     * 适配参数值的字号与单位的字号
     *
     * @param value 参数值
     * @param unit 单位
     */
    private static SpannableString setValue(String value, String unit) {
        // Example: value 2.5 and unit kPa give the text 2.5 kPa; split[0] is 2.5, so characters 0
        // to 3 become bold and 1.5 times larger while the unit keeps the normal size.
        final StringBuffer sb = new StringBuffer();
        sb.append(value).append(" ").append(unit);
        String text = sb.toString();
        final SpannableString sp = new SpannableString(text);
        // Only the part before the first space is styled, so a value that itself contains a space
        // is styled only up to that space.
        final String[] split = text.split(" ");
        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, split[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new RelativeSizeSpan(1.5f), 0, split[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only this app's data-change action is handled here. Every other action, including the
        // standard widget update, goes to the base class, which calls onUpdate with the slots left
        // as they were.
        if ("zalvotia.net.cn.itpms.DATA_CHANGE".equals(action)) {
            // Set before onUpdate so this redraw skips the service check; cleared afterwards so
            // later system updates perform it again.
            mInitiativeReceive = true;
            query(context);
            // Redraws every instance of this widget, since the ids are looked up from the
            // provider's component.
            onUpdate(context,AppWidgetManager.getInstance(context),AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, TpmsWidget.class)));
            mInitiativeReceive=false;
        } else {
            super.onReceive(context, intent);
        }
    }

    private DBHelper getDBHelper(Context context) {
        return DBHelper.getInstance(context);
    }

    /**
     * 判断服务是否开启
     *
     */
    public boolean isServiceRunning(Context context, String serviceName) {
        // The string "activity" is the value of Context.ACTIVITY_SERVICE.
        ActivityManager myManager = (ActivityManager) context.getSystemService("activity");
        // At most 2000 running services are returned; a service beyond that limit would be
        // reported as not running.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(2000);
        if (runningService.size() <= 0) {
            return false;
        }
        boolean isServiceExist = false;
        for (int i = 0; i < runningService.size(); i++) {
            // Stops at the first exact class-name match.
            if (runningService.get(i).service.getClassName().equals(serviceName)) {
                isServiceExist = true;
                break;
            }
        }
        return isServiceExist;
    }
}
