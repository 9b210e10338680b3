/*
 * Holds a named icon entry with two independent flags: one for showing a delete control and one
 * for a checked state. Both flags default to false.
 */
package com.bradetro.zunyi.bean;

import java.io.Serializable;

public class BianMinItem implements Serializable {
    /**
     * A fixed id keeps previously serialized instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 12L;
    String name;
    int iconRes;
    boolean isShowDelete;

    public BianMinItem() {
    }

    public BianMinItem(String name, int iconRes, boolean isShowDelete) {
        super();
        this.name = name;
        this.iconRes = iconRes;
        this.isShowDelete = isShowDelete;
    }

    /**
     * Leaves isShowDelete and isCheck at false.
     */
    public BianMinItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public boolean isShowDelete() {
        return isShowDelete;
    }

    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Declared after the methods but still an ordinary instance field, serialized with the rest.
     */
    boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }


}
