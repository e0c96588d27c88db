// Stand-in of the host platform (kd.bos): just what the plug-in and the example host call.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project) {
        return text;
    }
}
