/*
 * Helpers for building CoreException. of returns the exception without throwing it, so callers
 * throw its result. The two shared Unexpected instances tag a fault with their stage, e.g.
 * optimize.unexpected("x") gives code 9002 and "Unexpected error: optimize: x".
 */
package kd.bos.flydb.common.exception;

public final class Exceptions {

    private Exceptions() {
    }

    public static final Unexpected optimize = new Unexpected("optimize");

    public static final Unexpected unParse = new Unexpected("unparse");

    public static CoreException of(ErrorCode code, Object... args) {
        return new CoreException(code, args);
    }

    /**
     * Internal faults of one stage, reported as Unexpected1 with the stage named.
     */
    public static final class Unexpected {
        private final String stage;

        private Unexpected(String stage) {
            this.stage = stage;
        }

        public CoreException unexpected(Object what) {
            return of(ErrorCode.Unexpected1, stage + ": " + what);
        }
    }
}
