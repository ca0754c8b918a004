/*
 * Holds the two settings every rule built on it reports: a match-any flag and an immutable copy of
 * the node-class template. Acceptance and rewriting are left to subclasses.
 */
package kd.bos.flydb.core.optimize.rbo;

import com.google.common.collect.ImmutableList;

import kd.bos.flydb.core.rel.RelNode;

public abstract class BaseRule implements Rule {
    private final boolean matchAny;
    private final ImmutableList<Class<?>> template;

    public BaseRule(boolean matchAny, Class<RelNode>[] template) {
        this.matchAny = matchAny;
        this.template = ImmutableList.copyOf(template);
    }

    @Override
    public boolean isMatchAny() {
        return matchAny;
    }

    @Override
    public ImmutableList<Class<?>> getMatchTemplate() {
        return template;
    }
}
