package kd.bos.ext.data.idi.sdk;

import java.util.Map;

/**
 * Contract for decision plugins; the engine passes in data and context, and the plugin returns its
 * result as a string.
 */
public interface IExtDecisionPlugin {

    /**
     * 引擎调用决策插件的方法
     * @param triggerId 触发源ID
     * @param data 引擎传入的待执行数据对象
     * @param insId 决策实例ID
     * @param globalContext context信息
     * @return 插件执行结果
     */
    String execute(String triggerId, Object data, String insId, Map<String, String> globalContext);

}
