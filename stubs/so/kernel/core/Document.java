/*
 * Stand-in for the desktop framework's so.kernel.core.Document: a name, a context and rules that
 * commit and close run in priority order, stopping at the first veto.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import so.util.Context;

public class Document extends Binder {

    private final String name;
    private final Context context = new Context();
    private final Map<Integer, List<DocumentRule>> rules = new TreeMap<Integer, List<DocumentRule>>();
    private boolean commited;

    public Document(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Context getContext() {
        return context;
    }

    public synchronized void addRule(DocumentRule rule, int priority) {
        List<DocumentRule> list = rules.get(priority);
        if (list == null) {
            list = new ArrayList<DocumentRule>();
            rules.put(priority, list);
        }
        list.add(rule);
    }

    /**
     * @return false when a rule vetoed the commit
     */
    public boolean commit() {
        if (!runRules(Operation.COMMIT)) {
            return false;
        }
        commited = true;
        return true;
    }

    /**
     * @return false when a rule vetoed the close
     */
    public boolean close() {
        return runRules(Operation.CLOSE);
    }

    public boolean isDocumentCommited() {
        return commited;
    }

    private boolean runRules(Operation operation) {
        List<DocumentRule> all = new ArrayList<DocumentRule>();
        synchronized (this) {
            for (List<DocumentRule> list : rules.values()) {
                all.addAll(list);
            }
        }
        for (DocumentRule rule : all) {
            if (rule.apply(this, operation)) {
                return false;
            }
        }
        return true;
    }
}
