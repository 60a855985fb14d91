/*
 * Holds a notice's type, messageContent and description, all read-only Strings, with no logic.
 */
package com.weldeno.flygonetwork.bean.responseBean;

// One notice of notices/*
public class Rolling {
    private String type;
    private String messageContent;
    private String description;

    public String getType() {
        return type;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getDescription() {
        return description;
    }
}
