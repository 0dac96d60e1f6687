// Plain stand-in for the log-upload query listener of the Lelink screen-casting SDK, a casting
// service that can't be had here. Only used as a type by the app's copy of LogHelper.
package com.hpplay.sdk.source.api;

public interface IUploadLogQueryListener {
}
