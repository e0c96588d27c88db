// Stand-in of the host platform (kd.bos).
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project) {
        return text;
    }
}
