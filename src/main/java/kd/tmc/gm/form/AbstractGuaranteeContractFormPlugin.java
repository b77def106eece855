/*
 * Drives three report filter text fields for creditor, guarantee org and re-guarantee. Each is
 * paired with a type combo and a page-cache key that holds the selected ids. Clicking a text field
 * opens a multi-select list picker chosen by the type. The close callback writes the joined names
 * into the field and the joined ids into the cache. When the type is "other", the field is typed
 * freely, clicks only show a tip, and changing a type or clearing a text field drops the cached
 * ids.
 */
package kd.tmc.gm.form;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.gm.common.enums.GuaranteeTypeEnum;
import kd.tmc.gm.constant.GmReportResConst;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class AbstractGuaranteeContractFormPlugin extends AbstractReportFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers click listeners on every text field in the map; filter_guaranteetext gets one
        // as well.
        Map<String, Pair<String, String>> fieldMap = getFieldMap();
        if (fieldMap.size() > 0){
            Set<String> fields = fieldMap.keySet();
            this.addClickListeners(fields.toArray(new String[0]));
        }
        this.addClickListeners("filter_guaranteetext");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control srcControl = (Control)evt.getSource();
        String key = srcControl.getKey();
        // Only the mapped text fields react here; other keys are left to the base class.
        if (getFieldMap().containsKey(key)){
            String baseType = getBaseType(key);
            // Without a chosen type there is no list to open, so the user is told to pick the
            // type, named by its display name.
            if (EmptyUtil.isEmpty(baseType)){
                // 基础资料类型（如被担保人类型）未选择时提示
                String typeField = getFieldMap().get(key).getLeft();
                ComboEdit control = (ComboEdit)this.getControl(typeField);
                LocaleString fieldName = control.getProperty().getDisplayName();
                getView().showTipNotification(String.format(GmReportResConst.getGmReportResConst9(),fieldName));
                return;
            }

            // Types other than "other" open a picker. Under "other" the field takes typed text, so
            // clicking just shows a tip.
            if (!getTypeOtherValue().equals(baseType)){
                // 如果基础资料类型不是‘其他’还是打开基础资料列表
                this.showF7(key);
            } else{
                getView().showTipNotification(GmReportResConst.getGmReportResConst20());
            }
        }
    }

    public void propertyChanged(PropertyChangedArgs e) {

        String name = e.getProperty().getName();
        switch (name) {
            // A new type makes the old selection meaningless, so the text and its cached ids are
            // both cleared.
            case "filter_creditortype":
                this.getModel().setValue("filter_creditortext", "");
                this.getPageCache().put("filter_creditorid", null);
                break;
            case "filter_guaranteetype":
                this.getModel().setValue("filter_guaranteeorgtext", "");
                this.getPageCache().put("filter_guaranteeorgid", null);
                break;
            case "filter_reguatype":
                this.getModel().setValue("filter_reguatext", "");
                this.getPageCache().put("filter_reguaid", null);
                break;
            // When the user empties a text field, its cached ids are dropped so they are not used
            // as a filter without visible text.
            case "filter_guaranteeorgtext":
                String guaranteeOrgText = (String)this.getModel().getValue("filter_guaranteeorgtext");
                if (EmptyUtil.isEmpty(guaranteeOrgText)){
                    this.getPageCache().put("filter_guaranteeorgid", null);
                }
                break;
            case "filter_creditortext":
                String creditorText = (String)this.getModel().getValue("filter_creditortext");
                if (EmptyUtil.isEmpty(creditorText)){
                    this.getPageCache().put("filter_creditorid", null);
                }
                break;
            case "filter_reguatext":
                String reGuaText = (String)this.getModel().getValue("filter_reguatext");
                if (EmptyUtil.isEmpty(reGuaText)){
                    this.getPageCache().put("filter_reguaid", null);
                }
                break;
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        Control source = (Control) e.getSource();
        String key = source.getKey();
        // Only non-empty typed input on a mapped field is checked; clearing the field is allowed.
        if (getFieldMap().containsKey(key) && EmptyUtil.isNoEmpty(e.getValue())){
            // 获取类型控件的标题
            String typePropDisplayName = getTypeDisplayName(key);

            String baseType = getBaseType(key);
            // Typed text is refused for any type except "other". The edit is cancelled and the
            // control is refreshed from the model, restoring the picked names.
            if (!getTypeOtherValue().equals(baseType)){
                // 如果类型非‘其他’时 '请通过点击选择'
                e.setCancel(true);
                getView().showTipNotification(String.format(ResManager.loadKDString(
                    "%s非其他类型，不能直接输入，请通过点击选择",
                    "AbstractGuaranteeContractFormPlugin_0", "tmc-gm-report")
                    , typePropDisplayName, 6000));
                getView().updateView(key);
            }
        }
    }

    private String getTypeDisplayName(String key) {
        String typeField = getFieldMap().get(key).getLeft();
        ComboEdit control = (ComboEdit)this.getControl(typeField);
        LocaleString typeDisplayName = control.getProperty().getDisplayName();
        return typeDisplayName.toString();
    }

    protected void search() {
        ReportFilter rptFilter = (ReportFilter)this.getControl("reportfilterap");
        rptFilter.search();
    }

    private Map<String, Pair<String, String>> getFieldMap() {
        // Rebuilt on each call. Key is the text control; the left value is its type combo; the
        // right value is the page-cache key for the selected ids.
        Map<String, Pair<String, String>> fieldMap = new HashMap<>(3);
        // 文本控件 -> (类型字段, 缓存所选id的key)
        fieldMap.put("filter_creditortext", Pair.of("filter_creditortype", "filter_creditorid"));
        fieldMap.put("filter_guaranteeorgtext", Pair.of("filter_guaranteetype", "filter_guaranteeorgid"));
        fieldMap.put("filter_reguatext", Pair.of("filter_reguatype", "filter_reguaid"));
        return fieldMap;
    }

    private void showF7(String textField) {
        String baseType = getBaseType(textField);
        String f7FormId = getF7FormId(baseType);
        // An organisation type opens the bos_org list with the orgFuncId custom parameter and
        // without addCustomFilter. Every other type uses the form id resolved from
        // GuaranteeTypeEnum.
        if (StringUtils.equals(baseType, GuaranteeTypeEnum.TMCORG.getValue())){
            ListShowParameter lsp = ShowFormHelper.createShowListForm("bos_org",true, 3, true);
            // The text field key is the callback action id, which closedCallBack uses to find the
            // field and its cache key.
            CloseCallBack closeCallBack = new CloseCallBack(this, textField);
            lsp.setCloseCallBack(closeCallBack);
            lsp.setCustomParam("orgFuncId", "08");//传递过滤功能id
            getView().showForm(lsp);
        }else {
            ListShowParameter lsp = ShowFormHelper.createShowListForm(f7FormId, true, 3, true);
            addCustomFilter(textField, lsp);
            CloseCallBack closeCallBack = new CloseCallBack(this, textField);
            lsp.setCloseCallBack(closeCallBack);
            getView().showForm(lsp);
        }
    }

    /**
     * <p>
     * 增加自定义过滤条件
     * 子类实现
     * </p>
     *
     * @param textField 文本key
     * @param lsp ShowParameter
     */
    protected void addCustomFilter(String textField, ListShowParameter lsp) {
        String type = getBaseType(textField);
        List<QFilter> lspQFilter = lsp.getListFilterParameter().getQFilters();
        // Bank types show only institutions whose type is bank, and non-bank types show all
        // others. Any other type adds no filter, and subclasses may override this method to add
        // more.
        if (GuaranteeTypeEnum.TMCBANK.getValue().equals(type)){
            lspQFilter.add(new QFilter("finorgtype.type", "=", FinOrgTypeEnum.BANK.getValue()));
        } else if (GuaranteeTypeEnum.TMCNOTBANK.getValue().equals(type)){
            lspQFilter.add(new QFilter("finorgtype.type", "!=", FinOrgTypeEnum.BANK.getValue()));
        }
    }

    /**
     * 根据type获取F7ID
     *
     * @param type 被担保人类型、担保单位类型、债权人，配置编码
     * @return F7ID
     */
    protected String getF7FormId(String type) {
        // Returns the formid of the first enum value whose value equals type, or null when none
        // matches.
        for (GuaranteeTypeEnum value : GuaranteeTypeEnum.values()) {
            if (value.getValue().equals(type)) {
                return value.getFormid();
            }
        }
        return null;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String type = e.getActionId();
        if (getFieldMap().containsKey(type)) {
            ListSelectedRowCollection selectedRowCol = (ListSelectedRowCollection)e.getReturnData();
            // Closing the picker without a selection leaves the text and cache unchanged.
            if (selectedRowCol == null || selectedRowCol.size() == 0) return;
            // Names and primary keys keep the same row order. For example, rows A with id 1 and B
            // with id 2 set the text to "A,B" and the cache to "1,2".
            String names = selectedRowCol.stream().map(ListSelectedRow::getName).collect(Collectors.joining(","));
            String ids = selectedRowCol.stream().map(row -> String.valueOf(row.getPrimaryKeyValue())).collect(Collectors.joining(","));
            this.getModel().setValue(type,names);
            this.getPageCache().put(getFieldMap().get(type).getRight(), ids);
        }
    }

    /**
     * The type value that allows free text; subclasses may return another value.
     */
    protected String getTypeOtherValue(){
        return "other";
    }

    private String getBaseType(String textField) {
        String typeField = getFieldMap().get(textField).getLeft();
        return (String)this.getModel().getValue(typeField);
    }
}
