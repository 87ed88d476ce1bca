package properties.BuchiAutomata.analysis;

import java.util.HashSet;
import java.util.Set;

import properties.BuchiAutomata.BuchiAutomataModel.BuchiDeclaration;
import properties.BuchiAutomata.BuchiAutomataModel.GuardedTransition;
import properties.PropositionalLogic.PropositionalLogicModel.True;

public class AcceptAllExtractor {
	/**
	 * The states with an accepting self-loop guarded by true: every run that reaches one is
	 * accepted.
	 */
	public static Set<String> acceptAllSet(BuchiDeclaration declaration) {
		Set<String> result = new HashSet<>();
		for (GuardedTransition transition : declaration.transitions)
			if (transition.accepting && transition.source.equals(transition.target)
					&& transition.getGuard() instanceof True)
				result.add(transition.source);
		return result;
	}
}
