/*
 * Runs the FeasReportOp plug-in through the host's hook order against the in-memory store. execute
 * loads the bills with the fields the plug-in asks for and runs its validators, dropping rejected
 * bills. It then calls the before-transaction hook, which may cancel the batch, then the
 * begin-transaction hook, and saves what is left. main stores a sample project and bill, runs each
 * command-line argument as an operation on it in turn, and prints the reloaded results.
 */
package kd.pmgt.pmfs.opplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.ConclusionEnum;

/** The host's part: runs {@link FeasReportOp} for an operation the way the platform does. */
public class FeasReportExample {
    /**
     * Entity name the bills are loaded and saved under; the tests use it too.
     */
    public static final String BILL = "pmfs_feasreport";

    /** Runs one operation on the given bills and returns the messages, empty when all went through. */
    public static List<String> execute(String operationKey, Object... billPks) {
        FeasReportOp op = new FeasReportOp();
        // The plug-in adds the field keys it needs here; they are joined with commas as the field
        // list of every load.
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        op.onPreparePropertys(prepare);
        List<ExtendedDataEntity> entities = new ArrayList<>();
        for (Object pk : billPks) {
            entities.add(new ExtendedDataEntity(
                BusinessDataServiceHelper.loadSingle(pk, BILL, String.join(",", prepare.getFieldKeys()))));
        }

        // Bills that got an error are left out of the operation.
        List<String> messages = new ArrayList<>();
        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
        op.onAddValidators(addValidators);
        // Validators run in the order added, each given a fresh array of the bills still left, so
        // a bill rejected earlier is not checked again.
        for (AbstractValidator validator : addValidators.getValidators()) {
            validator.setOperateKey(operationKey);
            validator.setDataEntities(entities.toArray(new ExtendedDataEntity[0]));
            validator.validate();
            for (Map.Entry<ExtendedDataEntity, List<String>> error : validator.getErrors().entrySet()) {
                // The error map is keyed by the wrappers handed in, so this drops exactly the
                // rejected bill.
                entities.remove(error.getKey());
                messages.addAll(error.getValue());
            }
        }

        DynamicObject[] bills = new DynamicObject[entities.size()];
        for (int i = 0; i < bills.length; i++) {
            bills[i] = entities.get(i).getDataEntity();
        }
        BeforeOperationArgs before = new BeforeOperationArgs(operationKey, bills);
        op.beforeExecuteOperationTransaction(before);
        // A cancel stops the whole batch, so no bill is saved, even one that passed validation,
        // and its message follows any validator messages.
        if (before.isCancel()) {
            messages.add(before.getCancelMessage());
            return messages;
        }
        op.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, bills));
        // Changes the hooks make to the loaded copies reach the store only here.
        SaveServiceHelper.save(bills);
        return messages;
    }

    /**
     * Each argument is an operation key run in turn on the same bill, so each sees what earlier
     * ones saved; with none, only the sample data is stored.
     */
    public static void main(String[] args) {
        DynamicObject project = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_project"));
        project.set("id", 1L);
        project.set("number", "PRJ-001");
        project.set("name", "Sample project");
        SaveServiceHelper.save(new DynamicObject[] {project});

        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(BILL));
        bill.set("id", 100L);
        bill.set("billno", "FS-001");
        bill.set("project", project);
        bill.set("fsresult", ConclusionEnum.REPORT_S.getValue());
        bill.set("desc", "Sample feasibility report");
        bill.set("tecdesc", "Technically feasible");
        bill.set("marketdesc", "Market exists");
        // One row above its standard and one below, 120 against 100 and 80 against 100.
        addIndex(bill, "120", "100");
        addIndex(bill, "80", "100");
        SaveServiceHelper.save(new DynamicObject[] {bill});

        for (String operationKey : args) {
            List<String> messages = execute(operationKey, bill.getPkValue());
            // Reloaded from the store because execute works on its own loaded copies and never
            // changes the local bill object.
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), BILL, "");
            System.out.println(operationKey + ": messages " + messages);
            System.out.println("  fsresult " + stored.getString("fsresult") + ", approvalresult "
                + stored.getString("approvalresult") + ", billstatus " + stored.getString("billstatus"));
            for (DynamicObject index : stored.getDynamicObjectCollection("indexentry")) {
                System.out.println("  index " + index.getBigDecimal("declarevalue") + "/"
                    + index.getBigDecimal("standardindex") + ": light " + index.getString("indexwarnlight"));
            }
            // Counts the new-report bills whose billid matches the bill key as text.
            System.out.println("  new reports: " + BusinessDataServiceHelper.load("pmfs_newreportbill", "id",
                new QFilter[] {new QFilter("billid", "=", bill.getPkValue().toString())}).length);
        }
    }

    private static void addIndex(DynamicObject bill, String declareValue, String standardIndex) {
        DynamicObject index = new DynamicObject(EntityMetadataCache.getDataEntityType("indexentry"));
        index.set("declarevalue", new BigDecimal(declareValue));
        index.set("standardindex", new BigDecimal(standardIndex));
        bill.getDynamicObjectCollection("indexentry").add(index);
    }
}
