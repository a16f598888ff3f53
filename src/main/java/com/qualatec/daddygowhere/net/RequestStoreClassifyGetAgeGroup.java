/*
 * Asks for the store classify age groups and has no fields of its own.
 */
package com.qualatec.daddygowhere.net;

public class RequestStoreClassifyGetAgeGroup extends BaseRequestMessage{
    @Override
    public String getUrl() {
        return "storeClassify/getAgeGroup";
    }

}
