/*
 * Holds the services of one model and hands each back unchanged from its getter; any of them may
 * be null, since the Büchi plug-in passes no evaluator. close releases only the optional resource.
 */
package obp2.runtime.core;

public class LanguageModule<C, A, P> implements ILanguageModule<C, A, P> {
	protected ITransitionRelation<C, A, P> transitionRelation;
	protected IAtomicPropositionsEvaluator<C, A, P> atomicPropositionEvaluator;
	protected IAtomicPropositionsProvider atomicPropositionsProvider;
	protected ITreeProjector<C, A, P> treeProjector;
	// closed with the module, when given
	protected AutoCloseable resource;

	/**
	 * Leaves every service null, for subclasses that set the protected fields themselves.
	 */
	public LanguageModule() {
	}

	public LanguageModule(ITransitionRelation<C, A, P> transitionRelation,
			IAtomicPropositionsEvaluator<C, A, P> atomicPropositionEvaluator,
			ITreeProjector<C, A, P> treeProjector) {
		// There is no proposition provider and no resource, so close does nothing for such a
		// module.
		this(transitionRelation, atomicPropositionEvaluator, null, treeProjector, null);
	}

	public LanguageModule(ITransitionRelation<C, A, P> transitionRelation,
			IAtomicPropositionsEvaluator<C, A, P> atomicPropositionEvaluator,
			IAtomicPropositionsProvider atomicPropositionsProvider,
			ITreeProjector<C, A, P> treeProjector, AutoCloseable resource) {
		this.transitionRelation = transitionRelation;
		this.atomicPropositionEvaluator = atomicPropositionEvaluator;
		this.atomicPropositionsProvider = atomicPropositionsProvider;
		this.treeProjector = treeProjector;
		this.resource = resource;
	}

	@Override
	public ITransitionRelation<C, A, P> getTransitionRelation() {
		return transitionRelation;
	}

	@Override
	public IAtomicPropositionsEvaluator<C, A, P> getAtomicPropositionEvaluator() {
		return atomicPropositionEvaluator;
	}

	@Override
	public IAtomicPropositionsProvider getAtomicPropositionsProvider() {
		return atomicPropositionsProvider;
	}

	@Override
	public ITreeProjector<C, A, P> getTreeProjector() {
		return treeProjector;
	}

	@Override
	public void close() throws Exception {
		// The null check lets a module without a resource be closed, as Explore's
		// try-with-resources does each time.
		if (resource != null)
			resource.close();
	}
}
