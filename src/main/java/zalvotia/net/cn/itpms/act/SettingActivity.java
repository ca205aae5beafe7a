/*
 * Lets the user view and change tire-pressure alarm settings. These are front and, when the layout
 * provides them, rear pressure ceilings and floors, a high-temperature ceiling, pressure and
 * temperature display units, and two on/off switches. onCreate reads saved values through SPUtils
 * into fields, binds the views, then pushes the fields into the views. Seek bar drags update
 * fields and labels live and save on release, while unit and switch taps save immediately.
 * Pressures stay in bar and temperature in Celsius whatever unit is shown, and saved limit or unit
 * changes are announced with a BROADCAST_DATA_CHANGE broadcast.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;
import zalvotia.net.cn.itpms.utils.AppUtils;
import zalvotia.net.cn.itpms.utils.BroadCastUtils;
import zalvotia.net.cn.itpms.utils.Configs;
import zalvotia.net.cn.itpms.utils.HandleDatas;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.utils.UpdateUtils;
import zalvotia.net.cn.itpms.view.TpmsDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Map;

/**
 * Acts as listener for its own clicks and seek bars, receives update-check results through
 * OnUpdateListener, and handles the reset confirmation through OnQueryListener.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, UpdateUtils.OnUpdateListener, TpmsDialog.OnQueryListener {

    private ImageButton ib_voice_alarm, ib_begin;//语音报警和开机自动链接

    private SeekBar sb_front_pressure_ceiling, sb_front_pressure_floor;// 前轮气压上限和气压下限
    private SeekBar sb_rear_pressure_ceiling, sb_rear_pressure_floor;//后轮气压上限和气压下限
    private SeekBar sb_temperature_ceiling;// 温度上限

    private TextView tv_unit_bar, tv_unit_psi, tv_unit_kpa;// 气压单位bar,psi,kpa

    private TextView tv_front_pressure_ceiling, tv_front_pressure_floor;//前轮气压上限和气压下限
    private TextView tv_rear_pressure_ceiling, tv_rear_pressure_floor;//后轮气压上限和气压下限
    private TextView tv_temperature_ceiling;// 温度上限

    private TextView tv_unit_c, tv_unit_f;//温度单位 c，f

    private TextView tv_ghost;//重置

    private TextView tv_version;//版本名称

    /**
     * Hold Configs.UNIT_* constants; they pick the branch taken by the text, progress and
     * highlight switches, and a value matching no case leaves labels unchanged and no unit
     * highlighted.
     */
    private int pressure_unit, temperature_unit;// 气压单位和温度单位
    /**
     * Kept in bar for every display unit: psi and kPa readings from the seek bars are converted
     * back with psi2bar or kpa2bar before being stored here.
     */
    private float front_pressure_ceiling, front_pressure_floor; //气压上下限
    private float rear_pressure_ceiling, rear_pressure_floor; //气压上下限
    /**
     * Always in Celsius; Fahrenheit input is converted with f2c and shown again with c2f.
     */
    private float temperature;//高温值
    private boolean voice_alarm;//语音报警开关
    private boolean start_up;//开机自动连接开关
    /**
     * Last dialog created, either the reset confirmation or the no-update notice; onPause
     * dismisses it.
     */
    private TpmsDialog tpmsDialog;

    //气压起始值
    private double PRE_FLOOR_BAR = 1, PRE_CEILING_BAR = 2.8;
    /**
     * Each seek bar maps progress onto start + span * progress / 10000, so progress 10000 reaches
     * start + span. The starts in the three units describe roughly the same pressure, for example
     * 2.8 bar, 40.6 psi and 280 kPa for the ceiling.
     */
    private double PRE_FLOOR_PSI = 14.5, PRE_CEILING_PSI = 40.6;
    private double PRE_FLOOR_KPA = 100, PRE_CEILING_KPA = 280;
    //气压差值
    private double DIF_FLOOR_BAR = 1.5, DIF_CEILING_BAR = 3.6;
    /**
     * Spans also match across units: the ceiling covers 2.8 to 6.4 bar, 40.6 to 92.8 psi or 280 to
     * 640 kPa, and the floor covers 1 to 2.5 bar or 100 to 250 kPa. The temperature ceiling runs
     * 60 to 80 °C, which is 140 to 176 °F, so one progress value means the same limit in every
     * unit.
     */
    private double DIF_FLOOR_PSI = 21.8, DIF_CEILING_PSI = 52.2;
    private double DIF_FLOOR_KPA = 150, DIF_CEILING_KPA = 360;
    //温度起始值 c，f
    private int TEM_CEILING_C = 60, TEM_CEILING_F = 140;
    //温度差值
    private int DIF_CEILING_C = 20, DIF_CEILING_F = 36;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Order matters: initData fills the fields from preferences, initViews looks up views and
        // registers listeners, and setViewData needs both.
        initData();
        initViews();
        setViewData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        setActivityTitle(this, R.drawable.btn_back_press, R.string.menu_setting, 0);

        ib_begin = findViewById(R.id.ib_begin);
        ib_voice_alarm = findViewById(R.id.ib_voice_alarm);
        ib_begin.setOnClickListener(this);
        ib_voice_alarm.setOnClickListener(this);

        // 压强tv
        tv_unit_bar = findViewById(R.id.tv_unit_bar);
        tv_unit_psi = findViewById(R.id.tv_unit_psi);
        tv_unit_kpa = findViewById(R.id.tv_unit_kpa);
        tv_unit_bar.setOnClickListener(this);
        tv_unit_psi.setOnClickListener(this);
        tv_unit_kpa.setOnClickListener(this);

        // 温度单位tv
        tv_unit_c = findViewById(R.id.tv_unit_c);
        tv_unit_f = findViewById(R.id.tv_unit_f);
        tv_unit_c.setOnClickListener(this);
        tv_unit_f.setOnClickListener(this);

        TextView tv_service_agreement = findViewById(R.id.tv_service_agreement);
        TextView tv_privacy_policy = findViewById(R.id.tv_privacy_policy);
        // Both legal-text entries are forced visible here and open WebViewActivity from onClick.
        tv_service_agreement.setVisibility(View.VISIBLE);
        tv_privacy_policy.setVisibility(View.VISIBLE);
        tv_service_agreement.setOnClickListener(this);
        tv_privacy_policy.setOnClickListener(this);

        //前轮压强
        tv_front_pressure_ceiling = findViewById(R.id.tv_front_pressure_ceiling);
        tv_front_pressure_floor = findViewById(R.id.tv_front_pressure_floor);
        sb_front_pressure_ceiling = findViewById(R.id.sb_front_pressure_ceiling);
        sb_front_pressure_ceiling.setOnSeekBarChangeListener(this);
        sb_front_pressure_floor = findViewById(R.id.sb_front_pressure_floor);
        sb_front_pressure_floor.setOnSeekBarChangeListener(this);

        //后轮压强（布局中可能没有）
        sb_rear_pressure_ceiling = findViewById(R.id.sb_rear_pressure_ceiling);
        // Rear controls are optional in the layout. All four rear views are looked up only when
        // the rear ceiling bar exists; otherwise they stay null, which the later null checks rely
        // on.
        if(sb_rear_pressure_ceiling!=null)
        {
            sb_rear_pressure_ceiling.setOnSeekBarChangeListener(this);
            tv_rear_pressure_ceiling = findViewById(R.id.tv_rear_pressure_ceiling);
            tv_rear_pressure_floor = findViewById(R.id.tv_rear_pressure_floor);
            sb_rear_pressure_floor = findViewById(R.id.sb_rear_pressure_floor);
            sb_rear_pressure_floor.setOnSeekBarChangeListener(this);
        }

        //高温值
        tv_temperature_ceiling = findViewById(R.id.tv_temperature_ceiling);
        sb_temperature_ceiling = findViewById(R.id.sb_temperature_ceiling);
        sb_temperature_ceiling.setOnSeekBarChangeListener(this);

        tv_ghost = findViewById(R.id.tv_ghost);
        tv_ghost.setOnClickListener(this);

        //版本号
        tv_version = findViewById(R.id.tv_version);
        String versionName = AppUtils.getVersionName(this);
        tv_version.setText("V " + versionName);
        // Tapping the version label starts an update check in onClick.
        tv_version.setOnClickListener(this);

    }

    /**
     * 设置控件数据
     */
    private void setViewData() {
        //开关
        setToggle(voice_alarm, ib_voice_alarm);
        // The unit highlights come next, then changePressureUnit writes the pressure labels from
        // the stored bar values in the selected unit.
        setToggle(start_up, ib_begin);
        //气压单位
        setPressureUnit(pressure_unit);
        //温度单位
        setTemperatureUnit(temperature_unit);
        //气压单位
        changePressureUnit();
        //进度条
        sb_front_pressure_ceiling.setProgress((int) (((front_pressure_ceiling - PRE_CEILING_BAR) / DIF_CEILING_BAR) * 10000));
        // Progress is always computed from the bar start and span because the fields hold bar;
        // since spans agree across units, the same position suits psi and kPa. Example: floor 2
        // bar gives (2 - 1) / 1.5 * 10000 = 6666. A changed progress fires onProgressChanged,
        // which recomputes the label and field from that progress without saving them.
        sb_front_pressure_floor.setProgress((int) (((front_pressure_floor - PRE_FLOOR_BAR) / DIF_FLOOR_BAR) * 10000));
        if(sb_rear_pressure_ceiling!=null)
        {
            sb_rear_pressure_ceiling.setProgress((int) (((rear_pressure_ceiling - PRE_CEILING_BAR) / DIF_CEILING_BAR) * 10000));
            sb_rear_pressure_floor.setProgress((int) (((rear_pressure_floor - PRE_FLOOR_BAR) / DIF_FLOOR_BAR) * 10000));
        }

        setTemperatureText(temperature);
        // Uses the Celsius start and a 20-degree span because temperature is stored in Celsius;
        // the default 65 gives (65 - 60) / 20 * 10000 = 2500.
        sb_temperature_ceiling.setProgress((int) (((temperature - TEM_CEILING_C) / 20.0) * 10000));
    }

    private void initData() {
        // Each result is cast to the type of its default, so a value saved under the same key with
        // another type would make the cast throw.
        pressure_unit = (int) SPUtils.get(this, "PRESSURE_UNIT", Configs.UNIT_BAR);
        temperature_unit = (int) SPUtils.get(this, "TEMPERATURE_UNIT", Configs.UNIT_C);
        // Defaults when nothing is saved: 65 °C, ceiling 3 bar, floor 2 bar, and both switches on;
        // query writes the same values on reset.
        temperature = (float) SPUtils.get(this, "TEMPERATURE_CEILING", 65f);
        //bar
        front_pressure_ceiling = (float) SPUtils.get(this, "PRESSURE_CEILING", 3f);
        front_pressure_floor = (float) SPUtils.get(this, "PRESSURE_FLOOR", 2f);

        //后轮默认沿用前轮的值
        rear_pressure_ceiling = (float) SPUtils.get(this, "REAR_PRESSURE_CEILING", front_pressure_ceiling);
        // Rear limits fall back to the front values just read, so with no saved rear limits the
        // rear starts equal to the front.
        rear_pressure_floor = (float) SPUtils.get(this, "REAR_PRESSURE_FLOOR",  front_pressure_floor);

        voice_alarm = (boolean) SPUtils.get(this, "VOICE_ALARM", true);
        start_up = (boolean) SPUtils.get(this, "START_UP", true);
    }

    /**
     * 根据配置值设置开关图标
     *
     * @param b      配置值 开关
     * @param button 图标
     */
    private void setToggle(Boolean b, ImageButton button) {
        // Only swaps the icon; callers update and save the flag themselves.
        if (b) {
            button.setImageResource(R.mipmap.toggle_open);
        } else {
            button.setImageResource(R.mipmap.toggle_close);
        }
    }

    /**
     * 设置压强单位背景
     */
    private void setPressureUnit(int p) {
        // All three labels are first reset to the unselected colors and backgrounds, then only the
        // chosen one is highlighted. A known unit therefore leaves exactly one label selected, and
        // an unknown one leaves none.
        tv_unit_bar.setTextColor(getResources().getColor(R.color.gradient_start));
        tv_unit_bar.setBackgroundResource(R.drawable.bg_unit_left_blank);
        tv_unit_psi.setTextColor(getResources().getColor(R.color.gradient_start));
        tv_unit_psi.setBackgroundColor(getResources().getColor(R.color.transparent));
        tv_unit_kpa.setTextColor(getResources().getColor(R.color.gradient_start));
        tv_unit_kpa.setBackgroundResource(R.drawable.bg_unit_right_blank);
        switch (p) {
            case Configs.UNIT_BAR:
                tv_unit_bar.setTextColor(getResources().getColor(R.color.black_theme));
                tv_unit_bar.setBackgroundResource(R.drawable.bg_unit_left_blue);
                break;
            case Configs.UNIT_PSI:
                tv_unit_psi.setTextColor(getResources().getColor(R.color.black_theme));
                tv_unit_psi.setBackgroundColor(getResources().getColor(R.color.gradient_start));
                break;
            case Configs.UNIT_KPA:
                tv_unit_kpa.setTextColor(getResources().getColor(R.color.black_theme));
                tv_unit_kpa.setBackgroundResource(R.drawable.bg_unit_right_blue);
                break;
        }
    }

    /**
     * 设置温度单位背景
     */
    private void setTemperatureUnit(int temperatureUnit) {
        // Same reset-then-highlight pattern as setPressureUnit, applied to the two temperature
        // labels.
        tv_unit_c.setTextColor(getResources().getColor(R.color.gradient_start));
        tv_unit_c.setBackgroundResource(R.drawable.bg_unit_left_blank);
        tv_unit_f.setTextColor(getResources().getColor(R.color.gradient_start));
        tv_unit_f.setBackgroundResource(R.drawable.bg_unit_right_blank);
        switch (temperatureUnit) {
            case Configs.UNIT_C:
                tv_unit_c.setTextColor(getResources().getColor(R.color.black_theme));
                tv_unit_c.setBackgroundResource(R.drawable.bg_unit_left_blue);
                break;
            case Configs.UNIT_F:
                tv_unit_f.setTextColor(getResources().getColor(R.color.black_theme));
                tv_unit_f.setBackgroundResource(R.drawable.bg_unit_right_blue);
                break;
        }
    }

    /**
     * 设置压强ui值
     *
     * @param tv        显示控件
     * @param pressure 压强值
     */
    private void setPressureText(TextView tv, float pressure) {
        // The value passed is in bar and is converted only for display; with the default 3 bar
        // ceiling and kPa selected, bar2kpa supplies the text.
        switch (pressure_unit) {
            case Configs.UNIT_BAR:
                tv.setText(String.valueOf(HandleDatas.baoLiuYiWei(pressure)));
                break;
            case Configs.UNIT_PSI:
                tv.setText(String.valueOf(HandleDatas.bar2psi(pressure)));
                break;
            case Configs.UNIT_KPA:
                tv.setText(String.valueOf(HandleDatas.bar2kpa(pressure)));
                break;
        }
    }

    /**
     * 设置高温值
     *
     * @param temperatureText 高温值
     */
    private void setTemperatureText(float temperatureText) {
        // Celsius is shown cast to int, so 65.9 shows as 65; Fahrenheit goes through c2f.
        switch (temperature_unit) {
            case Configs.UNIT_C:
                tv_temperature_ceiling.setText(String.valueOf((int) temperatureText));
                break;
            case Configs.UNIT_F:
                tv_temperature_ceiling.setText(String.valueOf(HandleDatas.c2f(temperatureText)));
                break;
        }
    }

    /**
     * 离开时关闭对话框
     */
    @Override
    protected void onPause() {
        // Dismisses whichever dialog was last assigned, so neither the reset nor the update dialog
        // stays open once the activity is paused.
        if (tpmsDialog != null) {
            tpmsDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Only the unit branches send this broadcast. The switches save without it, and the voice
        // switch sends its own stopVoice or openVoice action.
        Intent intent = new Intent("BROADCAST_DATA_CHANGE");
        int id = v.getId();
        if (id == R.id.tv_service_agreement) {
            // Both legal-text entries open WebViewActivity with a title, a page address and jsCode
            // 1.
            Intent intent1 = new Intent(this, WebViewActivity.class);
            intent1.putExtra("title", getString(R.string.service_agreement));
            intent1.putExtra("url", "https://res.app.example/agreement/tpms/service_agreement.html");
            intent1.putExtra("jsCode",1);
            startActivity(intent1);
        } else if (id == R.id.tv_privacy_policy) {
            Intent intent2 = new Intent(this, WebViewActivity.class);
            intent2.putExtra("title",  getString(R.string.privacy_policy));
            intent2.putExtra("url", "https://res.app.example/agreement/tpms/privacypolicy.html");
            intent2.putExtra("jsCode",1);
            startActivity(intent2);
        } else if (id == R.id.ib_title_left) {
            finish();
        } else if (id == R.id.ib_begin) {//启动自动链接
            // Flips the flag, updates the icon and saves at once, so the saved START_UP value
            // matches the icon after every tap.
            if (start_up) {
                start_up = false;
                setToggle(false, ib_begin);
                SPUtils.put(this, "START_UP", start_up);
            } else {
                start_up = true;
                setToggle(true, ib_begin);
                SPUtils.put(this, "START_UP", start_up);
            }
        } else if (id == R.id.ib_voice_alarm) {//语音报警开关
            // Same flip-and-save as the auto-connect switch, plus a broadcast telling listeners to
            // stop or start voice output.
            if (voice_alarm) {
                voice_alarm = false;
                setToggle(false, ib_voice_alarm);
                SPUtils.put(this, "VOICE_ALARM", voice_alarm);
                BroadCastUtils.sendBroadcast(new Intent("stopVoice"), this);

            } else {
                voice_alarm = true;
                setToggle(true, ib_voice_alarm);
                SPUtils.put(this, "VOICE_ALARM", voice_alarm);
                BroadCastUtils.sendBroadcast(new Intent("openVoice"), this);
            }
        } else if (id == R.id.tv_unit_bar) {
            // Each pressure unit tap stores the choice, repaints the highlight, re-renders the
            // labels from the unchanged bar values and broadcasts. Seek bar positions stay as they
            // are because the spans match across units.
            pressure_unit = Configs.UNIT_BAR;
            setPressureUnit(Configs.UNIT_BAR);
            SPUtils.put(this, "PRESSURE_UNIT", pressure_unit);
            changePressureUnit();
            BroadCastUtils.sendBroadcast(intent, this);
        } else if (id == R.id.tv_unit_psi) {
            pressure_unit = Configs.UNIT_PSI;
            setPressureUnit(Configs.UNIT_PSI);
            SPUtils.put(this, "PRESSURE_UNIT", pressure_unit);
            changePressureUnit();
            BroadCastUtils.sendBroadcast(intent, this);
        } else if (id == R.id.tv_unit_kpa) {
            pressure_unit = Configs.UNIT_KPA;
            setPressureUnit(Configs.UNIT_KPA);
            SPUtils.put(this, "PRESSURE_UNIT", pressure_unit);
            changePressureUnit();
            BroadCastUtils.sendBroadcast(intent, this);
        } else if (id == R.id.tv_unit_c) {
            // Temperature is re-rendered from the stored Celsius value; the field itself needs no
            // conversion.
            temperature_unit = Configs.UNIT_C;
            setTemperatureUnit(Configs.UNIT_C);
            SPUtils.put(this, "TEMPERATURE_UNIT", temperature_unit);
            setTemperatureText(this.temperature);
            BroadCastUtils.sendBroadcast(intent, this);
        } else if (id == R.id.tv_unit_f) {
            temperature_unit = Configs.UNIT_F;
            setTemperatureUnit(Configs.UNIT_F);
            SPUtils.put(this, "TEMPERATURE_UNIT", temperature_unit);
            setTemperatureText(this.temperature);
            BroadCastUtils.sendBroadcast(intent, this);
        } else if (id == R.id.tv_ghost) {
            //点击重置
            tpmsDialog = new TpmsDialog(this, this, 6, null);
            // Opens dialog type 6 with this activity as its query listener; the reset code lives
            // in query.
            tpmsDialog.show();
        } else if (id == R.id.tv_version) {
            // Results come back through this activity's OnUpdateListener methods, whetherUpdate
            // and showDialog.
            UpdateUtils.getUpdateUtils(this, this).checkUpdate();
        }
    }

    /**
     * 单位改变，数值改新
     */
    private void changePressureUnit() {
        // Updates the labels only; the fields stay in bar, and rear labels are written only when
        // the layout has them.
        setPressureText(tv_front_pressure_ceiling, front_pressure_ceiling);
        setPressureText(tv_front_pressure_floor, front_pressure_floor);
        if(tv_rear_pressure_ceiling!=null)
        {
            setPressureText(tv_rear_pressure_ceiling, rear_pressure_ceiling);
            setPressureText(tv_rear_pressure_floor, rear_pressure_floor);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for setProgress calls from setViewData. Each branch maps
        // progress to a value in the shown unit, passes it through baoLiuYiWei, shows it, and
        // stores it in bar. Example in bar: ceiling progress 5000 gives 2.8 + 3.6 * 5000 / 10000 =
        // 4.6. Nothing is saved here; onStopTrackingTouch saves.
        int id = seekBar.getId();
        if (id == R.id.sb_front_pressure_ceiling) {
            switch (pressure_unit) {
                case Configs.UNIT_BAR:
                    float data = (float) (PRE_CEILING_BAR + DIF_CEILING_BAR * progress / 10000);
                    float yiwei = HandleDatas.baoLiuYiWei(data);
                    tv_front_pressure_ceiling.setText(String.valueOf(yiwei));
                    front_pressure_ceiling = yiwei;
                    break;
                case Configs.UNIT_PSI:
                    float dataPSI = (float) (PRE_CEILING_PSI + DIF_CEILING_PSI * progress / 10000);
                    float yiweiPSI = HandleDatas.baoLiuYiWei(dataPSI);
                    tv_front_pressure_ceiling.setText(String.valueOf(yiweiPSI));
                    front_pressure_ceiling = HandleDatas.psi2bar(yiweiPSI);
                    break;
                case Configs.UNIT_KPA:
                    float dataKPA = (float) (PRE_CEILING_KPA + DIF_CEILING_KPA * progress / 10000);
                    float yiweiKPA = HandleDatas.baoLiuYiWei(dataKPA);
                    // The label drops the fraction through the int cast, but the field is
                    // converted from yiweiKPA before that cast.
                    tv_front_pressure_ceiling.setText(String.valueOf((int) yiweiKPA));
                    front_pressure_ceiling = HandleDatas.kpa2bar(yiweiKPA);
                    break;
            }
        } else if (id == R.id.sb_front_pressure_floor) {
            switch (pressure_unit) {
                case Configs.UNIT_BAR:
                    float data_floor = (float) (PRE_FLOOR_BAR + DIF_FLOOR_BAR * progress / 10000);
                    float yiwei_floor = HandleDatas.baoLiuYiWei(data_floor);
                    tv_front_pressure_floor.setText(String.valueOf(yiwei_floor));
                    front_pressure_floor = yiwei_floor;
                    break;
                case Configs.UNIT_PSI:
                    float dataPSI_floor = (float) (PRE_FLOOR_PSI + DIF_FLOOR_PSI * progress / 10000);
                    float yiweiPSI_floor = HandleDatas.baoLiuYiWei(dataPSI_floor);
                    tv_front_pressure_floor.setText(String.valueOf(yiweiPSI_floor));
                    front_pressure_floor = HandleDatas.psi2bar(yiweiPSI_floor);
                    break;
                case Configs.UNIT_KPA:
                    float dataKPA_floor = (float) (PRE_FLOOR_KPA + DIF_FLOOR_KPA * progress / 10000);
                    float yiweiKPA_floor = HandleDatas.baoLiuYiWei(dataKPA_floor);
                    tv_front_pressure_floor.setText(String.valueOf((int) yiweiKPA_floor));
                    front_pressure_floor = HandleDatas.kpa2bar(yiweiKPA_floor);
                    break;
            }
        } else if (id == R.id.sb_rear_pressure_ceiling) {
            switch (pressure_unit) {
                case Configs.UNIT_BAR:
                    float data = (float) (PRE_CEILING_BAR + DIF_CEILING_BAR * progress / 10000);
                    float yiwei = HandleDatas.baoLiuYiWei(data);
                    tv_rear_pressure_ceiling.setText(String.valueOf(yiwei));
                    rear_pressure_ceiling = yiwei;
                    break;
                case Configs.UNIT_PSI:
                    float dataPSI = (float) (PRE_CEILING_PSI + DIF_CEILING_PSI * progress / 10000);
                    float yiweiPSI = HandleDatas.baoLiuYiWei(dataPSI);
                    tv_rear_pressure_ceiling.setText(String.valueOf(yiweiPSI));
                    rear_pressure_ceiling = HandleDatas.psi2bar(yiweiPSI);
                    break;
                case Configs.UNIT_KPA:
                    float dataKPA = (float) (PRE_CEILING_KPA + DIF_CEILING_KPA * progress / 10000);
                    float yiweiKPA = HandleDatas.baoLiuYiWei(dataKPA);
                    tv_rear_pressure_ceiling.setText(String.valueOf((int) yiweiKPA));
                    rear_pressure_ceiling = HandleDatas.kpa2bar(yiweiKPA);
                    break;
            }
        } else if (id == R.id.sb_rear_pressure_floor) {
            switch (pressure_unit) {
                case Configs.UNIT_BAR:
                    float data_floor = (float) (PRE_FLOOR_BAR + DIF_FLOOR_BAR * progress / 10000);
                    float yiwei_floor = HandleDatas.baoLiuYiWei(data_floor);
                    tv_rear_pressure_floor.setText(String.valueOf(yiwei_floor));
                    rear_pressure_floor = yiwei_floor;
                    break;
                case Configs.UNIT_PSI:
                    float dataPSI_floor = (float) (PRE_FLOOR_PSI + DIF_FLOOR_PSI * progress / 10000);
                    float yiweiPSI_floor = HandleDatas.baoLiuYiWei(dataPSI_floor);
                    tv_rear_pressure_floor.setText(String.valueOf(yiweiPSI_floor));
                    rear_pressure_floor = HandleDatas.psi2bar(yiweiPSI_floor);
                    break;
                case Configs.UNIT_KPA:
                    float dataKPA_floor = (float) (PRE_FLOOR_KPA + DIF_FLOOR_KPA * progress / 10000);
                    float yiweiKPA_floor = HandleDatas.baoLiuYiWei(dataKPA_floor);
                    tv_rear_pressure_floor.setText(String.valueOf((int) yiweiKPA_floor));
                    rear_pressure_floor = HandleDatas.kpa2bar(yiweiKPA_floor);
                    break;
            }
        } else if (id == R.id.sb_temperature_ceiling) {
            switch (temperature_unit) {
                case Configs.UNIT_C:
                    // Dividing by 10000.0 keeps the fraction until the int cast truncates it:
                    // progress 5000 gives 60 + 20 * 0.5 = 70, and progress 4999 gives 69.
                    int data = (int) (TEM_CEILING_C + DIF_CEILING_C * progress / 10000.0);
                    tv_temperature_ceiling.setText(String.valueOf(data));
                    this.temperature = data;
                    break;
                case Configs.UNIT_F:
                    int dataF = (int) (TEM_CEILING_F + DIF_CEILING_F * progress / 10000.0);
                    tv_temperature_ceiling.setText(String.valueOf(dataF));
                    // The label shows the Fahrenheit integer, while the field stays in Celsius
                    // through f2c.
                    this.temperature = HandleDatas.f2c(dataF);
                    break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves only the bar that was released, using the field last set by onProgressChanged,
        // then sends BROADCAST_DATA_CHANGE. Values set from code by setViewData are not saved
        // here.
        Intent intent = new Intent("BROADCAST_DATA_CHANGE");
        int id = seekBar.getId();
        if (id == R.id.sb_front_pressure_ceiling) {
            SPUtils.put(this, "PRESSURE_CEILING", front_pressure_ceiling);
            BroadCastUtils.sendBroadcast(intent, this);
        } else if (id == R.id.sb_front_pressure_floor) {
            SPUtils.put(this, "PRESSURE_FLOOR", front_pressure_floor);
            BroadCastUtils.sendBroadcast(intent, this);
        } else if (id == R.id.sb_rear_pressure_ceiling) {
            SPUtils.put(this, "REAR_PRESSURE_CEILING", rear_pressure_ceiling);
            BroadCastUtils.sendBroadcast(intent, this);
        } else if (id == R.id.sb_rear_pressure_floor) {
            SPUtils.put(this, "REAR_PRESSURE_FLOOR", rear_pressure_floor);
            BroadCastUtils.sendBroadcast(intent, this);
        } else if (id == R.id.sb_temperature_ceiling) {
            SPUtils.put(this, "TEMPERATURE_CEILING", this.temperature);
            BroadCastUtils.sendBroadcast(intent, this);
        }

    }

    @Override
    public void whetherUpdate(Map<Boolean, Map<String, String>> versionInfo) {
        // A true key marks an available update, and its info map goes to downloadApk; any other
        // result shows dialog type 3. runOnUiThread posts that dialog to the main thread, so it is
        // shown there whichever thread delivers this callback.
        if (versionInfo.containsKey(true)) {
            Map<String, String> infoMap = versionInfo.get(true);
            UpdateUtils.getUpdateUtils(this, this).downloadApk(infoMap);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tpmsDialog = new TpmsDialog(SettingActivity.this, 3);
                    tpmsDialog.show();
                }
            });
        }
    }

    @Override
    public void showDialog(int type, String title, String message) {
        // Dialog creation is handed to UpdateUtils, with this activity as the query listener.
        UpdateUtils.getUpdateUtils(this, this).createTpmsDialog(type, title, message, this);
    }

    @Override
    public void query(String message) {
        // Writes the defaults to preferences first and then mirrors them in the fields, because
        // setViewData reads the fields. Rear limits are reset to the front defaults of 3 and 2
        // bar.
        SPUtils.put(this, "PRESSURE_UNIT", Configs.UNIT_BAR);
        SPUtils.put(this, "PRESSURE_CEILING", 3f);
        SPUtils.put(this, "PRESSURE_FLOOR", 2f);

        SPUtils.put(this, "REAR_PRESSURE_CEILING", 3f);
        SPUtils.put(this, "REAR_PRESSURE_FLOOR", 2f);

        SPUtils.put(this, "TEMPERATURE_UNIT", Configs.UNIT_C);
        SPUtils.put(this, "TEMPERATURE_CEILING", 65.0f);

        SPUtils.put(this, "VOICE_ALARM", true);
        SPUtils.put(this, "START_UP", true);

        voice_alarm = true;
        start_up = true;
        temperature_unit = Configs.UNIT_C;
        pressure_unit = Configs.UNIT_BAR;
        front_pressure_ceiling = 3;
        front_pressure_floor = 2;
        rear_pressure_ceiling = 3;
        rear_pressure_floor = 2;
        temperature = 65;
        // Refreshes switches, unit highlights, labels and seek bars from the reset fields, then
        // one broadcast announces the change.
        setViewData();
        BroadCastUtils.sendBroadcast(new Intent("BROADCAST_DATA_CHANGE"), this);
    }


    /**
     * Closing a dialog needs no action; tpmsDialog keeps its reference until replaced.
     */
    @Override
    public void onDialogDismiss() {

    }
}
