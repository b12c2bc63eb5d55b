/*
 * Serializable holder for a page of notifications, made of a list of Notification records and a
 * list of unread notification ids, read and replaced through getters and setters.
 */
package com.fennera.tsu.webservice.response_class;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class NotificationResponse implements Serializable {

    /**
     * Both lists start empty, so a fresh instance returns empty lists rather than null. The
     * getters hand out these same list objects, so a caller's changes show up here, and the
     * setters store the caller's list without copying it.
     */
    private List<Notification> data = new ArrayList<>();
    private List<Integer> unread_notification_ids = new ArrayList<>();

    /**
     *
     * @return
     *     The data
     */
    public List<Notification> getData() {
        return data;
    }

    /**
     *
     * @param data
     *     The data
     */
    public void setData(List<Notification> data) {
        this.data = data;
    }

    /**
     *
     * @return
     *     The unread_notification_ids
     */
    public List<Integer> getUnread_notification_ids() {
        return unread_notification_ids;
    }

    /**
     *
     * @param unread_notification_ids
     *     The unread_notification_ids
     */
    public void setUnread_notification_ids(List<Integer> unread_notification_ids) {
        this.unread_notification_ids = unread_notification_ids;
    }

}
