/*
 * Holds app-wide constants: keys, app ids, secrets and account types for the third-party SDKs, IM,
 * sharing and social-login integrations the app uses, plus a wallet channel string.
 */
package com.norvonix.yahei;

/**
 * Every member is a public static final compile-time constant, so the compiler copies its value
 * into each class that reads it; after changing one, recompile all of those readers.
 */
public class InterfaceConstants {

    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    public static final int TENCENT_IM_APPID = 0;
    public static final String TENCENT_IM_ACCOUNTTYPE = "YOUR_TENCENT_IM_ACCOUNTTYPE";


    public static final String BSHARE_UUID = "YOUR_BSHARE_UUID";

    public static final String JIATHIS_UUID = "YOUR_JIATHIS_UUID";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
    public static final String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";

    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    public static final String TENCENT_APP_KEY = "YOUR_TENCENT_APP_KEY";

    public static final String BAIDUWALLETCHANNELNUMBER = "outyahei";

}
