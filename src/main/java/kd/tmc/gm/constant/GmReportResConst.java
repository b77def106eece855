/*
 * Supplies localized text for report screens about guarantees and debts. Each static getter calls
 * ResManager.loadKDString with inline Chinese default text, the resource key GmReportResConst_N
 * and the project tmc-gm-report. The getter's number always matches the key's number, so a caller
 * picks a message by that number. No state is kept, so every call does a fresh lookup.
 */
package kd.tmc.gm.constant;

import kd.bos.dataentity.resource.ResManager;

public class GmReportResConst {
    // 资源KEY GmReportResConst;
    public static String getGmReportResConst1() {
        // Validation prompt asking the user to choose a currency unit. The empty Object[] means no
        // format arguments are passed with the lookup.
        return ResManager.loadKDString("请选择货币单位", "GmReportResConst_1", "tmc-gm-report", new Object[0]);
    }
    public static String getGmReportResConst2() {
        return ResManager.loadKDString("请选择统计维度", "GmReportResConst_2", "tmc-gm-report", new Object[0]);
    }
    /**
     * Prompts to choose a statistics currency. Together with the one above, these three cover the
     * report's required filter choices.
     */
    public static String getGmReportResConst3() {
        return ResManager.loadKDString("请选择统计币种", "GmReportResConst_3", "tmc-gm-report", new Object[0]);
    }
    /**
     * Numbers 5 to 8 are date-filter validation messages. Numbers 7 and 8 differ only in the word
     * used for the end date, so pick the one matching the field's label.
     */
    public static String getGmReportResConst5() {return ResManager.loadKDString("开始日期不能为空", "GmReportResConst_5", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst6() {return ResManager.loadKDString("截止日期不能为空", "GmReportResConst_6", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst7() {return ResManager.loadKDString("开始日期不能大于截止日期", "GmReportResConst_7", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst8() {return ResManager.loadKDString("开始日期不能大于结束日期", "GmReportResConst_8", "tmc-gm-report", new Object[0]);}
    /**
     * The text holds a %s placeholder and no arguments are passed here, so a caller has to fill
     * it, for example String.format(getGmReportResConst9(), fieldName).
     */
    public static String getGmReportResConst9() {return ResManager.loadKDString("请先选择%s", "GmReportResConst_9", "tmc-gm-report", new Object[0]);}
    /**
     * Reports that the custom start day for issuing a letter is empty.
     */
    public static String getGmReportResConst13() {return ResManager.loadKDString("自定义开函起始日不能为空", "GmReportResConst_13", "tmc-gm-report", new Object[0]);}

    /**
     * Label for a grand-total row. Number 15 is the generic subtotal label.
     */
    public static String getGmReportResConst14() {return ResManager.loadKDString("合计", "GmReportResConst_14", "tmc-gm-report", new Object[0]);}

    public static String getGmReportResConst15() {return ResManager.loadKDString("小计", "GmReportResConst_15", "tmc-gm-report", new Object[0]);}

    public static String getGmReportResConst16() {return ResManager.loadKDString("查看明细", "GmReportResConst_16", "tmc-gm-report", new Object[0]);}

    /**
     * Subtotal labels split by party kind: bank here, then non-bank in 19 and internal
     * organization in 21.
     */
    public static String getGmReportResConst18() {return ResManager.loadKDString("银行小计", "GmReportResConst_18", "tmc-gm-report", new Object[0]);}

    public static String getGmReportResConst19() {return ResManager.loadKDString("非银行小计", "GmReportResConst_19", "tmc-gm-report", new Object[0]);}

    /**
     * Hint text telling the user to enter the value by hand.
     */
    public static String getGmReportResConst20() {return ResManager.loadKDString("请手工输入。", "GmReportResConst_20", "tmc-gm-report", new Object[0]);}
    
    public static String getGmReportResConst21() {return ResManager.loadKDString("内部组织小计", "GmReportResConst_21", "tmc-gm-report", new Object[0]);}
    
    /**
     * Grouping labels for counterparties, with number 23 as the catch-all group.
     */
    public static String getGmReportResConst22() {return ResManager.loadKDString("客商", "GmReportResConst_22", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst23() {return ResManager.loadKDString("其他", "GmReportResConst_23", "tmc-gm-report", new Object[0]);}
    /**
     * Guarantee period validation: 24 rejects an empty start date, and 25 rejects a start date
     * after the end date.
     */
    public static String getGmReportResConst24() {return ResManager.loadKDString("担保开始日期不能为空。", "GmReportResConst_24", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst25() {return ResManager.loadKDString("担保开始日期不能大于担保结束日期", "GmReportResConst_25", "tmc-gm-report", new Object[0]);}
    /**
     * Numbers 26 to 43 are column headings, running from guarantor, guaranteed-party type,
     * creditor, guarantee type and currency, through the contract and liability amounts, to the
     * debt fields.
     */
    public static String getGmReportResConst26() {return ResManager.loadKDString("担保人", "GmReportResConst_26", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst27() {return ResManager.loadKDString("被担保人类型", "GmReportResConst_27", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst28() {return ResManager.loadKDString("被担保人", "GmReportResConst_28", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst29() {return ResManager.loadKDString("债权人", "GmReportResConst_29", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst30() {return ResManager.loadKDString("担保品种", "GmReportResConst_30", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst32() {return ResManager.loadKDString("币种", "GmReportResConst_32", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst33() {return ResManager.loadKDString("担保合约金额", "GmReportResConst_33", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst34() {return ResManager.loadKDString("担保责任金额", "GmReportResConst_34", "tmc-gm-report", new Object[0]);}
    /**
     * Heading for the liability amount converted into the currency chosen through the prompt in
     * number 44.
     */
    public static String getGmReportResConst35() {return ResManager.loadKDString("担保责任金额折算", "GmReportResConst_35", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst38() {return ResManager.loadKDString("债务单据类型", "GmReportResConst_38", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst39() {return ResManager.loadKDString("债务币种", "GmReportResConst_39", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst40() {return ResManager.loadKDString("债务金额", "GmReportResConst_40", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst41() {return ResManager.loadKDString("剩余债务金额", "GmReportResConst_41", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst42() {return ResManager.loadKDString("债务开始日期", "GmReportResConst_42", "tmc-gm-report", new Object[0]);}
    public static String getGmReportResConst43() {return ResManager.loadKDString("债务结束日期", "GmReportResConst_43", "tmc-gm-report", new Object[0]);}
    /**
     * Validation prompt raised when no conversion currency is chosen for the guarantee liability
     * amount.
     */
    public static String getGmReportResConst44() {return ResManager.loadKDString("请选择担保责任折算币种", "GmReportResConst_44", "tmc-gm-report", new Object[0]);}
}
