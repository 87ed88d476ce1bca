package obp2.core.defaults;

import obp2.core.IConfiguration;

/**
 * Base of the configurations; the product copies a configuration before changing it.
 */
public abstract class DefaultConfiguration<C extends DefaultConfiguration<C>> implements IConfiguration {
	public abstract C createCopy();
}
