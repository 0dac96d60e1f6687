// Plain stand-in for the user profile of the Qiyu customer-service chat SDK, a chat service that
// can't be had here: the id and the JSON field list the app hands to the chat.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String data;
}
