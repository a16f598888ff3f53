package com.qualatec.daddygowhere.pay.mm;

/**
 * All values declared here are distinct, so a bare int names exactly one constant; only the
 * numeric ranges tell the groups apart, and a new code must avoid every value already used.
 */
public class PurchaseConstant {

    public final static int UNKNOWN_ERR = 0;

    /**
     * The success codes run 100 to 105, one for each of init, query, order, unsubscribe, auth and
     * get-info, so a success test must match the code of the call that was made.
     */
    public final static int INIT_OK = 100;

    public final static int QUERY_OK = 101;

    public final static int ORDER_OK = 102;

    public final static int UNSUB_OK = 103;

    public final static int AUTH_OK = 104;

    public final static int GET_INFO_OK = 105;

    /**
     * GET_INFO_OK_NOPURCHASED (2) and GET_INFO_OK_PURCHASED (1) sit below every other code except
     * UNKNOWN_ERR (0), so they never collide with the hundred-based results; the not-purchased
     * value is the larger of the two.
     */
    public final static int GET_INFO_OK_NOPURCHASED = 2;

    public final static int GET_INFO_OK_PURCHASED = 1;

    /**
     * Codes 110 through 121 form one block with no gaps, so a range test of 110..121 covers every
     * general failure declared here.
     */
    public final static int NONE_NETWORK = 110;

    public final static int NOT_CMCC_ERR = 111;

    public final static int PARAMETER_ERR = 112;

    public final static int NOTINIT_ERR = 113;

    public final static int NOGSM_ERR = 114;

    public final static int NETWORKTIMEOUT_ERR = 115;

    public final static int NOMOREREQUEST_ERR = 116;

    public final static int XML_EXCPTION_ERROR = 117;

    public final static int INVALID_SIDSIGN_ERR = 118;

    public final static int PROTOCOL_ERR = 119;

    public final static int SDK_RUNNING = 120;

    public final static int RESPONSE_ERR = 121;

    public final static int LOADCHANNEL_ERR = 200;

    /**
     * UNSUPPORT_ENCODING_ERR (300) stands alone, far above its neighbours, and LOADCHANNEL_ERR
     * sits at 200, while the certificate block starts at 210, so 201–209 are unused.
     */
    public final static int UNSUPPORT_ENCODING_ERR = 300;

    public final static int APPLYCERT_IMEI_ERR = 210;

    public final static int APPLYCERT_APP_ERR = 211;

    public final static int APPLYCERT_CONFIG_ERR = 212;

    public final static int APPLYCERT_VALUE_ERR = 213;

    public final static int APPLYCERT_OTHER_ERR = 214;

    public final static int CETRT_SID_ERR = 215;

    public final static int CERT_PKI_ERR = 216;

    public final static int CERT_PUBKEY_ERR = 217;

    public final static int CERT_IMSI_ERR = 218;

    public final static int CERT_NETWORK_FAIL = 219;

    public final static int CERT_SMS_ERR = 220;

    public final static int CERT_EXCEPTION = 221;

    public final static int CERT_REQUEST_CANCEL = 222;

    /**
     * The certificate, billing, query and unsubscribe blocks each end with their own IAP_UPDATE
     * code (223, 435, 514 and 470), so a handler for that case must test all four values;
     * CSSP_BUSY is likewise split across 249, 406, 463, 504 and 703.
     */
    public final static int CERT_IAP_UPDATE = 223;

    public final static int COPYRIGHT_PARSE_ERR = 230;

    public final static int COPYRIGHT_NOTFOUND_ERR = 231;

    public final static int COPYRIGHT_PROTOCOL_ERR = 232;

    public final static int COPYRIGHT_VALIDATE_FAIL = 233;

    /**
     * The authorization codes fill 240–285 without gaps, so a range test over that span covers all
     * of them.
     */
    public final static int AUTH_NOORDER = 240;

    public final static int AUTH_PARSE_FAIL = 241;

    public final static int AUTH_VALIDATE_FAIL = 242;

    public final static int AUTH_STATICMARK_FIALED = 243;

