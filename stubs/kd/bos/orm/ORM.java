// Stand-in of the host platform (kd.bos).
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

public class ORM {
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return NEXT_ID.incrementAndGet();
    }
}
