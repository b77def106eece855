/*
 * Manages the letter-of-guarantee report filter form. It keeps the required state of the two
 * org-view filters in step with the query way and business type, both after binding and on each
 * change. It blocks a query until the required filters are filled. For received letters, it copies
 * the beneficiary org view into filter_orgview before the query runs.
 */
package kd.tmc.gm.form;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.fbp.common.enums.ReportOrgQueryWayEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;

/**
 * 保函情况分析报表
 *
 */
public class AbstractLetterOfGuaranteeFormPlugin extends AbstractReportFormPlugin {

    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        switch (name) {
            case "filter_level":
                // Changing the level reruns the report right away.
                search();
                break;
            case "filter_queryway":
            case "filter_biztype":
                // Under the org-view query way, exactly one view field is required: filter_orgview
                // for sent letters, filter_beneficiary_orgv otherwise. Under any other query way,
                // neither is required.
                TmcViewInputHelper.registerMustInput(getView(),
                    isViewQueryWay() && isSendBizType(),
                    "filter_orgview");
                TmcViewInputHelper.registerMustInput(getView(),
                    isViewQueryWay() && !isSendBizType(),
                    "filter_beneficiary_orgv");
                break;
        }
    }

    public boolean verifyQuery(ReportQueryParam param) {
        return verifyQueryParam();
    }

    /**
     * 验证【查询】参数
     *
     * @return boolean 检验结果
     */
    protected boolean verifyQueryParam() {
        // The fields checked mirror the required-state rules in propertyChanged, so the check
        // agrees with what the form marks as required.
        if (isViewQueryWay()) {
            if (isSendBizType()) {
                return TmcViewInputHelper.checkMustInput(getView(), getModel(), false,
                    "filter_statcurrency",
                    "filter_biztype",
                    "filter_orgview");
            } else {
                return TmcViewInputHelper.checkMustInput(getView(), getModel(), false,
                    "filter_statcurrency",
                    "filter_biztype",
                    "filter_beneficiary_orgv");
            }
        } else {
            return TmcViewInputHelper.checkMustInput(getView(), getModel(), false,
                "filter_statcurrency",
                "filter_biztype");
        }

    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // 如果业务类型不是发出，则以受益人视图作为组织视图
        if (!isSendBizType()){
            // Under filter_orgview, the query parameter carries the beneficiary view for received
            // letters, while the form keeps its two separate view fields.
            queryParam.getFilter().addFilterItem("filter_orgview", getModel().getValue("filter_beneficiary_orgv"));
        }
    }

    protected void search() {
        ReportFilter rptFilter = (ReportFilter)this.getControl("reportfilterap");
        rptFilter.search();
    }

    /**
     * 重新绑定显示数据调用
     *
     * @param e EventObject
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 财务组织视图控件必录
        TmcViewInputHelper.registerMustInput(getView(),
                isViewQueryWay() && isSendBizType(),
                "filter_orgview");
        TmcViewInputHelper.registerMustInput(getView(),
                isViewQueryWay() && !isSendBizType(),
                "filter_beneficiary_orgv");
    }

    /**
     * 查询业务类型为【发出】
     * @return boolean 查询业务类型为【发出】
     */
    protected boolean isSendBizType() {
        // 收/付
        String bizType = (String) this.getModel().getValue("filter_biztype");
        // An unset biztype counts as not sent, as a received query.
        return "send".equals(bizType);
    }

    /**
     * 查询方式为【组织视图】
     * @return boolean 查询方式为【组织视图】
     */
    protected boolean isViewQueryWay() {
        // 查询方式
        String queryWay = (String) this.getModel().getValue("filter_queryway");
        return ReportOrgQueryWayEnum.ORGVIEW.getValue().equals(queryWay);
    }

}
