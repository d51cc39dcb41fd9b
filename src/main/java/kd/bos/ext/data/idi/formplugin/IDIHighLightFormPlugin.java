/*
 * Highlights a result on a bill page in response to client custom events. A highlight value of the
 * form area_decision_rule selects the result; its JSON highlight data and match type come from a
 * remote query service or from the page cache. The data is parsed with fastjson into a keyword,
 * attachment, invoice or link-up model, and the matching entry builds commands on the bill view,
 * which sendAction forwards to the client through this plugin's own view. The page cache keeps
 * four entries under one prefix: the active value, its JSON, its match type and the current
 * cursor. These entries tie the trigger, cursor-switch and cancel paths together, so a cursor
 * switch only moves within a value that was triggered before.
 */
package kd.bos.ext.data.idi.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.data.idi.model.AttachmentHighLight;
import kd.bos.ext.data.idi.model.HighLightCursor;
import kd.bos.ext.data.idi.model.InvoiceHighLight;
import kd.bos.ext.data.idi.model.KeyWordHighLight;
import kd.bos.ext.data.idi.model.LinkUpBillHighLight;
import kd.bos.ext.data.idi.model.RowBaseHighLight;
import kd.bos.form.AbstractFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * 高亮组件
 */
public class IDIHighLightFormPlugin extends AbstractFormPlugin {
    
    private static final Log logger = LogFactory.getLog(IDIHighLightFormPlugin.class);
    
    
    /**
     * Key in the linked-bill event argument map that holds the highlight value, in the same
     * underscore-separated form as the other events carry.
     */
    private static final String HOVERCONTENT_HIGHLIGHTKEY = "highLightKey";
    
    /**
     * Match types: each one is compared with the key of the single entry returned by the query
     * service and decides which highlight model the JSON is parsed into.
     */
    private static final String MATCHTYPE_LINKUP = "linkup_bill";
    
    private static final String MATCHTYPE_KEYWORD = "keyword";
    
    private static final String MATCHTYPE_INVOICE = "invoice";
    
    private static final String MATCHTYPE_ATTACHMENT = "attachment";
    
    /**
     * Used twice: it is read from the linked-bill argument map, and it tags the target page in the
     * payload that sendAction builds.
     */
    private static final String KEY_BILLPAGEID = "pageId";
    
    /**
     * Custom event names handled by highLightCustomEvent. The first three are matched ignoring
     * case; cancel and linked-bill visibility are matched case-sensitively.
     */
    private static final String KEY_HIGHLIGHTDECISION = "highLightDecision";
    
    private static final String KEY_RIGHTSWITCH = "rightSwitch";
   
    private static final String KEY_LEFTSWITCH = "leftSwitch";
    
    private static final String KEY_CANELHIGHLIGHT = "canelHighLight";
    
    /**
     * Protected, unlike the other event names, so subclasses can refer to the linked-bill event
     * name.
     */
    protected static final String KEY_LINKBILLHEIGHTVISIBLE = "linkBillHeightVisible";
    
