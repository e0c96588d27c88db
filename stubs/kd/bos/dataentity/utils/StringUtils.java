// Stand-in of the host platform (kd.bos): just what the plug-in and the example host call.
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {
    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
