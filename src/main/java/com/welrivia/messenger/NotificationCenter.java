/*
 * Keeps a list of observers per event id in a SparseArray and calls each observer with the posted
 * id and arguments. Event ids are numbered from 1 in declaration order by the static totalEvents
 * counter, so didReceivedNewMessages is 1 and stickersDidLoaded is 7. A new event appended at the
 * end takes the next number. The single instance is created lazily with double-checked locking.
 */
package com.welrivia.messenger;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Tells the screens what changed. Observers are called on the thread that posts, the UI thread.
 */
public class NotificationCenter {

    /**
     * Must be declared above the constants, because their initializers read and increment it in
     * text order.
     */
    private static int totalEvents = 1;

    public static final int didReceivedNewMessages = totalEvents++;
    public static final int messagesDeleted = totalEvents++;
    public static final int chatInfoDidLoaded = totalEvents++;
    public static final int updateInterfaces = totalEvents++;
    public static final int blockedUsersDidLoaded = totalEvents++;
    public static final int featuredStickersDidLoaded = totalEvents++;
    public static final int stickersDidLoaded = totalEvents++;

    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();

    private static volatile NotificationCenter Instance = null;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    public static NotificationCenter getInstance() {
        if (Instance == null) {
            synchronized (NotificationCenter.class) {
                if (Instance == null) {
                    Instance = new NotificationCenter();
                }
            }
        }
        return Instance;
    }

    public void postNotificationName(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects == null) {
            return;
        }
        // Iterates over a copy so an observer can add or remove observers while it is being
        // called. The contains check skips any observer that an earlier one removed during this
        // same post.
        for (NotificationCenterDelegate delegate : new ArrayList<>(objects)) {
            if (objects.contains(delegate)) {
                delegate.didReceivedNotification(id, args);
            }
        }
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects == null) {
            // A list is created on the first registration for an id and is kept even after
            // removeObserver empties it.
            observers.put(id, objects = new ArrayList<>());
        }
        // Registering the same observer twice for one id is ignored, so each post calls an
        // observer at most once.
        if (!objects.contains(observer)) {
            objects.add(observer);
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects != null) {
            objects.remove(observer);
        }
    }
}
