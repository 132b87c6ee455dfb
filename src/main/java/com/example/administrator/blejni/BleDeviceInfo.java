package com.example.administrator.blejni;

/**
 * Read-only view of the info a connected lock reports; strings come back as the lock sent them.
 */
public interface BleDeviceInfo {

    //私有字节，须登记并开通物业账号后才可以使用此参数
    /**
     * 获取分给各个租户的唯一代码，用于识别哪个地方的信息
     *
     * @return
     */
    String getTenantCode();

    /**
     * 获取设备所安装的位置信息，一般只针对开门链来使用的
     *
     * @return
     */
    String getDeviceLoacation();

    /**
     * 可以获取读卡器的 10 组设备编号，该编号由客户自己定义，可以是相同的，也可以是不相同的，
     * 提供了搭配二级密码的机制进行该编号的修改，可以根据各个小区的标号设定来定义该编号
     *
     * @return
     */
    String getCustomeridentity();

    /**
     * 获取当前连接设备唯一的序列号
     *
     * @return
     */
    String getSerialNumber();

    /**
     * 返回当前设备的MAC地址
     *
     * @return MAC地址
     */
    String getMacAddress();

    /**
     * 返回当前连接设备的固件版本号
     *
     * @return 固件版本号
     */
    String getFirmwareVersion();

    /**
     * 设备类型，设备类型有，智能锁，
     *
     * @return
     */
    int getDeviceType();

    /**
     * 返回当前设备的协议版本号
     *
     * @return 协议版本号
     */
    String getProtocolVersion();
    /**
     * 返回该锁的秘钥类型
     */
    int getEncryptType();
}
