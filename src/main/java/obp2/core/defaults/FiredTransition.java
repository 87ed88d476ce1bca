/*
 * Keeps what one firing produced: the source, the targets, the fireable as action and an optional
 * payload, which the single-target constructor leaves null.
 */
package obp2.core.defaults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import obp2.core.IFiredTransition;

public class FiredTransition<C, A, P> implements IFiredTransition<C, A, P> {
	final C source;
	final List<C> targets;
	final A action;
	final P payload;

	public FiredTransition(C source, Collection<C> targets, A action, P payload) {
		this.source = source;
		// The targets are copied into a new list, which getTargets then hands out directly.
		this.targets = new ArrayList<>(targets);
		this.action = action;
		this.payload = payload;
	}

	public FiredTransition(C source, C target, A action) {
		this(source, Collections.singletonList(target), action, null);
	}

	@Override
	public Collection<C> getTargets() {
		return targets;
	}

	@Override
	public C getTarget(int index) {
		return targets.get(index);
	}

	@Override
	public A getAction() {
		return action;
	}

	@Override
	public P getPayload() {
		return payload;
	}
}
