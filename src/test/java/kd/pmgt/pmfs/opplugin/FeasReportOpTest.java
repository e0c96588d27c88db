/*
 * Checks FeasReportOp end to end. Each test saves bills, projects and related records into the
 * in-memory store, runs operations through FeasReportExample.execute, and reloads the stored
 * records to compare fields, row lights, returned messages and new-report bills. The store and the
 * id counter are static, so records from earlier tests remain; fresh ids and lookups by the bill's
 * own key keep tests apart.
 */
package kd.pmgt.pmfs.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.ConclusionEnum;
import kd.pmgt.pmbs.common.enums.IndexWarnLightEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

public class FeasReportOpTest {
    private static final String REPORT = ConclusionEnum.REPORT_S.getValue();
    private static final String PASS = IndexWarnLightEnum.PASS.getValue();
    /**
     * Fields the audit is expected to copy unchanged from the bill onto its new report.
     */
    private static final String[] COPIED = {"billno", "desc", "tasknumbers", "resultnumbers", "outestimate",
        "inestimate", "tecdesc", "marketdesc", "financedesc", "lawdesc"};
    /**
     * Shared counter for every entity, so no two records made by ref share a key, even across
     * entity types and tests.
     */
    private static long nextId = 1;

    @Test
    public void submitSetsEachRowsLight() {
        // Rows 120/100 and 80/100 start with no light; submit is expected to pass 120, which
        // reaches its standard, and give 80, which falls short, the no-pass light.
        DynamicObject bill = bill(REPORT, true, null, "120", "100", "80", "100");
        assertEquals(Collections.emptyList(), FeasReportExample.execute("submit", bill.getPkValue()));
        assertLights(bill, PASS, IndexWarnLightEnum.NO_PASS.getValue());
    }

    @Test
    public void submitPassesAnEqualValueAndGivesNoLightForAZero() {
        // Rows 100/100, 0/100 and 100/0 all start as pass: the equal pair keeps pass, while a zero
        // on either side ends with no light.
        DynamicObject bill = bill(REPORT, true, PASS, "100", "100", "0", "100", "100", "0");
        FeasReportExample.execute("submit", bill.getPkValue());
        assertLights(bill, PASS, null, null);
    }

    @Test
    public void unsubmitClearsTheLights() {
        DynamicObject bill = bill(REPORT, true, PASS, "120", "100", "80", "100");
        FeasReportExample.execute("unsubmit", bill.getPkValue());
        assertLights(bill, null, null);
    }

    @Test
    public void auditApprovesAReportAndCreatesANewReport() {
        DynamicObject bill = bill(REPORT, true, null);
        bill.set("org", ref("bos_org"));
        bill.set("reportperson", ref("bos_user"));
        bill.set("reportorg", ref("bos_org"));
        bill.set("reportdate", new Date());
        for (String field : COPIED) {
            // Each copied field gets text unique to the field and bill, so a value landing in the
            // wrong field would fail.
            bill.set(field, field + " " + bill.getPkValue());
        }
        // Saved again because the store holds a copy made at the first save, and the fields above
        // were set afterwards.
        SaveServiceHelper.save(new DynamicObject[] {bill});

        FeasReportExample.execute("audit", bill.getPkValue());

        assertEquals(ConclusionEnum.APPROVAL_S.getValue(), reload(bill).getString("approvalresult"));
        DynamicObject[] reports = reports(bill);
        assertEquals(1, reports.length);
        DynamicObject report = reports[0];
        // The new report's source is expected to be its own key, not the bill's.
        assertEquals(report.getPkValue(), report.get("source"));
        // Reference fields are compared by key, so the report is expected to hold keys rather than
        // objects; the bill's org lands in declareorg.
        assertEquals(bill.getDynamicObject("project").getPkValue(), report.get("project"));
        assertEquals(bill.getDynamicObject("org").getPkValue(), report.get("declareorg"));
        assertEquals(bill.getDynamicObject("reportperson").getPkValue(), report.get("reportperson"));
        assertEquals(bill.getDynamicObject("reportorg").getPkValue(), report.get("reportorg"));
        assertEquals(bill.get("reportdate"), report.get("reportdate"));
        for (String field : COPIED) {
            assertEquals(field, bill.get(field), report.get(field));
        }
        assertEquals(Boolean.TRUE, report.get("isnew"));
        assertEquals(StatusEnum.CHECKED.getValue(), report.get("billstatus"));
    }

    @Test
    public void auditLeavesABillWithoutProjectOrReportConclusionAlone() {
        DynamicObject noProject = bill(REPORT, false, null);
        DynamicObject failed = bill(ConclusionEnum.FAILED_S.getValue(), true, null);
        // Audited in one batch: a bill with no project and a bill whose conclusion is failed both
        // keep an empty approval result and get no new report.
        FeasReportExample.execute("audit", noProject.getPkValue(), failed.getPkValue());
        for (DynamicObject bill : new DynamicObject[] {noProject, failed}) {
            assertNull(reload(bill).get("approvalresult"));
            assertEquals(0, reports(bill).length);
        }
    }

    @Test
    public void nopassFailsTheBillAndChecksIt() {
        DynamicObject bill = bill(REPORT, true, null);
        FeasReportExample.execute("nopass", bill.getPkValue());
        // Nopass is expected to set the conclusion to failed and the status to checked in one
        // step, with no audit first.
        assertEquals(ConclusionEnum.FAILED_S.getValue(), reload(bill).getString("fsresult"));
        assertEquals(StatusEnum.CHECKED.getValue(), reload(bill).getString("billstatus"));
    }

