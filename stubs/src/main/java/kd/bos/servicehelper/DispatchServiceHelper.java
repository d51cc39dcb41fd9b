// Stand-in of the platform: calls a service registered under its name, by method name and number
// of arguments.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    public static void register(String serviceName, Object service) {
        SERVICES.put(serviceName, service);
    }

    /**
     * The cloudId and appId arguments are ignored here, and any service registered under the name
     * answers. The platform uses them to find the service of that cloud and app.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        Object service = SERVICES.get(serviceName);
        if (service == null) {
            throw new KDBizException("no service " + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new KDBizException(String.valueOf(cause));
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e.getMessage());
                }
            }
        }
        throw new KDBizException("no method " + serviceName + "." + methodName + " with " + params.length + " arguments");
    }
}