    public final static int AUTH_NOT_FOUND = 244;

    /**
     * AUTH_FROZEN (246) is declared before AUTH_FORBIDDEN (245), so from here the declarations do
     * not run in ascending value order; search by value, not by position.
     */
    public static final int AUTH_FROZEN = 246;

    public static final int AUTH_FORBIDDEN = 245;

    public static final int AUTH_PAYCODE_ERROR = 247;

    public static final int AUTH_NO_AUTHORIZATION = 248;

    public static final int AUTH_CSSP_BUSY = 249;

    public static final int AUTH_OTHER_ERROR = 250;

    public static final int AUTH_STATICMARK_DECRY_FAILED = 251;

    public static final int AUTH_STATICMARK_VERIFY_FAILED = 252;

    public static final int AUTH_NO_DYQUESTION = 253;

    public static final int AUTH_INVALID_USER = 254;

    public static final int AUTH_INVALID_APP = 255;

    public static final int AUTH_LICENSE_ERROR = 256;

    public static final int AUTH_INVALID_SIGN = 257;

    public static final int AUTH_INVALID_SIDSIGN = 258;

    public static final int AUTH_NO_ABILITY = 259;

    public static final int AUTH_NO_APP = 260;

    public static final int AUTH_TIME_LIMIT = 261;

    public static final int AUTH_DYQUESTION_FAIL = 262;

    public static final int AUTH_SDK_ERROR = 263;

    public static final int AUTH_NO_BUSINESS = 264;

    public static final int AUTH_NO_PICODE = 265;

    public static final int AUTH_INVALID_ORDERCOUNT = 266;

    public static final int AUTH_FORBID_CHECK_CERT = 267;

    public static final int AUTH_FORBID_ORDER = 268;

    public static final int AUTH_NOT_DOWNLOAD = 269;

    public static final int AUTH_OVER_COMSUMPTION = 270;

    public static final int AUTH_INSUFFICIENT_FUNDS = 271;

    public static final int AUTH_TRADEID_ERROR = 272;

    public static final int AUTH_PRODUCT_ERROR = 273;

    public static final int AUTH_OVER_LIMIT = 274;

    public static final int AUTH_USERINFO_CLOSE = 275;

    public static final int AUTH_PARAM_ERROR = 276;

    public static final int AUTH_LIMIT = 277;

    public static final int AUTH_PWD_DISMISS = 278;

    public static final int AUTH_CHECK_FAILED = 279;

    public static final int AUTH_CERT_LIMIT = 280;

    public static final int AUTH_DYQUESTION_ENCRYPT_ERROR = 281;

    public static final int AUTH_AP_CER_VERIFY_ERROR = 282;

    public static final int AUTH_AP_CER_VERIFY_SIDSIGNATURE_ERROR = 283;

    public static final int AUTH_INSUFFICIENT_BALANCE = 284;

    public static final int AUTH_CREDIT_RATING_TOO_LOW = 285;

    // Billing errors

    public static final int BILL_DYMARK_CREATE_ERROR = 400;
    
    /**
     * No billing constant has the value 407: the block runs 400–406, then 408–435, so a range test
     * over 400–435 would also accept an undeclared 407.
     */
    public static final int BILL_CANCEL_FAIL = 401;

    public static final int BILL_DIALOG_SHOWERROR = 402;

    public static final int BILL_CHECKCODE_ERROR = 403;

    public static final int BILL_PW_FAIL = 404;

    public static final int BILL_INVALID_SESSION = 405;
    
    public static final int BILL_CSSP_BUSY = 406;

    public static final int BILL_INVALID_USER = 408;

    public static final int BILL_INVALID_APP = 409;

    public static final int BILL_LICENSE_ERROR = 410;

    public static final int BILL_DYMARK_ERROR = 411;

    public static final int BILL_INVALID_SIGN = 412;

    public static final int BILL_INVALID_SIDSIGN = 413;

    public static final int BILL_NO_ABILITY = 414;

    public static final int BILL_NO_APP = 415;

    public static final int BILL_UNDEFINED_ERROR = 416;

