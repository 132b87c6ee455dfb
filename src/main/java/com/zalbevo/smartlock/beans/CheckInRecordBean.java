/*
 * Carries one check-in record with personnel, structure, room and audit fields, each exposed
 * through a plain getter and setter. Records compare by PersonnelStructureID alone. Sorting a list
 * of them therefore orders it by that ID ascending, and no other field affects the order. No field
 * is checked or converted, and EntryDate stays a string as received.
 */
package com.zalbevo.smartlock.beans;

import android.support.annotation.NonNull;

/**
 * 签到记录
 */

public class CheckInRecordBean implements Comparable<CheckInRecordBean> {

    /**
     * compareTo reads this field and no other.
     */
    private int PersonnelStructureID;
    private int PersonnelID;
    private int PersonnelTypeID;
    private int StructureID;
    private String StructureName;
    private String StructureDirectory;
    private String EntryDate;
    private boolean IsEffective;
    private String PersonnelTypeName;
    private String RoomAddress;
    private int ResidentialType;
    private String PersonnelName;
    private int AuditStatus;

    public int getPersonnelStructureID() {
        return PersonnelStructureID;
    }

    public void setPersonnelStructureID(int PersonnelStructureID) {
        this.PersonnelStructureID = PersonnelStructureID;
    }

    public int getPersonnelID() {
        return PersonnelID;
    }

    public void setPersonnelID(int PersonnelID) {
        this.PersonnelID = PersonnelID;
    }

    public int getPersonnelTypeID() {
        return PersonnelTypeID;
    }

    public void setPersonnelTypeID(int PersonnelTypeID) {
        this.PersonnelTypeID = PersonnelTypeID;
    }

    public int getStructureID() {
        return StructureID;
    }

    public void setStructureID(int StructureID) {
        this.StructureID = StructureID;
    }

    public String getStructureName() {
        return StructureName;
    }

    public void setStructureName(String StructureName) {
        this.StructureName = StructureName;
    }

    public String getStructureDirectory() {
        return StructureDirectory;
    }

    public void setStructureDirectory(String StructureDirectory) {
        this.StructureDirectory = StructureDirectory;
    }

    public String getEntryDate() {
        return EntryDate;
    }

    public void setEntryDate(String EntryDate) {
        this.EntryDate = EntryDate;
    }

    /**
     * The accessor names drop the Is prefix that the IsEffective field carries.
     */
    public boolean isEffective() {
        return IsEffective;
    }

    public void setEffective(boolean Effective) {
        IsEffective = Effective;
    }

    public String getPersonnelTypeName() {
        return PersonnelTypeName;
    }

    public void setPersonnelTypeName(String PersonnelTypeName) {
        this.PersonnelTypeName = PersonnelTypeName;
    }

    public String getRoomAddress() {
        return RoomAddress;
    }

    public void setRoomAddress(String RoomAddress) {
        this.RoomAddress = RoomAddress;
    }

    public int getResidentialType() {
        return ResidentialType;
    }

    public void setResidentialType(int ResidentialType) {
        this.ResidentialType = ResidentialType;
    }

    public String getPersonnelName() {
        return PersonnelName;
    }

    public void setPersonnelName(String PersonnelName) {
        this.PersonnelName = PersonnelName;
    }

    public int getAuditStatus() {
        return AuditStatus;
    }

    public void setAuditStatus(int AuditStatus) {
        this.AuditStatus = AuditStatus;
    }

    @Override
    public int compareTo(@NonNull CheckInRecordBean o) {
        // Subtracts the IDs, so the sign of the result gives the order. For example, 5 against 8
        // gives -3, which places this record first. Equal IDs give 0 even if every other field
        // differs. A null argument throws NullPointerException, since the NonNull annotation is
        // not enforced at run time.
        return this.getPersonnelStructureID() - o.getPersonnelStructureID();
    }
}
