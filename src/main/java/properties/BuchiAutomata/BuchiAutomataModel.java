package properties.BuchiAutomata;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import properties.PropositionalLogic.PropositionalLogicModel.Expression;

/**
 * Transition-based Büchi automata with one acceptance set: a run is accepted when it takes
 * accepting transitions infinitely often.
 */
public class BuchiAutomataModel {

	public static class BuchiDeclaration {
		public final List<String> states = new ArrayList<>();
		public final Set<String> initialStates = new LinkedHashSet<>();
		public final List<GuardedTransition> transitions = new ArrayList<>();
	}

	/**
	 * A transition that may be taken when its guard holds on the valuation it reads.
	 */
	public static class GuardedTransition {
		public final String source;
		public final String target;
		final Expression guard;
		public final boolean accepting;

		public GuardedTransition(String source, String target, Expression guard, boolean accepting) {
			this.source = source;
			this.target = target;
			this.guard = guard;
			this.accepting = accepting;
		}

		public Expression getGuard() {
			return guard;
		}
	}
}
