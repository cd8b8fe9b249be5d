/*
 * Serializable holder pairing an integer bind flag with a boolean for whether the bind was made by
 * self, set through either constructor or the setters.
 */
package com.http.bean;

import java.io.Serializable;

public class Binds implements Serializable {

    /**
     * serializable id
     */
    private static final long serialVersionUID = 1L;

    private int bindFlag;
    private boolean bindBySelf;

    public Binds() {
    }

    /**
     * The mBindType argument is stored as bindFlag.
     */
    public Binds(int mBindType, boolean mBindBySelf) {
        bindFlag = mBindType;
        bindBySelf = mBindBySelf;
    }

    public int getBindFlag() {
        return bindFlag;
    }

    public void setBindFlag(int mBindType) {
        bindFlag = mBindType;
    }

    public boolean isBindBySelf() {
        return bindBySelf;
    }

    public void setBindBySelf(boolean mBindBySelf) {
        bindBySelf = mBindBySelf;
    }

}
