package com.brirevan.tdprinter.model;

import java.io.Serializable;

/**
 * 通用键值对类
 */
public class StringPair implements Serializable {
    /**
     * Both fields are public, mutable and null until assigned.
     */
    public String key;
    public String value;
}
