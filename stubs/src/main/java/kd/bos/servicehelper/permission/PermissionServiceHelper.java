// Stand-in of the platform: permissions of the host's user: the admin flag and the orgs held.
package kd.bos.servicehelper.permission;

import standin.Data;

public class PermissionServiceHelper {

    public static boolean isAdminUser(long userId) {
        return Data.user().getBooleanValue("admin");
    }

    public static boolean isSuperUser(long userId) {
        return isAdminUser(userId);
    }

    /**
     * 1 when the user holds the org, else 0.
     */
    public static int checkPermission(long userId, long orgId, String appId, String entityNumber, String permItemId) {
        for (Object org : Data.user().getJSONArray("orgs")) {
            if (String.valueOf(org).equals(String.valueOf(orgId))) {
                return 1;
            }
        }
        return 0;
    }
}
