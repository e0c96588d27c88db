/*
 * Handles the submit, unsubmit, audit, nopass and unaudit operations on a feasibility report bill.
 * Submit sets each index entry's warning light by comparing its declared value with its standard
 * index. Unsubmit and unaudit clear those lights. Audit of a bill whose conclusion is the report
 * value sets its approval result to passed and saves a linked pmfs_newreportbill with isnew true
 * and billid holding the bill's key as a string. Unaudit is checked twice: the validator blocks
 * bills whose project evaluations already hold nonzero declared values, and unAudit cancels when a
 * linked report with isnew false exists; otherwise it clears the approval result and deletes the
 * linked reports that audit created.
 */
package kd.pmgt.pmfs.opplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.ConclusionEnum;
import kd.pmgt.pmbs.common.enums.IndexWarnLightEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

/**
 * <p>
 *     可行性报告操作插件
 * </p>
 */
public class FeasReportOp extends AbstractOperationServicePlugIn {
    private static final String PERCENT = "100";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Each key added here is loaded into the bills the hooks below receive, so the list must
        // cover every field that createNewReportBill copies and that submit reads from the index
        // entries.
        super.onPreparePropertys(e);
        //添加需要使用的字段
        e.getFieldKeys().add("project");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("fsresult");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("reportperson");
        e.getFieldKeys().add("reportdate");
        e.getFieldKeys().add("reportorg");
        e.getFieldKeys().add("approvalresult");
        e.getFieldKeys().add("tasknumbers");
        e.getFieldKeys().add("resultnumbers");
        e.getFieldKeys().add("outestimate");
        e.getFieldKeys().add("inestimate");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("desc");
        e.getFieldKeys().add("declarevalue");
        e.getFieldKeys().add("standardindex");
        e.getFieldKeys().add("indexwarnlight");
        e.getFieldKeys().add("tecdesc");
        e.getFieldKeys().add("marketdesc");
        e.getFieldKeys().add("financedesc");
        e.getFieldKeys().add("lawdesc");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // 添加校验器
        e.addValidator(new AbstractValidator() {

            @Override
            public void validate() {
                // Only the unaudit operation has a check; any other operation key falls through
                // the empty default and adds no errors.
                String operateKey = this.getOperateKey();
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                switch (operateKey) {
                    // 反审核校验
                    case "unaudit":
                        validateUnAudit(dataEntities);
                        break;
                    default:
                }

            }

            // 指标关联的可行性报告反审核校验
            private void validateUnAudit(ExtendedDataEntity[] dataEntities) {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject feasReport = dataEntity.getDataEntity();
                    // A bill without a project has no project evaluation to check.
                    if (null == feasReport.getDynamicObject("project")) {
                        continue;
                    }
                    // Every project evaluation of the bill's project is loaded, matched by the
                    // project's primary key, with only its reportdeclare entry values.
                    QFilter proFilter = new QFilter("project", "=", feasReport.getDynamicObject("project")
                        .getPkValue());
                    DynamicObject[] projectEvaluations =
                        BusinessDataServiceHelper.load("pmsc_projectevaluation", "reportdeclare", new QFilter[] {
                            proFilter});
                    evaluationLoop:
                    for (DynamicObject projectEvaluation : projectEvaluations) {
                        for (DynamicObject index : projectEvaluation.getDynamicObjectCollection("indexentry")) {
                            // 申报值不为0，说明已被项目后评价单据使用
                            if (index.getBigDecimal("reportdeclare").compareTo(BigDecimal.ZERO) != 0) {
                                this.addErrorMessage(dataEntity,
                                    ResManager.loadKDString("考量指标的申报值被项目后评价单据使用，存在下游单据，无法反审核。",
                                        "FeasReportOp_11", "pmgt-pmfs-opplugin"));
                                // The labelled break leaves both loops after the first nonzero
                                // value, so each bill gets at most one error however many
                                // evaluations or entries are in use.
                                break evaluationLoop;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String operationKey = e.getOperationKey();
        DynamicObject[] dataEntities = e.getDataEntities();
        // Each operation key picks its own handler; keys other than these five leave the bills
        // unchanged here.
        if (StringUtils.equals(operationKey, "submit")) {
            // 提交
            submit(dataEntities);
        } else if (StringUtils.equals(operationKey, "unsubmit")) {
            // 撤销
            unSubmit(dataEntities);
        } else if (StringUtils.equals(operationKey, "audit")) {
            audit(dataEntities);
        } else if (StringUtils.equals(operationKey, "nopass")) {
            // 审核不通过，修改单据结论=不通过，更新单据状态=已审核
            for (DynamicObject bill : dataEntities) {
                // Unlike audit, nopass sets the conclusion to failed and the status to checked
                // itself, then saves all the bills in one call.
                bill.set("fsresult", ConclusionEnum.FAILED_S.getValue());
                bill.set("billstatus", StatusEnum.CHECKED.getValue());
            }
            SaveServiceHelper.save(dataEntities);
        } else if (StringUtils.equals(operationKey, "unaudit")) {
            // 清除关联的指标预警灯
            for (DynamicObject bill : dataEntities) {
                // The warning lights are cleared for every bill in the batch here, after unAudit
                // has already had its chance to cancel the operation.
                clearIndexWarnLight(bill);
            }
        }

    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        String operationKey = e.getOperationKey();
        DynamicObject[] dataEntities = e.getDataEntities();
        // Unaudit runs its check in this earlier hook so that it can cancel the whole operation
        // through setCancel.
        if (StringUtils.equals(operationKey, "unaudit")) {
            unAudit(e, dataEntities);
        }
    }

    // 反审核:
    // 已由上级组织审批时，不允许反审核；
    // 若结论=上报，清空审批结论并删除由该单据新建的可研报告
    private void unAudit(BeforeOperationArgs e, DynamicObject[] dataEntities) {
        // bills collects the bills whose approval result was cleared, and deleteReports collects
        // the primary keys of linked new reports to remove; both are written only after every bill
        // has been checked.
        List<DynamicObject> bills = new ArrayList<>();
        List<Object> deleteReports = new ArrayList<>();
        for (DynamicObject bill : dataEntities) {
            String number = bill.getString("billno");
            DynamicObject project = bill.getDynamicObject("project");
            if (null != project) {
                // The project is reloaded from bd_project, but of the fields fetched only its name
                // is read, for the cancel message.
                project = BusinessDataServiceHelper.loadSingle(project.getPkValue(), "bd_project",
                    "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,longnumber,level,fullname,isleaf,parent,createorg,org,useorg,ctrlstrategy,group,planbegindate,planenddate,prostatus,proaddress");
                // billid holds the bill's key as a string, matching what createNewReportBill
                // writes, so the filter compares against toString rather than the raw key.
                QFilter idfilter = new QFilter("billid", "=", bill.getPkValue().toString());
                QFilter isnewfilter = new QFilter("isnew", "=", Boolean.FALSE);
                DynamicObject[] newReports =
                    BusinessDataServiceHelper.load("pmfs_newreportbill", "id", new QFilter[] {idfilter, isnewfilter});
                // A linked report with isnew false is not one that audit writes. If one exists,
                // the whole batch is cancelled, and the return skips the save and delete below for
                // every bill.
                if (null != newReports && newReports.length > 0) {
                    e.setCancel(true);
                    e.setCancelMessage(String.format(ResManager.loadKDString(
                        "单据编号：%1$s。项目：%2$s。已由上级组织审批，请勿反审批。", "FeasReportOp_12", "pmgt-pmfs-opplugin"), number,
                        project.getString("name")));
                    return;
                } else {
                    String fsresult = bill.getString("fsresult");
                    // Only bills concluded as report have an approval result and a generated new
                    // report to undo; bills with other conclusions pass through unchanged.
                    if (StringUtils.equals(fsresult, ConclusionEnum.REPORT_S.getValue())) {
                        // 清空审批结论
                        bill.set("approvalresult", null);
                        bills.add(bill);

                        // 查询该报告单是否被新建可研报告组织拉取 在此情况下反审核将删除该张新建可研
                        QFilter istruefilter = new QFilter("isnew", "=", Boolean.TRUE);
                        // These isnew true reports are the ones audit saved for this bill, so
                        // their keys are queued for deletion.
                        DynamicObject[] delereports = BusinessDataServiceHelper.load("pmfs_newreportbill", "id",
                            new QFilter[] {idfilter, istruefilter});
                        for (DynamicObject report : delereports) {
                            deleteReports.add(report.getPkValue());
                        }
                    }
                }
            }

        }
        // 反审核处理是否被拉取报告单去新建
        SaveServiceHelper.save(bills.toArray(new DynamicObject[bills.size()]));
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("pmfs_newreportbill"), deleteReports.toArray());

    }

    private void submit(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            // 判断指标结论：实际申报值≥标准指标值，则通过；实际申报值＜标准指标值，则为不通过
            DynamicObjectCollection indexEntry = bill.getDynamicObjectCollection("indexentry");
            for (DynamicObject index : indexEntry) {
                BigDecimal declareValue = index.getBigDecimal("declarevalue");
                BigDecimal standardIndex = index.getBigDecimal("standardindex");
                // A zero declared or standard value leaves the light empty rather than judging it.
                // For example, declared 80 against standard 100 gives NO_PASS, 100 against 100 and
                // 120 against 100 give PASS, and 0 against 100 gives no light.
                if (declareValue.compareTo(BigDecimal.ZERO) == 0 || standardIndex.compareTo(BigDecimal.ZERO) == 0) {
                    index.set("indexwarnlight", null);
                } else {
                    if (declareValue.compareTo(standardIndex) >= 0) {
                        index.set("indexwarnlight", IndexWarnLightEnum.PASS.getValue());
                    } else {
                        index.set("indexwarnlight", IndexWarnLightEnum.NO_PASS.getValue());
                    }
                }
            }
        }
    }

    private void unSubmit(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            // Withdrawing a submission removes the lights that submit set.
            clearIndexWarnLight(bill);
        }
    }

    // 当单据结论为“上报”时，审批结论设为“通过”，并且通过该单据自动新建可研报告单
    private void audit(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            DynamicObject project = bill.getDynamicObject("project");
            if (null != project) {
                String fsresult = bill.getString("fsresult");

                // Bills without a project, or with any other conclusion, get neither an approval
                // result nor a new report.
                if (StringUtils.equals(fsresult, ConclusionEnum.REPORT_S.getValue())) {
                    // 设置审批结论为通过
                    bill.set("approvalresult", ConclusionEnum.APPROVAL_S.getValue());

                    // 创建新建可研报告单
                    DynamicObject newReport = createNewReportBill(bill);
                    // Each new report is saved on its own, with one save call for each qualifying
                    // bill.
                    SaveServiceHelper.save(new DynamicObject[] {newReport});
                }

            }
        }

    }

    // 创建新建可行性报告单
    private DynamicObject createNewReportBill(DynamicObject bill) {
        DynamicObject newReport = new DynamicObject(EntityMetadataCache.getDataEntityType("pmfs_newreportbill"));
        ORM orm = ORM.create();
        // A fresh long id from the ORM is written both as the report's id and as its source.
        Long id = orm.genLongId("pmfs_newreportbill");
        newReport.set("id", id);
        newReport.set("source", id);
        // The bill number is copied, so the new report carries the same number as the feasibility
        // report.
        newReport.set("billno", bill.getString("billno"));
        // Base-data references are copied as primary keys, and each one is skipped when the bill's
        // field is empty; the bill's org goes to declareorg.
        if (null != bill.getDynamicObject("project")) {
            newReport.set("project", bill.getDynamicObject("project").getPkValue());
        }
        if (null != bill.getDynamicObject("org")) {
            newReport.set("declareorg", bill.getDynamicObject("org").getPkValue());
        }
        if (null != bill.getDynamicObject("reportperson")) {
            newReport.set("reportperson", bill.getDynamicObject("reportperson").getPkValue());
        }
        newReport.set("reportdate", bill.getDate("reportdate"));
        if (null != bill.getDynamicObject("reportorg")) {
            newReport.set("reportorg", bill.getDynamicObject("reportorg").getPkValue());
        }
        newReport.set("desc", bill.getString("desc"));
        // 是否新建单据=是
        newReport.set("isnew", Boolean.TRUE);
        // 单据状态已审核
        newReport.set("billstatus", StatusEnum.CHECKED.getValue());
        // 关联可行性单号
        newReport.set("billid", bill.getPkValue().toString());

        // 任务数量
        newReport.set("tasknumbers", bill.get("tasknumbers"));
        // 成果数量
        newReport.set("resultnumbers", bill.get("resultnumbers"));
        // 外部专家评估
        newReport.set("outestimate", bill.get("outestimate"));
        // 内部专家评估
        newReport.set("inestimate", bill.get("inestimate"));
        // 技术可行性
        newReport.set("tecdesc", bill.getString("tecdesc"));

        // 市场可行性
        newReport.set("marketdesc", bill.getString("marketdesc"));

        // 财务可行性
        newReport.set("financedesc", bill.getString("financedesc"));

        // 法律可行性
        newReport.set("lawdesc", bill.getString("lawdesc"));
        return newReport;
    }

    // 清空指标预警灯
    private void clearIndexWarnLight(DynamicObject bill) {
        // Only the index entries' indexwarnlight is reset; the declared and standard values stay,
        // so a later submit can compute the lights again.
        DynamicObjectCollection indexEntry = bill.getDynamicObjectCollection("indexentry");
        for (DynamicObject index : indexEntry) {
            index.set("indexwarnlight", null);
        }
    }

}
