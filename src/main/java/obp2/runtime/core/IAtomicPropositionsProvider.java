package obp2.runtime.core;

import java.util.Collection;

/**
 * Gives the atomic propositions that a property uses.
 */
public interface IAtomicPropositionsProvider {
	Collection<String> getAtomicPropositions();
}
