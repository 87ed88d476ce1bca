package obp2.runtime.core;

/**
 * A transition relation that gives each exploring thread a copy of its own.
 */
public interface IConcurrentTransitionRelation<T, C, A, P> extends ITransitionRelation<C, A, P> {
	T createCopy();
}
