/*
 * Pairs a variable name with the integer value it must equal.
 */
package obp2.language.explicit.diagnosis;

class EqualityCondition {
    String variable;
    int value;
}
