// Stands in for the host platform's class kd.bos.elect.ElectFactory; this process is the only node.
package kd.bos.elect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ElectFactory {

    private ElectFactory() {
    }

    public static Elector getElector(String name) {
        return new SingleNodeElector();
    }

    /**
     * With one node there is no contest: start makes every registered listener master.
     */
    private static final class SingleNodeElector implements Elector {

        private final List<ElectorListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void registerListener(ElectorListener listener) {
            listeners.add(listener);
        }

        @Override
        public void start() {
            for (ElectorListener listener : listeners) {
                listener.notifyMaster();
            }
        }
    }
}
