package properties.PropositionalLogic;

/**
 * Propositional formulas over named atoms, as the guards of Büchi transitions.
 */
public class PropositionalLogicModel {

	public interface Expression {
	}

	public record Atom(String name) implements Expression {
		@Override
		public String toString() {
			// an atom that is no identifier is shown between bars, as LTL writes it
			return name.matches("[A-Za-z_][A-Za-z0-9_]*") ? name : "|" + name + "|";
		}
	}

	public record True() implements Expression {
		@Override
		public String toString() {
			return "true";
		}
	}

	public record False() implements Expression {
		@Override
		public String toString() {
			return "false";
		}
	}

	public record Not(Expression operand) implements Expression {
		@Override
		public String toString() {
			return "!" + operand;
		}
	}

	public record And(Expression left, Expression right) implements Expression {
		@Override
		public String toString() {
			return left + " && " + right;
		}
	}

	public record Or(Expression left, Expression right) implements Expression {
		@Override
		public String toString() {
			return "(" + left + " || " + right + ")";
		}
	}
}
