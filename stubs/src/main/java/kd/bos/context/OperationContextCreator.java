// Stands in for the host platform's class kd.bos.context.OperationContextCreator.
package kd.bos.context;

public final class OperationContextCreator {

    private OperationContextCreator() {
    }

    public static OperationContext getOrCreateForBos() {
        OperationContext context = OperationContext.CURRENT.get();
        if (context == null) {
            context = new OperationContext();
            OperationContext.CURRENT.set(context);
        }
        return context;
    }
}
