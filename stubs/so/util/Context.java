/*
 * Stand-in for the desktop framework's so.util.Context: a small working key/value context, one per
 * thread through getThreadContext(). Class keys are kept under Class.getName().
 */
package so.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public class Context {

    /**
     * Computes a value instead of storing it; bound to a key by setCode.
     */
    public interface Code {

        Object get(String key);

        Object get(String key, Object source);

        void set(String key, Object value);

        void set(String key, Object value, Object source);
    }

    /**
     * What a key holds: a plain value or a code.
     */
    public interface Value {

        Object get(String key, Object source);

        void set(String key, Object value, Object source);
    }

    public static class CodeValue implements Value {

        private final Code code;

        public CodeValue(Code code) {
            this.code = code;
        }

        @Override
        public Object get(String key, Object source) {
            return source == null ? code.get(key) : code.get(key, source);
        }

        @Override
        public void set(String key, Object value, Object source) {
            if (source == null) {
                code.set(key, value);
            } else {
                code.set(key, value, source);
            }
        }
    }

    private static class PlainValue implements Value {

        private volatile Object value;

        PlainValue(Object value) {
            this.value = value;
        }

        @Override
        public Object get(String key, Object source) {
            return value;
        }

        @Override
        public void set(String key, Object value, Object source) {
            this.value = value;
        }
    }

    private static final ThreadLocal<Context> THREAD_CONTEXT = new ThreadLocal<Context>() {

        @Override
        protected Context initialValue() {
            return new Context();
        }
    };

    protected final Map<String, Value> values = new ConcurrentHashMap<String, Value>();

    public static Context getThreadContext() {
        return THREAD_CONTEXT.get();
    }

    public Object get(String key) {
        return getValue(key, null);
    }

    public <V> V get(String key, Class<V> type) {
        Object o = get(key);
        return type.isInstance(o) ? type.cast(o) : null;
    }

    public Object get(Class<?> type) {
        return get(type.getName());
    }

    /**
     * A code bound to the key gets the value; otherwise null removes the key.
     */
    public void set(String key, Object value) {
        if (values.get(key) instanceof CodeValue) {
            setValue(key, value, null);
        } else if (value == null) {
            values.remove(key);
        } else {
            values.put(key, new PlainValue(value));
        }
    }

    public <V> void set(Class<V> type, V value) {
        set(type.getName(), value);
    }

    public void setCode(String key, Code code) {
        values.put(key, new CodeValue(code));
    }

    protected Object getValue(String key, Object source) {
        Value value = values.get(key);
        return value == null ? null : value.get(key, source);
    }

    protected void setValue(String key, Object value, Object source) {
        Value val = values.get(key);
        if (val != null) {
            val.set(key, value, source);
        } else if (value != null) {
            values.put(key, new PlainValue(value));
        }
    }

    /**
     * Runs the task, then puts the named keys back as they were before it.
     */
    public Object mark(Callable<?> task, String[] keys) throws Exception {
        Map<String, Value> saved = new HashMap<String, Value>();
        for (String key : keys) {
            saved.put(key, values.get(key));
        }
        try {
            return task.call();
        } finally {
            for (String key : keys) {
                Value value = saved.get(key);
                if (value == null) {
                    values.remove(key);
                } else {
                    values.put(key, value);
                }
            }
        }
    }
}
