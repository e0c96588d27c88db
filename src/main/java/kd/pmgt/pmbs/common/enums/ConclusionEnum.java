/*
 * Maps each conclusion constant to the string stored in a bill's fsresult or approvalresult field.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * <p>
 *     结论
 * </p>
 */
public enum ConclusionEnum {
    REPORT_S("report"),
    APPROVAL_S("approval"),
    FAILED_S("failed");

    private final String value;

    ConclusionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
