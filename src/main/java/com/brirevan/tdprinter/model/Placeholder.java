package com.brirevan.tdprinter.model;

import java.io.Serializable;

/**
 * An empty serializable type; PrintItem's constructor accepts one as an argument.
 */
public class Placeholder implements Serializable {
    public Placeholder() {

    }
}
