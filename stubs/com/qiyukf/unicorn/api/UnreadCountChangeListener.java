// Plain stand-in for the unread-count listener of the Qiyu customer-service chat SDK, a chat
// service that can't be had here.
package com.qiyukf.unicorn.api;

public interface UnreadCountChangeListener {
    void onUnreadCountChange(int count);
}
