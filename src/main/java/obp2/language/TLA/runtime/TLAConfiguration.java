/*
 * Wraps one TLC state as a model-checker configuration. createCopy deep-copies the state, equals
 * delegates to TLCStateMut.equals, and hashCode uses the state's fingerprint.
 */
package obp2.language.TLA.runtime;

import obp2.core.defaults.DefaultConfiguration;

import tlc2.tool.TLCState;
import tlc2.tool.TLCStateMut;

public class TLAConfiguration extends DefaultConfiguration<TLAConfiguration> {

	public TLCState state;
	
	public TLCState getState()
	{
		return state;
	}

	@Override
	public TLAConfiguration createCopy() {
		TLAConfiguration newC = new TLAConfiguration();
		newC.state = state.deepCopy();
		return newC;
	}

	@Override
	public int hashCode() {
		// The 64-bit fingerprint is narrowed to int, which keeps its low 32 bits.
		return (int) state.fingerPrint();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof TLAConfiguration) {
			// The other state is assumed to be a TLCStateMut; any other class throws
			// ClassCastException.
			TLCStateMut otherState = (TLCStateMut) ((TLAConfiguration) obj).state;
			return otherState.equals(state);
		}
		return false;
	}

	@Override
	public String toString() {
		return state.toString();
	}

}
