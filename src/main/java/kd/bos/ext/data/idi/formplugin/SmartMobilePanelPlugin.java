/*
 * Builds a summary panel for a mobile bill form by asking a remote service about the current bill
 * and rendering the answer as dynamic controls. After new data is created, afterCreateNewData
 * reads the entity number, bill id and scheme numbers from the page cache and passes them through
 * getResult to the service. It then lets createOverView turn the JSON reply into a panel tree and
 * sends that tree's children as the new items of the "dynamicpanel" container. onGetControl
 * attaches this plugin as click listener to the dynamic "overview" panel, so a click reaches
 * click() and opens a floating insight form with the same three cached values. Nothing is rendered
 * when no scheme number is cached.
 */
package kd.bos.ext.data.idi.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 移动端AI洞察的组件
 */
public class SmartMobilePanelPlugin extends AbstractMobFormPlugin {

	/**
	 * Written to only when the service call in getResult throws.
	 */
	private static Log logger = LogFactory.getLog(SmartPanelPlugin.class);

	/**
	 * Key of the existing container whose metadata afterCreateNewData replaces with the generated
	 * overview items.
	 */
	protected String getCustomPanel() {
		return "dynamicpanel";
	}

	/**
	 * Returns a JSON string with "status" and "content" keys, which is the shape createOverView
	 * reads.
	 */
	protected String getResult() {
		String entityNumber = getEntityNumber();
		String billId = getBillId();
		String schemaNumber = getSchemaNumber();

		List<String> schemaNumberList = new ArrayList<>();
		// Splits on commas and drops empty pieces, so "a,,b" becomes [a, b]. A value without a
		// comma is added whole, and an empty value leaves the list empty.
		if (!StringUtils.isEmpty(schemaNumber)) {
			if (schemaNumber.contains(",")) {
				String[] numbers = schemaNumber.split(",");
				for (String number: numbers)    {
					if (!StringUtils.isEmpty(number)) {
						schemaNumberList.add(number);
					}
				}
			} else {
				schemaNumberList.add(schemaNumber);
			}
		}

		// Loads only the id field, since the bill object is just passed on to the service. A
		// missing bill throws here, outside the try below, so it reaches the caller instead of
		// becoming an error payload.
		DynamicObject billObj = Objects.requireNonNull(
			BusinessDataServiceHelper.loadSingle(billId, entityNumber, "id"),
			"单据不存在");

		Object[] params = {billObj, schemaNumberList};
		try {
			// The cast assumes the service answers with a JSON string.
			return (String) DispatchServiceHelper.invokeBizService("data", "idi",
				"IDISchemaService", "getSchemaSummary", params);
		} catch (Exception ex) {
			logger.error(ex);
			Map<String, String> map = new HashMap<>(2);
			map.put("status", "error");
			map.put("content", ResManager.loadKDString("执行异常，请联系管理员", "SmartMobilePanelPlugin_0",
				"bos-ext-data"));
			return SerializationUtils.toJsonString(map);
		}
	}

	/**
	 *获取实体
	 * @return entitynumber
	 */
	private String getEntityNumber() {
		// The three getters read page-cache entries and give null when an entry is absent. The
		// bill id is cached under "businesskey".
		return getPageCache().get("entitynumber");
	}

	/**
	 * 获取单据id
	 *
	 * @return billId
	 */
	private String getBillId() {
		return getPageCache().get("businesskey");
	}

	/**
	 * 获取缓存的方案编码
	 */
	private String getSchemaNumber() {
		return getPageCache().get("schemenumber");
	}

	/**
	 * Returns before any service call when no scheme number is cached.
	 */
	public void afterCreateNewData(EventObject e) {
		if (StringUtils.isEmpty(getSchemaNumber())) {
			return;
		} else {
			// A fresh root with the custom panel's key is sent in place of the generated
			// "overviewroot" panel.
			FlexPanelAp root = new FlexPanelAp();
			root.setKey(getCustomPanel());
			Map<String, Object> rootControlMap = root.createControl();
			// Only the generated root's child list is kept. So the "overview" panel becomes a
			// direct item of the custom panel, and the root's own direction, width and grow
			// settings are not sent.
			List<Object> itemList = (List<Object>) createOverView(getResult())
				.createControl()
				.get("items");
			rootControlMap.put("items", itemList);
			this.getView()
				.updateControlMetadata(getCustomPanel(), rootControlMap);
		}
	}

