/*
 * Callback contract delivering per-position tyre readings and the bound device identifier to
 * implementers.
 */
package zalvotia.net.cn.itpms.service;

import zalvotia.net.cn.itpms.entity.TyreState;

import cn.net.zalvotia.tpmsservice.utils.Config;

public interface DataListener {
    void onTyreData(Config.DevicePosition position, TyreState tyreState);
    void getBindDeviceId(String deviceId);
}
