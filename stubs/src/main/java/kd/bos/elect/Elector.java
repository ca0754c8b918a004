// Stands in for the host platform's interface kd.bos.elect.Elector.
package kd.bos.elect;

public interface Elector {

    void registerListener(ElectorListener listener);

    void start();
}
