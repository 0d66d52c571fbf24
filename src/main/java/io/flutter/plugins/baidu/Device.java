/*
 * Read-only record: its fields are filled by deserialization and exposed only through getters.
 */
package io.flutter.plugins.baidu;

/**
 * A row of userProduct/list, filled by Gson (field names are the JSON keys).
 */
public class Device {
    private String code;
    private String cloudId;
    private String supplierCode;
    // 1 = lent to another user, 2 = lent to this user
    private int authType;
    private String userId;
    private String icon;
    private String name;
    private String id;
    // 0 = view only
    private int isAuthorizedOperate;

    public String getCode() {
        return code;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public int getAuthType() {
        return authType;
    }

    public String getUserId() {
        return userId;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int getIsAuthorizedOperate() {
        return isAuthorizedOperate;
    }
}
