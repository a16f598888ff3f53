/*
 * Snapshots BaseApplication's user id and sstoken at construction; id stays null when no user is
 * set.
 */
package com.qualatec.daddygowhere.vo;

import com.qualatec.dadwheregoing.BaseApplication;

import java.io.Serializable;

//user token pack
public class LUTP implements Serializable {
    public String id;
    public String sstoken = "";

    public LUTP() {
        if (BaseApplication.user != null) {
            id = BaseApplication.user.getId();
        }
        sstoken = BaseApplication.sstoken;
    }
}
