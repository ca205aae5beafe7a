/*
 * Integer codes for temperature and pressure units; each group numbers from 1, so a code only
 * means something alongside its group.
 */
package com.normevik.tpmslibrary;

public class UnitTypeConfig {
    //温度单位
    public static final int TEMPERATURE_UNIT_C=0X01; //℃
    public static final int TEMPERATURE_UNIT_F=0X02; //℉
    //压力单位
    public static final int PRESSURE_UNIT_BAR=0X01;  //bar
    public static final int PRESSURE_UNIT_PSI=0X02;  //psi
    public static final int PRESSURE_UNIT_KPA=0X03;  //kPa
}
