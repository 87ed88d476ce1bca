package obp2.language.buchi.runtime;

import obp2.runtime.core.TreeItem;
import obp2.runtime.core.defaults.DefaultTreeProjector;

import properties.BuchiAutomata.BuchiAutomataModel.GuardedTransition;

/**
 * Shows a Büchi state by its name, and a transition by its guard and target.
 */
public class BuchiRuntimeView extends DefaultTreeProjector<BuchiConfiguration, GuardedTransition, Void> {

	@Override
	public TreeItem projectConfiguration(BuchiConfiguration configuration) {
		return new TreeItem(configuration.buchiState);
	}

	@Override
	public TreeItem projectFireable(GuardedTransition transition) {
		return new TreeItem("[" + transition.getGuard() + "] -> " + transition.target);
	}
}
