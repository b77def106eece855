/*
 * Runs the letter-of-guarantee statistics report and launches the detail report from it. Before
 * each query it replaces "company" in the underscore-joined statistics dimension with applyorg or
 * beneficiary, by business type. It passes that dimension and filter_level as custom parameters,
 * turns subtotals on when more than one dimension is chosen, and removes the columns of unchosen
 * dimensions. The "detail" operation packs the current filters into custom parameters and opens
 * gm_letterofguarantee_dtl in a new tab, where the detail plugin reads them back.
 */
package kd.tmc.gm.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 保函统计表-列表插件
 **/
public class LetterOfGuaranteeRptFormPlugin extends AbstractLetterOfGuaranteeFormPlugin  {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        switch (name) {
            case "filter_statdim":
                // Changing the dimension clears the financial institution and currency filters
                // before searching again.
                this.getModel().setValue("filter_finorginfo",null);
                this.getModel().setValue("filter_currency",null);
                this.search();
            default:
                break;
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam param) {
        super.beforeQuery(param);
        String staDim = (String) this.getModel().getValue("filter_statdim");
        String statDim = replaceStaDim(staDim);
        param.getCustomParam().put("filter_statdim", statDim);
        param.getCustomParam().put("filter_level",this.getModel().getValue("filter_level"));
        // An underscore means at least two dimension keys. For example, "applyorg_currency" turns
        // subtotals on, while "currency" alone does not.
        param.getFilter().addFilterItem("filter_isshowsubtotal",statDim.contains("_"));
        controlTableColumns(statDim);
    }

    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        super.setTreeReportList(event);
    }

    private List<String> allDimension(){
        // These are the fixed dimensions this page knows; any that are missing from the chosen
        // dimension string have their columns removed.
        return Arrays.asList("applyorg","beneficiary","finorginfo","guaranteetype","currency");
    }

    /**
     * For example, "applyorg_currency" excludes beneficiary, finorginfo and guaranteetype, so
     * those columns and their "text" columns are removed. Unlike the detail page, no columns are
     * moved, and entries that are not a ReportColumn are kept.
     */
    private void controlTableColumns(String dimension) {
        ReportList listTable = (ReportList) this.getView().getControl("reportlistap");
        List<String> col = new ArrayList<>(4);
        List<String> allDimensions = allDimension();
        String[] curdimensions = dimension.split("_");
        List<String> excludeDimensions = allDimensions.stream().filter(a -> Arrays.stream(curdimensions).noneMatch(a::equals)).collect(Collectors.toList());
        for (String excludeDimension:excludeDimensions){
            col.add(excludeDimension);
            if(!excludeDimension.contains("text")){
                col.add(excludeDimension+"text");
            }
        }
        List<AbstractReportColumn> columns = listTable.getColumns();
        columns.removeIf(columm -> {
            if(columm instanceof ReportColumn){
                ReportColumn reportColumn=(ReportColumn) columm;
                return  col.contains(reportColumn.getFieldKey());
            }
            return false;
        });
    }

    private String replaceStaDim(String dimension) {
        // isSendBizType decides the mapping, so the same stored dimension can query by applier or
        // by beneficiary.
        if(isSendBizType()){
            return  dimension.replace("company","applyorg");
        }else{
            return  dimension.replace("company","beneficiary");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        String operateKey = eventArgs.getOperateKey();
        // Only the "detail" operation opens the detail report; other operations just get the
        // parent's handling.
        if("detail".equals(operateKey)){
            lookUpDetail();
        }
    }

    private void lookUpDetail() {
        // If verifyQueryParam fails, nothing is collected and no page opens.
        boolean isCheck = verifyQueryParam();
        if(!isCheck){
            return;
        }
        Map<String,Object> map =new HashMap<>(16);
        //保函申请组织
        DynamicObjectCollection applyOrg = (DynamicObjectCollection) this.getModel().getValue("filter_org");
        //受益人
        DynamicObjectCollection beneficiary = (DynamicObjectCollection)this.getModel().getValue("filter_beneficiary_org");
        //金融机构
        DynamicObjectCollection finorginfo = (DynamicObjectCollection)this.getModel().getValue("filter_finorginfo");

        // Each multi-select row holds the chosen base data under fbasedataid. Its primary key is
        // turned into text and joined with commas, so ids 101 and 205 give "101,205" and an empty
        // selection gives an empty string. The detail page splits this back apart.
        String applyOrgs = applyOrg.stream().map(e ->
            String.valueOf(((DynamicObject) e.get("fbasedataid")).getPkValue())
        ).collect(Collectors.joining(","));

        String beneficiarys = beneficiary.stream().map(e ->
            String.valueOf(((DynamicObject) e.get("fbasedataid")).getPkValue())
        ).collect(Collectors.joining(","));

        String finorginfos = finorginfo.stream().map(e ->
            String.valueOf(((DynamicObject) e.get("fbasedataid")).getPkValue())
        ).collect(Collectors.joining(","));

        //原币
        DynamicObject currency = (DynamicObject)this.getModel().getValue("filter_currency");
        //折算币
        DynamicObject statCurrency = (DynamicObject)this.getModel().getValue("filter_statcurrency");

        DynamicObject orgView = (DynamicObject) this.getModel().getValue("filter_orgview");
        DynamicObject beneficiaryOrgv = (DynamicObject) this.getModel().getValue("filter_beneficiary_orgv");
        //截止日期
        map.put("filter_cutoffdate",this.getModel().getValue("filter_cutoffdate"));
        //起始日期
        map.put("filter_startdate",this.getModel().getValue("filter_startdate"));
        map.put("startdateranges_startdate",this.getModel().getValue("startdateranges_startdate"));
        map.put("startdateranges_enddate",this.getModel().getValue("startdateranges_enddate"));
        map.put("filter_queryway",this.getModel().getValue("filter_queryway"));
        // Single-select base data is sent as its primary key, or null when unset, because only
        // keys travel in the parameters.
        map.put("filter_orgview",EmptyUtil.isNoEmpty(orgView) ? orgView.getPkValue():null);
        map.put("filter_beneficiary_orgv",EmptyUtil.isNoEmpty(beneficiaryOrgv) ? beneficiaryOrgv.getPkValue() : null);
        //受益人
        map.put("filter_beneficiary_org",beneficiarys);
        //组织
        map.put("filter_org",applyOrgs);
        //业务类型
        map.put("filter_biztype",this.getModel().getValue("filter_biztype"));
        //金融机构
        map.put("filter_finorginfo",finorginfos);
        //币别单位
        map.put("filter_currencyunit",this.getModel().getValue("filter_currencyunit"));
        //折算币
        map.put("filter_statcurrency",statCurrency != null ? statCurrency.getPkValue() : null);
        //原币
        map.put("filter_currency",currency != null ? currency.getPkValue() : null);
        //查询明细标志
        map.put("detail",Boolean.TRUE);
        //是否显示已撤销的保函
        map.put("filter_hascanceled",this.getModel().getValue("filter_hascanceled"));
        map.put("filter_hasclaimed",this.getModel().getValue("filter_hasclaimed"));
        // The custom parameter names match the detail page's filter field names, since its
        // initDefaultQueryParam copies each one into the field of the same name.
        ReportShowParameter param =new ReportShowParameter();
        param.setFormId("gm_letterofguarantee_dtl");
        param.setCustomParams(map);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(param);
    }
}
