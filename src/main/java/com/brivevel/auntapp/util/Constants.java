/*
 * Holds the app's server endpoint URLs, each made by appending a path segment to one base URL,
 * plus two map-app package names and the integer constant one.
 */
package com.brivevel.auntapp.util;

public class Constants {
    public static final int one = 1;
    public static final String mapbai="com.baidu.BaiduMap";
    public static final String mapgao="com.autonavi.minimap";
    /**
     * When the property is unset the built-in address is used; it must stay declared above the
     * endpoint fields, since static fields initialise top-down and a later declaration would leave
     * them prefixed with "null".
     */
    public static final String URL_BASE=System.getProperty("auntapp.url_base", "https://service.example/api/aunt/");
    /**
     * URL_BASE is read once, when this class loads: the system property auntapp.url_base points
     * every endpoint at another server.
     */
    public static final String reg_cash=URL_BASE+"reg_cash";
    /**
     * Endpoint names are sent verbatim as the final path segment.
     */
    public static final String update_password=URL_BASE+"update_password";
    public static final String money=URL_BASE+"money";
    public static final String cash_log=URL_BASE+"cash_log";
    public static final String list_waits=URL_BASE+"list_waits";
    public static final String list_wait2=URL_BASE+"list_wait2";
    public static final String list_tc=URL_BASE+"list_tc";
    public static final String list_complete=URL_BASE+"list_complete";
    public static final String list_news=URL_BASE+"list_news";
    public static final String qiang=URL_BASE+"qiang";
    public static final String end=URL_BASE+"end";
    public static final String login=URL_BASE+"login";
    public static final String index=URL_BASE+"index";
    public static final String list_wait=URL_BASE+"list_wait";
    public static final String detail=URL_BASE+"detail";
}
