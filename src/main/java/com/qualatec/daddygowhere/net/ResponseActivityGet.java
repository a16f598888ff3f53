/*
 * Serializable activity result holding a link URL and a description, both empty by default.
 */
package com.qualatec.daddygowhere.net;

import java.io.Serializable;

public class ResponseActivityGet implements Serializable {
    public String linkUrl = "";
    public String description = "";
}
