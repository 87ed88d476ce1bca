/*
 * Names one Büchi state; equality, hashing and printing all use that name alone, so configurations
 * for the same state count as one during exploration.
 */
package obp2.language.buchi.runtime;

import obp2.core.IBuchiConfiguration;
import obp2.core.defaults.DefaultConfiguration;

/**
 * A state of a Büchi automaton.
 */
public class BuchiConfiguration extends DefaultConfiguration<BuchiConfiguration> implements IBuchiConfiguration {
	public String buchiState;

	public BuchiConfiguration(String buchiState) {
		this.buchiState = buchiState;
	}

	@Override
	public BuchiConfiguration createCopy() {
		return new BuchiConfiguration(buchiState);
	}

	@Override
	public int hashCode() {
		// hashCode and equals dereference buchiState, so it must not be null.
		return buchiState.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BuchiConfiguration && buchiState.equals(((BuchiConfiguration) obj).buchiState);
	}

	@Override
	public String toString() {
		return buchiState;
	}
}
