package com.example.administrator.bluetest.fvblue.http.bean;

/**
 * 开门记录; toArray gives the columns of the record table, the Id null so that it is assigned.
 */
public class Record {
    public int EventID;
    public String tenantCode;
    public String LocalDirectory;
    public String DeviceName;
    public String PersonnelName;
    public String OpenDoorTime;
    public int AccessResult;
    public int AccessWay;
    public int Count;

    public Object[] toArray() {
        // EventID and Count's position matter: EventID is not stored, and the leading null leaves
        // the Id to the table.
        return new Object[]{null, tenantCode, LocalDirectory, DeviceName, PersonnelName, OpenDoorTime,
                AccessResult, AccessWay, Count};
    }
}
