// Plain stand-in of the insight server (the "data"/"idi" services IDISchemaParallelService,
// IDISchemaResultQueryService and IDISchemaService). The decision engine is not rebuilt: the results
// of each scheme come from "schemes" in the data and are handed out per page, as the server does.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

public class InsightServer {

    /** Per page: the items of the schemes last run, by "area_decision". */
    private final Map<String, JSONObject> pageItems = new HashMap<>();

    /** Per page: the last result returned. */
    private final Map<String, String> pageResults = new HashMap<>();

    public String executeSchema(DynamicObject bill, String pageId) {
        return executeSchemaByList(bill, Collections.emptyList(), pageId);
    }

    public String executeSchema(DynamicObject bill, String schemeNumber, String pageId) {
        return executeSchemaByList(bill, Collections.singletonList(schemeNumber), pageId);
    }

    /**
     * Runs the schemes of the bill's entity, only the given numbers when there are any.
     */
    public String executeSchemaByList(DynamicObject bill, List<String> schemeNumbers, String pageId) {
        Map<String, JSONObject> schemes = schemes(bill, schemeNumbers);
        JSONObject result = new JSONObject(true);
        if (schemes.isEmpty()) {
            result.put("status", "fail");
            result.put("message", "no scheme for " + bill.getDataEntityType().getName());
            return result.toJSONString();
        }
        JSONObject items = new JSONObject(true);
        List<Object> summaries = new ArrayList<>();
        for (Map.Entry<String, JSONObject> scheme : schemes.entrySet()) {
            JSONObject schemeItems = scheme.getValue().getJSONObject("items");
            JSONObject summary = new JSONObject(true);
            summary.put("number", scheme.getKey());
            summary.put("content", scheme.getValue().getString("content"));
            summary.put("items", schemeItems == null ? Collections.emptySet() : schemeItems.keySet());
            summaries.add(summary);
            if (schemeItems != null) {
                items.putAll(schemeItems);
            }
        }
        result.put("status", "success");
        result.put("schemes", summaries);
        pageItems.put(pageId, items);
        String text = result.toJSONString();
        pageResults.put(pageId, text);
        return text;
    }

    public String querySchemaResult(DynamicObject bill, String pageId) {
        return pageResults.get(pageId);
    }

    /**
     * {matchType: highlight JSON} of the item "area_decision" run for the page; empty when none.
     */
    public Map<String, String> querySchemaResultByPkAndPageId(String pageId, String areaPk, String decisionPk) {
        Map<String, String> result = new LinkedHashMap<>();
        JSONObject items = pageItems.get(pageId);
        JSONObject item = items == null ? null : items.getJSONObject(areaPk + "_" + decisionPk);
        if (item != null) {
            for (String matchType : item.keySet()) {
                result.put(matchType, JSON.toJSONString(item.get(matchType)));
            }
        }
        return result;
    }

    /**
     * The contents of the named schemes; throws when no number names a scheme of the bill's entity.
     */
    public String getSchemaSummary(DynamicObject bill, List<String> schemeNumbers) {
        Map<String, JSONObject> schemes = schemeNumbers.isEmpty() ? Collections.emptyMap() : schemes(bill, schemeNumbers);
        if (schemes.isEmpty()) {
            throw new KDBizException("no scheme " + schemeNumbers + " for " + bill.getDataEntityType().getName());
        }
        List<String> contents = new ArrayList<>();
        for (JSONObject scheme : schemes.values()) {
            contents.add(scheme.getString("content"));
        }
        JSONObject result = new JSONObject(true);
        result.put("status", "success");
        result.put("content", String.join("\n", contents));
        return result.toJSONString();
    }

    private static Map<String, JSONObject> schemes(DynamicObject bill, List<String> schemeNumbers) {
        Map<String, JSONObject> schemes = new LinkedHashMap<>();
        JSONObject all = Data.section("schemes");
        for (String number : all.keySet()) {
            JSONObject scheme = all.getJSONObject(number);
            if (bill.getDataEntityType().getName().equals(scheme.getString("entity"))
                    && (schemeNumbers.isEmpty() || schemeNumbers.contains(number))) {
                schemes.put(number, scheme);
            }
        }
        return schemes;
    }
}
