package com.qualatec.daddygowhere.net;

/**
 * 
 * 类描述: 提交签到信息后服务器返回的数据实体
 */
public class ResponseSigninInsert {
}
