/*
 * Maps the pass and no-pass warning lights to the strings stored in indexwarnlight.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * <p>
 *     指标预警灯
 * </p>
 */
public enum IndexWarnLightEnum {
    PASS("pass"),
    NO_PASS("nopass");

    private final String value;

    IndexWarnLightEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