    public static final int BILL_INVALID_ORDERCOUNT = 417;

    public static final int BILL_SDK_ERROR = 418;

    public static final int BILL_NO_BUSINESS = 419;

    public static final int BILL_SMSCODE_ERROR = 420;
    
    public static final int BILL_INTERNAL_FAIL = 421;
    
    public static final int BILL_THIRDTYPE_PAY = 422;
    
    public static final int BILL_OVER_COMSUMPTION = 423;
    
    public static final int BILL_OVER_LIMIT = 424;
    
    public static final int BILL_TRADEID_ERROR = 425;
    
    public static final int BILL_PARAM_ERROR = 426;
    
    public static final int BILL_USERINFO_CLOSE = 427;
    
    public static final int BILL_INSUFFICIENT_FUNDS = 428;
    
    public static final int BILL_FORBID_ORDER = 429;
    
    public static final int BILL_PWD_DISMISS = 430;
    
    public static final int BILL_INVALID_CERT = 431;
    
    public static final int BILL_CERT_LIMIT = 432;
    
    public static final int BILL_ORDERED = 433;

    public static final int BILL_NO_ORDER = 434;
    
    public static final int BILL_IAP_UPDATE = 435;
    
    

    // Query errors

    public static final int QUERY_FROZEN = 500;

    /**
     * The query codes 500–514 are contiguous and lie above both the billing block and the
     * unsubscribe block.
     */
    public static final int QUERY_NOT_FOUND = 501;

    public static final int QUERY_PAYCODE_ERROR = 502;

    public static final int QUERY_NO_AUTHORIZATION = 503;

    public static final int QUERY_CSSP_BUSY = 504;

    public static final int QUERY_OTHER_ERROR = 505;

    public static final int QUERY_INVALID_USER = 506;

    public static final int QUERY_INVALID_APP = 507;

    public static final int QUERY_LICENSE_ERROR = 508;

    public static final int QUERY_INVALID_SIGN = 509;

    public static final int QUERY_INVALID_SIDSIGN = 510;

    public static final int QUERY_NO_ABILITY = 511;

    public static final int QUERY_NO_APP = 512;

    public static final int QUERY_TIME_LIMIT = 513;
    
    public static final int QUERY_IAP_UPDATE = 514;
    
    

    // Unsubscribe errors

    public static final int UNSUB_PAYCODE_ERROR = 460;

    /**
     * The unsubscribe block, 460–470, falls numerically between billing (400–435) and query
     * (500–514), although it is declared after query.
     */
    public static final int UNSUB_NO_AUTHORIZATION = 461;

    public static final int UNSUB__FROZEN = 462;

    public static final int UNSUB_CSSP_BUSY = 463;

    public static final int UNSUB_INVALID_USER = 464;

    public static final int UNSUB_LICENSE_ERROR = 465;

    public static final int UNSUB_NO_ABILITY = 466;

    public static final int UNSUB_NO_APP = 467;

    public static final int UNSUB_NOT_FOUND = 468;

    public static final int UNSUB_INTERNAL_ERROR = 469;
    
    public static final int UNSUB_IAP_UPDATE = 470;
    
    

    // Get app info errors

    public static final int GET_APP_INFO_ERR = 701;

    /**
     * The app-info codes start at 701, not 700, and run without gaps to 710.
     */
    public static final int GET_APP_INFO_NO_AUTHORIZATION = 702;

    public static final int GET_APP_INFO_QUERY_CSSP_BUSY = 703;

    public static final int GET_APP_INFO_QUERY_OTHER_ERR = 704;

    public static final int GET_APP_INFO_INVALID_SIDSIGN = 705;

    public static final int GET_APP_INFO_NO_ABILITY = 706;

    public static final int GET_APP_INFO_NO_APP = 707;

    public static final int GET_APP_INFO_PARAMETER_ERR = 708;

    public static final int GET_APP_INFO_PRODUCT_ERROR = 709;

    public static final int GET_APP_INFO_CANCAL_FAIL = 710;

    // Get service info errors

    public static final int SERVICE_IS_INVALID = 810;



}
