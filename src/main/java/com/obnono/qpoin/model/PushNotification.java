package com.obnono.qpoin.model;

import com.obnono.qpoin.constant.SourceType;

/**
 * What Qpoin.showNotification shows. Without a source type the notification opens MainActivity;
 * LOCAL uses the beacon's id and SERVER the notification's own id.
 */
public class PushNotification {
    private String id;
    private String title;
    private String message;
    private String actionText;
    private SourceType sourceType;
    private Beacon beacon;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getActionText() {
        return actionText;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public Beacon getBeacon() {
        return beacon;
    }
}
