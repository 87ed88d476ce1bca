package obp2.core;

/**
 * A configuration of a Büchi automaton.
 */
public interface IBuchiConfiguration extends IConfiguration {
}
