/*
 * Nests the answer in static classes: the line, the node config, and the account, which holds the
 * user and the node login. All fields are read-only from outside. serveAccountDTO, userDTO and
 * deadline start with non-null defaults, and every other field starts null.
 */
package com.weldeno.flygonetwork.bean.responseBean;

// data of serve-account-region: the user's plan, node account, node config and current line.
// An empty one (UserModel's answer while nothing is cached) reads as a user without a plan.
public class VpnConnMessage {
    /**
     * Null until filled, unlike serveAccountDTO, so callers must check it before reading the
     * line's id or country.
     */
    private GetAllLine regionConfigDTO;
    private ServeConfigDTOBean serveConfigDTO;
    /**
     * Created up front, so on an empty VpnConnMessage the chain
     * getServeAccountDTO().getUserDTO().getDeadline() returns a String instead of throwing
     * NullPointerException.
     */
    private ServeAccountDTOBean serveAccountDTO = new ServeAccountDTOBean();

    public GetAllLine getRegionConfigDTO() {
        return regionConfigDTO;
    }

    public ServeConfigDTOBean getServeConfigDTO() {
        return serveConfigDTO;
    }

    public ServeAccountDTOBean getServeAccountDTO() {
        return serveAccountDTO;
    }

    /**
     * Its six fields line up with the Profile fields method, obfs, obfs_param, protocol,
     * protocol_param and url_group, written in camel case here.
     */
    public static class ServeConfigDTOBean {
        private String method;
        private String obfs;
        private String obfsParam;
        private String protocol;
        private String protocolParam;
        private String urlGroup;

        public String getMethod() {
            return method;
        }

        public String getObfs() {
            return obfs;
        }

        public String getObfsParam() {
            return obfsParam;
        }

        public String getProtocol() {
            return protocol;
        }

        public String getProtocolParam() {
            return protocolParam;
        }

        public String getUrlGroup() {
            return urlGroup;
        }
    }

    public static class ServeAccountDTOBean {
        private String nodeIp;
        private String outerNodeIp;
        private UserDTOBean userDTO = new UserDTOBean();
        /**
         * Null on an empty object, so the node account and its password are absent until the
         * answer fills them in.
         */
        private NodeAccountDTOBean nodeAccountDTO;

        public String getNodeIp() {
            return nodeIp;
        }

        public String getOuterNodeIp() {
            return outerNodeIp;
        }

        public UserDTOBean getUserDTO() {
            return userDTO;
        }

        public NodeAccountDTOBean getNodeAccountDTO() {
            return nodeAccountDTO;
        }
    }

    public static class UserDTOBean {
        private String id;
        private String serviceFlag;
        private String nodeSize;
        /**
         * Has a non-null default like userDTO, unlike id, serviceFlag and nodeSize, which start
         * null.
         */
        private String deadline = "";

        public String getId() {
            return id;
        }

        public String getServiceFlag() {
            return serviceFlag;
        }

        public String getNodeSize() {
            return nodeSize;
        }

        public String getDeadline() {
            return deadline;
        }
    }

    public static class NodeAccountDTOBean {
        private String account;
        private String password;

        public String getAccount() {
            return account;
        }

        public String getPassword() {
            return password;
        }
    }
}
