/*
 * Stand-in for the broadcaster library's ILiveVideoBroadcaster (camera + encoder + RTMP
 * publisher; the library is not served anywhere reachable).
 */
package io.antmedia.android.broadcaster;

public interface ILiveVideoBroadcaster {
}
