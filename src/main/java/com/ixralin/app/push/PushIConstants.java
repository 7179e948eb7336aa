/*
 * Process-wide mutable settings for the push service: icon, title, server host and port, plus the
 * app id, company id and key used to build the registration that ServerPushService.resetClient
 * sends. PushApplication.setPushAppParameter overwrites them at runtime.
 */
package com.ixralin.app.push;

/**
 *         <p>
 *         设置推送服务器的地址等，不同的项目不同。
 *         </p>
 */
public class PushIConstants {
    public static int     PushIcon       = 0; // 应用程序图标,0 表示应用程序的图标
    public static String  PushAppTitle   = "示例推送消息";                            // 应用程序名称
    public static String  PushAddress    = "push.example";                // 推送服务地址
    public static int     PushPort       = 13121;                             // 推送服务端口
    public static String  PushAppId      = "1";                               // 应用程序的AppId
    public static String  PushCorpId     = "1";                               // 用户的CompanyID
    public static String  PushKey        = "YOUR_PUSH_KEY";                     // 用于计算 用户权限的密钥
 
}
