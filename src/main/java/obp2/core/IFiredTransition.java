package obp2.core;

import java.util.Collection;

/**
 * The result of firing one fireable: the configurations it reached, the fireable itself and a
 * payload that the language may attach.
 */
public interface IFiredTransition<C, A, P> {
	Collection<C> getTargets();

	C getTarget(int index);

	A getAction();

	P getPayload();
}
