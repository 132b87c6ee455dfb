package com.example.administrator.bluetest.fvblue.http.bean;

/**
 * 开锁钥匙; toArray gives the columns of the offline key table in their order.
 */
public class Key {
    public int VillageID;
    public String VillageName;
    public String LocalDirectory;
    public String DeviceName;
    public String DevDigest;
    public String AppDigest;
    public String TenantCode;
    public String Latitude;
    public String PersonnelName;
    public String Longitude;
    public String SerialNumber;

    /**
     * Changing the order or number of fields here shifts the table columns. VillageID is boxed to
     * an Integer.
     */
    public Object[] toArray() {
        return new Object[]{VillageID, VillageName, LocalDirectory, DeviceName, DevDigest, AppDigest,
                TenantCode, Latitude, PersonnelName, Longitude, SerialNumber};
    }
}
