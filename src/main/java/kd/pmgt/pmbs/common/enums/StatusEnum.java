/*
 * Holds the checked bill status and the code stored in billstatus.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * <p>
 *     单据状态
 * </p>
 */
public enum StatusEnum {
    CHECKED("C");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
