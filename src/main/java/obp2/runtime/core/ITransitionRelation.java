package obp2.runtime.core;

import java.util.Collection;
import java.util.Set;

import obp2.core.IFiredTransition;

/**
 * The semantics of a model: its initial configurations, and the fireables of a configuration with
 * what firing one reaches.
 */
public interface ITransitionRelation<C, A, P> {
	Set<C> initialConfigurations();

	Collection<A> fireableTransitionsFrom(C source);

	/**
	 * @return the fired transition, or null when the fireable turned out not to be enabled
	 */
	IFiredTransition<C, A, P> fireOneTransition(C source, A fireable);

	/**
	 * True when firing a fireable may give no target.
	 */
	default boolean hasBlockingTransitions() {
		return false;
	}
}
