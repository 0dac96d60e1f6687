// Plain stand-in for the consultation source of the Qiyu customer-service chat SDK, a chat service
// that can't be had here: where a chat was opened from.
package com.qiyukf.unicorn.api;

public class ConsultSource {
    public final String uri;
    public final String title;
    public final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