	/**
	 * Parses the reply and builds the tree overviewroot > overview > (left: robot image and
	 * content label, right: arrow icon). A missing or non-"success" status counts as failure. The
	 * "overview" key must match the key checked in onGetControl and click.
	 */
	private FlexPanelAp createOverView(String result) {
		Map map = SerializationUtils.fromJsonString(result, Map.class);
		String status = (String) map.get("status");
		boolean isSucceed = "success".equals(status);
		String content = (String) map.get("content");

		// 创建根容器
		FlexPanelAp rootPanel = new FlexPanelAp();
		rootPanel.setKey("overviewroot");
		rootPanel.setDirection("column");
		rootPanel.setWidth(new LocaleString("100%"));
		rootPanel.setGrow(1);

		// 内容区域
		FlexPanelAp viewPanel = new FlexPanelAp();
		viewPanel.setKey("overview");
		viewPanel.setBackColor("#ffffff");
		viewPanel.setDirection("row");
		viewPanel.setAlignItems("center");
		// Clicking is enabled only on success, so a failed summary never opens the insight form.
		viewPanel.setClickable(isSucceed);//执行失败不可点击
		viewPanel.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7ZmxleC13cmFwOiBub3dyYXA7fSJ9");
		rootPanel.getItems()
			.add(viewPanel);

		// 内容-左侧
		FlexPanelAp viewLeftPanel = new FlexPanelAp();
		viewLeftPanel.setKey("overviewleftflex");
		viewLeftPanel.setDirection("row");
		viewLeftPanel.setAlignItems("center");
		viewLeftPanel.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7ZmxleC13cmFwOiBub3dyYXA7fSJ9");
		viewPanel.getItems()
			.add(viewLeftPanel);

		// 图片
		ImageAp imageap = new ImageAp();
		imageap.setImageKey("/images/pc/emotion/krobot_100_100.png");
		imageap.setWidth(new LocaleString("40px"));
		imageap.setHeight(new LocaleString("40px"));
		imageap.setKey("rabotk");
		imageap.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7bWluLWhlaWdodDogNDBweDttaW4td2lkdGg6IDQwcHg7fSJ9");
		viewLeftPanel.getItems()
			.add(imageap);

		// 文字
		LabelAp labelap = new LabelAp();
		labelap.setKey("overviewtext");
		// The label shows the service's content text, or the local error message on failure.
		labelap.setName(new LocaleString(content));
		labelap.setFontSize(14);
		labelap.setForeColor("#768893");
		viewLeftPanel.getItems()
			.add(labelap);

		// 内容-右侧
		FlexPanelAp viewRightPanel = new FlexPanelAp();
		viewRightPanel.setKey("overviewrightflex");
		viewRightPanel.setDirection("row");
		viewRightPanel.setJustifyContent("flex-end");
		viewPanel.getItems()
			.add(viewRightPanel);

		// The arrow icon appears only when the panel can be clicked.
		if (isSucceed) {
			VectorAp vectorap = new VectorAp();
			vectorap.setKey("goresult");
			vectorap.setfontClass("kdfont kdfont-houfan");
			viewRightPanel.getItems()
				.add(vectorap);
		}

		return rootPanel;
	}

	/**
	 * The "overview" panel exists only as pushed metadata, so a Container is supplied here with
	 * this plugin as click listener. Without it, clicks on that panel would not reach click().
	 */
	@Override
	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);
		String key = e.getKey();
		if (StringUtils.isNotEmpty(key) && key.equals("overview")) {
			Container flexPanel = new Container();
			flexPanel.setKey(key);
			flexPanel.setView(getView());
			flexPanel.addClickListener(this);
			e.setControl(flexPanel);
		}
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		if ("overview".equals(control.getKey())) {
			showForm();
		}
	}

	/**
	 * Opens the mobile insight form as a floating window. The cached bill id is passed under the
	 * parameter name "billid", and the entity and scheme numbers keep their cache keys.
	 */
	private void showForm() {
		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId("idi_datainsight_mobile");
		String entityNumber = getEntityNumber();
		String billId = getBillId();
		String schemaNumber = getSchemaNumber();
		fsp.setCaption(ResManager.loadKDString("智能数据洞察", "SmartMobilePanelPlugin_title",
			"bos-ext-data"
		));
		fsp.setCustomParam("entitynumber", entityNumber);
		fsp.setCustomParam("billid", billId);
		fsp.setCustomParam("schemenumber", schemaNumber);
		fsp.getOpenStyle().setShowType(ShowType.Floating);
		getView().showForm(fsp);
	}

}
