/*
 * Holds a list of entries, each carrying description, message and code strings.
 */
package com.talsaren.android;

import java.util.List;

public class LemonBean {

    public List<bean> list;

    public class bean {
        public String description;
        public String message;
        public String code;
    }
}
