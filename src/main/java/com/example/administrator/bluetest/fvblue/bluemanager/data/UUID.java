/*
 * Holds the service and characteristic UUID strings as constants; SOURCE retention affects only
 * use as an annotation.
 */
package com.example.administrator.bluetest.fvblue.bluemanager.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UUID {
    //写数据的SERVICE_UUID
    String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    //写数据的WRITE_UUID
    String WRITE_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
}
