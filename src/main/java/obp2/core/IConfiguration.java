package obp2.core;

/**
 * A configuration of a model: one node of the state graph it spans.
 */
public interface IConfiguration {
}
