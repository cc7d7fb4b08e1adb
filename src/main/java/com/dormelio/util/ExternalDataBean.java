package com.dormelio.util;

/**
 * Carries a piece of data from outside (for instance a dropped file) to the
 * code that makes something from it.
 */
public class ExternalDataBean {
    private Object data = null;

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