    @Test
    public void unauditIsRefusedWhenAnEvaluationUsesTheDeclaredValues() {
        DynamicObject bill = bill(REPORT, true, null);
        FeasReportExample.execute("audit", bill.getPkValue());
        // An evaluation on the same project with declared values 0 and 5; the single nonzero value
        // is enough to block unaudit.
        evaluation(bill, "0", "5");

        assertEquals(Collections.singletonList("考量指标的申报值被项目后评价单据使用，存在下游单据，无法反审核。"),
            FeasReportExample.execute("unaudit", bill.getPkValue()));
        assertEquals(ConclusionEnum.APPROVAL_S.getValue(), reload(bill).getString("approvalresult"));
    }

    @Test
    public void unauditIsNotBlockedByAnEvaluationWithZeroDeclaredValues() {
        DynamicObject bill = bill(REPORT, true, null);
        FeasReportExample.execute("audit", bill.getPkValue());
        // With every declared value zero, unaudit is expected to go through and clear the
        // approval.
        evaluation(bill, "0", "0");

        assertEquals(Collections.emptyList(), FeasReportExample.execute("unaudit", bill.getPkValue()));
        assertNull(reload(bill).get("approvalresult"));
    }

    @Test
    public void unauditPassesABillWithoutProject() {
        DynamicObject bill = bill(REPORT, false, null);
        assertEquals(Collections.emptyList(), FeasReportExample.execute("unaudit", bill.getPkValue()));
    }

    @Test
    public void unauditCancelsTheBatchWhenAReportNotCreatedByAuditPointsAtABill() {
        DynamicObject first = bill(REPORT, true, PASS, "120", "100");
        DynamicObject second = bill(REPORT, true, null);
        FeasReportExample.execute("audit", first.getPkValue(), second.getPkValue());
        DynamicObject report = ref("pmfs_newreportbill");
        report.set("billid", second.getPkValue().toString());
        report.set("isnew", Boolean.FALSE);
        SaveServiceHelper.save(new DynamicObject[] {report});

        // The one message names the second bill by bill number and project name.
        assertEquals(Collections.singletonList("单据编号：" + second.getString("billno") + "。项目："
            + second.getDynamicObject("project").getString("name") + "。已由上级组织审批，请勿反审批。"),
            FeasReportExample.execute("unaudit", first.getPkValue(), second.getPkValue()));
        // The first bill, though nothing is wrong with it, keeps its approval and pass light, so
        // the whole batch was cancelled rather than one bill rejected.
        assertEquals(ConclusionEnum.APPROVAL_S.getValue(), reload(first).getString("approvalresult"));
        assertLights(first, PASS);
    }

    @Test
    public void unauditTakesBackTheApprovalAndNewReportAndClearsTheLights() {
        DynamicObject bill = bill(REPORT, true, PASS, "120", "100");
        FeasReportExample.execute("audit", bill.getPkValue());

        assertEquals(Collections.emptyList(), FeasReportExample.execute("unaudit", bill.getPkValue()));
        assertNull(reload(bill).get("approvalresult"));
        assertEquals(0, reports(bill).length);
        // The cast makes the varargs array hold one null, expecting a single row with no light.
        assertLights(bill, (String) null);
    }

    /**
     * Saves a bill with the given conclusion, an optional newly saved project and index rows read
     * from values as declared and standard pairs, each row starting with the same light; an odd
     * count of values throws.
     */
    private static DynamicObject bill(String fsresult, boolean withProject, String light, String... values) {
        DynamicObject bill = ref(FeasReportExample.BILL);
        bill.set("billno", "FS-" + bill.getPkValue());
        bill.set("fsresult", fsresult);
        if (withProject) {
            DynamicObject project = ref("bd_project");
            project.set("name", "Project " + project.getPkValue());
            SaveServiceHelper.save(new DynamicObject[] {project});
            bill.set("project", project);
        }
        for (int i = 0; i < values.length; i += 2) {
            DynamicObject index = ref("indexentry");
            index.set("declarevalue", new BigDecimal(values[i]));
            index.set("standardindex", new BigDecimal(values[i + 1]));
            index.set("indexwarnlight", light);
            bill.getDynamicObjectCollection("indexentry").add(index);
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return bill;
    }

    private static DynamicObject ref(String entityName) {
        DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
        object.set("id", nextId++);
        return object;
    }

    private static void evaluation(DynamicObject bill, String... declared) {
        DynamicObject evaluation = ref("pmsc_projectevaluation");
        evaluation.set("project", bill.getDynamicObject("project"));
        for (String value : declared) {
            DynamicObject index = ref("indexentry");
            index.set("reportdeclare", new BigDecimal(value));
            evaluation.getDynamicObjectCollection("indexentry").add(index);
        }
        SaveServiceHelper.save(new DynamicObject[] {evaluation});
    }

    private static DynamicObject reload(DynamicObject bill) {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), FeasReportExample.BILL, "");
    }

    /**
     * The key is turned to text because QFilter compares with equals and billid holds a string.
     */
    private static DynamicObject[] reports(DynamicObject bill) {
        return BusinessDataServiceHelper.load("pmfs_newreportbill", "id",
            new QFilter[] {new QFilter("billid", "=", bill.getPkValue().toString())});
    }

    /**
     * Compares each stored row's light in order, then the row count, so both missing and extra
     * rows fail.
     */
    private static void assertLights(DynamicObject bill, String... lights) {
        int i = 0;
        for (DynamicObject index : reload(bill).getDynamicObjectCollection("indexentry")) {
            assertEquals(lights[i++], index.getString("indexwarnlight"));
        }
        assertEquals(lights.length, i);
    }
}
