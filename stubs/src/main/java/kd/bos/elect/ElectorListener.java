// Stands in for the host platform's interface kd.bos.elect.ElectorListener.
package kd.bos.elect;

public interface ElectorListener {

    void notifyMaster();

    void notifyLostMaster();
}
