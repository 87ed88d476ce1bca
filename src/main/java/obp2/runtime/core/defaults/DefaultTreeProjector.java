/*
 * Joins tree projection with access to the owning module; subclasses supply both projections.
 */
package obp2.runtime.core.defaults;

import obp2.runtime.core.ITreeProjector;

public abstract class DefaultTreeProjector<C, A, P> extends DefaultLanguageService<C, A, P>
		implements ITreeProjector<C, A, P> {
}
