// Plain stand-in for the chat-page look settings of the Qiyu customer-service chat SDK, a chat
// service that can't be had here.
package com.qiyukf.unicorn.api;

public class UICustomization {
    public boolean titleCenter;
    public String rightAvatar;
    public boolean hideKeyboardOnEnterConsult;
}
