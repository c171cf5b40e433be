package com.brirevan.tdprinter.model;

/**
 * convert returns its input unchanged, including null.
 */
public class StringConverter {

    public String convert(String inputValue) {
        return inputValue;
    }
}
