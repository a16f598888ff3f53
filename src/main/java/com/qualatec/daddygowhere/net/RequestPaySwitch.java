/*
 * Asks the dictionary endpoint for pay-switch info for this app's version.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.dadwheregoing.BaseApplication;

public class RequestPaySwitch extends BaseRequestMessage {

    public RequestPaySwitch() {
        super();
        // Set after super() returns, so it replaces any value the base constructor put in version.
        this.version = BaseApplication.VERSION_NAME;
    }

    @Override
    public String getUrl() {
        return "/dict/getPaySwitchInfo";
    }
}
