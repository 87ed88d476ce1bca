package obp2.language.buchikripke.runtime;

import java.util.Objects;

import obp2.core.IBuchiConfiguration;
import obp2.core.IConfiguration;
import obp2.core.defaults.DefaultConfiguration;

/**
 * A configuration of the product: a Kripke configuration, null before the first step of the
 * state-only semantics, and a Büchi state.
 */
public class KripkeBuchiConfiguration extends DefaultConfiguration<KripkeBuchiConfiguration> {
	public IConfiguration kripke;
	public IBuchiConfiguration buchiState;

	@Override
	public KripkeBuchiConfiguration createCopy() {
		KripkeBuchiConfiguration copy = new KripkeBuchiConfiguration();
		copy.kripke = kripke;
		copy.buchiState = buchiState;
		return copy;
	}

	@Override
	public int hashCode() {
		return Objects.hash(kripke, buchiState);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof KripkeBuchiConfiguration
				&& Objects.equals(kripke, ((KripkeBuchiConfiguration) obj).kripke)
				&& Objects.equals(buchiState, ((KripkeBuchiConfiguration) obj).buchiState);
	}
}
