package com.qualatec.daddygowhere.net;

/**
 * 
 * 类描述:广播接收实体信息
 */
public class ResponseUserBroadCast {
}
