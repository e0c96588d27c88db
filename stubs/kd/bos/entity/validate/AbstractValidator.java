// Stand-in of the host platform (kd.bos).
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    private String operateKey;
    private ExtendedDataEntity[] dataEntities;
    private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();

    public abstract void validate();

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.computeIfAbsent(dataEntity, key -> new ArrayList<>()).add(message);
    }

    public Map<ExtendedDataEntity, List<String>> getErrors() {
        return errors;
    }
}