    /**
     * Routes a custom event by its name. Left and right switching share one path and differ only
     * in the cursor step functions they pass (previous or next). One RowBaseHighLight reference
     * serves both the invoice and the link-up models. An unrecognised event name does nothing.
     */
    public void highLightCustomEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        
        if(KEY_HIGHLIGHTDECISION.equalsIgnoreCase(eventName)) {
            String highLightVal = e.getEventArgs();
            highLightDecisionResult(highLightVal);
        } else if(KEY_RIGHTSWITCH.equalsIgnoreCase(eventName)) {
            String highLightVal = e.getEventArgs();
            switchHighLightCursor(highLightVal,
                    KeyWordHighLight::nextCursor, 
                    AttachmentHighLight::nextCursor, 
                    RowBaseHighLight::nextCursor,
                    RowBaseHighLight::nextCursor
            );
        } else if(KEY_LEFTSWITCH.equalsIgnoreCase(eventName)) {
            String highLightVal = e.getEventArgs();
            switchHighLightCursor(highLightVal,
                    KeyWordHighLight::previousCursor, 
                    AttachmentHighLight::previousCursor, 
                    RowBaseHighLight::previousCursor,
                    RowBaseHighLight::previousCursor
            );
        } else if(KEY_CANELHIGHLIGHT.equals(eventName)) {
            cancelHighLight();
        } else if(KEY_LINKBILLHEIGHTVISIBLE.equals(eventName)) {
            String linkHighLightParamStr = e.getEventArgs();
            linkBillHighLight(linkHighLightParamStr);
        }
        
    }

    /**
     * Highlights a bill opened by following a link, rather than the current bill. It reuses the
     * cached JSON when the value matches the active one; otherwise it queries the service with
     * this plugin's own page id. Nothing here reads or writes the cursor cache.
     */
    private void linkBillHighLight(String linkHighLightParamStr) {
        if(StringUtils.isEmpty(linkHighLightParamStr)) {
            return;
        }
        // All four entries (pageId, highLightKey, billType, billId) must be present and non-empty,
        // or the method returns silently.
        Map<String, String> argMap = cast(linkHighLightParamStr, Map.class);
        String linkBillPageId = argMap.get(KEY_BILLPAGEID);
        String highLightVal = argMap.get(HOVERCONTENT_HIGHLIGHTKEY);
        String linkBillEntityType = argMap.get("billType");
        String linkBillId = argMap.get("billId");
        
        if(StringUtils.isEmpty(linkBillPageId)
                || StringUtils.isEmpty(highLightVal)
                || StringUtils.isEmpty(linkBillEntityType)
                || StringUtils.isEmpty(linkBillId)) {
            return;
        }
        // Needs at least two segments for area and decision. The third segment is parsed as an int
        // only when the match type is link-up. For example, "a1_d2_3" gives area a1, decision d2
        // and rule index 3.
        String[] flags = highLightVal.split("_");
        String areaPk = flags[0];
        String decisionPk = flags[1];
        // The result is looked up by the page that issued the event, not by the linked bill's
        // page, because the highlight data belongs to the source bill's check.
        String sourceBillPageId = getBillPageId();
        String highLight;
        String matchType;
        // Reusing the cache avoids a service call when the user follows a link from the result
        // that is already highlighted. The cache is only valid for the exact value, rule segment
        // included.
        if(highLightVal.equals(getCacheHighLightKey())) {
            highLight = getCacheHighLight();
            matchType = getCacheHighLightMatchType();
        } else {
            // 调用服务查询高亮
            Map<String, String> resultMap = (Map<String, String>) DispatchServiceHelper.invokeBizService(
                    "data",
                    "idi",
                    "IDISchemaResultQueryService",
                    "querySchemaResultByPkAndPageId", 
                    new Object[] {sourceBillPageId, areaPk, decisionPk}
            );
            if(resultMap == null || resultMap.isEmpty()) {
                return;
            }
            // Only the first entry the map's iterator yields is used: its key is the match type
            // and its value is the highlight JSON.
            Map.Entry<String, String> messageEntry = resultMap.entrySet().iterator().next();
            matchType = messageEntry.getKey();
            highLight = messageEntry.getValue();
            logger.info(ResManager.loadKDString("当前跳转的目标单所在的检查项结果未触发高亮，不会对目标单进行高亮", "IDIHighLightFormPlugin_0", "bos-ext-data"));
        }
        
        // The linked bill's view is fetched without its plugins. The commands built on it are then
        // forwarded by sendAction.
        AbstractFormView linkBillView = (AbstractFormView)getView().getViewNoPlugin(linkBillPageId);
        
        // Only link-up results can highlight a linked bill. Any other match type returns here
        // without effect.
        if(MATCHTYPE_LINKUP.equals(matchType)) {
            List<LinkUpBillHighLight> highLightList = jsonCastToList(highLight, LinkUpBillHighLight.class);
            int ruleIndex = Integer.parseInt(flags[2]);
            // Picks the non-source entry whose bill type, bill id and rule index all match the
            // linked bill. Source entries are the ones applied to the current bill by the other
            // paths.
            Optional<LinkUpBillHighLight> linkupHighLightOptional =  
                    highLightList.stream()
                        .filter(lubr -> !lubr.isSource() 
                                && lubr.getBillType().equals(linkBillEntityType)
                                && lubr.getBillId().equals(linkBillId)
                                && lubr.getRuleIndex() == ruleIndex
                        ) 
                        .findFirst();
            if(linkupHighLightOptional.isPresent()) {
                LinkUpBillHighLight linkUpBillHighLight = linkupHighLightOptional.get();
                // A null cursor is passed, so the linked bill is highlighted without positioning
                // on any cursor.
                linkUpBillHighLight.createHighLightCommand(linkBillView, null);
                
                sendAction(linkBillView, linkBillPageId);
            }
        } 
    }

    /**
     * Undoes the active highlight on the current bill. It requires both a cached value and cached
     * JSON; if either is empty, nothing is sent and the cache is left as is.
     */
    private void cancelHighLight() {
        String oldHighLightVal = getCacheHighLightKey();
        if(StringUtils.isEmpty(oldHighLightVal)) {
            return;
        }
        String highLight = getCacheHighLight();
        if(StringUtils.isEmpty(highLight)) {
            return;
        }
        String matchType = getCacheHighLightMatchType();
        String billPageId = getBillPageId();
        // The rule segment, flags[2], is read only for link-up, attachment and invoice. A keyword
        // value such as "a_d" with no third segment is therefore valid here.
        String[] flags = oldHighLightVal.split("_");
        AbstractFormView billView = (AbstractFormView)getView().getViewNoPlugin(billPageId);
        
        switch (matchType) {
            case MATCHTYPE_LINKUP:
                cancelLinkupHighLight(highLight, flags[2], billView, billPageId);
                break;
            case MATCHTYPE_KEYWORD:
                cancelKeyWordHighLight(highLight, billView, billPageId);
                break;
            case MATCHTYPE_ATTACHMENT:
                cancelAttachmentHighLight(highLight, flags[2], billView, billPageId);
                break;
            case MATCHTYPE_INVOICE:
                cancelInvoiceHighLight(highLight, flags[2], billView, billPageId);
                break;
            default:
                logger.info("cancelHighLight unknown matchType : " + matchType);
            break;
        }
        //移除缓存
        deleteCacheHighLightKey();
        deleteCacheHighLightCursor();
    }
    
    /**
     * Invoice entries are matched by their rule number as a string, not by a parsed index. The
     * first match builds cancel commands on the bill view.
     */
    private void cancelInvoiceHighLight(String highLight, String ruleNo, AbstractFormView billView,
            String billPageId) {
        List<InvoiceHighLight> highLightList = jsonCastToList(highLight, InvoiceHighLight.class);
        Optional<InvoiceHighLight> invoiceHighLightOptional = 
                highLightList.stream()
                    .filter(ih -> ih.getRuleNo().equals(ruleNo))
                    .findFirst();
        if(invoiceHighLightOptional.isPresent()) {
            InvoiceHighLight invoiceBillHighLight = invoiceHighLightOptional.get();
            invoiceBillHighLight.createCommandToCancel(billView);
            
            sendAction(billView, billPageId);
        }
    }

    /**
     * Attachment entries are matched by the integer rule index. A non-numeric third segment throws
     * NumberFormatException from parseInt.
     */
    private void cancelAttachmentHighLight(String highLight, String ruleIndexStr, AbstractFormView billView,
            String billPageId) {
        List<AttachmentHighLight> highLightList = jsonCastToList(highLight, AttachmentHighLight.class);
        int ruleIndex = Integer.parseInt(ruleIndexStr);
        Optional<AttachmentHighLight> attachmentHighLightOptional = 
                highLightList.stream()
                    .filter(ahl -> ahl.getRuleIndex() == ruleIndex)
                    .findFirst();
        if(attachmentHighLightOptional.isPresent()) {
            AttachmentHighLight attachmentBillHighLight = attachmentHighLightOptional.get();
            attachmentBillHighLight.createCommandToCancel(billView);
            
            sendAction(billView, billPageId);
        }
    }

    /**
     * The keyword JSON is treated as a single entry: only the first list element is used, with no
     * rule filtering.
     */
    private void cancelKeyWordHighLight(String highLight, AbstractFormView billView, String billPageId) {
        List<KeyWordHighLight> highLightList = jsonCastToList(highLight, KeyWordHighLight.class);
        if(CollectionUtils.isNotEmpty(highLightList)) {
            KeyWordHighLight keyWordBillHighLight = highLightList.get(0);
            keyWordBillHighLight.createCommandToCancel(billView);
            sendAction(billView, billPageId);
        }
    }

    /**
     * Cancels on the current bill, so only source link-up entries with the same rule index
     * qualify.
     */
    private void cancelLinkupHighLight(String highLight, String ruleIndexStr, AbstractFormView billView,
            String billPageId) {
        List<LinkUpBillHighLight> highLightList = jsonCastToList(highLight, LinkUpBillHighLight.class);
        int ruleIndex = Integer.parseInt(ruleIndexStr);
        Optional<LinkUpBillHighLight> linkupHighLightOptional = 
                highLightList.stream()
                    .filter(lubr -> lubr.isSource() && lubr.getRuleIndex() == ruleIndex)
                    .findFirst();
        if(linkupHighLightOptional.isPresent()) {
            LinkUpBillHighLight linkUpBillHighLight = linkupHighLightOptional.get();
            linkUpBillHighLight.createCommandToCancel(billView);
            
            sendAction(billView, billPageId);
        }
    }

    /**
     * Moves the highlight cursor one step within the active result, using the step functions
     * chosen by the event. The steps are: check that the value is the cached one, load the cached
     * JSON, match type and cursor, then delegate by match type.
     */
    private void switchHighLightCursor(String highLightVal,
            BiFunction<KeyWordHighLight, HighLightCursor, HighLightCursor> keywordNewCursorFunction,
            BiFunction<AttachmentHighLight, HighLightCursor, HighLightCursor> attachmentNewCursorFunction,
            BiFunction<InvoiceHighLight, HighLightCursor, HighLightCursor> invoiceNewCursorFunction,
            BiFunction<LinkUpBillHighLight, HighLightCursor, HighLightCursor> linkupNewCursorFunction) {
        if(StringUtils.isEmpty(highLightVal)) {
            logger.info(ResManager.loadKDString("光标切换无高亮索引信息", "IDIHighLightFormPlugin_1", "bos-ext-data"));
            return;
        }
        String oldHighLightVal = getCacheHighLightKey();
        // A value that is not the active one, including any value after cancelHighLight removed
        // the key, cannot be stepped. It is highlighted from scratch instead, starting at its
        // first cursor.
        if(!highLightVal.equals(oldHighLightVal)) {
            // 走决策结果重新高亮
            highLightDecisionResult(highLightVal);
            return;
        }
        String highLight = getCacheHighLight();
        if(StringUtils.isEmpty(highLight)) {
            logger.info(ResManager.loadKDString("当前检查项无高亮整体信息", "IDIHighLightFormPlugin_2", "bos-ext-data"));
            return;
        }
        String matchType = getCacheHighLightMatchType();
        String cursorStr = getCacheHighLightCursor();
        // Restores the cursor saved by the last trigger or switch. The handlers below treat a null
        // cursor as nothing to move.
        HighLightCursor cursor = cast(cursorStr, HighLightCursor.class);
        String billPageId = getBillPageId();
        String[] flags = highLightVal.split("_");
        AbstractFormView billView = (AbstractFormView)getView().getViewNoPlugin(billPageId);
        switch (matchType) {
            case MATCHTYPE_LINKUP:
                switchLinkupHighLightCursor(highLight, flags[2], cursor, billView, billPageId, linkupNewCursorFunction);
                break;
            case MATCHTYPE_KEYWORD:
                switchKeyWordHighLightCursor(highLight, billView, billPageId, cursor, keywordNewCursorFunction);
                break;
            case MATCHTYPE_ATTACHMENT:
                switchAttachmentHighLightCursor(highLight, flags[2], billView, billPageId, cursor, attachmentNewCursorFunction);
                break;
            case MATCHTYPE_INVOICE:
                switchInvoiceHighLightCursor(highLight, flags[2], billView, billPageId, cursor, invoiceNewCursorFunction);
                break;
            default:
                logger.info("switchHighLightCursor unknown matchType : " + matchType);
                break;
        }
    }
    
    /**
     * Each switch handler follows the same order. It computes the new cursor from the model and
     * the old cursor, caches it (or null), rolls back the old cursor's styling, and then
     * highlights at the new cursor. This queues the undo ahead of the new highlight in the view's
     * actions.
     */
    private void switchKeyWordHighLightCursor(String highLight,  
            AbstractFormView billView,
            String billPageId,
            HighLightCursor oldCursor,
            BiFunction<KeyWordHighLight, HighLightCursor, HighLightCursor> newCursorFunction) {
        if(oldCursor == null) {
            // 光标为空时不做切换
            return;
        }
        List<KeyWordHighLight> highLightList = jsonCastToList(highLight, KeyWordHighLight.class);
        if(CollectionUtils.isNotEmpty(highLightList)) {
            KeyWordHighLight keyWordBillHighLight = highLightList.get(0);
            HighLightCursor newCursor = newCursorFunction.apply(keyWordBillHighLight, oldCursor);
            // Focus is set to the inverse of isFloat. In this class isFloat returns false, so
            // cursors are focused; a subclass that returns true gets unfocused cursors.
            if(newCursor != null) {
                newCursor.setFocus(!isFloat());
            }
            // A null new cursor is cached as null, and a later switch on it then returns early at
            // the null check.
            setCacheHighLightCursor(newCursor == null ? null : toJsonString(newCursor));

            oldCursor.createHighLightCommandRollback(billView);
            keyWordBillHighLight.createHighLightCommandToNewCursor(billView, newCursor);
            
            sendAction(billView, billPageId);
        }
    }
    
    /**
     * Same steps as the keyword switch, but the entry is chosen by integer rule index from
     * flags[2] and not by list position.
     */
    private void switchAttachmentHighLightCursor(String highLight, String ruleIndexStr,
            AbstractFormView billView,
            String billPageId,
            HighLightCursor oldCursor,
            BiFunction<AttachmentHighLight, HighLightCursor, HighLightCursor> newCursorFunction) {
        if(oldCursor == null) {
            // 光标为空时不做切换
            return;
        }
        List<AttachmentHighLight> highLightList = jsonCastToList(highLight, AttachmentHighLight.class);
        int ruleIndex = Integer.parseInt(ruleIndexStr);
        Optional<AttachmentHighLight> attachmentHighLightOptional = 
                highLightList.stream()
                    .filter(ahl -> ahl.getRuleIndex() == ruleIndex)
                    .findFirst();
        if(attachmentHighLightOptional.isPresent()) {
            AttachmentHighLight attachmentBillHighLight = attachmentHighLightOptional.get();
            HighLightCursor newCursor = newCursorFunction.apply(attachmentBillHighLight, oldCursor);
            if(newCursor != null) {
                newCursor.setFocus(!isFloat());
            }
            setCacheHighLightCursor(newCursor == null ? null : toJsonString(newCursor));

            oldCursor.createHighLightCommandRollback(billView);
            attachmentBillHighLight.createHighLightCommandToNewCursor(billView, newCursor);
            
            sendAction(billView, billPageId);
        }
    }
    
    /**
     * Same steps as the keyword switch, with the entry chosen by rule number string.
     */
    private void switchInvoiceHighLightCursor(String highLight, String ruleNo,
            AbstractFormView billView,
            String billPageId,
            HighLightCursor oldCursor,
            BiFunction<InvoiceHighLight, HighLightCursor, HighLightCursor> newCursorFunction) {
        if(oldCursor == null) {
            // 光标为空时不做切换
            return;
        }
        List<InvoiceHighLight> highLightList = jsonCastToList(highLight, InvoiceHighLight.class);
        Optional<InvoiceHighLight> invoiceHighLightOptional = 
                highLightList.stream()
                    .filter(ih -> ih.getRuleNo().equals(ruleNo))
                    .findFirst();
        if(invoiceHighLightOptional.isPresent()) {
            InvoiceHighLight invoiceBillHighLight = invoiceHighLightOptional.get();
            HighLightCursor newCursor = newCursorFunction.apply(invoiceBillHighLight, oldCursor);
            if(newCursor != null) {
                newCursor.setFocus(!isFloat());
            }
            setCacheHighLightCursor(newCursor == null ? null : toJsonString(newCursor));
            oldCursor.createHighLightCommandRollback(billView);
            invoiceBillHighLight.createHighLightCommandToNewCursor(billView, newCursor);
            
            sendAction(billView, billPageId);
        }
    }

    /**
     * Same steps as the keyword switch, restricted to source link-up entries with the given rule
     * index. The parameter order differs from the sibling handlers: the cursor comes before the
     * view.
     */
    private void switchLinkupHighLightCursor(String highLight, String ruleIndexStr,
            HighLightCursor oldCursor,
            AbstractFormView billView,
            String billPageId,
            BiFunction<LinkUpBillHighLight, HighLightCursor, HighLightCursor> newCursorFunction) {
        if(oldCursor == null) {
            // 光标为空时不做切换
            return;
        }
        List<LinkUpBillHighLight> highLightList = jsonCastToList(highLight, LinkUpBillHighLight.class);
        int ruleIndex = Integer.parseInt(ruleIndexStr);
        Optional<LinkUpBillHighLight> linkupHighLightOptional = 
                highLightList.stream()
                    .filter(lubr -> lubr.isSource() && lubr.getRuleIndex() == ruleIndex)
                    .findFirst();
        if(linkupHighLightOptional.isPresent()) {
            LinkUpBillHighLight linkUpBillHighLight = linkupHighLightOptional.get();
            HighLightCursor newCursor = newCursorFunction.apply(linkUpBillHighLight, oldCursor);
            if(newCursor != null) {
                newCursor.setFocus(!isFloat());
            }
            setCacheHighLightCursor(newCursor == null ? null : toJsonString(newCursor));

            oldCursor.createHighLightCommandRollback(billView);
            linkUpBillHighLight.createHighLightCommandToNewCursor(billView, newCursor);
            
            sendAction(billView, billPageId);
        }
    }
    
    /**
     * The cache accessors below all share the prefix "currentDecisionHighLight". The bare key
     * holds the JSON, and the suffixes _key, _matchType and _cursor hold the active value, its
     * match type and the serialized cursor.
     */
    private String getCacheHighLight() {
        return getPageCache().get("currentDecisionHighLight");
    }
    
    private String getCacheHighLightKey() {
        return getPageCache().get("currentDecisionHighLight"+"_key");
    }
    
    private String getCacheHighLightMatchType() {
        return getPageCache().get("currentDecisionHighLight"+"_matchType");
    }
    
    private String getCacheHighLightCursor() {
        return getPageCache().get("currentDecisionHighLight"+"_cursor");
    }
    
    private void setCacheHighLight(String highLightStr) {
        getPageCache().put("currentDecisionHighLight",highLightStr);
    }
    
    private void setCacheHighLightKey(String key) {
        getPageCache().put("currentDecisionHighLight"+"_key",key);
    }
    
    private void setCacheHighLightMatchType(String matchType) {
        getPageCache().put("currentDecisionHighLight"+"_matchType",matchType);
    }
    
    private void setCacheHighLightCursor(String cursorStr) {
        getPageCache().put("currentDecisionHighLight"+"_cursor",cursorStr);
    }
    
    private void deleteCacheHighLight() {
        getPageCache().remove("currentDecisionHighLight");
    }
    
    private void deleteCacheHighLightKey() {
        getPageCache().remove("currentDecisionHighLight"+"_key");
    }
    
    private void deleteCacheHighLightMatchType() {
        getPageCache().remove("currentDecisionHighLight"+"_matchType");
    }
    
    private void deleteCacheHighLightCursor() {
        getPageCache().remove("currentDecisionHighLight"+"_cursor");
    }

    /**
     * 触发高亮
     */
    private void highLightDecisionResult(String highLightVal) {
        if(StringUtils.isEmpty(highLightVal)) {
            return;
        }
        String oldHighLightVal = getCacheHighLightKey();
        String[] flags = highLightVal.split("_");
        String areaPk = flags[0];
        String decisionPk = flags[1];
        boolean needChange = true;
        // needChange stays true when no value is active, so the first trigger on a page always
        // queries the service.
        if(StringUtils.isNotEmpty(oldHighLightVal)) {
            String[] oldFlags = oldHighLightVal.split("_");
            String oldAreaPk = oldFlags[0];
            String oldDecisionPk = oldFlags[1];
            needChange = !(areaPk.equals(oldAreaPk) && decisionPk.equals(oldDecisionPk));
            //移除缓存
            cancelHighLight();
        }
        // The new value is stored before the lookup so that later switch events recognise it as
        // the active one.
        setCacheHighLightKey(highLightVal);
        String matchType = getCacheHighLightMatchType();
        String highLight = getCacheHighLight();
        String billPageId = getBillPageId();
        
        if(needChange) {
            // 调用服务查询高亮
            Map<String, String> resultMap = (Map<String, String>) DispatchServiceHelper.invokeBizService(
                    "data",
                    "idi",
                    "IDISchemaResultQueryService",
                    "querySchemaResultByPkAndPageId",
                    new Object[] {billPageId, areaPk, decisionPk}
            );
            if(resultMap == null || resultMap.isEmpty()) {
                return;
            }
            Map.Entry<String, String> messageEntry = resultMap.entrySet().iterator().next();
            matchType = messageEntry.getKey();
            highLight = messageEntry.getValue();
            //缓存高亮信息
            setCacheHighLight(highLight);
            setCacheHighLightMatchType(matchType);
        }
        // An empty JSON, whether from the cache or from the service, is logged with page, area and
        // decision, and nothing is drawn.
        if(StringUtils.isEmpty(highLight)) {
            String logStr = ResManager.loadKDString("未定位到高亮信息 pageid:{%1$s}, areaid:%2$s, itemId:%3$s", "IDIHighLightFormPlugin_3", "bos-ext-data");
            String mesg = String.format(
                    logStr,
                    billPageId,
                    areaPk,
                    decisionPk
            );
            logger.info(mesg);
            return;
        }
        AbstractFormView billView = (AbstractFormView)getView().getViewNoPlugin(billPageId);
        
        switch (matchType) {
            case MATCHTYPE_LINKUP:
                processLinkUpHighLight(highLight, flags[2], billView, billPageId);
                break;
            case MATCHTYPE_KEYWORD:
                processKeyWordHighLight(highLight, billView, billPageId);
                break;
            case MATCHTYPE_ATTACHMENT:
                processAttachmentHighLight(highLight, flags[2], billView, billPageId);
                break;
            case MATCHTYPE_INVOICE:
                processInvoiceHighLight(highLight, flags[2], billView, billPageId);
                break;
            default:
                logger.info("switchHighLightCursor unknown matchType : " + matchType);
            break;
        }
    }

    /**
     * Highlights the first keyword entry at its first cursor. It caches that cursor as the
     * starting point for later left and right switches.
     */
    private void processKeyWordHighLight(String highLight, AbstractFormView billView, String billPageId) {
        List<KeyWordHighLight> highLightList = jsonCastToList(highLight, KeyWordHighLight.class);
        if(CollectionUtils.isNotEmpty(highLightList)) {
            KeyWordHighLight keyWordBillHighLight = highLightList.get(0);
            HighLightCursor defaultCursor = keyWordBillHighLight.findFirstCursor();
            if(defaultCursor != null) {
                defaultCursor.setFocus(!isFloat());
            }
            setCacheHighLightCursor(defaultCursor == null ? null : toJsonString(defaultCursor));
            
            keyWordBillHighLight.createHighLightCommand(billView, defaultCursor);
            sendAction(billView, billPageId);
        }
    }
    
    /**
     * Chooses the attachment entry by integer rule index, then highlights and caches it at its
     * first cursor like the keyword path.
     */
    private void processAttachmentHighLight(String highLight, String ruleIndexStr, AbstractFormView billView, String billPageId) {
        List<AttachmentHighLight> highLightList = jsonCastToList(highLight, AttachmentHighLight.class);
        int ruleIndex = Integer.parseInt(ruleIndexStr);
        Optional<AttachmentHighLight> attachmentHighLightOptional = 
                highLightList.stream()
                    .filter(ahl -> ahl.getRuleIndex() == ruleIndex)
                    .findFirst();
        if(attachmentHighLightOptional.isPresent()) {
            AttachmentHighLight attachmentBillHighLight = attachmentHighLightOptional.get();
            HighLightCursor defaultCursor = attachmentBillHighLight.findFirstCursor();
            if(defaultCursor != null) {
                defaultCursor.setFocus(!isFloat());
            }
            setCacheHighLightCursor(defaultCursor == null ? null : toJsonString(defaultCursor));
            
            attachmentBillHighLight.createHighLightCommand(billView, defaultCursor);
            sendAction(billView, billPageId);
        }
    }
    
    /**
     * Chooses the invoice entry by rule number string, then highlights and caches it at its first
     * cursor.
     */
    private void processInvoiceHighLight(String highLight, String ruleNo, AbstractFormView billView, String billPageId) {
        List<InvoiceHighLight> highLightList = jsonCastToList(highLight, InvoiceHighLight.class);
        Optional<InvoiceHighLight> invoiceHighLightOptional = 
                highLightList.stream()
                    .filter(ih -> ih.getRuleNo().equals(ruleNo))
                    .findFirst();
        if(invoiceHighLightOptional.isPresent()) {
            InvoiceHighLight invoiceBillHighLight = invoiceHighLightOptional.get();
            HighLightCursor defaultCursor = invoiceBillHighLight.findFirstCursor();
            if(defaultCursor != null) {
                defaultCursor.setFocus(!isFloat());
            }
            setCacheHighLightCursor(defaultCursor == null ? null : toJsonString(defaultCursor));

            invoiceBillHighLight.createHighLightCommand(billView, defaultCursor);
            sendAction(billView, billPageId);
        }
    }
    
    /**
     * Chooses the source link-up entry for the rule index on the current bill, then highlights and
     * caches it at its first cursor.
     */
    private void processLinkUpHighLight(String highLight, String ruleIndexStr, AbstractFormView billView, String billPageId) {
        List<LinkUpBillHighLight> highLightList = jsonCastToList(highLight, LinkUpBillHighLight.class);
        int ruleIndex = Integer.parseInt(ruleIndexStr);
        Optional<LinkUpBillHighLight> linkupHighLightOptional = 
                highLightList.stream()
                    .filter(lubr -> lubr.isSource() && lubr.getRuleIndex() == ruleIndex)
                    .findFirst();
        if(linkupHighLightOptional.isPresent()) {
            LinkUpBillHighLight linkUpBillHighLight = linkupHighLightOptional.get();
            HighLightCursor defaultCursor = linkUpBillHighLight.findFirstCursor();
            if(defaultCursor != null) {
                defaultCursor.setFocus(!isFloat());
            }
            setCacheHighLightCursor(defaultCursor == null ? null : toJsonString(defaultCursor));

            linkUpBillHighLight.createHighLightCommand(billView, defaultCursor);
            sendAction(billView, billPageId);
        }
    }
    
    /**
     * Forwards the commands collected on the bill view to the client. It adds one
     * "sendDynamicFormAction" action to this plugin's own client proxy, carrying the target page
     * id and the view's accumulated action result. A null view sends nothing, even though commands
     * may already have been attempted.
     */
    private void sendAction(AbstractFormView billView, String billPageId) {
        if(billView == null) {
            return;
        }
        List<Object> acts = billView.getActionResult();
        Map<String, Object> arg = new HashMap<>(3);
        arg.put(KEY_BILLPAGEID, billPageId);
        arg.put("actions", acts);
        ((AbstractFormView) getView()).getClientProxy().addAction("sendDynamicFormAction", arg);
    }
    
    private <T> T cast(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
    
    private <T> List<T> jsonCastToList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
    
    /**
     * Turning off fastjson's circular reference detection writes repeated objects in full instead
     * of as "$ref" paths. This keeps the cached cursor string self-contained when it is parsed
     * back with cast.
     */
    private String toJsonString(Object data) {
        return JSON.toJSONString(data, 
                SerializerFeature.DisableCircularReferenceDetect);
    }
    
    /**
     * 获取当前插件的所属节点页面的标识
     * @return 页面id
     */
    public String getBillPageId() {
        // Every cache entry and service query is keyed to this page id. Subclasses hosted on
        // another node can override it to point the highlighting at a different page.
        return this.getView().getPageId();
    }
    
    /**
     * 是否为悬浮节点，默认为false
     * @return 是否是悬浮节点
     */
    public boolean isFloat() {
        // Returns false here; a subclass that returns true makes new cursors unfocused.
        return false;
    }
    
    /**
     * 是否有子节点，默认为true
     * @return 是否有子节点
     */
    public boolean hasChild() {
        return true;
    }
}
