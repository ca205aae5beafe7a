/*
 * Mutable holder pairing a Config.DevicePosition with a voice file name, with getters, setters and
 * a readable toString.
 */
package zalvotia.net.cn.itpms.utils;

import cn.net.zalvotia.tpmsservice.utils.Config;

/**
 * voice 文件名
 */

public class VoiceFile {
    private Config.DevicePosition position;
    private String fileName;

    public VoiceFile(Config.DevicePosition position, String fileName) {
        this.position = position;
        this.fileName = fileName;
    }

    /**
     * Leaves both fields null until the setters are called.
     */
    public VoiceFile() {
    }

    public Config.DevicePosition getPosition() {
        return position;
    }

    public void setPosition(Config.DevicePosition position) {
        this.position = position;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "VoiceFile{" +
                "position=" + position +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
