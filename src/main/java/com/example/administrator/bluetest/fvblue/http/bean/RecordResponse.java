package com.example.administrator.bluetest.fvblue.http.bean;

/**
 * The server's answer for one uploaded record: Code -1 when it was refused.
 */
public class RecordResponse {
    /**
     * EventID is text here while Record.EventID is an int, so match the two as strings.
     */
    public String EventID;
    public int Code;
}
