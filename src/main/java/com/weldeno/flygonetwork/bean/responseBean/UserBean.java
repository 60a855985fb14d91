/*
 * id and token are read-only, while serviceFlag and nodeSize have setters. So the kept user can
 * have those two updated on the same object, and id and token stay as first read.
 */
package com.weldeno.flygonetwork.bean.responseBean;

// The logged-in user (data of user/login), kept by UserModel
public class UserBean {
    private String id;
    private String token;
    private String serviceFlag;
    private String nodeSize;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getServiceFlag() {
        return serviceFlag;
    }

    public void setServiceFlag(String serviceFlag) {
        this.serviceFlag = serviceFlag;
    }

    public String getNodeSize() {
        return nodeSize;
    }

    public void setNodeSize(String nodeSize) {
        this.nodeSize = nodeSize;
    }
}
