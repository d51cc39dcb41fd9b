// Stand-in of the platform's chat service: queues a chat action naming the users.
package kd.bos.sec.user.utils;

import java.util.List;

import kd.bos.form.AbstractFormView;

public class UserOperationUtils {

    public static void chatYZJ(AbstractFormView view, List<Long> userIds) {
        view.queueAction("chatYZJ", "userIds", userIds);
    }
}
