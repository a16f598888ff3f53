/*
 * Keeps address strings in a private shared-preferences file named "address", behind a single
 * instance that is created lazily. getInstance must run before saveAddress or getAddress, because
 * sp is set only there.
 */
package com.qualatec.daddygowhere.vo;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class AddressStore implements Serializable {
    private SharedPreferences sp;
    private static AddressStore store;

    private AddressStore() {
    }

    /**
     * The Context is used only on the first call; later calls return the existing instance and
     * ignore c.
     */
    public static AddressStore getInstance(Context c) {
        if (store == null) {
            store = new AddressStore();
            store.sp = c.getSharedPreferences("address", 0);
        }

        return store;
    }

    public boolean saveAddress(String key,String address){
        return sp.edit().putString(key,address).commit();
    }

    public String getAddress(String key){
        // Returns null when nothing has been saved under key.
        return sp.getString(key,null);
    }
}
