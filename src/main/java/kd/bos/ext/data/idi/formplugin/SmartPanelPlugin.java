/*
 * Drives a side panel on a bill form that shows the results of schema runs, done by a remote
 * business service, for the current bill. After data binding, a save or submit, or a workflow tab
 * selection, the bill type, bill id and chosen schema numbers go into the page cache. The panel
 * control either gets a refreshResult payload or the service is called at once; customEvent's
 * refreshResult branch reads those cache entries back to call the service, and processResult or
 * processResultByWorkFlow pushes the parsed JSON into the control. The same customEvent entry
 * point handles panel requests to open bills, bill lists, invoices, risk data and image views,
 * checking organisation-based view permission before bills open. The page-cache entry schemescene
 * set to wfforpc switches to workflow mode, which changes loading, result handling and the page id
 * sent to the service.
 */
package kd.bos.ext.data.idi.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.sec.user.utils.UserOperationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.image.ImageServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class SmartPanelPlugin extends IDIHighLightFormPlugin implements TabSelectListener {

	private static final Log logger = LogFactory.getLog(SmartPanelPlugin.class);

	/**
	 * Page-cache key for the entity name of the bill whose results the panel shows; also used as a
	 * key in payloads sent to the control and in the billData map.
	 */
	private static final String KEY_BILLTYPE = "billType";
	
	/**
	 * Page-cache key for the bill primary key, stored as a string; also the key under which
	 * incoming showBillForm and showBillList JSON carry bill ids.
	 */
	private static final String KEY_BILLID = "billId";
	
	/**
	 * Page-cache key for the selected schema numbers, stored as one comma-joined string such as
	 * A,B; the entry is absent or removed when no schema was chosen.
	 */
	private static final String KEY_SCHEMANUMBER = "schemaNumber";

	/**
	 * Key in a map sent to the panel that names the action the payload carries.
	 */
	private static final String KEY_ACTION = "action";
	
	/**
	 * Action value sent to the panel, and also the event name whose customEvent branch reruns the
	 * schemas from the cached bill data.
	 */
	private static final String KEY_REFRESHRESULT = "refreshResult";
	
	/**
	 * Key for a System.nanoTime stamp added to each payload, so two consecutive setData calls with
	 * otherwise equal content still differ.
	 */
	private static final String KEY_VERSION = "version";
	
	/*
	 * 显示风控数据页面
	 */
	private static final String KEY_SHOWRISKCHECKDATA = "showRiskCheckData";

	/**
	 * 显示超链接查询出的一批单据列表
	 */
	private static final String KEY_SHOWBILLLIST = "showBillList";

	/*
	 * 显示并行计算结果事件
	 */
	private static final String KEY_PARALLELRESULT = "parallelResult";

	/*
	 * 自定义控件标识
	 */
	private static final String CUSTOM_CONTROLAP = "customcontrolap";	

	/**
	 * Registers this plugin as a tab listener so tabSelected runs; the tab key comes from the
	 * page-cache entry schemetab when set, otherwise tabap, and a tab that cannot be found is
	 * skipped without error.
	 */
	@Override
	public void initialize() {
		super.initialize();
		String schemetabKey = StringUtils.isNotEmpty(this.getPageCache().get("schemetab"))
				? this.getPageCache().get("schemetab")
				:"tabap";
		Tab tab = this.getControl(schemetabKey);
		if (tab != null) {
			tab.addTabSelectListener(this);
		}	
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
	}

	/**
	 * Outside workflow mode, starts a panel refresh for the bound bill right after data binding;
	 * in workflow mode tabSelected does the loading instead, when the scheme tab is opened.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		
		
		if (!"wfforpc".equals(this.getPageCache().get("schemescene"))) {
			IDataModel model = this.getModel();
			DynamicObject dataEntity = model.getDataEntity();
			sendInvoke(dataEntity, null);		
		}
	}

	/**
	 * Prepares a refresh without calling the service: it checks the bill, writes its id, type and
	 * optional schema list to the page cache, then sends the control a refreshResult payload with
	 * a fresh version. A bill whose pk prints as null, 0 or blank, or that is not found in
	 * storage, is only logged, so only stored bills reach the cache.
	 */
	protected void sendInvoke(DynamicObject bill, List<String> schemaList){
		if (bill == null) {
			logger.info("show smart panel error : bill is null");
			return;
		}
		// String.valueOf turns a null pk into the text null, which the next check catches along
		// with a zero id.
		String pkObject = String.valueOf(bill.getPkValue());
		if ("null".equalsIgnoreCase(pkObject) || "0".equalsIgnoreCase(pkObject) || StringUtils.isBlank(pkObject)) {
			logger.info("show smart panel error : billid is null");
			return;
		}
		logger.info("单据id：" + pkObject);
		IDataEntityType dataType = bill.getDataEntityType();
		String entityName = dataType.getName();
		if(QueryServiceHelper.exists(entityName,bill.getPkValue())) {
			String schemaStr = "";
			if(schemaList != null && !schemaList.isEmpty()) {
				schemaStr = schemaListToString(schemaList);
			}
			Map<String, String> map = new HashMap<String, String>();
			this.getPageCache().put(KEY_BILLID, String.valueOf(bill.getPkValue()));
			this.getPageCache().put(KEY_BILLTYPE, dataType.getName());
			map.put(KEY_ACTION, KEY_REFRESHRESULT);
			// The schema entry is only written when a list was given, so otherwise an earlier
			// cached value stays in place.
			if(StringUtils.isNotBlank(schemaStr)) {
				this.getPageCache().put(KEY_SCHEMANUMBER, schemaStr);	
			}	
			map.put(KEY_VERSION, String.valueOf(System.nanoTime()));
			CustomControl control = this.getView().getControl(this.getSmartPanelKey());
			control.setData(map);			
		}else {
			logger.info("show smart panel error : billid not saved");
		}		
	}
	
	/**
	 * These toggle the panel control itself, whereas visibleCustomControl toggles the container
	 * that holds it.
	 */
	protected void hideSmartPanel() {
		this.getView().setVisible(false, getSmartPanelKey());
	}

	protected void showSmartPanel() {
		this.getView().setVisible(true, getSmartPanelKey());
	}

	/**
	 * Key of the panel control used by most lookups in this class; subclasses may return another
	 * key.
	 */
	protected String getSmartPanelKey() {
		return CUSTOM_CONTROLAP;
	}

	/**
	 * Reloads a bill from its type and id, such as the strings cached by sendInvoke, and runs the
	 * listed schemas on it. A string id is parsed to Long only when the entity's primary key type
	 * is primitive long, e.g. "1234" becomes 1234L; otherwise it is passed through. A null type or
	 * id returns at once, and a bill that cannot be loaded is only logged.
	 */
	protected void updateSmartPanel(String billType, Object billId, List<String> schemaNumberList) {
		if (billType == null || billId == null) {
			return;
		}
		Object pk = billId;
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(billType);
		if (billId instanceof String) {
			if (mainEntityType.getPrimaryKey().getPropertyType().equals(long.class)) {
				String billIdStr = (String) billId;
				pk = Long.valueOf(billIdStr);
			}
		}
		// Only the id field is loaded, and that light object is what updateData hands to the
		// service.
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(pk, billType, "id");
		if (billObj == null) {
			logger.info(String.format("bill [%s][%s] not found", billType, String.valueOf(billId)));
			return;
		}
		updateData(billObj, schemaNumberList);
	}
	
	/**
	 * Same lookup as the list overload, but hands a single schema number, which may be null or
	 * empty, to the executeSchema path.
	 */
	protected void updateSmartPanel(String billType, Object billId, String schemaNumber) {
		if (billType == null || billId == null) {
			return;
		}
		Object pk = billId;
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(billType);
		if (billId instanceof String) {
			if (mainEntityType.getPrimaryKey().getPropertyType().equals(long.class)) {
				String billIdStr = (String) billId;
				pk = Long.valueOf(billIdStr);
			}
		}
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(pk, billType, "id");
		if (billObj == null) {
			logger.info(String.format("bill [%s][%s] not found", billType, String.valueOf(billId)));
			return;
		}
		updateData(billObj, schemaNumber);
	}

	/**
	 * Runs the bill without a schema number and reports whether the panel was filled. A null bill,
	 * a missing type or id, or a Long id of 0 returns false before any service call.
	 */
	protected boolean updateSmartPanel(DynamicObject billObj) {
		if(billObj == null) {
			return false;
		}
		Object billId = billObj.getPkValue();
		String billType = billObj.getDataEntityType().getName();
		if (billType == null || billId == null) {
			return false;
		}
		if(billId instanceof Long) {
			if (((Long)billId).longValue() == 0) {
				return false;
			}			
		}
		return updateData(billObj, (String) null);
	}

	/**
	 * List variant of the check above, passing the schema list on to executeSchemaByList.
	 */
	protected boolean updateSmartPanel(DynamicObject billObj, List<String> schemaNumberList) {
		if (billObj == null) {
			return false;
		}
		Object billId = billObj.getPkValue();
		String billType = billObj.getDataEntityType().getName();
		if (billType == null || billId == null) {
			return false;
		}
		if (billId instanceof Long) {
			if (((Long) billId).longValue() == 0) {
				return false;
			}
		}
		return updateData(billObj, schemaNumberList);
	}
	
	/**
	 * Calls executeSchemaByList with the bill, the schema list and the page id, after caching the
	 * bill type, id and schema numbers. A null or empty list is sent as a new empty list and
	 * clears the cached schema entry, so a later refreshResult does not reuse old numbers. A
	 * service exception is logged and leaves result null, which both result handlers turn into
	 * false.
	 */
	private boolean updateData(DynamicObject billObj, List<String> schemaNumberList) {
		String billType = billObj.getDataEntityType().getName();
		Object billId = billObj.getPkValue();
		String pageId = this.getBillPageId();
		this.getPageCache().put(KEY_BILLTYPE, billType);
		this.getPageCache().put(KEY_BILLID, String.valueOf(billId));
		Object[] params;
		if (schemaNumberList == null || schemaNumberList.isEmpty()) {
			params = new Object[] { billObj, new ArrayList<String>(), pageId };
			this.getPageCache().remove(KEY_SCHEMANUMBER);
		} else {
			params = new Object[] { billObj, schemaNumberList, pageId };
			this.getPageCache().put(KEY_SCHEMANUMBER, schemaListToString(schemaNumberList));
		}
		String result = null;
		try {
			result = (String) DispatchServiceHelper.invokeBizService("data", "idi", "IDISchemaParallelService",
					"executeSchemaByList", params);

		} catch (Exception ex) {
			logger.error(ex);
		}
		logger.info("schemescene is " + this.getPageCache().get("schemescene"));

		// Workflow mode shows whatever the service returned, while form mode also requires status
		// success.
		return ("wfforpc".equals(this.getPageCache().get("schemescene"))) ? processResultByWorkFlow(result)
				: processResult(result);
	}

	/**
	 * Joins the numbers by appending a comma after each and trimming the last one, e.g. [A, B]
	 * becomes A,B; callers only pass non-empty lists, which the trim needs.
	 */
	private String schemaListToString(List<String> schemaNumberList) {
		StringBuilder sb = new StringBuilder();
		for(String number:schemaNumberList) {
			sb.append(number).append(",");
		}
		return sb.substring(0,sb.length()-1);
	}

	/**
	 * Single-schema counterpart calling executeSchema: a non-empty number is sent as bill, number,
	 * page id and cached, while an empty or null one sends only bill and page id and drops the
	 * cached number.
	 */
	private boolean updateData(DynamicObject billObj, String schemaNumber) {
		String billType = billObj.getDataEntityType().getName();
		Object billId = billObj.getPkValue();
		String pageId = this.getBillPageId();
		this.getPageCache().put(KEY_BILLTYPE, billType);
		this.getPageCache().put(KEY_BILLID, String.valueOf(billId));
		Object[] params;
		if(StringUtils.isNotEmpty(schemaNumber)) {
			params = new Object[] {billObj,schemaNumber,pageId};
			this.getPageCache().put(KEY_SCHEMANUMBER, schemaNumber);
		}else {
			params = new Object[] {billObj,pageId};
			this.getPageCache().remove(KEY_SCHEMANUMBER);
		}
		String result = null;
		try {
			result = (String) DispatchServiceHelper.invokeBizService("data", "idi", "IDISchemaParallelService","executeSchema", params);

		} catch (Exception ex) {
			logger.error(ex);
		}
		logger.info("schemescene is " + this.getPageCache().get("schemescene"));

		return ("wfforpc".equals(this.getPageCache().get("schemescene"))) ? processResultByWorkFlow(result)
				: processResult(result);
	}

	/**
	 * Parses the service JSON into a map and shows it only when its status entry equals success,
	 * ignoring case; any other status hides the panel's container and returns false. Empty input
	 * returns false without changing visibility, and a parse or cast failure is logged and also
	 * returns false.
	 */
	protected boolean processResult(String result) {
		logger.info(result);
		CustomControl control = this.getView().getControl(this.getSmartPanelKey());
		if (StringUtils.isNotEmpty(result)) {
			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = SerializationUtils.fromJsonString(result, Map.class);
				if (!"success".equalsIgnoreCase((String) map.get("status"))) {
					visibleCustomControl(false);
					return false;
				}
				// Stamps a new version so the control receives a changed payload even when the
				// results repeat.
				map.put(KEY_VERSION, System.nanoTime());
				visibleCustomControl(true);
				control.setData(map);
				return true;
			} catch (Exception ex) {
				logger.error(ex);
				return false;
			}
		}
		return false;
	}

	/**
	 * Depth-first search of the control tree for the container that directly holds the panel
	 * control, returning its key, or an empty string when none holds it. Nested containers are
	 * searched before later siblings, so the first match in layout order wins.
	 */
	private String getCustomParent(Container container) {
		for (Control c : container.getItems()) {
			if (c instanceof Container) {
				String customParentKey = getCustomParent((Container) c);
				if (StringUtils.isNotEmpty(customParentKey)) {
					return customParentKey;
				}
			} else if (this.getSmartPanelKey().equals(c.getKey())) {
				return container.getKey();
			}
		}
		return "";
	}
	
	
	

	/**
	 * Event name that customEvent treats as a request to view the bill's image.
	 */
	protected String getInvoiceEventName() {
		return "searchResult";
	}

	protected String getInvoiceFormId() {
		return "idi_invoiceview";
	}

	protected String getInvoiceFormParameter() {
		return "invoiceresult";
	}

	/**
	 * Single dispatcher for events raised by the panel control; events from other controls are
	 * ignored. Each event name selects one branch, names not listed here go to the inherited
	 * highLightCustomEvent, and the event arguments are JSON text whose shape depends on the
	 * branch.
	 */
	@Override
	public void customEvent(CustomEventArgs e) {
		logger.info(String.format("customEventArgs's key is %s。 customEventArgs's eventName is %s。 customEventArgs's eventArgs is %s", e.getKey(),e.getEventName(),e.getEventArgs()));
		if (getSmartPanelKey().equalsIgnoreCase(e.getKey())) {
			if (getInvoiceEventName().equalsIgnoreCase(e.getEventName())) {
				RequestContext ctx = RequestContext.get();
				String invoiceResult = e.getEventArgs();
				if (StringUtils.isNotEmpty(invoiceResult)) {
					// json to list
					List<Map> list = JSON.parseArray(invoiceResult, Map.class);
					// Only the first entry's imageNo is used; a null viewer URL from the image
					// service produces a tip instead of opening a page.
					String imageNo = (String) list.get(0).get("imageNo");
					String url = ImageServiceHelper.viewPhoto(imageNo,ctx.getUserId(),ctx.getUserName());
					if(url == null) {
						this.getView().showTipNotification(ResManager.loadKDString("单据无影像，请先上传影像。", "NoPhoto", "bos-ext-data"));
					}else {
						this.getView().openUrl(url);
					}
				}
			}else if(KEY_REFRESHRESULT.equalsIgnoreCase(e.getEventName())) {
				// Reruns schemas for the bill cached by sendInvoke, updateData or
				// afterDoOperation. A cached value with a comma after its first character, such as
				// A,B, is split into a list; a single number, or none, takes the executeSchema
				// path.
				String billType = this.getPageCache().get(KEY_BILLTYPE);
				String billId = this.getPageCache().get(KEY_BILLID);
				String schemaNumber = this.getPageCache().get(KEY_SCHEMANUMBER);
				if (StringUtils.isNotEmpty(billType) && StringUtils.isNotEmpty(billId)) {
					if(!StringUtils.isBlank(schemaNumber) && schemaNumber.indexOf(",")>0) {
						List<String> schemaNumberList = Arrays.asList(schemaNumber.split(","));
						updateSmartPanel(billType, billId, schemaNumberList);
					}else {
						updateSmartPanel(billType, billId, schemaNumber);
					}
				}
			}else if("showBillForm".equalsIgnoreCase(e.getEventName())) {
				/*
				  弹出表单
				  入参单据标识、单据id；打开前判断当前用户是否有查看权限
				*/
				String showBillFormResult = e.getEventArgs();
				if (StringUtils.isNotEmpty(showBillFormResult)) {
					// Expects JSON with billId, entityNumber and an optional highLightKey; the id
					// is coerced to the entity's primary key type, e.g. "1001" becomes 1001L for a
					// long key, before it is used in queries and as the form pkId.
					Map<String, Object> map = JSON.parseObject(showBillFormResult, Map.class);
					// 单据主键,根据主键类型转化传递参数
					Object pkValue = map.get(KEY_BILLID);
					// 实体编号
					String entityNum = String.valueOf(map.get("entityNumber"));
					MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNum);
					Class<?> primaryKeyType = mainType.getPrimaryKey().getPropertyType();
					if (long.class == primaryKeyType || Long.class == primaryKeyType) {
						pkValue = Long.valueOf(pkValue.toString());
					} else if (String.class == primaryKeyType) {
						pkValue = pkValue.toString();
					}
					logger.info("表单标识：" + entityNum);
					
					RequestContext context = RequestContext.get();
					// When the entity controls permission by organisation, the bill's organisation
					// id is read from that field; with no such field, or no matching row, orgId
					// stays null and the bill opens without a check.
					String orgPermField = getOrgField(mainType);
					logger.info("权限控制字段：" + orgPermField);
					Long orgId = null;
					if (StringUtils.isNotEmpty(orgPermField)) {
						DynamicObject billObj = QueryServiceHelper.queryOne(mainType.getName(), orgPermField,
								new QFilter[] { new QFilter("id", "=", pkValue) });
						orgId = billObj == null ? null : billObj.getLong(orgPermField);
					}
					// A checkPermission result above zero counts as allowed, for the fixed
					// permission item code passed in the call.
					logger.info("单据权限控制字段值：" + orgId);
					// 判断是否存在查看权限
					boolean permission = orgId == null
							|| PermissionServiceHelper.checkPermission(context.getCurrUserId(), orgId,
									mainType.getAppId(), entityNum, "47150e89000000ac") > 0;
					if (permission) {
						BillShowParameter billShowParameter = new BillShowParameter();
						// 设置单据状态
						billShowParameter.setBillStatus(BillOperationStatus.VIEW);
						// 设置界面状态
						billShowParameter.setStatus(OperationStatus.VIEW);
						// 设置显示表单标识
						billShowParameter.setFormId(entityNum);
						// 设置pkId
						billShowParameter.setPkId(pkValue);
						// 在主页新页签中显示
						billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
						// 打开界面
						this.getView().showForm(billShowParameter);
						// 如果是超链接打开的页面则高亮显示
						String highLightVal = (String) map.get("highLightKey");
						// For bills opened from a hyperlink, tells the panel the page id of the
						// new tab along with the highlight key, bill type, id and hasChild() as
						// needDelay.
						if (kd.bos.util.StringUtils.isNotEmpty(highLightVal)) {
							String pageId = billShowParameter.getPageId();
							Map<String, Object> heightVisibleMap = new HashMap<>(3);
							heightVisibleMap.put(KEY_ACTION, KEY_LINKBILLHEIGHTVISIBLE);
							heightVisibleMap.put("pageId", pageId);
							heightVisibleMap.put("highLightKey", highLightVal);
							heightVisibleMap.put(KEY_BILLTYPE, entityNum);
							heightVisibleMap.put(KEY_BILLID, String.valueOf(pkValue));
							heightVisibleMap.put("needDelay", hasChild());
							CustomControl control = this.getView().getControl(CUSTOM_CONTROLAP);
							control.setData(heightVisibleMap);
						}
					} else {
						// Without permission, the tip names the bill by its code, read from number
						// for base data and billno otherwise.
						String field = "billno";
						if (mainType instanceof BasedataEntityType) {
							field = "number";
						}
						DynamicObject billObj = QueryServiceHelper.queryOne(entityNum, field,
								new QFilter[] { new QFilter("id", "=", pkValue) });
						this.getView()
								.showTipNotification(String.format(ResManager.loadKDString("没有单据%s的数据查看权限，请联系管理员。", "SmartPanelPlugin_0", "bos-ext-data"),
										billObj.getString(field)));
					}
				
				}
			}else if("chatYZJ".equalsIgnoreCase(e.getEventName())) {
				/*
				  与人沟通	参数：人员id；
				 */
				String chatYZJParamStr = e.getEventArgs();
				if (StringUtils.isNotEmpty(chatYZJParamStr)) {
					Map<String, Object> map = JSON.parseObject(chatYZJParamStr, Map.class);
					Object userId = map.get("userId");
					List<Long> userList = new ArrayList<>();
					// The userId value is converted through its string form to Long and sent as a
					// one-element list to UserOperationUtils.chatYZJ.
					userList.add(Long.valueOf(String.valueOf(userId)));
					UserOperationUtils.chatYZJ(this.getView(),userList);
				}
			}else if ("showInvoiceForm".equals(e.getEventName())) {
				/*
				 * 查看发票
				 */
				String showInvoiceParamStr = e.getEventArgs();
				logger.info(String.format("进入发票查看操作，参数%s", showInvoiceParamStr));
				if (StringUtils.isNotBlank(showInvoiceParamStr)) {
					Map<String, Object> map = JSON.parseObject(showInvoiceParamStr, Map.class);
					Object serialNo = map.get("serialNo");
					logger.info(String.format("发票序列号%s", serialNo));
					// Opens the invoice form as a modal only when serialNo is present and not
					// blank, passing it along with editAllow set to false.
					if (serialNo != null && StringUtils.isNotBlank(String.valueOf(serialNo))) {
						FormShowParameter showParameter = new FormShowParameter();
						showParameter.setCustomParam("serialNo", serialNo);
						showParameter.setCustomParam("editAllow", Boolean.FALSE);
						showParameter.getOpenStyle().setShowType(ShowType.Modal);
						showParameter.setFormId("rim_inv_collect_edit");
						
						showParameter.setCaption(ResManager.loadKDString("发票预览", "IDIFloatLayerFormPlugin_8", "data-idi-formplugin"));
						this.getView().showForm(showParameter);
					}
				}
			} else if (KEY_SHOWRISKCHECKDATA.equalsIgnoreCase(e.getEventName())) {
				// The raw event arguments are handed unparsed to the risk-check form as its
				// riskData parameter.
				FormShowParameter showParameter = new FormShowParameter();
				showParameter.getOpenStyle().setShowType(ShowType.Modal);
				showParameter.setFormId("idi_data_riskcheck");
				showParameter.setShowTitle(false);
				showParameter.setCustomParam("riskData", e.getEventArgs());
				this.getView().showForm(showParameter);
			}else if (KEY_SHOWBILLLIST.equalsIgnoreCase(e.getEventName())) {
				/*
				 * 展示超链接中的单据列表
				 */
				showBillListFromHyperlink(e.getEventArgs());
			}else if (KEY_PARALLELRESULT.equalsIgnoreCase(e.getEventName())) {				
				// Fetches earlier results for the cached bill through querySchemaResult instead of
				// running schemas. The cached entity number is mapped to its form's entity type id
				// before loading, an empty result is ignored, and norefresh true is added beside
				// the new version without changing visibility.
				String entityNumber = this.getPageCache().get(KEY_BILLTYPE);			
				String billId = this.getPageCache().get(KEY_BILLID);	
				String billNumber = (StringUtils.isNotEmpty(entityNumber))
						? FormMetadataCache.getFormConfig(entityNumber).getEntityTypeId()
						: entityNumber;
				DynamicObject dynamicObj = BusinessDataServiceHelper.loadSingle(billId, billNumber, "id");				
				String result= (String)DispatchServiceHelper.invokeBizService("data",
						"idi", "IDISchemaParallelService", "querySchemaResult", new Object[] {dynamicObj,this.getBillPageId()});
				CustomControl control = this.getView().getControl(this.getSmartPanelKey());				
				if (result != null && !result.isEmpty()) {
					Map<String, Object> resultMap = SerializationUtils.fromJsonString(result,Map.class);
					resultMap.put(KEY_VERSION, System.nanoTime());
					resultMap.put("norefresh", Boolean.TRUE);
					control.setData(resultMap);
				} 
			} else {
				highLightCustomEvent(e);
			}
		}
	}
	
	/**
	 * Workflow loading, which reacts only to the scheme detail tab, keyed by page-cache
	 * schemetabdetail or tabpageap_advappscheme by default. It loads the bill named by the
	 * businesskey, entitynumber and schemenumber entries, runs its schemas, and on success marks
	 * idi_customer_page_load_ plus the bill id as T so reopening the tab does not rerun them. A
	 * failed run leaves the mark unset so the next selection tries again, and exceptions become an
	 * error notification.
	 */
	@Override
	public void tabSelected(TabSelectEvent evt) {
		String billId    = this.getPageCache().get("businesskey");
		String schemetabdetail = this.getPageCache().get("schemetabdetail");
		String tabApKey = StringUtils.isNotEmpty(this.getPageCache().get("schemetabdetail"))
				? this.getPageCache().get("schemetabdetail") : "tabpageap_advappscheme";
		logger.info(String.format("workflow tabApKey:%s, schemetabdetail:%s, tabkey in event:%s, billId:%s", tabApKey, schemetabdetail, evt.getTabKey(), billId));
		if (!tabApKey.equals(evt.getTabKey())) {
			return;
		}
		if (StringUtils.isNotEmpty(billId)) {
			String loadedKey = "idi_customer_page_load_"+billId;
			logger.info(String.format("loadedKey:%s", this.getPageCache().get(loadedKey)));
			if ("T".equals(this.getPageCache().get(loadedKey))) {
				return;
			}
			
			String entitynumber    = this.getPageCache().get("entitynumber");
			String schemaNumber    = this.getPageCache().get("schemenumber");
			logger.info(String.format("workflow entity:%s, billId:%s, schemaNumber: %s", entitynumber, billId, schemaNumber));
			if (StringUtils.isNotEmpty(entitynumber) && StringUtils.isNotEmpty(billId)&& StringUtils.isNotEmpty(schemaNumber)) {
				DynamicObject billObj = BusinessDataServiceHelper.loadSingle(billId, entitynumber, "id");
				if (billObj == null){
					return;
				}
				try {
					boolean resultStatus=false;
					// As in customEvent, a comma after the first character selects the list
					// service; otherwise the single-number path runs.
					if(!StringUtils.isBlank(schemaNumber) && schemaNumber.indexOf(",")>0) {
						List<String> schemaNumberList = Arrays.asList(schemaNumber.split(","));
						resultStatus =updateSmartPanel(billObj, schemaNumberList);
					}else {
						resultStatus = updateData(billObj, schemaNumber);
					}
					if(resultStatus) {
						this.getPageCache().put(loadedKey, "T");
					}
				} catch (Exception e) {
					this.getView().showErrorNotification(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * After a successful save or submit, caches the first saved pk and the model's entity name,
	 * shows the panel container and sends the same refreshResult payload that sendInvoke builds,
	 * leaving any cached schema entry as it is. A new operation hides the container instead.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		String operationKey = afterDoOperationEventArgs.getOperateKey();
		if ("save".equalsIgnoreCase(operationKey) || "submit".equalsIgnoreCase(operationKey)) {
			OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
			if (operationResult.isSuccess()) {
				List<Object> successIds = operationResult.getSuccessPkIds();
				if (successIds != null && !successIds.isEmpty()) {
					// Only the first id is used, e.g. saved ids [101, 102] cache 101.
					String billId = String.valueOf(successIds.get(0));
					IDataModel model = this.getModel();
					String billType = model.getDataEntityType().getName();
					Map<String, String> map = new HashMap<String, String>();
					map.put(KEY_ACTION, KEY_REFRESHRESULT);
					map.put(KEY_VERSION, String.valueOf(System.nanoTime()));
					this.getPageCache().put(KEY_BILLID, String.valueOf(billId));
					this.getPageCache().put(KEY_BILLTYPE, billType);
					visibleCustomControl(true);
					CustomControl control = this.getView().getControl(this.getSmartPanelKey());
					control.setData(map);
				}
			}
		} else if ("new".equalsIgnoreCase(operationKey)) {
			visibleCustomControl(false);
		}
	}

	/**
	 * Toggles the whole parent container found by getCustomParent rather than the panel control
	 * alone.
	 */
	private void visibleCustomControl(boolean isVisible) {
		FormView view = (FormView) this.getView();
		FormRoot fr = view.getRootControl();
		String parentKey = getCustomParent(fr);
		this.getView().setVisible(isVisible, parentKey);
	}
	
	/**
	 * Workflow counterpart of processResult: it shows any parsable result without checking its
	 * status, and returns false only for empty input or a parse failure.
	 */
	private boolean processResultByWorkFlow(String result) {
		logger.info(result);
		CustomControl control = this.getView().getControl(this.getSmartPanelKey());
		if (StringUtils.isNotEmpty(result)) {
			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = SerializationUtils.fromJsonString(result, Map.class);
				map.put(KEY_VERSION, System.nanoTime());
				visibleCustomControl(true);
				control.setData(map);
				return true;
			} catch (Exception ex) {
				logger.error(ex);
				return false;
			}
		}
		return false;
	}

	/**
	 * 获取单据对应的组织字段
	 */
	private String getOrgField(MainEntityType mainType) {
		String field = null;
		PermissionControlType permCtrlType = mainType.getPermissionControlType();
		// Only the DIM_ORG dimension yields a field; any other dimension returns null, which
		// callers read as no organisation check.
		if ("DIM_ORG".equals(permCtrlType.getDimension())) {
			field = permCtrlType.getDataDimensionField();
		}
		return field;
	}
	
	/**
	 * Opens a list of bills whose ids arrive as a JSON id set in the hyperlink event, and does
	 * nothing for empty input. When the entity has an organisation permission field and the user
	 * is neither admin nor super user, each bill's organisation is checked. If any is denied, a
	 * Yes/No confirm names the denied organisations and carries the permitted ids on to
	 * confirmCallBack; otherwise the list opens filtered to all given ids.
	 */
	private void showBillListFromHyperlink(String billHoverJson) {
		if (kd.bos.util.StringUtils.isEmpty(billHoverJson)) {
			return;
		}
		Map<String, Object> map = JSON.parseObject(billHoverJson, new TypeReference<Map<String, Object>>() {
		});
		// 单据实体编号
		String entityNumber = String.valueOf(map.get("entityNumber"));
		// 单据的主键id字符串
		String billIdJson = (String) map.get(KEY_BILLID);
		// 将单据的主键id字符串转换成Set集合
		Set<Long> billIdSet = JSON.parseObject(billIdJson, new TypeReference<Set<Long>>() {
		});
		// 单据元模型
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
		// 编码字段：基础资料为number,单据为billno
		String numberField = "billno";
		if (mainType instanceof BasedataEntityType) {
			numberField = "number";
		}
		String orgPermField = getOrgField(mainType);
		logger.info(String.format("showBillList entityNumber : %s, numberField : %s, orgField : %s", entityNumber,
				numberField, orgPermField));
		// 主键id字段的名字
		String pkField = mainType.getPrimaryKey().getName();
		// 构造单据id查询条件
		QFilter billIdsFilter = new QFilter(pkField, "in", billIdSet);
		// These collect denied organisations, denied bill ids and permitted bill ids; the
		// capacities are only starting sizes.
		Set<Long> noPermissionOrgIdSet = new HashSet<>(4);
		List<Long> noPermissionBillIdList = new ArrayList<>(4);
		List<Long> hasPermissionBillIdList = new ArrayList<>(4);
		// 当前用户id
		Long currUserId = RequestContext.get().getCurrUserId();
		// 需要校验权限，且当前用户不是系统管理员也不是权限管理员才校验查询权限
		if (kd.bos.util.StringUtils.isNotEmpty(orgPermField)
				&& !PermissionServiceHelper.isAdminUser(currUserId) && !PermissionServiceHelper.isSuperUser(currUserId)) {
			// 查询单据的id和权限组织的id
			DynamicObjectCollection allCol = QueryServiceHelper.query(entityNumber, pkField + "," + orgPermField,
					billIdsFilter.toArray());
			// 记录每个组织和用户权限状态，这样不用遍历每个单据，减少重复权限校验
			Map<Long, Boolean> orgAndPermissionMap = new HashMap<>(allCol.size());
			for (DynamicObject dynamicObject : allCol) {
				Long orgId = dynamicObject.getLong(orgPermField);
				Long billPk = dynamicObject.getLong(pkField);
				// 判断当前用户是否有查看权限
				boolean hasPermission;
				// Each organisation is checked once and its answer reused, e.g. ten bills from two
				// organisations cost two checkPermission calls.
				if (!orgAndPermissionMap.containsKey(orgId)) {
					hasPermission = PermissionServiceHelper.checkPermission(currUserId, orgId, mainType.getAppId(),
							entityNumber, "47150e89000000ac") > 0;
					orgAndPermissionMap.put(orgId, hasPermission);
				} else {
					hasPermission = orgAndPermissionMap.get(orgId);
				}
				if (hasPermission) {
					hasPermissionBillIdList.add(billPk);
				} else {
					noPermissionOrgIdSet.add(orgId);
					noPermissionBillIdList.add(billPk);
				}
			}
		}
		// 如果不存在权限，则提示用户，并提供仅查询有权限单据选项
		if (kd.bos.util.StringUtils.isNotEmpty(orgPermField) && !noPermissionOrgIdSet.isEmpty()) {
			// Example: five bills over two organisations, one of them denied with two bills, gives
			// a message for 1 organisation and 2 bills and caches the other three ids; with none
			// permitted, the id list entry is left out.
			Map<String, String> billData = new HashMap<>(3);
			if (!hasPermissionBillIdList.isEmpty()) {
				billData.put("hasPermissionBillIdList",JSON.toJSONString(hasPermissionBillIdList));
			}
			billData.put("entityNumber", entityNumber);
			billData.put("pkField", pkField);
			
			StringBuilder noPermissionOrgName = new StringBuilder();
			// 查询组织名字，拼接在提示框下面。
			QFilter orgIdFilter = new QFilter("id", "in", noPermissionOrgIdSet);
			DynamicObjectCollection orgCollection = QueryServiceHelper.query("bos_org", "name", orgIdFilter.toArray()); 
				// Each denied organisation name goes on its own line in the confirm's detail text.
				for (DynamicObject org : orgCollection) {
					noPermissionOrgName.append(org.get("name")).append("\r\n");
				}
				String message = String.format(ResManager.loadKDString("您没有以下%1$d个组织的%2$d张单据的查询权限，请确定是否继续查看有权限的单据。",
						"IDIFloatLayerFormPlugin_9", "data-idi-formplugin"),
						noPermissionOrgIdSet.size(), noPermissionBillIdList.size());
				// The billData JSON travels as the confirm's custom value, and the callback id
				// showBillList routes the answer to confirmCallBack.
				this.getView().showConfirm(message, noPermissionOrgName.toString(), MessageBoxOptions.YesNo,
						ConfirmTypes.Default, new ConfirmCallBackListener(KEY_SHOWBILLLIST, this), null, JSON.toJSONString(billData));
		} else {
			// 打开列表界面
			ListShowParameter listShowParameter = new ListShowParameter();
			// bos_list with setBillFormId lists the entity, and the pk in-filter limits it to the
			// hyperlink's ids.
			listShowParameter.setBillFormId(entityNumber);
			listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			listShowParameter.setFormId("bos_list");
			listShowParameter.setShowTitle(false);
			listShowParameter.getListFilterParameter().setFilter(billIdsFilter);
			this.getView().showForm(listShowParameter);
		}
	}
	
	
	/**
	 * Handles the showBillList confirm: on Yes it rebuilds the list filter from the billData
	 * carried by the dialog, while any other answer or callback id does nothing here after the
	 * base handling.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
		if (KEY_SHOWBILLLIST.equals(e.getCallBackId())) {
			MessageBoxResult result = e.getResult();
			if (MessageBoxResult.Yes.getValue() == result.getValue()) {
				String billDataJson = e.getCustomVaule();
				if (kd.bos.util.StringUtils.isNotEmpty(billDataJson)) {
					Map<String, String> billDataMap = JSON.parseObject(billDataJson,
							new TypeReference<Map<String, String>>() {
							});
					String pkField = billDataMap.get("pkField");
					String hasPermissionBillIdListJson = billDataMap.get("hasPermissionBillIdList");
					QFilter billIdsFilter;
					if (kd.bos.util.StringUtils.isNotEmpty(hasPermissionBillIdListJson)) {
						// 有权限的单据主键id集合
						List<Long> hasPermissionBillIdList = JSON.parseObject(hasPermissionBillIdListJson, new TypeReference<List<Long>>() {});
						billIdsFilter = new QFilter(pkField, "in", hasPermissionBillIdList);
					} else {
						// 没有有权限的单据，构建一个永远为假的条件
						billIdsFilter = new QFilter(pkField, "=", -1L);
					}
					// 显示继续查询，只查出有权限的单据
					ListShowParameter listShowParameter = new ListShowParameter();
					listShowParameter.setBillFormId(billDataMap.get("entityNumber"));
					listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
					listShowParameter.setFormId("bos_list");
					listShowParameter.setShowTitle(false);
					listShowParameter.getListFilterParameter().setFilter(billIdsFilter);
					this.getView().showForm(listShowParameter);
				}
			}
		}
	}

	/**
	 * Returns the base page id in every scene except workflow mode. There the cached billPageId is
	 * returned with each space turned into a plus sign, e.g. "a b" becomes "a+b", and a blank or
	 * missing value is returned unchanged.
	 */
	@Override
	public String getBillPageId()  {
		/*
		 * 当schemescene是'wfforpc'时，从页面缓存中获取billPageId
		 */
		if (!"wfforpc".equals(this.getPageCache().get("schemescene"))) {
			return super.getBillPageId();
		}
		String sourceBillPageId = this.getPageCache().get("billPageId");
		if (StringUtils.isNotBlank(sourceBillPageId)) {
			return sourceBillPageId.replaceAll(" ", "+");
		}
		return sourceBillPageId;
	}
}
