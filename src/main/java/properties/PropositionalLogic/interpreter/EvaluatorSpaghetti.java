/*
 * Evaluates a propositional formula by recursive descent over its node types, asking the predicate
 * given to setDefaultEvaluator for the truth of each atom by name. That predicate must be set
 * before any formula containing an atom is evaluated.
 */
package properties.PropositionalLogic.interpreter;

import java.util.function.Predicate;

import properties.PropositionalLogic.PropositionalLogicModel.And;
import properties.PropositionalLogic.PropositionalLogicModel.Atom;
import properties.PropositionalLogic.PropositionalLogicModel.Expression;
import properties.PropositionalLogic.PropositionalLogicModel.Not;
import properties.PropositionalLogic.PropositionalLogicModel.Or;
import properties.PropositionalLogic.PropositionalLogicModel.True;

/**
 * Evaluates a propositional formula; the value of each atom comes from the default evaluator.
 */
public class EvaluatorSpaghetti {
	/**
	 * Null until setDefaultEvaluator is called, so evaluating an atom before then fails.
	 */
	Predicate<String> defaultEvaluator;

	public void setDefaultEvaluator(Predicate<String> defaultEvaluator) {
		this.defaultEvaluator = defaultEvaluator;
	}

	/**
	 * And and Or short-circuit through && and ||, so the right operand is skipped when the left
	 * decides: And(False, Atom a) gives false without querying a.
	 */
	public boolean evaluate(Expression expression) {
		if (expression instanceof Atom atom)
			return defaultEvaluator.test(atom.name());
		if (expression instanceof Not not)
			return !evaluate(not.operand());
		if (expression instanceof And and)
			return evaluate(and.left()) && evaluate(and.right());
		if (expression instanceof Or or)
			return evaluate(or.left()) || evaluate(or.right());
		// Reached by every node not matched above: True gives true, while False and any other
		// Expression give false.
		return expression instanceof True;
	}
}
