/*
 * Draws a round tyre-status gauge inside a FrameLayout from child views stacked at its centre:
 * four ring images, a battery icon, temperature and pressure text, a red state banner and a
 * bind-device prompt. The constructor reads spacing and text-size attributes, then creates and
 * adds every child once. Each onMeasure takes the smaller measured side as the ring size and sets
 * new layout params on every child. setText(TyreState) drives what is shown: null shows only the
 * bind prompt; otherwise the signal, voltage, temperature, pressure and leak checks run in that
 * order. Each check may overwrite stateResId, so the last matching check decides the banner text.
 */
package zalvotia.net.cn.itpms.view;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.utils.AnimationUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class TyreViewLayout extends FrameLayout {

    private Context mContext;
    private float midOutSpace; // 中间圈间距
    /**
     * Gap subtracted from the middle ring's size to get the inner alarm ring's size.
     */
    private float inMidSpace;
    /**
     * Kept in pixels; the text views convert it to sp through px2sp before use.
     */
    private int dataTextSize; // 数据字体大小
    private float bindTextSize; // 绑定设备字体大小
    /**
     * getDimension returns these defaults unchanged when an attribute is missing, so they act as
     * raw pixel values, not dp.
     */
    private static final float DEFAULT_MID_SPACE = 40;
    private static final float DEFAULT_IN_SPACE = 28;
    private static final int DEFAULT_DATA_SIZE = 30;
    private static final int DEFAULT_BIND_SIZE = 36;
    private static final int DEFAULT_STATE_SIZE = 22;
    private int width, height;

    /**
     * String resource for the red state banner; 0 means the banner is hidden.
     */
    private int stateResId = 0;

    // 外圈
    private ImageView iv_out_circle;
    // 中圈
    private ImageView iv_mid_circle;
    // 漏气圈
    private ImageView iv_mid_leak;
    // 内圈警报
    private ImageView iv_error_circle;
    // 低电
    private ImageView iv_low_voltage;
    // 温度
    private TextView tv_temp;
    // 气压
    private TextView tv_pressure;
    // 状态
    private AutofitTextView tv_state;
    // 绑定设备
    private AutofitTextView tv_bind_device;

    /**
     * Despite the names, these three values are used directly as the width and height of the
     * square ring views, so they are full sizes, not half-sizes.
     */
    private float outCircleRadius;
    private float midCircleRadius;
    private float errorCircleRadius;

    public TyreViewLayout(Context context) {
        this(context, null);
    }

    public TyreViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TyreViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // With the one- and two-argument constructors attrs may be null; every attribute then
        // falls back to the defaults above.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TyreViewLayout);
        midOutSpace = typedArray.getDimension(R.styleable.TyreViewLayout_mid_space, DEFAULT_MID_SPACE);
        inMidSpace = typedArray.getDimension(R.styleable.TyreViewLayout_in_space, DEFAULT_IN_SPACE);
        dataTextSize = typedArray.getDimensionPixelSize(R.styleable.TyreViewLayout_data_text_size, DEFAULT_DATA_SIZE);
        bindTextSize = typedArray.getDimensionPixelSize(R.styleable.TyreViewLayout_bind_text_size, DEFAULT_BIND_SIZE);
        typedArray.recycle();
        initViews(context);
    }

    /**
     * addView order sets drawing order: later children draw over earlier ones, so the rings sit at
     * the bottom and the bind prompt on top.
     */
    private void initViews(Context context) {
        initOutCircle(context);
        initMidCircle(context);
        initMidLeakView(context);
        initErrorCircle(context);
        initLowVoltageView(context);
        initTempView(context);
        initPressureView(context);
        initStateView(context);
        initBindDeviceView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure must run first, because initData reads getMeasuredWidth and
        // getMeasuredHeight, which are only valid after it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initData();
        setLayout();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void initData() {
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Example: a 300 x 400 view gives 300; with the default gaps the middle ring is 260 and
        // the alarm ring 232.
        outCircleRadius = Math.min(width, height);
        midCircleRadius = outCircleRadius - midOutSpace;
        errorCircleRadius = midCircleRadius - inMidSpace;
    }

    private void setLayout() {
        setBackgroundLayout(float2int(outCircleRadius), iv_out_circle);
        setBackgroundLayout(float2int(outCircleRadius - midOutSpace), iv_mid_circle);
        // The leak overlay is 10 px larger than the middle ring, so its image extends slightly
        // past that ring.
        setBackgroundLayout(float2int(midCircleRadius + 10), iv_mid_leak);
        setBackgroundLayout(float2int(midCircleRadius - inMidSpace), iv_error_circle);
        setLowVoltageLayout();
        setTempLayout();
        setPressureLayout();
        setStateLayout();
        setBindLayout();
    }

    private void initOutCircle(Context context) {
        iv_out_circle = new ImageView(context);
        iv_out_circle.setImageResource(R.mipmap.iv_circle_out);
        addView(iv_out_circle);
    }

    private void initMidCircle(Context context) {
        iv_mid_circle = new ImageView(context);
        iv_mid_circle.setImageResource(R.mipmap.iv_circle_mid2);
        addView(iv_mid_circle);
    }

    private void initMidLeakView(Context context) {
        iv_mid_leak = new ImageView(context);
        iv_mid_leak.setImageResource(R.mipmap.iv_circle_mid_leak);
        addView(iv_mid_leak);
    }

    private void initErrorCircle(Context context) {
        iv_error_circle = new ImageView(context);
        iv_error_circle.setImageResource(R.mipmap.iv_circle_in_error);
        addView(iv_error_circle);
    }

    /**
     * Truncates toward zero, e.g. 259.9 becomes 259.
     */
    private int float2int(float value) {
        Float floatValue = value;
        return floatValue.intValue();
    }

    private void setBackgroundLayout(int size, ImageView imageView) {
        LayoutParams params = new LayoutParams(size, size, Gravity.CENTER);
        imageView.setLayoutParams(params);
    }

    private void initLowVoltageView(Context context) {
        iv_low_voltage = new ImageView(context);
        iv_low_voltage.setImageResource(R.mipmap.iv_low_voltage);
        iv_low_voltage.setScaleType(ImageView.ScaleType.CENTER);
        addView(iv_low_voltage);
    }

    private void setLowVoltageLayout() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // With centre gravity, FrameLayout subtracts bottomMargin from the child's top, so this
        // lifts the icon; with a 232 px alarm ring it moves up 81 px.
        params.bottomMargin = (int) (errorCircleRadius * 0.35);
        iv_low_voltage.setLayoutParams(params);
    }

    private void initTempView(Context context) {
        tv_temp = new TextView(context);
        // Dividing by scaledDensity and then setting the size in sp multiplies by it again, so the
        // text ends up at dataTextSize pixels whatever the font scale. Example: 30 px at scale 3
        // gives 10 sp, which is 30 px.
        tv_temp.setTextSize(TypedValue.COMPLEX_UNIT_SP, px2sp(context, dataTextSize));
        tv_temp.setTextColor(Color.WHITE);
        tv_temp.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(tv_temp);
    }

    private void setTempLayout() {
        // For a 232 px alarm ring: width 232 x sin 65° ≈ 210, height 232 x 0.5 / 2 = 58, and
        // bottomMargin 40 lifts the temperature 40 px above centre.
        int width = (int) (errorCircleRadius * Math.sin(Math.toRadians(65)));
        int height = (int) (errorCircleRadius * Math.sin(Math.toRadians(30)) / 2);
        LayoutParams params = new LayoutParams(width, height, Gravity.CENTER);
        params.bottomMargin = (int) (height * 0.7);
        tv_temp.setLayoutParams(params);
    }

    private void initPressureView(Context context) {
        tv_pressure = new TextView(context);
        tv_pressure.setTextSize(TypedValue.COMPLEX_UNIT_SP, px2sp(context, dataTextSize));
        tv_pressure.setTextColor(Color.WHITE);
        tv_pressure.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(tv_pressure);
    }

    private void setPressureLayout() {
        int width = (int) (errorCircleRadius * Math.sin(Math.toRadians(65)));
        int height = (int) (errorCircleRadius * Math.sin(Math.toRadians(30)) / 2);
        LayoutParams params = new LayoutParams(width, height, Gravity.CENTER);
        // topMargin pushes the view down; with height 58 the pressure sits 11 px below centre,
        // under the temperature.
        params.topMargin = (int) (height * 0.2);
        tv_pressure.setLayoutParams(params);
    }

    private void initStateView(Context context) {
        tv_state = new AutofitTextView(context);
        tv_state.getPaint().setFakeBoldText(true); // 设置为粗体
        tv_state.setTextColor(Color.WHITE);
        tv_state.setBackgroundColor(Color.RED);
        tv_state.setGravity(Gravity.CENTER);
        tv_state.setSingleLine();
        addView(tv_state);
    }

    private void setStateLayout() {
        // For a 232 px alarm ring: width 116, height 232 x sin 65° / 4 ≈ 52, topMargin 52 x 0.08 +
        // 232 x sin 35° / 2 ≈ 70, which puts the banner in the lower part of the ring.
        int width = (int) (errorCircleRadius * Math.sin(Math.toRadians(30)));
        int height = (int) (errorCircleRadius * Math.sin(Math.toRadians(65)) / 4);
        LayoutParams params = new LayoutParams(width, height, Gravity.CENTER);
        params.topMargin = (int) (height * 0.08 + (errorCircleRadius * Math.sin(Math.toRadians(35)) / 2));
        tv_state.setLayoutParams(params);
    }

    private void initBindDeviceView(Context context) {
        tv_bind_device = new AutofitTextView(context);
        tv_bind_device.setTextSize(TypedValue.COMPLEX_UNIT_SP, px2sp(context, bindTextSize));
        tv_bind_device.getPaint().setFakeBoldText(true); // 设置为粗体
        tv_bind_device.setTextColor(Color.WHITE);
        tv_bind_device.setGravity(Gravity.CENTER);
        addView(tv_bind_device);
    }

    private void setBindLayout() {
        // Centred with no margin; for a 232 px alarm ring this gives 210 x 100 px.
        int width = (int) (errorCircleRadius * Math.sin(Math.toRadians(65)));
        int height = (int) (errorCircleRadius * Math.sin(Math.toRadians(60)) / 2);
        LayoutParams params = new LayoutParams(width, height, Gravity.CENTER);
        tv_bind_device.setLayoutParams(params);
    }

    /**
     * len is taken before the units are appended, so the bold and 1.4x spans cover only the
     * number; the space and units keep the normal style.
     */
    private void setValue(String value, String units, TextView textView) {
        textView.setVisibility(VISIBLE);
        SpannableStringBuilder ssb = new SpannableStringBuilder(value);
        int len = ssb.length();
        ssb.append(" ").append(units);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(1.4f), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ssb);
    }


    /**
     * Each call recomputes every indicator from the given state, so a caller can call it
     * repeatedly with fresh readings.
     */
    public void setText(TyreState tyreState) {
        if (tyreState == null) {
            notBindDevice();
            return;
        }
        tv_bind_device.setVisibility(View.GONE);
        boolean isSensorLowPower = false;
        getSignalState(tyreState);
        isSensorLowPower = getVoltageState(tyreState);
        getTempState(tyreState);
        boolean pressureAbnormal = getPressureState(tyreState);
        getDeviceState(tyreState, pressureAbnormal);
        // The checks only ever set stateResId, never clear it, so a warning from an earlier call
        // would stay without this reset when every condition is clear.
        if (!tyreState.isNoSignal() && !isSensorLowPower && !tyreState.isHighTemp() && !tyreState.isHighPressure() && !tyreState.isLowPressure() &&
                !tyreState.isLeak()) {
            stateResId = 0;
        }
        setStateText();
    }

    /**
     * Each flag is true while its blinking animation has been started. Repeated updates then skip
     * restarting it, and the flag is cleared whenever that animation is cleared.
     */
    private boolean isVolAnimStart = false;
    private boolean isTempAnimStart = false;
    private boolean isLeakAnimStart = false;

    /**
     * Clears all animations and their flags, so the next non-null state starts them fresh. Only
     * the outer ring, the plain middle ring and the prompt stay visible.
     */
    private void notBindDevice() {
        isVolAnimStart = false;
        isTempAnimStart = false;
        isLeakAnimStart = false;
        iv_out_circle.setVisibility(VISIBLE);
        iv_mid_circle.setImageResource(R.mipmap.iv_circle_mid);
        iv_mid_leak.clearAnimation();
        iv_mid_leak.setVisibility(GONE);
        iv_error_circle.clearAnimation();
        iv_error_circle.setVisibility(GONE);
        iv_low_voltage.clearAnimation();
        iv_low_voltage.setVisibility(GONE);
        tv_pressure.setVisibility(GONE);
        tv_temp.setVisibility(GONE);
        tv_state.setVisibility(GONE);

        tv_bind_device.setVisibility(View.VISIBLE);
        tv_bind_device.setText(R.string.pls_bind_device);
    }


    /**
     * 获取信号状态
     */
    private void getSignalState(TyreState tyreState) {
        if (tyreState.isNoSignal()) {
            // INVISIBLE rather than GONE; in a FrameLayout both leave the other children where
            // they are.
            iv_out_circle.setVisibility(INVISIBLE);
            stateResId = R.string.no_signal;
        } else {
            iv_out_circle.setVisibility(VISIBLE);
        }
    }

    /**
     * 电压状态
     *
     * @return 是否低电
     */
    private boolean getVoltageState(TyreState tyreState) {
        // A null voltage hides the battery icon and never counts as low power.
        if (tyreState.getVoltage() != null) {
            iv_low_voltage.setVisibility(VISIBLE);
            int battery = getBatteryByVoltage(tyreState.getVoltage());
            // Icon buckets by percentage: 0–20, 21–40, 41–60, 61–80, above 80. Example: 2.35 V
            // gives 35 and the 40 icon.
            if (battery <= 20) {
                iv_low_voltage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.smart_tpms_battery_20));
            } else if (battery <= 40) {
                iv_low_voltage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.smart_tpms_battery_40));
            } else if (battery <= 60) {
                iv_low_voltage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.smart_tpms_battery_60));
            } else if (battery <= 80) {
                iv_low_voltage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.smart_tpms_battery_80));
            } else {
                iv_low_voltage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.smart_tpms_battery_100));
            }
            // Only 20% or below counts as low power; the blinking starts once and is stopped as
            // soon as the level rises above 20.
            if (battery <= 20) {
                stateResId = R.string.low_power;
                if (!isVolAnimStart) {
                    AnimationUtils.alphaAnim(iv_low_voltage, 800);
                    isVolAnimStart = true;
                }
                return true;
            } else {
                iv_low_voltage.clearAnimation();
                isVolAnimStart = false;
                return false;
            }
        } else {
            iv_low_voltage.setVisibility(GONE);
            return false;
        }
    }


    private int getBatteryByVoltage(double voltage) {
        // Maps 2.0–3.0 V linearly to 0–100 and clamps outside that range. Example: 2.456 V gives
        // 45.6, rounded to 46.
        if (voltage < 2.0) {
            return 0;
        } else if (voltage > 3.0) {
            return 100;
        } else {
            return (int) Math.round((voltage - 2.0) * 100);
        }
    }

    /**
     * 获取温度
     */
    private void getTempState(TyreState tyreState) {
        // A high temperature turns the reading red and shows the blinking alarm ring; otherwise
        // the ring is hidden and its animation stopped.
        if (tyreState.isHighTemp()) {
            iv_error_circle.setVisibility(VISIBLE);
            if (!isTempAnimStart) {
                AnimationUtils.alphaAnim(iv_error_circle, 800);
                isTempAnimStart = true;
            }
            tv_temp.setTextColor(Color.RED);
            stateResId = R.string.high_temperature;
        } else {
            iv_error_circle.setVisibility(GONE);
            iv_error_circle.clearAnimation();
            tv_temp.setTextColor(Color.WHITE);
            isTempAnimStart = false;
        }
        // The temperature text is refreshed in both branches, and setValue makes the view visible
        // again after notBindDevice hid it.
        setValue(tyreState.getTemp(), tyreState.getTempUnit(), tv_temp);
    }

    /**
     * 获取气压
     *
     * @return 气压是否异常(高压或低压)
     */
    private boolean getPressureState(TyreState tyreState) {

        boolean isPressure = false;
        // If both flags are set, the low-pressure check runs second, so its text wins.
        if (tyreState.isHighPressure()) {
            isPressure = true;
            stateResId = R.string.pressure_high;
        }
        if (tyreState.isLowPressure()) {
            isPressure = true;
            stateResId = R.string.pressure_low;
        }
        // The middle ring image chosen here may be replaced by getDeviceState when the tyre leaks,
        // so this method must run before it.
        if (isPressure) { // 气压异常
            tv_pressure.setTextColor(Color.RED);
            iv_mid_circle.setImageResource(R.mipmap.iv_circle_mid1);
        } else {
            tv_pressure.setTextColor(Color.WHITE);
            iv_mid_circle.setImageResource(R.mipmap.iv_circle_mid);
        }
        setValue(tyreState.getPressure(), tyreState.getPressureUnit(), tv_pressure);
        return isPressure;
    }

    /**
     * 获取设备状态(漏气)
     *
     * @param tyreState
     * @param pressureAbnormal 气压是否异常
     */
    private void getDeviceState(TyreState tyreState, boolean pressureAbnormal) {
        // The middle ring image depends on both leak and pressure: a leak with abnormal pressure
        // uses mid3, and a leak alone uses mid2.
        if (tyreState.isLeak()) {
            if (pressureAbnormal) {
                iv_mid_circle.setImageResource(R.mipmap.iv_circle_mid3);
            } else {
                iv_mid_circle.setImageResource(R.mipmap.iv_circle_mid2);
            }
            iv_mid_leak.setVisibility(VISIBLE);
            if (!isLeakAnimStart) {
                AnimationUtils.leakAnim(iv_mid_leak);
                isLeakAnimStart = true;
            }
            // The leak check runs last in setText, so a leak's text overrides every other warning
            // in the banner.
            stateResId = R.string.pressure_leak;
        } else {
            iv_mid_leak.setVisibility(GONE);
            iv_mid_leak.clearAnimation();
            isLeakAnimStart = false;
        }
    }

    private void setStateText() {
        // A banner resource is shown only when some check set it; 0 hides the banner.
        if (stateResId != 0) {
            tv_state.setVisibility(VISIBLE);
            tv_state.setText(stateResId);
        } else {
            tv_state.setVisibility(GONE);
        }
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    private float px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font-size setting, so dividing by it undoes the
        // scaling that sp units apply.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (pxValue / fontScale);
    }

}
