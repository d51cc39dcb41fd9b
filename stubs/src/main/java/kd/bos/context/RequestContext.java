// Stand-in of the platform: the request context: the user of the host's data.
package kd.bos.context;

import standin.Data;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Data.user().getLongValue("id");
    }

    public String getUserId() {
        return String.valueOf(getCurrUserId());
    }

    public String getUserName() {
        return Data.user().getString("name");
    }
}
