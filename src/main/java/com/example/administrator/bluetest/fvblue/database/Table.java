package com.example.administrator.bluetest.fvblue.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Used only as a holder of table-name constants; the annotation itself is discarded at compile
 * time.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Table {
    /**
     * Access records
     **/
    String RecordTable = "OffalRecord";
    /**
     * Tenant url and token
     **/
    String DataTable = "OffalData";
    /**
     * Offline keys
     **/
    String KeyTable = "offalKey";
}
